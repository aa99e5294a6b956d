/*
 * Declares a busy indicator contract whose show and dismiss calls come in pairs, with and without
 * a uniqueId, and where register ties a SwipeRefreshLayout to an id. The message and container ids
 * default to -1, and blocking user interaction defaults to true.
 */
package com.syvetro.fx.core.android.services.userprompts.contracts

import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout

interface BusyIndicatorServiceInterface {
    fun register(uniqueId: String, layout: SwipeRefreshLayout)
    fun unregister(uniqueId: String)
    fun show(@StringRes messageResourceId: Int = -1, @IdRes containerId: Int = -1, isBlockingUserInteractions: Boolean = true)
    fun show(uniqueId: String, @StringRes messageResourceId: Int = -1, @IdRes containerId: Int = -1, isBlockingUserInteractions: Boolean = true)
    fun dismiss(@IdRes containerId: Int = -1)
    fun dismiss(uniqueId: String, @IdRes containerId: Int = -1)
    fun dismissAll()
}
