package ca.cyletra.android.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.cyletra.android.utils.LogUtils;

/**
 * Shows a splash layout for a given time. The host activity, as {@link OnSplashListener}, hears
 * when the splash starts, when its time is up and when it is tapped.
 */
public class SplashFragment extends Fragment {

    public static final String TAG = LogUtils.formatLogTag(SplashFragment.class);

    private static final String KEY_DURATION = "key_duration";
    private static final String KEY_LAYOUT = "key_layout";

    private OnSplashListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.LOGD(TAG, "splash finished");
            if (mListener != null) {
                mListener.onSplashFinish();
            }
        }
    };

    /**
     * Implemented by the host activity.
     */
    public interface OnSplashListener {
        void onSplashStart();

        void onSplashFinish();

        void onSplashClicked();
    }

    /**
     * @param durationMs how long the splash shows before onSplashFinish
     * @param layout     the layout to show
     */
    public static SplashFragment newInstance(long durationMs, @LayoutRes int layout) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_DURATION, durationMs);
        args.putInt(KEY_LAYOUT, layout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSplashListener) {
            mListener = (OnSplashListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt(KEY_LAYOUT), container, false);
        // The whole splash is the tap target.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSplashClicked();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListener != null) {
            mListener.onSplashStart();
        }
        mHandler.postDelayed(mFinishRunnable, getArguments().getLong(KEY_DURATION));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(mFinishRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Removes the splash and cancels its timer; no callback comes after this.
     */
    public void dismiss() {
        LogUtils.LOGD(TAG, "dismiss");
        mHandler.removeCallbacks(mFinishRunnable);
        mListener = null;
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
