/*
 * Caches one service per unique id and creates it through the subclass factory on first request;
 * removeService discards it so the next request builds a new one.
 */
package com.syvetro.fx.core.services.providers

abstract class ServiceProviderBase<T> {
    private val services = hashMapOf<String, T>()

    open fun getService(uniqueId: String): T {
        var service = services[uniqueId]

        if (service == null) {
            service = getNewServiceInstance()
            services[uniqueId] = service
        }
        
        return service!!
    }

    open fun removeService(uniqueId: String) {
        services.remove(uniqueId)
    }

    abstract fun getNewServiceInstance(): T
}
