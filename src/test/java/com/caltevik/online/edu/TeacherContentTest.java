/*
 * Signs in as a teacher, unlocks the teacher screen with a password and drives its content grid.
 * The grid shows classes, then a class's lessons, then a lesson's topics, and the add form follows
 * the level on screen. openTeacher sets the main, teacher and grid fields the other helpers use,
 * so it must run first in each test. form, submit and refused work one add form, and enter works
 * the settings input dialog. The last test checks that teacher settings change the lesson list of
 * the home screen, which stays open.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teacher jobs 15 to 17: the password, the content grid with its add forms, delete and lecture upload; the settings drawer. */
public class TeacherContentTest extends AppTest {
    /**
     * Path of the first lesson of class Math 10, used both for seeding and for checking.
     */
    private static final String LESSON = "class/Math#10/lesson/Lesson-1";
    /**
     * The signed-in teacher's home screen, which stays open while the teacher screen runs.
     */
    private MainActivity main;
    private TeacherActivity teacher;
    /**
     * Stays null when the password is refused.
     */
    private GridView grid;

    /**
     * The stored password is always pw; the argument is what gets typed, so any other value tests
     * refusal.
     */
    private void openTeacher(String password) {
        put("teacher/info", "password", "pw");
        // A teacher's number makes the home screen show the teacher entry, which is checked next.
        main = signInTeacher("9000000001");
        View entry = main.findViewById(R.id.appTeacherLL);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // Called as the entry's click handler, with the entry itself as the view.
        main.openTeacherActivity(entry);
        teacher = next(main, TeacherActivity.class);
        // Once the teacher screen opens, the password prompt is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPasswordInput)).setText(password);
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        // Read after the password step, so it finds the grid only once the grid is shown.
        grid = teacher.findViewById(R.id.teacherGridView);
    }

    private Dialog tap(int position) {
        // No row view is passed; the handler works from the position alone.
        grid.performItemClick(null, position, 0);
        idle();
        // The dialog the tap opened, or an older one if the tap opened none.
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the add form of the grid's level and fills it from id, text pairs. */
    private Dialog form(Object... idsAndTexts) {
        // The form fits the grid's level: class, lesson or topic.
        teacher.addNewActivity(null);
        Dialog form = ShadowDialog.getLatestDialog();
        // Arguments come in pairs of view id then text, so an odd count throws on the last id.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        return form;
    }

    private static void submit(Dialog form) {
        form.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    /** The field given the bad text is refused with the message, and the form stays open. */
    private static void refused(Dialog form, int id, String bad, String error) {
        EditText field = form.findViewById(id);
        // The good text is put back after the check, so each call tests just one bad field against
        // otherwise valid ones.
        String good = field.getText().toString();
        field.setText(bad);
        form.findViewById(R.id.btnSubmit).performClick();
        // String.valueOf turns a missing error into "null", which makes the comparison fail
        // readably.
        assertEquals(error, String.valueOf(field.getError()));
        assertTrue(form.isShowing());
        field.setText(good);
    }

    /** Types the value into the open settings input dialog and confirms it. */
    private static EditText enter(String value) {
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = input.findViewById(R.id.inputDialogBoxET);
        field.setText(value);
        input.findViewById(R.id.inputDialogBoxBtn).performClick();
        // Lets the store write finish before the caller reads it.
        idle();
        return field;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private void putLesson(long price) {
        // Class Math 10, stored under the id that joins its two titles with '#'.
        put("class/Math#10", "des", "Algebra", "subtitle", "Basics");
        // The lesson's cs field is set to not.
        put(LESSON, "price", price, "name", "Numbers", "subtitle", "S", "cs", "not");
    }

    @Test
    public void logsInWithTheStoredPassword() {
        openTeacher("pw");
        // The right password closes the prompt.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(grid);
    }

    @Test
    public void refusesAWrongOrUnassignedPassword() {
        openTeacher("guess");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.editTextPasswordInput);
        assertEquals("Password doesn't match.", String.valueOf(input.getError()));
        // A wrong password clears the field and leaves the prompt open, with its button still
        // enabled.
        assertEquals("", text(input));
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.btnSubmit).isEnabled());
        assertNull(grid);
        // With the password document deleted, even the right password meets a different error.
        FirebaseFirestore.getInstance().document("teacher/info").delete();
        input.setText("pw");
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("No password has been assign.", String.valueOf(input.getError()));
        assertNull(teacher.findViewById(R.id.teacherGridView));
    }

