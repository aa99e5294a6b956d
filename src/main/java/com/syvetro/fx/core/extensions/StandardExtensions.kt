package com.syvetro.fx.core.extensions

/**
 * Combine two values if the second one is not `null`
 *
 * @receiver [T1] the first object
 * @param with [T2]? the second object
 * @return a [R] result of calling [block] with the two objects or `null`
 */
fun <T1, T2, R> T1.combineWith(
    with: T2?,
    block: (T1, T2) -> R?
): R? {
    // block runs only when with is non-null, and it may still return null itself.
    return if (with != null) {
        block(this, with)
    } else {
        null
    }
}

/**
 * Returns the result of calling [block] or `null` in case of [Exception]
 *
 * @receiver [T] the object to be evaluated
 * @param block [block] the callback [block] invoked with [this] object and return a [R] value or `null`
 * @return [R]? the result of calling [block] or `null` in case of [Exception]
 */
fun <T, R> T.safeLetOrNull(
    block: (T) -> R?
) = try {
    block(
        this
    )
} catch (exception: Exception) {
    // Any Exception becomes null, so a null result cannot tell a failure from a null value.
    null
}
