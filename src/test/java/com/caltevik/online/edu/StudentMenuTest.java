/*
 * Signs in a student and checks each entry of the home screen's menu: the library and its search,
 * the order list and its empty view, the profile, donations, sharing and the about text. The
 * helpers act through visible text, as a user would. find locates a view by its words, tap climbs
 * to the clickable row and clicks it, and open signs in afresh, taps an entry and returns the
 * screen it starts. Books and orders are seeded into the store before their screen opens.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caltevik.online.edu.model.ContentItem;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StudentMenuTest extends AppTest {
    /**
     * Ends one digit short, so appending 1 or 2 gives the order numbers 00001 and 00002.
     */
    static final String ORDER = "users/919876543210/orders/919876543210-0000";

    /** The first visible view of the activity showing the text, or null. */
    static View find(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, and
        // collects them in tree order.
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Taps the entry showing the string, as a user would. */
    static void tap(Activity a, int text) {
        // find returns null for text that is not on screen, which fails here. The climb then goes
        // up from, say, a label inside a menu row to the row that takes the click.
        View v = find(a, a.getString(text));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Lets any activity start or dialog caused by the click run before the caller checks.
        idle();
    }

    static <T extends Activity> T open(int entry, Class<T> type) {
        // Each call signs in anew, so every screen opened starts from a fresh home screen.
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        tap(main, entry);
        return next(main, type);
    }

    static String message() {
        // The message of the latest dialog, read through its window's views.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    static GridView books() {
        // Two books in the category keyed mat.
        put("books/mat/books/Algebra", "img", "https://b.example/a.png", "link", "https://b.example/alg");
        put("books/mat/books/Geometry", "img", "https://b.example/g.png", "link", "https://b.example/geo");
        return open(R.string.books, BookActivity.class).findViewById(R.id.booksGridView);
    }

    @Test
    public void libraryShowsCategoriesThenTheirBooksAndOpensTheTappedLink() {
        GridView grid = books();
        // Before any tap the grid lists four categories, not books.
        assertEquals(4, grid.getCount());
        assertEquals("Mathematics", ((ContentItem) grid.getItemAtPosition(2)).getSubtitle());
        // Tapping the Mathematics category swaps the categories for its two seeded books, with
        // Geometry second.
        grid.performItemClick(null, 2, 0);
        idle();
        assertEquals(2, grid.getCount());
        assertEquals("Geometry", ((ContentItem) grid.getItemAtPosition(1)).getSubtitle());
        grid.performItemClick(null, 1, 0);
        // The grid's context is the library screen, which starts a view intent for the tapped
        // book's link.
        Intent view = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://b.example/geo", view.getDataString());
    }

    @Test
    public void searchKeepsMatchingBooksAndTapOpensTheFoundOne() {
        GridView grid = books();
        grid.performItemClick(null, 2, 0);
        idle();
        EditText search = ((Activity) grid.getContext()).findViewById(R.id.bookSearchET);
        // Upper-case GEO still keeps Geometry and drops Algebra, so the filter ignores case;
        // position 0 is then the book found.
        search.setText("GEO");
        assertEquals(1, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("https://b.example/geo", shadowOf((Activity) grid.getContext()).getNextStartedActivity().getDataString());
        // Clearing the search brings both books back.
        search.setText("");
        assertEquals(2, grid.getCount());
    }

    @Test
    public void ordersListNewestFirstWithStatusPriceAndValidity() {
        long now = System.currentTimeMillis();
        // The older order failed and has no link, validity or expiry.
        put(ORDER + 1, "via", "UPI", "for", "L1 of Maths", "price", 90L, "time", now - 1000, "status", "Failed");
        put(ORDER + 2, "via", "UPI", "for", "L1 of Maths", "price", 90L, "time", now, "link", "class|A#12|lesson|L1|",
                "validity", 30L, "status", "Successful", "expire", now + 30 * 86400000L);
        ListView list = open(R.string.orders, OrdersActivity.class).findViewById(R.id.orderActivityListView);
        // Rows are built straight from the adapter, with no layout pass needed.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        // The later order, 00002, comes first.
        assertEquals("919876543210-00002", text(first, R.id.orderItemNumberTV));
        assertEquals("Successful", text(first, R.id.orderItemStatusTV));
        assertEquals("₹ 90", text(first, R.id.orderItemPriceTV));
        // The successful order shows its 30 days of validity.
        assertEquals("30 Days", text(first, R.id.orderItemValidityDiffTV));
        assertEquals(View.VISIBLE, first.findViewById(R.id.orderItemValidityLL).getVisibility());
        assertEquals("Failed", text(second, R.id.orderItemStatusTV));
        // A failed order hides both of its validity rows.
        assertEquals(View.GONE, second.findViewById(R.id.orderItemValidityLL).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.orderItemValidityDiffLL).getVisibility());
    }

    @Test
    public void noOrdersShowTheEmptyView() {
        // No orders are seeded, so the empty view shows.
        OrdersActivity orders = open(R.string.orders, OrdersActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.orderEmptyView).getVisibility());
    }

    @Test
    public void profileShowsTheSignInDetailsAndTheTeacher() {
        View p = open(R.string.profile, ProfileActivity.class).getWindow().getDecorView();
        assertEquals("Asha", text(p, R.id.yourNameTV));
        assertEquals("Patna", text(p, R.id.yourAddressTV));
        // The typed 9876543210 is shown with a plus and the 91 prefix it is stored under.
        assertEquals("+919876543210", text(p, R.id.yourPhoneTV));
        assertEquals(p.getContext().getString(R.string.teacher_phone), text(p, R.id.teacherPhoneTV));
    }

    static DonationActivity donation() {
        // Settings with donation set to yes, plus the discount and validity that the payment
        // figures elsewhere use.
        put("teacher/settings", "lesson-discount", 10, "lesson-validity", 30, "donation", "yes");
        return open(R.string.donate, DonationActivity.class);
    }

    @Test
    public void fixedDonationGoesToUpiWhichReportsFailure() {
        DonationActivity d = donation();
        // The fixed 50 donation goes to UPI, which fails in these tests and shows the
        // donation_failed message.
        tap(d, R.string.donate_50);
        assertEquals(d.getString(R.string.donation_failed), message());
    }

    @Test
    public void ownDonationIsRefusedWhenEmptyOrUnder20() {
        DonationActivity d = donation();
        tap(d, R.string.donate_more);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText amount = input.findViewById(R.id.inputDialogBoxET);
        View ok = input.findViewById(R.id.inputDialogBoxBtn);
        ok.performClick();
        // An empty amount is refused with an error on the field.
        assertEquals("Please provide amount for Donation", amount.getError().toString());
        amount.setText("19");
        ok.performClick();
        assertEquals("Please donate at least 20 rupees.", amount.getError().toString());
        // The amount dialog is still the latest one, so a refusal opens nothing new.
        assertSame(input, ShadowDialog.getLatestDialog());
        // 20 is the least amount accepted: 19 is refused, while 20 closes the input and goes on to
        // UPI.
        amount.setText("20");
        ok.performClick();
        idle();
        assertFalse(input.isShowing());
        assertEquals(d.getString(R.string.donation_failed), message());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity main = signIn("9876543210", "Asha", "Patna");
        tap(main, R.string.share);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending of the shared text is checked: it must end with the app's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.caltevik.online.edu"));
    }

    @Test
    public void aboutShowsTheDeveloperText() {
        AboutDeveloperActivity about = open(R.string.about, AboutDeveloperActivity.class);
        // The developer text appears somewhere among the about screen's views.
        assertNotNull(find(about, about.getString(R.string.about_developer_text)));
    }
}
