/*
 * Supplies the current time: each provide call constructs a new Date.
 */
package com.syvetro.fx.mandatoryupdate.datenowprovider

import java.util.Date

class DateNowProvider : DateNowProviderInterface {
    override fun provide(): Date = Date()
}
