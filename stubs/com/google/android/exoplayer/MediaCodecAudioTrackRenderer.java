// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.MediaCodecAudioTrackRenderer (not served).
package com.google.android.exoplayer;

/**
 * The audio renderer. It plays no sound.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public MediaCodecAudioTrackRenderer(SampleSource source) {
        super(source);
    }
}
