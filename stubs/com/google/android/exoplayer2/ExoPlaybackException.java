// Stand-in for com.google.android.exoplayer2.ExoPlaybackException (not the real library): a playback error
// of the MediaPlayer behind SimpleExoPlayer.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
