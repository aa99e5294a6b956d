package ca.cyletra.android.ui.content.favourites;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.OmnitureAnalyticsTracker;
import ca.cyletra.android.data.contract.FavouritesContract;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.content.lineup.LineupFragment;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;

import static ca.cyletra.android.utils.LogUtils.LOGD;

/**
 * Lists the user's favourites from FavouritesContract through a CursorLoader. Edit mode lives in
 * the default shared preferences under FAV_EDIT_MODE, and the adapter reports it through
 * editMode().
 */
public class FavouritesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FavouriteAdapter.FavouriteOnClickHandler, WebRadioFragment.FavouriteChangeListener,
        FavouriteAdapter.LongPressCallback, FavouriteAdapter.FavouriteLoaderCallback, OnStartDragListener {

    protected static final int FAVS_LOADER_ID = 1290;
    private static final String TAG = FavouritesFragment.class.getSimpleName();
    public static final String FAV_EDIT_MODE = "pref_edit_mode";
    protected static final String PREFERENCE_SORT_ORDER = "pref_sort_order";
    public static final String FAV_PLAY_ORDER = "play_order_number";
    private RecyclerView mRecyclerFavs;
    private MainContract.Presenter mMainPresenter;
    private FavouriteAdapter mAdapter;
    private Activity mContext;
    private RelativeLayout mBaseview;
    private View mRootView;
    private TextView emptyView;
    private LinearLayout mToolbar;
    private TextView mEditLabel;
    private ItemTouchHelper mItemTouchHelper;


    /**
     * Sets up the recyclerView.
     * Note that depending on the current edit state of the favourites (pref_edit_mode),
     * the user can drag an item around in the recycler view.
     */
    void setupRecyclerView() {
        // This does nothing until the recycler exists. Each edit toggle calls it again, which
        // rebuilds the layout manager and replaces the touch helper so that dragging follows the
        // current edit mode.
        if (mRecyclerFavs != null) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
            mRecyclerFavs.setLayoutManager(layoutManager);
            mRecyclerFavs.setHasFixedSize(true);
            mRecyclerFavs.setAdapter(mAdapter);
            // Items can be dragged up and down only in edit mode. Outside edit mode no drag
            // directions are passed.
            int dragDirs = 0;
            // Is edit mode ON or OFF ?
            dragDirs = (mAdapter.editMode())
                    ? ItemTouchHelper.UP | ItemTouchHelper.DOWN // Drag up and down
                    : 0;

            // Swipe toward START is passed whether or not edit mode is on.
            ItemTouchHelper.Callback itemTouchHelperCallback = new RecyclerItemTouchHelper(getActivity(), mAdapter, dragDirs, ItemTouchHelper.START);

            if (mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);
            mItemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerFavs);
        }
    }


    /**
     * Toggles edit mode from the toolbar label. Leaving edit mode first calls updateDB() on the
     * adapter, then stores false in the preference.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            boolean edit;
            if (!mAdapter.editMode()) {
                edit = true;
            } else {
                edit = false;
                mAdapter.updateDB();

            }
            // Update Edit Menu Text
            mEditLabel.setText(edit ? getString(R.string.menu_edit_done) : getString(R.string.menu_edit));
            // Update edit mode in shared pref
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(FAV_EDIT_MODE, edit).apply();

            // Reset favourites list
            setupRecyclerView();
        }
    };

    /**
     * Edit mode is forced off each time the fragment is created, so a true value left over from an
     * earlier visit never carries over. The adapter is built before the loader starts because
     * onLoadFinished swaps the cursor into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set context
        mContext = getActivity();
        // Initialize the Adapter
        mAdapter = new FavouriteAdapter(getActivity(), this, this, this, this);
        // Initialize the loader
        getLoaderManager().initLoader(FAVS_LOADER_ID, null, this);

        // Reset edit mode
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(FAV_EDIT_MODE, false).apply();
    }

    /**
     * The edit label lives in the parent fragment's toolbar, not in this layout. This fragment
     * therefore needs a parent fragment whose view already contains app_bar_main.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_favourites, container, false);
        mBaseview = (RelativeLayout) mRootView.findViewById(R.id.favouritesMainView);
        // recycler
        mRecyclerFavs = (RecyclerView) mRootView.findViewById(R.id.recyclerViewFavourites);
        // empty view
        emptyView = (TextView) mRootView.findViewById(R.id.emptyFavourite);

        // Edit menu
        mToolbar = (LinearLayout) getParentFragment().getView().findViewById(R.id.app_bar_main);
        mEditLabel = (TextView) mToolbar.findViewById(R.id.editFavourites);
        mEditLabel.setVisibility(View.VISIBLE);
        mEditLabel.setOnClickListener(editClickListener);
        mEditLabel.setText(getString(R.string.menu_edit));

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up recycler view
        setupRecyclerView();
    }

    /**
     * Scans every fragment in the activity. Each LineupFragment is refreshed, and the favourites
     * loader restarts once for every WebRadioFragment found.
     */
    @Override
    public void onFavouriteChange() {
        //refresh fav and source frag
        if (getActivity() != null) {
            FragmentManager fragMngr = getActivity().getSupportFragmentManager();
            if (fragMngr != null) {
                for (android.support.v4.app.Fragment fragment : fragMngr.getFragments()) {
                    if (fragment != null) {
                        if (fragment instanceof LineupFragment) {
                            // Refresh Lineup fragment
                            ((LineupFragment) fragment).onFavouriteChange();
                        } else if (fragment instanceof WebRadioFragment) {
                            // Refresh Favourite Fragment
                            restartLoader();
                        }//endif
                    }//endif
                }//endfor
            }// endif
        }//endif
    }//end onFavouriteChange

    /**
     * This callback is invoked from the viewHolder longpress
     *
     * @param v
     */
    @Override
    public void onLongPress(View v) {
        LOGD(TAG, "onLongPress");
    } //end onLongPress()


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is set only when the host implements MainContract.View. onResume and
        // onClick both call it, so the host is expected to implement that interface.
        if (context instanceof MainContract.View) {
            MainContract.View view = (MainContract.View) context;
            mMainPresenter = view.getPresenter();
        }//endif
    }//end onAttach

    @Override
    public void onDetach() {
        LOGD(TAG, "onDetach()");
        super.onDetach();
        // Views are released on detach. removeEmptyView null-checks them for that reason.
        mRootView = null;
        mBaseview = null;
        snackbarDismiss();
    }//end onDetach();

    public void snackbarDismiss() {
        if (mAdapter != null)
            mAdapter.snackbarDismiss();
    }//end snackbarDismiss


    @Override
    public void onResume() {
        super.onResume();
        LOGD(TAG, "onResume");
        mMainPresenter.onTopFragmentOpen();
        // The media route button is hidden while favourites are showing. The list reloads on every
        // resume.
        getActivity().findViewById(R.id.media_route_button).setVisibility(View.GONE);
        // Reload favourites
        restartLoader();

        /**
         * Track : Favourites
         */
        Bundle props = new Bundle();
        props.putString("key_state_name", "Favourites Screen");
        props.putString("key_subsection_1", "user-selected favourites");
        OmnitureAnalyticsTracker.trackState(getActivity().getApplicationContext(), props);
    }//end onResume


    /**
     * In edit mode, tapping an item asks the user to discard the edit instead of playing it
     * straight away.
     */
    @Override
    public void onClick(Bundle source) {
        if (mAdapter.editMode()) {
            promptDiscardEdit(source);

        } else {
            mMainPresenter.onPlayTapped(source);
        }
        // The label is refreshed from the adapter's edit mode after the tap has been handled.
        mEditLabel.setText(mAdapter.editMode()
                ? getString(R.string.menu_edit_done)
                : getString(R.string.menu_edit));

    }//end onClick

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        LOGD(TAG, "onstart drag");
        mItemTouchHelper.startDrag(viewHolder);
    }


    public FavouriteAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Number of items in the adapter, 0 if there is no adapter
     */
    public int adapterCount() {
        LOGD(TAG, "adapter null: " + (mAdapter == null));
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    /**
     * instantiate a new CursorLoader, for loading dataset from DB
     *
     * @param id   loader id
     * @param args any args to the sql query
     * @return a new CursorLoader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The default order is column data2, case-insensitive and ascending. A string stored under
        // pref_sort_order replaces it and is passed unchanged as the sort order.
        String sortOrder;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        sortOrder = "data2 COLLATE NOCASE ASC";
        if (prefs.contains(PREFERENCE_SORT_ORDER)) {
            sortOrder = prefs.getString(PREFERENCE_SORT_ORDER, sortOrder);
        }
        return new CursorLoader(getActivity(),
                FavouritesContract.Favourites.CONTENT_URI,
                FavouritesContract.Favourites.PROJ,
                null,
                null,
                sortOrder);
    }//end onCreateLoader

    /**
     * swap the new cursor of items and show empty if item count is 0
     * swap cursor then show/hide empty view
     *
     * @param newCursor
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
        // The cursor is swapped in before the empty check, so the adapter and the empty view stay
        // in step.
        mAdapter.swapCursor(newCursor);
        if (newCursor.getCount() == 0) {
            showEmptyView();
        } else {
            removeEmptyView();
        }
    }//end onLoadFinished

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }//end loader reset


    @Override
    public void restartLoader() {
        // Once the fragment is detached from its activity this does nothing.
        if (getActivity() != null)
            getLoaderManager().restartLoader(FAVS_LOADER_ID, null, this);
    }//end restartLoader

    /**
     * Remove the empty view
     */
    @Override
    public void removeEmptyView() {
        // hide the empty view, show the edit label and the divider
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        if (mEditLabel != null)
            mEditLabel.setVisibility(View.VISIBLE);
        if (mRootView != null) {
            final View divider = mRootView.findViewById(R.id.divider);
            divider.setVisibility(View.VISIBLE);
        }
    }//end removeEmptyView

    /**
     * Shows empty view when nothing to show
     */
    @Override
    public void showEmptyView() {
        // isAdded() guards the getString calls, which need an attached fragment.
        if (mContext != null && isAdded()) {
            String fontPath = "fonts/cbc-music.ttf";
            Typeface tfHeart = Typeface.createFromAsset(mContext.getAssets(), fontPath);
            Typeface tfDefault = Typeface.create("sans-serif-thin", Typeface.NORMAL);
            String emptyFavs = this.getString(R.string.empty_favourites);
            // The heart glyph gets its own typeface, and the text around it uses sans-serif-thin.
            // For example, if the heart sits at index 10 in a 20-character message, the spans
            // cover 0-10, 10-11 and 11-20. empty_favourites must contain heart_filled; otherwise
            // indexOf returns -1 and the span range is rejected.
            int tmpPosStart = emptyFavs.indexOf(this.getString(R.string.heart_filled));

            SpannableStringBuilder SS = new SpannableStringBuilder(this.getString(R.string.empty_favourites));
            SS.setSpan(new CustomTypefaceSpan("", tfDefault), 0, tmpPosStart, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            SS.setSpan(new CustomTypefaceSpan("", tfHeart), tmpPosStart, tmpPosStart + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            SS.setSpan(new CustomTypefaceSpan("", tfDefault), tmpPosStart + this.getString(R.string.heart_filled).length(), emptyFavs.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            emptyView.setText(SS);
            // show the empty view and hide the edit label
            emptyView.setVisibility(View.VISIBLE);
            if (mEditLabel != null)
                mEditLabel.setVisibility(View.GONE);
            // Remove divider
            final View divider = mRootView.findViewById(R.id.divider);
            // With no favourites there is nothing to edit, so edit mode is also forced off here.
            divider.setVisibility(View.GONE);

            // Update edit mode in shared pref
            // User can not edit if there are no favourites
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(FAV_EDIT_MODE, false).apply();
        }
    }



    /**
     * Edit mode has been enabled and user has changed selection.
     * Display a prompt to ensure the change is discarded.
     */
    private void promptDiscardEdit(final Bundle source) {
        // setCancelable(false) forces an explicit choice. Confirming clears the edit-mode
        // preference, resets the label and the list, and plays the item without calling
        // updateDB(), so any reordering made since entering edit mode is not written.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_Dialog_Alert);
        builder.setMessage(getString(R.string.menu_exit_prompt))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.menu_exit_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Update edit mode in shared pref
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(FAV_EDIT_MODE, false).apply();
                        mEditLabel.setText(getString(R.string.menu_edit));
                        setupRecyclerView();
                        // Play item
                        mMainPresenter.onPlayTapped(source);
                    }
                })
                .setNegativeButton(getString(R.string.menu_exit_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Dismiss and stay in edit mode
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


}//end FavouritesFragment
