/*
 * Shows the info tab of the menu: rows that open web links, a share dialog, another app or its
 * store page, a version label, and a user id that stays hidden until the version row is tapped
 * enough times. On attach it builds its own MenuPresenter from the host activity's main presenter.
 * On resume and detach it tells that presenter the top fragment opened or is being torn down, and
 * the presenter forwards this to the main presenter. Each resume also reports a screen state to
 * the analytics tracker.
 */
package ca.cyletra.android.ui.menu;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.OmnitureAnalyticsTracker;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.ShareActionDialogFragment;

public class InfoFragment extends Fragment implements MenuContract.View {
    private static final String TAG = InfoFragment.class.getSimpleName();

    /**
     * Built in onAttach only when the host activity implements MainContract.View. onResume and
     * onDetach call it without a null check, so they rely on that attach step having run.
     */
    private MenuContract.Presenter mMenuPresenter;

    private View mRootView;

    private RelativeLayout mSiteLayout, mFaqLayout, mPolicyLayout, mShareLayout, mReciprocalLayout, mVersionLayout;

    private TextView mTvVersion, mUuid;

    /**
     * Counts taps on the version row since the view was last created. onCreateView resets it to 0,
     * and it stops growing once it is above 5.
     */
    private int versionTapCount;
    private TextView mMode;

    //region Toolbar related
    private LinearLayout mToolbar;
    private ImageButton mToolbarCloseBtn;
    private ImageButton mToolbarEqualizerBtn;


    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGD(TAG, "close clicked");
            mMenuPresenter.onTopFragmentClose();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is derived from the activity's own presenter, so the host must implement
        // MainContract.View. Otherwise only an error is logged and mMenuPresenter stays null.
        if (context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View) context;
            instantiatePresenter(mainView.getPresenter());
        } else {
            LOGE(TAG, "MainActivity doesn't implement MainContract.View");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LOGD(TAG, "onCreateView");
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_info, container, false);

        mMode = (TextView) mRootView.findViewById(R.id.appMode);

        //region INIT
        mSiteLayout = (RelativeLayout) mRootView.findViewById(R.id.siteLink);
        mFaqLayout = (RelativeLayout) mRootView.findViewById(R.id.faq);
        mPolicyLayout = (RelativeLayout) mRootView.findViewById(R.id.policy);
        mShareLayout = (RelativeLayout) mRootView.findViewById(R.id.share);
        mVersionLayout = (RelativeLayout) mRootView.findViewById(R.id.version);
        mReciprocalLayout = (RelativeLayout) mRootView.findViewById(R.id.reciprocal);

        mTvVersion = (TextView) mRootView.findViewById(R.id.tvVersion);
        mTvVersion.setText("1.4.3.31");

        //Toolbar Related
        mToolbar = (LinearLayout) getParentFragment().getView().findViewById(R.id.app_bar_main);

        mUuid = (TextView) mRootView.findViewById(R.id.uuid);
        // The id is filled in now but kept hidden until the version row's tap handler shows it.
        mUuid.setText(DjModuleHelper.sUserId);
        mUuid.setVisibility(View.GONE);

        versionTapCount = 0;

        setClickListeners();

        mMode.setVisibility(View.GONE);
        //endregion INIT
        return mRootView;
    }

    private void setClickListeners() {
        mSiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebBrowser(getString(R.string.menu_site_link));
            }
        });
        mFaqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebBrowser(getString(R.string.menu_faq_link));
            }
        });
        mPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebBrowser(getString(R.string.menu_policy_link));
            }
        });
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowDialog();
            }
        });
        mReciprocalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(getString(R.string.menu_colleague_package));
            }
        });

        // Tapping the version row repeatedly reveals the user id
        mVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 6 only raise the count from 0 to 6. The seventh tap finds 6 > 5 and
                // shows the id, and every later tap shows it again with the current value of
                // DjModuleHelper.sUserId.
                if(versionTapCount > 5) {
                    mUuid.setVisibility(View.VISIBLE);
                    mUuid.setText(DjModuleHelper.sUserId);
                } else {
                    versionTapCount++;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG + " onCreate() Called. - Devon");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LOGD(TAG, "onResume");
        // Goes through MenuPresenter to tell the main presenter that a top fragment is open.
        mMenuPresenter.onTopFragmentOpen();

        // The name that shows up in the omniture suite as either the name of the channel or screen of the app
        Bundle bundle = new Bundle();
        bundle.putString("key_state_name", "Info View Screen");
        // The name of the section
        bundle.putString("key_subsection_1", "app-information");
        // Runs on every resume, so coming back to this tab reports the screen state again.
        OmnitureAnalyticsTracker.trackState(getActivity().getApplicationContext(), bundle);
    }

    private void onShowDialog() {
        // Looks for a fragment tagged "dialog" in the activity's fragment manager, so tapping
        // share while any such dialog is showing does not add a second one.
        DialogFragment f = (DialogFragment)getActivity()
                .getSupportFragmentManager().findFragmentByTag("dialog");
        if(f == null) {
            // The store link is the playstore_url string resource with a fixed package name
            // appended.
            f = ShareActionDialogFragment.newInstance(getString(R.string.share_message), getString(R.string.share_subject), getString(R.string.playstore_url)+"com.syvetro.musique");
            if(f != null)
                f.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the root view reference and clears the presenter's references, which leaves that
        // presenter unusable. The next attach builds a fresh one in onAttach.
        mRootView = null;
        mMenuPresenter.onDestroy();
    }

    public void openWebBrowser(String browserUrl) {
        // If no app can handle the ACTION_VIEW intent, startActivity throws
        // ActivityNotFoundException, and this method does not catch it.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
        getContext().startActivity(webIntent);
    }

    public void openApp(String appPackageName){
        try {
            PackageManager manager = getContext().getPackageManager();
            // There are three fallbacks. First it launches the installed app. If the app is not
            // installed, the launch intent is null and it opens the store page through the market:
            // scheme. If nothing handles that scheme, the catch opens the same page as an https
            // URL.
            Intent intent = manager.getLaunchIntentForPackage(appPackageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            } else {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // This https fallback is not guarded, so it throws if no app can handle the URL.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public MenuContract.Presenter getPresenter() {
        return mMenuPresenter;
    }

    @Override
    public void setPresenter(MenuContract.Presenter presenter) {

    }

    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        // Each call replaces any earlier presenter. MenuPresenter requires both this view and the
        // given main presenter to be non-null.
        mMenuPresenter = new MenuPresenter(this, mainPresenter);
    }
}