    @Test
    public void addsClassLessonAndTopicWhileBrowsing() {
        openTeacher("pw");
        // Class title Math and title-2 10 make the document class/Math#10.
        submit(form(R.id.contentItemTitleET, "Math", R.id.contentItemTitleET2, "10",
                R.id.contentItemDescriptionET, "Algebra", R.id.contentItemSubTitleET, "Basics"));
        assertEquals("Basics", get("class/Math#10").getString("subtitle"));
        tap(0);
        // Tapping the new class moves to its lessons, and the selection line shows both titles
        // joined by a space.
        assertEquals("Math 10", text(teacher.findViewById(R.id.teacherSelectionTextView)));
        submit(form(R.id.contentItemTitleET, "Lesson-1", R.id.contentItemSubTitleET, "S", R.id.addItemLessonPrice, "499",
                R.id.contentItemTitleET3, "Numbers", R.id.addLaunchDate, "Soon"));
        // The price field's text is stored as a number, 499L.
        assertEquals(499L, get(LESSON).get("price"));
        assertEquals("Numbers", get(LESSON).getString("name"));
        // A lesson tap opens a dialog whose topic button moves the grid to that lesson's topics.
        tap(0).findViewById(R.id.chooseTopicBtn).performClick();
        idle();
        // The selection line now shows the lesson's name.
        assertEquals("Numbers", text(teacher.findViewById(R.id.teacherSelectionTextView)));
        submit(form(R.id.contentItemTitleET, "Intro", R.id.contentItemDescriptionET, "First",
                R.id.contentItemSubTitleET, "S", R.id.addLaunchDate, "Monday"));
        assertEquals("First", get(LESSON + "/topic/Intro").getString("des"));
        // Adding a topic leaves the lesson's cs field as it was.
        assertEquals("not", get(LESSON).getString("cs"));
        // The grid holds just the new topic.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void addFormsRefuseBadFieldsAndKeepTheLessonPrefix() {
        putLesson(0);
        openTeacher("pw");
        Dialog form = form(R.id.contentItemTitleET, "Math", R.id.contentItemTitleET2, "11",
                R.id.contentItemDescriptionET, "D", R.id.contentItemSubTitleET, "S");
        // An empty title and a title containing '#' get the same error; '#' is the character that
        // joins the titles in the class id.
        refused(form, R.id.contentItemTitleET, "", "Enter title here without using '#'.");
        refused(form, R.id.contentItemTitleET, "Ma#th", "Enter title here without using '#'.");
        refused(form, R.id.contentItemTitleET2, "", "Enter title-2 here without using '#'.");
        refused(form, R.id.contentItemTitleET2, "1#1", "Enter title-2 here without using '#'.");
        refused(form, R.id.contentItemDescriptionET, "", "Enter description here.");
        refused(form, R.id.contentItemSubTitleET, "", "Enter sub-title here.");
        // Cancel closes the class form without saving.
        form.findViewById(R.id.btnCancel).performClick();
        // Enters the seeded class Math 10, so the next form is a lesson form.
        tap(0);
        form = form(R.id.contentItemTitleET, "Lesson-2", R.id.contentItemSubTitleET, "S",
                R.id.addItemLessonPrice, "100", R.id.contentItemTitleET3, "N", R.id.addLaunchDate, "Soon");
        // A title that does not have the Lesson- form, such as 7, is refused.
        refused(form, R.id.contentItemTitleET, "7", "Enter lesson number here.");
        refused(form, R.id.contentItemSubTitleET, "", "Enter sub-title here.");
        refused(form, R.id.addItemLessonPrice, "", "Price not provided.");
        refused(form, R.id.contentItemTitleET3, "", "Enter name of lesson here.");
        refused(form, R.id.addLaunchDate, "", "Enter something here. (coming soon)");
        form.findViewById(R.id.btnCancel).performClick();
        // The lesson's dialog leads to its topics, so the next form is a topic form.
        tap(0).findViewById(R.id.chooseTopicBtn).performClick();
        idle();
        form = form(R.id.contentItemTitleET, "T", R.id.contentItemDescriptionET, "D",
                R.id.contentItemSubTitleET, "S", R.id.addLaunchDate, "Soon");
        refused(form, R.id.contentItemTitleET, "", "Enter title here.");
        refused(form, R.id.contentItemDescriptionET, "", "Enter description here.");
        refused(form, R.id.contentItemSubTitleET, "", "Enter sub-title here.");
        // The topic form words its empty-date error differently from the lesson form.
        refused(form, R.id.addLaunchDate, "", "Must provided.");
    }

