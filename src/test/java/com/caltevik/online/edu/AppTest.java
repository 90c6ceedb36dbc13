package com.caltevik.online.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: a fresh store and no signed-in user for each test, automatic date and
 * time on, the teacher settings present, and helpers that start the app from its launcher intent
 * and follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshApp() throws Exception {
        set(FirebaseFirestore.class, null, "instance", null);
        set(FirebaseAuth.class, FirebaseAuth.getInstance(), "currentUser", null);
        System.setProperty("storage.dir", folder.newFolder("storage").getPath());
        Locale.setDefault(Locale.US);
        MainActivity.mode = "";
        MainActivity.donationSetting = "yes";
        MainActivity.paidAccessDS = null;
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        put("teacher/settings", "lesson-discount", 10, "lesson-validity", 30, "donation", "no");
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Writes a document from key, value pairs, as the app's other screens would have. */
    static void put(String path, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        FirebaseFirestore.getInstance().document(path).set(map);
        idle();
    }

    static List<DocumentSnapshot> all(String collection) {
        List<DocumentSnapshot> result = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(collection).get().addOnSuccessListener(q -> result.addAll(q.getDocuments()));
        idle();
        return result;
    }

    /** The text of a view found in a row view or in an activity. */
    static String text(Object in, int id) {
        return ((TextView) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id))).getText().toString();
    }

    static DocumentSnapshot get(String path) {
        DocumentSnapshot[] result = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(ds -> result[0] = ds);
        idle();
        return result[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /** Mobile data and Wi-Fi both drop. */
    static void offline() {
        ShadowConnectivityManager connectivity = connectivity();
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the app from its launcher intent; SplashActivity opens on top of MainActivity. */
    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launcher.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** A new user starts the app and signs in with the given number (without +91), name and address. */
    static MainActivity signIn(String phone, String name, String address) {
        MainActivity main = launch();
        SplashActivity splash = next(main, SplashActivity.class);
        ((EditText) splash.findViewById(R.id.splashPhoneET)).setText(phone);
        ((EditText) splash.findViewById(R.id.splashNameET)).setText(name);
        ((EditText) splash.findViewById(R.id.splashAddressET)).setText(address);
        splash.signIn(null);
        wait(2000);
        return main;
    }

    /** A user whose users/91<phone> document already has "who" = "t" signs in: the teacher. */
    static MainActivity signInTeacher(String phone) {
        put("users/91" + phone, "who", "t");
        return signIn(phone, "Teacher", "School");
    }
}
