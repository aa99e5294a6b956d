/*
 * Routes messages in-process to listener lambdas keyed by message class. register and unregister
 * replace a class's listener list with a fresh copy on each change, and they drop the class once
 * its last listener leaves. send matches the message's exact runtime class and calls each listener
 * in registration order on the calling thread. No-op cases are logged as warnings through the
 * injected logger, not thrown.
 */
package com.syvetro.fx.core.services.messaging

import com.syvetro.fx.core.models.DefaultLogServiceTag
import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import com.syvetro.fx.core.services.messaging.contracts.MessagingServiceInterface
import javax.inject.Inject
import kotlin.reflect.KClass

class MessagingService @Inject constructor(private val logger: LoggerServiceInterface) : MessagingServiceInterface {

    companion object {
        private val TAG: String = DefaultLogServiceTag.join("Service", MessagingService::class.java.simpleName)
    }

    /**
     * Each value holds only lambdas that take the key's message type, which is the pairing the
     * cast in getListenersByMessageType relies on.
     */
    private val registeredListeners = hashMapOf<KClass<*>, List<Any>>()

    override fun <T : Any> register(messageType: KClass<T>, onReceive: (message: T) -> Unit) {
        if (!registeredListeners.containsKey(messageType)) {
            registeredListeners[messageType] = listOf()
        }

        val listeners = registeredListeners[messageType]?.toMutableList()
        // Listeners are compared with equals, so registering the same lambda instance twice logs a
        // warning instead of adding a duplicate.
        if (listeners != null && !listeners.contains(onReceive)) {
            listeners.add(onReceive)
            registeredListeners[messageType] = listeners
        } else {
            logger.log(LogLevel.WARN, TAG, "Cannot register because listener ${onReceive.javaClass.simpleName} is already registered")
        }
    }

    override fun <T : Any> unregister(messageType: KClass<T>, onReceive: (message: T) -> Unit) {
        if (!registeredListeners.containsKey(messageType)) {
            logger.log(LogLevel.WARN, TAG, "Cannot unregister because type ${messageType.java.simpleName} is not registered")
        } else {
            val listeners = getListenersByMessageType(messageType).toMutableList()

            if (!listeners.contains(onReceive)) {
                logger.log(LogLevel.WARN,
                    TAG,
                    "Cannot unregister because listener ${onReceive.javaClass.simpleName} is not registered")
                return
            }

            // Removing the last listener deletes the key, so a later send for that type warns
            // instead of iterating an empty list.
            if (listeners.size > 1) {
                listeners.remove(onReceive)
                registeredListeners[messageType] = listeners.toList()
            } else {
                registeredListeners.remove(messageType)
            }
        }
    }

    override fun <T : Any> send(message: T) {
        // Only the exact runtime class matches, so a listener registered for a supertype does not
        // receive a message of a subtype.
        val messageType = message.javaClass.kotlin
        if (!registeredListeners.containsKey(messageType)) {
            logger.log(LogLevel.WARN, TAG, "There is no listener registered for type ${message.javaClass.simpleName}")
        } else {
            // The listeners run over a newly mapped list, so a listener that registers or
            // unregisters during delivery does not change this pass.
            val eventListeners = getListenersByMessageType(messageType)
            eventListeners.forEach { action -> action.invoke(message)}
        }
    }

    private fun <T : Any> getListenersByMessageType(messageType: KClass<out T>): List<(event: T) -> Unit> {
        val listeners = registeredListeners[messageType]
        return if (listeners == null) {
            listOf()
        } else {
            listeners.map { action ->
                action as (event: T) -> Unit
            }
        }
    }
}
