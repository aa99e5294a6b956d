package com.syvetro.fx.mandatoryupdate.statusmanager

import java.util.Date

/**
 * What was already shown for each mandatory update, by update id.
 */
interface MandatoryUpdateStatusManagerInterface {
    fun isOnboardingAlreadyShown(id: String): Boolean
    fun saveOnboardingShown(id: String)
    fun getLastReminderShownDate(id: String): Date?
    fun saveLastReminderShownDate(id: String, date: Date)
}
