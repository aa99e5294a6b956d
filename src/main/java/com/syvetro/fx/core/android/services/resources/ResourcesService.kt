/*
 * Resolves Android resources through whatever activity the injected top-activity service returns
 * at call time. Every getter goes through getResources, which asks for the activity afresh, so
 * nothing is cached and results follow the activity currently on top. When no activity is
 * returned, each getter falls back to a default instead of failing: 0 for colors and dimension
 * sizes, 0f for dimensions, an empty string for text, false for booleans and null for drawables.
 * Colors and drawables are resolved against the activity's theme on API levels whose calls accept
 * one.
 */
package com.syvetro.fx.core.android.services.resources

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build

import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface

import javax.inject.Inject

class ResourcesService @Inject constructor(private val topActivityService: TopActivityServiceInterface) :
        ResourcesServiceInterface {

    /**
     * Queried on every call rather than stored, so a finished or replaced activity is never kept
     * here.
     */
    private fun getActivity(): Activity? {
        return topActivityService.getCurrentTopActivity()
    }
    @Suppress("DEPRECATION")
    private fun getResources(): Resources? {
        return getActivity()?.resources
    }

    /**
     * A missing activity makes the whole expression null, which the trailing elvis turns into 0.
     */
    override fun getColor(resourceId: Int): Int {
        // From API 23 the themed overload lets theme attributes in color state lists resolve
        // against the activity's theme.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getResources()?.getColor(resourceId, getActivity()?.theme)
        } else {
            @Suppress("DEPRECATION")
            getResources()?.getColor(resourceId)
        } ?: 0
    }

    override fun getDimensionPixelSize(resourceId: Int): Int {
        return getResources()?.getDimensionPixelSize(resourceId) ?: 0
    }

    override fun getDimension(resourceId: Int): Float {
        return getResources()?.getDimension(resourceId) ?: 0f
    }

    @Suppress("ConvertCallChainIntoSequence")
    override fun getString(resourceId: Int): String {
        return getResources()?.getString(resourceId) ?: ""
    }

    @Suppress("ConvertCallChainIntoSequence")
    override fun getString(resourceId: Int, vararg formatArgs: Any): String {
        return getResources()?.getString(resourceId, *formatArgs) ?: ""
    }

    @Suppress("ConvertCallChainIntoSequence")
    override fun getPlural(resourceId: Int, count: Int): String {
        return getResources()?.getQuantityString(resourceId, count) ?: ""
    }

    @Suppress("ConvertCallChainIntoSequence")
    override fun getPlural(resourceId: Int, count: Int, vararg formatArgs: Any): String {
        return getResources()?.getQuantityString(resourceId, count, *formatArgs) ?: ""
    }

    @Suppress("ConvertCallChainIntoSequence")
    override fun getQuantityString(
            resourceId: Int,
            zeroResourceId: Int,
            quantity: Int,
            vararg formatArgs: Any): String {
        // Quantity 0 uses a separate plain string, and formatArgs are not applied to it; for
        // example quantity 0 returns getString(zeroResourceId), while quantity 3 returns the
        // plural form for 3 formatted with formatArgs.
        return when (quantity) {
            0 -> getResources()?.getString(zeroResourceId)
            else -> getResources()?.getQuantityString(resourceId, quantity, *formatArgs)
        } ?: ""
    }

    override fun getBoolean(resourceId: Int): Boolean {
        return getResources()?.getBoolean(resourceId) ?: false
    }

    @Suppress("DEPRECATION")
    override fun getDrawable(resourceId: Int): Drawable? {
        // From API 21 the drawable is loaded with the activity's theme; below that the unthemed
        // call is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getResources()?.getDrawable(resourceId, getActivity()?.theme)
        } else {
            getResources()?.getDrawable(resourceId)
        }
    }
}
