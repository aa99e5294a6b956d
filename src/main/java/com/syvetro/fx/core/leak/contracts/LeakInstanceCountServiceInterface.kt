/*
 * Contract with paired calls to add and later remove a reference to any object instance.
 */
package com.syvetro.fx.core.leak.contracts

interface LeakInstanceCountServiceInterface {
    fun addReference(instance: Any)
    fun removeReference(instance: Any)
}
