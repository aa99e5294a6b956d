package ca.cyletra.android.models;

import ca.cyletra.android.Interfaces.PlaylistInterface;
import ca.cyletra.android.cast.CastMediaInfo;

import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A playlist can be of any type. It is kind of a container which keeps tracks in a specific order
 */
public abstract class AbstractPlaylist implements PlaylistInterface, Serializable {

    /**
     * Several constants share a type string, so getType() alone cannot tell AUDIO from VIDEO or
     * LIVE_AUDIO from LIVE_VIDEO.
     */
    public static enum PLAYLIST_TYPE {
        AUDIO_FIRST_PLAY ("on-demand"),
        AUDIO ("on-demand"),
        LIVE_AUDIO ("live"),
        VIDEO ("on-demand"),
        LIVE_VIDEO ("live"),
        YOUTUBE_VIDEO ("youtube");

        private final String mType;

        private PLAYLIST_TYPE(String type) {
            this.mType = type;
        }

        public String getType() {
            return mType;
        }

    }

    protected String mId;
    protected String mName;
    protected ArrayList<AbstractTrack> mTracks;
    protected PLAYLIST_TYPE mType;
    protected String mArtwork;

    /**
     * -1 means no track has been selected yet, so the first getNextTrack() lands on index 0.
     */
    protected int mCurrentTrackIndex = -1;
    protected AbstractTrack mCurrentTrack;
    /**
     * Not serialized, so subclasses must rebuild it after deserialization.
     */
    protected transient VideoInfo mAnalyticsInfo;

    /**
     * Base constructor
     */
    public AbstractPlaylist() {
        mAnalyticsInfo = new VideoInfo();
        mAnalyticsInfo.playerName = "ici-video-heartbeat";
    }

    /**
     * Defines all the tracks inside the playlist
     */
    public void setTracks(ArrayList<AbstractTrack> items) {
        mTracks = items;
        // Only the index is reset. mCurrentTrack keeps its old value until the next navigation
        // call.
        mCurrentTrackIndex = -1;
    }

    /**
     * Sets the position of the playlist to be ready to play the specific track
     */
    public AbstractTrack getTrack(AbstractTrack track) {
        AbstractTrack output = null;
        // This relies on AbstractTrack.equals and picks the first match. A null track list throws
        // NullPointerException.
        int trackIndex = mTracks.indexOf(track);
        if (trackIndex > -1) {
            mCurrentTrackIndex = trackIndex;
            mCurrentTrack = mTracks.get(mCurrentTrackIndex);
            output = mCurrentTrack;
        }
        return output;
    }

    /**
     * Returns the next track if possible
     */
    public AbstractTrack getNextTrack() {
        if (mTracks == null) {
            return null;
        }

        // With a single track the index is pinned to 0, so "next" keeps returning that one track
        // instead of running off the end.
        if (mTracks.size() == 1) {
            mCurrentTrackIndex = 0;
        } else {
            mCurrentTrackIndex++;
        }
        // Past the end, the current track becomes null and the index stays one past the last, also
        // on later calls. For example, with 3 tracks, index 2 becomes 3 and null is returned. A
        // following getPreviousTrack() returns to index 2.
        if (mCurrentTrackIndex < mTracks.size()) {
            mCurrentTrack = mTracks.get(mCurrentTrackIndex);
        }else if(mCurrentTrackIndex == mTracks.size() - 1) {
            mCurrentTrackIndex = mTracks.size() - 1;
        } else {
            mCurrentTrackIndex = mTracks.size();
            mCurrentTrack = null;
        }
        return mCurrentTrack;
    }

    /**
     * Returns the previous available track
     */
    public AbstractTrack getPreviousTrack() {
        AbstractTrack trackToPlay = null;
        // The index is decremented first. At index 0 or -1 the result is null, the index is
        // clamped to 0 and mCurrentTrack is left unchanged.
        mCurrentTrackIndex--;
        if (mTracks != null && mCurrentTrackIndex > -1) {
            mCurrentTrack = mTracks.get(mCurrentTrackIndex);
            trackToPlay = mCurrentTrack;
        } else {
            mCurrentTrackIndex = 0;
        }
        return trackToPlay;
    }

    /**
     * Returns the current track to play
     */
    public AbstractTrack getCurrentTrack() {
        return mCurrentTrack;
    }

    public void clearPlaylist() {

    }

    /**
     * Returns the unique identifier of the playlist
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the display name of the playlist
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the slug form of the Playlist name
     */
    public String getSlug() {
        // Each single space becomes a hyphen after lowercasing and trimming. For example, " My Mix
        // " becomes "my-mix", and "a  b" becomes "a--b".
        return mName != null ? mName.toLowerCase().trim().replace(" ", "-") : "ABSTRACT_PLAYLIST_NAME_IS_NULL";
    }

    /**
     * Sets the playlist Artwork image
     */
    public void setArtwork(String imageUrl) {
        mArtwork = imageUrl;
    }

    /**
     * Returns the artwork image of the playlist
     */
    public String getArtwork() {
        return mArtwork;
    }

    /**
     * Returns the playlist type
     */
    public PLAYLIST_TYPE getType() {
        return mType;
    }

    /**
     * Returns the Analytics info of the playlist
     */
    public VideoInfo getAnalyticsInfo() {
        return mAnalyticsInfo;
    }

    /**
     * Returns the MediaInfo for Casting
     */
    public abstract CastMediaInfo getCastMediaInfo();

    /**
     * Returns the string that will be used as analytics id for a Playlist
     *
     * @return The Analytics id
     */
    public abstract String generateAnalyticsId();

    public ArrayList<AbstractTrack> getTracks() {
        return mTracks;
    }

    public abstract boolean hasLivePlayableItems();

    /**
     * Determines if the track is the last track on the playlist
     */
    public boolean isLastTrack(AbstractTrack track) {
        // indexOf finds the first occurrence, so a duplicated last track counts as last only if no
        // earlier copy exists.
        int trackIndex = mTracks.indexOf(track);
        if (trackIndex > -1 && trackIndex == mTracks.size() - 1) {
            return true;
        }
        return false;
    }

    /**
     * Determines if the track is the first track on the playlist
     */
    public boolean isFirstTrack(AbstractTrack track) {
        int trackIndex = mTracks.indexOf(track);
        if (trackIndex > -1 && trackIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks if two playlists are equals
     *
     * @return true is identical and false if different
     */
    public boolean equals(Object thatPlaylist) {
        final AbstractPlaylist abstractThatPlaylist = (AbstractPlaylist) thatPlaylist;
        // Ids are compared ignoring case, and the types must also match. A playlist with a null id
        // is never equal to anything, not even itself.
        if (mId != null && abstractThatPlaylist != null && mId.equalsIgnoreCase(abstractThatPlaylist.getId())) {
            if (mType == abstractThatPlaylist.getType()) {
                return true;
            }
        }
        return false;
    }

    /** Equal playlists have the same id, ignoring case. */
    @Override
    public int hashCode() {
        return mId != null ? mId.toLowerCase(Locale.ROOT).hashCode() : 0;
    }

    /**
     * Checks if the current track is also the last track
     */
    public boolean isCurrentTrackLast() {
        // With an empty list and no selection this is true, because -1 == 0 - 1.
        return mCurrentTrackIndex == mTracks.size() - 1;
    }

}
