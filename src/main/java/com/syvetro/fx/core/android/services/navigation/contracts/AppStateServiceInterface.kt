package com.syvetro.fx.core.android.services.navigation.contracts

import android.app.Application
import com.syvetro.fx.core.models.AppState

/**
 * Tracks whether the application is in the foreground, from the activity lifecycle callbacks.
 */
interface AppStateServiceInterface : Application.ActivityLifecycleCallbacks {
    fun isAppInForeground(): Boolean
    fun registerToAppStateChanged(uniqueId: String, listener: (appState: AppState) -> Unit)
    fun unregisterToAppStateChanged(uniqueId: String)
}
