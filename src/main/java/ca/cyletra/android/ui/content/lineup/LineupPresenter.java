/*
 * Drives the lineup screen. It reads a remote config stream into a hero lineup and an ordered list
 * of other lineups, starts one cursor loader for each, and puts the finished cursors into the
 * view's adapters. The expected order is setRemoteConfigInputStream and setLineupProj, then
 * loadLineups, whose callback sets up adapters and loaders and then calls loadData to fetch every
 * lineup through NeuroHelper. Loader ids tie each callback to its lineup: 0 is the hero, and
 * lineup index i uses id i + 1. An optional handler task reloads all data every 30 seconds for
 * live events, and navigation, toolbar and station calls go straight to the main presenter.
 */
package ca.cyletra.android.ui.content.lineup;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcPlaylistManager;
import ca.cyletra.android.data.helper.NeuroHelper;
import ca.cyletra.android.tasks.FetchLineupIdsTask;
import ca.cyletra.android.ui.MainContract;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGI;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This manages the data and presents it to the view in MVP pattern.
 */
public class LineupPresenter implements LineupContract.Presenter, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LineupPresenter.class.getName();

    /**
     * Bundle key that carries a lineup id from setLoaders to onCreateLoader.
     */
    private static final String KEY_NEURO_ID = "key_neuro_id";
    private static final int LOADER_ID_HERO   = 0;
    /**
     * Lineup loaders start at this id so they never clash with the hero loader's id 0.
     */
    private static final int LOADER_ID_OFFSET = 1;

    /**
     * Static, so a projection set by any instance applies to all of them; it must be set before a
     * loader is created, or onCreateLoader throws.
     */
    private static String[] LINEUP_PROJ = null;

    // reference to the view
    @NonNull
    private LineupContract.View mLineupView;

    // reference to the main Presenter
    @NonNull
    private final MainContract.Presenter mMainPresenter;

    // reference to the main application class providing context
    @NonNull
    private CbcApplication mApplication;

    @NonNull
    private NeuroHelper mDataRepository;

    // reference to the LoaderManager in charge of background/UI thread data fetching
    @NonNull
    private LoaderManager mLoaderManager;

    // List of lineup ids from remote configuration
    @NonNull
    private List<FetchLineupIdsTask.LineupId> mLineupConfig;

    // The remote config inputStream that needs to be set by the View
    @NonNull
    private InputStream mRemoteConfigInputStream;

    // The hero lineup id from remote configuration
    @NonNull
    private FetchLineupIdsTask.LineupId mHeroLineup;

    // Reference to the runnable used for live logic
    @NonNull
    private Runnable mLiveRunnable;

    // Reference to the handler that updates the live runnable
    @NonNull
    private Handler mLiveRunnableHandler;

    /**
     * Each argument is checked with checkNotNull, so a null argument throws NullPointerException
     * with the given message.
     */
    public LineupPresenter(@NonNull LineupContract.View lineupView,
                           @NonNull NeuroHelper dataRepository,
                           @NonNull CbcApplication application,
                           @NonNull MainContract.Presenter mainPresenter,
                           @NonNull LoaderManager loaderManager) {
        mLineupView = checkNotNull(lineupView, "Lineup view can't be null");
        mApplication = checkNotNull(application, "Application can't be null");
        mDataRepository = checkNotNull(dataRepository, "Neuro Helper can't be null");
        mMainPresenter = checkNotNull(mainPresenter, "Main presenter can't be null");
        mLoaderManager = checkNotNull(loaderManager, "loader manager can't be null");
    }

    public void setLineupProj(String[] lineupProj) {
        LINEUP_PROJ = lineupProj;
    }

    @Override
    public void onPlayTapped(Bundle arguments) {
        mMainPresenter.onPlayTapped(arguments);
    }

    @Override
    public void onEqualizerTapped() {
        mMainPresenter.onEqualizerTapped();
    }

    @Override
    public void onMenuTapped() {
        mMainPresenter.onMenuTapped();
    }

    @Override
    public void onTopFragmentOpen() {
        mMainPresenter.onTopFragmentOpen();
    }

    @Override
    public void onTopFragmentClose() {
        mMainPresenter.onTopFragmentClose();
    }

    /**
     * initLoader reuses a loader that already exists for an id and calls onCreateLoader only when
     * none exists. Lineup i gets id i + 1, so a config of three lineups uses ids 1 to 3.
     */
    private void setLoaders(){
        Bundle args = new Bundle();
        // heroLoader
        args.putString(KEY_NEURO_ID, mHeroLineup.getId());
        mLoaderManager.initLoader(LOADER_ID_HERO, args, this);

        // lineupsLoaders
        for(int i = 0; i < mLineupConfig.size(); i++) {
            args.putString(KEY_NEURO_ID, mLineupConfig.get(i).getId());
            mLoaderManager.initLoader(i+LOADER_ID_OFFSET, args, this);
        }
    }

    @Override
    public void loadData() {
        loadHeroData();
        loadLineupsData();
    }

    @Override
    public void loadStations() {
        mMainPresenter.loadStations();
    }

    @Override
    public void loadStations(CbcPlaylistManager.StationCallback stationsListener) {
        mMainPresenter.loadStations(stationsListener);
    }

    @Override
    public void loadLineups() {
        // The view must supply the stream first; without it this throws before any task is built.
        checkNotNull(mRemoteConfigInputStream, "Remote config inputStream not defined");
        FetchLineupIdsTask fetchLineupIdsTask = new FetchLineupIdsTask(new FetchLineupIdsTask.CallbackListener() {
                @Override
                public void OnLoadCompletedListener(ArrayList<FetchLineupIdsTask.LineupId> lineups) {

                    // separate hero lineup from the lineup list
                    mHeroLineup = lineups.get(0);
                    // subList gives a view of the received list from index 1. For [A, B, C] the
                    // hero is A and mLineupConfig is [B, C]. An empty list would make get(0)
                    // throw.
                    mLineupConfig = lineups.subList(1, lineups.size());

                    // After onDestroy the view is null, so adapters and loaders are skipped, but
                    // loadData still runs.
                    if (mLineupView != null) {
                        mLineupView.setAdapters(mLineupConfig, mMainPresenter);
                        // Adapters are set before loaders start, because onLoadFinished swaps
                        // cursors into those adapters.
                        setLoaders();
                        mLineupView.updateLineupGroups(mLineupConfig);
                    }
                    loadData();
                }
            }, mRemoteConfigInputStream);
        // The Handler is bound to the calling thread's looper, so the task runs on that thread in
        // a later message rather than inline.
        Handler handler = new Handler();
        handler.post(fetchLineupIdsTask);
    }

    @Override
    public void setupLiveLogic() {
        mLiveRunnable = new Runnable() {
            @Override
            public void run() {
                LOGD(TAG, "====REFRESH for LIVE EVENT ====");
                // Clearing pending posts first leaves at most one refresh queued, even if
                // triggerLiveLogic was called more than once.
                mLiveRunnableHandler.removeCallbacks(mLiveRunnable);
                loadData();
                // Schedules the next refresh 30000 ms (30 s) later, so the cycle repeats until
                // stopLiveLogic removes it.
                mLiveRunnableHandler.postDelayed(mLiveRunnable,
                        30000L);
            }
        };

        // setupLiveLogic must run before triggerLiveLogic or stopLiveLogic, because both use this
        // handler.
        mLiveRunnableHandler = new Handler();
    }

    @Override
    public void triggerLiveLogic() {
        // Runs the first refresh on the next pass of the looper, which then starts the 30-second
        // cycle.
        mLiveRunnableHandler.post(mLiveRunnable);
    }

    @Override
    public void stopLiveLogic() {
        mLiveRunnableHandler.removeCallbacks(mLiveRunnable);
    }

    public void setRemoteConfigInputStream(InputStream inputStream) {
        mRemoteConfigInputStream = inputStream;
    }

    /**
     * Loads the "Hero" data
     */
    private void loadHeroData() {
        // Needs the hero set by the loadLineups callback; calling earlier throws.
        checkNotNull(mHeroLineup, "Hero neuro lineup Id is null");
        // After onDestroy the application is null, so this only logs and fetches nothing.
        if (mApplication == null) {
            Log.e(TAG, "mApplication Null!");
        }
        else {
            NeuroHelper.fetchLineupData(mApplication.getApplicationContext(),
                    mHeroLineup.getId());
        }
    }

    /**
     * Loads the lineups data
     */
    private void loadLineupsData() {
        checkNotNull(mLineupConfig, "lineupConfig array can't be null");
        if (mApplication == null) {
            Log.e(TAG, "mApplication Null!");
        }
        else {
            for (int i=0; i <mLineupConfig.size(); i++) {
                if (mApplication != null)
                    NeuroHelper.fetchLineupData(mApplication.getApplicationContext(),
                        mLineupConfig.get(i).getId());
                else
                    Log.e(TAG, "Application is null");
            }
        }
    }

    @Override
    public void loadMoreData(String lineupId, int pageNum) {
        // Fetches the given page of one lineup only, without touching the others.
        if (mApplication == null) {
            Log.e(TAG, "mApplication Null!");
        } else {
            LOGD(TAG, "loading more item in this lineup "+ lineupId + " -- pageNumber = "+ pageNum);


            NeuroHelper.fetchLineupData(mApplication.getApplicationContext(),
                    lineupId, pageNum, false);
        }
    }

    @Override
    public void onScroll(int scrollX, int scrollY, View toolbar) {
        mMainPresenter.onScroll(scrollX, scrollY, toolbar);
    }

    @Override
    public void unregisterToolbar(View requestView) {
        mMainPresenter.unregisterToolbar(requestView);
    }

    @Override
    public void registerToolbar(View requestingView) {
        mMainPresenter.registerToolbar(requestingView);
    }

    @Override
    public void updateToolbarOpacity(float alpha) {
        mMainPresenter.updateToolbarOpacity(alpha);
    }

    @Override
    public void resetToolbarOpacity() {
        mMainPresenter.resetToolbarOpacity();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection must have been set through setLineupProj.
        checkNotNull(LINEUP_PROJ, "Lineup projection can not be null");
        // The URI is built from the lineup id that setLoaders put in the bundle. A null selection
        // and sort order return all rows in the provider's default order.
        return  new CursorLoader(mApplication.getApplicationContext(),
                ca.cyletra.android.data.contract.LineupContract.Lineup.buildLineupUri(args.getString(KEY_NEURO_ID)),
                LINEUP_PROJ, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LOGI(TAG, "onLoadFinished(...) id=" + loader.getId() + " count=" + (data != null ? data.getCount() : 0));
        // The loading state is cleared on every delivery, even an empty one; a null or empty
        // cursor then leaves the adapter's current cursor in place.
        mLineupView.updateLoadingState(false);
        if (data == null || data.getCount()<=0)
            return;

        int loaderId = loader.getId();

        if(loaderId == LOADER_ID_HERO){
            mLineupView.swapHeroAdapterCursor(data);

        } else {

            data.moveToFirst();
            // Maps the loader id back to its list position, so loader 3 becomes lineup index 2.
            int lineupIndex = loaderId - LOADER_ID_OFFSET;

            mLineupView.swapLineupAdapterCursor(lineupIndex, data);

            // The title comes from the same config entry, so index and title always match.
            String lineupTitle = this.mLineupConfig.get(lineupIndex).getTitle();
            mLineupView.updateLineupGroupData(lineupIndex, lineupTitle);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LOGI(TAG, "onLoadReset(...) id=" + loader.getId());
        int loaderId = loader.getId();
        if(mLineupView != null){
            if(loaderId == LOADER_ID_HERO) {
                // Swapping in null makes the adapters stop using a cursor the loader is about to
                // close.
                mLineupView.swapHeroAdapterCursor(null);

            } else {
                int lineupIndex = loaderId - LOADER_ID_OFFSET;
                mLineupView.swapLineupAdapterCursor(lineupIndex, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops references to the view and context holders; the main presenter stays. Some later
        // calls check for these nulls and skip their work.
        mLineupView = null;
        mLoaderManager = null;
        mApplication = null;
        mDataRepository = null;
    }

    @Override
    public LineupContract.View view() {
        return mLineupView;
    }
}
