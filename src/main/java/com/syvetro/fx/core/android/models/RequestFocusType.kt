/*
 * Enumerates five kinds of focus request: from touch and four directions.
 */
package com.syvetro.fx.core.android.models

enum class RequestFocusType{
    FROM_TOUCH,
    FOCUS_DOWN,
    FOCUS_UP,
    FOCUS_RIGHT,
    FOCUS_LEFT
}
