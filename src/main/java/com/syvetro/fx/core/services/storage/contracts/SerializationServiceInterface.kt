/*
 * Declares conversion of objects to JSON strings and back into a requested Kotlin class.
 */
package com.syvetro.fx.core.services.storage.contracts

import kotlin.reflect.KClass

interface SerializationServiceInterface {
    fun <T: Any> serializeObject(value: T): String
    fun <T: Any> deserializeObject(json: String, type: KClass<T>): T?
}
