/*
 * Enumerates the connection kinds reported through connectionType, including NONE and a catch-all
 * OTHER_MOBILE.
 */
package com.syvetro.fx.core.android.services.networking.models

enum class NetworkConnectionType {
    NONE,
    WIFI,
    THREE_G,
    LTE,
    FIVE_G,
    OTHER_MOBILE
}
