/*
 * Checks whether Google Play services can be used on the device and, when they cannot but the user
 * can fix the problem, shows the library's error dialog over the current top activity. isAvailable
 * queries GoogleApiAvailability with the app context and keeps the raw status code in a field.
 * showErrorDialog reads that stored code, so isAvailable must be called first; otherwise only a
 * warning is logged. Nothing is shown when no activity is on top.
 */
package com.syvetro.fx.core.android.services.google

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.syvetro.fx.core.android.services.google.contracts.GooglePlayApiAvailabilityServiceInterface
import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import javax.inject.Inject

/**
 * [GooglePlayApiAvailabilityService] checks usability of Google Play Services APIs
 */
class GooglePlayApiAvailabilityService @Inject constructor(
    private val appContext: Context,
    private val logger: LoggerServiceInterface,
    private val topActivityService: TopActivityServiceInterface) : GooglePlayApiAvailabilityServiceInterface {

    companion object {
        private val TAG = DefaultLogServiceTag
            .join("Service", GooglePlayApiAvailabilityService::class.java.simpleName)
    }

    /**
     * Last status code from isAvailable; it stays null until isAvailable has run once, which
     * showErrorDialog checks.
     */
    private var currentStatus: Int? = null

    /**
     * Looked up again on every access, so the dialog attaches to whichever activity is on top at
     * call time.
     */
    private val currentActivity: Activity?
        get() = topActivityService.getCurrentTopActivity()

    override fun isAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // The code is stored even when it is not SUCCESS, so showErrorDialog can later decide
        // whether the failure is user resolvable.
        currentStatus = googleApiAvailability.isGooglePlayServicesAvailable(appContext)
        return currentStatus == ConnectionResult.SUCCESS
    }

    override fun showErrorDialog(onDismissed: ((DialogInterface) -> Unit)?) {
        // With no top activity the whole block is skipped, so neither a dialog nor the warning
        // appears.
        currentActivity?.run {
            currentStatus?.let {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                // Errors the user cannot resolve show no dialog and log nothing, because the if
                // yields Unit rather than null.
                if (googleApiAvailability.isUserResolvableError(it)) {
                    val dialog = googleApiAvailability.getErrorDialog(this, it, 0 /* requestCode */)
                    // Taps outside the dialog do not close it; the user must use its own controls
                    // or Back.
                    dialog.setCanceledOnTouchOutside(false)
                    // The dismiss listener is attached only when a callback was passed.
                    onDismissed?.run { dialog.setOnDismissListener(this) }
                    dialog.show()
                }
            } ?: logger.log(
                logLevel = LogLevel.WARN,
                tag = TAG,
                message = "Current availability status is missing: call service isAvailable() first")
        }
    }
}
