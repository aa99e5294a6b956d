/*
 * Contract for orientation tracking: listeners register and unregister by a unique id, detection
 * is started and stopped explicitly, and the latest orientation can be read.
 */
package com.syvetro.fx.core.android.services.sensors.contracts

import com.syvetro.fx.core.models.Orientation

interface OrientationDetectionServiceInterface {

    fun registerToOrientationChanged(uniqueId: String, onOrientationChanged: (Orientation) -> Unit)

    fun unregisterFromOrientationChanged(uniqueId: String)

    fun startDetection()

    fun stopDetection()

    val currentOrientation: Orientation
}
