/*
 * A read-only bundle describing one dialog: an optional title, message and two button labels with
 * optional callbacks, two dismissal flags, and an optional custom layout id and custom view.
 */
package com.syvetro.fx.core.android.services.userprompts.models

import android.support.annotation.LayoutRes
import android.view.View

data class DialogInfo(val title: String?,
                      val message: String?,
                      val positiveLabel: String?,
                      val negativeLabel: String?,
                      val positiveAction: (() -> Unit)?,
                      val negativeAction: (() -> Unit)?,
                      val isDismissibleByClickOutside: Boolean,
                      val isDismissible: Boolean,
                      @LayoutRes val customViewResId: Int?,
                      val customView: View?)
