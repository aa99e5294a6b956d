/*
 * Shows lineup rows from a Cursor as cards in a RecyclerView. Each bind reads named columns at the
 * cursor's current position and picks one genre to colour the card. It loads the artwork through
 * Fresco and copies the row's values into view tags, because the cursor moves on to other rows.
 * Card clicks and the heart toggle later turn those tags into a Bundle through putBundleArgs. No
 * rows show until swapCursor supplies a cursor, and the constructing activity must implement
 * WebRadioFragment.FavouriteChangeListener.
 */
package ca.cyletra.android.ui.content.lineup;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.models.Genre;
import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;
import ca.cyletra.android.utils.ColorUtils;
import ca.cyletra.android.utils.GenreHelper;
import ca.cyletra.android.utils.Helper;
import ca.cyletra.android.utils.LogUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class LineupCursorAdapter extends RecyclerView.Adapter<LineupCursorAdapter.LineupItemViewHolder>
        implements View.OnClickListener, Serializable {
    private static final String TAG = LogUtils.formatLogTag(LineupCursorAdapter.class);
    private final LayoutInflater mLayoutInflater;
    /**
     * Genre context of the whole lineup, handed to every bindData call so each card can choose the
     * genre that fits this lineup.
     */
    private final ArrayList<Genre> mGenreContext;
    /**
     * One Bundle is reused for every card click; each click overwrites the same play_ keys before
     * it is passed to the play callback.
     */
    private Bundle mPlayBtnArguments;
    /**
     * Taken from the activity by a cast in the constructor, and notified after every heart toggle.
     */
    private WebRadioFragment.FavouriteChangeListener mFavChangeListener;
    private FragmentActivity context;

    /**
     * Shared with the view holders: bindData reads whatever row the cursor is currently on, so it
     * must be positioned first.
     */
    private Cursor mCursor;
    private int mPreviousPosition = 0;
    private BasePresenter.PlaybuttonCallback mPlaybuttonListener;

    private String mLineupArtwork;
    /**
     * Container looked up after a heart toggle to find a visible LineupFragment and refresh its
     * favourites icon.
     */
    private int mMainFragContainerRes = R.id.fragment_main_container;

    /**
     * Fails fast with a ClassCastException, carrying the activity's string, when the activity does
     * not implement the favourite change interface.
     */
    public LineupCursorAdapter(FragmentActivity context, ArrayList<Genre> genreContext) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.mGenreContext = genreContext;
        this.mPlayBtnArguments = new Bundle();
        this.context = context;

        // Check that the activity is using the interface
        try {
            mFavChangeListener = (WebRadioFragment.FavouriteChangeListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Sets current click listener
     *
     * @param listener {@link ca.cyletra.android.ui.BasePresenter.PlaybuttonCallback}
     */
    public void setOnLineupItemClickListener(BasePresenter.PlaybuttonCallback listener) {
        // onClick calls this callback without a null check, so it has to be set before any card
        // can be tapped.
        mPlaybuttonListener = listener;
    }

    @Override
    public LineupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        final View view = mLayoutInflater.inflate(R.layout.item_lineup, parent, false);
        // The adapter listens on every card; the row data comes from the tags that bindData last
        // set on the view.
        view.setOnClickListener(this);
        return new LineupItemViewHolder(view, parent);
    }

    @Override
    public void onClick(View v) {
        // Fills the shared Bundle from the tapped card's tags, then hands it to the play callback.
        putBundleArgs(mPlayBtnArguments, v);
        mPlaybuttonListener.onPlayTapped(mPlayBtnArguments);
    }

    @Override
    public int getItemCount() {
        // A null cursor reports zero rows, so onBindViewHolder does not run before swapCursor is
        // called.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Copies the card's tags into play_ keys; used both for playback and as the record stored when
     * a row is added to favourites. A tag never set comes back as null and is stored as null.
     */
    private void putBundleArgs(Bundle bundle, View v) {
        bundle.putString("play_type", (String) v.getTag(R.integer.key_type));
        bundle.putString("play_source", (String) v.getTag(R.integer.key_source));
        bundle.putString("play_source_id", (String) v.getTag(R.integer.key_source_id));
        bundle.putString("play_title", (String) v.getTag(R.integer.key_title));
        bundle.putString("play_genre", (String) v.getTag(R.integer.key_genre));
        bundle.putString("play_genre_id", (String) v.getTag(R.integer.key_genre_id));
        // Holds the parsed genres of the item, which stay null when genre parsing threw.
        bundle.putSerializable("play_genre_list", (ArrayList<Genre>) v.getTag(R.integer.key_genre_context));
        bundle.putString("play_lineup_artwork", (String) v.getTag(R.integer.key_lineup_img));
        LogUtils.LOGD(TAG, "put bundle args integer key wtha artwork: " + v.getTag(R.integer.key_genre));
    }

    @Override
    public void onBindViewHolder(LineupItemViewHolder holder, int position) {
        // With a closed cursor nothing is rebound, so the recycled card keeps its previous
        // content.
        if (!mCursor.isClosed()) {
            mCursor.moveToPosition(position);
            holder.bindData(mGenreContext);
        }
    }

    /**
     * Holds one card's views plus the row values that outlive the bind, such as itemId, which
     * updateEQ reads up to 2.5 seconds later.
     */
    public class LineupItemViewHolder extends RecyclerView.ViewHolder {
        ViewGroup mParentView;
        int lineupMargin;
        int lineupCardMargin;
        /**
         * Card width in pixels from the dimension resource, used to request artwork scaled to the
         * card.
         */
        private double mLineupItemWidth;
        private String itemTitle;
        private String itemId;

        View mImgContainerView;
        TextView mGenre;
        TextView mTitle;
        TextView mFavourite;
        private SimpleDraweeView mImage;
        SimpleDraweeView mPlayStateOverlay;
        View mContainerView;
        View mGenreStripe;
        LinearLayout mBottomLine;
        private String mLineupId;

        public LineupItemViewHolder(View itemView, ViewGroup parentView) {
            super(itemView);
            mParentView = parentView;
            mLineupItemWidth = itemView.getContext().getResources().getDimension(R.dimen.lineupCardWidth);
            mContainerView = itemView;
            mImgContainerView = itemView.findViewById(R.id.ivImageContainer);
            mGenre = (TextView) itemView.findViewById(R.id.tvGenre);
            mTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            mFavourite = (TextView) itemView.findViewById(R.id.tvFavourite);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
            mPlayStateOverlay = (SimpleDraweeView) itemView.findViewById(R.id.ivPlayState);
            mGenreStripe = itemView.findViewById(R.id.genreStripe);
            mBottomLine = (LinearLayout) itemView.findViewById(R.id.llBottomLine);
        }

        private Context getContext() {
            return mContainerView.getContext();
        }

        /**
         * Precondition: mCursor is already moved to this holder's row.
         */
        public void bindData(ArrayList<Genre> lineupGenreContext) {
            LogUtils.LOGV(TAG, "bindData");
            // Raw genre text from column data16, parsed by GenreHelper into Genre objects.
            final String genres = mCursor.getString(mCursor.getColumnIndex("data16"));
            itemTitle = mCursor.getString(mCursor.getColumnIndex("data7"));
            // Same column as sourceId below; updateEQ compares it with the currently playing item
            // id.
            itemId = mCursor.getString(mCursor.getColumnIndex("data3"));
            ArrayList<Genre> itemGenres = null;
            Genre genre = null;
            try {
                itemGenres = GenreHelper.getGenres(genres);
                // Falls back to the item's first genre when none matches the context. An empty
                // list makes get(0) throw, which the catch swallows, leaving genre null.
                genre = GenreHelper.getContextualGenre(itemGenres, lineupGenreContext);
                if (genre == null && itemGenres != null)
                    genre = itemGenres.get(0);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage());
            }

            // Any parse failure or missing genre ends up as this placeholder, whose id "default"
            // turns off the label text and background below.
            if (genre == null)
                genre = new Genre("default", "");

            if (genre.getId().equalsIgnoreCase("default")) {
                mGenre.setText(null);
            } else {
                String genreName = genre.getName();
                String genreFormat = mContainerView.getResources()
                        .getString(R.string.description_format_genre);
                mGenre.setText(genreName);
                mGenre.setContentDescription(String.format(genreFormat, genreName));
            }

            ShapeDrawable genreBackground = new ShapeDrawable();
            // RoundRectShape takes eight values, an x and y radius for each of the four corners;
            // all use the same dimension, giving evenly rounded corners.
            float[] radii = new float[8];
            radii[0] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[1] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[2] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[3] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[4] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[5] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[6] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            radii[7] = mContainerView.getResources().getDimension(R.dimen.genre_border_radius);
            genreBackground.setShape(new RoundRectShape(radii, null, null));

            int genreColor = ColorUtils.getGenreColor(getContext(), genre.getId(), false);
            genreBackground.getPaint().setColor(genreColor);
            // Alpha 25 of 255 gives a faint tint, about 10%, behind the label, while the text
            // below uses the full genre colour.
            genreBackground.setAlpha(25);

            if (genre.getId().equalsIgnoreCase("default"))
                mGenre.setBackground(null);
            else
                mGenre.setBackground(genreBackground);

            mGenre.setTextColor(genreColor);
            mFavourite.setTextColor(genreColor);
            mGenreStripe.setBackgroundColor(genreColor);
            final String title = mCursor.getString(mCursor.getColumnIndex("data7"));
            mTitle.setText(title);

            final String img = mCursor.getString(mCursor.getColumnIndex("data12"));
            // The width is truncated to int, so for example 300.7 px asks for a 300 px image.
            final String imgUrl = Helper.getScaledImage(img, (int) mLineupItemWidth);
            final int position = mCursor.getPosition();
            LogUtils.LOGV(TAG, "position cursor : " + position);
            final String type = mCursor.getString(mCursor.getColumnIndex("data4"));
            final String source = mCursor.getString(mCursor.getColumnIndex("data5"));
            final String sourceId = mCursor.getString(mCursor.getColumnIndex("data3"));
            mLineupId = mCursor.getString(mCursor.getColumnIndex("data1"));
            final String rowId = mCursor.getString(mCursor.getColumnIndex("_id"));

            // The row's values are stored on the card because the cursor will have moved to other
            // rows by the time the card or heart is tapped.
            mContainerView.setTag(R.integer.key_position, position);
            mContainerView.setTag(R.integer.key_type, type);
            mContainerView.setTag(R.integer.key_source, source);
            mContainerView.setTag(R.integer.key_source_id, sourceId);
            mContainerView.setTag(R.integer.key_title, title);
            mContainerView.setTag(R.integer.key_genre, genre.getName());
            mContainerView.setTag(R.integer.key_genre_id, genre.getId());
            mContainerView.setTag(R.integer.key_genre_context, itemGenres);
            mContainerView.setTag(R.integer.key_lineup_id, mLineupId);
            mContainerView.setTag(R.integer.key_row_id, rowId);
            mContainerView.setTag(R.integer.key_lineup_img, imgUrl);

            final String fontPath = "fonts/cbc-music.ttf";
            // Custom font holding the heart glyphs shown in mFavourite.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            // Read back from the tag just set, so it equals sourceId (column data3).
            final String id = (String) mContainerView.getTag(R.integer.key_source_id);
            // isFavourite is captured when the card is bound for the heart shown. The click
            // listener below decides between add and remove from a fresh query.
            final PlaylistDatabase db = new PlaylistDatabase(getContext());
            final boolean isFavourite = db.isFavourite(id);
            mFavourite.setTypeface(tf);

            final String favourite = getContext().getString(R.string.heart_filled);
            final String nonFavourite = getContext().getString(R.string.heart_unfilled);

            // StateListAnimator exists only from API 21, so older devices get the heart with no
            // press animation.
            if (Build.VERSION.SDK_INT >= 21) {
                StateListAnimator animator = AnimatorInflater.loadStateListAnimator(
                        mContainerView.getContext(), R.drawable.favourite_selector);
                mFavourite.setStateListAnimator(animator);
            }
            mFavourite.setText(!isFavourite ? nonFavourite : favourite);
            // A new listener replaces the old one on each bind, so a recycled card acts on the row
            // it now shows.
            mFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Adds when the id is absent and removes when present, then updates the heart
                    // text to match.
                    if (!db.isFavourite(id)) {
                        LogUtils.LOGD(TAG, "id: " + id + ", is fav: " + isFavourite);
                        LogUtils.LOGD(TAG, "title: " + title);
                        // Add information to favourites
                        final Bundle favArgs = new Bundle();
                        // The favourite record is built from the same tags a play tap would use.
                        putBundleArgs(favArgs, mContainerView);
                        db.addToFavourites(favArgs);
                        mFavourite.setText(getContext().getString(R.string.heart_filled));
                    } else {
                        LogUtils.LOGD(TAG, "is already fav...");
                        db.removeFromFavourites(id);
                        mFavourite.setText(getContext().getString(R.string.heart_unfilled));
                    }
                    mFavChangeListener.onFavouriteChange();
                    // The favourites icon is refreshed with the table's row count only when the
                    // main container currently holds a LineupFragment.
                    Fragment frag = context.getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
                    if (frag instanceof LineupFragment) {
                        LineupFragment lineupFrag = (LineupFragment) frag;
                        lineupFrag.changeIconFavoris(db.getTotalNumberOfRowsFromTableFavourites());
                    }
                }
            });

            // The image request is made only for a non-blank URL; a blank one clears the image.
            if (imgUrl != null && !imgUrl.trim().equals(""))
                try {
                    // An unparsable URL is logged and the image cleared, the same result as a
                    // blank URL.
                    Uri imageUri = Uri.parse(imgUrl);
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
                    DraweeController draweeController =
                            Fresco.newDraweeControllerBuilder()
                                    .setOldController(mImage.getController())
                                    .setImageRequest(imageRequest)
                                    .build();
                    mImage.setController(draweeController);
                } catch (IllegalArgumentException e) {
                    LogUtils.LOGD(TAG, e.getMessage());
                    mImage.setController(null);
                }
            else
                mImage.setController(null);

            final String playFormat = mImage.getContext().getResources()
                    .getString(R.string.description_format_play);
            mPlayStateOverlay.setContentDescription(String.format(playFormat, title));
            // Reset to the play icon on every bind, since a recycled card may still show the EQ
            // animation of another row.
            mPlayStateOverlay.setBackgroundResource(R.drawable.asset_tile_play_66pt);
            // When no audio is playing yet, the check runs again after 2500 ms on a Handler for
            // the binding thread. At that point updateEQ reads itemId afresh, so it acts on
            // whichever row the holder shows by then.
            if (!CbcApplication.isAudioServicePlaying()) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateEQ();
                    }
                }, 2500);
            } else
                updateEQ();
        }

        /**
         * Update EQ icon animation once the view is loaded
         */
        void updateEQ() {
            // The playing item id comes from the "current_playlist_item" preferences (default "0")
            // and is matched against this card's data3 value.
            if (CbcApplication.isAudioServicePlaying()) {
                final SharedPreferences laststationpref = mImage.getContext().getSharedPreferences("current_playlist_item", 0);
                final String itemId = laststationpref.getString("current_item_id", "0");
                Log.d(TAG, "Current ItemId: " + itemId);
                if (this.itemId.equals(itemId)) {
                    mPlayStateOverlay.setBackgroundResource(R.drawable.asset_lineup_eq);
                    // The background is cast to AnimationDrawable, so asset_lineup_eq has to be a
                    // frame animation for this to work.
                    final AnimationDrawable anim = (AnimationDrawable) mPlayStateOverlay.getBackground();
                    anim.start();
                    mPlayStateOverlay.setContentDescription(String.format(mContainerView.getResources()
                                    .getString(R.string.description_format_playing),
                            itemTitle));
                }
            }
        }
    }

    /**
     * The previous cursor is replaced without being closed, and notifyDataSetChanged rebinds every
     * visible card from the new cursor.
     */
    public void swapCursor(Cursor newCursor) {
        mCursor = newCursor;
        notifyDataSetChanged();
    }

    public interface OnLineupItemClickedListener {
        void onClick(View view, int position, long id);
    }
}
