/*
 * Each call reads or writes a single key made of a prefix plus the update id, in a private
 * preferences file.
 */
package com.syvetro.fx.mandatoryupdate.statusmanager

import android.content.Context
import android.content.SharedPreferences
import java.util.Date

/**
 * Keeps the mandatory-update status in the app's SharedPreferences, one pair of keys per update id.
 */
class SharedPrefsMandatoryUpdateStatusManager(context: Context) : MandatoryUpdateStatusManagerInterface {
    companion object {
        private const val PREFS_NAME = "mandatory_update_status"
        /**
         * With id "a1", the keys are "onboarding_shown_a1" and "last_reminder_shown_a1".
         */
        private const val KEY_ONBOARDING_SHOWN = "onboarding_shown_"
        private const val KEY_LAST_REMINDER = "last_reminder_shown_"
    }

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun isOnboardingAlreadyShown(id: String): Boolean =
        preferences.getBoolean(KEY_ONBOARDING_SHOWN + id, false)

    override fun saveOnboardingShown(id: String) {
        preferences.edit().putBoolean(KEY_ONBOARDING_SHOWN + id, true).apply()
    }

    /**
     * The contains check makes an id never saved give null instead of the epoch, which is what the
     * 0L default would produce.
     */
    override fun getLastReminderShownDate(id: String): Date? =
        if (preferences.contains(KEY_LAST_REMINDER + id)) Date(preferences.getLong(KEY_LAST_REMINDER + id, 0L)) else null

    /**
     * apply() writes to disk in the background, but this preferences object returns the new value
     * at once.
     */
    override fun saveLastReminderShownDate(id: String, date: Date) {
        preferences.edit().putLong(KEY_LAST_REMINDER + id, date.time).apply()
    }
}
