/*
 * Serializable root holding the list of mandatory updates, in order.
 */
package com.syvetro.fx.mandatoryupdate.models

import kotlinx.serialization.Serializable

@Serializable
data class MandatoryUpdateConfig(
    val mandatoryUpdates: List<MandatoryUpdate>
)
