/*
 * Supplies the playlist and track state that the heartbeat plugins report, as a lazily created
 * singleton. setCurrentData must be fed the playlist first and then the track. setCurrentPlaylist
 * reports whether the playlist changed and zeroes the inherited playHeadValue if so.
 * setCurrentTrack then adds the finished track's time to that accumulator. getVideoInfo builds a
 * content id from the playlist type and a playhead in seconds from the accumulator plus the audio
 * service's position. getChapterInfo names the current song.
 */
package ca.cyletra.android.analytics;

import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.utils.LogUtils;

import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

import org.apache.commons.lang3.StringUtils;

public class CbcAnalyticsAdapter extends AnalyticsAdapter {
    private static final String TAG = CbcAnalyticsAdapter.class.getName();

    private AbstractPlaylist mCurrentPlaylist;

    private AbstractTrack mCurrentTrack;

    private boolean mEnableUpdate;

    private static CbcAnalyticsAdapter sInstance;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CbcAnalyticsAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new CbcAnalyticsAdapter();
        }
        return sInstance;
    }

    @Override
    public void setCurrentData(AbstractPlaylist currentPlaylist, AbstractTrack currentTrack) throws Exception {
        LogUtils.LOGD(TAG, "==== setCurrentData START ===");
        boolean isSamePlaylist = setCurrentPlaylist(currentPlaylist);
        setCurrentTrack(currentTrack, isSamePlaylist);
        LogUtils.LOGD(TAG, "==== setCurrentData END ===");
    }

    @Override
    public boolean setCurrentPlaylist(AbstractPlaylist currentPlaylist) {
        LogUtils.LOGD(TAG, "==== setCurrentPlaylist START ===");
        // The first call, with no previous playlist, counts as the same playlist and leaves
        // playHeadValue untouched.
        boolean samePlaylist = true;

        if (mCurrentPlaylist != null && !mCurrentPlaylist.equals(currentPlaylist)) {
            LogUtils.LOGD(TAG, "------ reset playHeadValue : " + playHeadValue + " ----");
            samePlaylist = false;
            playHeadValue = 0;
        }
        mCurrentPlaylist = currentPlaylist;
        LogUtils.LOGD(TAG, "==== setCurrentPlaylist END ===");
        return samePlaylist;
    }

    public void setCurrentTrack(AbstractTrack newTrack, boolean samePlaylist) throws Exception {
        LogUtils.LOGD(TAG, "==== setCurrentTrack START ===");
        // Throwing here leaves mCurrentTrack unchanged, so the next successful call still compares
        // against the old track.
        if (mAudioService == null) {
            throw new Exception("AudioService should not be null");
        }
        double currentMediaPosition = mAudioService.getMediaCurrentPosition();

        // Time is added only when a previous track exists, the playlist did not change, and the
        // track really differs. When the playlist changed, the old track's time is dropped because
        // playHeadValue was already reset to 0.
        if (mCurrentTrack != null && samePlaylist && !mCurrentTrack.equals(newTrack)) {
            LogUtils.LOGD(TAG, "currentTrack duration ====================== " + mCurrentTrack.getDuration());
            // First-play playlists add the position where playback left off. Other playlists add
            // the whole previous track's duration. Example: playHeadValue 0 and a switch at
            // position 90000 gives 90000.
            if (mCurrentPlaylist instanceof AudioFirstPlayPlaylist) {
                playHeadValue += currentMediaPosition;
            } else {
                playHeadValue += Double.parseDouble(mCurrentTrack.getDuration());
            }
            LogUtils.LOGD(TAG, "NEW playHeadValue : " + playHeadValue);
        }
        mCurrentTrack = newTrack;
        LogUtils.LOGD(TAG, "==== setCurrentTrack END ===");
    }

    @Override
    protected VideoInfo getVideoInfo() throws Exception {
        LogUtils.LOGD(TAG, "==== getVideoInfo START ===");
        if (mCurrentPlaylist == null) {
            throw new Exception("mCurrentPlaylist wasn't set");
        }
        LogUtils.LOGD(TAG, "playHeadValue before : " + playHeadValue);

        VideoInfo info = mCurrentPlaylist.getAnalyticsInfo();

        // The id prefix depends on the playlist subtype. Accents are stripped from the slug. Any
        // other playlist type, or a live playlist with no current region, keeps the id from
        // getAnalyticsInfo.
        if (mCurrentPlaylist instanceof AudioFirstPlayPlaylist) {
            if (((AudioFirstPlayPlaylist) mCurrentPlaylist).getIsExclusive()){
                info.id = "primeur|" + StringUtils.stripAccents(mCurrentPlaylist.getSlug());
            } else {
                info.id = "ecoute-integrale|" + StringUtils.stripAccents(mCurrentPlaylist.getSlug());
            }

        } else if (mCurrentPlaylist instanceof AudioOnDemandPlaylist) {
            info.id = "webradio|" + StringUtils.stripAccents(mCurrentPlaylist.getSlug());
        } else if (mCurrentPlaylist instanceof AudioLivePlaylist) {
            Region currentRegion = ((AudioLivePlaylist) mCurrentPlaylist).getCurrentRegion();
            if (currentRegion != null) {
                if (mCurrentPlaylist.getId().equals("19")) {
                    info.id = "muse|";
                } else {
                    // The region name is stripped of accents, lowercased and trimmed, and its
                    // spaces become hyphens. " Grand Montréal " becomes "radio|grand-montreal".
                    info.id = "radio|" + StringUtils.stripAccents(currentRegion.getRegionName()).toLowerCase().trim().replace(" ", "-");
                }
            }
        }

        info.name = info.id;

        double currentMediaPosition = mAudioService.getMediaCurrentPosition();
        LogUtils.LOGD(TAG, "currentMediaPosition : " + currentMediaPosition);
        // Accumulated playhead plus the current position, converted to seconds
        info.playhead = (playHeadValue + currentMediaPosition) / 1000;

        LogUtils.LOGD(TAG, "NEW playHeadValue : " + playHeadValue);
        LogUtils.LOGD(TAG, "info.playhead: " + info.playhead);

        LogUtils.LOGD(TAG, "==== getVideoInfo END ===");
        return info;
    }

    @Override
    protected ChapterInfo getChapterInfo() throws Exception {
        LogUtils.LOGD(TAG, "==== getChapterInfo START ===");

        if (mCurrentPlaylist == null) {
            throw new Exception("mCurrentPlaylist wasn't set");
        }

        // The track is read from the playlist itself, not from mCurrentTrack. A missing track or
        // one of another type yields null.
        if (mCurrentPlaylist.getCurrentTrack() != null && mCurrentPlaylist
                .getCurrentTrack() instanceof CBCAudioTrack) {

            ChapterInfo analyticsInfo;
            CBCAudioTrack currentTrack = (CBCAudioTrack) mCurrentPlaylist.getCurrentTrack();

            analyticsInfo = currentTrack.getAnalyticsInfo();

            // Performers and title are trimmed and lowercased, and their spaces become hyphens,
            // with accents kept. "Les Cowboys" and "Mon Pays" give "song|les-cowboys|mon-pays".
            String performers = currentTrack.getPerformers().trim().toLowerCase().replace(" ",
                    "-");
            String trackTitle = currentTrack.getTitle().trim().toLowerCase().replace(" ", "-");
            analyticsInfo.name = "song|" + performers + "|" + trackTitle;

            LogUtils.LOGD(TAG, "==== getChapterInfo END ===");
            return analyticsInfo;
        } else {
            LogUtils.LOGD(TAG, "==== getChapterInfo END ===");
            return null;
        }
    }
}
