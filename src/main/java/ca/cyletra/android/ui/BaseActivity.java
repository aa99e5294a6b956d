/*
 * Base activity that slides registered header views out of sight and back as a list scrolls, and
 * stops the refresh spinner on registered swipe layouts when a broadcast arrives. The scroll
 * listeners from enableActionBarAutoHide reduce each scroll to a coarse position and direction.
 * onMainContentScrolled adds these into a signal and tests it against a sensitivity dimension.
 * autoShowOrHideActionBar passes only real state changes on to onActionBarAutoShowOrHide, which
 * animates each header view. toggleShowHideAppBar flips the bar by hand and pauses scroll-driven
 * decisions until the list's first visible item changes.
 */
package ca.cyletra.android.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import ca.cyletra.android.R;
import ca.cyletra.android.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseActivity extends FragmentActivity implements Serializable {

    private final static String TAG = "BaseActivity";

    // The duration of the animation to show or hide the header views
    private static final int HEADER_HIDE_ANIM_DURATION = 300;

    // configuration for the promo bar
    private int mPromoBarHeight = 0;
    // views that we push and pull in order to show/hide the action bar
    private ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    private ArrayList<SwipeRefreshLayout> mSwipeRefreshViews = new ArrayList<>();
    private boolean mActionBarAutoHideEnabled = false;
    private int mActionBarAutoHideSensitivity = 0;
    private int mActionBarAutoHideMinY = 0;
    /**
     * Running sum of clamped scroll deltas; it restarts from the new delta whenever the scroll
     * direction reverses.
     */
    private int mActionBarAutoHideSignal = 0;
    /**
     * Last state passed to onActionBarAutoShowOrHide; autoShowOrHideActionBar compares against it
     * so that repeated requests do not re-animate.
     */
    private boolean mActionBarShown = true;
    private boolean mShowAppBarInitially = true;
    /**
     * Set by resetActionBarAutoHideSignal; while true, the scroll listeners skip
     * onMainContentScrolled until the first visible item changes.
     */
    private boolean mResetScrollDirection = false;
    /**
     * True only while the list's first visible item index is above 1; toggleShowHideAppBar does
     * nothing otherwise.
     */
    private boolean mIsToggleable = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void registerHideableHeaderView(View hideableHeaderView) {
        if (!mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.add(hideableHeaderView);
        }
    }

    protected void deregisterHideableHeaderView(View hideableHeaderView) {
        if (mHideableHeaderViews.contains(hideableHeaderView)) {
            mHideableHeaderViews.remove(hideableHeaderView);
        }
    }

    /**
     * Both enable methods call this before attaching a listener, so the sensitivity and minimum Y
     * are loaded before the first scroll event.
     */
    private void initActionBarAutoHide() {
        LogUtils.LOGI(TAG, "initActionBarAutoHide()");
        mActionBarAutoHideEnabled = true;
        mActionBarAutoHideMinY = getResources().getDimensionPixelSize(R.dimen.action_bar_auto_hide_min_y);
        mActionBarAutoHideSensitivity = getResources().getDimensionPixelSize(
                R.dimen.action_bar_auto_hide_sensivity);
    }

    private void onMainContentScrolled(int currentY, int deltaY) {

        // When the bar starts hidden, it stays hidden without animation until currentY passes the
        // sensitivity. With the listeners' values, that happens once the first visible item index
        // is above 1.
        if (!mShowAppBarInitially && currentY > mActionBarAutoHideSensitivity) {
            mShowAppBarInitially = true;
        }
        boolean showActionBar = false;

        // Listeners pass Integer.MIN_VALUE, 0 or Integer.MAX_VALUE, so clamping turns each scroll
        // into exactly -S, 0 or +S, where S is the sensitivity.
        if (deltaY > mActionBarAutoHideSensitivity) {
            // User scrolled down enough to hide the action bar immediately
            deltaY = mActionBarAutoHideSensitivity;
        } else if (deltaY < -mActionBarAutoHideSensitivity) {
            // User scrolled up enough to show the action bar immediately
            deltaY = -mActionBarAutoHideSensitivity;
        }

        // Reverse direction
        if (Math.signum(deltaY) * Math.signum(mActionBarAutoHideSignal) < 0) {
            mActionBarAutoHideSignal = deltaY;
        } else {
            mActionBarAutoHideSignal += deltaY;
        }
        // A delta of 0 leaves the signal unchanged, so the bar keeps its state. It shows when the
        // signal is 0 or when currentY is 0 near the top, assuming the minimum Y is positive.
        showActionBar = currentY < mActionBarAutoHideMinY || mActionBarAutoHideSignal <= -mActionBarAutoHideSensitivity || mActionBarAutoHideSignal == 0;

        boolean animate = true;

        if (!mShowAppBarInitially) {
            showActionBar = false;
            animate = false;
        }

        autoShowOrHideActionBar(showActionBar, animate);
    }


    /**
     * The state is recorded before the animation starts, so a second call with the same value
     * returns early.
     */
    protected void autoShowOrHideActionBar(boolean show, boolean animate) {
        if (show == mActionBarShown) {
            return;
        }

        mActionBarShown = show;
        onActionBarAutoShowOrHide(show, animate);
    }

    protected void enableActionBarAutoHide(final ListView listView) {
        initActionBarAutoHide();
        // This listener replaces any scroll listener already set on the list.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            final static int ITEMS_THRESHOLD = 1;
            int lastFvi = 0;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a touch scroll begins, focus is cleared from the focused view.
                if(SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    View focused = getCurrentFocus();
                    if(null != focused) {
                        focused.clearFocus();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mResetScrollDirection) {
                    // Only the first visible item index is used. An index of 1 or less counts as
                    // the top; a smaller index than last time counts as scrolling up, and a larger
                    // one as scrolling down.
                    onMainContentScrolled(firstVisibleItem <= ITEMS_THRESHOLD ?
                                    0 : Integer.MAX_VALUE,
                            lastFvi - firstVisibleItem > 0 ? Integer.MIN_VALUE :
                                    lastFvi == firstVisibleItem ? 0 : Integer.MAX_VALUE
                    );
                }
                if (firstVisibleItem > 1) {
                    mIsToggleable = true;
                } else {
                    mIsToggleable = false;
                }

                if (mResetScrollDirection) {
                    if (lastFvi != firstVisibleItem) {
                        mResetScrollDirection = false;
                    }
                }

                // lastFvi belongs to this listener instance, so each list tracks its own previous
                // position.
                lastFvi = firstVisibleItem;
            }
        });
    }

    /**
     * Same logic as the ListView variant, but without clearing focus; the caller must attach the
     * returned listener.
     */
    protected AbsListView.OnScrollListener enableActionBarAutoHide() {
        initActionBarAutoHide();
        return new AbsListView.OnScrollListener() {
            final static int ITEMS_THRESHOLD = 1;
            int lastFvi = 0;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!mResetScrollDirection) {
                    onMainContentScrolled(firstVisibleItem <= ITEMS_THRESHOLD
                                    ? 0 : Integer.MAX_VALUE,
                            lastFvi - firstVisibleItem > 0 ? Integer.MIN_VALUE :
                                    lastFvi == firstVisibleItem ? 0 : Integer.MAX_VALUE
                    );
                }
                if (firstVisibleItem > 1) {
                    mIsToggleable = true;
                } else {
                    mIsToggleable = false;
                }

                if (mResetScrollDirection) {
                    if (lastFvi != firstVisibleItem) {
                        mResetScrollDirection = false;
                    }
                }

                lastFvi = firstVisibleItem;
            }
        };
    }

    protected void onActionBarAutoShowOrHide(boolean shown, boolean animate) {

        int duration = animate ? HEADER_HIDE_ANIM_DURATION : 0;
        View mainView;
        float transY;

        for (View view : mHideableHeaderViews) {
            if (shown) {
                view.animate()
                        .translationY(0)
                        .setDuration(duration)
                        .setInterpolator(new DecelerateInterpolator());
            } else {
                // Hides by the bottom edge of a toolbar child when one is present, otherwise by
                // the header's own bottom edge. The extra 4 pixels move it slightly further past
                // the top.
                mainView = view.findViewById(R.id.toolbar);
                if (mainView != null) {
                    // Request layout height
                    transY = -mainView.getBottom();
                } else {
                    // Use main view height by default
                    transY = -view.getBottom();
                }
                transY -= 4;

                // ViewPropertyAnimator starts on its own; with a duration of 0 the move appears
                // immediate.
                view.animate()
                        .translationY(transY)
                        .setDuration(duration)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }
    }

    /**
     * The async flag is passed on as the animate flag. Resetting the signal first means later
     * scrolling must build the sensitivity up again from zero.
     */
    protected void toggleShowHideAppBar(boolean async) {
        if (mIsToggleable) {
            resetActionBarAutoHideSignal();
            autoShowOrHideActionBar(!mActionBarShown, async);
        }
    }

    public void setShowAppBarInitially(boolean showInitially) {
        mShowAppBarInitially = showInitially;
    }

    public void resetActionBarAutoHideSignal() {
        // Reset onScroll signal so that scrolling will need to traverse
        // mActionBarAutoHideSensitivity again before hiding action bar.
        mActionBarAutoHideSignal = 0;
        mResetScrollDirection = true;
    }

    /**
     * The intent is not read; every registered layout simply stops refreshing.
     */
    public void broadcastReceived(Intent intent) {
        for (SwipeRefreshLayout view : mSwipeRefreshViews) {
            view.setRefreshing(false);
        }
    }

    public void registerSwipeRefreshLayout(SwipeRefreshLayout view) {
        // The contains check keeps a layout from being added twice, so it is updated only once per
        // broadcast.
        if (!mSwipeRefreshViews.contains(view)) {
            mSwipeRefreshViews.add(view);
        }
    }

    public void deRegisterSwipeRefreshLayout(SwipeRefreshLayout view) {
        if (mSwipeRefreshViews.contains(view)) {
            mSwipeRefreshViews.remove(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }
}
