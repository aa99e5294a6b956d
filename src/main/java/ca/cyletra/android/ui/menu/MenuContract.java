package ca.cyletra.android.ui.menu;

import ca.cyletra.android.ui.BasePresenter;
import ca.cyletra.android.ui.BaseView;

/**
 * MVP contract of the menu screens (MenuFragment and its Info page). The presenter relays the
 * top-fragment events to the main presenter.
 */
public interface MenuContract {

    interface View extends BaseView<Presenter> {
    }

    /**
     * BasePresenter is raw here, so the presenter's view() returns a plain Object.
     */
    interface Presenter extends BasePresenter, BasePresenter.Callback {
    }
}
