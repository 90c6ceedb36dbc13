// Stand-in for com.google.android.exoplayer2.SimpleExoPlayer (not the real library): plays through
// android.media.MediaPlayer and reports its states to the Player.EventListeners on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SimpleExoPlayer implements Player {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady, playing, released;
    /** Last known values, still answered after release(). */
    private long duration, position;

    private SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            duration = mp.getDuration();
            send(l -> l.onLoadingChanged(false));
            setState(STATE_READY);
            updatePlaying();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            setState(STATE_ENDED);
            updatePlaying();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra, null));
            return true;
        });
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(ProgressiveMediaSource mediaSource) {
        try {
            mediaSource.open(mediaPlayer);
            mediaPlayer.prepareAsync();
            send(l -> l.onLoadingChanged(true));
            setState(STATE_BUFFERING);
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException("Cannot open the media source", e));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        setState(state);
        updatePlaying();
    }

    /**
     * Gives 0 until the media is prepared, where ExoPlayer gives C.TIME_UNSET while the duration
     * is unknown.
     */
    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!released && (state == STATE_READY || state == STATE_ENDED)) position = mediaPlayer.getCurrentPosition();
        return position;
    }

    /**
     * Ignored unless the player is READY, while ExoPlayer accepts a seek in any state, even before
     * preparing.
     */
    public void seekTo(long positionMs) {
        if (released || state != STATE_READY) return;
        mediaPlayer.seekTo((int) positionMs);
        position = positionMs;
    }

    /** Shows the video on the holder's surface while that surface exists. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                if (!released) mediaPlayer.setDisplay(h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                if (!released) mediaPlayer.setDisplay(null);
            }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) mediaPlayer.setDisplay(holder);
    }

    public void release() {
        if (released) return;
        getCurrentPosition();
        released = true;
        mediaPlayer.release();
    }

    private void fail(ExoPlaybackException error) {
        send(l -> l.onPlayerError(error));
        setState(STATE_IDLE);
        updatePlaying();
    }

    private void setState(int newState) {
        state = newState;
        boolean play = playWhenReady;
        send(l -> l.onPlayerStateChanged(play, newState));
    }

    /** Starts or pauses the MediaPlayer when "play when ready and ready" changes. */
    private void updatePlaying() {
        boolean play = playWhenReady && state == STATE_READY;
        if (play == playing) return;
        playing = play;
        if (play) mediaPlayer.start();
        else if (state == STATE_READY) mediaPlayer.pause();
        send(l -> l.onIsPlayingChanged(play));
    }

    private interface Event {
        void sendTo(EventListener listener);
    }

    /** Delivers an event to every listener on the main looper, unless released by then. */
    private void send(Event event) {
        handler.post(() -> {
            if (!released) for (EventListener l : new ArrayList<>(listeners)) event.sendTo(l);
        });
    }

    public static final class Builder {
        /**
         * The context is ignored here; ExoPlayer's builder uses it to create the player's
         * renderers.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }
}
