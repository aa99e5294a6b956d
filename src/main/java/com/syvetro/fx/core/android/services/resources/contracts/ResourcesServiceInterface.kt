/*
 * Declares resource lookups by id, with annotations that let lint check each id against its
 * resource kind. getColor returns a packed color int rather than an id. getQuantityString takes a
 * separate string id used only when the quantity is zero.
 */
package com.syvetro.fx.core.android.services.resources.contracts

import android.graphics.drawable.Drawable
import android.support.annotation.BoolRes
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes

interface ResourcesServiceInterface {
    @ColorInt
    fun getColor(@ColorRes resourceId: Int): Int

    fun getDimensionPixelSize(@DimenRes resourceId: Int): Int

    fun getDimension(resourceId: Int): Float

    fun getString(@StringRes resourceId: Int): String

    fun getString(@StringRes resourceId: Int, vararg formatArgs: Any): String

    fun getPlural(@PluralsRes resourceId: Int, count: Int): String

    fun getPlural(@PluralsRes resourceId: Int, count: Int, vararg formatArgs: Any): String

    /**
     * A quantity of zero selects zeroResourceId; any other quantity selects the plural resource
     * with the format arguments.
     */
    fun getQuantityString(
            @PluralsRes resourceId: Int,
            @StringRes zeroResourceId: Int,
            quantity: Int,
            vararg formatArgs: Any
    ): String

    fun getBoolean(@BoolRes resourceId: Int): Boolean

    /**
     * Nullable because a lookup may have nothing to load from.
     */
    fun getDrawable(@DrawableRes resourceId: Int): Drawable?
}
