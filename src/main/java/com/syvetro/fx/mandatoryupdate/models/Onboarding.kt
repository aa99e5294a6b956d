package com.syvetro.fx.mandatoryupdate.models

import kotlinx.serialization.Serializable

/**
 * A null positiveButtonText means no store button (the OS is too old to install the update).
 */
@Serializable
data class Onboarding(
    val imageUrl: String,
    val title: String,
    val message: String,
    val positiveButtonText: String?,
    val negativeButtonText: String
)
