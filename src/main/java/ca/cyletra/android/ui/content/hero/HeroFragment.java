/*
 * Shows one featured item (live radio, web radio, first-play audio, or live or on-demand video)
 * from the argument Bundle read in onCreate, with its title, subtitles, artwork, favourite toggle
 * and play button. onAttach builds a HeroPresenter from the host activity's MainContract
 * presenter. The fragment sends it play taps and requests for program titles, station regions and
 * first-play metadata, and the presenter answers through the HeroContract.View update methods.
 * Favourite state is read and written through PlaylistDatabase. The play icon depends on the
 * shared AudioService and a saved current item id. onResume and onDestroy call the presenter
 * without a null check, so the host activity must implement MainContract.View.
 */
package ca.cyletra.android.ui.content.hero;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.content.lineup.LineupFragment;
import ca.cyletra.android.ui.player.audio.WebRadioFragment;
import ca.cyletra.android.ui.station.StationDialogFragment;
import ca.cyletra.android.utils.Helper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;

/**
 * Also acts as the web radio player's FavouriteChangeListener, so a favourite change made in the
 * player repaints this fragment's button.
 */
public class HeroFragment extends Fragment implements HeroContract.View, WebRadioFragment.FavouriteChangeListener {

    private static final String TAG               = HeroFragment.class.getSimpleName();
    /**
     * Argument keys for the Bundle given to newInstance. KEY_SOURCE and KEY_DESCRIPTION must hold
     * non-null values, because onCreate and the source predicates call methods on them directly.
     */
    public static final String  KEY_ITEM_ID       = "key_item_id";
    public static final String  KEY_TYPE          = "key_type";
    public static final String  KEY_TITLE         = "key_title";
    public static final String  KEY_GENRE         = "key_genre";
    public static final String  KEY_GENRE_ID      = "key_genre_id";
    public static final String  KEY_DESCRIPTION   = "key_description";
    public static final String  KEY_IMAGE_URL     = "key_image_url";
    public static final String  KEY_SOURCE        = "key_source";
    public static final String  KEY_KICKER        = "key_kicker";
    public static final String  KEY_LINEUP_ID       = "key_lineup_id";
    public static final String  KEY_PAGER_HEIGHT  = "key_pager_height";

    public static final String  KEY_PLAYBACK_STATE= "key_playback_state";

    private boolean             debug             = false;
    /**
     * Item id: the favourites key in PlaylistDatabase, and compared with the saved current item id
     * to decide which play icon to show.
     */
    private String              mId;
    /**
     * Source token that picks the hero kind through the is* predicates. Every layout decision in
     * onCreateView depends on it.
     */
    private String              mSource;
    private String              mTitle;
    private String              mGenreName;
    private String              mGenreId;
    private String              mType;
    private String              mDescription;
    private String              mImageUrl;
    private String              mKicker;
    private String              mPlaybackState;
    private int                 mPagerHeight;
    private TextView            mTvSubTitle;
    /**
     * Container in which the lineup fragment is looked up after a favourite toggle, so its
     * favourites count can be refreshed.
     */
    private int                 mMainFragContainerRes= R.id.fragment_main_container;

    /**
     * Created in onAttach; it stays null if the host activity does not implement
     * MainContract.View.
     */
    private HeroContract.Presenter mHeroPresenter;

    // UI references
    private TextView                    mHeroContentTypeTitle;
    private TextView                    mSubtitle;
    private TextView                    mSubtitle2;
    private TextView                    mCaret;
    private TextView                    mSubkicker;
    private TextView                    mTvFavourite;
    private TextView                    mTvTitle;
    private SimpleDraweeView            mImage;
    private View                        mHeroFrame;
    private View                        playStateFrame;
    private LinearLayout                mRegionSelector;
    private ImageView                   ivPlayState;
    /**
     * Kept in a field so the dismiss callback closes the same dialog instance that was shown.
     */
    private StationDialogFragment       stationSelectorDialog;

    /**
     * Re-reads the favourite state from the database so this button matches a change made
     * elsewhere.
     */
    @Override
    public void onFavouriteChange() {
        setupFavouriteButton();
    }

    /**
     * The arguments are read in onCreate, so they must already be set when the fragment is
     * created.
     */
    public static HeroFragment newInstance(Bundle args) {
        HeroFragment f = new HeroFragment();
        f.setArguments(args);
        return f;
    }
    @Override
    public void onStart() {
        super.onStart();
        LOGD(TAG, TAG+" onStart() Called. - Marlo");
    }

