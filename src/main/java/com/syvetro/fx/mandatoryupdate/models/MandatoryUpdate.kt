/*
 * Holds one mandatory update record for kotlinx.serialization, with version thresholds, messages,
 * a store URL and nested onboarding, reminder and required-update settings, while DateSerializer
 * converts both dates.
 */
package com.syvetro.fx.mandatoryupdate.models

import com.syvetro.fx.mandatoryupdate.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any key is missing.
 */
@Serializable
data class MandatoryUpdate(
    val id: String,
    val onboarding: Onboarding,
    val reminder: Reminder,
    val updateRequired: UpdateRequired,
    val osUpdateRequiredMessage: String,
    val minimumTargetVersionCode: Int,
    val minimumTargetVersionName: String,
    val targetVersionCode: Int,
    val targetVersionName: String,
    val targetOsVersion: Int,
    @Serializable(with = DateSerializer::class)
    val startDate: Date,
    @Serializable(with = DateSerializer::class)
    val targetDate: Date,
    val storeUrl: String
)
