// Stand-in for ExoPlayer 1.x's engine (com.google.android.exoplayer.ExoPlayerImpl, not served).
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The engine: loads the streams on a thread of its own, reports on the thread that made it, and
 * keeps the position with SystemClock while READY and playing. A stream with a known length ends
 * there; a stream without one (live) never ends.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final Handler mHandler = new Handler();
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();
    private final Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            mPositionMs = mDurationMs;
            mClockStartMs = -1;
            setState(STATE_ENDED);
        }
    };

    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    /** Bumped by each prepare, stop and release, so a load that comes back late is dropped. */
    private int mLoadId;
    private long mDurationMs = UNKNOWN_TIME;
    /** The position when the clock last started or stopped. */
    private long mPositionMs;
    /** SystemClock.elapsedRealtime() when the clock started; -1 while it stands. */
    private long mClockStartMs = -1;

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        standClock();
        final int loadId = ++mLoadId;
        final TrackRenderer[] toLoad = renderers.clone();
        mDurationMs = UNKNOWN_TIME;
        mPositionMs = 0;
        setState(STATE_PREPARING);
        new Thread("ExoPlayer:Loader") {
            @Override
            public void run() {
                long durationMs = UNKNOWN_TIME;
                IOException error = null;
                try {
                    for (TrackRenderer renderer : toLoad) {
                        durationMs = Math.max(durationMs, renderer.prepare());
                    }
                } catch (IOException e) {
                    error = e;
                }
                final long loadedDurationMs = durationMs;
                final IOException loadError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(loadId, loadedDurationMs, loadError);
                    }
                });
            }
        }.start();
    }

    private void onLoaded(int loadId, long durationMs, IOException error) {
        if (loadId != mLoadId) {
            return;
        }
        if (error != null) {
            mLoadId++;
            ExoPlaybackException exception = new ExoPlaybackException(error);
            for (Listener listener : mListeners) {
                listener.onPlayerError(exception);
            }
            setState(STATE_IDLE);
            return;
        }
        mDurationMs = durationMs;
        setState(STATE_BUFFERING);
        // The stream buffers for a moment: READY comes in a later message, after what the
        // listeners posted for BUFFERING. A listener may have stopped the player meanwhile.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadId == mLoadId) {
                    setState(STATE_READY);
                    runClock();
                }
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            standClock();
            mPlayWhenReady = playWhenReady;
            runClock();
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        standClock();
        mPositionMs = mDurationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, mDurationMs);
        if (mState == STATE_ENDED && mPositionMs < mDurationMs) {
            setState(STATE_READY);
        }
        runClock();
    }

    @Override
    public void stop() {
        mLoadId++;
        standClock();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        mLoadId++;
        standClock();
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public long getCurrentPosition() {
        if (mClockStartMs < 0) {
            return mPositionMs;
        }
        long positionMs = mPositionMs + SystemClock.elapsedRealtime() - mClockStartMs;
        return mDurationMs == UNKNOWN_TIME ? positionMs : Math.min(positionMs, mDurationMs);
    }

    /** Starts the clock when READY and playing, and times the end of a stream with a length. */
    private void runClock() {
        if (mState == STATE_READY && mPlayWhenReady && mClockStartMs < 0) {
            mClockStartMs = SystemClock.elapsedRealtime();
            if (mDurationMs != UNKNOWN_TIME) {
                mHandler.postDelayed(mEndRunnable, Math.max(0, mDurationMs - mPositionMs));
            }
        }
    }

    private void standClock() {
        mPositionMs = getCurrentPosition();
        mClockStartMs = -1;
        mHandler.removeCallbacks(mEndRunnable);
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }
}
