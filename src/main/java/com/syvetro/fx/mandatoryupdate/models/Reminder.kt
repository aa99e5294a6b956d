package com.syvetro.fx.mandatoryupdate.models

import kotlinx.serialization.Serializable

/**
 * The message may hold %TARGET_DATE%, replaced by the update's target date when shown.
 */
@Serializable
data class Reminder(
    val frequencyInDays: Int,
    val title: String,
    val message: String,
    val positiveButtonText: String?,
    val negativeButtonText: String
)
