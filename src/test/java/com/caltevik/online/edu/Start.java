/*
 * Follows the app from its launcher activity through each activity it starts, during five seconds
 * of main-looper time. It then dumps the visible texts of the last activity reached and draws that
 * activity into a bitmap. launch turns a started intent into a live activity, and print walks the
 * view tree depth-first.
 */
package com.caltevik.online.edu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. Seeds the store from stubs/seed.json, starts
 * the app through its launcher intent, runs the main looper, prints the texts on screen and saves
 * a picture of it in target/start.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        System.setProperty("firestore.seed", new File("stubs/seed.json").getAbsolutePath());
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Automatic date and time are switched on so the manual-time notice, which SignInTest
        // triggers with AUTO_TIME 0, does not cover the screen.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The manifest must declare a launcher activity in this package; otherwise info is null
        // and the next line fails.
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Activity top = launch(launcher.setClassName(context, info.activityInfo.name));
        // Five one-second steps, each following at most one activity started by the current top. A
        // launcher that opens a splash, which then opens the home screen, reaches the home screen
        // within two steps.
        for (int second = 0; second < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(top).getNextStartedActivity();
            // An intent without a component, such as an implicit view or share intent, names no
            // class to build and is skipped.
            if (next != null && next.getComponent() != null) {
                top = launch(next);
            }
        }
        View root = top.getWindow().getDecorView();
        System.out.println("Screen: " + top.getClass().getSimpleName());
        print(root);
        // The bitmap takes the laid-out size of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture);
    }

    private static Activity launch(Intent intent) throws Exception {
        // Throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and becoming visible, so its
        // views are laid out before drawing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so nothing under it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no text prints its hint in brackets; any other TextView prints its
            // own text, which may be empty.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            // Empty texts are skipped so that blank labels print no lines.
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
