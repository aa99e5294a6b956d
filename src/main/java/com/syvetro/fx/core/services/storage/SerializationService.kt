/*
 * Converts objects to JSON and back with one shared Gson instance; a null JSON result becomes an
 * empty string, and deserialization can return null.
 */
package com.syvetro.fx.core.services.storage

import com.google.gson.GsonBuilder
import com.syvetro.fx.core.services.storage.contracts.SerializationServiceInterface
import javax.inject.Inject
import kotlin.reflect.KClass

class SerializationService @Inject constructor(): SerializationServiceInterface {
    private val gson = GsonBuilder().create()

    override fun <T: Any> serializeObject(value: T): String = gson.toJson(value) ?: ""

    override fun <T : Any> deserializeObject(json: String, type: KClass<T>): T? = gson.fromJson(json, type.java)
}
