/*
 * Adds View helpers for visibility checks, theme-aware color lookup and delayed focus requests;
 * the no-argument focus helper forwards to the typed one with a 500 ms delay.
 */
package com.syvetro.fx.core.android.extensions

import android.os.Build
import android.os.Handler
import android.support.annotation.ColorRes
import android.view.View
import com.syvetro.fx.core.android.models.RequestFocusType

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

val View.isNotVisible: Boolean
    get() = !isVisible

fun View.getColor(@ColorRes colorResId: Int): Int {
    // API 23 and up resolve the color through the view's theme; older versions skip the theme.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        resources.getColor(colorResId, context.theme)
    } else {
        resources.getColor(colorResId)
    }
}

fun View.requestFocusWithDelay() {
    requestFocusWithDelay(RequestFocusType.FROM_TOUCH, 500L)
}

fun View.requestFocusWithDelay(requestFocusType: RequestFocusType, delayInMs: Long) {
    // The no-argument Handler uses the calling thread's Looper, so call this from a thread that
    // has one.
    Handler().postDelayed({
        // The view is made focusable first so that the focus request below can take effect.
        isFocusable = true
        isFocusableInTouchMode = true
        when(requestFocusType) {
            RequestFocusType.FROM_TOUCH -> requestFocusFromTouch()
            RequestFocusType.FOCUS_DOWN -> requestFocus(View.FOCUS_DOWN)
            RequestFocusType.FOCUS_UP -> requestFocus(View.FOCUS_UP)
            RequestFocusType.FOCUS_RIGHT -> requestFocus(View.FOCUS_RIGHT)
            RequestFocusType.FOCUS_LEFT -> requestFocus(View.FOCUS_LEFT)
        }
    }, delayInMs)
}
