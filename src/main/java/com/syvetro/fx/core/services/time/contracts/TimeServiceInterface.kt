/*
 * Declares two clock readings as longs: seconds since midnight and elapsed milliseconds.
 */
package com.syvetro.fx.core.services.time.contracts

interface TimeServiceInterface {
    fun getNumberOfSecondsSinceMidnight(): Long
    fun elapsedRealTimeMs(): Long
}
