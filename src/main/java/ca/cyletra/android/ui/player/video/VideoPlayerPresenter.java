/*
 * Builds a one-track live-video playlist from fragment arguments, hands it to the playlist
 * manager, and relays YouTube player callbacks to the main presenter. initPlaylist runs from the
 * fragment's onCreate. The player reference arrives later through setYTPlayer. Until then onLoaded
 * does nothing. Errors report the current playlist, including any backup track, to the main
 * presenter. onDestroy drops the view, after which view() returns null.
 */
package ca.cyletra.android.ui.player.video;

import android.os.Bundle;
import android.support.annotation.NonNull;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.PlaylistBuilder;
import ca.cyletra.android.models.video.CBCVideoTrack;
import ca.cyletra.android.models.video.VideoLivePlaylist;
import ca.cyletra.android.ui.MainContract;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.common.base.Preconditions;

import java.util.ArrayList;

/**
 * Presenter for the YouTube video player view
 */
public class VideoPlayerPresenter implements VideoPlayerContract.Presenter {
    /**
     * Bundle keys shared with the fragment: initPlaylist reads the video id, title and backup
     * entries, and the fragment reads the id and API key.
     */
    public final static String KEY_VIDEO_ID = "video_id";
    public final static String KEY_VIDEO_TITLE = "video_title";
    public final static String KEY_YT_API_KEY = "youtube_api_key";
    public final static String KEY_BACKUP_VIDEO = "playlist_backup_video";
    @NonNull private VideoPlayerContract.View mPlayerView;
    @NonNull private CbcPlaylistManager mPlaylistManager;
    @NonNull private MainContract.Presenter mMainPresenter;
    @NonNull private CbcApplication mApplication;
    /**
     * Despite the annotation, this stays null until setPlaylist or initPlaylist runs, and the
     * player field below stays null until setYTPlayer.
     */
    @NonNull private VideoLivePlaylist mPlaylist;
    @NonNull private YouTubePlayer mYoutubePlayer;

    public VideoPlayerPresenter(@NonNull VideoPlayerContract.View playerView,
                                @NonNull CbcApplication application,
                                @NonNull MainContract.Presenter mainPresenter,
                                @NonNull CbcPlaylistManager playlistManager) {

        // checkNotNull throws NullPointerException with the given message, otherwise returns the
        // argument, so a missing dependency fails at construction.
        this.mPlayerView = Preconditions.checkNotNull(playerView, "player view can't be null");
        this.mPlaylistManager = Preconditions.checkNotNull(playlistManager, "playlist manager can't be null");
        this.mMainPresenter = Preconditions.checkNotNull(mainPresenter, "mainpresenter can't be null");
        this.mApplication = Preconditions.checkNotNull(application, "application can't be null");
    }

    public void setPlaylist(VideoLivePlaylist playlist) {
        mPlaylist = playlist;
    }

    @Override
    public void setYTPlayer(YouTubePlayer youtubePlayer) {
        mYoutubePlayer = youtubePlayer;
    }

    @Override
    public void onVideoPlaybackError(VideoLivePlaylist playlist) {
        mMainPresenter.onVideoPlaybackError(playlist);
    }

    @Override
    public void initPlaylist(Bundle args) {
        String videoId = args.getString(KEY_VIDEO_ID);
        String videoTitle = args.getString(KEY_VIDEO_TITLE);
        CBCVideoTrack backup = null;
        // instanceof is false for a missing key or another type, leaving backup null.
        if (args.getSerializable(KEY_BACKUP_VIDEO) instanceof CBCVideoTrack) {
            backup = (CBCVideoTrack)args.getSerializable(KEY_BACKUP_VIDEO);
        }
        PlaylistBuilder pBuilder = new PlaylistBuilder(videoId, videoTitle, AbstractPlaylist.PLAYLIST_TYPE.LIVE_VIDEO, mApplication);
        AbstractPlaylist output = pBuilder.build();
        ArrayList<AbstractTrack> tracks = new ArrayList<AbstractTrack>();
        // The playlist's tracks are replaced by a list holding only this one track built from the
        // same id and title.
        CBCVideoTrack videoTrack = new CBCVideoTrack(videoId, videoTitle, "", "0");
        tracks.add(videoTrack);
        output.setTracks(tracks);
        // If the builder returns another playlist type, mPlaylist becomes null and no backup is
        // attached, yet output is still passed to the manager.
        mPlaylist = output instanceof VideoLivePlaylist ? (VideoLivePlaylist)output : null;
        if (backup != null && mPlaylist != null) {
            mPlaylist.setBackupTrack(backup);
        }
        mPlaylistManager.setPlaylist(output);
    }

    @Override
    public void setPlayer(Bundle arguments) {
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String videoId) {
        // A load reported before setYTPlayer is ignored rather than queued.
        if (mYoutubePlayer != null) {
            mYoutubePlayer.play();
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // The error reason is not passed on; the main presenter receives the playlist instead,
        // which may carry the backup track.
        mMainPresenter.onVideoPlaybackError(mPlaylist);
    }

    @Override
    public void onEqualizerTapped() {

    }

    @Override
    public void onMenuTapped() {

    }

    @Override
    public void onTopFragmentOpen() {
        mMainPresenter.onTopFragmentOpen();
    }

    @Override
    public void onTopFragmentClose() {
        mMainPresenter.onTopFragmentClose();
    }

    @Override
    public void onDestroy() {
        // Only the view is released; the player and playlist references stay.
        mPlayerView = null;
    }

    @Override
    public VideoPlayerContract.View view() {
        return mPlayerView;
    }
}
