// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.TimeRange (not served): a type in the
// app's info-listener signatures; the stand-in never reports one.
package com.google.android.exoplayer;

public interface TimeRange {
}
