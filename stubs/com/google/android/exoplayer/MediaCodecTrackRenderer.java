// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecTrackRenderer (not served).
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * A renderer fed by a sample source. No decoder is made, so its decoder error is never raised.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    private final SampleSource mSource;

    MediaCodecTrackRenderer(SampleSource source) {
        mSource = source;
    }

    @Override
    long prepare() throws IOException {
        return mSource.prepare();
    }

    public static class DecoderInitializationException extends Exception {
    }
}
