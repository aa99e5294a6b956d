/*
 * Three distinct integer constants, LONG, SHORT and STICKY, valued one to three.
 */
package com.syvetro.fx.core.android.services.userprompts.models

object MessageWidgetDuration {
    const val LONG = 1
    const val SHORT = 2
    const val STICKY = 3
}
