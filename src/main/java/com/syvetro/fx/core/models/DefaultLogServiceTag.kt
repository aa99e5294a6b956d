/*
 * Holds string constants naming log tag sources and builds composite tags by joining parts with
 * dots.
 */
package com.syvetro.fx.core.models

object DefaultLogServiceTag {
    // SOURCES
    const val ACTIVITY: String = "Activity"
    const val FRAGMENT: String = "Fragment"
    const val SERVICE: String = "Service"
    const val VIEWMODEL: String = "ViewModel"
    const val CONTROLLER: String = "Controller"
    const val AUTHENTICATION: String = "Authentication"
    const val NAVIGATION: String = "Navigation"
    const val ADAPTERS: String = "Adapters"
    const val NETWORK: String = "Network"

    /**
     * Keeps argument order, e.g. join(ACTIVITY, NETWORK) gives "Activity.Network"; a single tag
     * comes back unchanged.
     */
    fun join(vararg tags: String): String {
        return tags.joinToString(".")
    }
}
