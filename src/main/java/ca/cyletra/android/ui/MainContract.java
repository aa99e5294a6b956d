package ca.cyletra.android.ui;

import android.content.Intent;
import android.os.Bundle;

import ca.cyletra.android.data.DataReceiver;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.receivers.ConnectionChangeReceiver;
import ca.cyletra.android.receivers.DrpReceiver;
import ca.cyletra.android.receivers.GeoIpReceiver;
import ca.cyletra.android.ui.station.StationDialogFragment;

/**
 * This interface specifies the contract between the {@link View} and the {@link Presenter}.
 * <p/>
 */
public interface MainContract extends GeoIpReceiver.GeoIpInterface, DataReceiver.DataContract.listener, DrpReceiver.DrpContract.listener, ConnectionChangeReceiver.ConnectionContract.listener {

    /**
     * This is the view of the main screen.
     */
    interface View extends BaseView<Presenter>, BasePresenter.ToolbarCallback {

        /**
         * This method will open the menu.
         */
        void showMenu(Bundle bundle);

        /**
         * This method will show the playback player.
         *
         * @param playerType The type of player fragment to show.
         * @param bundle     The {@link Bundle} of extras needed to display the player properly.
         */
        void showPlayer(int playerType, Bundle bundle);

        /**
         * This method will be used to update the equalizer.
         */
        void updateEqualizer();

        /**
         * This method will be used to remove the top fragment, if present.
         */
        void removeTopFragment();

        /**
         * This method will make the top area of the main screen visible so that
         * other fragments can be added there.
         */
        void makeTopFragmentVisible();

        /**
         * This method will initiate geofencing.
         */
        void startGeoLocationService();

        /**
         * This method will initiate region selection.
         *
         * @return Returns the {@link Intent} used to start the region selection.
         */
        Intent startRegionSelectionService();

        /**
         * This method shows an "international" alert to the user.
         */
        void showInternationalAlert();


        /**
         * This method will show the DRP related views.
         */
        void showDrpView(String drpMessage);


        /**
         * One of three network status messages: connecting, connected and disconnected.
         */
        void showConnectingNetworkMessage();

        void showConnectedNetworkMessage();

        /**
         * Counterpart of showConnectedNetworkMessage(), for when the connection is lost.
         */
        void showDisconnectedNetworkMessage();

        /**
         * This method will refresh the CBC Music data
         */
        void refreshData();

        /**
         * This will hide the DRP views.
         */
        void removeDrpView();

        /**
         * This method will set the analytics for the main screen depending on the screen that's passed in.
         *
         * @param publishedContent The type of content that's currently playing, if applicable.
         * @param titlePrefix      The title prefix to be used, if there is one.
         * @param categoryPath     The main menu category that's currently selected.
         */
        void setAnalytics(AbstractPlaylist publishedContent, String titlePrefix, String categoryPath);

        /**
         * Redeclares ToolbarCallback.onScroll with an identical signature, so it adds no new
         * method. The first argument is the first visible item's y-position, as that interface
         * documents.
         */
        @Override
        void onScroll(int firstVisibleItemY, int accumulativeY, android.view.View toolbar);

    }

    /**
     * This is the presenter of the main screen.
     */
    interface Presenter extends BasePresenter<View>, BasePresenter.DataCallback, BasePresenter.VideoPlayerCallback, BasePresenter.Callback, BasePresenter.ToolbarCallback, BasePresenter.PlaybuttonCallback, StationDialogFragment.OnItemClickedListener {

        /**
         * Same signatures as BasePresenter.ReceiversCallback. They are declared here because
         * Presenter does not extend that interface.
         */
        void registerReceivers();

        void unregisterReceivers();

        /**
         * This method will check to see if there's an active network connection available on the device.
         *
         * @return Returns true if there's a network connection, otherwise false.
         */
        boolean checkInternetConnection();


        /**
         * This method will check the geofencing settings.
         */
        boolean checkGeofencing();

        /**
         * This method will check the DRP status.
         */
        boolean checkDrpStatus();


        /**
         * Declared on Presenter as well as on View. Each interface has its own method, and
         * implementations of one do not satisfy the other.
         */
        void updateEqualizer();


    }
}
