/*
 * Plays audio locally through a single-renderer ExoPlayer. prepare asks the RendererBuilder for
 * renderers. They come back through onRenderers, which prepares the player, or a failure comes
 * through onRenderersError to the error listeners. The AudioPlayer methods then pass straight
 * through to ExoPlayer. State callbacks are filtered to real changes before reaching each
 * Listener, player errors go to every Listener, and source load errors go only to the
 * InternalErrorListener.
 */
package ca.cyletra.android.player;

import android.media.MediaCodec;
import android.os.Handler;

import ca.cyletra.android.utils.LogUtils;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.HlsSampleSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local audio player: an ExoPlayer fed by the renderers its RendererBuilder makes. It reports
 * every change of (playWhenReady, state) to its listeners on the thread that made it, with the
 * ExoPlayer states (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended).
 */
public class CbcMusicAudioPlayer implements AudioPlayer, ExoPlayer.Listener,
        ExtractorSampleSource.EventListener, HlsSampleSource.EventListener {

    private static final String TAG = LogUtils.formatLogTag(CbcMusicAudioPlayer.class);
    /**
     * The number of renderer slots the ExoPlayer is created with; only audio is played.
     */
    private static final int RENDERER_COUNT = 1;

    /**
     * Builds the renderers for one stream and hands them to player.onRenderers, or the failure to
     * player.onRenderersError.
     */
    public interface RendererBuilder {
        void buildRenderers(CbcMusicAudioPlayer player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);
    }

    /**
     * Errors inside the player; one that stops playback also reaches Listener.onError.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);

        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onLoadError(int sourceId, IOException e);

        void onDrmSessionManagerError(Exception e);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);

        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer;
    private final Handler mMainHandler;
    /**
     * Copy-on-write, so a listener added while a report loops over the list neither disturbs that
     * loop nor throws ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private InternalErrorListener mInternalErrorListener;

    private boolean mLastReportedPlayWhenReady;
    /**
     * Starts as idle and not playing, so the first callback is reported only if it differs from
     * that pair.
     */
    private int mLastReportedPlaybackState = ExoPlayer.STATE_IDLE;

    public CbcMusicAudioPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        mPlayer.addListener(this);
        // new Handler() binds to the looper of the constructing thread, so this object must be
        // built on a thread with a Looper; the sources report their events there.
        mMainHandler = new Handler();
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /**
     * Only one internal listener is kept; setting another replaces it, and null turns the internal
     * reports off.
     */
    public void setInternalErrorListener(InternalErrorListener listener) {
        mInternalErrorListener = listener;
    }

    public void prepare() {
        // The result does not come back from this call but later, through onRenderers or
        // onRenderersError.
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * The handler the sources report their events on.
     */
    Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * Called by the builder with the renderers it made; once prepared, ExoPlayer leaves idle and
     * reports through onPlayerStateChanged.
     */
    void onRenderers(TrackRenderer... renderers) {
        mPlayer.prepare(renderers);
    }

    /**
     * The internal listener gets the detail first, then every Listener gets the error, since
     * without renderers nothing can play.
     */
    void onRenderersError(Exception e) {
        LogUtils.LOGE(TAG, "onRenderersError: " + e.getMessage());
        if (mInternalErrorListener != null) {
            mInternalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : mListeners) {
            listener.onError(e);
        }
    }

    public void release() {
        mPlayer.release();
    }

    @Override
    public void startPlayback(long startPositionMs, boolean playWhenReady, boolean isResume) {
        // A position of 0 or less skips the seek and leaves the player where it is; e.g. 30000
        // seeks to 30 s first, then sets playWhenReady.
        if (startPositionMs > 0) {
            seekTo(startPositionMs);
        }
        setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayer.getPlayWhenReady();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    /**
     * Only pairs that differ from the last report reach the listeners; e.g. (true, 4) after (true,
     * 4) is dropped, while (false, 4) goes out as a pause.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The last report is updated before the listeners run, so a listener that changes the
        // player again is compared with what it was just told.
        if (playWhenReady != mLastReportedPlayWhenReady
                || playbackState != mLastReportedPlaybackState) {
            mLastReportedPlayWhenReady = playWhenReady;
            mLastReportedPlaybackState = playbackState;
            for (Listener listener : mListeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /**
     * ExoPlayer errors reach every Listener but not the InternalErrorListener.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        LogUtils.LOGE(TAG, "onPlayerError: " + error.getMessage());
        for (Listener listener : mListeners) {
            listener.onError(error);
        }
    }

    /**
     * Load errors from the extractor or HLS source go only to the internal listener and never
     * reach Listener.onError here.
     */
    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (mInternalErrorListener != null) {
            mInternalErrorListener.onLoadError(sourceId, e);
        }
    }
}
