/*
 * Keeps a concurrent map of registered instances, each stamped with the time it was added, and
 * logs the map's size at debug level every five seconds from a timer started at construction.
 * Callers pair addReference with removeReference; removing an instance that is not in the map logs
 * an error and leaves the map unchanged.
 */
package com.syvetro.fx.core.leak

import com.syvetro.fx.core.android.utils.CountDownTimerAction
import com.syvetro.fx.core.leak.contracts.LeakInstanceCountServiceInterface
import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Tracks referenced instances and periodically logs how many are still held
 */
class LeakInstanceCountService @Inject constructor(
    private val logger: LoggerServiceInterface
) : LeakInstanceCountServiceInterface {

    companion object {
        private val TAG = DefaultLogServiceTag.join(
            "Service",
            LeakInstanceCountService::class.java.simpleName
        )
    }

    /**
     * Keys rely on the instances' own equals and hashCode, so equal objects share one entry.
     */
    private val instanceCounts = ConcurrentHashMap<Any, String>()

    init {
        // The total of 10,000,000,000 ms is about 115.7 days of ticks, one every 5,000 ms.
        CountDownTimerAction.Builder()
            .setTotalCountDownTimeInMs(10000000000)
            .setCountDownIntervalInMs(5000)
            .setOnTickAction {
                logger.log(
                    logLevel = LogLevel.DEBUG,
                    tag = TAG,
                    message = "Instances count : ${instanceCounts.size} "
                )
            }
            .build()
            .start()
    }

    override fun addReference(
        instance: Any
    ) {
        // Adding the same instance again only overwrites its timestamp, so the count stays the
        // same.
        instanceCounts[
            instance
        ] = Calendar.getInstance().time.toString()
    }

    override fun removeReference(
        instance: Any
    ) {
        if (!instanceCounts.containsKey(instance)) {
            logger.log(
                logLevel = LogLevel.ERROR,
                tag = TAG,
                message = "Instance cannot be found: ${instance::class.java}"
            )
        } else {
            instanceCounts.remove(
                instance
            )
        }
    }
}
