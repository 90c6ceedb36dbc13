package com.caltevik.online.edu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevik.online.edu.model.ContentItem;
import com.caltevik.online.edu.model.TeacherOrderItem;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Issue5ScratchTest {
    static void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }
    static Map<String, Object> m(Object... kv) { Map<String, Object> r = new HashMap<>(); for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]); return r; }
    static FirebaseFirestore db() { return FirebaseFirestore.getInstance(); }
    static Map<String, Object> doc(String p) { final DocumentSnapshot[] d = new DocumentSnapshot[1]; db().document(p).get().addOnSuccessListener(x -> d[0] = x); idle(1); return d[0].exists() ? d[0].getData() : null; }
    static void texts(View v, List<String> out) { if (v instanceof TextView) out.add(((TextView) v).getText().toString()); if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out); }
    static Button byText(View v, String t) { if (v instanceof Button && ((Button) v).getText().toString().equals(t)) return (Button) v; if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { Button b = byText(((ViewGroup) v).getChildAt(i), t); if (b != null) return b; } return null; }
    static void signOut() throws Exception { Field f = FirebaseAuth.class.getDeclaredField("currentUser"); f.setAccessible(true); f.set(FirebaseAuth.getInstance(), null); }

    @Test
    public void all() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        db().document("teacher/settings").set(m("lesson-discount", 10L, "lesson-validity", 30L, "donation", "no"));
        idle(1);

        // --- TeacherOrders empty
        TeacherOrdersActivity to = Robolectric.buildActivity(TeacherOrdersActivity.class).setup().get();
        idle(1);
        assertEquals(View.VISIBLE, to.findViewById(R.id.teacherOrdersEmptyView).getVisibility());
        assertEquals(View.GONE, to.findViewById(R.id.teacherOrdersProgressBar).getVisibility());
        byText(to.getWindow().getDecorView(), "Back").performClick();
        assertTrue(to.isFinishing());

        // --- Splash: form
        db().document("users/919876543210").set(m("who", "t"));
        idle(1);
        SplashActivity sa = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> t = new ArrayList<>(); texts(sa.getWindow().getDecorView(), t); System.out.println("SPLASH " + t);
        EditText phone = sa.findViewById(R.id.splashPhoneET);
        Button signIn = byText(sa.getWindow().getDecorView(), "Sign in");
        signIn.performClick();
        assertNotNull(phone.getError()); System.out.println("ERR " + phone.getError());
        phone.setText("12"); signIn.performClick(); idle(1);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(sa.isFinishing());
        phone.setText("9876543210");
        ((EditText) sa.findViewById(R.id.splashNameET)).setText("Asha");
        ((EditText) sa.findViewById(R.id.splashAddressET)).setText("Patna");
        signIn.performClick(); idle(2);
        assertEquals("+919876543210", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
        System.out.println("DOC " + doc("users/919876543210"));
        assertEquals("t", doc("users/919876543210").get("who"));
        assertEquals(MainActivity.getDevInfo(), doc("users/919876543210").get("dev-id"));
        assertEquals("Asha", doc("users/919876543210").get("name"));
        assertTrue(sa.isFinishing());
        // signed in: finishes after a moment
        SplashActivity sb = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(sb.isFinishing()); idle(2); assertTrue(sb.isFinishing());
        // an account with a dev-id keeps it
        signOut();
        db().document("users/911111111111").set(m("dev-id", "OTHER", "name", "x"));
        SplashActivity sc = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) sc.findViewById(R.id.splashPhoneET)).setText("1111111111");
        ((EditText) sc.findViewById(R.id.splashNameET)).setText("New");
        byText(sc.getWindow().getDecorView(), "Sign in").performClick(); idle(2);
        System.out.println("DOC2 " + doc("users/911111111111"));
        assertEquals("OTHER", doc("users/911111111111").get("dev-id"));
        assertEquals("New", doc("users/911111111111").get("name"));
        assertTrue(sc.isFinishing());
        // back to the first user
        signOut();
        SplashActivity sd = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) sd.findViewById(R.id.splashPhoneET)).setText("9876543210");
        byText(sd.getWindow().getDecorView(), "Sign in").performClick(); idle(2);

        // --- Language
        ctx.getSharedPreferences("IndianSirSettings", Context.MODE_PRIVATE).edit().putString("lang", "hi").commit();
        MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, shadowOf(ma).getNextStartedActivity()).setup().get();
        System.out.println("HI splash string " + splash.getString(R.string.splash_sign_in) + " app " + ctx.getString(R.string.back));
        idle(2);
        t.clear(); texts(ma.getWindow().getDecorView(), t); System.out.println("HI MAIN " + t);
        assertTrue(t.contains("प्रोफ़ाइल"));
        assertEquals("साइन इन करें", splash.getString(R.string.splash_sign_in));
        assertEquals("वापस", ctx.getString(R.string.back));
        TeacherOrdersActivity toh = Robolectric.buildActivity(TeacherOrdersActivity.class).setup().get();
        assertNotNull(byText(toh.getWindow().getDecorView(), "वापस"));
        ctx.getSharedPreferences("IndianSirSettings", Context.MODE_PRIVATE).edit().putString("lang", "en").commit();
        MainActivity me = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        t.clear(); texts(me.getWindow().getDecorView(), t); System.out.println("EN MAIN " + t);
        assertFalse(t.contains("प्रोफ़ाइल"));
        assertEquals("Back", ctx.getString(R.string.back));
        TeacherOrdersActivity toe = Robolectric.buildActivity(TeacherOrdersActivity.class).setup().get();
        assertNotNull(byText(toe.getWindow().getDecorView(), "Back"));

        // --- Homework resume
        db().document("class/A#12/lesson/L1/topic/T1").set(m("des", "d", "subtitle", "s", "lectureUrl", "file:///x"));
        for (int q = 1; q <= 3; q++) db().document("homework/A#12/lesson/L1/questions/q" + q).set(m("img", "file:///q" + q));
        int[][] cases = {{66, 1}, {33, 0}, {100, 2}, {1, 0}};
        for (int[] c : cases) {
            db().document("users/919876543210/watched/class|A#12|lesson|L1|topic|Homework|").set(m("pg", (long) c[0]));
            idle(1);
            me.currentPath = "class/A#12/lesson/L1/topic/";
            me.loadContent(); idle(1);
            GridView g = me.findViewById(R.id.appGridView);
            int pos = g.getAdapter().getCount() - 1;
            assertEquals("Homework", ((ContentItem) g.getAdapter().getItem(pos)).getTitle());
            g.performItemClick(null, pos, 0); idle(2);
            System.out.println("pg " + c[0] + " -> questionNumber " + QuestionViewerActivity.questionNumber);
            assertEquals(c[1], QuestionViewerActivity.questionNumber);
            shadowOf(me).getNextStartedActivityForResult();
        }
        // the viewer saves what the resume reads back (3 questions, on Q2)
        QuestionViewerActivity.questionNumber = 1;
        QuestionViewerActivity qv = Robolectric.buildActivity(QuestionViewerActivity.class).setup().get();
        qv.onBackPressed(); idle(1);
        System.out.println("saved " + doc("users/919876543210/watched/class|A#12|lesson|L1|topic|Homework|"));

        // --- Recharge
        db().document("users/919999999999").set(m("name", "Ravi", "address", "Delhi"));
        idle(1);
        RechargeActivity ra = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        idle(1);
        ra.currentPath = "class/A#12/lesson/";
        ra.recharge(new ContentItem("n", "L1", "d", "s", null, 2, 100, 10, R.drawable.bg_item_chapter, null, false));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.rechargePhoneNumberET)).setText("");
        d.findViewById(R.id.btnContinue).performClick();
        assertNotNull(((EditText) d.findViewById(R.id.rechargePhoneNumberET)).getError());
        ((EditText) d.findViewById(R.id.rechargePhoneNumberET)).setText("9999999999");
        d.findViewById(R.id.btnContinue).performClick(); idle(2);
        assertEquals("Ravi", ((TextView) d.findViewById(R.id.rechargeStudentNameTV)).getText().toString());
        assertEquals("Delhi", ((TextView) d.findViewById(R.id.rechargeStudentAddressTV)).getText().toString());
        assertEquals("919999999999-00001", ((TextView) d.findViewById(R.id.rechargeOrderNumberTV)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnRecharge).getVisibility());
        assertTrue(d.findViewById(R.id.btnRecharge).isEnabled());
        assertEquals(View.GONE, d.findViewById(R.id.rechargeProgressBar).getVisibility());
        d.findViewById(R.id.btnRecharge).performClick(); idle(2);
        ((EditText) d.findViewById(R.id.rechargePhoneNumberET)).setText("1234");
        ra.recharge(new ContentItem("n", "L1", "d", "s", null, 2, 100, 10, R.drawable.bg_item_chapter, null, false));
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((EditText) d2.findViewById(R.id.rechargePhoneNumberET)).setText("5555555555");
        d2.findViewById(R.id.btnContinue).performClick(); idle(2);
        assertEquals("Account does not exists.", ((EditText) d2.findViewById(R.id.rechargePhoneNumberET)).getError().toString());

        // --- Teacher orders with data (the recharge wrote one)
        db().document("transactions/1600000000-919876543210").set(m("via", "upi", "amt", 50L, "phno", "919876543210"));
        idle(1);
        TeacherOrdersActivity to2 = Robolectric.buildActivity(TeacherOrdersActivity.class).setup().get();
        idle(1);
        ListView lv = to2.findViewById(R.id.teacherOrdersListView);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("919999999999", ((TeacherOrderItem) lv.getAdapter().getItem(0)).getPhoneNumber());
        assertEquals(90, ((TeacherOrderItem) lv.getAdapter().getItem(0)).getAmount());
        assertEquals("919876543210", ((TeacherOrderItem) lv.getAdapter().getItem(1)).getPhoneNumber());
        View row = lv.getAdapter().getView(1, null, lv);
        t.clear(); texts(row, t); System.out.println("ROW " + t);
        assertEquals(View.GONE, to2.findViewById(R.id.teacherOrdersEmptyView).getVisibility());
        assertEquals(View.GONE, to2.findViewById(R.id.teacherOrdersProgressBar).getVisibility());

        // --- Push
        PushMessagingService svc = Robolectric.setupService(PushMessagingService.class);
        svc.onMessageReceived(new RemoteMessage("Title", "Body", null));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("indiansir"));
        System.out.println("CHANNEL " + nm.getNotificationChannel("indiansir").getName());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        File png = File.createTempFile("img", ".png");
        try (FileOutputStream o = new FileOutputStream(png)) { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o); }
        svc.onMessageReceived(new RemoteMessage("Title2", "Body2", Uri.fromFile(png)));
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().size() < 2; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }
}
