package ca.cyletra.android.player;

import android.content.Context;

/**
 * Builds the renderer of a Smooth Streaming stream (.ism). The ExoPlayer stand-in has no Smooth
 * Streaming source, so building reports a renderer error; the app asks the stream lookup for HLS
 * (tech=hls), so such a URL is not expected.
 */
public class SmoothStreamingRendererBuilder implements CbcMusicAudioPlayer.RendererBuilder {

    private final String mUrl;

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url,
            SmoothStreamingTestMediaDrmCallback drmCallback) {
        mUrl = url;
    }

    @Override
    public void buildRenderers(CbcMusicAudioPlayer player) {
        player.onRenderersError(
                new IllegalStateException("Smooth Streaming is not supported: " + mUrl));
    }
}
