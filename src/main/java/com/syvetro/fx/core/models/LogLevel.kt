/*
 * Four log severities ordered DEBUG to ERROR, tagged with integers 1 through 4.
 */
package com.syvetro.fx.core.models

enum class LogLevel(value: Int) {
    DEBUG(1), INFO(2), WARN(3), ERROR(4)
}
