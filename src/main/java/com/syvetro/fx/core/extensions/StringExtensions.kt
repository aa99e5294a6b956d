package com.syvetro.fx.core.extensions

/**
 * Returns the value of this [String] or `null` if it is empty
 *
 * @receiver [String] the value to be checked
 * @return String? the value of [this] or `null` if it is empty
 */
fun String.toNullIfEmpty(): String? {
    return if (isEmpty()) {
        null
    } else {
        this
    }
}

fun String.join(
    separator: String,
    vararg suffix: String
): String {
    // The separator is skipped while the text so far is empty, e.g. "".join("-", "a", "b") gives
    // "a-b".
    return suffix.fold(this) { previous, word ->
        previous + (if (previous.isEmpty()) "" else separator) + word
    }
}
