// Stand-in for com.google.android.exoplayer2.PlaybackParameters (not the real library): a listener parameter type only.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
