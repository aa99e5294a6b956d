/*
 * Shows a Snackbar on a view looked up by id in whichever activity is currently on top. It uses
 * the action, colors and duration stored earlier by the chained setters. The setters only save
 * values in fields, and show reads them each time, so one configuration serves every later show
 * until it is changed. Listeners registered by id live in two concurrent maps and run from a
 * callback attached to each Snackbar when it appears and when it goes away. dismiss acts only on
 * the Snackbar made by the most recent show.
 */
package com.syvetro.fx.core.android.services.userprompts

import android.support.annotation.ColorInt
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.design.R
import android.support.design.widget.BaseTransientBottomBar
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.TextView

import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface
import com.syvetro.fx.core.android.services.userprompts.contracts.MessageWidgetInterface
import com.syvetro.fx.core.android.services.userprompts.models.MessageWidgetDuration

import java.util.concurrent.ConcurrentHashMap

/**
 * associatesViewId names the view inside the top activity that the Snackbar attaches to, and it is
 * looked up anew on each show.
 */
class SnackBarMessageWidget(private val topActivityService: TopActivityServiceInterface,
                            private val resourcesService: ResourcesServiceInterface,
                            @IdRes private val associatesViewId: Int) : MessageWidgetInterface {
    private var snackBar: Snackbar?                           = null
    private var actionTitle: String?                          = null
    private var action: (() -> Unit)?                         = null
    private var actionColor: Int?                             = null
    /**
     * Holds a Snackbar length constant once setDuration has run; until then it stays 0 and is
     * passed to Snackbar.make unchanged.
     */
    private var duration: Int                                 = 0
    private var backgroundColor: Int?                         = null
    /**
     * Keyed by uniqueId, so registering again with the same id replaces the earlier listener
     * instead of adding a second one.
     */
    private var onShownListeners: ConcurrentHashMap<String, () -> Unit>     = ConcurrentHashMap()
    private var onDismissedListeners: ConcurrentHashMap<String, () -> Unit> = ConcurrentHashMap()

    /**
     * Resolves the title through resourcesService, then stores it exactly as the String overload
     * does.
     */
    override fun setAction(@StringRes titleResourceId: Int, action: () -> Unit, @ColorInt titleColor: Int?): MessageWidgetInterface {
        val title: String = resourcesService.getString(titleResourceId)
        return setAction(title, action, titleColor)
    }

    override fun setAction(title: String, action: () -> Unit, @ColorInt titleColor: Int?): MessageWidgetInterface {
        actionTitle = title
        actionColor = titleColor
        this.action = action

        return this
    }

    override fun setDuration(duration: Int): MessageWidgetInterface {
        // Stored already converted, so show can pass it straight to Snackbar.make.
        this.duration = convertToSnackBarDuration(duration)

        return this
    }

    override fun setBackgroundColor(@ColorInt color: Int): MessageWidgetInterface {
        backgroundColor = color

        return this
    }

    override fun registerToWidgetShown(uniqueId: String, action: () -> Unit) {
        onShownListeners[uniqueId] = action
    }

    override fun unregisterFromWidgetShown(uniqueId: String) {
        onShownListeners.remove(uniqueId)
    }

    override fun registerToWidgetDismissed(uniqueId: String, action: () -> Unit) {
        onDismissedListeners[uniqueId] = action
    }

    override fun unregisterFromWidgetDismissed(uniqueId: String) {
        onDismissedListeners.remove(uniqueId)
    }

    override fun show(@StringRes resourceId: Int, @ColorInt textColor: Int?) {
        val message: String = resourcesService.getString(resourceId)
        show(message, textColor)
    }

    override fun show(message: String, @ColorInt textColor: Int?) {
        // If there is no top activity or it lacks the view, snackBar becomes null and every later
        // snackBar?. call here does nothing, so nothing is shown and no listener runs.
        snackBar = topActivityService.currentTopActivity?.findViewById<View>(associatesViewId)?.let { view ->
            Snackbar.make(view, message, duration)
        }

        // A fresh callback is made on every show and kept in a local, so the action click can
        // remove this exact instance.
        val callback = object: BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onShown(transientBottomBar: Snackbar?) {
                super.onShown(transientBottomBar)

                for ((_, listener) in onShownListeners) {
                    listener()
                }
            }

            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)

                for ((_, listener) in onDismissedListeners) {
                    listener()
                }
            }
        }

        // The click handler reads the action field when tapped, not when shown. It removes the
        // callback first, so tapping the action skips the dismissed listeners for that Snackbar.
        action?.let {
            snackBar?.setAction(actionTitle) {
                snackBar?.removeCallback(callback)
                action?.invoke()
            }
        }

        actionColor?.let {
            snackBar?.setActionTextColor(it)
        }

        backgroundColor?.let {
            snackBar?.view?.setBackgroundColor(it)
        }

        // Apply the text color when provided.
        textColor?.let {
            applyTextColor(textColor)
        }

        // Attached just before show so the shown listeners fire for this display.
        snackBar?.addCallback(callback)
        snackBar?.show()
    }

    /**
     * If the Snackbar is displayed, get its view and change the color of its text view according to the provided
     * text color.
     *
     * @param textColor: The color in which the Snackbar's text should be.
     */
    private fun applyTextColor(textColor: Int) {
        // snackbar_text is the message TextView inside the design library's Snackbar layout; the
        // as? cast leaves textView null if that view is absent or of another type.
        val textView: TextView? = snackBar?.view?.findViewById(R.id.snackbar_text) as? TextView
        textView?.setTextColor(textColor)
    }

    override fun dismiss() {
        snackBar?.dismiss()
    }

    /**
     * LONG and SHORT map to the matching Snackbar lengths; any other value, for example 5, gives
     * LENGTH_INDEFINITE.
     */
    private fun convertToSnackBarDuration(duration: Int) = when (duration) {
        MessageWidgetDuration.LONG -> Snackbar.LENGTH_LONG
        MessageWidgetDuration.SHORT -> Snackbar.LENGTH_SHORT
        else -> Snackbar.LENGTH_INDEFINITE
    }
}
