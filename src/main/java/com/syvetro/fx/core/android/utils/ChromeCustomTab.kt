/*
 * Opens a URL in a Custom Tab configured from a ChromeCustomTabInfo. openUrl applies each optional
 * setting only when it is present and turns drawable resources into bitmaps through
 * generateBitmap. It then adds raw extras to the built intent and sets its target package before
 * launching.
 */
package com.syvetro.fx.core.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.customtabs.CustomTabsIntent
import android.support.v4.content.ContextCompat

import com.syvetro.fx.core.android.models.ChromeCustomTabInfo

object ChromeCustomTab {
    fun openUrl(context: Context, customTabInfo: ChromeCustomTabInfo) {
        val intentBuilder = CustomTabsIntent.Builder()

        customTabInfo.toolbarColor?.let { toolbarColor ->
            intentBuilder.setToolbarColor(toolbarColor)
        }

        customTabInfo.secondaryToolbarColor?.let { secondaryToolbarColor ->
            intentBuilder.setSecondaryToolbarColor(secondaryToolbarColor)
        }

        intentBuilder.setShowTitle(customTabInfo.showTitle)

        // The close icon is left out when the drawable cannot be loaded, and its optional tint
        // takes effect only on Lollipop and later.
        customTabInfo.closeButtonDrawableResourceId?.let { closeButtonDrawableResourceId ->
            generateBitmap(context, closeButtonDrawableResourceId, customTabInfo.closeButtonDrawableTintResourceId)?.let { closeButtonBitmap ->
                intentBuilder.setCloseButtonIcon(closeButtonBitmap)
            }
        }

        // Start animations need both ids; if either is null, neither is set, and the exit
        // animations below follow the same rule.
        customTabInfo.browserEnterAnimationResourceId?.let { browserEnterAnimationResourceId ->
            customTabInfo.appExitAnimationResourceId?.let { appExitAnimationResourceId ->
                intentBuilder.setStartAnimations(context, browserEnterAnimationResourceId, appExitAnimationResourceId)
            }
        }

        customTabInfo.browserExitAnimationResourceId?.let { browserExitAnimationResourceId ->
            customTabInfo.appEnterAnimationResourceId?.let { appEnterAnimationResourceId ->
                intentBuilder.setExitAnimations(context, browserExitAnimationResourceId, appEnterAnimationResourceId)
            }
        }

        customTabInfo.customMenuItems?.forEach { item ->
            intentBuilder.addMenuItem(item.title, item.pendingIntent)
        }

        // The action button icon gets no tint id, so it keeps its drawable colours, and a failed
        // load drops the whole button.
        customTabInfo.actionButton?.let { actionButton ->
            generateBitmap(context, actionButton.iconResId)?.let { actionButtonBitmap ->
                intentBuilder.setActionButton(actionButtonBitmap, actionButton.description, actionButton.pendingIntent)
            }
        }

        val customTabsIntent = intentBuilder.build()

        // The share extra is written by its key string onto the built intent rather than through
        // the builder.
        customTabsIntent.intent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", customTabInfo.showShareOption)

        // A null packageName clears the package, letting any handler of the intent open the URL.
        customTabsIntent.intent.setPackage(customTabInfo.packageName)

        if (customTabInfo.addAppAsReferrer) {
            customTabsIntent.intent.putExtra("android.intent.extra.REFERRER", Uri.parse("android-app://${context.packageName}"))
        }

        customTabsIntent.launchUrl(context, Uri.parse(customTabInfo.url))
    }

    /**
     * Returns null when the drawable cannot be loaded; otherwise it rasterizes the drawable at its
     * intrinsic size into an ARGB_8888 bitmap.
     */
    private fun generateBitmap(context: Context, @DrawableRes drawableRes: Int, @ColorRes drawableTintRes: Int? = null): Bitmap? {
        var drawable = ContextCompat.getDrawable(context, drawableRes)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawableTintRes != null) {
            drawable?.setTint(ContextCompat.getColor(context, drawableTintRes))
        }

        return drawable?.let { d ->
            val bitmap = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Drawables start with empty bounds, so without this call they would draw nothing onto
            // the canvas.
            d.setBounds(0, 0, canvas.width, canvas.height)
            d.draw(canvas)

            bitmap
        }
    }
}
