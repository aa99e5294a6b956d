/*
 * Declares a toast contract that takes a string resource id or text, with the duration defaulting
 * to ToastDuration.LONG.
 */
package com.syvetro.fx.core.android.services.userprompts.contracts

import com.syvetro.fx.core.android.services.userprompts.models.ToastDuration

interface ToastServiceInterface {
    fun show(resourceId: Int, duration: Int = ToastDuration.LONG)
    fun show(message: String, duration: Int = ToastDuration.LONG)
}
