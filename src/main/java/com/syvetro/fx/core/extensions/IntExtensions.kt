/*
 * Bit-flag helpers: with ORs flags together; enables is true only when every bit of compareTo is
 * set, so 0b101.enables(0b100) is true.
 */
package com.syvetro.fx.core.extensions

fun Int.with(
    combineWith: Int
) = or(
    combineWith
)

fun Int.enables(
    compareTo: Int
) = and(
    compareTo
) == compareTo
