package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BrowseTest extends AppTest {
    /** Class Maths#12 with a free lesson L1 (topic T1) and a paid lesson L2 (499, topic T2), then a student signs in. */
    static MainActivity student() {
        put("class/Maths#12", "des", "Algebra", "subtitle", "CBSE");
        put("class/Maths#12/lesson/L1", "price", 0, "name", "Sets", "ll", "Basics", "cs", "not", "subtitle", "Free");
        put("class/Maths#12/lesson/L2", "price", 499, "name", "Limits", "ll", "Calculus", "cs", "not", "subtitle", "Paid");
        put("class/Maths#12/lesson/L1/topic/T1", "des", "Intro", "subtitle", "Part 1", "lectureUrl", "https://v/t1.mp4");
        put("class/Maths#12/lesson/L2/topic/T2", "des", "Limit", "subtitle", "Part 1", "lectureUrl", "https://v/t2.mp4");
        return signIn("9876543210", "Asha", "Patna");
    }

    static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The text of a view found in a row view or in an activity. */
    static String text(Object in, int id) {
        return ((TextView) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id))).getText().toString();
    }

    static void click(View grid, int i) {
        ((GridView) grid).performItemClick(row((GridView) grid, i), i, i);
        idle();
    }

    /** A file: Uri of a small picture of one colour. */
    static String image(TemporaryFolder folder, int color) throws Exception {
        File file = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Waits up to two seconds for Glide to show the picture of the given colour in the image view. */
    static void assertShows(int color, Activity activity, int id) throws Exception {
        int shown = 0;
        for (int i = 0; i < 40 && shown != color; i++) {
            Thread.sleep(50);
            idle();
            Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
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
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("T1", text(row(grid, 0), R.id.contentItemTitleTV));
        assertEquals("Homework", text(row(grid, 1), R.id.contentItemTitleTV));
        main.onBackPressed();
        idle();
        assertEquals("Limits", text(row(grid, 1), R.id.contentItemTitleTV));
        main.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.newsCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.insideCV).getVisibility());
    }

    @Test
    public void sliderShowsTheNewsImageAndEachBookCover() throws Exception {
        put("teacher/news", "i1", image(folder, Color.RED));
        put("book_solution/B1", "img", image(folder, Color.BLUE));
        put("book_solution/B2", "img", image(folder, Color.GREEN));
        MainActivity main = student();
        assertShows(Color.BLUE, main, R.id.iv_book_img);
        wait(4000);
        assertShows(Color.GREEN, main, R.id.iv_book_img);
        wait(4000);
        assertEquals(View.GONE, main.findViewById(R.id.ll_book_layout).getVisibility());
        assertShows(Color.RED, main, R.id.iv_auto_image_slider);
    }
}
