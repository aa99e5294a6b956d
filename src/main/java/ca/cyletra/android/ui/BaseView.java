package ca.cyletra.android.ui;

/**
 * The view side of the MVP contracts: a view holds its presenter, which it builds from the main
 * presenter when it attaches.
 *
 * @param <T> the type of the view's presenter
 */
public interface BaseView<T> {

    T getPresenter();

    void setPresenter(T presenter);

    /**
     * Builds this view's presenter, handing it the presenter of the main screen.
     */
    void instantiatePresenter(MainContract.Presenter mainPresenter);
}
