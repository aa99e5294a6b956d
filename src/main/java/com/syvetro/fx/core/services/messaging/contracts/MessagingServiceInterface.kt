/*
 * Contract for type-keyed publish and subscribe, where listeners register per message class and
 * receive messages sent of that class.
 */
package com.syvetro.fx.core.services.messaging.contracts

import kotlin.reflect.KClass

interface MessagingServiceInterface {
    fun <T: Any> register(messageType: KClass<T>, onReceive: (message: T) -> Unit)
    fun <T: Any> unregister(messageType: KClass<T>, onReceive: (message: T) -> Unit)
    fun <T: Any> send(message: T)
}
