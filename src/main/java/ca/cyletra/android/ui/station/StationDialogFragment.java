package ca.cyletra.android.ui.station;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.utils.LogUtils;

import java.util.ArrayList;

/**
 * Lists the live radio stations (regions) by name, with the current one marked. A pick or a cancel
 * is reported to the {@link OnItemClickedListener}, whose onStationDismissed closes the dialog.
 */
public class StationDialogFragment extends DialogFragment {

    private static final String TAG = LogUtils.formatLogTag(StationDialogFragment.class);

    private static final String KEY_REGIONS = "key_regions";
    private static final String KEY_SELECTED_INDEX = "key_selected_index";

    private OnItemClickedListener mListener;

    /**
     * Implemented by the screens that open the dialog.
     */
    public interface OnItemClickedListener {
        /**
         * @param region        the picked station
         * @param restartNeeded true when it is not the station that was current
         */
        void onStationSelected(Region region, boolean restartNeeded);

        void onStationDismissed();
    }

    /**
     * @param regions       the stations to list
     * @param selectedIndex the index of the current station in regions, -1 for none
     */
    public static StationDialogFragment newInstance(ArrayList<Region> regions, int selectedIndex) {
        StationDialogFragment fragment = new StationDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_REGIONS, regions);
        args.putInt(KEY_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallbackListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<Region> regions = (ArrayList<Region>) getArguments().getSerializable(KEY_REGIONS);
        final int selectedIndex = getArguments().getInt(KEY_SELECTED_INDEX);

        String[] names = new String[regions.size()];
        for (int i = 0; i < regions.size(); i++) {
            names[i] = regions.get(i).getRegionName();
        }

        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(names, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.LOGD(TAG, "station picked " + which);
                        if (mListener != null) {
                            mListener.onStationSelected(regions.get(which), which != selectedIndex);
                            mListener.onStationDismissed();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onStationDismissed();
        }
    }
}
