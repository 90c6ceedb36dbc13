/*
 * Drives a student from the class grid to the paid lesson L2 and checks the figures on the payment
 * screen. It then checks the two ways a payment ends. The UPI button comes back unpaid in these
 * tests and leaves a Failed order. handleTransaction(1) succeeds and unlocks the lesson. Results
 * are read back from the store through the shared USER, ORDER and ACCESS paths, so each test
 * expects no earlier order for this user unless it seeds some.
 */
package com.caltevik.online.edu;

import static com.caltevik.online.edu.BrowseTest.click;
import static com.caltevik.online.edu.BrowseTest.row;
import static com.caltevik.online.edu.BrowseTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends AppTest {
    /**
     * An order number is the user's number, a dash and the order count padded to five digits, so
     * with no earlier orders the first one is 00001.
     */
    static final String USER = "users/919876543210/", ORDER = USER + "orders/919876543210-00001";
    /**
     * The access document's id is the lesson's path with each '/' turned into '|' plus a trailing
     * '|', the same text the order stores as its link.
     */
    static final String ACCESS = USER + "paid-access/class|Maths#12|lesson|L2|";

    /** Taps the class, then the paid lesson L2, and opens the payment screen it asks for. */
    static PaymentActivity pay(MainActivity main) {
        // Position 0 of the class grid is Class 12. Tapping it fills appGridView with that class's
        // lessons, where position 1 is L2.
        click(main.findViewById(R.id.appGridView2), 0);
        click(main.findViewById(R.id.appGridView), 1);
        return next(main, PaymentActivity.class);
    }

    @Test
    public void upiIsAnsweredUnpaidAndRecordedAsFailedAndCashShowsItsMessage() {
        PaymentActivity pay = pay(student());
        assertEquals("919876543210-00001", text(pay, R.id.paymentOrderNumberTV));
        assertEquals("L2 of Class 12", text(pay, R.id.paymentLessonNameTV));
        assertEquals("₹ 499", text(pay, R.id.paymentLessonPriceTV));
        assertEquals("10 %", text(pay, R.id.paymentDiscountPriceTV));
        // 499 less 10 % is 449.1, shown as 449.
        assertEquals("₹ 449", text(pay, R.id.paymentNetPaymentTV));
        assertEquals("30 Days", text(pay, R.id.paymentValidityTV));
        pay.findViewById(R.id.paymentUPIBtn).performClick();
        idle();
        assertEquals("Failed", get(ORDER).getString("status"));
        // The order keeps the net price, as a long, rather than the list price.
        assertEquals(449L, get(ORDER).get("price"));
        assertEquals(pay.getString(R.string.transaction_failed), SignInTest.shown());
        // A failed payment writes no access document.
        assertFalse(get(ACCESS).exists());
        pay.findViewById(R.id.paymentCashBtn).performClick();
        assertEquals(pay.getString(R.string.pay_with_cash_msg), SignInTest.shown());
    }

    @Test
    public void paidLessonIsUnlockedWithOrderAndTransaction() {
        MainActivity main = student();
        PaymentActivity pay = pay(main);
        pay.handleTransaction(1);
        idle();
        // The stored expiry minus now, in days of 86,400,000 ms, rounds to the 30 days of
        // validity; the rounding absorbs the milliseconds the test itself takes.
        assertEquals(30, Math.round((get(ACCESS).getLong("expire") - System.currentTimeMillis()) / 86400000.0));
        assertEquals("Successful", get(ORDER).getString("status"));
        assertEquals("class|Maths#12|lesson|L2|", get(ORDER).getString("link"));
        assertEquals(449L, all("transactions").get(0).get("amt"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog lets the lesson grid refresh before it is read.
        idle();
        GridView grid = main.findViewById(R.id.appGridView);
        assertEquals("Purchased", text(row(grid, 1), R.id.contentItemFinalPriceTV));
        // The unlocked lesson now opens to its topics, the first being T2.
        click(grid, 1);
        assertEquals("T2", text(row(grid, 0), R.id.contentItemTitleTV));
    }

    @Test
    public void priceAfterDiscountRoundsHalfUpAndOrderNumberCountsOrders() {
        MainActivity main = student();
        put("class/Maths#12/lesson/L2", "price", 455, "name", "Limits", "cs", "not", "subtitle", "Paid");
        // These nine earlier orders have unrelated ids, because the number counts documents: the
        // next order is 9 + 1, shown as 00010.
        for (int i = 1; i <= 9; i++) {
            put(USER + "orders/" + i, "status", "Failed");
        }
        PaymentActivity pay = pay(main);
        // 455 less 10 % is 409.5, which rounds half up to 410 in both the lesson row and the
        // payment screen.
        assertEquals("₹ 410", text(row(main.findViewById(R.id.appGridView), 1), R.id.contentItemFinalPriceTV));
        assertEquals("₹ 410", text(pay, R.id.paymentNetPaymentTV));
        assertEquals("919876543210-00010", text(pay, R.id.paymentOrderNumberTV));
    }
}
