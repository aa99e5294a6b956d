/*
 * Declares storage of values of any type under keys of type K, with typed reads that accept an
 * optional default.
 */
package com.syvetro.fx.core.services.storage.contracts

interface KeyValueStorageServiceInterface<K> {
    fun <V> putValue(key: K, value: V)
    fun <V: Any> getValue(key: K, defaultValue: V? = null): V?
    fun contains(key: K): Boolean
    fun remove(key: K)
    fun clear()
}
