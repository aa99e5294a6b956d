// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.SampleSource (not served).
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A stream on the network.
 */
public interface SampleSource {

    /**
     * Requests the stream and reads what tells its length. Blocking. Returns the length in ms or
     * ExoPlayer.UNKNOWN_TIME; throws when the stream does not answer.
     */
    long prepare() throws IOException;
}
