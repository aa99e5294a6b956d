/*
 * Declares a dialog contract that hands out a DialogBuilder and shows a dialog from a DialogInfo.
 */
package com.syvetro.fx.core.android.services.userprompts.contracts

import com.syvetro.fx.core.android.services.userprompts.DialogBuilder
import com.syvetro.fx.core.android.services.userprompts.models.DialogInfo

interface DialogServiceInterface {
    fun getDialogBuilder(): DialogBuilder
    fun show(dialogInfo: DialogInfo)
}
