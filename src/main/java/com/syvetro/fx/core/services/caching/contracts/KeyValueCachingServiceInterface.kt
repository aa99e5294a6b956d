package com.syvetro.fx.core.services.caching.contracts

/**
 * Values are non-null because of T : Any, so a null from getValue means no entry exists for the
 * key.
 */
interface KeyValueCachingServiceInterface<T : Any> {
    /**
     * Register a [key]-[value] pair.
     */
    fun register(key: String, value: T)

    /**
     * Unregister the object associated to [key].
     */
    fun unregister(key: String)

    /**
     * Retrieve the value identified by [key] or null if none was register.
     */
    fun getValue(key: String): T?

    /**
     * Retrieve the value identified by [key] or [defaultValue] if none was register.
     */
    fun getValueOrDefault(key: String, defaultValue: T?): T?
}
