/*
 * Plays one video full screen from the URL in videoUrl with ExoPlayer, and resumes and saves the
 * watch position per user in Firestore. onCreate prepares the player at once but starts playback
 * only after the saved percentage for pathLink has been read, or the read has failed. The first
 * STATE_READY seeks once to just before that percentage. onBackPressed converts the current
 * position to a percentage, writes it to the same document and then closes the activity,
 * optionally opening the donation screen. The static fields are read on creation and on exit, so
 * they must be assigned before the activity starts.
 */
package com.caltevik.online.edu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class VideoViewerActivity extends AppCompatActivity {

    PlayerView exoPlayerViewer;
    SimpleExoPlayer player;
    ProgressBar videoProgressBar;

    /**
     * Static, so its value outlives any one instance. It is checked together with
     * MainActivity.donationSetting on all three exit paths of onBackPressed.
     */
    static boolean showDonation;

    /**
     * Read once in onCreate to build the media source. Changing it later has no effect on a
     * running instance.
     */
    static String videoUrl = "";

    /**
     * Document id under the user's watched collection. When null, no progress is read or saved.
     */
    static String pathLink;

    boolean showingNotes = false;

    int page = 1;

    static DocumentSnapshot contentDS;

    /**
     * Saved position as a whole percentage of the duration, loaded from field pg. It stays 0 when
     * the document or the field is absent.
     */
    long progress = 0;

    /**
     * Cleared on the first STATE_READY. It also gates saving in onBackPressed, so a video that
     * never became ready writes nothing.
     */
    boolean firstTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_video_viewer);

        exoPlayerViewer = findViewById(R.id.exoPlayerViewer);
        videoProgressBar = findViewById(R.id.videoProgressBar);

        player = new SimpleExoPlayer.Builder(VideoViewerActivity.this).build();

        exoPlayerViewer.setPlayer(player);

        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(VideoViewerActivity.this,
                Util.getUserAgent(VideoViewerActivity.this, getString(R.string.app_name)));

        ProgressiveMediaSource progressiveMediaSource =
                new ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(videoUrl));

        // Starts loading now. Playback waits for setPlayWhenReady(true), which is called only
        // after the progress read below settles.
        player.prepare(progressiveMediaSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                if (isLoading) {
                    videoProgressBar.setVisibility(View.VISIBLE);
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                if (playbackState == Player.STATE_BUFFERING) {
                    videoProgressBar.setVisibility(View.VISIBLE);
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }

                // Resume from the saved percentage once, when the player first becomes ready
                if (playbackState == Player.STATE_READY) {
                    if (firstTime) {
                        if (progress > 1) {
                            // The seek goes one percent before the saved point. For example,
                            // progress 50 with a duration of 600000 ms gives 600000 × 49 / 100 =
                            // 294000 ms. A progress of 0 or 1 leaves playback at the start.
                            long seekTo = player.getDuration() * (progress - 1) / 100;
                            player.seekTo(seekTo);
                        }
                        firstTime = false;
                    }
                }

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Hides the spinner as soon as frames play, even if a loading callback showed it.
                if (isPlaying) {
                    videoProgressBar.setVisibility(View.GONE);
                }
            }

        });

        if (pathLink != null) {

            // The document path is users/{phone number without its first
            // character}/watched/{pathLink}. It requires a signed-in user with a phone number.
            FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                    .collection("watched").document(pathLink).get().addOnSuccessListener(documentSnapshot -> {

                        if (documentSnapshot.exists()) {
                            if (documentSnapshot.contains("pg")) {
                                progress = (long) documentSnapshot.get("pg");
                            }
                        }

                // Reached on success whether or not a value was found. The failure listener below
                // also starts playback, so the video plays either way.
                player.setPlayWhenReady(true);

            }).addOnFailureListener(e -> player.setPlayWhenReady(true));

        } else {
            player.setPlayWhenReady(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's codecs and network resources with the activity.
        player.release();
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back press does not call super. Each branch below releases the player and closes the
        // activity with finish(), and the saving branch waits for the save to complete first.
        Dialog progressDialog = new Dialog(VideoViewerActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.dialog_progress);

        progressDialog.show();

        // Saves only when there is a document to write and the player has reached STATE_READY, so
        // getDuration() refers to the loaded media.
        if (pathLink != null && !firstTime) {

            // Computed before release() because the player cannot report its position afterwards.
            // For example, 150000 ms of 600000 ms gives 25.0, stored as 25.
            long progress = (long) (player.getCurrentPosition() * 100.0 / player.getDuration());
            player.release();

            Map<String, Object> progressMap = new HashMap<>();

            progressMap.put("pg", progress);

            // set() replaces the whole document with the single pg field.
            FirebaseFirestore.getInstance().collection("users")
                    .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                    .collection("watched").document(pathLink).set(progressMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    progressDialog.dismiss();

                    // The donation screen opens only when MainActivity.donationSetting is exactly
                    // "yes" and showDonation is true. All three exit paths apply the same rule.
                    if (MainActivity.donationSetting.equals("yes") && showDonation) {
                        startActivity(new Intent(VideoViewerActivity.this, DonationActivity.class));
                    }

                    finish();
                }
            }).addOnFailureListener(e -> {

                // The fallback uses update(), which changes only pg. onComplete runs on success or
                // failure, so the dialog closes and the activity finishes in both cases.
                FirebaseFirestore.getInstance().collection("users")
                        .document(FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber().substring(1))
                        .collection("watched").document(pathLink).update(progressMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        progressDialog.dismiss();

                        if (MainActivity.donationSetting.equals("yes") && showDonation) {
                            startActivity(new Intent(VideoViewerActivity.this, DonationActivity.class));
                        }

                        finish();
                    }
                });

            });
        } else {
            // Nothing to save, so the player is released and the activity closes at once.
            player.release();
            progressDialog.dismiss();

            if (MainActivity.donationSetting.equals("yes") && showDonation) {
                startActivity(new Intent(VideoViewerActivity.this, DonationActivity.class));
            }

            finish();
        }
    }
}
