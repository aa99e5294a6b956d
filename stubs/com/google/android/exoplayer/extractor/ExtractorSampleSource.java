// Stand-in for ExoPlayer 1.x's com.google.android.exoplayer.extractor.ExtractorSampleSource (not
// served): a progressive stream; the length is read from a WAV header.
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public final class ExtractorSampleSource implements SampleSource {

    private static final int WAV_HEADER_SIZE = 44;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    /** Told on the event handler's thread. */
    public interface EventListener {
        void onLoadError(int sourceId, IOException e);
    }

    private final Uri mUri;
    private final DataSource mDataSource;
    private final Handler mEventHandler;
    private final EventListener mEventListener;
    private final int mEventSourceId;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Handler eventHandler,
            EventListener eventListener, int eventSourceId) {
        mUri = uri;
        mDataSource = dataSource;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
        mEventSourceId = eventSourceId;
    }

    @Override
    public long prepare() throws IOException {
        // Only a 44-byte canonical WAV header is read. MP3, MP4, or a WAV with other chunks ahead
        // of data, therefore gets UNKNOWN_TIME and plays as a live stream that never ends. The
        // library's extractors instead parse containers such as MP4 and MP3.
        byte[] header = new byte[WAV_HEADER_SIZE];
        int length = 0;
        try {
            mDataSource.open(new DataSpec(mUri));
            int read = 0;
            while (length < header.length && read != -1) {
                read = mDataSource.read(header, length, header.length - length);
                length += Math.max(read, 0);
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
        return wavDurationMs(header, length);
    }

    /** Data size / byte rate of a canonical WAV header; UNKNOWN_TIME for any other stream. */
    private static long wavDurationMs(byte[] header, int length) {
        if (length < WAV_HEADER_SIZE || !"RIFF".equals(new String(header, 0, 4, ASCII))
                || !"WAVE".equals(new String(header, 8, 4, ASCII))
                || !"data".equals(new String(header, 36, 4, ASCII))) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        long byteRate = buffer.getInt(28) & 0xffffffffL;
        long dataSize = buffer.getInt(40) & 0xffffffffL;
        return byteRate == 0 ? ExoPlayer.UNKNOWN_TIME : dataSize * 1000 / byteRate;
    }
}
