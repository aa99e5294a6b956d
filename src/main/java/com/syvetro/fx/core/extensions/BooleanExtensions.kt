package com.syvetro.fx.core.extensions

/**
 * Returns the value of this nullable [Boolean] or the `false` if it is `null`
 *
 * @receiver nullable [Boolean] the boolean value to be checked
 * @return value of this or `false` if it is `null`
 */
fun Boolean?.orFalse(): Boolean {
    // A null receiver counts as not set, so callers get false without their own null check.
    return this ?: false
}

/**
 * Returns the value of this nullable [Boolean] or the `true` if it is `null`
 *
 * @receiver nullable [Boolean] the boolean value to be checked
 * @return value of this or `true` if it is `null`
 */
fun Boolean?.orTrue(): Boolean {
    return this ?: true
}
