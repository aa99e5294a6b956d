/*
 * Drives a full-screen audio player screen: it inflates the player layout, binds its views and
 * passes user taps to a PlayerContract.Presenter. The presenter is built in onAttach from the host
 * activity's main presenter and the application-wide audio service. The presenter calls back
 * through the view methods (album art, seekbar state, skip buttons, play/pause, track text), and
 * most of them post their work to the main looper so they can be called from any thread. After
 * onStart, a one-shot global-layout pass sizes the square cover art and the seekbar, and a
 * one-second loop that reposts itself refreshes the elapsed time while playback is playing. The
 * order of calls matters: the presenter exists only if the audio service was present at attach;
 * onCreate then builds the playlist, onCreateView prepares the media player, onResume registers
 * receivers, and onPause unregisters them and stops the timer.
 */
package ca.cyletra.android.ui.player.audio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.analytics.OmnitureAnalyticsTracker;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.db.PlaylistDatabase;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioLivePlaylist;
import ca.cyletra.android.models.audio.AudioOnDemandPlaylist;
import ca.cyletra.android.models.audio.CBCAudioTrack;
import ca.cyletra.android.ui.BaseView;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.content.lineup.LineupFragment;
import ca.cyletra.android.utils.ColorUtils;
import ca.cyletra.android.utils.CommonFunctions;
import ca.cyletra.android.utils.LogUtils;

import com.adobe.mobile.Config;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import static ca.cyletra.android.utils.LogUtils.LOGD;
import static ca.cyletra.android.utils.LogUtils.LOGE;

/**
 * Activities that contain this fragment must implement the
 * {@link FavouriteChangeListener} interface to handle events.
 */
public class WebRadioFragment extends Fragment implements PlayerContract.View, BaseView<PlayerContract.Presenter> {
    private final static String TAG = WebRadioFragment.class.getSimpleName();

    /**
     * Colour resolved from the genre id. A value of 0 means it has not been resolved yet, and
     * setFavouriteUi uses that as the cue to look it up again from the "play_genre_id" argument.
     */
    private int mGenreColor;
    /**
     * Id from the "play_source_id" argument. It keys every favourites lookup and change, and it is
     * compared with the default station id resources.
     */
    private String mPlId;
    /**
     * Source kind from the "play_source" argument. isFirstPlay and isLiveRadio compare it
     * case-insensitively, so onCreate must have set it before either of them runs.
     */
    private String mSource;
    /**
     * Fallback artwork URL for a new favourite, used when the database returns no hero artwork for
     * the title; this class only reads it.
     */
    private String mImage;
    /**
     * Label showing the skips left; updateSkipCountColor sets its text, colour and content
     * description together.
     */
    private TextView mSkipCountTv;
    /**
     * The host activity, cast in onAttach; it is told after each add or remove of this favourite.
     */
    private FavouriteChangeListener mFavChangeListener;
    private RelativeLayout mFavouriteFrame;
    private TextView mFavouriteValue;
    private TextView mFavouriteLabel;
    /**
     * Stays null when the audio service was absent at attach, and onDetach clears it, so most
     * callbacks check getPresenter() before using it.
     */
    private PlayerContract.Presenter mPlayerPresenter;

    /**
     * These are protected and non-final, so a subclass may assign other pause icons or
     * description; showPause reads them on every call.
     */
    protected int PAUSE_DRAWABLE = R.drawable.asset_player_pause_44pt;
    protected int PAUSE_DISABLED_DRAWABLE = R.drawable.asset_player_pause_disabled_44pt;
    protected int PAUSE_CONTENT_DESCRIPTION = R.string.description_pause;
    protected Bundle args;

    /**
     * The inflated player layout. declareViews looks up every child through it, and it is set to
     * null in unbindDrawables and onDetach.
     */
    protected View mRootView;
    /**
     * Holds the newest runnable of the one-second elapsed-time loop, so onPause can remove exactly
     * that runnable from mTimerHandler.
     */
    protected Runnable mSessionTimer;
    protected ViewGroup mMainContainer;
    protected LinearLayout mToolbar;
    protected ImageButton mToolbarEqualizerBtn;
    protected ImageButton mToolbarCloseBtn;

    protected LinearLayout mPlayerContentWrap;

    protected ImageView mSkipNext;
    protected ImageView mSkipBack;
    protected ImageView mPlayPause;
    protected LinearLayout mTrackInfoLayout;
    protected RelativeLayout mTrackInfoContent;
    protected RelativeLayout mSeekbarWrapper;
    protected SeekBar mSeekbar;
    protected RelativeLayout mCoverArt;
    protected RelativeLayout mControlsLayout;

    protected LinearLayout mTopBlockContainer;
    protected boolean mIsViewRendered;
    protected String PAUSE_ACTION = "ca.cyletra.android.services.AudioService.PAUSE_AUDIO";
    protected String RESUME_ACTION = "ca.cyletra.android.services.AudioService.RESUME_AUDIO";

    protected TextView mSeekBarStartText;
    protected TextView mSeekBarEndText;
    protected TextView mTrackTitle;
    protected TextView mArtistName;
    protected TextView mAlbumTitle;
    protected TextView mTopblockTitle;

    protected SimpleDraweeView mPlayerBackgroundImage;
    protected DraweeView mCoverArtImage;

