/*
 * Builds the one audio renderer for an HLS playlist. An HlsSampleSource reads the playlist through
 * a DefaultUriDataSource that sends mUserAgent, and a MediaCodecAudioTrackRenderer decodes it. The
 * renderer goes back to the player through onRenderers.
 */
package ca.cyletra.android.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds the audio renderer of an HLS stream (.m3u8 playlist).
 */
public class HlsRendererBuilder implements CbcMusicAudioPlayer.RendererBuilder {

    private final Context mContext;
    private final String mUserAgent;
    private final String mUrl;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        mContext = context;
        mUserAgent = userAgent;
        mUrl = url;
    }

    @Override
    public void buildRenderers(CbcMusicAudioPlayer player) {
        // The stored string is turned into a Uri only here; the constructor keeps it raw.
        HlsSampleSource sampleSource = new HlsSampleSource(Uri.parse(mUrl),
                new DefaultUriDataSource(mContext, mUserAgent), player.getMainHandler(), player, 0);
        player.onRenderers(new MediaCodecAudioTrackRenderer(sampleSource));
    }
}
