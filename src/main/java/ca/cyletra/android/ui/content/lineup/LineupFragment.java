/*
 * Shows a home screen with a swipeable hero pager on top and a vertical stack of horizontal lineup
 * rows below, all fed by a presenter that this fragment builds itself. The presenter is created in
 * onAttach from the host activity's main presenter, so it exists before onCreateView registers the
 * toolbar with it. The presenter then calls back through the view contract: setAdapters sizes the
 * adapter array, updateLineupGroups inflates one row per lineup, and the swap methods hand in
 * cursors by row index. Lifecycle callbacks start and stop the presenter's live-event polling and
 * the analytics lifecycle collection in matching pairs.
 */
package ca.cyletra.android.ui.content.lineup;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.OmnitureAnalyticsTracker;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.data.helper.NeuroHelper;
import ca.cyletra.android.singleton.RemoteConfigSingleton;
import ca.cyletra.android.tasks.FetchLineupIdsTask;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.content.hero.HeroFragment;
import ca.cyletra.android.ui.content.hero.HeroPagerAdapter;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;
import ca.cyletra.android.utils.Constants;
import ca.cyletra.android.utils.Helper;
import ca.cyletra.android.utils.LogUtils;

import com.adobe.mobile.Config;
import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;
import static ca.cyletra.android.utils.LogUtils.LOGI;

/**
 * Also listens for favourite changes from the web radio player so that hero pages and lineup cards
 * can redraw their favourite state.
 */
public class LineupFragment extends Fragment implements LineupContract.View ,WebRadioFragment.FavouriteChangeListener{

    private final static String TAG = LogUtils.formatLogTag(LineupFragment.class);
    private ViewPager mViewPager;
    private ViewGroup mSwipeDotGroup;
    private ViewGroup mLineupGroups;
    private HeroPagerAdapter mHeroPagerAdapter;
    /**
     * One adapter per lineup, at the same index as the matching child view in mLineupGroups, so
     * index-based presenter calls reach both the row view and its adapter.
     */
    private LineupCursorAdapter[] mAdapters;
    private View mFrame;
    private ImageButton mToolbarInfoBtn;
    private ImageButton mToolbarFavsButton;
    private LinearLayout mToolbar;
    private ImageButton mToolbarEqualizerBtn;
    private ScrollView mScrollView;
    private LineupContract.Presenter mLineupPresenter;
    /**
     * Set by the presenter through updateLoadingState and read in onActivityCreated so that a load
     * already in progress is not requested a second time.
     */
    private boolean mIsLoading;
    /**
     * Holds only the most recently built row; each pass of updateLineupGroups overwrites it.
     */
    private LineupRecyclerView recyclerView;

    public static LineupFragment newInstance() {
        return new LineupFragment();
    }

