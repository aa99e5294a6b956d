/*
 * Contract for writing a tagged log message at a level, optionally with an exception.
 */
package com.syvetro.fx.core.services.logging.contracts

import com.syvetro.fx.core.models.LogLevel

interface LoggerServiceInterface {
    fun log(logLevel: LogLevel, tag:String, message: String, exception: Throwable? = null)
    fun log(tag: String, exception: Throwable)
}
