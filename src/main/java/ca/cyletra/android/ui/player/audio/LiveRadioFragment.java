/*
 * Live-radio player screen built on the web-radio player fragment. It inflates its own layout,
 * swaps the pause control for stop and play audio service actions, and adds a region selector and
 * a playlog link. A LivePlayerContract presenter drives it by calling back into the update methods
 * for artwork, program title and region name. instantiatePresenter builds that presenter from the
 * fragment arguments, the application's audio service and the radio managers. onCreate hands the
 * arguments to the presenter only if instantiatePresenter has already run; onCreateView then
 * starts its media player, onDestroy releases it, and layoutChange sizes the square cover art once
 * per render.
 */
package ca.cyletra.android.ui.player.audio;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.cast.CastPlayer;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.core.CbcLiveRadioManager;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractPlaylist;
import ca.cyletra.android.models.liveradio.Program;
import ca.cyletra.android.models.liveradio.Region;
import ca.cyletra.android.services.AudioService;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.station.StationDialogFragment;
import ca.cyletra.android.utils.LogUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class LiveRadioFragment extends WebRadioFragment implements LivePlayerContract.View {


    private static final String TAG = LiveRadioFragment.class.getSimpleName();
    /**
     * Set only when instantiatePresenter obtains an audio service, so the lifecycle methods check
     * it for null before use.
     */
    private LivePlayerContract.Presenter mPlayerPresenter;
    private StationDialogFragment mStationSelectorDialog;
    private ScrollView mScrollView;
    private TextView mRegionName;
    /**
     * Argument key read in instantiatePresenter; when its value equals default_muse_radio_id the
     * Muse manager and ID are used, any other value keeps the default live radio. The arguments
     * must carry it, because a missing key makes the equals call fail.
     */
    public static final String PLAY_SOURCE_ID = "play_source_id";
    private CastPlayer mCastPlayer;
    /**
     * Media ID given by the presenter through setRadio; playlogListener compares it with the Muse
     * ID, so it must be set before the link is tapped.
     */
    private String mRadio;
    /**
     * Last artwork URL shown, taken from the program when there is one, else from the playlist.
     */
    private String mArtwork;
    private TextView mPlaylogLink;
    private LinearLayout mPlaylogSelection;
    private LinearLayout mRegionSelection;
    private TextView mFavouriteValue;
    private TextView mFavouriteLabel;
    private RelativeLayout mFavouriteFrame;


    @Override
    public LivePlayerContract.Presenter getPresenter() {
        return mPlayerPresenter;
    }

    public static LiveRadioFragment newInstance(Bundle bundle) {
        LiveRadioFragment liveFragment = new LiveRadioFragment();
        liveFragment.setArguments(bundle);
        return liveFragment;
    }

    @Override
    public void setRadio(String radio) {
        mRadio = radio;
    }

    /**
     * Adds the playlog and region click handlers on top of the base listeners; both start enabled
     * at full opacity.
     */
    @Override
    public void setupClicksAndListeners() {
        super.setupClicksAndListeners();
        enablePlaylogButton();
        enableRegionSelector();
    }

    /**
     * Keeps the selector visible at half opacity with no click handler, and hides the caret only
     * while no region name is shown.
     */
    @Override
    public void disableRegionSelector() {
        mRegionSelection.setOnClickListener(null);
        mRegionSelection.setAlpha(0.5f);
        if(mRegionName.getText().toString().equals("")) {
            mRootView.findViewById(R.id.tvCaret).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike disableRegionSelector, this removes the selector and its caret from the layout
     * altogether.
     */
    @Override
    public void hideRegionSelector(){
        mRegionSelection.setOnClickListener(null);
        mRegionSelection.setVisibility(View.GONE);
        mRootView.findViewById(R.id.tvCaret).setVisibility(View.GONE);
    }

    @Override
    public void enableRegionSelector() {
        mRegionSelection.setOnClickListener(stationSelectorListener);
        mRegionSelection.setAlpha(1f);
    }

    @Override
    public void enablePlaylogButton() {
        mPlaylogSelection.setOnClickListener(playlogListener);
        mPlaylogSelection.setAlpha(1f);
    }

    @Override
    public void disablePlaylogButton() {
        mPlaylogSelection.setOnClickListener(null);
        mPlaylogSelection.setAlpha(0.5f);
    }

    @Override
    public void declareViews(ViewGroup viewGroup) {

        super.declareViews(viewGroup);
        mRegionName = (TextView)mRootView.findViewById(R.id.regionName);
        mPlaylogLink = (TextView)mRootView.findViewById(R.id.tvPlaylog);
        mRegionSelection = (LinearLayout)mRootView.findViewById(R.id.regionSelector);
        mPlaylogSelection = (LinearLayout)mRootView.findViewById(R.id.playlogLink);
        // When the DISABLE_PLAYLOG resource flag is set the link leaves the layout; layoutChange
        // reads the same flag to give the region name the freed width.
        if(getResources().getBoolean(R.bool.DISABLE_PLAYLOG)){
            mPlaylogSelection.setVisibility(View.GONE);
        }

        // Live radio uses stop instead of pause
        PAUSE_ACTION = "ca.cyletra.android.services.AudioService.STOP_AUDIO";
        RESUME_ACTION = "ca.cyletra.android.services.AudioService.PLAY_AUDIO";
        PAUSE_DRAWABLE = R.drawable.asset_player_stop_44pt;
        PAUSE_DISABLED_DRAWABLE = R.drawable.asset_player_stop_disabled_44pt;
        PAUSE_CONTENT_DESCRIPTION = R.string.description_stop;

        // Starts in the loading state; the album and artist rows are hidden, as updateTrackInfo
        // fills only the title for live radio.
        updateSeekbarState(PlayerPresenter.STATE.LOADING);
        mAlbumTitle.setVisibility(View.GONE);
        mArtistName.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, TAG+" onCreate() Called. - Morgan");
        Bundle args = getArguments();

        // A presenter exists here only if instantiatePresenter ran first; it then loads the
        // playlist from the arguments, and clearing mIsViewRendered makes layoutChange measure
        // again.
        if (mPlayerPresenter != null) {
            mPlayerPresenter.initPlaylist(args);
            mIsViewRendered = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.LOGD(TAG, "onCreateview..... LIVE RADIO");
        // mRootView must be inflated before createView, whose view lookups read it; the media
        // player starts only once a presenter exists.
        mRootView = inflater.inflate(R.layout.fragment_live_radio_player, container, false);
        createView(container);
        if(getPresenter() != null){
            getPresenter().initMediaPlayer();
        }

        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter, when one was created, releases its playback resources with the fragment,
        // not with its view, which the back stack can make again.
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
    }

    @Override
    public void createView(final ViewGroup container) {
        super.createView(container);
    }

    /**
     * Can be called from any thread because the work is posted to the main looper. A program's
     * artwork wins over the playlist's. The same URI feeds two Fresco requests, a plain one for
     * the cover and a blurred one for the background, and passing each view's old controller lets
     * Fresco reuse it. Any exception, such as a null artwork URL failing in Uri.parse, is printed
     * and leaves both images unchanged.
     */
    @Override
    public void updateAlbumArt(final AbstractPlaylist currentPlaylist, final Program currentProgram) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentProgram == null) {
                        mArtwork = currentPlaylist.getArtwork();
                    } else {
                        mArtwork = currentProgram.getProgramArtwork();
                    }
                    LogUtils.LOGD(TAG, "updating albumart LIVE RADIO " + currentPlaylist.getId() + " --- " + mArtwork);
                    Uri uri = Uri.parse(mArtwork);
                    ImageRequest coverArtImgRequest = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .build();
                    PipelineDraweeController coverArtImageController = (PipelineDraweeController)
                            Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(coverArtImgRequest)
                                    .setOldController(mCoverArtImage.getController())
                                    .build();
                    mCoverArtImage.setController(coverArtImageController);
                    // Blurred copy of the artwork for the player background
                    BlurPostprocessor blurPostprocessor = new BlurPostprocessor(getContext(), 25, 25);
                    ImageRequest imgRequest = ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setPostprocessor(blurPostprocessor)
                            .build();
                    PipelineDraweeController imgController = (PipelineDraweeController)
                            Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(imgRequest)
                                    .setOldController(mPlayerBackgroundImage.getController())
                                    .build();
                    mPlayerBackgroundImage.setController(imgController);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void updateTrackInfo(final Program currentProgram) {
        // The top block refresh runs on the calling thread, while the title is set on the main
        // thread. An empty program title keeps the previous title, and a null program changes no
        // title.
        mPlayerPresenter.setTopBlockInfo();
        if (currentProgram != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currentProgram.getProgramTitle().length() > 0) {
                        mTrackTitle.setText(currentProgram.getProgramTitle());
                    }
                }
            });
        }
    }

    @Override
    public void updateStationsInfo(final Region currentRegion) {
        // A null region changes nothing. An empty name hides the selector and caret, and the empty
        // text is still set, so the label ends up blank.
        if (currentRegion != null) {
            if(currentRegion.getRegionName().equals("")){
                hideRegionSelector();
            }
            mRegionName.setText(currentRegion.getRegionName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void disableSkip() {
        LogUtils.LOGD(TAG, "disabling button");
        // Broadcasts disable_skip on the shared skipObservable and greys out both skip buttons.
        // Only skip next loses its click handler; skip back is just disabled.
        skipObservable.setCommand("disable_skip");
        mSkipNext.setOnClickListener(null);
        mSkipNext.setImageResource(R.drawable.asset_player_next_disabled_44pt);
        mSkipNext.setEnabled(false);
        mSkipBack.setImageResource(R.drawable.asset_player_previous_disabled_44pt);
        mSkipBack.setEnabled(false);
    }

    @Override
    protected void layoutChange() {
        // Registers a one-shot layout listener only while mIsViewRendered is false; the listener
        // removes itself and sets the flag, so later calls do nothing until onCreate clears it.
        if(!mIsViewRendered) {
            mMainContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            LogUtils.LOGD(TAG, "resetting padding");
                            int trackInfoLayoutContentHeight = View.MeasureSpec.getSize(
                                    mMainContainer.getResources().getDimensionPixelOffset(R.dimen.playerTrackInfoLiveContainerHeight));
                            int defaultIconSize = View.MeasureSpec.getSize(
                                    mMainContainer.getResources().getDimensionPixelOffset(R.dimen.defaultIconSize));

                            ViewGroup.LayoutParams trackInfoParams = mTrackInfoContent.getLayoutParams();
                            trackInfoParams.height = trackInfoLayoutContentHeight;
                            mTrackInfoContent.setLayoutParams(trackInfoParams);

                            int defaultPadding = mMainContainer.getResources().
                                    getDimensionPixelSize(R.dimen.playerTopInfoPadding);
                            int headerHeight = mMainContainer.getResources().
                                    getDimensionPixelSize(R.dimen.headerHeight);
                            int defaultPlayerMargin = View.MeasureSpec.getSize(mMainContainer.getResources().
                                    getDimensionPixelOffset(R.dimen.playerDefaultMargin));
                            int playerControlsDefaultHeight = mMainContainer.getResources()
                                    .getDimensionPixelOffset(R.dimen.playerDefaultControlHeight);
                            LogUtils.LOGD(TAG, "default margin : " + defaultPlayerMargin);
                            int containerWidth = mMainContainer.getWidth();
                            int desiredWidth = containerWidth - (defaultPlayerMargin * 2);
                            // Height left for the player below the toolbar.
                            int containerHeight = mMainContainer.getHeight() - mToolbar.getHeight();
                            LogUtils.LOGD(TAG, "containerHeight : " + containerHeight);
                            LogUtils.LOGD(TAG, "containerWidth : " + containerWidth);
                            int trackInfoHeight = trackInfoLayoutContentHeight + defaultIconSize;
                            LogUtils.LOGD(TAG, "trackInfoHeight : " + trackInfoHeight);
                            int topBlockHeight = mTopBlockContainer.getHeight();
                            LogUtils.LOGD(TAG, "topBlockHeight : " + topBlockHeight);
                            // The cover gets what remains after the top block, the track info row
                            // (content height plus one icon) and the controls. For example, a 1000
                            // px container with a 200 top block, 150 track info and 150 controls
                            // gives coverHeight 500.
                            int coverHeight = containerHeight - topBlockHeight - trackInfoHeight
                                    - playerControlsDefaultHeight;
                            LogUtils.LOGD(TAG, "coverHeight : " + coverHeight);
                            ViewGroup.LayoutParams coverArtParams = mCoverArt.getLayoutParams();
                            int newValue = coverHeight - defaultPlayerMargin*2;
                            // Square cover art limited by the available width and height
                            coverArtParams.height = Math.min(desiredWidth, newValue);
                            coverArtParams.width = coverArtParams.height;
                            // Centres the cover when the height limit wins. Example: with
                            // containerWidth 640 and margin 20, desiredWidth is 600; coverHeight
                            // 540 gives newValue 500 and a 500 px cover. Padding is then 20 + (600
                            // - 500) / 2 = 70, and 640 - 2 * 70 leaves exactly 500.
                            int padding = coverArtParams.width != desiredWidth ?
                                    defaultPlayerMargin + ((desiredWidth - newValue)/2)
                                    : defaultPlayerMargin;

                            ViewGroup.LayoutParams seekbarLayoutParams = mSeekbarWrapper.getLayoutParams();
                            seekbarLayoutParams.width = coverArtParams.width;

                            mSeekbarWrapper.setLayoutParams(seekbarLayoutParams);
                            mCoverArt.setLayoutParams(coverArtParams);
                            mPlayerContentWrap.setPadding(padding, mPlayerContentWrap.getPaddingTop(),
                                    padding, 0);
                            int extraPadding = (((containerHeight - topBlockHeight - trackInfoHeight
                                    - playerControlsDefaultHeight) - (coverArtParams.height))
                                    - defaultPadding);

                            if (extraPadding > 0) {
                                LogUtils.LOGD(TAG, "Adding extra padding");
                            }

                            int trackInfoWidth = coverArtParams.width;
                            LogUtils.LOGD(TAG, "trackInfoWidth -- "+trackInfoWidth);

                            // The cover width minus two icons is split between the playlog link
                            // and the region name; with the playlog disabled, the region name
                            // takes the width minus one icon. Example: 500 px with 48 px icons
                            // gives 202 each, or 452 for the region name alone.
                            int width = (trackInfoWidth - defaultIconSize*2)/2;
                            if(getResources().getBoolean(R.bool.DISABLE_PLAYLOG)){
                                width = trackInfoWidth - defaultIconSize ;
                            } else {
                                mPlaylogLink.setWidth(width);
                            }
                            mRegionName.setWidth(width);

                            ViewTreeObserver obs = mMainContainer.getViewTreeObserver();
                            // removeGlobalOnLayoutListener is the older name of the same removal
                            // on platforms before Jelly Bean.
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
     * Opens the region picker at the current region's index, which List.indexOf gives as -1 when
     * that region is not in the list. Selections are passed to the presenter, and dismissing
     * closes the dialog. Any fragment already tagged "dialog" is removed in the same transaction
     * so only one picker shows, and adding it to the back stack lets Back close it.
     */
    @Override
    public void showStationDialog(ArrayList<Region> regions, Region currentRegion) {
        mStationSelectorDialog = StationDialogFragment.newInstance(regions, regions.indexOf(currentRegion));
        mStationSelectorDialog.setCallbackListener(new StationDialogFragment.OnItemClickedListener() {
            @Override
            public void onStationSelected(Region region, boolean initialLoad) {
                mPlayerPresenter.onStationSelected(region, initialLoad);
            }

            @Override
            public void onStationDismissed() {
                mStationSelectorDialog.dismiss();
            }
        });
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        mStationSelectorDialog.show(transaction, "dialog");
    }

    private View.OnClickListener stationSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerPresenter.setStationDialog();
        }
    };

    /**
     * Opens the playlog page in an outside viewer with ACTION_VIEW; the Muse page replaces the
     * default one when mRadio equals the Muse radio ID.
     */
    private View.OnClickListener playlogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CbcApplication application = CbcApplication.getInstance();
            Uri uri = Uri.parse(getResources().getString(R.string.playlog_link));
            if(mRadio.equals(application.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
                uri = Uri.parse(getResources().getString(R.string.playlog_link_muse));
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            getContext().startActivity(intent);
        }
    };

    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        // injecting dependencies
        Bundle args = getArguments();
        CbcApplication application = CbcApplication.getInstance();
        DjModuleHelper djModuleHelper = new DjModuleHelper(application.getApplicationContext());
        String liveRadioID = application.getApplicationContext().getResources().getString(R.string.default_live_radio_id);
        CbcLiveRadioManager liveRadioManager = CbcApplication.sLiveRadioManager;
        if(args.getString(PLAY_SOURCE_ID).equals(application.getApplicationContext().getResources().getString(R.string.default_muse_radio_id))){
            liveRadioManager = CbcApplication.sMuseRadioManager;
            liveRadioID = application.getApplicationContext().getResources().getString(R.string.default_muse_radio_id);
        }
        AudioService audioServiceObj;
        if (CbcApplication.sService == null) {
            audioServiceObj = CbcApplication.getAudioService();
        } else {
            audioServiceObj = CbcApplication.sService;
        }
        if (audioServiceObj == null) {
            CbcApplication.getInstance().bindService();
            audioServiceObj = CbcApplication.getAudioService();
        }
        if(audioServiceObj != null) {
            LivePlayerPresenter livePresenter = new LivePlayerPresenter(this, application, mainPresenter, liveRadioID, CbcApplication.sPlaylistManager, audioServiceObj, djModuleHelper, liveRadioManager);
            boolean skipping = args.getBoolean("allow_skipping");
            livePresenter.setAllowSkipping(skipping);
            boolean firstPlayback = args.getBoolean("first_playback");
            livePresenter.setFirstPlayback(firstPlayback);
            mPlayerPresenter = livePresenter;
        }
    }
}
