/*
 * Opens the system share chooser to send a URL as plain text from whichever activity is on top. It
 * builds an ACTION_SEND intent, wraps it in a chooser with a localized title and starts it from
 * the top activity. When there is no top activity, it logs an error instead and nothing opens.
 */
package com.syvetro.fx.core.android.services.navigation

import android.content.Intent
import android.support.annotation.StringRes
import com.syvetro.fx.core.android.services.navigation.contracts.ContentSharingServiceInterface
import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import javax.inject.Inject

/**
 * [ContentSharingService] sharing service to send data to other apps
 */
class ContentSharingService @Inject constructor(
    private val topActivityService: TopActivityServiceInterface,
    private val loggerService: LoggerServiceInterface) : ContentSharingServiceInterface {


    companion object {
        private val TAG = DefaultLogServiceTag
            .join("Service", ContentSharingService::class.java.simpleName)
    }

    override fun shareUrl(url: String, @StringRes intentChooserTitle: Int) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, url)
        // The text/plain type restricts the chooser to apps that accept plain text.
        sendIntent.type = "text/plain"

        // The chooser title is resolved from its resource id through the activity itself.
        topActivityService.getCurrentTopActivity()?.let { activity ->
            activity.startActivity(Intent.createChooser(sendIntent,
                activity.getText(intentChooserTitle)))
        } ?: run {
            // A missing activity is only logged; the caller gets no exception or return value
            // telling it the share did not open.
            loggerService.log(logLevel = LogLevel.ERROR,
                tag = TAG,
                message = "Top Activity is null")
        }
    }
}
