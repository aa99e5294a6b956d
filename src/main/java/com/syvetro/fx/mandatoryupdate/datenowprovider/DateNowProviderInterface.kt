/*
 * Declares the one-method contract that DateNowProvider implements to return a Date.
 */
package com.syvetro.fx.mandatoryupdate.datenowprovider

import java.util.Date

interface DateNowProviderInterface {
    fun provide(): Date
}
