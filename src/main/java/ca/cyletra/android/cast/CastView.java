package ca.cyletra.android.cast;

/**
 * Interface class for Cast view.
 */
public interface CastView {

    /**
     * Show the Cast button.
     */
    void showCastButton();

    /**
     * Hide the Cast button.
     */
    void hideCastButton();

}
