// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.TrackRenderer (not served).
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * What the player prepares. The stand-in renders nothing: preparing loads the stream and learns
 * its length.
 */
public abstract class TrackRenderer {

    /** Blocking, called off the player's thread. Returns the length in ms or UNKNOWN_TIME. */
    abstract long prepare() throws IOException;
}
