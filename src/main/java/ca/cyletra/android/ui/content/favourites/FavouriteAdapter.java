/*
 * Shows the user's favourite playlists as a list that can be reordered by dragging and deleted by
 * swiping. swapCursor copies each cursor row into a Bundle in mArrayList, and onBindViewHolder
 * reads those Bundles to fill each row's title, artwork and playing indicator; live entries take
 * their artwork from a live radio manager's current program instead. A drag reorders mArrayList in
 * memory only, and updateDB must be called afterwards to store the order. A swipe deletes the row
 * from the database at once and offers a Snackbar undo that re-inserts the saved Bundle; both
 * steps notify the loader callback and refresh the favourites icon of a LineupFragment found in
 * the main container.
 */
package ca.cyletra.android.ui.content.favourites;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.content.lineup.LineupFragment;
import ca.cyletra.android.utils.LogUtils;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavAdapterViewHolder>
                              implements View.OnLongClickListener,
                                        View.OnTouchListener,
                                        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Receives the tapped row's Bundle from the view holder's onClick.
     */
    private final FavouriteOnClickHandler mClickHandler;
    /**
     * Told after every removal and restore; showEmptyView runs when the last row is removed,
     * removeEmptyView on every restore.
     */
    private final FavouriteLoaderCallback mFavLoaderCallback;
    private final LongPressCallback mLongPress;
    /**
     * Kept so snackbarDismiss can close the undo bar from outside the swipe handler.
     */
    private Snackbar mSwipeSnackbar;


    public interface FavouriteOnClickHandler {
        void onClick(Bundle data);
    }

    public interface FavouriteLoaderCallback {
        void restartLoader();
        void showEmptyView();
        void removeEmptyView();
        void onFavouriteChange();
    }

    public interface LongPressCallback {
        void onLongPress(View view);
    }

    private static final String TAG = FavouriteAdapter.class.getSimpleName();

    private HashMap<String, Integer[]> mItemPositions = new HashMap<>();
    /**
     * Asked to start a drag when the handle of a row is pressed in edit mode.
     */
    private OnStartDragListener mDragStartListener;

    /**
     * Container searched for a LineupFragment whose favourites icon must follow the stored row
     * count.
     */
    private int mMainFragContainerRes = R.id.fragment_main_container;

    /**
     * Bundles in display order; stays null until swapCursor gets a non-null cursor, and until then
     * getItemCount returns 0 and binding does nothing.
     */
    private ArrayList<Bundle> mArrayList;
    /**
     * Set by onLongClick and cleared by onTouch on the following ACTION_UP.
     */
    private boolean isLongPressed = false;
    private FragmentActivity mContext;

    //Constructor
    FavouriteAdapter(FragmentActivity context, FavouriteOnClickHandler clickHandler, LongPressCallback longPress, FavouriteLoaderCallback favouriteLoaderCallback, OnStartDragListener dragStart) {
        mContext = context;
        mClickHandler = clickHandler;
        mLongPress = longPress;
        mFavLoaderCallback = favouriteLoaderCallback;
        mDragStartListener = dragStart;
    }


    @Override
    public FavAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView adds
        // the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.favourite_list_item, parent, false);
        view.setFocusable(true);

        return new FavAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FavAdapterViewHolder holder, int position) {

        if(mArrayList != null){
            Bundle plData = mArrayList.get(position);
            String plId = plData.getString("play_source_id");
            String plTitle = plData.getString("play_title");
            String plType = plData.getString("play_type");
            String plArt = plData.getString("play_lineup_artwork");
            String museDefaultId = mContext.getString(R.string.default_muse_radio_id);
            // For live entries the Muse default id keeps its stored title with Muse artwork, while
            // any other live id shows the on_air string with the current program's artwork.
            if(isLive(plType)){
                if(plId.equalsIgnoreCase(museDefaultId)) {
                    plArt = getMuseArtwork();
                }else{
                    plTitle = mContext.getString(R.string.on_air);
                    plArt = getProgramArtwork();
                }

                // Only live artwork is rewritten, and every "2x3" in the address becomes "1x1"; an
                // empty address from the managers has no match and stays empty.
                if (plArt.contains("2x3")) plArt = plArt.replace("2x3", "1x1");
            }

            holder.playlistName.setText(plTitle);
            // Null or empty artwork loads the default drawable, so a recycled row still gets a
            // fresh image request rather than keeping the previous one.
            if (!TextUtils.isEmpty(plArt)) {
                Picasso.with(mContext).load(plArt)
                        .fit()
                        .placeholder(R.drawable.asset_default_art)
                        .error(R.drawable.asset_player_error_art)
                        .into(holder.playlistImage);
            } else {
                Picasso.with(mContext).load(R.drawable.asset_default_art)
                        .fit()
                        .placeholder(R.drawable.asset_default_art)
                        .error(R.drawable.asset_player_error_art)
                        .into(holder.playlistImage);
            }

            // Defaults to "0" when nothing is stored, so then no row matches unless a favourite's
            // id is "0".
            SharedPreferences preferences = mContext.getSharedPreferences("current_playlist_item", 0);
            String currentItemId = preferences.getString("current_item_id", "0");

            // Read on every bind, so rows bound after the preference changes pick up the new mode.
            if(editMode()){
                LogUtils.LOGD(TAG, "editMOde");
                holder.mEq.setVisibility(View.INVISIBLE);
                holder.mDrag.setVisibility(View.VISIBLE);
                holder.mDrag.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        // The drag starts on the first touch of the handle; returning false lets
                        // the event reach the view's other handling.
                        if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                            mDragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });
            }else {
                // A recycled row may still carry the edit mode's handle and its drag listener.
                holder.mDrag.setVisibility(View.GONE);
                holder.mDrag.setOnTouchListener(null);
                // Only the row whose id matches the stored current item shows the indicator; a
                // null id never matches.
                if(plId != null && plId.equals(currentItemId)){
                    AudioService audioService = CbcApplication.getAudioService();

                    // With no audio service the bind ends here, before the listener and alpha
                    // steps at the end of the method.
                    if(audioService == null) return;

                    holder.mEq.setVisibility(View.VISIBLE);
                    // The background is set before it is fetched and started, and the cast relies
                    // on that drawable being an AnimationDrawable.
                    if(audioService.isPlaying()){
                        holder.mEq.setBackgroundResource(R.drawable.asset_header_eq);

                        AnimationDrawable anim = (AnimationDrawable) holder.mEq.getBackground();
                        anim.start();

                        String description = String.format(mContext.getResources().getString(R.string.description_format_playing), plTitle);
                        holder.mEq.setContentDescription(description);
                    }
                    else if(audioService.isPaused() || audioService.isNetworkDisconnected()){
                        holder.mEq.setBackgroundResource(R.drawable.asset_header_eq_44pt);
                        holder.mEq.setContentDescription(String.format(mContext.getString(R.string.description_format_play), plTitle));
                    }
                }else{
                    holder.mEq.setVisibility(View.INVISIBLE);
                }
            }

            // Replaces the holder's own long-click listener from its constructor, since a view
            // keeps only one.
            holder.itemView.setOnLongClickListener(this);
            holder.itemView.setAlpha(1f);
        }
    }

    /**
     * Returns "" when the manager or its current program is missing, which the bind code turns
     * into the default art.
     */
    private String getProgramArtwork() {
        CbcLiveRadioManager radioMnr = CbcApplication.sLiveRadioManager;
        if(radioMnr == null || radioMnr.getCurrentProgram() == null) return "";


        return radioMnr.getCurrentProgram().getProgramArtwork();


    }

    private String getMuseArtwork() {
        CbcLiveRadioManager radioMnr = CbcApplication.sMuseRadioManager;
        if(radioMnr == null || radioMnr.getCurrentProgram() == null) return "";


        return radioMnr.getCurrentProgram().getProgramArtwork();
    }

    /**
     * Exact, case-sensitive match against three type strings; null is never live.
     */
    private boolean isLive(String plType) {
        return plType != null && (plType.equals("LIVE_AUDIO") || plType.equals("Radio en continu") ||
                plType.equals("Diffusion en direct") );
    }

    @Override
    public boolean onLongClick(View view) {
        // Lets onTouch restore the row's alpha when the finger lifts after a long press.
        isLongPressed = true;
        mLongPress.onLongPress(view);
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view handles the event first so its clicks and long presses still work; only the
        // release after a long press is consumed.
        view.onTouchEvent(motionEvent);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && isLongPressed) {
            view.setAlpha(1);
            isLongPressed = false;
            return true;
        }
        return false;
    }

    @Override
    public void onPositionChanged(RecyclerView.ViewHolder viewHolder, int fromPos, int toPos) {
        mItemPositions.clear();

        LogUtils.LOGD(TAG, "onPosChanged from to " + fromPos + " " + toPos);
        // Moves reaching past the last row are ignored and leave the list unchanged.
        if(fromPos >= getItemCount() || toPos >= getItemCount()) return;

        // Adjacent swaps shift the row one step at a time: moving 1 to 3 in [A, B, C, D] gives [A,
        // C, B, D] then [A, C, D, B].
        if(fromPos < toPos){
            for(int i = fromPos ; i < toPos ; i++){
                Collections.swap(mArrayList, i, i + 1);
            }

        }else{
            for(int i = fromPos ; i > toPos ; i--){
                Collections.swap(mArrayList, i, i - 1);
            }
        }

        // One move notification matches the single item that changed place, with the rows between
        // shifting by one.
        notifyItemMoved(fromPos, toPos);
        // The new row order reaches the database, and the stored sort order, only through
        // updateDB.
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, final int position) {
        if(!(viewHolder instanceof FavAdapterViewHolder)) return;

        // The same Bundle is kept so undo re-inserts it with its original keys at its old index.
        final Bundle backUp = mArrayList.get(position);

        // The database row is deleted now rather than when the Snackbar closes, so undo must add
        // it back.
        removeItem(position);

        mSwipeSnackbar = Snackbar.make(mContext.findViewById(R.id.favouritesMainView), mContext.getString(R.string.playlist_deleted), Snackbar.LENGTH_LONG);
        mSwipeSnackbar.setAction(mContext.getString(R.string.undo_delete_favourite), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-inserted at the index it was swiped from.
                restoreItem(backUp, position);
                snackbarDismiss();
            }
        });
        mSwipeSnackbar.setActionTextColor(Color.YELLOW);
        mSwipeSnackbar.show();

    }


    /**
     * Closes the undo bar only while it is still showing; does nothing before the first swipe.
     */
    void snackbarDismiss(){
        if(mSwipeSnackbar != null && mSwipeSnackbar.isShown()){
            mSwipeSnackbar.dismiss();
        }
    }

    /**
     * Always writes the same fixed order string to pref_sort_order.
     */
    private void setSortOrder() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String sortOrder;
        sortOrder = "data8 ASC";

        prefs.edit().putString("pref_sort_order", sortOrder).apply();
    }

    /**
     * Deletes every stored favourite and writes the list back in its current order, storing each
     * index in play_order_number. For example, [A, B, C] are stored with orders 0, 1 and 2. This
     * also changes the Bundles held in mArrayList, and the list is then sorted by that order.
     */
    void updateDB(){
        // Clearing the table first is what lets the loop below write each row once, in list order.
        PlaylistDatabase db= new PlaylistDatabase(mContext);
        db.removeFavouritesList();

        for (int i =0; i < mArrayList.size() ; i++) {
            Bundle playlist = mArrayList.get(i);
            playlist.putInt("play_order_number", i);

            db.addToFavourites(playlist);
        }
        setSortOrder();
    }

    /**
     * The id is read before the Bundle is removed, because getPlaylistId looks it up by this
     * position.
     */
    private void removeItem(int pos){
        PlaylistDatabase db = new PlaylistDatabase(mContext);
        db.removeFromFavourites(getPlaylistId(pos));

        mArrayList.remove(pos);
        notifyItemRemoved(pos);

        mFavLoaderCallback.onFavouriteChange();

        // Shows the empty view as soon as the last row goes.
        if(mArrayList.size() == 0) mFavLoaderCallback.showEmptyView();

        Fragment lineupFragment = mContext.getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
        // The count passed on is read from the database after the delete, so the icon reflects the
        // stored total.
        if(lineupFragment instanceof LineupFragment) {
            ((LineupFragment) lineupFragment).changeIconFavoris(db.getTotalNumberOfRowsFromTableFavourites());
        }
    }

    private void restoreItem(Bundle playlistInfo, int pos){
        PlaylistDatabase db = new PlaylistDatabase(mContext);
        // The Bundle still carries the play_order_number it had when it was swiped.
        db.addToFavourites(playlistInfo);

        // pos must not exceed the list size at undo time.
        mArrayList.add(pos, playlistInfo);
        notifyItemInserted(pos);
        mFavLoaderCallback.onFavouriteChange();
        mFavLoaderCallback.removeEmptyView();

        Fragment lineupFragment = mContext.getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
        if(lineupFragment instanceof LineupFragment) {
            ((LineupFragment) lineupFragment).changeIconFavoris(db.getTotalNumberOfRowsFromTableFavourites());
        }
    }

    /**
     * Null only when the list is empty; otherwise pos must be a valid index.
     */
    private String getPlaylistId(int pos){
        return mArrayList.isEmpty() ? null : mArrayList.get(pos).getString("play_source_id");
    }
    /**
     * Copies the cursor's current row into a Bundle, mapping data1 to the id, data2 title, data3
     * artwork, data4 source, data5 type, data6 genre and data7 genre id. Returns null for a null
     * or closed cursor, which swapCursor would add to the list as is.
     */
    private Bundle getBundledCursorPlaylistData(Cursor cursor){
        Bundle playlistArgs;
        int plTitle, plId, plSource, plType, plGenre, plGenreID, plArtwork;

        if (cursor == null || cursor.isClosed()) {
            return null;
        } else {
            playlistArgs = new Bundle();

            plId = cursor.getColumnIndex("data1");
            plSource = cursor.getColumnIndex("data4");
            plType = cursor.getColumnIndex("data5");
            plGenre = cursor.getColumnIndex("data6");
            plGenreID = cursor.getColumnIndex("data7");
            plArtwork = cursor.getColumnIndex("data3");
            plTitle = cursor.getColumnIndex("data2");

            String title = cursor.getString(plTitle);
            String id = cursor.getString(plId);
            String source = cursor.getString(plSource);
            String type = cursor.getString(plType);
            String genre = cursor.getString(plGenre);
            String genreId = cursor.getString(plGenreID);
            String artwork = cursor.getString(plArtwork);

            playlistArgs.putString("play_type", type);
            playlistArgs.putString("play_source", source);
            playlistArgs.putString("play_source_id", id);
            playlistArgs.putString("play_title", title);
            playlistArgs.putString("play_genre", genre);
            playlistArgs.putString("play_genre_id", genreId);
            playlistArgs.putString("play_lineup_artwork", artwork);
            // The order comes from the row's cursor position, so the third row read gets 2
            // whatever was stored.
            playlistArgs.putInt("play_order_number", cursor.getPosition());

            return playlistArgs;
        }
    }

    @Override
    public int getItemCount() {
        LogUtils.LOGD(TAG, "getItCOunt arraylist null " + (mArrayList == null));

        return mArrayList != null ? mArrayList.size() : 0;
    }

    /**
     * A null cursor is ignored and the previous list stays; otherwise a new list replaces the old
     * one. An empty cursor is already after its last row once moveToFirst runs, which leaves the
     * list empty.
     */
    void swapCursor(final Cursor newCursor){
        if(newCursor!= null){
            mArrayList = new ArrayList<>(newCursor.getCount());

            newCursor.moveToFirst();
            while(!newCursor.isAfterLast()){

                mArrayList.add(getBundledCursorPlaylistData(newCursor));

                newCursor.moveToNext();
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Edit mode is off unless the preference is stored as true.
     */
    protected boolean editMode(){
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("pref_edit_mode", false);
    }

    public class FavAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public RelativeLayout viewBackground;
        public RelativeLayout viewForeground;
        private CircleImageView playlistImage;
        private TextView playlistName;
        private ImageButton mEq, mDrag;

        FavAdapterViewHolder(View view) {
            super(view);
            viewBackground = (RelativeLayout) view.findViewById(R.id.favItemDeleteView);
            viewForeground = (RelativeLayout) view.findViewById(R.id.favItemForegroundView);
            playlistImage = (CircleImageView) view.findViewById(R.id.imageViewFavPlaylist);
            playlistName = (TextView) view.findViewById(R.id.textViewFavPlaylist);

            mEq = (ImageButton) view.findViewById(R.id.equalizer);
            mDrag = (ImageButton) view.findViewById(R.id.favDragButton);

            // The click goes to this holder; its long-click listener is replaced each time the
            // adapter binds the row.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Consumes the long press without acting, for as long as this listener is the one set.
            return true;
        }

        @Override
        public void onClick(View view) {
            try {
                // The position is read at click time, so it follows drags and removals made since
                // the row was bound.
                Bundle playlistArgs = mArrayList.get(this.getAdapterPosition());
                if (playlistArgs != null) mClickHandler.onClick(playlistArgs);
            } catch (ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            }
        }
    }


}
