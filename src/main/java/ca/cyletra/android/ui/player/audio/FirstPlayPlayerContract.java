package ca.cyletra.android.ui.player.audio;

import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;

/**
 * Contract of the first-play (album preview) player: the player contract plus the album's track
 * list and its blurred background.
 */
public interface FirstPlayPlayerContract {

    interface View extends PlayerContract.View {

        /**
         * Shows the album's tracks with currentTrack marked.
         */
        void setAdapters(AudioFirstPlayPlaylist playlist, AbstractTrack currentTrack);

        void updateAdapterCurrentTrack(AbstractTrack track);

        void updateBgAlbumArt(String url);
    }

    interface Presenter extends PlayerContract.Presenter {

        /**
         * Plays track; when it is already the current track, reset restarts it and otherwise
         * play and pause are toggled.
         */
        void playTrack(AbstractTrack track, boolean reset);

        void initAdapters();

        void setBackgroundImage();
    }
}
