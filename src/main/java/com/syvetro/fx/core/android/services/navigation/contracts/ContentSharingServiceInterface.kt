/*
 * Declares one call that shares a URL, with a string-resource title.
 */
package com.syvetro.fx.core.android.services.navigation.contracts

import android.support.annotation.StringRes

interface ContentSharingServiceInterface {
    fun shareUrl(url: String, @StringRes intentChooserTitle: Int)
}
