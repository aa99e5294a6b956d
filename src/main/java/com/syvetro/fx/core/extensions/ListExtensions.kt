package com.syvetro.fx.core.extensions

/**
 * Returns a [List] containing a view of a portion of this list in a range.
 * The list is based upon this [List] list with range elements from the specified index.
 *
 * @param fromPredicate the callback predicate to specify the first index of the list matching the criteria
 * @param itemCount the number of items from [fromPredicate] to include in the returned list or negative for no limit
 * @return view of items between [fromPredicate] and [fromPredicate] + [itemCount]
 */
fun <T> List<T>.subList(
    fromPredicate: (T) -> Boolean,
    itemCount: Int = -1
): List<T> {
    var index = 0
    var firstIndex = -1

    // The search stops at the first match; later matches are ignored.
    for (element in this) {
        if (fromPredicate(element)) {
            firstIndex = index
            break
        }

        index++
    }

    // When nothing matches, the result is an empty list rather than an exception.
    return if (firstIndex < 0) {
        emptyList<T>()
    } else {
        // The end is clamped to size; e.g. size 5, match at 3, itemCount 4 gives toIndex 5, so
        // items 3 and 4.
        subList(
            fromIndex = firstIndex,
            toIndex = if (itemCount < 0) {
                size
            } else if (firstIndex + itemCount > size) {
                size
            } else {
                firstIndex + itemCount
            }
        )
    }
}

/**
 * Returns the value of this [List] or a `null` if it is empty
 *
 * @receiver [List] the [List] to be checked
 * @return the value of this [List] or a `null` if it is empty
 */
fun <T> List<T>.toNullIfEmpty(): List<T>? {
    return if (isEmpty()) {
        null
    } else {
        this
    }
}
