/*
 * Two distinct integer constants, LONG valued one and SHORT valued two.
 */
package com.syvetro.fx.core.android.services.userprompts.models

object ToastDuration {
    const val LONG = 1
    const val SHORT = 2
}
