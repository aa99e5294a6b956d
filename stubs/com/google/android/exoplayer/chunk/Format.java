// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.chunk.Format (not served): a type in the
// app's info-listener signatures; the stand-in never reports one.
package com.google.android.exoplayer.chunk;

public class Format {
}
