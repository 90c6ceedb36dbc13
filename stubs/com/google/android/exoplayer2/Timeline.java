// Stand-in for com.google.android.exoplayer2.Timeline (not the real library): a listener parameter type only.
package com.google.android.exoplayer2;

public final class Timeline {
}
