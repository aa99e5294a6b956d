package com.syvetro.fx.core.android.services.navigation.contracts;

import android.app.Activity;

/**
 * Gives the activity currently on top, or null when none is. Declared in Java so that Kotlin
 * callers may use it both as getCurrentTopActivity() and as the currentTopActivity property.
 */
public interface TopActivityServiceInterface {
    Activity getCurrentTopActivity();
}