    @Override
    public void onFavouriteChange() {
        LOGD(TAG, "onFavouriteChange");
        // Both notifications are guarded because a favourite change can arrive before the
        // presenter has called setAdapters.
        if (mHeroPagerAdapter != null) {
            mHeroPagerAdapter.notifyDataSetChanged();
        }

        if (mAdapters != null) {
            // FIXME - refresh lineups only if there is a change
            for (LineupCursorAdapter adapter : mAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshLineups(){
        Log.d(TAG, "Refreshing Lineups - Sam");
        // Only child fragments that are HeroFragment instances are refreshed; other child
        // fragments are skipped.
        FragmentManager mngr = getChildFragmentManager();
        if(mngr != null){
            List<Fragment> fragments = mngr.getFragments();
            if(fragments != null){
                for(Fragment fragment : fragments){
                    if(fragment != null){
                        Log.d(TAG, "Refreshing Hero Fragment - Sam");
                        if(fragment instanceof HeroFragment){
                            ((HeroFragment)fragment).refreshHeroFragment();
                        }
                    }
                }
            }
        }
        // After the hero pages, every lineup adapter is told to rebind so that its cards pick up
        // current data.
        if (mAdapters != null) {
            // FIXME - refresh lineups only if there is a change
            for (LineupCursorAdapter adapter : mAdapters) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setAdapters(List<FetchLineupIdsTask.LineupId> lineupConfig, MainContract.Presenter mainPresenter) {
        LOGD(TAG,  "setAdapters() called. - Sam");
        LOGD(TAG, "setAdapters");
        // The array gets one slot per lineup config entry, and updateLineupGroups fills those
        // slots by the same index, so the list passed there must be no longer than this one.
        mAdapters = new LineupCursorAdapter[lineupConfig.size()];
        mHeroPagerAdapter = new HeroPagerAdapter(getActivity(), getChildFragmentManager(), null);

        // This also runs when the presenter calls back after the view is built; onCreateView
        // attaches the adapter in the other order.
        if (mHeroPagerAdapter != null) {
            mHeroPagerAdapter.setPagerHeight(mSwipeDotGroup.getHeight());
            mViewPager.setAdapter(mHeroPagerAdapter);
        }
    }

    @Override
    public void updateLineupGroups(List<FetchLineupIdsTask.LineupId> lineupConfig) {
        Log.d(TAG,  "updateLineupGroups() called. - Sam");
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Instantiate a new decoration for the recycler views
        LineupCardDecoration defaultCardDecoration = new LineupCardDecoration();
        int lineupMargin = getResources().getDimensionPixelSize(
                R.dimen.lineup_margin);

        int lineupCardMargin = getResources().getDimensionPixelSize(
                R.dimen.lineup_card_margin);


        // The first card gets a card-sized top margin and a lineup-sized bottom margin, and the
        // last card gets no extra margins.
        defaultCardDecoration.setFirstItemMargins(0, lineupCardMargin, 0, lineupMargin);
        defaultCardDecoration.setLastItemMargins(0,0,0,0);

        // Dynamically creates groups and an adapter for each lineup
        for (int i = 0; i < lineupConfig.size(); i++) {

            // The parent is passed only for layout params; attaching is left to addView below so
            // the order of groups follows the loop.
            View lineupGroup = inflater.inflate(
                            R.layout.lineup_group, mLineupGroups, false);


            recyclerView = (LineupRecyclerView) lineupGroup.findViewById(R.id.recyclerView);


            recyclerView.addItemDecoration(defaultCardDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // Add the adapter
            LineupCursorAdapter adapter = new LineupCursorAdapter(getActivity(), lineupConfig.get(i).getGenreContext());

            mAdapters[i] = adapter;
            // The presenter handles card taps as well as the per-row scroll events and lineup id
            // set just below.
            adapter.setOnLineupItemClickListener(mLineupPresenter);
            recyclerView.setAdapter(adapter);
            recyclerView.setListener(mLineupPresenter);
            recyclerView.setLineupId(lineupConfig.get(i));
            recyclerView.addOnLineupScrollListener();

            mLineupGroups.addView(lineupGroup);

        }
        // Forward the vertical scroll position to the presenter, once however often the groups
        // are updated
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    /**
     * A count above zero switches the profile button to its favourites icon; zero or a negative
     * count restores the plain icon.
     */
    public void changeIconFavoris(int countRow){
        //change icon if user have favoris
        if(countRow > 0){
            mToolbarInfoBtn.setImageResource(R.drawable.asset_header_profile_favoris);
        }else{
            mToolbarInfoBtn.setImageResource(R.drawable.asset_header_profile);
        }
        // Load the animation
        final Animation favAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_header_profile_favoris);
        // This attaches the loaded animation to the button; nothing here starts it explicitly.
        mToolbarInfoBtn.setAnimation(favAnimation);

    }

    @Override
    public void updateLineupGroupData(int index, String title) {

        // Relies on updateLineupGroups having already added a child at this index; for an index
        // with no child, getChildAt returns null and the next line fails.
        View v = mLineupGroups.getChildAt(index);
        // Alternating backgrounds come from getLineupBgColor, so rows 0, 1, 2 get dark, light,
        // dark.
        v.setBackgroundColor(getLineupBgColor(index));
        TextView titleTv = (TextView) v.findViewById(R.id.tvTitle);
        titleTv.setText(title);

    }

    @Override
    public void swapLineupAdapterCursor(int index, Cursor data) {
        // Silently ignores cursors that arrive before setAdapters has created the array; the index
        // must still be below the array length.
        if (mAdapters != null) {
            mAdapters[index].swapCursor(data);
        }
        
    }

    @Override
    public void swapHeroAdapterCursor(Cursor data) {
        mHeroPagerAdapter.swapCursor(data);
        // Each non-null cursor rebuilds the dot row with one dot per hero item; a null cursor
        // leaves the existing dots in place.
        if (data != null) {
            setupSwipeDots(data.getCount());
        }
    }

    @Override
    public void updateLoadingState(boolean active) {
        mIsLoading = active;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must expose its presenter through MainContract.View; otherwise no
        // lineup presenter is created and later calls that use it without a check will fail.
        if (context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View) context;
            instantiatePresenter(mainView.getPresenter());
        } else {
            LOGE(TAG, "MainActivity doesn't implement MainContract.View");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, TAG +  " onCreate() Called. - Sam");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOGD(TAG, "onActivityCreated....");
        // Lineups are loaded only when no load is marked active, while the live-event setup runs
        // on every pass.
        if (mLineupPresenter != null) {
            if (!mIsLoading) {
                mLineupPresenter.loadLineups();
            }
            mLineupPresenter.setupLiveLogic();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LOGD(TAG, "onCreateView....");
        View view = inflater.inflate(R.layout.fragment_lineup, container, false);
        mFrame = view;
        // Returning true only when more than one pointer is down lets the root frame consume
        // multi-finger gestures, while single-finger touches pass through.
        mFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                LOGD(TAG, "onTouch launched");
                return e.getPointerCount() > 1;
            }});

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page the user swipes to.
                setSelectedSwipeDot(position);
            }
        });
        mSwipeDotGroup = (ViewGroup) view.findViewById(R.id.swipeDotLayout);
        mLineupGroups = (ViewGroup) view.findViewById(R.id.lineupGroups);


        // Attach the pager adapter if it was already created
        if (mHeroPagerAdapter != null) {
            mHeroPagerAdapter.setPagerHeight(mSwipeDotGroup.getHeight());
            mViewPager.setAdapter(mHeroPagerAdapter);
        }

        mToolbar = (LinearLayout) view.findViewById(R.id.app_bar_main);
        // The toolbar is registered here and unregistered in onDestroyView, so both calls use the
        // same toolbar instance.
        if (mLineupPresenter != null) {
            mLineupPresenter.registerToolbar(mToolbar);
        }

        mToolbarEqualizerBtn = (ImageButton) mToolbar.findViewById(R.id.equalizer);
        mToolbarEqualizerBtn.setVisibility(View.VISIBLE);

        mToolbarInfoBtn = (ImageButton) mToolbar.findViewById(R.id.userButton);
        mToolbarInfoBtn.setImageResource(R.drawable.asset_header_profile);
        mToolbarInfoBtn.setContentDescription(getString(R.string.description_open_menu));
        mToolbarInfoBtn.setVisibility(View.VISIBLE);

        // The initial profile icon reflects whether the favourites table has any rows;
        // changeIconFavoris updates it later.
        PlaylistDatabase playlistDb = new PlaylistDatabase(getActivity());
        if (playlistDb.getTotalNumberOfRowsFromTableFavourites() > 0) {
            mToolbarInfoBtn.setImageResource(R.drawable.asset_header_profile_favoris);
        }

        mToolbarEqualizerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click handlers call the presenter without a null check, so they rely on
                // onAttach having created it.
                mLineupPresenter.onEqualizerTapped();
            }
        });
        mToolbarInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LOGD(TAG, "taping on info button");
                mLineupPresenter.onMenuTapped();
            }
        });

        // Sizing the hero has to wait for the first layout, because the frame height is zero
        // before then.
        mFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setHeroContainerHeight();// TO set HeroContainerHeight after fragment_layout inflate.
                            ViewTreeObserver obs = mFrame.getViewTreeObserver();
                            // From Jelly Bean onward the newer removal method is used, and older
                            // platforms use the earlier name, so the listener runs only once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                        }
                });
        // Get a scroll view reference necessary for retrieving the scroll
        // position
        mScrollView = (ScrollView) view.findViewById(R.id.contentScrollView);

        return view;
    }


    /**
     * Passes the scroll view's current offsets and the toolbar to the presenter on each scroll
     * change.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {

            int scrollX = mScrollView.getScrollX();
            int scrollY = mScrollView.getScrollY();

            mLineupPresenter.onScroll(scrollX, scrollY, mToolbar);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // global application live event check

        LOGD(TAG, "onResume called");

        // Live-event polling is started only when the application reports an ongoing live event;
        // onPause stops it again.
        if (CbcApplication.getInstance().isOnGoingLiveEventPresent()) {
            LOGD(TAG, "onResume  --- LIVE EVENT starting polling thread");
            mLineupPresenter.triggerLiveLogic();
        } else {
            LOGD(TAG, "onResume --- no LIVE EVENT detected");
        }
        // Analytics - START
        // using this call we activate the lifecycle metric (activate the collectData) feature

        String contextContentArea = "music:" + getString(R.string.analytics_section_home);
        // The context map labels the lifecycle metrics with the app name, OS and OS version, app
        // version, web-or-native flag, and the home content area.
        HashMap<String,Object> contextData = new HashMap<String,Object>();
        contextData.put(getString(R.string.key_analytics_appname), getString(R.string.analytics_app_name));
        contextData.put(getString(R.string.key_analytics_osversion), Build.VERSION.RELEASE);
        contextData.put(getString(R.string.key_analytics_os), getString(R.string.analytics_os));
        contextData.put(getString(R.string.key_analytics_appversion), "1.4.3.31");
        contextData.put(getString(R.string.key_analytics_webornative), getString(R.string.analytics_webornative));
        contextData.put(getString(R.string.key_analytics_contentarea), contextContentArea);



        // Lifecycle collection started here is paused again in onPause, so the two calls bracket
        // the time the screen is visible.
        Config.collectLifecycleData(getActivity(), contextData);
        // Analytics - END

        // track
        Bundle trackingArgs = new Bundle();
        // Each resume records a separate page-view state for the home lineup screen.
        trackingArgs.putString("key_state_name", "Home Screen");
        trackingArgs.putString("key_subsection_1", "lineup-view");

        OmnitureAnalyticsTracker.trackState(getActivity().getApplicationContext(), trackingArgs);
    }

    private int getLineupBgColor(int index) {

        int colorRes;

        // Even indexes use the dark background and odd indexes the light one, so neighbouring rows
        // always differ.
        if (index % 2 == 0) {
            colorRes = R.color.bgDark;
        } else {
            colorRes = R.color.bgLight;
        }

        return ContextCompat.getColor(getActivity().getApplicationContext(), colorRes);
    }

    @Override
    public void onPause() {
        super.onPause();
        LOGD(TAG, "PAUSING FRAGMENT");
        // Both calls mirror onResume: analytics lifecycle collection pauses and live polling
        // stops.
        Config.pauseCollectingLifecycleData();
        mLineupPresenter.stopLiveLogic();
    }

    @Override
    public void onDetach() {
        super.onDetach();
      // The null check covers a fragment that was attached but never got a view.
      if (mScrollView != null) {
        ViewTreeObserver obs = mScrollView.getViewTreeObserver();
        obs.removeOnScrollChangedListener(mOnScrollChangedListener);
      }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOGD(TAG, "onDestroyView FRAGMENT");
        // The view is still attached here, so this reaches the window's observer.
        mScrollView.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        // Unregisters the toolbar that onCreateView registered and then lets the presenter release
        // its resources before the views are gone.
        mLineupPresenter.unregisterToolbar(mToolbar);
        mLineupPresenter.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGD(TAG, "onDestroy FRAGMENT");
    }

    @Override
    public LineupContract.Presenter getPresenter() {
        return mLineupPresenter;
    }

    @Override
    public void setPresenter(LineupContract.Presenter presenter) {
        // Handled by instantiatePresenter()
    }

    /************************************************************************
     * CONTROL METHODS
     * ************************************************************************
     */
    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        LOGD(TAG, "instantiatePresenter");

        CbcApplication application = CbcApplication.getInstance();
        NeuroHelper neuroHelper = new NeuroHelper(application.getApplicationContext());

        // The fragment's loader manager is handed over, so the presenter's loaders are tied to
        // this fragment.
        LineupPresenter presenter = new LineupPresenter(this, neuroHelper,
                application, mainPresenter, getLoaderManager());

        // Use config retrieved from the application singleton if present.
        // Otherwise use the default config file
        InputStream remoteConfigInputStream;

        String remoteConfigString = RemoteConfigSingleton.getInstance().getConfig();

        // A remote config string takes priority, is turned into bytes with the platform default
        // charset, and skips the geofence check below.
        if (remoteConfigString != null) {
            remoteConfigInputStream = new ByteArrayInputStream(remoteConfigString.getBytes());
        } else {

            int rawId;
            // Without a remote config, the dev flag picks the QA or the production lineup file.
            if (Constants.isDevEnvironment) {
                rawId = R.raw.lineups_qa;
            } else {
                rawId = R.raw.lineups;
            }

            remoteConfigInputStream = getResources()
                    .openRawResource(rawId);

            // Outside the geofenced region the first stream is closed and replaced by the
            // international file, so only one stream is handed to the presenter.
            if ((getResources().getBoolean((R.bool.GEOFENCING_ENABLED))) && (!CbcApplication.getInstance().isUserInCanada())) {
                LOGD(TAG, "the user is not in Canada so load another lineup ...");
                Closeables.closeQuietly(remoteConfigInputStream);
                if (Constants.isDevEnvironment) {
                    // Replaces the stream opened and closed just above. The dev flag picks between
                    // the QA and production variants here as well.
                    remoteConfigInputStream = getResources()
                            .openRawResource(R.raw.lineups_int_qa);
                } else {
                    remoteConfigInputStream = getResources()
                            .openRawResource(R.raw.lineups_int);
                }
            }
        }

        // The presenter now owns the chosen stream and reads the lineup config from it.
        presenter.setRemoteConfigInputStream(remoteConfigInputStream);
        presenter.setLineupProj(ca.cyletra.android.data.contract.LineupContract.Lineup.PROJ);

        // Clearing the flag here lets onActivityCreated ask the new presenter to load.
        mIsLoading = false;

        // Finally set the presenter
        mLineupPresenter = presenter;

    }

    /**
     * Sizes the hero container to the frame height and sets up the
     * scroll-down arrow below it.
     */
    private void setHeroContainerHeight() {
        // The global layout callback can fire after the fragment has been removed, so this guard
        // stops resource and view lookups then.
        if (mFrame == null || !isAdded()) {
            return;
        }

        int height = mFrame.getHeight();
        LOGI(TAG, "frame height=" + height);


        final View heroContainer = mFrame.findViewById(R.id.containerHero);

        // Show arrow below hero unit
        final View arrowDown = mFrame.findViewById(R.id.arrowDown);

        // Hide the arrow when geofencing is enabled and the user is outside Canada
        if ((getResources().getBoolean((R.bool.GEOFENCING_ENABLED))) && (!CbcApplication.getInstance().isUserInCanada())) {
            arrowDown.setVisibility(View.GONE);

        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) heroContainer
                .getLayoutParams();
        // The hero container takes the full frame height, so the hero fills the first screen and
        // the lineups start below it.
        params.height = height;
        heroContainer.setLayoutParams(params);

        LOGI(TAG, "heroContainer height=" + heroContainer.getHeight());

        arrowDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls to three quarters of the hero height; for a 1000-pixel hero that is
                // (1000 / 4) * 3 = 750, and integer division also gives 750 for 1002.
                scrollDown((heroContainer.getHeight() / 4) * 3);
            }
        });
        // animation
        AnimationDrawable animation = Helper.animateImage(getContext(),  R.drawable.asset_arrow_animation);
        ImageView downArrowImageView = ((ImageView) arrowDown);
        downArrowImageView.setImageDrawable(animation);
    }

    private void scrollDown(int height) {
        // Only the vertical offset changes; the scroll is animated instead of jumping.
        mScrollView.smoothScrollTo(0, height);
    }

    private void setupSwipeDots(int count) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Old dots are cleared first so a new cursor never adds to the previous set.
        mSwipeDotGroup.removeAllViews();

        for (int i = 0; i < count; i++) {
            View dot = inflater.inflate(R.layout.item_swipe_dot, mSwipeDotGroup, false);
            mSwipeDotGroup.addView(dot);
        }

        // Highlights the dot for the page the pager already shows, which matters when the cursor
        // is swapped after the user has swiped.
        setSelectedSwipeDot(mViewPager.getCurrentItem());
    }

    private void setSelectedSwipeDot(int position) {
        int visibility = 0;
        int count = mSwipeDotGroup.getChildCount();
        // Only the dot at the given position shows its on indicator; with three dots and position
        // 1, dot 1 is visible while dots 0 and 2 are invisible, and a position outside the range
        // hides all of them.
        for (int i = 0; i < count; i++) {
            visibility = View.INVISIBLE; //initialize default value to invisible
            if(i == position) {
                visibility = View.VISIBLE;
            }
            mSwipeDotGroup.getChildAt(i).findViewById(R.id.swipe_dot_on).setVisibility(visibility);
        }
    }
}
