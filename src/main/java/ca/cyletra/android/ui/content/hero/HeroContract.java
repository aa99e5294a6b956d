package ca.cyletra.android.ui.content.hero;

import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.BaseView;
import ca.cyletra.android.ui.station.StationDialogFragment;

import java.util.ArrayList;

/**
 * MVP 'view' and 'presenter' contracts for the Hero Fragment
 */
public interface HeroContract {

    /**
     * The view half of the hero screen. The presenter pushes each piece of hero and station
     * metadata to it through these update calls.
     */
    interface View extends BaseView<Presenter>{

        /**
         * update hero and dialog EQ or animations
         */
        void updateEQ();

        /**
         * update Hero title
         */
        void updateHeroTitle(String title);

        /**
         * update Hero sub title
         */
        void updateHeroSubTitle(String subTitle);

        /**
         * update Hero exclusive ribbon
         */
        void updateHeroExclusive(boolean isVisible);

        /**
         * Update Hero kicker
         */
        void updateHeroKicker(String title);


        /**
         * Update Hero sub kicker
         */
        void updateHeroSubKicker(String title);


        /**
         * Update hero image
         */
        void updateHeroImage(String imageUrl);

        /**
         * update station dialog metadata
         */
        void updateStationMeta(Region region);

        /**
         * update selected program
         */
        void updateProgramMeta(Program program);

        /**
         * get hero liveradio id
         */
        String getHeroLiveRadioId();

        /**
         * invoke dialog station
         */
        void showStationDialog(ArrayList<Region> regions, Region activeRegion);
        /**
         * Enable the play button
         */
        void enablePlayButton();

        /**
         * Enable subtitle click listener
         */
        void setSubtitleClickListener();

        /**
         * Disable subtitle click listener
         */
        void disableSubtitleClickListener();
    }

    /**
     * Besides its own calls, the presenter receives base broadcast and play-button callbacks and
     * station dialog item clicks.
     */
    interface Presenter extends BasePresenter, BasePresenter.ReceiversCallback, BasePresenter.PlaybuttonCallback,  StationDialogFragment.OnItemClickedListener {

        /**
         * Set a programTitle
         */
        void setProgramTitle();

        /**
         * Marks the hero as live radio, as opposed to a first play (see setIsFpHero).
         */
        void setIsLiveHero(boolean val);

        void setIsFpHero(boolean val);

        /**
         * Holds the first play playlist so that getFpPlaylist can return it to the view later.
         */
        void setFpPlaylist(AudioFirstPlayPlaylist fpPlaylist);

        AudioFirstPlayPlaylist getFpPlaylist();

        /**
         * View calls presenter with id to fetch first play metadata
         * @param id id of first play being displayed
         * @param url url of the first play's metadata
         */
        void loadFirstPlayMeta(String id, String url);

        /**
         *  View calls presenter to get station dialog ready
         */
        void setStationDialog();

        /**
         * View calls presenter with the first play id
         */
        void setFpId(String id);

        /**
         * View calls presenter to set liveradio
         */
        void setIsLiveRadio(boolean isLiveRadio);

        /**
         * View calls presenter to load all stations
         */
        void loadStationsRegions();
    }
}
