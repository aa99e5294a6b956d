/*
 * Chooses one of two transforms by condition, then maps every element with it into a new list.
 */
package com.syvetro.fx.core.extensions

inline fun <T, R> Iterable<T>.mapIfElse(
    condition: Boolean,
    mapIf: (T) -> R,
    mapElse: (T) -> R
): List<R> {
    return if (condition) {
        map(
            transform = mapIf
        )
    } else {
        map(
            transform = mapElse
        )
    }
}
