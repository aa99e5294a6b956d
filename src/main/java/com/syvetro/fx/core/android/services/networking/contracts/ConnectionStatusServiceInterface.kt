/*
 * Declares a connection status contract: the current connection type, internet and wifi flags,
 * callbacks registered and unregistered under a unique id that receive a Boolean on each change,
 * and a dispose step.
 */
package com.syvetro.fx.core.android.services.networking.contracts

import com.syvetro.fx.core.android.services.networking.models.NetworkConnectionType

interface ConnectionStatusServiceInterface {
    val connectionType: NetworkConnectionType
    val isInternetConnected: Boolean
    val isWifiConnected: Boolean

    fun registerToConnectionChanged(uniqueId: String, onConnectionStatusChanged: (Boolean) -> Unit)
    fun unregisterFromConnectionChanged(uniqueId: String)

    fun dispose()
}