    /**
     * A single main-looper handler owns the timer loop, so removeCallbacks in onPause and in each
     * tick finds the runnable posted earlier.
     */
    protected Handler mTimerHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the presenter to close this top fragment; a tap does nothing while there is no
     * presenter.
     */
    protected View.OnClickListener mCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGD(TAG, "close clicked");
            if (getPresenter() != null) {
                getPresenter().onTopFragmentClose();
            }
        }
    };

    /**
     * Resets the seekbar and both time labels before the presenter skips, so the old track's
     * position is not left on screen while the next one loads.
     */
    protected View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGD(TAG, "next clicked");

            mSeekbar.setProgress(0);
            mSeekBarStartText.setText("00:00");
            mSeekBarEndText.setText("--:--");

            if (getPresenter() != null) {
                getPresenter().onSkipNext();
            }
        }
    };


    /**
     * Unlike next, this leaves the seekbar and labels as they are and only forwards to onSkipBack.
     */
    protected View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGD(TAG, "next previous clicked");
            if (getPresenter() != null) {
                getPresenter().onSkipBack();
            }

        }
    };

    /**
     * Only forwards the tap. showPause and showPlay choose the icon and may detach this listener
     * from the button.
     */
    protected View.OnClickListener mPausePlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPresenter() != null) {
                getPresenter().onPlayPause();
            }
        }
    };


    /**
     * Strip under the track info; updateGenreBorder paints it with mGenreColor.
     */
    protected View mGenreBorder;

    /**
     * Undoes the registerToolbar call made in declareViews, because a view recreated from the back
     * stack registers its new toolbar again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getPresenter() != null) {
            getPresenter().unregisterToolbar(mToolbar);
        }
        // A view made again from the back stack is sized again.
        mIsViewRendered = false;
        LOGD(TAG, "onDestroyView WEBRADIO FRAGMENT");
    }

    /**
     * Detaches the drawables and controllers of both images before new artwork is requested.
     * updateAlbumArt and unbindDrawables call it, and each image is checked for null because
     * unbindDrawables nulls these fields right after.
     */
    private void destroyImages() {
        if (mCoverArtImage != null) {
            Drawable d = mCoverArtImage.getDrawable();
            if (d != null) {
                LOGD(TAG, "unbindDrawables | drawable : " + d.toString());
                LOGD(TAG, "unbindDrawables | drawable not empty setCallback(null)");
                // The callback is cleared first so the old drawable no longer invalidates a view
                // it is being removed from.
                d.setCallback(null);
                mCoverArtImage.setController(null);
                mCoverArtImage.setImageDrawable(null);
            }
            mCoverArtImage.setBackground(null);
        }
        if (mPlayerBackgroundImage != null) {
            Drawable dPlayer = mPlayerBackgroundImage.getDrawable();
            if (dPlayer != null) {
                LOGD(TAG, "unbindDrawables | dPlayer : " + dPlayer.toString());
                LOGD(TAG, "unbindDrawables | dPlayer not empty setCallback(null)");
                dPlayer.setCallback(null);
                mPlayerBackgroundImage.setController(null);
                mPlayerBackgroundImage.setImageDrawable(null);
            }
            mPlayerBackgroundImage.setBackground(null);
        }
    }

    /**
     * Called from onDetach. After it runs, mCoverArtImage and mPlayerBackgroundImage are null,
     * which is why updateErrorArtwork checks mCoverArtImage before using it.
     */
    private void unbindDrawables(View view) {
        LOGD(TAG, "unbindingDrawables");
        destroyImages();

        mCoverArtImage = null;
        mPlayerBackgroundImage = null;
        mRootView = null;
        mMainContainer = null;
    }

    @Override
    public void setRadio(String radio) {

    }

    /**
     * Posted to the main looper so the presenter can call it from any thread; the null check
     * covers calls made before declareViews has bound the label.
     */
    @Override
    public void updateSkipCountVisibility(final boolean visible) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (WebRadioFragment.this.mSkipCountTv != null) {
                    if (visible) {
                        WebRadioFragment.this.mSkipCountTv.setVisibility(View.VISIBLE);
                    } else {
                        WebRadioFragment.this.mSkipCountTv.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Maps the remaining skip count to a colour: 4 and 5 share skip_5; 3, 2 and 1 each have their
     * own colour; 0, negative values and anything above 5 fall back to white. For example, a count
     * of 4 gives the skip_5 colour, the text "4" and a description formatted with "4".
     */
    @Override
    public void updateSkipCountColor(final int countNumber) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int skipColor;
                // Takes the context from mRootView, so the view must already be inflated; the
                // activity's application context is only a fallback.
                Context context = WebRadioFragment.this.mRootView.getContext();
                if (context == null) {
                    context = WebRadioFragment.this.getActivity().getApplicationContext();
                }
                if (context != null) {
                    switch (countNumber) {
                        case 4:
                        case 5:
                            skipColor = ContextCompat.getColor(context, R.color.skip_5);
                            break;
                        case 3:
                            skipColor = ContextCompat.getColor(context, R.color.skip_3);
                            break;
                        case 2:
                            skipColor = ContextCompat.getColor(context, R.color.skip_2);
                            break;
                        case 1:
                            skipColor = ContextCompat.getColor(context, R.color.skip_1);
                            break;
                        default:
                            skipColor = ContextCompat.getColor(context, R.color.white);
                    }
                    // The int becomes text once, and that same string feeds both the visible label
                    // and the spoken description.
                    String skipsRemaining = countNumber + "";
                    WebRadioFragment.this.mSkipCountTv.setText(skipsRemaining);

                    // Set Content Description
                    String skipsRemainingFormat = getString(R.string.description_format_skips_remaining);
                    WebRadioFragment.this.mSkipCountTv.setContentDescription(
                            String.format(skipsRemainingFormat, skipsRemaining)
                    );

                    WebRadioFragment.this.mSkipCountTv.setTextColor(skipColor);
                }
            }
        });
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param arguments The fragment arguments.
     * @return A new instance of fragment WebRadioFragment.
     */
    public static WebRadioFragment newInstance(Bundle arguments) {
        // The bundle is read directly by several methods: onCreate (play_source_id, play_source),
        // instantiatePresenter (allow_skipping, first_playback), setFavouriteUi (play_genre_id)
        // and the favourite click (play_title, play_type, play_genre). The arguments therefore
        // must not be null.
        WebRadioFragment fragment = new WebRadioFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Implemented by the host activity; onFavouriteChange fires after each add or remove made
     * through this screen's favourite control.
     */
    public interface FavouriteChangeListener {
        public void onFavouriteChange();
    }


    /**
     * Runs before onCreate, which needs the presenter to build the playlist. A host that is not a
     * MainContract.View gets only a log entry and leaves the presenter null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host activity without the listener interface fails right here, when the cast
            // throws.
            mFavChangeListener = (FavouriteChangeListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
        if (context instanceof MainContract.View) {
            MainContract.View mainView = (MainContract.View) context;
            instantiatePresenter(mainView.getPresenter());
        } else {
            LOGE(TAG, "Activity doesn't implement MainContract.View");
        }
    }

    /**
     * Reads the id and the source kind, then hands the whole argument bundle to the presenter so
     * it can build the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOGD(TAG, "=== Webradio onCreate called =====");
        Log.d(TAG, TAG + " onCreate() Called. - Sam");

        // Process args
        Bundle args = getArguments();
        // Reading the bundle directly means a fragment created without arguments throws a
        // NullPointerException here.
        mPlId = args.getString("play_source_id");
        mSource = args.getString("play_source");

        LOGD(TAG, "muse bug playerpresenter null " + (mPlayerPresenter == null));
        if (mPlayerPresenter != null) {
            mPlayerPresenter.initPlaylist(args);
            // Clears the flag so the view created next gets its own sizing pass in layoutChange.
            mIsViewRendered = false;
        }
    }

    /**
     * Compares against the fixed first-play source tag; mSource must be set in onCreate before
     * this is called.
     */
    public boolean isFirstPlay() {
        return mSource.equalsIgnoreCase("ON_DEMAND_FP_AUDIO");
    }

    /**
     * Only the "LIVE_AUDIO" tag counts as live radio here. isNonLive instead checks the type of
     * the current playlist, so the two checks can disagree.
     */
    public boolean isLiveRadio() {
        return mSource.equalsIgnoreCase("LIVE_AUDIO");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Views are bound before initMediaPlayer so that any view method the presenter calls while
     * setting up finds its fields set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LOGD(TAG, "onCreateview..... WEB RADIO");
        mRootView = inflater.inflate(R.layout.fragment_player, container, false);
        createView(container);
        if (mPlayerPresenter != null) {
            mPlayerPresenter.initMediaPlayer();
        }
        return mRootView;
    }

    /**
     * Waits three seconds and then selects the title. Selecting a TextView is what starts its
     * marquee scroll when the layout asks for one, and turning off focusable-in-touch-mode keeps a
     * tap from taking focus away.
     */
    @Override
    public void activateTopBlockTextView(final boolean active) {
        LOGD(TAG, "activateTopBlockTextView");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                            public void run() {
                                                                LOGD(TAG, "topblock title isSelected check");
                                                                mTopblockTitle.setSelected(active);
                                                                mTopblockTitle.setFocusableInTouchMode(false);
                                                            }
                                                        }
                , 3000);
    }


    /**
     * Mirrors onResume: the receivers registered there are unregistered here, and the elapsed-time
     * loop stops until updateSeekbarText is called again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (getPresenter() != null) {
            getPresenter().unregisterReceivers();
        }
        LOGD(TAG, "PAUSING FRAGMENT");
        // Removing the stored runnable stops the loop, because each tick reposts a new runnable
        // into mSessionTimer.
        mTimerHandler.removeCallbacks(mSessionTimer);
    }

    /**
     * Add in the padding for the column left by the cover art.
     */
    protected void layoutChange() {
        LOGD(TAG, "WEBRADIO LAYOUT CHANGE CALL");
        // mIsViewRendered limits this to one sizing pass per view. It is set true when the pass
        // finishes, and onDestroyView resets it to false (onCreate too, when a presenter exists).
        if (!mIsViewRendered) {
            // Waits for a global layout, when the containers have real sizes; before that,
            // getWidth and getHeight can return 0.
            mMainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            LOGD(TAG, "resetting padding");

                            int defaultPadding = mMainContainer.getResources()
                                    .getDimensionPixelSize(R.dimen.playerTopInfoPadding);
                            int headerHeight = mMainContainer.getResources()
                                    .getDimensionPixelSize(R.dimen.headerHeight);
                            int defaultPlayerMargin = mMainContainer.getResources()
                                    .getDimensionPixelOffset(R.dimen.playerDefaultMargin);
                            // MeasureSpec.getSize masks off the two mode bits, so an ordinary
                            // pixel size comes through unchanged.
                            defaultPlayerMargin = View.MeasureSpec.getSize(defaultPlayerMargin);
                            int playerControlsDefaultHeight = mMainContainer.getResources()
                                    .getDimensionPixelOffset(R.dimen.playerDefaultControlHeight);
                            LOGD(TAG, "default margin : " + defaultPlayerMargin);

                            // Set proportional values for padding, width, height based on portrait values
                            int containerWidth = mMainContainer.getWidth();
                            int desiredWidth = containerWidth - (defaultPlayerMargin * 2);        // Reduce to allow for padding on both sides
                            int containerHeight = mMainContainer.getHeight();

                            // Remove the height of the command buttons
                            containerHeight -= mToolbar.getHeight();

                            LOGD(TAG, "containerHeight : " + containerHeight);
                            LOGD(TAG, "containerWidth : " + containerWidth);

                            int trackInfoHeight = mTrackInfoContent.getHeight();
                            LOGD(TAG, "trackInfoHeight : " + trackInfoHeight);

                            int topBlockHeight = mTopBlockContainer.getHeight();
                            // Adds the seekbar container, looked up through the activity rather
                            // than mRootView, so the fragment must be attached when this listener
                            // fires.
                            topBlockHeight = topBlockHeight + getActivity().findViewById(R.id.seekBarContainer).getHeight();
                            LOGD(TAG, "getActivity().findViewById(R.id.seekBarContainer).getHeight() : " + getActivity().findViewById(R.id.seekBarContainer).getHeight());
                            LOGD(TAG, "mTopBlockContainer.getHeight() : " + mTopBlockContainer.getHeight());
                            // Set cover art heights

                            int coverHeight = containerHeight
                                    - topBlockHeight
                                    - trackInfoHeight
                                    - playerControlsDefaultHeight;
                            LOGD(TAG, "coverHeight : " + coverHeight);

                            ViewGroup.LayoutParams coverArtParams = mCoverArt.getLayoutParams();
                            // The cover is square: its side is the smaller of the width inside
                            // both margins and the free height less a margin above and below.
                            coverArtParams.height = Math.min(desiredWidth, (coverHeight - (defaultPlayerMargin * 2)));
                            coverArtParams.width = coverArtParams.height;
                            // When height limits the cover, the leftover width is split evenly
                            // into side padding. For example, with width 1080 and margin 40,
                            // desiredWidth is 1000; with coverHeight 1050 the side is min(1000,
                            // 970) = 970, and the padding is 40 + (1000 - 970) / 2 = 55.
                            int paddingHorz = (coverArtParams.width == desiredWidth) ? defaultPlayerMargin : (defaultPlayerMargin + (desiredWidth - (coverHeight - (defaultPlayerMargin * 2))) / 2);

                            // Set seekbar width to match cover art sides
                            ViewGroup.LayoutParams seekbarLayoutParams = mSeekbarWrapper.getLayoutParams();
                            // The seekbar wrapper gets the cover's width so the bar's ends line up
                            // with the art's sides.
                            seekbarLayoutParams.width = coverArtParams.width;
                            mSeekbarWrapper.setLayoutParams(seekbarLayoutParams);

                            // Set layout parameters
                            mCoverArt.setLayoutParams(coverArtParams);
                            mPlayerContentWrap.setPadding(paddingHorz, mPlayerContentWrap.getPaddingTop(), paddingHorz, 0);


                            // The space still free after every block and the default padding; a
                            // positive result is only logged and changes no layout.
                            containerHeight -= topBlockHeight;
                            containerHeight -= trackInfoHeight;
                            containerHeight -= playerControlsDefaultHeight;
                            containerHeight -= coverArtParams.height;
                            containerHeight -= defaultPadding;

                            if (containerHeight > 0) {
                                LOGD(TAG, "Adding extra padding");
                            }
                            // The listener removes itself so the sizing runs once for each
                            // registration; before Jelly Bean, the removal method had the older
                            // name.
                            ViewTreeObserver obs = mMainContainer.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                obs.removeOnGlobalLayoutListener(this);
                            } else {
                                obs.removeGlobalOnLayoutListener(this);
                            }
                            mIsViewRendered = true;
                        }
                    });
        }
    }

    /**
     * layoutChange runs on every start, but mIsViewRendered makes it a no-op once the current view
     * has been sized.
     */
    @Override
    public void onStart() {
        super.onStart();
        layoutChange();
    }

    /**
     * Builds the content area as "music" + the live or web radio section string + ":" + the
     * playlist name, then sends it with app and OS fields to Adobe Mobile lifecycle collection.
     * The playlist must not be null. The live branch is chosen by hasLivePlayableItems, not by
     * mSource.
     */
    @Override
    public void setContextualAnalyticsData(AbstractPlaylist playlist) {
        String contextContentArea = "music";
        contextContentArea += (playlist.hasLivePlayableItems()) ? getString(R.string.analytics_section_liveradio)
                : getString(R.string.analytics_section_webradio);
        contextContentArea += (":" + playlist.getName());
        // Context data for Adobe Analytics
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put("appname", getString(R.string.analytics_app_name));
        contextData.put("osversion", Build.VERSION.RELEASE);
        contextData.put("os", "android");
        contextData.put("appversion", "1.4.3.31");
        contextData.put("webornative", "native");
        contextData.put("contentarea", contextContentArea);
        Config.collectLifecycleData(getActivity(), contextData);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Repaints the favourite label and heart from the database each time the screen returns.
        super.onResume();
        setFavouriteUi();
        LOGD(TAG, "onResume");

        // For a non-live playlist with a current track, puts the seekbar and labels back to the
        // current position at once instead of waiting for a timer tick. The duration string is in
        // milliseconds, so "215000" becomes a max of 215 seconds.
        if(isNonLive() && mSeekbar != null && CbcApplication.getAudioService()!= null && CbcApplication.getAudioService().getCurrentTrack()!= null){
            initProgressAnimation((int) TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(getCurrentTrackDuration())));
            setStartEndText();
        }

        // Call order: the top fragment is marked open, playback resumes, analytics data is set,
        // and then receivers are registered; onPause later unregisters them.
        if (getPresenter() != null) {
            getPresenter().onTopFragmentOpen();
            // Resume player
            getPresenter().onResume();
            // Update analytics
            getPresenter().setAnalyticsData();
            // Register Receivers
            getPresenter().registerReceivers();
        }

        // Update Adobe Analytics
        Bundle trackingArgs = new Bundle();
        // Screen-state tracking sent on every resume, whether or not a presenter exists.
        trackingArgs.putString("key_state_name", "Player View Screen");
        trackingArgs.putString("key_subsection_1", "fullscreen-player");
        OmnitureAnalyticsTracker.trackState(getActivity().getApplicationContext(), trackingArgs);
    }

    /**
     * Needs a presenter. The start label comes from the presenter's formatted position, and the
     * end label from formatting the track's duration string.
     */
    private void setStartEndText() {
        mSeekBarStartText.setText(getPresenter().getFormattedMediaCurrentPosition());
        mSeekBarEndText.setText(PlayerPresenter.formatDate(getCurrentTrackDuration()));
    }

    /**
     * Returns "0" when there is no current track, so Long.valueOf and formatDate still get a
     * number; the audio service itself must exist.
     */
    private String getCurrentTrackDuration() {
        return (CbcApplication.getAudioService().getCurrentTrack() == null) ? "0" : CbcApplication.getAudioService().getCurrentTrack().getDuration();
    }

    /**
     * Initialize view and child views
     *
     * @param container - Container view
     */
    protected void createView(ViewGroup container) {
        LOGD(TAG, "createView -- called");
        // Declarations
        declareViews(container);
        // Apply generic click listeners
        setupClicksAndListeners();
    }

    /**
     * Returns false when no playlist is current, so in that state every caller treats the audio
     * like live radio.
     */
    private boolean isNonLive() {
        return CbcApplication.sPlaylistManager.getCurrentPlaylist() != null
                && !(CbcApplication.sPlaylistManager.getCurrentPlaylist() instanceof AudioLivePlaylist);
    }

    /**
     * Binds every view field from mRootView, so the layout must be inflated first. It also
     * registers the toolbar with the presenter, which onDestroyView and onDetach undo, and starts
     * the seekbar in the LOADING state.
     */
    protected void declareViews(ViewGroup container) {
        LOGD(TAG, "declareView ....");

        // Main container
        mMainContainer = (RelativeLayout) mRootView.findViewById(R.id.playerContainer);

        // Toolbar
        mToolbar = (LinearLayout) mRootView.findViewById(R.id.app_bar_player);
        if (getPresenter() != null) {
            getPresenter().registerToolbar(mToolbar);
        }

        mToolbarEqualizerBtn = (ImageButton) mToolbar.findViewById(R.id.equalizer);
        mToolbarEqualizerBtn.setVisibility(View.VISIBLE);
        mToolbarCloseBtn = (ImageButton) mToolbar.findViewById(R.id.closeButton);
        mToolbarCloseBtn.setImageResource(R.drawable.asset_header_close_44pt);
        mToolbarCloseBtn.setContentDescription(getString(R.string.description_close_player));
        mToolbarCloseBtn.setOnClickListener(mCloseListener);
        mToolbarCloseBtn.setVisibility(View.VISIBLE);


        // Content wrap, cover art

        mPlayerContentWrap = (LinearLayout) mRootView.findViewById(R.id.playerContentWrap);
        mGenreBorder = mRootView.findViewById(R.id.trackInfoBorder);
        mCoverArt = (RelativeLayout) mRootView.findViewById(R.id.coverArt);
        mCoverArtImage = (SimpleDraweeView) mRootView.findViewById(R.id.coverArtImage);
        mCoverArtImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //cover container
        mTopBlockContainer = (LinearLayout) mRootView.findViewById(R.id.topblock);

        // Track info
        mTrackInfoLayout = (LinearLayout) mRootView.findViewById(R.id.trackInfo);
        mTrackInfoContent = (RelativeLayout) mRootView.findViewById(R.id.trackInfoContent);

        //seekbar
        mSeekbarWrapper = (RelativeLayout) mRootView.findViewById(R.id.seekBarWrapper);
        mSeekbar = (SeekBar) mRootView.findViewById(R.id.seekBar);
        // The loading drawable is set synchronously here; the later posted updateSeekbarState call
        // sets it again on the main thread.
        mSeekbar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seekbar_state_loading_webradio));
        mSeekBarStartText = (TextView) mRootView.findViewById(R.id.seekBarStartText);
        mSeekBarEndText = (TextView) mRootView.findViewById(R.id.seekBarEndText);
        mTopblockTitle = (TextView) mRootView.findViewById(R.id.topblockTitle);

        mPlayerBackgroundImage = (SimpleDraweeView) mRootView.findViewById(R.id.player_background_image);
        // An alpha of 128 out of 255 shows the blurred background at about half strength behind
        // the content.
        mPlayerBackgroundImage.setImageAlpha(128);
        mPlayerBackgroundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mTrackTitle = (TextView) mRootView.findViewById(R.id.trackTitle);
        mArtistName = (TextView) mRootView.findViewById(R.id.artistName);
        mAlbumTitle = (TextView) mRootView.findViewById(R.id.albumTitle);

        mPlayPause = (ImageView) mRootView.findViewById(R.id.play_pause);
        mSkipNext = (ImageView) mRootView.findViewById(R.id.next);
        mSkipBack = (ImageView) mRootView.findViewById(R.id.prev);

        mSkipCountTv = (TextView) mRootView.findViewById(R.id.skipCounter);
        mFavouriteLabel = (TextView) mRootView.findViewById(R.id.favouriteLabel);
        mFavouriteValue = (TextView) mRootView.findViewById(R.id.favouriteIndicator);
        mFavouriteFrame = (RelativeLayout) mRootView.findViewById(R.id.favouriteRl);

        updateSeekbarState(PlayerPresenter.STATE.LOADING);

    }

    /**
     * Update the ImageView that's supposed to display the Album Art, and the blurred
     * player background built from the same image.
     *
     * @param currentTrack - The abstract track object, that contains all the track data
     */
    @Override
    public void updateAlbumArt(final AbstractTrack currentTrack) {
        // Runs on the main looper because it replaces view controllers. The screen width picks
        // which scaled image URL the track returns. One URI feeds two Fresco requests: a plain one
        // for the cover and one blurred with radius 25 and sampling 25 for the background.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    // Clean up existing image
                    destroyImages();

                    // Reading the screen size needs an attached context; any exception in this
                    // block ends in the error artwork.
                    final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                    final Display display = wm.getDefaultDisplay();
                    final Point size = new Point();
                    display.getSize(size);
                    int deviceWidth = size.x;

                    String url = currentTrack.getScaledImage(deviceWidth);
                    LOGD(TAG, " updateAlbumArt " + url);
                    final Uri uri = Uri.parse(url);
                    LOGD(TAG, "updating albumart WEBRADIO new url " + url);

                    ImageRequest coverArtImgRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .build();

                    PipelineDraweeController coverArtImageController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(coverArtImgRequest)
                            .setOldController(mCoverArtImage.getController())
                            .build();

                    mCoverArtImage.setController(coverArtImageController);


                    BlurPostprocessor processor = new BlurPostprocessor(getContext(), 25, 25);
                    ImageRequest imgRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                            .setPostprocessor(processor)
                            .build();

                    PipelineDraweeController imgController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imgRequest)
                            .setOldController(mPlayerBackgroundImage.getController())
                            .build();
                    mPlayerBackgroundImage.setController(imgController);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The old images are gone, so the error graphic takes their place.
                    updateErrorArtwork();
                }
            }
        });
    }

    /**
     * Display the error graphic
     */
    @Override
    public void updateErrorArtwork() {
        try {
            LOGD(TAG, "==== UpdateArtworkError ====");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Uri uri = new Uri.Builder()
                            .scheme("res")
                            .path(String.valueOf(R.drawable.asset_player_error_art))
                            .build();
                    // The first-play screen has no cover art view.
                    if (mCoverArtImage != null) {
                        mCoverArtImage.setImageURI(uri);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is parsed as HTML, so the bold markup from showLoadingMsg renders. The marquee
     * delay starts only when active is true; nothing happens when the title view is not bound yet.
     */
    @Override
    public void updateTopBlockInfo(final String title, final boolean active) {
        LOGD(TAG, "updateTopBlockInfo");
        if (mTopblockTitle != null) {
            LOGD(TAG, "updateTopBlockInfo setting the text");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mTopblockTitle.setText(Html.fromHtml(title));
                    if (active) {
                        activateTopBlockTextView(active);
                    }
                }
            });

        }
    }

    /**
     * Not posted, so the caller must already be on the main thread and the title view must be
     * bound.
     */
    @Override
    public void resetTopBlockInfo(){
        mTopblockTitle.setSelected(false);
    }

    /**
     * A null or empty id leaves mGenreColor unchanged, so setFavouriteUi keeps retrying the lookup
     * while it is still 0.
     */
    @Override
    public void updateGenreBorder(String genreId) {
        if (genreId == null || genreId.isEmpty()) {
            return;
        }
        // Get color from id
        mGenreColor = ColorUtils.getGenreColor(getContext().getApplicationContext(), genreId, false);
        if (mGenreBorder != null) {
            mGenreBorder.setBackgroundColor(mGenreColor);
        }
    }


    /**
     * Chooses the seekbar's look by state. LOADING uses the web radio drawable for non-live or
     * first play. BUFFERING adds a thumb for non-live audio that is not first play. PLAYING leaves
     * the thumb alone for live radio and first play and uses the play drawable; otherwise it adds
     * a thumb and uses the web radio play drawable. ERROR removes the thumb. Any other state gets
     * the loading drawable.
     */
    @Override
    public void updateSeekbarState(PlayerPresenter.STATE state) {
        LOGD(TAG, "updateSeekbarState state: " + state.name());
        LOGD(TAG, "updateSeekbarState state: " + (CbcApplication.getAudioService() != null ? CbcApplication.getAudioService().playerState() : "service null"));
        final PlayerPresenter.STATE passedState = state;
        Handler handler = new Handler(Looper.getMainLooper());
        // The context is taken before posting; when there is no activity it comes from mRootView,
        // which must then be set.
        final Context context = getActivity() == null ? mRootView.getContext() : (getActivity() == null ? getContext() : getActivity());

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (context != null) {
                    switch (passedState) {
                        case LOADING:

                            if (isNonLive() || isFirstPlay()) {
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_loading_webradio));
                            } else {
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_loading));
                            }
                            break;
                        case BUFFERING:
                            if (isNonLive()) {
                                if (!isFirstPlay()) {
                                    mSeekbar.setThumb(getThumb());
                                }
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_loading_webradio));
                            } else {
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_loading));
                            }
                            break;

                        case PLAYING:
                            if (isLiveRadio() || isFirstPlay()) {
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_play));

                            } else {
                                mSeekbar.setThumb(getThumb());
                                mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_play_webradio));
                            }
                            break;

                        case ERROR:
                            mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_error));
                            mSeekbar.setThumb(null);
                            break;

                        default:
                            if (isNonLive() && !isFirstPlay()) {
                                mSeekbar.setThumb(getThumb());
                            }
                            mSeekbar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.seekbar_state_loading_webradio));
                            break;
                    }
                    // Every branch ends with the seekbar visible, including ERROR.
                    mSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Starts a loop that reposts itself once a second. Each tick refreshes both labels and the
     * progress, and it continues only while playback is PLAYING and the audio is live, is first
     * play, or still has a formatted duration equal to end. Once a tick stops, the loop stays
     * stopped until another call to this method.
     */
    @Override
    public void updateSeekbarText(final String end) {

        mSessionTimer = new Runnable() {
            @Override
            public void run() {
                // Remove the callbacks for the old runnable
                mTimerHandler.removeCallbacks(mSessionTimer);

                mPlayerPresenter = getPresenter();

                String formattedDuration = PlayerPresenter.formatDate(getCurrentTrackDuration());

                // For on-demand tracks, a change of track changes the formatted duration, so the
                // loop for the old end value stops by itself.
                if (!isNonLive() || isFirstPlay() || formattedDuration.equals(end)) {


                    if (mPlayerPresenter != null) {


                        // Get the formatted duration
                        String start = getPresenter().getFormattedMediaCurrentPosition();
                        LOGD(TAG, "debug formatted duration start " + start);
                        // Grab the state from the current MediaSession.
                        // This is to check if the playback state is still "playing" or not
                        PlaybackStateCompat currentState = getPresenter().getPlaybackState();

                        // If there is a formatted start value and playback is still playing, update the UI
                        if (start != null && currentState != null && currentState.getState() == PlaybackStateCompat.STATE_PLAYING) {

                            if (mSeekBarStartText != null && mSeekBarEndText != null) {

                                String currentTimeFormat = getString(R.string.description_format_current_time);
                                // getReadOutTime turns the clock text into the form used in the
                                // spoken description.
                                String readOutStart = CommonFunctions.getReadOutTime(start);
                                mSeekBarStartText.setText(start);
                                mSeekBarStartText.setContentDescription(
                                        String.format(currentTimeFormat, readOutStart)
                                );

                                String durationFormat = getString(R.string.description_format_duration);
                                String readOutEnd = CommonFunctions.getReadOutTime(end);
                                mSeekBarEndText.setText(end);
                                mSeekBarEndText.setContentDescription(
                                        String.format(durationFormat, readOutEnd)
                                );
                                // Set max in seconds
                                if (endIsNumeric(end)) {
                                    int endIndSeconds = endInSeconds(end);
                                    initProgressAnimation(endIndSeconds);
                                }
                            }
                            // Recursive call
                            updateSeekbarText(end);
                        }
                    }
                }
            }
        };
        // The first tick runs one second after the call.
        mTimerHandler.postDelayed(mSessionTimer, 1000);

    }

    /**
     * The max is in seconds, and the position comes from the service in milliseconds: 90500 ms
     * gives a progress of 90. The bar is disabled, so it shows progress but takes no drags.
     */
    private void initProgressAnimation(int endIndSeconds) {
        mSeekbar.setMax(endIndSeconds);
        mSeekbar.setProgress(
                (int) TimeUnit.MILLISECONDS.toSeconds(CbcApplication.getAudioService().getMediaCurrentPosition()));
        mSeekbar.setEnabled(false);
    }

    /**
     * A ScaleDrawable draws nothing at level 0, so the level is set to 5; at that level the 0.5
     * factors shrink the thumb to about half its width and height. Without an activity the lookup
     * throws, and null is returned instead.
     */
    private Drawable getThumb() {
        Drawable drawable = null;
        try {
            drawable = new ScaleDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.asset_player_bar_thumb), 0, 0.5f, 0.5f);
            drawable.setLevel(5);
        } catch (NullPointerException ex) {
            LogUtils.LOGE(TAG, ex.getMessage());
        }
        return drawable;
    }

    /**
     * Rejects null, empty, the infinity resource string and the "--:--" placeholder; anything else
     * is handed to endInSeconds.
     */
    private boolean endIsNumeric(String end) {
        return !(end == null || end.isEmpty() || end.equals(getString(R.string.infinity)) || end.equals("--:--"));
    }

    /**
     * Expects two-digit minutes, a separator and two-digit seconds: "03:45" gives 3 * 60 + 45 =
     * 225. Shorter text throws.
     */
    private int endInSeconds(String end) {
        return (int) TimeUnit.MINUTES.toSeconds(Integer.valueOf(end.substring(0, 2))) + Integer.valueOf(end.substring(3, 5));
    }


    /**
     * Uses getActivity().runOnUiThread and the presenter field, so the fragment must be attached
     * and have a presenter. Only tracks of the audio track type are shown.
     */
    @Override
    public void updateTrackInfo(final AbstractPlaylist currentPlaylist, final AbstractTrack currentTrack) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayerPresenter.setTopBlockInfo();
                if (currentTrack != null && currentTrack instanceof CBCAudioTrack) {
                    CBCAudioTrack audioTrack = (CBCAudioTrack) currentTrack;

                    // When paused, the timer loop does not run, since it needs PLAYING, so the
                    // labels are set directly.
                    if (CbcApplication.sService.isPaused() || CbcApplication.sService.isPlaylistPaused()) {
                        setStartEndText();
                    }
                    String trackTitle, albumTitle, artistName;
                    // Non-classical on-demand playlists use title, album and performers in their
                    // natural fields. Classical and all other playlists put the composers in the
                    // title line, the performers in the album line and the title in the artist
                    // line.
                    if (currentPlaylist instanceof AudioOnDemandPlaylist && !((AudioOnDemandPlaylist) currentPlaylist).isClassical()) {
                        trackTitle = audioTrack.getTitle();
                        albumTitle = audioTrack.getAlbumTitle();
                        artistName = audioTrack.getPerformers();
                    } else {
                        trackTitle = audioTrack.getComposers();
                        albumTitle = audioTrack.getPerformers();
                        artistName = audioTrack.getTitle();
                    }

                    LOGD(TAG, "Tracktitle " + trackTitle);
                    mTrackTitle.setText(trackTitle);
                    mTrackTitle.setContentDescription(getString(R.string.description_track, trackTitle));

                    mAlbumTitle.setText(albumTitle);
                    mAlbumTitle.setContentDescription(getString(R.string.description_album, albumTitle));

                    mArtistName.setText(artistName);
                    mArtistName.setContentDescription(getString(R.string.description_artist, artistName));
                }
            }
        });

    }

    /**
     * Builds bold text: the loading string in upper case, two non-breaking spaces, then the
     * playlist name in upper case. For a playlist named "Jazz" the name part reads "JAZZ". Not
     * posted, so it must run on the main thread.
     */
    @Override
    public void showLoadingMsg(AbstractPlaylist currentPlaylist) {
        if (currentPlaylist != null) {
            String title = "<b>" + getString(R.string.loading).toUpperCase()+ "&nbsp;&nbsp;"
                    + currentPlaylist.getName().toUpperCase() + " </b> ";
            mTopblockTitle.setText(Html.fromHtml(title));
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LOGD(TAG, "ondetach()");
        unbindDrawables(mMainContainer);
        if (getPresenter() != null) {
            getPresenter().unregisterToolbar(mToolbar);
            getPresenter().onDestroy();
        }

        mRootView = null;
        mToolbar = null;
        mToolbarEqualizerBtn = null;
        mPlayerPresenter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGD(TAG, "onVieeCreated");

        // One database helper is shared by the click listener below for its whole life.
        final PlaylistDatabase playlistDb = new PlaylistDatabase(getActivity().getApplicationContext());

        setFavouriteUi();
        final long animationDuration = 800;    // milliseconds
        // A 800 ms pulse of the heart's text size, 14 to 20 and back to 14 sp, played only when
        // adding a favourite.
        final ValueAnimator animator = ValueAnimator.ofFloat(14, 20, 14);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                mFavouriteValue.setTextSize(animatedValue);
            }
        });
        // First play gets no click listener; setFavouriteUi also skips the favourite UI in that
        // case.
        if (!isFirstPlay()) {
            mFavouriteFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the state: a favourite is removed, otherwise a new row is built from
                    // the fragment arguments and added.
                    if (isFavourite()) {
                        playlistDb.removeFromFavourites(mPlId);
                    } else {
                        animator.start();
                        Bundle fragmentArgs = getArguments();
                        Bundle favArgs = new Bundle();
                        favArgs.putString("play_source_id", mPlId);
                        favArgs.putString("play_title", fragmentArgs.getString("play_title"));
                        favArgs.putString("play_source", fragmentArgs.getString("play_source"));
                        favArgs.putString("play_type", fragmentArgs.getString("play_type"));
                        favArgs.putString("play_genre", fragmentArgs.getString("play_genre"));
                        favArgs.putString("play_genre_id", fragmentArgs.getString("play_genre_id"));

                        // The stored artwork comes from the database's hero artwork for the title,
                        // then mImage. For live radio when the build flag resource is false, the
                        // two default station ids instead take the current program's artwork from
                        // their radio managers.
                        String imgUrl = playlistDb.heroPlayerAlbumArt(getActivity(), fragmentArgs.getString("play_title"));
                        if (imgUrl == null || imgUrl.isEmpty()) {
                            imgUrl = mImage;
                        }
                        LOGD(TAG, "mPlId " + mPlId + ", source " + fragmentArgs.getString("play_source") +
                                ", title " + fragmentArgs.getString("play_title"));
                        if (isLiveRadio() && !getActivity().getResources().getBoolean(R.bool.cbc_build)) {
                            if (mPlId.equals(getActivity().getResources().getString(R.string.default_muse_radio_id))) {
                                imgUrl = CbcApplication.sMuseRadioManager.getCurrentProgram().getProgramArtwork();
                            } else if (mPlId.equals(getActivity().getResources().getString(R.string.default_live_radio_id))) {
                                imgUrl = CbcApplication.sLiveRadioManager.getCurrentProgram().getProgramArtwork();
                            }
                        }
                        favArgs.putString("play_lineup_artwork", imgUrl);
                        playlistDb.addToFavourites(favArgs);
                    }
                    // Repaints first, then notifies the host, then updates the lineup's icon with
                    // the new total row count of the favourites table.
                    setFavouriteUi();
                    mFavChangeListener.onFavouriteChange();
                    // The home toolbar's profile icon follows the count, as from the hero and cards.
                    Fragment lineupFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_main_container);
                    if (lineupFragment instanceof LineupFragment) {
                        ((LineupFragment) lineupFragment).changeIconFavoris(playlistDb.getTotalNumberOfRowsFromTableFavourites());
                    }
                }
            });
        }
    }

    /**
     * Opens a new database helper on each call, using the activity, so the fragment must be
     * attached.
     */
    private boolean isFavourite() {
        PlaylistDatabase playlistDb = new PlaylistDatabase(getActivity());
        return playlistDb.isFavourite(mPlId);
    }


    /**
     * Resolves the genre colour lazily, then, except for first play, picks the label and heart
     * glyph. On-demand and live audio get different "add" labels, and the default station id
     * overrides both. A favourite shows the filled heart in the genre colour when one is known;
     * otherwise the heart is unfilled and white.
     */
    private void setFavouriteUi() {
        if (mGenreColor == 0) {
            updateGenreBorder(getArguments().getString("play_genre_id"));
        }
        if (!isFirstPlay()) {
            String fontPath = "fonts/cbc-music.ttf";
            // The heart strings are drawn with this asset font, which is loaded again on every
            // call.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            mFavouriteValue.setTypeface(tf);
            String notFav;
            if (isNonLive()) {
                notFav = getContext().getString(R.string.add_playlist_to_favourites);
            } else {
                notFav = getContext().getString(R.string.add_on_air_to_favourites);
            }

            if (mPlId.equalsIgnoreCase(getString(R.string.default_muse_radio_id))) {
                notFav = getString(R.string.add_muse_to_favourites);
            }

            String isFav = getContext().getString(R.string.is_favourite_player);
            String valueIsFav = getContext().getString(R.string.heart_filled);
            String valueNotFav = getContext().getString(R.string.heart_unfilled);
            if (isFavourite()) {
                updateGenreBorder(getArguments().getString("play_genre_id"));
                mFavouriteLabel.setText(isFav);
                mFavouriteValue.setText(valueIsFav);
                if (mGenreColor != 0) {
                    mFavouriteValue.setTextColor(mGenreColor);
                }
            } else {
                mFavouriteLabel.setText(notFav);
                mFavouriteValue.setText(valueNotFav);
                mFavouriteValue.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Attach the play/pause click listener and check the skip state
     */
    @Override
    public void setupClicksAndListeners() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (mPlayPause != null) {
                    mPlayPause.setOnClickListener(mPausePlayListener);
                }

                if (getPresenter() != null) {
                    getPresenter().checkSkip();
                }
            }
        });
    }

    /**
     * Disable the buttons that allow skips
     */
    @Override
    public void disableSkip() {
        LOGD(TAG, "disabling button");
        // The skip command goes to skipObservable right away, while the button changes are posted
        // to the main thread (once, so that they keep their order with the enabling posts).
        skipObservable.setCommand("disable_skip");
        Log.d(TAG, "Disabling Skip");
        disableSkipBack();

        disableSkipNext();
    }

    /**
     * Clears the listener as well as disabling the button, so a tap cannot reach mNextListener.
     */
    @Override
    public void disableSkipNext() {
        LOGD(TAG, "disableSkipNext");

        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public void run() {
                if (mSkipNext != null) {
                    mSkipNext.setOnClickListener(null);
                    mSkipNext.setImageResource(R.drawable.asset_player_next_disabled_44pt);
                    mSkipNext.setEnabled(false);
                }
            }
        });
    }

    /**
     * Same as disableSkipNext, but for the previous button and mPreviousListener.
     */
    @Override
    public void disableSkipBack() {
        LOGD(TAG, "disableSkipBack");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mSkipBack != null) {
                    mSkipBack.setOnClickListener(null);
                    mSkipBack.setImageResource(R.drawable.asset_player_previous_disabled_44pt);
                    mSkipBack.setEnabled(false);
                }
            }
        });
    }

    /**
     * Enable the buttons that allow skips
     */
    @Override
    public void enableSkip() {
        LOGD(TAG, "enabling button");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                enableSkipNext();
                enableSkipBack();
            }
        });
    }

    /**
     * The enable_skip command goes out at once, while the button change waits in the main-thread
     * queue.
     */
    @Override
    public void enableSkipNext() {
        skipObservable.setCommand("enable_skip");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mSkipNext != null) {
                    mSkipNext.setImageResource(R.drawable.asset_player_next_44pt);
                    mSkipNext.setOnClickListener(mNextListener);
                    mSkipNext.setEnabled(true);
                }
            }
        });
    }

    /**
     * Disable the skip back button and enable the forward skip button
     */
    @Override
    public void disableSkipBackEnableSkipNext() {
        skipObservable.setCommand("enable_skip");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mSkipNext != null) {
                    mSkipNext.setImageResource(R.drawable.asset_player_next_44pt);
                    mSkipBack.setOnClickListener(null);
                    mSkipBack.setImageResource(R.drawable.asset_player_previous_disabled_44pt);
                    mSkipNext.setOnClickListener(mNextListener);
                    mSkipBack.setEnabled(false);
                    mSkipNext.setEnabled(true);
                }
            }
        });
    }

    /**
     * Unlike enableSkipNext, this sends no command and only restores the previous button's icon,
     * listener and enabled state.
     */
    @Override
    public void enableSkipBack() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mSkipBack != null) {
                    mSkipBack.setImageResource(R.drawable.asset_player_previous_44pt);
                    mSkipBack.setOnClickListener(mPreviousListener);
                    mSkipBack.setEnabled(true);
                }
            }
        });
    }

    /**
     * Skipped when the fragment is detached, because getString throws without a host. An inactive
     * state shows the disabled icon and removes the listener.
     */
    @Override
    public void showPause(final boolean active) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    if (active) {
                        mPlayPause.setImageResource(PAUSE_DRAWABLE);
                        mPlayPause.setOnClickListener(mPausePlayListener);
                    } else {
                        // The inactive state also detaches the click listener; the active one
                        // (or setupClicksAndListeners) sets it again.
                        mPlayPause.setOnClickListener(null);
                        mPlayPause.setImageResource(PAUSE_DISABLED_DRAWABLE);
                    }
                    mPlayPause.setContentDescription(getString(PAUSE_CONTENT_DESCRIPTION));
                    mPlayPause.setEnabled(active);
                }
            }
        });


    }


    /**
     * The icon and listener depend on active or on the service playing or casting, but setEnabled
     * follows active alone.
     */
    @Override
    public void showPlay(final boolean active) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (active || CbcApplication.isAudioServicePlaying() || CbcApplication.isAudioServiceCasting()) {
                        mPlayPause.setImageResource(R.drawable.asset_player_play_44pt);
                        mPlayPause.setOnClickListener(mPausePlayListener);

                    } else if (!CbcApplication.isAudioServicePlaying() && !CbcApplication.isAudioServiceCasting()) {
                        mPlayPause.setOnClickListener(null);
                        mPlayPause.setImageResource(R.drawable.asset_player_play_disabled_44pt);
                    }
                    mPlayPause.setContentDescription(getString(R.string.description_play));
                    mPlayPause.setEnabled(active);
                }
            }
        });

    }

    /**
     * Getter for the PlayerContract presenter
     */
    @Override
    public PlayerContract.Presenter getPresenter() {
        return mPlayerPresenter;
    }

    /**
     * Does nothing; the presenter is created in instantiatePresenter
     *
     * @param presenter - ignored
     */
    @Override
    public void setPresenter(PlayerContract.Presenter presenter) {

    }

    /**
     * Instantiate the player presenter based on the fragment arguments,
     * if the audio service is available
     *
     * @param mainPresenter - The mainActivityPresenter (helps maintain scope)
     */
    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        CbcApplication application = CbcApplication.getInstance();
        Bundle args = getArguments();

        DjModuleHelper djModuleHelper = new DjModuleHelper(application.getApplicationContext());
        if (CbcApplication.getAudioService() != null) {
            PlayerPresenter presenter = new PlayerPresenter(this, application,
                    mainPresenter,
                    CbcApplication.sPlaylistManager,
                    CbcApplication.getAudioService(),
                    djModuleHelper);

            boolean allowSkipping = args.getBoolean("allow_skipping");
            presenter.setAllowSkipping(allowSkipping);

            boolean firstPlayback = args.getBoolean("first_playback");
            presenter.setFirstPlayback(firstPlayback);

            mPlayerPresenter = presenter;
        }
    }

}
