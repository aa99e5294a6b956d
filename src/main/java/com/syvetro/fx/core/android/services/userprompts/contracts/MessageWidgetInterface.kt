/*
 * Declares a transient message widget that is set up through chained setters returning the widget
 * itself, then shown with a string resource id or plain text. Shown and dismissed listeners are
 * added and removed under a uniqueId chosen by the caller, and the action title color and text
 * color default to null.
 */
package com.syvetro.fx.core.android.services.userprompts.contracts

import android.support.annotation.ColorInt
import android.support.annotation.StringRes

interface MessageWidgetInterface {
    fun setAction(@StringRes titleResourceId: Int, action: () -> Unit, @ColorInt titleColor: Int? = null): MessageWidgetInterface
    fun setAction(title: String, action: () -> Unit, @ColorInt titleColor: Int? = null): MessageWidgetInterface
    fun setDuration(duration: Int): MessageWidgetInterface
    fun setBackgroundColor(@ColorInt color: Int): MessageWidgetInterface
    fun registerToWidgetShown(uniqueId: String, action: () -> Unit)
    fun unregisterFromWidgetShown(uniqueId: String)
    fun registerToWidgetDismissed(uniqueId: String, action: () -> Unit)
    fun unregisterFromWidgetDismissed(uniqueId: String)
    fun show(@StringRes resourceId: Int, @ColorInt textColor: Int? = null)
    fun show(message: String, @ColorInt textColor: Int? = null)
    fun dismiss()
}
