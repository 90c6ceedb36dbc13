// Stand-in for com.google.android.exoplayer2.trackselection.TrackSelectionArray (not the real library): a listener
// parameter type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
