/*
 * Contract for recording login events and custom events, each passed as an already built event
 * object.
 */
package com.syvetro.fx.core.services.logging.contracts

import com.syvetro.fx.core.services.logging.models.CustomEvent
import com.syvetro.fx.core.services.logging.models.LoginEvent

interface EventLoggerServiceInterface {
    fun logLogin(event: LoginEvent)
    fun logCustom(event: CustomEvent)
}
