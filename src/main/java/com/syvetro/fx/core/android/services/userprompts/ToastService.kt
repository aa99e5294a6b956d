/*
 * Shows toasts in the current top activity and remembers the last toast and its text. Showing the
 * same text again cancels the earlier toast before the new one appears, while toasts with
 * different texts are not cancelled and may follow one another.
 */
package com.syvetro.fx.core.android.services.userprompts

import android.widget.Toast

import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface
import com.syvetro.fx.core.android.services.userprompts.contracts.ToastServiceInterface
import com.syvetro.fx.core.android.services.userprompts.models.ToastDuration

import javax.inject.Inject

class ToastService @Inject constructor(private val topActivityService: TopActivityServiceInterface, private val resourcesService: ResourcesServiceInterface) : ToastServiceInterface {
    private var previousMessage: String? = null
    private var previousToast: Toast?    = null

    override fun show(resourceId: Int, duration: Int) {
        val message: String = resourcesService.getString(resourceId)
        show(message, duration)
    }

    override fun show(message: String, duration: Int) {
        // Compared by content; on the first call previousMessage is null, so nothing is cancelled.
        if (previousMessage == message) {
            previousToast?.cancel()
        }

        val toast = Toast.makeText(topActivityService.currentTopActivity, message, getDuration(duration))
        toast?.show()

        // Overwritten after every show, so a repeat can only cancel the most recent toast.
        keepToastState(toast, message)
    }

    private fun keepToastState(toast: Toast, message: String) {
        previousToast   = toast
        previousMessage = message
    }

    /**
     * Only SHORT maps to LENGTH_SHORT; LONG and any unknown value give LENGTH_LONG.
     */
    private fun getDuration(duration: Int) = when (duration) {
        ToastDuration.SHORT -> Toast.LENGTH_SHORT
        else -> Toast.LENGTH_LONG
    }

}
