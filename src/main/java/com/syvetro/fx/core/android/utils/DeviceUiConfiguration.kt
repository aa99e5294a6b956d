/*
 * Reads the system status bar and navigation bar heights in pixels from framework dimension
 * resources, returning null when the identifier lookup yields zero.
 */
package com.syvetro.fx.core.android.utils

import android.content.Context

fun getStatusBarHeight(context: Context): Int? {
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")

    return resourceId.takeIf { it > 0 }?.let {
        context.resources.getDimensionPixelSize(it)
    }
}

fun getNavigationBarHeight(context: Context): Int? {
    val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")

    return resourceId.takeIf { it > 0 }?.let {
        context.resources.getDimensionPixelSize(it)
    }
}
