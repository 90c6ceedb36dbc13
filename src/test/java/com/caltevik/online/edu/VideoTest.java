/*
 * Plays lesson videos on the student side against ShadowMediaPlayer, which is given a fixed
 * duration and prepare delay, and checks the percentage watched that is saved under WATCHED when
 * the viewer is left. Each test seeds the documents it needs, opens the topic through watch(),
 * lets the clock run past the prepare, presses back, and checks the saved percentage and what
 * comes next: the main list's progress bar, or the donation screen when the settings turn donation
 * mode on.
 */
package com.caltevik.online.edu;

import static com.caltevik.online.edu.BrowseTest.click;
import static com.caltevik.online.edu.BrowseTest.row;
import static com.caltevik.online.edu.BrowseTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.GridView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends AppTest {
    /**
     * The document id is the topic path with "|" in place of "/" and a trailing "|".
     */
    static final String WATCHED = "users/919876543210/watched/class|Maths#12|lesson|L1|topic|T1|";

    /** Opens topic T1 of the free lesson, a 10-minute video that takes half a second to prepare. */
    static VideoViewerActivity watch(MainActivity main) {
        // Registers 600000 ms of video that takes 500 ms to prepare, so playback starts only once
        // the clock passes 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse("https://v/t1.mp4")), new ShadowMediaPlayer.MediaInfo(600000, 500));
        click(main.findViewById(R.id.appGridView2), 0);
        click(main.findViewById(R.id.appGridView), 0);
        click(main.findViewById(R.id.appGridView), 0);
        return next(main, VideoViewerActivity.class);
    }

    @Test
    public void videoResumesBeforeTheSavedPointAndSavesThePercentageOnBack() {
        put(WATCHED, "pg", 50);
        MainActivity main = student();
        VideoViewerActivity video = watch(main);
        // 600 ms covers the 500 ms prepare and leaves about 100 ms of play.
        wait(600);
        video.onBackPressed();
        idle();
        // 49 instead of the saved 50 shows that playback resumed before the saved point, 300000 ms
        // of the 600000 ms video, and had not reached it again by the time back was pressed.
        assertEquals(49L, get(WATCHED).get("pg"));
        assertTrue(video.isFinishing());
        // With donation mode off, back only finishes the viewer.
        assertNull(shadowOf(video).getNextStartedActivity());
        // MainActivity redraws the row's progress from the saved value when the viewer's result
        // arrives.
        main.onActivityResult(MainActivity.VP_RC, 0, null);
        idle();
        assertEquals(49, ((ProgressBar) row(main.findViewById(R.id.appGridView), 0).findViewById(R.id.contentItemVideoPB)).getProgress());
    }

    @Test
    public void donationModeOffersDonationAfterTheVideo() {
        put("teacher/settings", "lesson-discount", 10, "lesson-validity", 30, "donation", "yes");
        VideoViewerActivity video = watch(student());
        wait(600);
        video.onBackPressed();
        idle();
        // With nothing saved, about 100 ms of a 600000 ms video is well under 1%, so 0 is stored.
        assertEquals(0L, get(WATCHED).get("pg"));
        next(video, DonationActivity.class);
    }
}
