/*
 * Chainable builder for a titled custom event whose attributes sit in two concurrent maps, one for
 * strings and one for ints; each mutator returns this same instance.
 */
package com.syvetro.fx.core.services.logging.models

import com.syvetro.fx.core.extensions.toNullIfEmpty
import java.util.concurrent.ConcurrentHashMap

class CustomEvent {
    val stringAttributes = ConcurrentHashMap<String, String>()
    val intAttributes = ConcurrentHashMap<String, Int>()
    var eventTitle: String = "Unknown"
        private set

    fun updateEventTitle(title: String): CustomEvent {
        eventTitle = title
        return this
    }

    fun addAttribute(key: String, value: String): CustomEvent {
        // The string attribute is skipped silently when toNullIfEmpty yields null for the key or
        // the value; a repeated key overwrites the earlier value.
        if (key.toNullIfEmpty() != null && value.toNullIfEmpty() != null) {
            stringAttributes[key] = value
        }

        return this
    }

    fun addAttribute(key: String, value: Int): CustomEvent {
        if (key.toNullIfEmpty() != null) {
            intAttributes[key] = value
        }

        return this
    }
}
