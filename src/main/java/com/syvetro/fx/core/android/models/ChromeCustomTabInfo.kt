/*
 * Holds the settings for a Custom Tab as an immutable data class, and pairs it with a fluent
 * Builder that collects those settings step by step. Each Builder setter stores one value and
 * returns the same Builder, so calls can chain. build() then passes every stored field
 * positionally into the constructor. Unset fields stay null or keep the defaults shown, and the
 * target package falls back to CHROME_PACKAGE_NAME.
 */
package com.syvetro.fx.core.android.models

import android.app.PendingIntent

/**
 * Every field except url has a default, so callers may construct it directly without the Builder;
 * customMenuItems and actionButton are null unless given.
 */
data class ChromeCustomTabInfo(
        val url: String?,
        val toolbarColor: Int? = null,
        val secondaryToolbarColor: Int? = null,
        val showTitle: Boolean = true,
        val closeButtonDrawableResourceId: Int? = null,
        val closeButtonDrawableTintResourceId: Int? = null,
        val browserEnterAnimationResourceId: Int? = null,
        val appExitAnimationResourceId: Int? = null,
        val browserExitAnimationResourceId: Int? = null,
        val appEnterAnimationResourceId: Int? = null,
        val showShareOption: Boolean = false,
        val addAppAsReferrer: Boolean = false,
        val customMenuItems: List<CustomMenuItem>? = null,
        val actionButton: ActionButton? = null,
        val packageName: String = CHROME_PACKAGE_NAME
) {
    /**
     * Pairs a menu label with the PendingIntent stored alongside it.
     */
    class CustomMenuItem(val title: String, val pendingIntent: PendingIntent)
    /**
     * shouldTint defaults to true, both here and in the Builder overload that constructs this.
     */
    class ActionButton(
            val iconResId: Int,
            val description: String,
            val pendingIntent: PendingIntent,
            val shouldTint: Boolean = true
    )

    /**
     * The defaults match the constructor's, except customMenuItems, which starts as an empty list
     * rather than null, so a built object never has null menu items.
     */
    class Builder {
        private var url: String? = null
        private var toolbarColor: Int? = null
        private var secondaryToolbarColor: Int? = null
        private var showTitle: Boolean = true
        private var closeButtonDrawableResourceId: Int? = null
        private var closeButtonDrawableTintResourceId: Int? = null
        private var browserEnterAnimationResourceId: Int? = null
        private var appExitAnimationResourceId: Int? = null
        private var browserExitAnimationResourceId: Int? = null
        private var appEnterAnimationResourceId: Int? = null
        private var showShareOption: Boolean = false
        private var addAppAsReferrer: Boolean = false
        private var customMenuItems: ArrayList<CustomMenuItem> = ArrayList()
        private var actionButton: ActionButton? = null
        private var packageName: String = CHROME_PACKAGE_NAME

        fun setUrl(newUrl: String): Builder = apply { url = newUrl }
        fun setToolbarColor(newColor: Int): Builder = apply { toolbarColor = newColor }
        fun setSecondaryToolbarColor(newColor: Int): Builder = apply { secondaryToolbarColor = newColor }
        fun setShowTitle(newShowTitle: Boolean): Builder = apply { showTitle = newShowTitle }
        fun setCloseButtonDrawableResourceId(resId: Int): Builder = apply { closeButtonDrawableResourceId = resId }
        fun setCloseButtonDrawableTintResourceId(resId: Int): Builder = apply { closeButtonDrawableTintResourceId = resId }
        fun setBrowserEnterAnimationResourceId(resId: Int): Builder = apply { browserEnterAnimationResourceId = resId }
        fun setAppExitAnimationResourceId(resId: Int): Builder = apply { appExitAnimationResourceId = resId }
        fun setBrowserExitAnimationResourceId(resId: Int): Builder = apply { browserExitAnimationResourceId = resId }
        fun setAppEnterAnimationResourceId(resId: Int): Builder = apply { appEnterAnimationResourceId = resId }
        fun setShowShareOption(showShareOption: Boolean): Builder = apply { this.showShareOption = showShareOption }
        fun setAddAppAsReferrer(addAppAsReferrer: Boolean): Builder = apply { this.addAppAsReferrer = addAppAsReferrer }
        /**
         * Replaces any items added earlier; the caller's list is kept rather than copied, so later
         * addCustomMenuItem calls append to that same list.
         */
        fun setCustomMenuItems(customMenuItems: ArrayList<CustomMenuItem>): Builder = apply { this.customMenuItems = customMenuItems }
        /**
         * Appends without checking for duplicates, so items keep the order of the calls.
         */
        fun addCustomMenuItem(customMenuItem: CustomMenuItem) = apply { customMenuItems.add(customMenuItem) }
        fun addCustomMenuItem(title: String, pendingIntent: PendingIntent) = apply { customMenuItems.add(CustomMenuItem(title, pendingIntent)) }

        /**
         * Only one action button is kept, so a later call replaces the earlier one.
         */
        fun addActionButton(button: ActionButton): Builder = apply { actionButton = button }
        fun addActionButton(iconResId: Int, description: String, pendingIntent: PendingIntent, shouldTint: Boolean = true): Builder = apply { actionButton = ActionButton(iconResId, description, pendingIntent, shouldTint) }
        fun setPackageName(packageName: String): Builder = apply { this.packageName = packageName }
        /**
         * The result receives this Builder's own list, so items added to the Builder after build()
         * also show up in the earlier result.
         */
        fun build(): ChromeCustomTabInfo {
            return ChromeCustomTabInfo(
                    url,
                    toolbarColor,
                    secondaryToolbarColor,
                    showTitle,
                    closeButtonDrawableResourceId,
                    closeButtonDrawableTintResourceId,
                    browserEnterAnimationResourceId,
                    appExitAnimationResourceId,
                    browserExitAnimationResourceId,
                    appEnterAnimationResourceId,
                    showShareOption,
                    addAppAsReferrer,
                    customMenuItems,
                    actionButton,
                    packageName
            )
        }
    }
}
