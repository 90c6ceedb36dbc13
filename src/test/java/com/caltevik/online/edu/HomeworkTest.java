/*
 * Tests the homework viewer reached from the Homework tile after a lesson's topics. It covers
 * where the viewer resumes from a stored pg, stepping through questions with toasts at either end,
 * the answer image and solution video, and the progress saved on leaving. topics() seeds three
 * questions and opens lesson L1; homework() taps the tile and returns the viewer it started.
 */
package com.caltevik.online.edu;

import static com.caltevik.online.edu.BrowseTest.click;
import static com.caltevik.online.edu.BrowseTest.assertShows;
import static com.caltevik.online.edu.BrowseTest.image;
import static com.caltevik.online.edu.BrowseTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeworkTest extends AppTest {
    static final String QUESTIONS = "homework/Maths#12/lesson/L1/questions/";
    /**
     * The watched id is the Homework topic's path with '|' in place of '/'.
     */
    static final String WATCHED = "users/919876543210/watched/class|Maths#12|lesson|L1|topic|Homework|";

    /** Three questions of lesson L1; the signed-in student is on L1's topic list. */
    MainActivity topics() throws Exception {
        // Only q1 has an answer image and a sol-url, so the answer and solution buttons are
        // exercised on question 1.
        put(QUESTIONS + "q1", "img", image(folder, Color.RED), "a-img", image(folder, Color.BLUE), "sol-url", "https://v/s1.mp4");
        put(QUESTIONS + "q2", "img", image(folder, Color.GREEN));
        put(QUESTIONS + "q3", "img", image(folder, Color.YELLOW));
        MainActivity main = student();
        click(main.findViewById(R.id.appGridView2), 0);
        click(main.findViewById(R.id.appGridView), 0);
        return main;
    }

    /** Taps the Homework tile that follows topic T1. */
    static QuestionViewerActivity homework(MainActivity main) {
        click(main.findViewById(R.id.appGridView), 1);
        return next(main, QuestionViewerActivity.class);
    }

    static void tap(QuestionViewerActivity viewer, int id, int times) {
        for (int i = 0; i < times; i++) {
            viewer.findViewById(id).performClick();
        }
    }

    @Test
    public void homeworkResumesStepsShowsAnswerAndSolutionAndSavesProgress() throws Exception {
        // A pg of 66 with three questions resumes at question 2.
        put(WATCHED, "pg", 66);
        QuestionViewerActivity viewer = homework(topics());
        assertEquals("Q-2 out of 3", text(viewer, R.id.questionNumberTV));
        assertShows(Color.GREEN, viewer, R.id.questionImageView);
        // From Q-2 the first tap reaches Q-3 and the second finds no next question, which shows a
        // toast.
        tap(viewer, R.id.nextQuestionBtn, 2);
        assertEquals("Q-3 out of 3", text(viewer, R.id.questionNumberTV));
        assertEquals(viewer.getString(R.string.no_next_question), ShadowToast.getTextOfLatestToast());
        // Three taps back go to Q-2, then Q-1, then show the no-previous toast.
        tap(viewer, R.id.previousQuestionBtn, 3);
        assertEquals("Q-1 out of 3", text(viewer, R.id.questionNumberTV));
        assertEquals(viewer.getString(R.string.no_previous_question), ShadowToast.getTextOfLatestToast());
        tap(viewer, R.id.seeAnswerBtn, 1);
        assertShows(Color.BLUE, viewer, R.id.questionImageView);
        assertEquals(View.GONE, viewer.findViewById(R.id.questionNumberTV).getVisibility());
        // Back while the answer is shown returns to the question image instead of closing the
        // viewer.
        viewer.onBackPressed();
        assertShows(Color.RED, viewer, R.id.questionImageView);
        tap(viewer, R.id.seeSolutionBtn, 1);
        Intent video = shadowOf(viewer).getNextStartedActivity();
        assertEquals(VideoViewerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://v/s1.mp4", VideoViewerActivity.videoUrl);
        viewer.onBackPressed();
        idle();
        // Leaving on question 1 of 3 stores pg 33 (100 / 3 rounded down), which Firestore returns
        // as a Long.
        assertEquals(33L, get(WATCHED).get("pg"));
        assertTrue(viewer.isFinishing());
    }

    /** A homework record without its percentage still lists the topics and starts at the first question. */
    @Test
    public void recordWithoutPercentageStartsAtTheFirstQuestion() throws Exception {
        put(WATCHED, "seen", true);
        MainActivity main = topics();
        assertEquals("Homework", text(BrowseTest.row(main.findViewById(R.id.appGridView), 1), R.id.contentItemTitleTV));
        assertEquals("Q-1 out of 3", text(homework(main), R.id.questionNumberTV));
    }

    @Test
    public void resumeQuestionFollowsTheStoredPercentage() throws Exception {
        MainActivity main = topics();
        // Each pair is a stored pg and the question to start on: 1 gives 1, 34 and 66 give 2, 100
        // gives 3, and -1 deletes the record, which starts at 1.
        for (int[] pair : new int[][] {{1, 1}, {34, 2}, {66, 2}, {100, 3}, {-1, 1}}) {
            if (pair[0] < 0) {
                FirebaseFirestore.getInstance().document(WATCHED).delete();
            } else {
                put(WATCHED, "pg", pair[0]);
            }
            assertEquals("Q-" + pair[1] + " out of 3", text(homework(main), R.id.questionNumberTV));
        }
    }
}
