/*
 * Tracks whether the app is in the foreground by counting activities that have been started and
 * not yet stopped. A count above zero means foreground. Registered listeners, keyed by id, are
 * told only about transitions: the start that lifts the count from zero and a stop that brings it
 * below one. The other lifecycle callbacks do nothing.
 */
package com.syvetro.fx.core.android.services.navigation

import android.app.Activity
import android.os.Bundle
import com.syvetro.fx.core.android.services.navigation.contracts.AppStateServiceInterface
import com.syvetro.fx.core.models.AppState
import java.util.HashMap
import javax.inject.Inject

/**
 * [AppStateService] that tracks application state (foreground/background).
 */
class AppStateService @Inject constructor() : AppStateServiceInterface {

    /**
     * Correct only if every start is paired with a later stop.
     */
    private var startedActivityCount = 0
    private var currentState : AppState = AppState.BACKGROUND
    /**
     * Keyed by id, so registering an existing id replaces its earlier listener.
     */
    private val appStateChangedListeners = HashMap<String, (AppState) -> Unit>()

    override fun isAppInForeground(): Boolean {
        return startedActivityCount > 0
    }

    override fun onActivityStarted(activity: Activity?) {
        // app enters foreground
        val isPaused = (startedActivityCount == 0)
        startedActivityCount++
        updateCurrentState()
        if (isPaused) {
            appStateChangedListeners.forEach { it.value(currentState) }
        }
    }

    override fun onActivityStopped(activity: Activity?) {
        // app enters background
        startedActivityCount--
        updateCurrentState()
        // Going from 1 to 0 notifies BACKGROUND. Going from 2 to 1 stays silent.
        if (startedActivityCount < 1) {
            appStateChangedListeners.forEach { it.value(currentState) }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    override fun registerToAppStateChanged(uniqueId: String, listener: (appState: AppState) -> Unit) {
        appStateChangedListeners[uniqueId] = listener
    }

    override fun unregisterToAppStateChanged(uniqueId: String) {
        appStateChangedListeners.remove(uniqueId)
    }

    /**
     * The state is derived only from the count, so it always agrees with isAppInForeground.
     */
    private fun updateCurrentState() {
        currentState = if (startedActivityCount > 0) {
            AppState.FOREGROUND
        }
        else {
            AppState.BACKGROUND
        }
    }
}
