/*
 * Receives the screens the update checker asks for, each given the selected update, whose messages
 * may already carry the OS notice.
 */
package com.syvetro.fx.mandatoryupdate

import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdate

interface MandatoryUpdateCallbacksInterface {
    fun showOnboarding(mandatoryUpdate: MandatoryUpdate)
    fun showReminder(mandatoryUpdate: MandatoryUpdate)
    fun showForceUpdate(mandatoryUpdate: MandatoryUpdate)
}
