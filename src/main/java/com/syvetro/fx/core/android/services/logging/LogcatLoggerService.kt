/*
 * Writes log entries to Android Logcat by mapping each LogLevel to the matching android.util.Log
 * call. Both public log overloads end in the same level dispatch. The private helpers each forward
 * the tag, message and optional exception unchanged.
 */
package com.syvetro.fx.core.android.services.logging

import android.util.Log
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import javax.inject.Inject

/**
 * [LogcatLoggerService] concrete implementation of [LoggerServiceInterface] using Logcat
 * for outputting logs.
 */
class LogcatLoggerService @Inject constructor() : LoggerServiceInterface {

    override fun log(tag: String, exception: Throwable) {
        // Exception-only entries always go out at ERROR with a fixed message, and the throwable's
        // stack trace is attached.
        log(LogLevel.ERROR, tag, "An exception has been thrown", exception)
    }

    override fun log(logLevel: LogLevel, tag: String, message: String, exception: Throwable?) {
        // A null exception is passed straight to Log, which then prints only the message.
        when(logLevel) {
            LogLevel.DEBUG -> debug(tag, message, exception)
            LogLevel.INFO -> info(tag, message, exception)
            LogLevel.WARN -> warn(tag, message, exception)
            LogLevel.ERROR -> error(tag, message, exception)
        }
    }

    private fun debug(tag: String, message: String, exception: Throwable?) {
        Log.d(tag, message, exception)
    }
    private fun info(tag: String, message: String, exception: Throwable?) {
        Log.i(tag, message, exception)
    }
    private fun warn(tag: String, message: String, exception: Throwable?) {
        Log.w(tag, message, exception)
    }
    private fun error(tag: String, message: String, exception: Throwable?) {
        Log.e(tag, message, exception)
    }
}