    /**
     * Runs before onCreate and onCreateView, so the presenter already exists when view setup
     * passes it the live and first-play flags.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOGD(TAG, TAG+" onAttach() Called. - Marlo");
        if (context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View) context;
            instantiatePresenter(mainView.getPresenter());
        } else {
            LOGE(TAG, "Activity doesn't implement MainContract.View");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGD(TAG, TAG+" onCreate() Called. - Marlo");
        // Reads every display field from the arguments once. Later updates change only the views,
        // plus mImageUrl in updateProgramMeta.
        Bundle args = getArguments();
        mId = args.getString(KEY_ITEM_ID);
        mType = args.getString(KEY_TYPE);
        mTitle = args.getString(KEY_TITLE);
        mGenreName = args.getString(KEY_GENRE);
        mGenreId = args.getString(KEY_GENRE_ID);
        LOGD(TAG, "HeroImageUrl: " + args.get(KEY_IMAGE_URL));
        mDescription = args.getString(KEY_DESCRIPTION);
        // Removes exactly the lowercase paragraph tags, so "<p>Hello</p>" becomes "Hello". Any
        // other markup is left in place.
        mDescription = mDescription.replace( "<p>", "" );
        mDescription = mDescription.replace( "</p>", "" );
        mImageUrl = args.getString(KEY_IMAGE_URL);
        mSource = args.getString(KEY_SOURCE);
        mKicker = args.getString(KEY_KICKER);

        LOGD(TAG, "oncreate, KICKER; " + mKicker);

        LOGD(TAG, "====== HERO ======= onCreate current image :" + mImageUrl);
        mPlaybackState = args.getString(KEY_PLAYBACK_STATE);

        mPagerHeight = 100;
    }

    /**
     * Returns the item id for any source type, not only live radio.
     */
    @Override
    public String getHeroLiveRadioId(){
        return mId;
    }
    /**
     * Each predicate compares mSource with fixed tokens, ignoring case. The two video predicates
     * each accept two tokens. A source matching none of them gets the generic layout in
     * onCreateView.
     */
    public boolean isLiveRadio() { return mSource.equalsIgnoreCase("LIVE_AUDIO"); }
    public boolean isWebRadio() { return mSource.equalsIgnoreCase("ON_DEMAND_AUDIO"); }
    public boolean isFirstPlay() { return mSource.equalsIgnoreCase("ON_DEMAND_FP_AUDIO"); }
    public boolean isLiveVideo() { return mSource.equalsIgnoreCase("LIVE_VIDEO")  || mSource.equalsIgnoreCase("YOUTUBE_LIVE_VIDEO");}
    public boolean isOnDemandVideo() { return mSource.equalsIgnoreCase("ON_DEMAND_VIDEO") || mSource.equalsIgnoreCase("YOUTUBE_VIDEO");}

    /**
     * Matched against the title, ignoring case. Used only inside the web radio branch to choose
     * special header texts.
     */
    public boolean isRadio3() { return mTitle.equalsIgnoreCase("radio 3"); }
    public boolean isSonica() { return mTitle.equalsIgnoreCase("sonica"); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOGD(TAG, TAG+" onCreateView() Called. - Marlo");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hero, container, false);

        mTvTitle = (TextView) view.findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
        mCaret = (TextView) view.findViewById(R.id.tvCaret);
        mSubkicker = (TextView) view.findViewById(R.id.tvSubKicker);
        mTvFavourite = (TextView) view.findViewById(R.id.tvFavourit);
        playStateFrame = view.findViewById(R.id.playStateFrame);
        ivPlayState = (ImageView) view.findViewById(R.id.ivPlayState);

