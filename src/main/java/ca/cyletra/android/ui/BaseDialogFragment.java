package ca.cyletra.android.ui;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import ca.cyletra.android.utils.LogUtils;

import com.adobe.mobile.Analytics;

/**
 * Base of the app's dialogs: reports the user's choice to the host activity, when it implements
 * {@link DialogListener}, and tracks dialog actions.
 */
public class BaseDialogFragment extends DialogFragment {

    private static final String TAG = LogUtils.formatLogTag(BaseDialogFragment.class);

    private DialogListener mDialogListener;

    /**
     * Implemented by the host activity to act on a dialog's positive choice.
     */
    public interface DialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DialogListener) {
            mDialogListener = (DialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mDialogListener = null;
    }

    /**
     * The host activity as a listener, or null when it does not implement DialogListener.
     */
    protected DialogListener getDialogListener() {
        return mDialogListener;
    }

    /**
     * Sends the dialog action to analytics.
     */
    protected void trackAction(String action) {
        LogUtils.LOGD(TAG, "trackAction " + action);
        Analytics.trackAction(action, null);
    }
}