    @Test
    public void uploadsLectureThenDeletesTopic() throws Exception {
        putLesson(0);
        put(LESSON + "/topic/Intro", "des", "First", "subtitle", "S");
        openTeacher("pw");
        // The first tap enters the class; the second opens the lesson's dialog.
        tap(0);
        tap(0).findViewById(R.id.chooseTopicBtn).performClick();
        idle();
        // The topic's dialog offers the upload, which starts a chooser for a result.
        tap(0).findViewById(R.id.uploadVideoBtn).performClick();
        Intent picker = shadowOf(teacher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A file that can't be read fails the upload: the progress dialog closes and says so.
        shadowOf(teacher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "gone.mp4"))));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't upload video."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(0).findViewById(R.id.uploadVideoBtn).performClick();
        picker = shadowOf(teacher).getNextStartedActivityForResult().intent;
        // A real three-byte file, so this time the copy can succeed.
        File video = folder.newFile("lecture.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        shadowOf(teacher).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        idle();
        // storage.dir is the folder where stored files land; the path mirrors the topic's document
        // path plus the file name.
        File stored = new File(System.getProperty("storage.dir"), LESSON + "/topic/Intro/lecture.mp4");
        // The topic records the file URI of the stored copy as its lecture.
        assertEquals(Uri.fromFile(stored).toString(), get(LESSON + "/topic/Intro").getString("lectureUrl"));
        // Tapping a topic that already has a lecture shows a toast.
        tap(0);
        assertEquals("Video is already uploaded.", ShadowToast.getTextOfLatestToast());

        // Long-pressing the topic opens a dialog whose negative button leads to deletion.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Deleting asks once more, and the negative button confirms.
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(teacher.getString(R.string.teacher_content_delete_sure), text(sure.findViewById(android.R.id.message)));
        sure.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Five seconds let both the file deletion and the document deletion finish.
        wait(5000);
        // Deleting the topic also removes its stored lecture.
        assertFalse(stored.exists());
        assertFalse(get(LESSON + "/topic/Intro").exists());
    }

    @Test
    public void settingsReachTheStudentLessonList() {
        putLesson(500);
        openTeacher("pw");
        // Opens the discount input; the view argument is not needed.
        teacher.settingLessonDiscount(null);
        EditText value = enter("");
        // An empty value is refused and the discount stays at 10.
        assertEquals("Please provide input data", String.valueOf(value.getError()));
        assertEquals(10L, get("teacher/settings").get("lesson-discount"));
        enter("20");
        teacher.settingLessonValidity(null);
        enter("45");
        // Both values are stored as longs.
        assertEquals(20L, get("teacher/settings").get("lesson-discount"));
        assertEquals(45L, get("teacher/settings").get("lesson-validity"));
        // The teacher screen shows 20% with no space, unlike the "10 %" on the payment screen.
        assertEquals("20%", text(teacher.findViewById(R.id.teacherSettingDiscountLessonTV)));
        assertEquals("45 Days", text(teacher.findViewById(R.id.teacherSettingValidityLessonTV)));

        ((GridView) main.findViewById(R.id.appGridView2)).performItemClick(null, 0, 0);
        // Tapping the class on the still-open home screen lists its lessons with the new settings
        // applied.
        idle();
        GridView lessons = main.findViewById(R.id.appGridView);
        View row = lessons.getAdapter().getView(0, null, lessons);
        assertEquals("20% off", text(row.findViewById(R.id.contentItemDiscountTV)));
        // 500 less 20 % is 400.
        assertEquals("₹ 400", text(row.findViewById(R.id.contentItemFinalPriceTV)));
        lessons.performItemClick(null, 0, 0);
        // The new validity of 45 days reaches the payment screen.
        assertEquals("45 Days", text(next(main, PaymentActivity.class).findViewById(R.id.paymentValidityTV)));

        ((Switch) teacher.findViewById(R.id.teacherSettingAllowDonationSW)).setChecked(true);
        // Flipping the switch writes the setting.
        idle();
        assertEquals("yes", get("teacher/settings").getString("donation"));
        // The home screen's donation entry appears at once.
        assertEquals(View.VISIBLE, main.findViewById(R.id.appDonationLL).getVisibility());
        row = lessons.getAdapter().getView(0, null, lessons);
        // With donations on, a paid lesson is listed as Free.
        assertEquals("Free", text(row.findViewById(R.id.contentItemFinalPriceTV)));
    }
}
