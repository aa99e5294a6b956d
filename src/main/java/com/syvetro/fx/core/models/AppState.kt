/*
 * Enumerates foreground and background app states, tagged with the integers 1 and 2.
 */
package com.syvetro.fx.core.models

enum class AppState(value: Int) {
    FOREGROUND(1),
    BACKGROUND(2)
}
