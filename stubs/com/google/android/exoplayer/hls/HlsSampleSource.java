// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.hls.HlsSampleSource (not served): an
// HLS media playlist; its length is the sum of its #EXTINF when it has #EXT-X-ENDLIST.
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HlsSampleSource implements SampleSource {

    /** Told on the event handler's thread. */
    public interface EventListener {
        void onLoadError(int sourceId, IOException e);
    }

    private final Uri mPlaylistUri;
    private final DataSource mDataSource;
    private final Handler mEventHandler;
    private final EventListener mEventListener;
    private final int mEventSourceId;

    public HlsSampleSource(Uri playlistUri, DataSource dataSource, Handler eventHandler,
            EventListener eventListener, int eventSourceId) {
        mPlaylistUri = playlistUri;
        mDataSource = dataSource;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
        mEventSourceId = eventSourceId;
    }

    @Override
    public long prepare() throws IOException {
        // Only the playlist at this URI is fetched, and no segment is loaded. A master playlist
        // lists variants and has no #EXT-X-ENDLIST, so it comes out as live here, whereas the
        // library follows a variant to its media playlist.
        ByteArrayOutputStream playlist = new ByteArrayOutputStream();
        try {
            mDataSource.open(new DataSpec(mPlaylistUri));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = mDataSource.read(buffer, 0, buffer.length)) != -1) {
                playlist.write(buffer, 0, read);
            }
        } catch (final IOException e) {
            if (mEventHandler != null && mEventListener != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onLoadError(mEventSourceId, e);
                    }
                });
            }
            throw e;
        } finally {
            mDataSource.close();
        }
        return durationMs(playlist.toString("UTF-8"));
    }

    private static long durationMs(String playlist) {
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        double seconds = 0;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            }
        }
        return Math.round(seconds * 1000);
    }
}
