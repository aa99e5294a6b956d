/*
 * Gives any object an identifier taken from its toString result.
 */
package com.syvetro.fx.core.android.extensions

fun Any.getUniqueId() = this.toString()
