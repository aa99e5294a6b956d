/*
 * Shows a playlist player screen: a scrolling track list, a blurred album-art background, a seek
 * bar and play, previous and next controls, on top of the base web-radio player fragment. The
 * fragment reads its arguments to build a FirstPlayPresenter, then forwards clicks and scrolls to
 * it; the presenter calls back into the view methods below. instantiatePresenter has to run before
 * onCreate and onCreateView, because both reach the presenter. onCreateView inflates the layout
 * into mRootView, then builds the views, then starts the media player through the presenter. The
 * presenter posts most view updates to the main looper, so they arrive after the current call
 * returns.
 */
package ca.cyletra.android.ui.player.audio;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.core.CbcApplication;
import ca.cyletra.android.data.helper.DjModuleHelper;
import ca.cyletra.android.models.AbstractTrack;
import ca.cyletra.android.models.audio.AudioFirstPlayPlaylist;
import ca.cyletra.android.ui.MainContract;
import ca.cyletra.android.ui.player.audio.widget.FirstPlayAdapter;
import ca.cyletra.android.utils.LogUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class FirstPlayFragment extends WebRadioFragment implements FirstPlayPlayerContract.View {
    private final String TAG = FirstPlayFragment.class.getName();
    private FirstPlayPlayerContract.Presenter mPlayerPresenter;
    private RecyclerView mRecyclerView;

    /**
     * Reads the list's own scroll offsets and passes them, with the toolbar, to the presenter,
     * which decides how the toolbar reacts.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            LogUtils.LOGD(TAG, "onScrollChanged");
            int scrollX = mRecyclerView.getScrollX();
            int scrollY = mRecyclerView.getScrollY();
            getPresenter().onScroll(scrollX, scrollY, mToolbar);
        }
    };

    /**
     * Previous-track clicks go to the presenter, which chooses between restarting the current
     * track, stepping back, or wrapping to the last track.
     */
    protected View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.LOGD(TAG, "back clicked");
            getPresenter().onSkipBack();
        }
    };

    public FirstPlayFragment() {
    }

    /**
     * The bundle must carry the "playlist" entry, which onCreate passes on, and may carry the
     * "allow_skipping" and "first_playback" flags, which instantiatePresenter reads.
     */
    public static FirstPlayFragment newInstance(Bundle arguments) {
        FirstPlayFragment fragment = new FirstPlayFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Setup of the initial presenter
     */
    @Override
    public void instantiatePresenter(MainContract.Presenter mainPresenter) {
        LogUtils.LOGD(TAG, "instantiatePresenter");
        // Create the presenter
        Bundle args = getArguments();

        CbcApplication application = CbcApplication.getInstance();

        DjModuleHelper djModuleHelper = new DjModuleHelper(application.getApplicationContext());

        FirstPlayPresenter playerPresenter = new FirstPlayPresenter(
                this,
                application,
                mainPresenter,
                CbcApplication.sPlaylistManager,
                CbcApplication.sService,
                djModuleHelper);

        // Set whether skipping is allowed
        // If not specified in the parameters, assume this is true
        boolean allowSkipping = args.getBoolean("allow_skipping", true);
        // An empty bundle gives allowSkipping = true and firstPlayback = true, so the player
        // starts by loading the first track.
        playerPresenter.setAllowSkipping(allowSkipping);

        boolean firstPlayback = args.getBoolean("first_playback", true);
        // When true, initMediaPlayer shows the loading message and fetches a track instead of
        // restoring the current one.
        playerPresenter.setFirstPlayback(firstPlayback);
        // Assign the presenter
        mPlayerPresenter = playerPresenter;
    }

    /**
     * Does nothing in this player; the radio value is ignored.
     */
    @Override
    public void setRadio(String radio) {
    }

    @Override
    public FirstPlayPlayerContract.Presenter getPresenter() {
        return mPlayerPresenter;
    }

    @Override
    public void declareViews(ViewGroup container) {
        LogUtils.LOGD(TAG, "declareView ....");
        // Views
        mMainContainer = (FrameLayout) mRootView.findViewById(R.id.playerContainer);
        mToolbar = (LinearLayout) mRootView.findViewById(R.id.app_bar_player);
        getPresenter().registerToolbar(mToolbar);
        mToolbarEqualizerBtn = (ImageButton) mToolbar.findViewById(R.id.equalizer);
        mToolbarEqualizerBtn.setVisibility(View.VISIBLE);
        mToolbarCloseBtn = (ImageButton) mToolbar.findViewById(R.id.closeButton);
        // The base toolbar close button gets this player's icon and accessibility text, and clicks
        // go to the inherited close listener.
        mToolbarCloseBtn.setImageResource(R.drawable.asset_header_close_44pt);
        mToolbarCloseBtn.setContentDescription(getString(R.string.description_close_player));
        mToolbarCloseBtn.setOnClickListener(mCloseListener);
        mToolbarCloseBtn.setVisibility(View.VISIBLE);
        mTopBlockContainer = (LinearLayout) mRootView.findViewById(R.id.topblock);
        mControlsLayout = (RelativeLayout) mRootView.findViewById(R.id.controls);
        mSeekbarWrapper = (RelativeLayout) mRootView.findViewById(R.id.seekBarWrapper);
        mSeekbar = (SeekBar) mRootView.findViewById(R.id.seekBar);
        mSeekBarStartText = (TextView) mRootView.findViewById(R.id.seekBarStartText);
        mSeekBarEndText = (TextView) mRootView.findViewById(R.id.seekBarEndText);
        mTopblockTitle = (TextView) mRootView.findViewById(R.id.topblockTitle);
        // A TextView only runs a marquee while it is selected, so the title is selected once here.
        mTopblockTitle.setSelected(true);
        mPlayerBackgroundImage = (SimpleDraweeView) mRootView.findViewById(R.id.player_background_image);
        // Alpha 128 out of 255 draws the background art at about half opacity, behind the
        // controls.
        mPlayerBackgroundImage.setImageAlpha(128);
        mPlayerBackgroundImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPlayPause = (ImageView) mRootView.findViewById(R.id.play_pause);
        mSkipNext = (ImageView) mRootView.findViewById(R.id.next);
        mSkipBack = (ImageView) mRootView.findViewById(R.id.prev);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.firstplayListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // The seek bar starts in LOADING until the presenter reports a playback state.
        updateSeekbarState(PlayerPresenter.STATE.LOADING);

        // The presenter posts this to the main looper, so the artwork request runs after view
        // setup has finished.
        getPresenter().setBackgroundImage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtils.LOGD(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void setupClicksAndListeners() {
        LogUtils.LOGD(TAG, "setupClicksAndListeners");
        // Each control gets its listener only if the layout contained it.
        if (mPlayPause != null) {
            mPlayPause.setOnClickListener(mPausePlayListener);
        }
        if (mSkipNext != null) {
            mSkipNext.setOnClickListener(mNextListener);
        }

        if (mSkipBack != null) {
            mSkipBack.setOnClickListener(mBackListener);
        }
    }

    @Override
    public void setAdapters(AudioFirstPlayPlaylist playlist, AbstractTrack currentTrack) {
        LogUtils.LOGD(TAG, "setAdapters");
        FirstPlayAdapter fpAdapter = new FirstPlayAdapter(playlist, getContext());
        fpAdapter.setCurrentTrack(currentTrack);
        fpAdapter.setListener(mPlayerPresenter);
        mRecyclerView.setAdapter(fpAdapter);

    }

    @Override
    public void updateAdapterCurrentTrack(AbstractTrack track) {
        LogUtils.LOGD(TAG, "updateAdapterCurrentTrack");
        // Has no effect before declareViews has bound the list, or while the list has no
        // FirstPlayAdapter, for example before setAdapters has run.
        if (mRecyclerView != null) {
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter instanceof FirstPlayAdapter) {
                FirstPlayAdapter fpAdapter = (FirstPlayAdapter) adapter;
                fpAdapter.setCurrentTrack(track);
            }
        }
    }

    @Override
    public void updateBgAlbumArt(String url) {
        LogUtils.LOGD(TAG, "updating albumart WEBRADIO new url " + url);
        // Loads the URL through Fresco with a blur postprocessor. Passing the old controller lets
        // the drawee reuse it when it swaps to the new image.
        Uri uri = Uri.parse(url);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        LogUtils.LOGD(TAG, "width " + width);
        BlurPostprocessor processor = new BlurPostprocessor(getContext(), 25, 25);
        ImageRequest imgRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setPostprocessor(processor)
                .build();

        PipelineDraweeController imgController = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(imgRequest)
                .setOldController(mPlayerBackgroundImage.getController())
                .build();

        mPlayerBackgroundImage.setController(imgController);
    }

    @Override
    public void disableSkipBackEnableSkipNext() {
        // Despite the name, this turns on both skip buttons. It tells skipObservable to enable
        // skipping, then on the main thread restores both icons, listeners and enabled states.
        skipObservable.setCommand("enable_skip");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSkipNext != null) {
                    mSkipNext.setImageResource(R.drawable.asset_player_next_44pt);
                    mSkipBack.setImageResource(R.drawable.asset_player_previous_44pt);
                    mSkipBack.setOnClickListener(mBackListener);
                    mSkipNext.setOnClickListener(mNextListener);
                    mSkipBack.setEnabled(true);
                    mSkipNext.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void layoutChange() {
        // Records that the layout has been drawn; onCreate resets the flag to false whenever it
        // loads a playlist.
        mIsViewRendered = true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.LOGD(TAG, "onCreate");
        Log.d(TAG, TAG + " onCreate() Called. - Alex");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The playlist is stored only if instantiatePresenter has already run; otherwise the
        // arguments are not read here.
        if (mPlayerPresenter != null) {
            mPlayerPresenter.initPlaylist(args);
            mIsViewRendered = false;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.LOGD(TAG, "onCreateview");
        // attachToRoot is false because the fragment returns the root view itself, and the system
        // attaches it to the container.
        mRootView = inflater.inflate(R.layout.fragment_firstplay_player, container, false);
        /*
        Create the view
         */
        createView(container);
        // This has to come after createView: it calls setAdapters, which uses mRecyclerView, and
        // it posts updates to the bound controls.
        getPresenter().initMediaPlayer();

        return mRootView;
    }


    @Override
    public void onResume() {
        LogUtils.LOGD(TAG, "onResume");
        // Only logs; the superclass handles the resume itself.
        super.onResume(); // this calls the super call to onResume
    }

    @Override
    public void onPause() {
        LogUtils.LOGD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LogUtils.LOGD(TAG, "onDestroy");
        super.onDestroy();
    }
}
