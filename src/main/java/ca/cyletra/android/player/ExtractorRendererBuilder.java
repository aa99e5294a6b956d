/*
 * Builds the one audio renderer for a progressive stream. An ExtractorSampleSource reads mUri
 * through a DefaultUriDataSource that sends mUserAgent, and a MediaCodecAudioTrackRenderer decodes
 * it. The renderer goes back to the player through onRenderers.
 */
package ca.cyletra.android.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds the audio renderer of a progressive stream (a file read from start to end).
 */
public class ExtractorRendererBuilder implements CbcMusicAudioPlayer.RendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final Uri mUri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        mContext = context;
        mUserAgent = userAgent;
        mUri = uri;
    }

    @Override
    public void buildRenderers(CbcMusicAudioPlayer player) {
        // The player's main handler and the player itself are passed to the source, with 0 as the
        // final argument.
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(mUri,
                new DefaultUriDataSource(mContext, mUserAgent), player.getMainHandler(), player, 0);
        player.onRenderers(new MediaCodecAudioTrackRenderer(sampleSource));
    }
}
