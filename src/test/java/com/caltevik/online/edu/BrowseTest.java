/*
 * Tests the student home screen: browsing from classes to lessons to topics and back, starting
 * without settings on Wi-Fi only, a destroyed home screen ignoring later changes, row reuse in
 * ContentAdapter while an image loads, and the slider's order of book covers and news. student()
 * seeds one class with a free lesson and a paid one. row, click, image and assertShows are shared
 * with the other test classes.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.caltevik.online.edu.model.ContentItem;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BrowseTest extends AppTest {
    /** Class Maths#12 with a free lesson L1 (topic T1) and a paid lesson L2 (499, topic T2), then a student signs in. */
    static MainActivity student() {
        // The document id Maths#12 appears on screen as "Maths 12", as the browsing test checks.
        put("class/Maths#12", "des", "Algebra", "subtitle", "CBSE");
        put("class/Maths#12/lesson/L1", "price", 0, "name", "Sets", "ll", "Basics", "cs", "not", "subtitle", "Free");
        put("class/Maths#12/lesson/L2", "price", 499, "name", "Limits", "ll", "Calculus", "cs", "not", "subtitle", "Paid");
        put("class/Maths#12/lesson/L1/topic/T1", "des", "Intro", "subtitle", "Part 1", "lectureUrl", "https://v/t1.mp4");
        put("class/Maths#12/lesson/L2/topic/T2", "des", "Limit", "subtitle", "Part 1", "lectureUrl", "https://v/t2.mp4");
        return signIn("9876543210", "Asha", "Patna");
    }

    /**
     * Asking the adapter for a new view with no convertView gives a row that reflects the current
     * data without depending on the grid's layout pass.
     */
    static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /**
     * performItemClick fires the grid's item listener with position and id both set to i. idle
     * then runs the posted Firestore callbacks and screen changes.
     */
    static void click(View grid, int i) {
        ((GridView) grid).performItemClick(row((GridView) grid, i), i, i);
        idle();
    }

    /** A file: Uri of a small picture of one colour. */
    static String image(TemporaryFolder folder, int color) throws Exception {
        File file = folder.newFile();
        // 4x4 pixels are enough, since assertShows reads only pixel (1, 1).
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour read back equals the one drawn.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Waits up to two seconds for Glide to show the picture of the given colour in the image view. */
    static void assertShows(int color, Activity activity, int id) throws Exception {
        int shown = 0;
        // Glide decodes off the main thread, so the loop needs real sleeps as well as idle; 40
        // rounds of 50 ms make the limit.
        for (int i = 0; i < 40 && shown != color; i++) {
            Thread.sleep(50);
            idle();
            Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
            // Anything other than a bitmap, such as a placeholder, counts as 0, so the loop keeps
            // waiting.
            shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) : 0;
        }
        assertEquals(color, shown);
    }

    @Test
    public void browsesClassesLessonsAndTopicsAndBackStepsUp() {
        MainActivity main = student();
        GridView classes = main.findViewById(R.id.appGridView2), grid = main.findViewById(R.id.appGridView);
        assertEquals("CBSE", text(row(classes, 0), R.id.contentItemSubTitleTV));
        click(classes, 0);
        assertEquals("Maths 12", text(main, R.id.appSelectionTextView));
        assertEquals("Sets", text(row(grid, 0), R.id.contentItemTitleTV));
        assertEquals("Limits", text(row(grid, 1), R.id.contentItemTitleTV));
        click(grid, 0);
        // L1 has one topic, yet the grid holds two tiles because a Homework tile follows the
        // topics.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("T1", text(row(grid, 0), R.id.contentItemTitleTV));
        assertEquals("Homework", text(row(grid, 1), R.id.contentItemTitleTV));
        // The first back returns from the topics to the class's lessons; the second leaves the
        // class, showing the news card and hiding insideCV.
        main.onBackPressed();
        idle();
        assertEquals("Limits", text(row(grid, 1), R.id.contentItemTitleTV));
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.insideCV).getVisibility());
    }

    /** Without a settings document, on a tablet with Wi-Fi and no mobile radio, the classes still show online. */
    @Test
    public void startsWithoutSettingsOnAWifiOnlyTablet() throws Exception {
        // This removes the settings written by freshApp, so the start runs without them.
        FirebaseFirestore.getInstance().document("teacher/settings").delete();
        // With no mobile entry, the connected Wi-Fi entry is the only network left.
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = student();
        wait(1000);
        assertEquals("CBSE", text(row(main.findViewById(R.id.appGridView2), 0), R.id.contentItemSubTitleTV));
        assertFalse(offlineNoticeShown(main));
    }

    /** A home screen that is gone (e.g. replaced after a rotation) no longer follows the settings or the network. */
    @Test
    public void closedHomeScreenStopsFollowingSettingsAndNetwork() throws Exception {
        student();
        // A second MainActivity is built directly and then destroyed; it must not react to the
        // donation change or to going offline afterwards.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        wait(1000);
        closed.pause().stop().destroy();
        put("teacher/settings", "lesson-discount", 10, "lesson-validity", 30, "donation", "yes");
        offline();
        wait(2000);
        // donation became "yes" only after the destroy, so appDonationLL must still be hidden on
        // the closed screen.
        assertEquals(View.GONE, closed.get().findViewById(R.id.appDonationLL).getVisibility());
        assertFalse(offlineNoticeShown(closed.get()));
    }

    static boolean offlineNoticeShown(MainActivity main) throws Exception {
        // alertDialogInternet is private, so reflection reads it; this assumes the activity has
        // already created that dialog.
        Field notice = MainActivity.class.getDeclaredField("alertDialogInternet");
        notice.setAccessible(true);
        return ((Dialog) notice.get(main)).isShowing();
    }

    /** A row reused before its picture arrived keeps the background of its new item. */
    @Test
    public void reusedRowKeepsTheBackgroundOfItsNewItem() throws Exception {
        // The activity only serves as a context and window for the adapter's rows.
        AboutDeveloperActivity screen = Robolectric.buildActivity(AboutDeveloperActivity.class).setup().get();
        ContentAdapter adapter = new ContentAdapter(screen, new ArrayList<>(Arrays.asList(
                new ContentItem("B1", "", image(folder, Color.BLUE), "B1", null, 4, 0, 0, R.drawable.image_ph, null, false),
                new ContentItem("Maths", "12", "Algebra", "CBSE", null, 1, 0, 0, R.drawable.bg_item_class_2, null, false))));
        FrameLayout box = new FrameLayout(screen);
        screen.addContentView(box, new ViewGroup.LayoutParams(400, 400));
        // Row 0 starts loading the blue image; binding the same view to item 1 before that load
        // ends must keep item 1's background.
        View row = adapter.getView(0, null, box);
        box.addView(row);
        adapter.getView(1, row, box);
        // One second of sleeping and idling gives the abandoned load time to finish.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        Drawable shown = ((ImageView) row.findViewById(R.id.contentItemBackgroundIV)).getDrawable();
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == Color.BLUE);
    }

    @Test
    public void sliderShowsTheNewsImageAndEachBookCover() throws Exception {
        // News image i1 is red and the two covers are blue and green, so each slider step can be
        // told apart by colour.
        put("teacher/news", "i1", image(folder, Color.RED));
        put("book_solution/B1", "img", image(folder, Color.BLUE));
        put("book_solution/B2", "img", image(folder, Color.GREEN));
        MainActivity main = student();
        assertShows(Color.BLUE, main, R.id.iv_book_img);
        // After 4000 ms the slider moves from B1's cover to B2's, and after another 4000 ms it
        // hides the book layout and shows the news image.
        wait(4000);
        assertShows(Color.GREEN, main, R.id.iv_book_img);
        wait(4000);
        assertEquals(View.GONE, main.findViewById(R.id.ll_book_layout).getVisibility());
        assertShows(Color.RED, main, R.id.iv_auto_image_slider);
    }
}
