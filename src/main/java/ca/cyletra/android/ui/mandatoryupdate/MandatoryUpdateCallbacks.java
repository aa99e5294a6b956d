/*
 * Shows the three mandatory-update prompts in the given activity: onboarding as a full-screen
 * dialog fragment, a reminder the user can dismiss, and a force-update dialog that cannot be
 * cancelled. Each store button opens the update's store URL with an ACTION_VIEW intent.
 */
package ca.cyletra.android.ui.mandatoryupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.syvetro.fx.mandatoryupdate.MandatoryUpdateCallbacksInterface;
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdate;

import java.text.DateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class MandatoryUpdateCallbacks implements MandatoryUpdateCallbacksInterface {
    /**
     * Supplies the fragment manager, the dialog context and the activity that starts the store
     * intent.
     */
    private Activity activity;

    public MandatoryUpdateCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showOnboarding(@NotNull MandatoryUpdate mandatoryUpdate) {
        new MandatoryUpdateOnboardingDialog().newInstance(mandatoryUpdate).show(activity.getFragmentManager(), MandatoryUpdateOnboardingDialog.class.getSimpleName());
    }

    @Override
    public void showReminder(@NotNull final MandatoryUpdate mandatoryUpdate) {
            // The reminder has a store button and a dismiss button, and it stays cancelable by
            // default.
            new AlertDialog.Builder(activity)
                .setTitle(mandatoryUpdate.getReminder().getTitle())
                .setMessage(Html.fromHtml(getReminderMessage(mandatoryUpdate)))
                .setPositiveButton(mandatoryUpdate.getReminder().getPositiveButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGooglePlayStore(mandatoryUpdate.getStoreUrl());
                    }
                })
                .setNegativeButton(mandatoryUpdate.getReminder().getNegativeButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private String getReminderMessage(MandatoryUpdate mandatoryUpdate) {
        // Every %TARGET_DATE% in the message is replaced by the target date in long
        // French-Canadian format, and the result is then rendered as HTML.
        return mandatoryUpdate.getReminder().getMessage().replace("%TARGET_DATE%", DateFormat.getDateInstance(DateFormat.LONG, Locale.CANADA_FRENCH).format(mandatoryUpdate.getTargetDate()));
    }

    @Override
    public void showForceUpdate(@NotNull final MandatoryUpdate mandatoryUpdate) {
        // Unlike the reminder, this dialog offers only the store button and no negative button,
        // and back or a tap outside does not close it.
        new AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(mandatoryUpdate.getUpdateRequired().getTitle())
            .setMessage(Html.fromHtml(mandatoryUpdate.getUpdateRequired().getMessage()))
            .setPositiveButton(mandatoryUpdate.getUpdateRequired().getPositiveButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openGooglePlayStore(mandatoryUpdate.getStoreUrl());
                }
            })
            .create()
            .show();
    }

    private void openGooglePlayStore(String storeUrl) {
        // startActivity throws ActivityNotFoundException if no app can handle the URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        activity.startActivity(intent);
    }
}
