package com.syvetro.fx.core.models

/**
 * Reordering entries changes their ordinals and the results of compareTo.
 */
enum class Orientation {
    /** undefined */
    UNDEFINED,

    /** portrait */
    PORTRAIT,

    /** landscape */
    LANDSCAPE,

    /** reverse portrait */
    REVERSE_PORTRAIT,

    /** reverse landscape */
    REVERSE_LANDSCAPE
}
