/*
 * Checks how a book's lesson tiles choose between payment, the question viewer and an expiry
 * notice. The four lessons are free, unpaid, bought and still valid, and bought but expired. The
 * student signs in after all data is written, opens the books screen and taps each tile.
 */
package com.caltevik.online.edu;

import static com.caltevik.online.edu.BrowseTest.click;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

public class BookSolutionTest extends AppTest {
    /**
     * Lesson paths under book B1; the paid-access ids below spell the same path with '|' in place
     * of '/' and a trailing '|'.
     */
    static final String LESSONS = "book_solution/B1/lessons/";

    @Test
    public void bookLessonsGoToPaymentUnlessFreeOrBought() {
        put("book_solution/B1", "img", "file:///cover.png");
        put(LESSONS + "BL1", "name", "Ch 1", "price", 0, "subtitle", "Free", "cs", "not");
        put(LESSONS + "BL2", "name", "Ch 2", "price", 200, "subtitle", "Paid", "cs", "not");
        put(LESSONS + "BL3", "name", "Ch 3", "price", 200, "subtitle", "Paid", "cs", "not");
        put(LESSONS + "BL4", "name", "Ch 4", "price", 200, "subtitle", "Paid", "cs", "not");
        // BL4's access ended a second before the test, so its tile must show the expiry notice
        // rather than its questions.
        put("users/919876543210/paid-access/book_solution|B1|lessons|BL4|", "expire", System.currentTimeMillis() - 1000L);
        put(LESSONS + "BL1/question/q1", "img", "file:///q1.png");
        put(LESSONS + "BL3/question/q1", "img", "file:///q1.png");
        put(LESSONS + "BL3/question/q2", "img", "file:///q2.png");
        // BL3 stays open for one more day, so it opens like a free lesson.
        put("users/919876543210/paid-access/book_solution|B1|lessons|BL3|", "expire", System.currentTimeMillis() + 86400000L);
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        main.findViewById(R.id.bookSolBtn).performClick();
        BookSolutionActivity book = next(main, BookSolutionActivity.class);
        assertEquals("B1", text(book, R.id.bsTV));
        GridView grid = book.findViewById(R.id.bookSolutionGridView);
        click(grid, 1);
        PaymentActivity pay = next(book, PaymentActivity.class);
        assertEquals("BL2 of B1", text(pay, R.id.paymentLessonNameTV));
        // The 200 price less the 10 per cent lesson-discount that AppTest writes gives 180.
        assertEquals("₹ 180", text(pay, R.id.paymentNetPaymentTV));
        click(grid, 2);
        // BL3 is bought and has two questions, so the viewer counts to 2; free BL1 has one.
        assertEquals("Q-1 out of 2", text(next(book, QuestionViewerActivity.class), R.id.questionNumberTV));
        click(grid, 0);
        assertEquals("Q-1 out of 1", text(next(book, QuestionViewerActivity.class), R.id.questionNumberTV));
        click(grid, 3);
        assertEquals(book.getString(R.string.order_expired), SignInTest.shown());
    }
}
