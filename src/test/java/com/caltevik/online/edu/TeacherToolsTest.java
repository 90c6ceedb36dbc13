/*
 * Seeds documents with put, drives the teacher screens of the app under Robolectric by clicking
 * views and dialogs, then checks what was stored with get and all and what is shown on screen.
 * Every test starts from teacher(), directly or through teacherWithContent(), so each runs signed
 * in as the teacher and past the password dialog. The helpers pick(), recharge() and
 * awaitNotifications() stand in for steps that Robolectric does not complete on its own: activity
 * results, repeated dialogs and notifications that are shown later.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

public class TeacherToolsTest extends AppTest {
    /**
     * Stores the password "pw" under teacher/info and then types the same value into the login
     * dialog, so the two must stay equal for the sign-in to pass.
     */
    private static TeacherActivity teacher() {
        put("teacher/info", "password", "pw");
        MainActivity main = signInTeacher("9000000001");
        main.openTeacherActivity(main.findViewById(R.id.appTeacherLL));
        TeacherActivity teacher = next(main, TeacherActivity.class);
        // The latest dialog is the password prompt opened by openTeacherActivity, since no other
        // dialog has been shown since the sign-in.
        Dialog login = ShadowDialog.getLatestDialog();
        text(login, R.id.editTextPasswordInput, "pw");
        login.findViewById(R.id.btnSubmit).performClick();
        idle();
        return teacher;
    }

    private static void text(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Decodes the Base64 text into a new file under the temporary folder, so picks and images
     * point at real bytes on disk.
     */
    private File file(String base64) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), Base64.getDecoder().decode(base64));
        return file;
    }

    /**
     * Robolectric does not deliver activity results by itself, so this clicks the picker button,
     * takes the request code of the activity it started, and calls onActivityResult with that code
     * and a file Uri.
     */
    private void pick(AddBookSolutionActivity editor, int button) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // This takes the started intent off the queue, so each pick must start exactly one
        // activity for result or a later pick reads the wrong code.
        int code = shadowOf(editor).getNextStartedActivityForResult().requestCode;
        editor.onActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("AQID"))));
    }

    /** A class with a free and a paid lesson (price 100), and a signed-up student 918888888888. */
    private static TeacherActivity teacherWithContent() {
        put("class/Maths#10", "des", "Board", "subtitle", "CBSE");
        put("class/Maths#10/lesson/L1", "price", 0, "name", "Numbers", "subtitle", "Free");
        // L2, priced 100, is the lesson the recharge tests pay for; the free L1 lets them check
        // that it is not offered for recharge.
        put("class/Maths#10/lesson/L2", "price", 100, "name", "Algebra", "subtitle", "Paid");
        put("users/918888888888", "name", "Ravi", "address", "Gaya");
        return teacher();
    }

    /** Opens the recharge of the paid lesson and looks up the given number. */
    private static Dialog recharge(TeacherActivity teacher, String phone) {
        teacher.openRechargeActivity(null);
        RechargeActivity recharge = next(teacher, RechargeActivity.class);
        GridView grid = recharge.findViewById(R.id.rechargeGridView);
        // The first click on item 0 opens the only seeded class, Maths#10; the idle() lets its
        // lessons load before the count is read.
        shadowOf(grid).performItemClick(0);
        idle();
        // Only one item is expected although the class has two lessons, so the free L1 must be
        // left out and L2 is item 0.
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog, R.id.rechargePhoneNumberET, phone);
        // Continue looks up the typed number; the tests type ten digits and expect the users
        // document with the 91 prefix, here users/918888888888.
        dialog.findViewById(R.id.btnContinue).performClick();
        idle();
        return dialog;
    }

    /**
     * Pays in cash for L2 on Ravi's behalf, adding one cash transaction of 90 that the statistics
     * and orders tests count.
     */
    private static void rechargeRavi(TeacherActivity teacher) {
        recharge(teacher, "8888888888").findViewById(R.id.btnRecharge).performClick();
        idle();
    }

    /** A book with its cover, a lesson in it and a question in that lesson. */
    @Test
    public void teacherAddsBookLessonAndQuestion() throws Exception {
        TeacherActivity teacher = teacher();
        teacher.openAddBookSolutionActivity(null);
        AddBookSolutionActivity editor = next(teacher, AddBookSolutionActivity.class);
        View add = editor.findViewById(R.id.bookSolutionAddFab);
        // The same button adds a book, a lesson or a question, depending on the level the grid is
        // showing; each grid click below moves one level down.
        add.performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        text(book, R.id.addBookNameET, "Algebra");
        // The cover is picked before submit, and the stored img is expected to end with the book's
        // own path, book_solution/Algebra.
        pick(editor, R.id.addBookImageBtn);
        book.findViewById(R.id.submitBtn).performClick();
        idle();
        assertTrue(get("book_solution/Algebra").getString("img").endsWith("book_solution/Algebra"));
        GridView grid = editor.findViewById(R.id.bookSolutionGridView);
        // Opens Algebra, so the next click of the add button creates a lesson inside it.
        shadowOf(grid).performItemClick(0);
        idle();
        add.performClick();
        Dialog lesson = ShadowDialog.getLatestDialog();
        text(lesson, R.id.contentItemTitleET, "Lesson-1");
        text(lesson, R.id.contentItemSubTitleET, "Basics");
        text(lesson, R.id.addItemLessonPrice, "50");
        text(lesson, R.id.contentItemTitleET3, "Sets");
        text(lesson, R.id.addLaunchDate, "now");
        lesson.findViewById(R.id.btnSubmit).performClick();
        idle();
        // The lesson document is keyed by the title typed, Lesson-1, while the field name holds
        // the text typed as Sets.
        assertEquals("Sets", get("book_solution/Algebra/lessons/Lesson-1").getString("name"));
        // Opens Lesson-1, so the next add creates a question in it.
        shadowOf(grid).performItemClick(0);
        idle();
        add.performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        // The question, answer and solution images are all picked before the question is
        // submitted; the end of the test shows that a single pick is not enough.
        pick(editor, R.id.addQuestionImageBtn);
        pick(editor, R.id.addAnswerImageBtn);
        pick(editor, R.id.addSolutionImageBtn);
        question.findViewById(R.id.addQuestionBtn).performClick();
        idle();
        DocumentSnapshot lessonDoc = get("book_solution/Algebra/lessons/Lesson-1");
        // The price typed as the text "50" is read back as the Long 50.
        assertEquals(50L, lessonDoc.get("price"));
        assertEquals("not", lessonDoc.getString("cs"));
        List<DocumentSnapshot> questions = all("book_solution/Algebra/lessons/Lesson-1/question");
        assertTrue(questions.get(0).getString("sol-url").endsWith(".mp4"));
        assertEquals(1, grid.getAdapter().getCount());

        // The next question starts with no picks: one new file does not enable the button.
        add.performClick();
        pick(editor, R.id.addQuestionImageBtn);
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.addQuestionBtn).isEnabled());
    }

    /** A cash recharge of a paid lesson records the order, the access and the transaction. */
    @Test
    public void teacherRechargesAStudentInCash() {
        // The first order of a student is numbered with the phone and a five-digit count, here
        // 918888888888-00001, and the amount offered is 90 for the lesson priced 100.
        Dialog dialog = recharge(teacherWithContent(), "8888888888");
        assertEquals("Ravi", text(dialog.getWindow().getDecorView(), R.id.rechargeStudentNameTV));
        assertEquals("918888888888-00001", text(dialog.getWindow().getDecorView(), R.id.rechargeOrderNumberTV));
        assertEquals("90", text(dialog.getWindow().getDecorView(), R.id.rechargeRechargeAmountET));
        dialog.findViewById(R.id.btnRecharge).performClick();
        idle();
        DocumentSnapshot order = get("users/918888888888/orders/918888888888-00001");
        assertEquals("Cash", order.getString("via"));
        assertEquals(90L, order.get("price"));
        // The access document id is the lesson path with each "/" turned into "|" plus a trailing
        // "|": class/Maths#10/lesson/L2 gives class|Maths#10|lesson|L2|. Its expiry must match the
        // order's.
        assertEquals(order.get("expire"), get("users/918888888888/paid-access/class|Maths#10|lesson|L2|").get("expire"));
        DocumentSnapshot transaction = all("transactions").get(0);
        // The transaction records "cash" in lower case while the order records "Cash".
        assertEquals("cash", transaction.getString("via"));
        assertEquals(90L, transaction.get("amt"));
        assertEquals("918888888888", transaction.getString("phno"));
        // Success is shown as an alert whose text sits in the platform's message view.
        assertEquals("Recharge successful.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    /** A number with no account, or none at all, is refused and nothing is recorded. */
    @Test
    public void rechargeRefusesUnknownOrMissingNumber() {
        // No users document exists for 917777777777, so the lookup must fail.
        Dialog dialog = recharge(teacherWithContent(), "7777777777");
        EditText phone = dialog.findViewById(R.id.rechargePhoneNumberET);
        assertEquals("Account does not exists.", phone.getError().toString());
        // The recharge button stays hidden and Continue stays enabled, so the teacher can correct
        // the number and try again.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRecharge).getVisibility());
        assertTrue(dialog.findViewById(R.id.btnContinue).isEnabled());
        phone.setText("");
        dialog.findViewById(R.id.btnContinue).performClick();
        assertEquals("Phone number is necessary.", phone.getError().toString());
        // Neither refusal writes a transaction.
        assertTrue(all("transactions").isEmpty());
    }

    /** Students counted, cash (recharges) and UPI (app payments) summed apart and together; a cash entry without an amount counts nowhere. */
    @Test
    public void statisticsSplitCashAndUpi() {
        TeacherActivity teacher = teacherWithContent();
        rechargeRavi(teacher);
        // With the 90 from the cash recharge, UPI is 150 + 45 = 195, cash is 90 (the cash entry
        // with no amt adds nothing) and the total is 195 + 90 = 285.
        put("transactions/1600000000-918888888888", "via", "upi", "amt", 150, "phno", "918888888888");
        put("transactions/1600000001-918888888888", "via", "upi", "amt", 45, "phno", "918888888888");
        put("transactions/1600000002-918888888888", "via", "cash", "phno", "918888888888");
        teacher.openDatabaseActivity(null);
        DatabaseActivity stats = next(teacher, DatabaseActivity.class);
        View screen = stats.getWindow().getDecorView();
        assertEquals("2", text(screen, R.id.studentsTV));
        assertEquals("₹ 195", text(screen, R.id.totalUPIPayTV));
        assertEquals("₹ 90", text(screen, R.id.totalCashPayTV));
        assertEquals("₹ 285", text(screen, R.id.totalPayTV));
    }

    /** Payments received, newest first; the empty text when there are none. */
    @Test
    public void paymentsReceivedListNewestFirst() {
        TeacherActivity teacher = teacherWithContent();
        // Opened before any transaction exists, so only the empty view shows.
        teacher.openTeacherOrderActivity(null);
        TeacherOrdersActivity orders = next(teacher, TeacherOrdersActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.teacherOrdersEmptyView).getVisibility());
        put("transactions/1600000000-918888888888", "via", "upi", "amt", 150, "phno", "918888888888");
        // The UPI entry is seeded before the recharge, and the recharge is expected in row 0.
        rechargeRavi(teacher);
        // The list is opened again because the earlier screen was filled before these transactions
        // existed.
        teacher.openTeacherOrderActivity(null);
        orders = next(teacher, TeacherOrdersActivity.class);
        ListView list = orders.findViewById(R.id.teacherOrdersListView);
        assertEquals(View.GONE, orders.findViewById(R.id.teacherOrdersEmptyView).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("918888888888", text(newest, R.id.teacherOrderItemPhoneTV));
        assertEquals("₹ 90", text(newest, R.id.teacherOrderItemAmountTV));
        assertEquals("₹ 150", text(list.getAdapter().getView(1, null, list), R.id.teacherOrderItemAmountTV));
    }

    /** The entry opens the console; a pushed message shows, plain or with its image. */
    @Test
    public void notificationsOpenConsoleAndShowPushes() throws Exception {
        TeacherActivity teacher = teacher();
        teacher.openNotificationActivity(null);
        Intent console = shadowOf(teacher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, console.getAction());
        assertTrue(console.getDataString().endsWith("/notification"));
        set(NotifyManager.class, null, "mInstance", null);
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        ShadowNotificationManager shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        service.onMessageReceived(new RemoteMessage("Test", "Today at 5", null));
        assertEquals(1, shown.size());
        Notification plain = shown.getAllNotifications().get(0);
        assertEquals("indiansir", plain.getChannelId());
        // A message without an image gives a plain notification, with no big content view, on the
        // indiansir channel.
        assertNull(plain.bigContentView);
        File png = file("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The message with an image is posted after a delay, so the test polls for it instead of
        // checking right away.
        service.onMessageReceived(new RemoteMessage("Result", "Out now", Uri.fromFile(png)));
        awaitNotifications(shown, 2);
        // Exactly one of the two notifications carries a big content view, the one made with the
        // image.
        assertEquals(1, shown.getAllNotifications().stream().filter(n -> n.bigContentView != null && "indiansir".equals(n.getChannelId())).count());
        // An image that can't be had still gives the message, as a plain notification.
        service.onMessageReceived(new RemoteMessage("Result", "Out now", Uri.fromFile(new File(png.getParent(), "missing.png"))));
        awaitNotifications(shown, 3);
    }

    /** Waits up to five seconds for the given number of notifications to be shown. */
    private static void awaitNotifications(ShadowNotificationManager shown, int count) throws InterruptedException {
        // Up to 100 rounds of 50 ms make the five seconds; idle() after each sleep lets work
        // posted back to the main looper run. The final assert fails when the count is still
        // short.
        for (int i = 0; i < 100 && shown.size() < count; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(count, shown.size());
    }

    /** The teacher's share entry sends the app link; the profile entry opens the profile. */
    @Test
    public void teacherSharesAppAndOpensProfile() {
        TeacherActivity teacher = teacher();
        teacher.openShareTeacher(null);
        Intent share = shadowOf(teacher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must hold the app's store link, which ends with details?id= and the
        // package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.caltevik.online.edu"));
        teacher.openProfileActivity(null);
        ProfileActivity profile = next(teacher, ProfileActivity.class);
        assertEquals("Teacher", text(profile.getWindow().getDecorView(), R.id.yourNameTV));
        // The teacher signed in with 9000000001, and the profile shows it with the +91 prefix.
        assertEquals("+919000000001", text(profile.getWindow().getDecorView(), R.id.yourPhoneTV));
    }
}
