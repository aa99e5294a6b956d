/*
 * Sends each log entry only to the registered loggers whose minimum level is at or below the
 * entry's level. The constructor builds a fixed table from every LogLevel to its accepting
 * loggers, so each log call is one map lookup and a loop over that list. Changes to the passed map
 * after construction are not seen.
 */
package com.syvetro.fx.core.services.logging

import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface

/**
 * A logger service. Log entries are automatically dispatch to registered [loggers] depending of their respective minimum log level
 */
class BroadcastingLoggerService(loggers: HashMap<LoggerServiceInterface, LogLevel>) : LoggerServiceInterface {
    private val indexedLoggers: Map<LogLevel, List<LoggerServiceInterface>> = indexLoggerServicesByLogLevel(loggers)

    private fun indexLoggerServicesByLogLevel(
        registeringLoggers: HashMap<LoggerServiceInterface, LogLevel>
    ): Map<LogLevel, List<LoggerServiceInterface>> {
        return LogLevel
            .values()
            .map { logLevel -> logLevel to findLoggersForMinimumLogLevel(logLevel, registeringLoggers) }
            .toMap()
    }

    private fun findLoggersForMinimumLogLevel(logLevel: LogLevel, loggers: HashMap<LoggerServiceInterface, LogLevel>): List<LoggerServiceInterface> {
        // Enum comparison follows LogLevel's declaration order, so a logger registered at one
        // level is listed under that level and every level declared after it.
        return loggers
            .filter { (_, minLogLevel) -> minLogLevel <= logLevel }
            .keys.toList()
    }

    /**
     * Log a simple [exception] to the loggers registered for [LogLevel.ERROR].
     */
    override fun log(tag: String, exception: Throwable) {
        // Exception-only entries are treated as ERROR.
        indexedLoggers[LogLevel.ERROR]?.forEach { logger -> logger.log(tag, exception) }
    }

    override fun log(
        logLevel: LogLevel,
        tag: String,
        message: String,
        exception: Throwable?
    ) {
        indexedLoggers[logLevel]?.forEach { it.log(logLevel, tag, message, exception) }
    }
}
