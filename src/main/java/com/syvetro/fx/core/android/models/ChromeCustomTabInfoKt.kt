/*
 * Defines the package name that ChromeCustomTabInfo uses by default.
 */
@file:JvmName("ChromeCustomTabInfoKt")

package com.syvetro.fx.core.android.models

const val CHROME_PACKAGE_NAME = "com.android.chrome"
