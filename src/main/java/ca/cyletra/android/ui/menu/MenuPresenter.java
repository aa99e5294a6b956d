/*
 * Passes menu events from a menu view to the main presenter, forwarding open and close of the top
 * fragment unchanged. Both constructor arguments are checked for null at construction, so a
 * missing view or presenter fails there. onDestroy drops both references, after which the
 * forwarding methods throw NullPointerException, so it must be the last call made on an instance.
 */
package ca.cyletra.android.ui.menu;

import android.support.annotation.NonNull;

import ca.cyletra.android.ui.MainContract;

import com.google.common.base.Preconditions;

public class MenuPresenter implements MenuContract.Presenter {

    @NonNull
    private MainContract.Presenter mMainPresenter;

    @NonNull
    private MenuContract.View mMenuView;

    public MenuPresenter(@NonNull MenuContract.View view, @NonNull MainContract.Presenter mainPresenter) {
        // checkNotNull throws NullPointerException with the given message when its argument is
        // null and otherwise returns it, so the check and the assignment happen in one step.
        mMenuView = Preconditions.checkNotNull(view, "View can't be null");
        mMainPresenter = Preconditions.checkNotNull(mainPresenter, "Main presenter can not be null");
    }
    @Override
    public void onEqualizerTapped() {

    }

    @Override
    public void onMenuTapped() {

    }

    @Override
    public Object view() {
        return null;
    }

    @Override
    public void onTopFragmentOpen() {
        mMainPresenter.onTopFragmentOpen();
    }

    @Override
    public void onTopFragmentClose() {
        mMainPresenter.onTopFragmentClose();
    }

    @Override
    public void onDestroy() {
        mMainPresenter = null;
        mMenuView = null;
    }
}
