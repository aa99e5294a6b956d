/*
 * Chainable builder for a login event with a success flag that starts false, plus string and int
 * attributes in concurrent maps; every setter returns this same instance.
 */
package com.syvetro.fx.core.services.logging.models

import com.syvetro.fx.core.extensions.toNullIfEmpty
import java.util.concurrent.ConcurrentHashMap

class LoginEvent {
    var isLoginSucceeded = false
        private set
    val stringAttributes = ConcurrentHashMap<String, String>()
    val intAttributes = ConcurrentHashMap<String, Int>()

    fun setIsLoginSucceeded(isLoginSucceeded: Boolean): LoginEvent {
        this.isLoginSucceeded = isLoginSucceeded
        return this
    }

    fun addAttribute(key: String, value: String): LoginEvent {
        if (key.toNullIfEmpty() != null && value.toNullIfEmpty() != null) {
            stringAttributes[key] = value
        }

        return this
    }

    fun addAttribute(key: String, value: Int): LoginEvent {
        // Int values are stored unfiltered, including zero and negatives; only a key that
        // toNullIfEmpty turns to null skips the entry.
        if (key.toNullIfEmpty() != null) {
            intAttributes[key] = value
        }

        return this
    }
}
