package com.syvetro.fx.core.services.caching

import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.caching.contracts.KeyValueCachingServiceInterface
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * A simple key-value cache, storing values of generic type indexed by string keys.
 */
class KeyValueCachingService<T : Any> @Inject constructor(
    private val logger: LoggerServiceInterface
) : KeyValueCachingServiceInterface<T> {
    companion object {
        private val TAG = DefaultLogServiceTag.join("Service", KeyValueCachingService::class.java.simpleName)
    }

    /**
     * The cache dictionary
     */
    private val registeredValuesByKey: ConcurrentHashMap<String, T> = ConcurrentHashMap()

    /**
     * Register a [key]-[value] pair.
     */
    override fun register(key: String, value: T) {
        // An empty key is rejected with only a warning and nothing is stored. An existing key is
        // replaced after a warning, so the last value registered wins.
        when {
            key.isEmpty() -> logger.log(LogLevel.WARN, TAG, "Cannot register empty key")
            registeredValuesByKey.containsKey(key) -> {
                logger.log(LogLevel.WARN, TAG, "The key $key is already register, so value will be override")
                registeredValuesByKey[key] = value
            }
            else -> registeredValuesByKey[key] = value
        }
    }

    /**
     * Unregister the object associated to [key].
     */
    override fun unregister(key: String) {
        // Neither an empty key nor an unknown key throws. Both only log a warning and leave the
        // map unchanged.
        when {
            key.isEmpty() -> logger.log(LogLevel.WARN, TAG, "key cannot be empty")
            registeredValuesByKey.containsKey(key).not() -> logger.log(LogLevel.WARN, TAG, "Key : $key is not registered")
            else -> registeredValuesByKey.remove(key)
        }
    }

    /**
     * Retrieve the value identified by [key] or null if none was register.
     */
    override fun getValue(key: String): T? {
        // A null default means a missing key yields null, and the lookup still logs a warning.
        return getValueOrDefault(key, null)
    }

    /**
     * Retrieve the value identified by [key] or [defaultValue] if none was register.
     */
    override fun getValueOrDefault(key: String, defaultValue: T?): T? {
        // Any exception during lookup falls back to defaultValue instead of reaching the caller.
        return try {
            // The presence check and the read are separate map calls, so a concurrent change
            // between them can make the warning disagree with the result.
            if (registeredValuesByKey.containsKey(key).not()) {
                logger.log(LogLevel.WARN, TAG, "No value registered with the key : $key")
            }
            registeredValuesByKey[key] ?: defaultValue
        } catch (e: Exception) {
            defaultValue
        }
    }
}
