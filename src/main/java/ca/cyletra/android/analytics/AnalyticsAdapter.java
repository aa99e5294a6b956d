package ca.cyletra.android.analytics;

import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.services.AudioService;

import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

/**
 * The data the heartbeat player plugin reads (through PluginDelegate): what is playing and the
 * playhead, taken from the AudioService.
 */
public abstract class AnalyticsAdapter {

    /** Playhead in ms accumulated over the tracks already played in the current playlist. */
    protected double playHeadValue;

    protected AudioService mAudioService;

    public void setAudioService(AudioService audioService) {
        mAudioService = audioService;
    }

    public abstract void setCurrentData(AbstractPlaylist currentPlaylist, AbstractTrack currentTrack)
            throws Exception;

    /**
     * Returns true when the playlist is the one already set.
     */
    public abstract boolean setCurrentPlaylist(AbstractPlaylist currentPlaylist);

    protected abstract VideoInfo getVideoInfo() throws Exception;

    protected abstract ChapterInfo getChapterInfo() throws Exception;
}
