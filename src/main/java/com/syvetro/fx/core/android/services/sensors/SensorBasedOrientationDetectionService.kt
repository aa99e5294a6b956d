/*
 * Turns raw sensor angles into screen orientations and reports each change to listeners registered
 * under unique ids. The system listener delivers degrees to onOrientationChanged, which sorts them
 * into four rotation buckets with dead zones between them and reports only when the bucket
 * changes. Each rotation maps to an Orientation depending on whether the device is naturally
 * landscape. That flag and the starting orientation are read once from the display and
 * configuration, on the first read of deviceStartOrientation. currentOrientation gives the last
 * reported orientation, or the starting one before any report.
 */
package com.syvetro.fx.core.android.services.sensors

import android.content.Context
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

import com.syvetro.fx.core.android.services.sensors.contracts.OrientationDetectionServiceInterface
import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.models.Orientation
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Use default android orientation listener
 */
class SensorBasedOrientationDetectionService(
        private val appContext: Context,
        private val logger: LoggerServiceInterface,
        sensorDelayRate: Int = SensorManager.SENSOR_DELAY_NORMAL
) : OrientationEventListener(appContext,
        sensorDelayRate), OrientationDetectionServiceInterface {
    companion object {
        /**
         * Marks angles that fall in the gaps between buckets.
         */
        private const val ROTATION_UNKNOWN: Int = -1
        @Suppress("PrivatePropertyName")
        private val TAG = DefaultLogServiceTag.join("Service",
                SensorBasedOrientationDetectionService::class.java.simpleName)
    }

    private var previousOrientation: Orientation? = null
    /**
     * Guards only the lazy resolution of deviceStartOrientation.
     */
    private val lock = ReentrantLock(true)
    /**
     * A concurrent map lets listeners be added or removed while reportOrientationChanged iterates
     * over it.
     */
    private var orientationChangedListeners = ConcurrentHashMap<String, (Orientation) -> Unit>()
    /**
     * Starts as unknown, so the first bucketed angle always counts as a change.
     */
    private var previousRotation: Int = ROTATION_UNKNOWN
    // Whether the display is landscape at ROTATION_0, the device's natural orientation; set with deviceStartOrientation
    private var naturalLandscape = false
    // Lazily resolved from the current display the first time it is read
    private var deviceStartOrientation: Orientation = Orientation.UNDEFINED
        get() {
            // UNDEFINED means not resolved yet; once set, later reads skip the lock.
            if (field == Orientation.UNDEFINED) {
                try {
                    lock.lock()
                    field = initDeviceStartOrientation(appContext)
                } finally {
                    lock.unlock()
                }
            }
            return field
        }

    override val currentOrientation: Orientation
        get() = previousOrientation ?: deviceStartOrientation

    override fun startDetection() {
        this.enable()
        // The bare read forces the lazy resolution now, which also sets naturalLandscape before
        // any sensor report.
        deviceStartOrientation
    }

    override fun stopDetection() {
        this.disable()
    }

    override fun registerToOrientationChanged(uniqueId: String,
                                              onOrientationChanged: (Orientation) -> Unit) {
        // A duplicate id keeps the first callback and only logs a warning.
        if (orientationChangedListeners.containsKey(uniqueId)) {
            logger.log(
                    LogLevel.WARN,
                    TAG,
                    "UniqueId already registered")
        } else {
            orientationChangedListeners[uniqueId] = onOrientationChanged
        }
    }

    /**
     * An unknown id is logged and otherwise ignored.
     */
    override fun unregisterFromOrientationChanged(uniqueId: String) {
        if (!orientationChangedListeners.containsKey(uniqueId)) {
            logger.log(LogLevel.WARN,
                    TAG,
                    "UniqueId not found")
        } else {
            orientationChangedListeners.remove(uniqueId)
        }
    }

    override fun onOrientationChanged(orientation: Int) {
        // Each bucket spans 60 degrees around its centre, leaving 30-degree gaps; for example 345
        // gives ROTATION_0, 100 gives ROTATION_90, and 130 gives ROTATION_UNKNOWN.
        // ORIENTATION_UNKNOWN (-1) also falls into ROTATION_0 here, but the next check drops it.
        val rotation = when (orientation) {
            !in 30..329 -> Surface.ROTATION_0
            in 60..119 -> Surface.ROTATION_90
            in 150..209 -> Surface.ROTATION_180
            in 240..299 -> Surface.ROTATION_270
            else -> ROTATION_UNKNOWN
        }

        if (previousRotation == rotation || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return
        }

        // Storing an unknown rotation means passing through a gap and back reports again: angles
        // 100, 130, 100 report ROTATION_90 twice.
        previousRotation = rotation
        if (rotation != ROTATION_UNKNOWN) {
            reportOrientationChanged(rotation)
        }
    }

    private fun initDeviceStartOrientation(context: Context): Orientation {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = windowManager.defaultDisplay.rotation
        // A display turned by 90 or 270 shows the other shape than the natural one. The display turns
        // against the device, so its ROTATION_90 is the sensor's ROTATION_270 and the reverse.
        naturalLandscape = (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) !=
                (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
        // Converts display rotation into the sensor's sense: display ROTATION_90 (1) becomes 3,
        // ROTATION_270 (3) becomes 1, and 0 and 180 stay the same.
        return calculateOrientation(
                naturalLandscape,
                (4 - rotation) % 4
        )
    }

    private fun reportOrientationChanged(currentRotation: Int) {
        // Reading deviceStartOrientation resolves naturalLandscape with it.
        deviceStartOrientation
        // The new orientation is stored before listeners run, so a callback that reads
        // currentOrientation sees it.
        val orientation = calculateOrientation(naturalLandscape, currentRotation)
        previousOrientation = orientation

        // Callbacks run one after another on the thread that delivered the sensor event.
        for (listener in orientationChangedListeners.entries) {
            listener.value.invoke(orientation)
        }
    }

    /**
     * isNaturalLandscape tells a device whose natural orientation is landscape. Example: naturally
     * portrait, ROTATION_90 gives REVERSE_LANDSCAPE; naturally landscape, ROTATION_90 gives
     * REVERSE_PORTRAIT. Any other pair falls back to PORTRAIT.
     */
    private fun calculateOrientation(isNaturalLandscape: Boolean, rotation: Int): Orientation {
        // Rotations outside 0 to 3, such as ROTATION_UNKNOWN, reach the else branch.
        return when (isNaturalLandscape to rotation) {
            (false to Surface.ROTATION_0) -> Orientation.PORTRAIT
            (false to Surface.ROTATION_90) -> Orientation.REVERSE_LANDSCAPE
            (false to Surface.ROTATION_180) -> Orientation.REVERSE_PORTRAIT
            (false to Surface.ROTATION_270) -> Orientation.LANDSCAPE
            (true to Surface.ROTATION_0) -> Orientation.LANDSCAPE
            (true to Surface.ROTATION_90) -> Orientation.REVERSE_PORTRAIT
            (true to Surface.ROTATION_180) -> Orientation.REVERSE_LANDSCAPE
            (true to Surface.ROTATION_270) -> Orientation.PORTRAIT
            else -> Orientation.PORTRAIT
        }
    }
}
