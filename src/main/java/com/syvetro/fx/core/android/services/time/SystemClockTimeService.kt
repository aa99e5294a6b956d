/*
 * Supplies wall-clock seconds since local midnight and a monotonic millisecond counter from
 * Android's clock.
 */
package com.syvetro.fx.core.android.services.time

import android.os.SystemClock

import com.syvetro.fx.core.services.time.contracts.TimeServiceInterface

import java.util.Calendar

class SystemClockTimeService : TimeServiceInterface {

    override fun getNumberOfSecondsSinceMidnight(): Long{
        val cal = Calendar.getInstance()
        val now = cal.timeInMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // Integer division truncates: at 01:02:03.500 the difference is 3723500 ms, giving 3723;
        // the day start follows the default time zone.
        return (now - cal.timeInMillis) / 1000
    }

    override fun elapsedRealTimeMs(): Long {
        return SystemClock.elapsedRealtime()
    }
}
