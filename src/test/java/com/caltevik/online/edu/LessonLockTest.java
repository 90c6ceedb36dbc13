/*
 * Tests how paid lessons are priced and locked, using the 10 per cent discount from AppTest.
 * Unpaid L2 goes to payment. Bought L3 opens its topics. Expired L4 shows a notice whose confirm
 * button leads to payment. With donation set to yes, every lesson is free and opens directly.
 */
package com.caltevik.online.edu;

import static com.caltevik.online.edu.BrowseTest.click;
import static com.caltevik.online.edu.BrowseTest.row;
import static com.caltevik.online.edu.BrowseTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LessonLockTest extends AppTest {
    static final long DAY = 86400000L;

    @Test
    public void paidLessonsOpenOnlyWhileBoughtAndExpiredOnesSaySo() {
        put("class/Maths#12/lesson/L3", "price", 300, "name", "Vectors", "cs", "not", "subtitle", "Paid");
        put("class/Maths#12/lesson/L4", "price", 300, "name", "Matrices", "cs", "not", "subtitle", "Paid");
        put("class/Maths#12/lesson/L3/topic/T3", "des", "Dot", "subtitle", "Part 1", "lectureUrl", "https://v/t3.mp4");
        // The extra hour keeps the remaining time above three whole days while the test runs.
        put("users/919876543210/paid-access/class|Maths#12|lesson|L3|", "expire", System.currentTimeMillis() + 3 * DAY + 3600000);
        put("users/919876543210/paid-access/class|Maths#12|lesson|L4|", "expire", System.currentTimeMillis() - DAY);
        MainActivity main = student();
        GridView grid = main.findViewById(R.id.appGridView);
        click(main.findViewById(R.id.appGridView2), 0);
        View free = row(grid, 0), unpaid = row(grid, 1), bought = row(grid, 2), expired = row(grid, 3);
        assertEquals("Free", text(free, R.id.contentItemFinalPriceTV));
        assertEquals("₹ 499", text(unpaid, R.id.contentItemInitialPriceTV));
        assertEquals("10% off", text(unpaid, R.id.contentItemDiscountTV));
        // 499 less 10 per cent is 449.1, shown as 449.
        assertEquals("₹ 449", text(unpaid, R.id.contentItemFinalPriceTV));
        assertEquals("Purchased", text(bought, R.id.contentItemFinalPriceTV));
        assertEquals("3 days left", text(bought, R.id.contentItemSubTitleTV));
        assertEquals("Expired", text(expired, R.id.contentItemFinalPriceTV));
        assertEquals(main.getString(R.string.order_expired2), text(expired, R.id.contentItemSubTitleTV));

        click(grid, 1);
        next(main, PaymentActivity.class);
        click(grid, 3);
        assertEquals(main.getString(R.string.order_expired), SignInTest.shown());
        // Tapping the expired lesson only opens the notice; payment starts only after its positive
        // button is pressed.
        assertNull(shadowOf(main).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        next(main, PaymentActivity.class);
        click(grid, 2);
        assertEquals("T3", text(row(grid, 0), R.id.contentItemTitleTV));
        assertEquals("Vectors", text(main, R.id.appSelectionTextView));
    }

    @Test
    public void donationModeOpensEveryLessonFree() {
        // This overwrites the settings from freshApp with donation set to yes.
        put("teacher/settings", "lesson-discount", 10, "lesson-validity", 30, "donation", "yes");
        MainActivity main = student();
        GridView grid = main.findViewById(R.id.appGridView);
        click(main.findViewById(R.id.appGridView2), 0);
        assertEquals("Free", text(row(grid, 1), R.id.contentItemFinalPriceTV));
        click(grid, 1);
        assertEquals("T2", text(row(grid, 0), R.id.contentItemTitleTV));
        // The paid lesson opened its topics without starting a payment screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
