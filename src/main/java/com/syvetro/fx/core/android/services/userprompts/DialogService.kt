/*
 * Turns a DialogInfo into an AlertDialog on the activity returned by the top-activity service and
 * shows it. Default button labels are read once from resources when the service is created, and
 * they fill in for buttons whose label is null. Only the most recently shown dialog is kept in a
 * field. Button clicks pass through onDialogButtonClicked, which closes the dialog before running
 * the caller's action.
 */
package com.syvetro.fx.core.android.services.userprompts

import android.app.AlertDialog
import android.content.DialogInterface

import com.syvetro.fx.core.android.services.navigation.contracts.TopActivityServiceInterface
import com.syvetro.fx.core.android.services.resources.contracts.ResourcesServiceInterface
import com.syvetro.fx.core.android.services.userprompts.contracts.DialogServiceInterface
import com.syvetro.fx.core.android.services.userprompts.models.DialogInfo
import com.syvetro.fx.core.extensions.toNullIfEmpty

import javax.inject.Inject

class DialogService @Inject constructor(private val topActivityService: TopActivityServiceInterface,
                                        private val resourcesService: ResourcesServiceInterface,
                                        defaultPositiveButtonResId: Int,
                                        defaultNegativeButtonResId: Int,
                                        private val themeResId:Int = -1):DialogServiceInterface {

    private var alertDialog: AlertDialog? = null

    private val defaultPositiveLabel: String = resourcesService.getString(defaultPositiveButtonResId)
    private val defaultNegativeLabel: String = resourcesService.getString(defaultNegativeButtonResId)

    override fun getDialogBuilder(): DialogBuilder{
        return DialogBuilder(resourcesService)
    }

    @Suppress("RedundantSamConstructor")
    override fun show(dialogInfo: DialogInfo) {

        val alertDialogBuilder = getAlertDialogBuilder()

        dialogInfo.title?.toNullIfEmpty()?.let {
            alertDialogBuilder.setTitle(it)
        }

        dialogInfo.message?.toNullIfEmpty()?.let {
            alertDialogBuilder.setMessage(it)
        }

        // A button appears only when its action is set; a label without an action is ignored.
        if (dialogInfo.positiveAction != null) {
            val positiveBtnLabel = dialogInfo.positiveLabel ?: defaultPositiveLabel
            alertDialogBuilder.setPositiveButton(
                    positiveBtnLabel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        onDialogButtonClicked(dialog, dialogInfo.positiveAction)
                    })
        }

        if (dialogInfo.negativeAction != null) {
            val negativeBtnLabel = dialogInfo.negativeLabel ?: defaultNegativeLabel
            alertDialogBuilder.setNegativeButton(
                    negativeBtnLabel,
                    DialogInterface.OnClickListener { dialog, _ ->
                        onDialogButtonClicked(dialog, dialogInfo.negativeAction)
                    })
        }

        // The layout is inflated without a parent, and only when a top activity exists; otherwise
        // the dialog is shown without it.
        dialogInfo.customViewResId?.let { resID ->
            topActivityService.getCurrentTopActivity()?.let { activity ->
                val view = activity.layoutInflater.inflate(resID, null)
                alertDialogBuilder.setView(view)
            }
        }

        // Set after the inflated layout, so a View given alongside a layout id replaces that
        // layout.
        dialogInfo.customView?.let {
            alertDialogBuilder.setView(it)
        }

        val alertDialog = alertDialogBuilder.create()

        // Cancelling by a touch outside needs both flags: isDismissible false with
        // isDismissibleByClickOutside true still gives no outside cancel.
        alertDialog.setCanceledOnTouchOutside(dialogInfo.isDismissibleByClickOutside && dialogInfo.isDismissible)
        alertDialog.setCancelable(dialogInfo.isDismissible)

        // Overwrites any earlier dialog reference without dismissing that dialog.
        this.alertDialog = alertDialog

        this.alertDialog?.show()
    }

    private fun getAlertDialogBuilder():AlertDialog.Builder {
        return when {
            themeResId > 0 -> AlertDialog.Builder(topActivityService.getCurrentTopActivity(), themeResId)
            else -> AlertDialog.Builder(topActivityService.getCurrentTopActivity())
        }
    }

    internal fun onDialogButtonClicked(dialog: DialogInterface, execute: (() -> Unit)?) {
        // Dismisses the clicked dialog before running the action. Reversing the order would close
        // a dialog that the action itself shows.
        dialog.dismiss()
        execute?.invoke()
    }
}
