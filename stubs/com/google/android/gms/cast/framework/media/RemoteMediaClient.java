// Stand-in for the Cast framework's com.google.android.gms.cast.framework.media.RemoteMediaClient
// (play-services-cast-framework; the served versions need AndroidX): the media player of the one
// stand-in receiver device. It keeps what it is loaded with, plays nothing, moves its position with
// SystemClock while playing, and reports status and progress on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new ArrayList<>();
    private final Map<ProgressListener, Runnable> mProgressListeners = new HashMap<>();
    private MediaInfo mMediaInfo;
    /** The status the device has; the listeners learn it on the next message. */
    private int mPlayerState;
    private int mIdleReason;
    /** The status the last message told. */
    private MediaStatus mMediaStatus;
    /** The position when the clock last started or stopped. */
    private long mPositionMs;
    /** SystemClock.elapsedRealtime() when playing started; -1 while not playing. */
    private long mPlayingSinceMs = -1;

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /** Tells the listener the position every periodMs while media is loaded. */
    public void addProgressListener(final ProgressListener listener, final long periodMs) {
        removeProgressListener(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (mMediaInfo != null) {
                    listener.onProgressUpdated(getApproximateStreamPosition(), 0);
                }
                mHandler.postDelayed(this, periodMs);
            }
        };
        mProgressListeners.put(listener, report);
        mHandler.postDelayed(report, periodMs);
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable report = mProgressListeners.remove(listener);
        if (report != null) {
            mHandler.removeCallbacks(report);
        }
    }

    /** The device buffers, then plays (autoplay) or stays paused at playPosition. */
    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        mMediaInfo = mediaInfo;
        mPositionMs = playPosition;
        mPlayingSinceMs = -1;
        setStatus(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE, true);
        if (autoplay) {
            mPlayingSinceMs = SystemClock.elapsedRealtime();
        }
        setStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
                MediaStatus.IDLE_REASON_NONE, false);
    }

    public void play() {
        if (mPlayerState == MediaStatus.PLAYER_STATE_PAUSED) {
            mPlayingSinceMs = SystemClock.elapsedRealtime();
            setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, false);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPositionMs = getApproximateStreamPosition();
            mPlayingSinceMs = -1;
            setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, false);
        }
    }

    /** The device stops what it plays (the session's end with stopCasting). */
    public void stop() {
        if (mMediaInfo != null) {
            mPositionMs = getApproximateStreamPosition();
            mPlayingSinceMs = -1;
            setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED, false);
        }
        for (Runnable report : mProgressListeners.values()) {
            mHandler.removeCallbacks(report);
        }
        mProgressListeners.clear();
    }

    public void seek(long positionMs) {
        mPositionMs = positionMs;
        if (mPlayingSinceMs >= 0) {
            mPlayingSinceMs = SystemClock.elapsedRealtime();
        }
        if (mMediaInfo != null) {
            setStatus(mPlayerState, mIdleReason, false);
        }
    }

    public boolean isPlaying() {
        return mPlayerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public long getApproximateStreamPosition() {
        return mPlayingSinceMs < 0 ? mPositionMs
                : mPositionMs + SystemClock.elapsedRealtime() - mPlayingSinceMs;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    /**
     * The device takes the status now; the listeners are told later, as by a message from the
     * device, and getMediaStatus() returns that message's status.
     */
    private void setStatus(int playerState, int idleReason, final boolean metadataChanged) {
        mPlayerState = playerState;
        mIdleReason = idleReason;
        final MediaStatus status = new MediaStatus(playerState, idleReason);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMediaStatus = status;
                for (Listener listener : new ArrayList<>(mListeners)) {
                    if (metadataChanged) {
                        listener.onMetadataUpdated();
                    }
                    listener.onStatusUpdated();
                }
            }
        });
    }
}
