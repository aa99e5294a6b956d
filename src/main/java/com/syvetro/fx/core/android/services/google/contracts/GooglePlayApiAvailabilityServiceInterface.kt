package com.syvetro.fx.core.android.services.google.contracts

import android.content.DialogInterface

/**
 * Checks Google Play Services APIs availability.
 */
interface GooglePlayApiAvailabilityServiceInterface {

    /**
     * Checks if Google Play API is available.
     * @return True if API is available.
     */
    fun isAvailable(): Boolean

    /**
     * Shows a localized error dialog if an error is recoverable by user.
     * Uses the current top level activity to display the dialog.
     *
     * @param onDismissed Callback that will be triggered when the dialog is dismissed.
     */
    fun showErrorDialog(onDismissed: ((dialog: DialogInterface) -> Unit)? = null)
}
