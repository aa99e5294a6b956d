/*
 * Hosts the menu as a two-tab pager, with favourites at index 0 and info at index 1, plus a
 * toolbar close button. Like InfoFragment, it builds its own MenuPresenter from the host
 * activity's presenter on attach and reports open and teardown through it. If the shared
 * preference pref_edit_mode is true when close is tapped, the user is asked to confirm first, and
 * confirming clears that flag before closing. On each page change it finds the favourites child
 * fragment, shows the edit button only when that fragment has items, and dismisses its snackbar
 * when the info page is selected.
 */
package ca.cyletra.android.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.content.favourites.FavouritesFragment;
import ca.cyletra.android.utils.LogUtils;

import java.util.List;

public class MenuFragment extends Fragment implements MenuContract.View {
    private static final String TAG = MenuFragment.class.getSimpleName();
    private MenuContract.Presenter mMenuPresenter;
    private MainContract.Presenter mMainPresenter;

    private MenuPagerAdapter mPagerAdapter;
    /**
     * Set in onAttach by casting the context, so the host must be an Activity or attach throws
     * ClassCastException. It is used to read preferences and to build the exit dialog.
     */
    private Activity mContext;

    private TabLayout mTabs;

    private View mRoot;

    //region Toolbar related
    private LinearLayout mToolbar;
    private ImageButton mToolbarCloseBtn;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read on every click rather than cached, so a change to edit mode made elsewhere is
            // seen at once. It defaults to false when unset.
            boolean isEditing = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_edit_mode", false);
            if(isEditing) {
                promptExit();
            } else {
                mMenuPresenter.onTopFragmentClose();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_menu, container, false);


        ViewPager viewPager = (ViewPager) mRoot.findViewById(R.id.menuViewpager);

        mTabs = (TabLayout) mRoot.findViewById(R.id.sliding_tabs);

        // Uses the child fragment manager, so the pager's pages become children of this fragment.
        // InfoFragment relies on that to reach this fragment's toolbar through getParentFragment.
        mPagerAdapter = new MenuPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(mPagerAdapter);

        // setupWithViewPager creates one tab per adapter page. Tabs 0 and 1 therefore exist below
        // only because getCount returns 2.
        mTabs.setupWithViewPager(viewPager);

        TabLayout.Tab favIndicator = mTabs.getTabAt(0);
        TabLayout.Tab infoIndicator = mTabs.getTabAt(1);

        favIndicator.setCustomView(R.layout.tab_view_left);
        infoIndicator.setCustomView(R.layout.tab_view_right);

        TextView favText = (TextView) favIndicator.getCustomView().findViewById(R.id.tab_title);
        favText.setText(getString(R.string.tab_label_favourites));

        TextView infoText = (TextView) infoIndicator.getCustomView().findViewById(R.id.tab_title);
        infoText.setText(getString(R.string.tab_label_info));

        // Marks the favourites tab's custom view as selected at start-up.
        selectPage(favIndicator.getPosition());

        //Toolbar Related
        mToolbar = (LinearLayout) mRoot.findViewById(R.id.app_bar_main);

        mToolbarCloseBtn = (ImageButton) mToolbar.findViewById(R.id.closeButton);
        mToolbarCloseBtn.setImageResource(R.drawable.asset_header_close_44pt);
        mToolbarCloseBtn.setContentDescription(getString(R.string.description_close_menu));
        mToolbarCloseBtn.setVisibility(View.VISIBLE);
        mToolbarCloseBtn.setOnClickListener(closeListener);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int favCount = 0;
                FavouritesFragment favFrag = null;
                // Scans the child fragments for a FavouritesFragment, and the last match wins if
                // several are found. favFrag stays null until that page has been created, and then
                // favCount stays 0.
                for(Fragment f : getChildFragmentManager().getFragments()) {
                    if(f instanceof FavouritesFragment) {
                        LogUtils.LOGD(TAG,"instnace of fav frag");
                        favFrag = (FavouritesFragment) f;
                    }
                }

                if(favFrag != null) {
                    favCount = favFrag.adapterCount();
                }

                // The edit button only shows on the favourites page when it has items
                mToolbar.findViewById(R.id.editFavourites).setVisibility(position == 0 && favCount > 0 ? View.VISIBLE : View.GONE);

                // Moving to the info page dismisses any snackbar the favourites page is showing.
                if(position == 1 && favFrag != null) {
                    favFrag.snackbarDismiss();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mRoot;
    }

    /**
     * Set selected page by index
     *
     * @param index index of page starts from 0
     */
    void selectPage(int index) {
        // Clears the selected state on the currently selected tab's custom view before setting it
        // on the target, so only one custom view is marked. Both tabs must have custom views or
        // these calls throw NullPointerException.
        mTabs.getTabAt(mTabs.getSelectedTabPosition()).getCustomView().setSelected(false);
        mTabs.getTabAt(index).getCustomView().setSelected(true);
        // The final true also updates which tab is shown as selected, not just where the indicator
        // sits.
        mTabs.setScrollPosition(index,0f,true);
    }

    public void updateEq() {

        LogUtils.LOGD(TAG, "updateEqualizer");

        // Asks every added FavouritesFragment child to restart its loader. Null entries and
        // fragments that are not added are skipped, and a null list means there is nothing to do.
        List<Fragment> fav = getChildFragmentManager().getFragments();
        if(fav != null) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f != null) {
                    if (f.isAdded()) {
                        if (f instanceof FavouritesFragment) {
                            ((FavouritesFragment) f).restartLoader();
                        }
                    }
                }
            }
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
        mMenuPresenter = new MenuPresenter(this, mainPresenter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity)context;
        // Unlike InfoFragment, nothing is logged when the host lacks MainContract.View, and the
        // presenter then stays null.
        if(context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View) context;
            instantiatePresenter(mainView.getPresenter());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRoot = null;
        // Clears the presenter's references. onAttach creates a new presenter on the next attach.
        mMenuPresenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMenuPresenter.onTopFragmentOpen();
        // Hides the activity's media route button while the menu is resumed. Nothing in this class
        // shows it again.
        getActivity().findViewById(R.id.media_route_button).setVisibility(View.GONE);
    }

    public class MenuPagerAdapter extends FragmentPagerAdapter {

        /**
         * Two pages. getItem maps index 0 to favourites and any other index to info.
         */
        private int NUM_FRAGMENTS = 2;

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when a page is first needed. After that it
            // reuses the fragment already held by the manager, so a new instance is not made on
            // each visit.
            return position == 0 ? new FavouritesFragment() : new InfoFragment();

        }

        @Override
        public int getCount() {
            return NUM_FRAGMENTS;
        }
    }

    private void promptExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.Theme_AppCompat_Dialog_Alert);
        // Not cancelable, so back presses and outside taps do not dismiss the dialog; only its two
        // buttons close it.
        builder.setMessage(getString(R.string.menu_exit_prompt))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.menu_exit_yes),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Turns edit mode off with apply, then closes the menu. Because the flag
                        // is already false, the next click on close skips the prompt.
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("pref_edit_mode",false).apply();
                        mMenuPresenter.onTopFragmentClose();
                    }
                })
                .setNegativeButton(getString(R.string.menu_exit_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling leaves edit mode on and the menu open.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
