/*
 * Defines the presenter and view pair for a live-radio player. It adds station and region
 * selection, program details and a playlog button to the general player contract.
 */
package ca.cyletra.android.ui.player.audio;

import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.ui.station.StationDialogFragment;

import java.util.ArrayList;

public interface LivePlayerContract {
    interface Presenter extends PlayerContract.Presenter,
            StationDialogFragment.OnItemClickedListener {
        /**
         * The initialLoad flag lets the same call handle both the first load and later refreshes.
         */
        void loadStationsRegions(boolean initialLoad);

        void setStationDialog();

        /**
         * Fetch the Playlist data and/or prepare the player
         *
         */
        void fetchData(boolean initialLoad);

    }

    interface View extends PlayerContract.View {

        void updateTrackInfo(Program currentProgram);

        void updateAlbumArt(AbstractPlaylist playlist, Program currentProgram);

        /**
         * The selected region is passed along with the list so the dialog can show which one is
         * current.
         */
        void showStationDialog(ArrayList<Region> regions, Region selectedRegion);

        void updateStationsInfo(Region region);

        void enableRegionSelector();

        void disableRegionSelector();

        void enablePlaylogButton();

        void disablePlaylogButton();

        void hideRegionSelector();
    }
}
