/*
 * Decides which mandatory-update screen, if any, to show for the running app and OS versions.
 * check picks the applicable update with the highest minimum target version whose start date has
 * passed. It appends the OS notice to that update's messages when the device OS is too old, then
 * routes it by date and stored status. Past the target date the force-update screen appears on
 * every call; before it, onboarding appears once, then reminders at the configured day interval.
 * Flags and dates are stored per update id through the status manager, so each result depends on
 * earlier calls.
 */
package com.syvetro.fx.mandatoryupdate

import com.syvetro.fx.core.models.LogLevel
import com.syvetro.fx.core.services.logging.contracts.LoggerServiceInterface
import com.syvetro.fx.mandatoryupdate.datenowprovider.DateNowProviderInterface
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdate
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdateConfig
import com.syvetro.fx.mandatoryupdate.models.Onboarding
import com.syvetro.fx.mandatoryupdate.models.Reminder
import com.syvetro.fx.mandatoryupdate.models.UpdateRequired
import com.syvetro.fx.mandatoryupdate.statusmanager.MandatoryUpdateStatusManagerInterface
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class MandatoryUpdateChecker @Inject constructor(
    private val logger: LoggerServiceInterface,
    private val mandatoryUpdateCallbacks: MandatoryUpdateCallbacksInterface,
    private val mandatoryUpdateStatusManager: MandatoryUpdateStatusManagerInterface,
    private val dateNowProvider: DateNowProviderInterface,
) {
    companion object {
        /**
         * Class simple name, used as the tag on every log line.
         */
        private val TAG = MandatoryUpdateChecker::class.java.simpleName
    }

    /**
     * Compares appVersionCode with each update's version bounds and osVersion with the chosen
     * update's targetOsVersion; at most one callback fires per call.
     */
    fun check(mandatoryUpdateConfig: MandatoryUpdateConfig, appVersionCode: Int, osVersion: Int) {
        logger.log(LogLevel.DEBUG, TAG, "MandatoryUpdateConfig provided: $mandatoryUpdateConfig")

        val selectedMandatoryUpdate = selectMandatoryUpdate(
            mandatoryUpdateConfig.mandatoryUpdates,
            appVersionCode,
        )

        if (selectedMandatoryUpdate != null) {
            checkStatus(
                checkOsUpdateAndUpdateMessages(selectedMandatoryUpdate, osVersion)
            )
        } else {
            logger.log(LogLevel.DEBUG, TAG, "No action required.")
        }
    }

    private fun selectMandatoryUpdate(mandatoryUpdates: List<MandatoryUpdate>, appVersionCode: Int): MandatoryUpdate? {
        logger.log(LogLevel.DEBUG, TAG, "appVersionCode = $appVersionCode")

        // Holds the best match so far; if nothing matches, null is returned and check only logs.
        var mandatoryUpdateToReturn: MandatoryUpdate? = null
        var previousMinVersionCode: Int? = null

        for (mandatoryUpdate in mandatoryUpdates) {
            if (isAppVersionInUpdateBounds(appVersionCode, mandatoryUpdate)) {
                if (isMandatoryUpdateTimeReached(mandatoryUpdate)) {
                    // Only a strictly higher minimum replaces the current pick, so on a tie the
                    // earlier entry in the list wins. Example: entries with minimums 10 and 20
                    // that both cover version 25 select the one with 20.
                    if (previousMinVersionCode == null || mandatoryUpdate.minimumTargetVersionCode > previousMinVersionCode) {
                        mandatoryUpdateToReturn = mandatoryUpdate
                        previousMinVersionCode = mandatoryUpdate.minimumTargetVersionCode
                    }
                }
            }
        }

        return mandatoryUpdateToReturn
    }

    /**
     * Date.after is strict, so an update whose start date equals the current instant is not yet
     * active.
     */
    private fun isMandatoryUpdateTimeReached(mandatoryUpdate: MandatoryUpdate): Boolean {
        return dateNowProvider.provide().after(mandatoryUpdate.startDate)
    }

    /**
     * Half-open range with the minimum inclusive and the target exclusive. Example: minimum 100
     * and target 120 cover versions 100 to 119, so version 120 is not affected.
     */
    private fun isAppVersionInUpdateBounds(appVersionCode: Int, mandatoryUpdate: MandatoryUpdate): Boolean {
        return mandatoryUpdate.minimumTargetVersionCode <= appVersionCode
                && mandatoryUpdate.targetVersionCode > appVersionCode
    }

    /**
     * Returns a copy built with copy() instead of changing the entry in the config, and does so
     * only when osVersion is below targetOsVersion.
     */
    private fun checkOsUpdateAndUpdateMessages(mandatoryUpdate: MandatoryUpdate, osVersion: Int): MandatoryUpdate {
        return if (osVersion < mandatoryUpdate.targetOsVersion) {
            logger.log(LogLevel.DEBUG, TAG, "OS updated required. Updating all messages...")

            // Each message is rebuilt with the OS update notice appended and its nullable action left empty.
            mandatoryUpdate.copy(
                onboarding = Onboarding(
                    mandatoryUpdate.onboarding.imageUrl,
                    mandatoryUpdate.onboarding.title,
                    mandatoryUpdate.onboarding.message + mandatoryUpdate.osUpdateRequiredMessage,
                    null,
                    mandatoryUpdate.onboarding.negativeButtonText
                ),
                reminder = Reminder(
                    mandatoryUpdate.reminder.frequencyInDays,
                    mandatoryUpdate.reminder.title,
                    mandatoryUpdate.reminder.message + mandatoryUpdate.osUpdateRequiredMessage,
                    null,
                    mandatoryUpdate.reminder.negativeButtonText
                ),
                updateRequired = UpdateRequired(
                    mandatoryUpdate.updateRequired.title,
                    mandatoryUpdate.updateRequired.message + mandatoryUpdate.osUpdateRequiredMessage,
                    null
                )
            )
        } else {
            // The OS is new enough, so the update passes through unchanged with its actions kept.
            mandatoryUpdate
        }
    }

    private fun checkStatus(mandatoryUpdate: MandatoryUpdate) {
        // The target-date test runs first, so force update overrides onboarding and reminders
        // whatever state is stored, and it saves nothing.
        if (dateNowProvider.provide().after(mandatoryUpdate.targetDate)) {
            logger.log(LogLevel.DEBUG, TAG, "Showing force update.")
            mandatoryUpdateCallbacks.showForceUpdate(mandatoryUpdate)
        } else {
            if (mandatoryUpdateStatusManager.isOnboardingAlreadyShown(mandatoryUpdate.id)) {
                checkReminderStatus(mandatoryUpdate)
            } else {
                logger.log(LogLevel.DEBUG, TAG, "Showing onboarding.")
                mandatoryUpdateCallbacks.showOnboarding(mandatoryUpdate)
                // Recording onboarding as shown and stamping the reminder date with now makes the
                // first reminder wait a full interval after onboarding.
                mandatoryUpdateStatusManager.saveOnboardingShown(mandatoryUpdate.id)
                mandatoryUpdateStatusManager.saveLastReminderShownDate(mandatoryUpdate.id, dateNowProvider.provide())
            }
        }
    }

    private fun checkReminderStatus(mandatoryUpdate: MandatoryUpdate) {
        val lastReminderShownDate = mandatoryUpdateStatusManager.getLastReminderShownDate(mandatoryUpdate.id)
        // A missing date counts as due, for example when onboarding was recorded but no reminder
        // date was saved.
        val shouldShowRemind = lastReminderShownDate == null || shouldShowReminder(lastReminderShownDate, mandatoryUpdate.reminder.frequencyInDays)

        if (shouldShowRemind) {
            logger.log(LogLevel.DEBUG, TAG, "Showing reminder.")
            mandatoryUpdateCallbacks.showReminder(mandatoryUpdate)
            // Stamping now restarts the interval from this reminder.
            mandatoryUpdateStatusManager.saveLastReminderShownDate(mandatoryUpdate.id, dateNowProvider.provide())
        } else {
            logger.log(LogLevel.DEBUG, TAG, "Not showing anything. Last reminder shown less than ${mandatoryUpdate.reminder.frequencyInDays} days ago.")
        }
    }

    /**
     * Adds frequencyInDays calendar days to the last shown date and checks whether now is strictly
     * after the result. Example: a reminder shown at 09:00 on the 1st with frequency 3 is due only
     * after 09:00 on the 4th, and frequency 0 makes it due once any time has passed.
     */
    private fun shouldShowReminder(lastReminderShownDate: Date, frequencyInDays: Int): Boolean =
        Calendar.getInstance().apply {
            time = lastReminderShownDate
            add(Calendar.DAY_OF_YEAR, frequencyInDays)
        }.let { dateFromDaysFrequency ->
            dateNowProvider.provide().after(dateFromDaysFrequency.time)
        }
}
