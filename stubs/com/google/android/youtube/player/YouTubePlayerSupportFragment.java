// Stand-in for the YouTube Android Player API, which no Maven registry serves. Its player keeps
// the video it is given and asks the local server's video catalogue whether it can be played
// (GET http://localhost:18080/youtube/<id>: 200 yes, 404 no); it then reports loaded and started,
// or an error. Its view is a black box showing the video id.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static final String VIDEO_URL = "http://localhost:18080/youtube/";

    private YouTubePlayer.OnInitializedListener mInitializedListener;
    private TextView mView;
    private Player mPlayer;

    /**
     * The player is handed to the listener once this fragment's view exists.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mInitializedListener = listener;
        initializePlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new TextView(inflater.getContext());
        mView.setBackgroundColor(Color.BLACK);
        mView.setTextColor(Color.WHITE);
        mView.setGravity(Gravity.CENTER);
        initializePlayer();
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPlayer != null) {
            mPlayer.mReleased = true;
            mPlayer = null;
        }
        mView = null;
    }

    private void initializePlayer() {
        if (mView != null && mInitializedListener != null && mPlayer == null) {
            mPlayer = new Player();
            mInitializedListener.onInitializationSuccess(this, mPlayer, false);
        }
    }

    private class Player implements YouTubePlayer {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private PlayerStateChangeListener mListener;
        private String mVideoId;
        private int mFullscreenControlFlags;
        private boolean mFullscreen;
        /** Counts the loads, so the answer for a video that was since replaced is dropped. */
        private int mLoadCount;
        private boolean mLoaded;
        private boolean mStarted;
        private boolean mReleased;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            mFullscreenControlFlags = flags;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        /**
         * Loads the video and plays it once loaded.
         */
        @Override
        public void loadVideo(final String videoId) {
            final int load = ++mLoadCount;
            mVideoId = videoId;
            mLoaded = false;
            mStarted = false;
            mView.setText(videoId);
            if (mListener != null) {
                mListener.onLoading();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ErrorReason error = checkVideo(videoId);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mReleased && load == mLoadCount) {
                                onChecked(error);
                            }
                        }
                    });
                }
            }).start();
        }

        @Override
        public void play() {
            if (mLoaded && !mStarted) {
                start();
            }
        }

        /**
         * Asks the video catalogue for the video; null when it can be played.
         */
        private ErrorReason checkVideo(String videoId) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(VIDEO_URL + videoId).openConnection();
                try {
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    return code == HttpURLConnection.HTTP_NOT_FOUND ? ErrorReason.NOT_PLAYABLE : ErrorReason.NETWORK_ERROR;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return ErrorReason.NETWORK_ERROR;
            }
        }

        private void onChecked(ErrorReason error) {
            if (error != null) {
                if (mListener != null) {
                    mListener.onError(error);
                }
                return;
            }
            mLoaded = true;
            if (mListener != null) {
                mListener.onLoaded(mVideoId);
            }
            if (!mStarted) {
                start();
            }
        }

        private void start() {
            mStarted = true;
            if (mListener != null) {
                mListener.onVideoStarted();
            }
        }
    }
}
