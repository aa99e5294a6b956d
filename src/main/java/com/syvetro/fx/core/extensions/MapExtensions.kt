/*
 * Returns a new map with the pairs added; later pairs replace values for existing keys.
 */
package com.syvetro.fx.core.extensions

public fun <K, V> Map<K, V>.plus(vararg pairs: Pair<K, V>): Map<K, V> = this + mapOf(*pairs)
