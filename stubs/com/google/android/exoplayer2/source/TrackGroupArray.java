// Stand-in for com.google.android.exoplayer2.source.TrackGroupArray (not the real library): a listener parameter type only.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