        // Paints the button from the database before the click listener exists, so the first frame
        // already shows the right state.
        setupFavouriteButton();
        // The animation is loaded once and replayed on every tap.
        final Animation favAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.favourite_anim_hero);
        mTvFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTvFavourite.startAnimation(favAnimation);
                PlaylistDatabase playlistDb = new PlaylistDatabase(getActivity());
                Bundle favArgs = new Bundle();
                putBundleArgs(favArgs);
                // Prefers the album art the database holds for this title and falls back to the
                // hero URL. Every "2x3" in the result is then changed to "1x1", so ".../2x3/a.jpg"
                // is stored as ".../1x1/a.jpg".
                String imgUrl = playlistDb.heroPlayerAlbumArt(getActivity(),mTitle);
                if ( imgUrl==null || imgUrl.isEmpty() ) {
                    imgUrl = mImageUrl;
                }
                if ( imgUrl != null && imgUrl.contains("2x3") ) {
                    imgUrl = imgUrl.replace("2x3","1x1");
                }
                // Overrides the hero URL that putBundleArgs put under this key, so the favourite
                // keeps the square artwork.
                favArgs.putString("play_lineup_artwork", imgUrl );
                // Toggles the favourite: adds it when absent, otherwise removes it by id. The
                // button is then repainted from the database.
                if (!playlistDb.isFavourite(mId)) {
                    playlistDb.addToFavourites(favArgs);
                } else {
                    playlistDb.removeFromFavourites(mId);
                }
                setupFavouriteButton();

                // Only when the main container currently holds the lineup is it given the new
                // favourites row count, so its icon stays in step.
                Fragment lineupFragment = getActivity().getSupportFragmentManager().findFragmentById(mMainFragContainerRes);
                if (lineupFragment instanceof LineupFragment)
                {
                    ((LineupFragment) lineupFragment).changeIconFavoris(playlistDb.getTotalNumberOfRowsFromTableFavourites());
                }
            }
        });

        // For live radio and first play the title is left blank here and filled later through
        // updateHeroTitle or updateProgramMeta.
        if (!isLiveRadio() && !isFirstPlay())
        {
            mTvTitle.setText(mTitle);
        }

        mHeroContentTypeTitle = (TextView) view.findViewById(R.id.heroTitle);
        mSubtitle = (TextView) view.findViewById(R.id.heroSubtitle);
        mSubtitle2 = (TextView) view.findViewById(R.id.heroSubtitle2);
        mRegionSelector = (LinearLayout)view.findViewById(R.id.regionSelector);
        // Hidden by default. Only the live radio branch below can show it, for one specific
        // station id.
        mSubtitle2.setVisibility(View.GONE);

        // Exactly one of these four branches sets the header: live radio, video of either kind,
        // first play, or everything else.
        if (isLiveRadio()){
            mHeroContentTypeTitle.setText(mTitle);
            mSubtitle.setText(R.string.on_air);
            mTvSubTitle.setVisibility(View.GONE);
            mCaret.setVisibility(View.VISIBLE);
            mSubkicker.setVisibility(View.GONE);

            CbcApplication app = CbcApplication.getInstance();
            // For the station whose id matches the resource default, the region subtitle and caret
            // are hidden and a fixed tagline is shown instead.
            if (mId.equals(app.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
                mCaret.setVisibility(View.GONE);
                mSubtitle2.setText("Votre radio de musique classique");
                mSubtitle2.setVisibility(View.VISIBLE);
                mSubtitle.setVisibility(View.GONE);
            }

            // Tells the presenter this hero is live, which its later calls can rely on. It is
            // skipped when no presenter exists.
            if (null!=mHeroPresenter) {
                mHeroPresenter.setIsLiveHero(true);
            }
        }
        else if (isLiveVideo() || isOnDemandVideo()){
            mHeroContentTypeTitle.setText(R.string.hero_title_live_video);
            mSubtitle.setText(R.string.hero_subtitle_live_video);
            mTvSubTitle.setText(mKicker);
            mCaret.setVisibility(View.GONE);
            mSubkicker.setVisibility(View.GONE);
        }
        else if (isFirstPlay()){
            mHeroContentTypeTitle.setText(R.string.hero_title_firstplay);
            // hide the play button if FP
            playStateFrame.setVisibility(View.GONE);
            // allow fpsubtitle if it exists
            mSubtitle.setVisibility(View.VISIBLE);
            mCaret.setVisibility(View.GONE);
            mTvSubTitle.setVisibility(View.VISIBLE);
            mSubkicker.setVisibility(View.VISIBLE);
        }
        else{
            mSubtitle.setVisibility(View.GONE);
            mCaret.setVisibility(View.GONE);
            mTvSubTitle.setVisibility(View.GONE);
            mSubkicker.setVisibility(View.GONE);
        }
        // A separate check outside the chain above, so for web radio it replaces whatever header
        // text was set earlier.
        if (isWebRadio()){
            if (isRadio3()){
                mHeroContentTypeTitle.setText("CBC Radio 3");
                mSubtitle.setText("Breaking New Sound");
            } else if (isSonica()){
                mHeroContentTypeTitle.setText("CBC Music : Sonica");
                mSubtitle.setText("New. Music. First.");
            } else {
                mHeroContentTypeTitle.setText(R.string.hero_title_webradio);
                mSubtitle.setText(R.string.hero_subtitle_webradio);
            }
        }
        // Gives the presenter the first-play flag and id before the layout listener calls
        // loadFirstPlayMeta.
        if (isFirstPlay()){
            LOGD(TAG, "HERO FRAGMENT is a FIRSTPLAY");
            if (mHeroPresenter != null) {
                mHeroPresenter.setIsFpHero(true);
                mHeroPresenter.setFpId(mId);
            }
        }


        ShapeDrawable roundRectShape = new ShapeDrawable();

        float[] radiusesLive = new float[]{
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius),
                getActivity().getResources().getDimension(R.dimen.genre_border_radius)};

        LOGD(TAG,"GenreId : "+ mGenreId);
        LOGD(TAG,"GenreName : "+ mGenreName);

        mImage = (SimpleDraweeView) view.findViewById(R.id.ivImage);

        mHeroFrame = view.findViewById(R.id.heroFrame);
        final ViewTreeObserver viewTreeObserver = mHeroFrame.getViewTreeObserver();

        final View heroInfoFrame = view.findViewById(R.id.heroInfoFrame);

        final View heroInfoContainer = view.findViewById(R.id.heroInfoContainer);
        final View heroTitleContainer = view.findViewById(R.id.heroTitleContainer);

        // Stores the item metadata on the play frame as view tags keyed by integer resource ids,
        // so code holding only the view can read it.
        playStateFrame.setTag(R.integer.key_type, mType);
        playStateFrame.setTag(R.integer.key_source_id, mId);
        playStateFrame.setTag(R.integer.key_title, mTitle);
        playStateFrame.setTag(R.integer.key_genre, mGenreName);
        playStateFrame.setTag(R.integer.key_genre_id, mGenreId);
        playStateFrame.setTag(R.integer.key_source,mSource);

        // The description is tagged only for live video, matching the extra argument the click
        // handler adds.
        if (isLiveVideo()){
            playStateFrame.setTag(R.integer.key_description, mDescription);
        }
        // Builds the same play_* arguments as the favourite toggle, adds the description for live
        // video, and hands them to the presenter, which starts playback.
        playStateFrame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                Bundle arguments = new Bundle();
                putBundleArgs(arguments);
                if (isLiveVideo()) {
                    arguments.putString("play_description", mDescription);
                }
                mHeroPresenter.onPlayTapped(arguments);

            }
        });
        // Waits for a layout pass that gives the hero frame a non-zero size. Both the image resize
        // and the info split below need measured sizes.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mHeroFrame.getMeasuredWidth();
                int height = mHeroFrame.getMeasuredHeight();
                if (width > 0 && height > 0) {
                    // Removes itself on the first measured pass, so the loads and resizing below
                    // run only once per view.
                    mHeroFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Live players
                    if (isLiveRadio() && (null!=mHeroPresenter)) {
                        mHeroPresenter.setProgramTitle();
                        mHeroPresenter.loadStationsRegions();
                    }
                    // First play meta
                    if (isFirstPlay() && (null!=mHeroPresenter)) {
                        mHeroPresenter.loadFirstPlayMeta(mId, mDescription);
                    }
                    LOGD(TAG, "Herofrag mImageUrl : " + mImageUrl);

                    // skip setting hero image if empty
                    if (mImageUrl != null && !mImageUrl.trim().equals("")) {
                        // Normalises any size segment to the 2x3 variant, for example
                        // ".../16x9/a.jpg" becomes ".../2x3/a.jpg". The pattern needs a slash on
                        // both sides.
                        String imageUrl = mImageUrl.replaceAll("/\\d+x\\d+/", "/2x3/");
                        updateHeroImage(imageUrl);
                        LOGD(TAG, "======HERO ======= current image :" + imageUrl);
                    }

                    int heroInfoFrameHeight = heroInfoFrame.getHeight();
                    LOGD(TAG, "heroInfoFrameHeight : " + heroInfoFrameHeight);

                    int heroInfoPaddingTop = heroInfoFrame.getPaddingTop();
                    int heroInfoPaddingBottom = heroInfoFrame.getPaddingBottom();

                    LOGD(TAG, "heroInfoPaddingTop : " + heroInfoPaddingTop);
                    LOGD(TAG, "heroInfoPaddingBottom : " + heroInfoPaddingBottom);

                    int heroTitleContainerHeight = heroTitleContainer.getHeight();
                    LOGD(TAG, "heroTitleContainerHeight : " + heroTitleContainerHeight);

                    // Half of the frame's inner height left after the title. For example, a 400 px
                    // frame with 20 px padding top and bottom and a 120 px title gives
                    // (400-20-20-120)/2 = 120. Integer division truncates, and the result is
                    // negative when the title fills more than the inner height.
                    int bottomPartHeight = (heroInfoFrameHeight - heroInfoPaddingTop - heroInfoPaddingBottom - heroTitleContainerHeight) / 2;
                    LOGD(TAG, "bottomPartHeight : " + bottomPartHeight);

                    LOGD(TAG, "heroInfoContainerHeight : " + heroInfoContainer.getHeight());

                    ViewGroup.LayoutParams heroInfoContainerParams = heroInfoContainer.getLayoutParams();
                    heroInfoContainerParams.height = bottomPartHeight;

                    // The params are set again after changing them so the view is laid out with
                    // the new height.
                    heroInfoContainer.setLayoutParams(heroInfoContainerParams);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGD(TAG,"onViewCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        LOGD(TAG,"onViewStateRestored");
    }


    /**
     * Fills the play_* keys shared by the play and favourite actions. The artwork key holds the
     * current hero URL, which updateProgramMeta may have replaced.
     */
    private void putBundleArgs(Bundle arguments) {
        arguments.putString("play_source", mSource);
        arguments.putString("play_type", mType);
        arguments.putString("play_source_id", mId);
        arguments.putString("play_title", mTitle);
        arguments.putString("play_genre", mGenreName);
        arguments.putString("play_genre_id", mGenreId);
        arguments.putString("play_lineup_artwork",mImageUrl);
    }

    /**
     * First-play items get no favourite button. For other items the font is loaded from assets on
     * every call and the database decides between an outlined white button and a filled white one
     * with black text.
     */
    private void setupFavouriteButton() {
        if (isFirstPlay()  ) {
            mTvFavourite.setVisibility(View.GONE);
        } else {

            String fontPath = "fonts/cbc-music.ttf";
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), fontPath);

            LOGD(TAG,"on Air(?) id mPlId: "+ mId);
            mTvFavourite.setTypeface(tf);
            PlaylistDatabase db = new PlaylistDatabase(getActivity());
        if (!db.isFavourite(mId)) {
            mTvFavourite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_transparent));
            mTvFavourite.setText(getString(R.string.add_favourite,getString(R.string.heart_unfilled)));
            mTvFavourite.setTextColor(Color.WHITE);
        } else {
            mTvFavourite.setText(getString(R.string.is_favourite,getString(R.string.heart_filled)));
            mTvFavourite.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_white));
            mTvFavourite.setTextColor(Color.BLACK);
        }
        }
    }

    /***
     * Refresh the play state, checking again after a delay if not playing
     */
    public void refreshHeroFragment(){
        LOGD(TAG, "Refreshing Fragment! - Marlo");
        LOGD(TAG, "Refreshing Fragment! - CbcApplication.getAudioService().isPlaying() "+ CbcApplication.isAudioServicePlaying());
        LOGD(TAG, "Refreshing Fragment! - ivPlayState != null "+ (ivPlayState != null));

        // Updates the icon now. If the service exists but is not playing, or its network is down,
        // the icon is checked once more after 2500 ms so that playback which is still starting is
        // picked up. A missing service gets only the immediate attempt.
        AudioService audioService = CbcApplication.getAudioService();
        updateEQ();

        if (audioService!=null && (!audioService.isPlaying() || audioService.isNetworkDisconnected())) {
            LOGD(TAG,"not playing waiting... ");
            // The Handler is bound to the calling thread's looper. The delayed task is never
            // cancelled, but updateEQ checks isAdded before touching views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateEQ();
                }
            }, 2500);
        }

    }
    /***
     * check if current item playing == this
     */
    @Override
    public void updateEQ() {
        // Picks the play-state icon. A missing service triggers a bind request and leaves the icon
        // unchanged for this call.
        AudioService audioService = CbcApplication.getAudioService();
        LOGD(TAG,"waited playing? ... "+  CbcApplication.isAudioServicePlaying());

        //try to re-init the AudioService
        if (audioService==null) {
            CbcApplication.getInstance().bindService();
        }

        if (isAdded() && ivPlayState != null && audioService != null) {
            // Checks run in order: a disconnected network shows the play icon even if the service
            // reports playing, then playing this item shows the animated equaliser, and anything
            // else shows the play icon.
            if (audioService.isNetworkDisconnected()){
                LOGD(TAG, "heroEq disconnect");
                ivPlayState.setImageDrawable(ContextCompat.getDrawable(CbcApplication.getInstance(), R.drawable.asset_player_play_88pt));
                ivPlayState.setContentDescription(String.format(getString(R.string.description_format_play), mTitle));
            } else if (audioService.isPlaying()) {
                SharedPreferences preferences = CbcApplication.getInstance().getSharedPreferences("current_playlist_item", 0);
                // Falls back to "0" when no item has been saved. For example, with mId "123" a
                // saved "123" shows the equaliser and "0" shows play.
                String currentItemId = preferences.getString("current_item_id", "0");
                LOGD(TAG, "Current ItemId: " + currentItemId + " - Marlo");
                if (mId.equals(currentItemId)) {
                    LOGD(TAG, "Current ItemId == " + currentItemId + " - Marlo");
                    final AnimationDrawable animation = Helper.animateImage(CbcApplication.getInstance(), R.drawable.asset_hero_eq);
                    ivPlayState.setImageDrawable(animation);
                    ivPlayState.setContentDescription(String.format(getString(R.string.description_format_playing), mTitle));
                } else {
                    LOGD(TAG, "Current ItemId != " + currentItemId + " - Marlo");
                    ivPlayState.setImageDrawable(ContextCompat.getDrawable(CbcApplication.getInstance(), R.drawable.asset_player_play_88pt));
                    ivPlayState.setContentDescription(String.format(getString(R.string.description_format_play), mTitle));
                }
            }else {
                ivPlayState.setImageDrawable(ContextCompat.getDrawable(CbcApplication.getInstance(), R.drawable.asset_player_play_88pt));
                ivPlayState.setContentDescription(String.format(getString(R.string.description_format_play), mTitle));
            }
        }

    }

    @Override
    public void enablePlayButton() {
        // Makes the play frame visible again, for example after the first-play layout hid it.
        playStateFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateHeroExclusive(boolean exclusive){
        // Chooses between the two first-play subtitle strings.
        if (exclusive){
            mSubtitle.setText(R.string.hero_subtitle_firstplay_exclusive);
        } else{
            mSubtitle.setText(R.string.hero_subtitle_firstplay);
        }
    }

    // Change text of title, falling back to the item title
    @Override
    public void updateHeroTitle(String title) {
        LOGD(TAG, "updateHeroTitle");
        // Only null falls back to the item title. An empty string is shown as it is.
        if (title == null) {
            mTvTitle.setText(mTitle);
        } else {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void updateProgramMeta(Program currentProgram){
        LOGD(TAG, "updateProgramMeta");
        // A null program changes nothing. getProgramTitle must not be null, and an empty program
        // title falls back to the item title.
        if (currentProgram != null) {
            //set title hero
            updateHeroTitle(currentProgram.getProgramTitle().length() > 0 ? currentProgram.getProgramTitle() : mTitle);
            //set hero image
            String programArtworkUrl = currentProgram.getProgramArtwork_2x3();
            updateHeroImage(programArtworkUrl);
            // Stored so that later play and favourite arguments carry the program artwork instead
            // of the original image.
            mImageUrl = programArtworkUrl;
        }
    }

    @Override
    public void updateHeroSubTitle(String title){
        // An empty title hides the subtitle and caret. A non-empty title does not show them again;
        // it only sets the text. The title must not be null.
        if( title.equals("")){
            mSubtitle.setVisibility(View.GONE);
            mCaret.setVisibility(View.GONE);
        }
        mSubtitle.setText(title);
    }

    @Override
    public void updateHeroKicker(String title){
        mTvSubTitle.setText(title);
    }
    @Override
    public void updateHeroSubKicker(String title){
        // An empty value falls back to the kicker from the arguments. The value must not be null.
        if( title.isEmpty()){
            mSubkicker.setText(mKicker);
        }else {
            mSubkicker.setText(title);
        }
    }

    @Override
    public void updateStationMeta(Region station){
        //set subtitle (region name)
              updateHeroSubTitle(station.getRegionName());
    }

    @Override
    public void updateHeroImage(String url){
        LOGD(TAG, "updateheroimage with " + url);
        try {
            // Decodes at the frame's measured size, which is why callers use this after layout.
            // Passing the old controller lets Fresco reuse it.
            int heroWidth         = mHeroFrame.getMeasuredWidth();
            int heroHeight        = mHeroFrame.getMeasuredHeight();
            Uri uri = Uri.parse(url);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(heroWidth,heroHeight))
                    .build();
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setOldController(mImage.getController())
                    .setImageRequest(request)
                    .build();
            mImage.setController(draweeController);
        }
        catch (IllegalArgumentException e){
            LOGE(TAG, e.getMessage());
        }
    }

    @Override
    public void showStationDialog(ArrayList<Region> stationList, Region currentStation){
        // ArrayList.indexOf gives -1 when the current station is not in the list.
        stationSelectorDialog = StationDialogFragment.newInstance(stationList,stationList.indexOf(currentStation));
        stationSelectorDialog.setCallbackListener(new StationDialogFragment.OnItemClickedListener() {
            @Override
            public void onStationSelected(Region region, boolean restartNeeded){
                // A choice is forwarded to the presenter with its restart flag, and the subtitle
                // is updated at once rather than waiting for a callback.
                mHeroPresenter.onStationSelected(region, restartNeeded);
                updateHeroSubTitle(region.getRegionName());
            }

            @Override
            public void onStationDismissed(){
                stationSelectorDialog.dismiss();
            }
        });
        // Removes any fragment already tagged "dialog" so only one selector is open. Adding to the
        // back stack lets Back close it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        stationSelectorDialog.show(ft, "dialog");
    }


    @Override
    public void onResume() {
        super.onResume();
        LOGD(TAG, "onResume");

        // Refreshes only once the view exists. Receivers registered here are unregistered in
        // onDestroy.
        if (ivPlayState != null){
            refreshHeroFragment();
        }
        mHeroPresenter.registerReceivers();
    }

    @Override
    public void setSubtitleClickListener() {
        // The subtitle, caret and region selector all open the station dialog through the
        // presenter. Full alpha marks them active, and disableSubtitleClickListener reverses this
        // at half alpha.
        mSubtitle.setAlpha(1.0f);
        mSubtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeroPresenter.setStationDialog();
            }
        });
        mCaret.setAlpha(1.0f);
        mCaret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeroPresenter.setStationDialog();
            }
        });

        mRegionSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mHeroPresenter.setStationDialog();
            }
        });
    }

    @Override
    public void disableSubtitleClickListener(){
        // Clears all three listeners. The region selector's alpha is left unchanged.
        mSubtitle.setOnClickListener(null);
        mSubtitle.setAlpha(0.5f);
        mCaret.setOnClickListener(null);
        mCaret.setAlpha(0.5f);
        mRegionSelector.setOnClickListener(null);
    }

    @Override
    public HeroContract.Presenter getPresenter() {
        return null;
    }

    @Override
    public void setPresenter(HeroContract.Presenter presenter) {

    }

    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        CbcApplication app = CbcApplication.getInstance();
            // Each call builds a new presenter bound to this view, the main presenter and the
            // application instance.
            mHeroPresenter = new HeroPresenter(this, mainPresenter, app);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOGD(TAG, TAG+" onActivityCreated() Called. - Marlo");
    }

    @Override
    public void onPause() {
        super.onPause();
        LOGD(TAG, TAG+" onPause() Called. - Marlo");
    }

    @Override
    public void onStop() {
        super.onStop();
        LOGD(TAG, TAG+" onStop() Called. - Marlo");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOGD(TAG, TAG+" onDestoryView() Called. - Marlo");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LOGD(TAG, "onDestroy FRAGMENT");
        // Unregisters the receivers before the presenter is destroyed.
        mHeroPresenter.unregisterReceivers();
        mHeroPresenter.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LOGD(TAG, TAG+" onDetach() Called. - Marlo");
    }

}
