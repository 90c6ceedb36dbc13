/*
 * Unlocks the teacher screen as TeacherContentTest does, then works two editors that take files
 * from a chooser. The news editor stores a picked image under a fixed name and writes its file URI
 * into the news document. The homework editor needs a question, an answer and a solution file
 * before it adds a question named by one shared time stamp. pick answers the chooser with a new
 * file, and stored maps a store path to the folder where stored files land. The failure test runs
 * with no news document at all.
 */
package com.caltevik.online.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teacher jobs 18 and 19: replacing the news image and adding homework questions. */
public class TeacherEditorsTest extends AppTest {
    /**
     * The same sign-in and password steps as TeacherContentTest, without checking the entry's
     * visibility.
     */
    private TeacherActivity openTeacher() {
        put("teacher/info", "password", "pw");
        MainActivity main = signInTeacher("9000000001");
        main.openTeacherActivity(main.findViewById(R.id.appTeacherLL));
        TeacherActivity teacher = next(main, TeacherActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPasswordInput)).setText("pw");
        dialog.findViewById(R.id.btnSubmit).performClick();
        idle();
        return teacher;
    }

    /** Hands a new file back to the picker the activity started last, as a file manager would. */
    private void pick(Activity activity, String name) throws Exception {
        // Takes the pending chooser intent, so the activity must have started one.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File file = folder.newFile(name);
        // The file holds the bytes of its own name, so it is never empty.
        Files.write(file.toPath(), name.getBytes());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static File stored(String path) {
        return new File(System.getProperty("storage.dir"), path);
    }

    @Test
    public void replacesTheNewsImage() throws Exception {
        put("teacher/news", "i1", "old", "i2", "b");
        TeacherActivity teacher = openTeacher();
        teacher.openNewsEditActivity(null);
        NewsEditActivity news = next(teacher, NewsEditActivity.class);
        // The first button replaces image i1.
        news.findViewById(R.id.newsEditFAB1).performClick();
        pick(news, "news.png");
        // The stored file is named after the field, i1.png, not after the picked news.png, and i2
        // stays as it was.
        assertEquals(Uri.fromFile(stored("news/i1.png")).toString(), get("teacher/news").getString("i1"));
        assertEquals("b", get("teacher/news").getString("i2"));
        assertEquals(news.getString(R.string.news_update),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void addsAHomeworkQuestion() throws Exception {
        // Questions live under a homework path that mirrors the class and lesson path.
        String questions = "homework/Math#10/lesson/Lesson-1/questions";
        put("class/Math#10", "des", "Algebra", "subtitle", "Basics");
        put("class/Math#10/lesson/Lesson-1", "price", 0, "name", "Numbers", "subtitle", "S");
        // One question already exists, with id 100.
        put(questions + "/100", "img", "q", "a-img", "a", "sol-url", "s");
        TeacherActivity teacher = openTeacher();
        GridView grid = teacher.findViewById(R.id.teacherGridView);
        // The first tap enters the class; the second opens the lesson's dialog.
        grid.performItemClick(null, 0, 0);
        idle();
        grid.performItemClick(null, 0, 0);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseHomeworkBtn).performClick();
        HomeworkAddActivity homework = next(teacher, HomeworkAddActivity.class);
        GridView list = homework.findViewById(R.id.homeworkGridView);
        // The seeded question is listed.
        assertEquals(1, list.getAdapter().getCount());

        homework.findViewById(R.id.addFab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addQuestionImageBtn).performClick();
        pick(homework, "q.png");
        // Each pick button then shows the name of the file picked.
        assertEquals("q.png", ((TextView) dialog.findViewById(R.id.addQuestionImageBtn)).getText().toString());
        dialog.findViewById(R.id.addAnswerImageBtn).performClick();
        pick(homework, "a.png");
        // With two of the three files picked, adding stays disabled.
        assertFalse(dialog.findViewById(R.id.addQuestionBtn).isEnabled());
        dialog.findViewById(R.id.addSolutionImageBtn).performClick();
        pick(homework, "s.mp4");
        assertTrue(dialog.findViewById(R.id.addQuestionBtn).isEnabled());
        dialog.findViewById(R.id.addQuestionBtn).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        // All three files land in the questions folder, each named with a prefix, the one time
        // stamp and the picked file's extension.
        String[] files = stored(questions).list();
        Arrays.sort(files);
        // After sorting, the a- file comes first; dropping its "a-" and ".png" leaves the stamp,
        // so a-123.png gives 123.
        String time = files[0].substring(2, files[0].length() - 4);
        assertEquals(Arrays.asList("a-" + time + ".png", "q-" + time + ".png", "s-" + time + ".mp4"), Arrays.asList(files));
        // The question's document id is that same stamp.
        DocumentSnapshot question = get(questions + "/" + time);
        // Sorted order is a, q, s, so files[1] is the question image, files[0] the answer and
        // files[2] the solution.
        assertEquals(Uri.fromFile(new File(stored(questions), files[1])).toString(), question.getString("img"));
        assertEquals(Uri.fromFile(new File(stored(questions), files[0])).toString(), question.getString("a-img"));
        assertEquals(Uri.fromFile(new File(stored(questions), files[2])).toString(), question.getString("sol-url"));

        // The next question starts with no picks: one new file does not enable the button.
        homework.findViewById(R.id.addFab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addQuestionImageBtn).performClick();
        pick(homework, "q2.png");
        assertFalse(dialog.findViewById(R.id.addQuestionBtn).isEnabled());
    }

    /** A news update that can't be saved says so, in both upload branches; the screen stops watching the news once closed. */
    @Test
    public void newsUpdateFailureIsReportedAndWatchingEndsWithTheScreen() throws Exception {
        TeacherActivity teacher = openTeacher();
        teacher.openNewsEditActivity(null);
        NewsEditActivity news = next(teacher, NewsEditActivity.class);
        // With no news document, opening the editor toasts at once.
        assertEquals("Can't Get news at this instant.", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"first.png", "second.png"}) {
            news.findViewById(R.id.newsEditFAB1).performClick();
            pick(news, name);
            assertEquals("Can't update news.", ShadowToast.getTextOfLatestToast());
            // The progress dialog closes after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The image file is stored even though the news update failed.
        assertTrue(stored("news/i1.png").isFile());

        // A second editor is opened and closed in full; once destroyed, it should react to no
        // further news change.
        Robolectric.buildActivity(NewsEditActivity.class).setup().pause().stop().destroy();
        idle();
        int toasts = ShadowToast.shownToastCount();
        put("teacher/news", "i1", "new");
        FirebaseFirestore.getInstance().document("teacher/news").delete();
        idle();
        // Exactly one new toast: the first editor is still open, so the destroyed one added none.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
