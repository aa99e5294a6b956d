package ca.braretec.mob.androidfx.application.contracts;

/**
 * The splash screen an application initializes from.
 */
public interface SplashScreenActivityInterface {
}
