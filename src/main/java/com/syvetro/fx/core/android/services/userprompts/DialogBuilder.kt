/*
 * Collects a dialog's title, message, two buttons with their actions, dismissal flags and an
 * optional custom view through chained setters, then packs the current values into a DialogInfo.
 * Overloads that take resource ids resolve the text through the resources service at call time and
 * delegate to the String versions, so only resolved strings are stored. Each setter overwrites its
 * earlier value and returns the same builder.
 */
package com.syvetro.fx.core.android.services.userprompts

import android.view.View

import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface
import com.syvetro.fx.core.android.services.userprompts.models.DialogInfo

class DialogBuilder(private val resourcesService: ResourcesServiceInterface) {
    private var title: String? = null
    private var message: String? = null
    private var positiveLabel: String? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeLabel: String? = null
    private var negativeAction: (() -> Unit)? = null
    /**
     * Both flags start true, so a dialog that sets neither can be cancelled both by back press and
     * by a touch outside.
     */
    private var isDismissibleByClickOutside: Boolean = true
    private var isDismissible: Boolean = true
    /**
     * A layout id and a View can both be set; DialogService applies the layout first and then the
     * View, which replaces it.
     */
    private var customViewResId: Int? = null
    private var customView: View? = null

    fun setTitle(titleResourceId: Int): DialogBuilder {
        setTitle(resourcesService.getString(titleResourceId))

        return this
    }

    fun setTitle(title: String): DialogBuilder {
        this.title = title

        return this
    }

    fun setMessage(messageResourceId: Int): DialogBuilder {
        setMessage(resourcesService.getString(messageResourceId))

        return this
    }

    fun setMessage(message: String): DialogBuilder {
        this.message = message

        return this
    }

    /**
     * Leaves the label null; DialogService then uses its default positive label.
     */
    fun setPositiveButton(executePositive: () -> Unit): DialogBuilder {
        setPositiveButton(null, executePositive)

        return this
    }

    fun setPositiveButton(labelResourceId: Int, executePositive: () -> Unit): DialogBuilder {
        setPositiveButton(resourcesService.getString(labelResourceId), executePositive)

        return this
    }

    fun setPositiveButton(label: String?, executePositive: () -> Unit): DialogBuilder {
        this.positiveLabel = label
        this.positiveAction = executePositive

        return this
    }

    fun setNegativeButton(executeNegative: () -> Unit): DialogBuilder {
        setNegativeButton(null, executeNegative)

        return this
    }

    fun setNegativeButton(labelResourceId: Int, executeNegative: () -> Unit): DialogBuilder {
        setNegativeButton(resourcesService.getString(labelResourceId), executeNegative)

        return this
    }

    fun setNegativeButton(label: String?, executeNegative: () -> Unit): DialogBuilder {
        this.negativeLabel = label
        this.negativeAction = executeNegative

        return this
    }

    fun setIsDismissibleByClickOutside(isDismissibleByClickOutside: Boolean): DialogBuilder {
        this.isDismissibleByClickOutside = isDismissibleByClickOutside

        return this
    }

    fun setIsDismissible(isDismissible: Boolean): DialogBuilder {
        this.isDismissible = isDismissible

        return this
    }

    fun setCustomViewResId(customViewResId: Int): DialogBuilder {
        this.customViewResId = customViewResId

        return this
    }

    fun setCustomView(customView: View): DialogBuilder {
        this.customView = customView

        return this
    }

    /**
     * build resets no field, so later setter calls and further builds start from the current
     * values; the arguments are positional and must follow DialogInfo's constructor order.
     */
    fun build(): DialogInfo {
        return DialogInfo(
                title,
                message,
                positiveLabel,
                negativeLabel,
                positiveAction,
                negativeAction,
                isDismissibleByClickOutside,
                isDismissible,
                customViewResId,
                customView)
    }
}
