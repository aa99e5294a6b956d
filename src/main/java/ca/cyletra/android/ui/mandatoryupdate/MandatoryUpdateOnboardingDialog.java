/*
 * A full-screen dialog fragment for the onboarding step of a mandatory update. newInstance copies
 * the onboarding image URL, texts and the store URL into the fragment arguments, so the dialog can
 * be rebuilt from them when the fragment is recreated. onCreateView binds the views, and
 * onViewCreated fills them from those arguments. The positive button opens the store and is hidden
 * when it has no text; the negative button closes the dialog.
 */
package ca.cyletra.android.ui.mandatoryupdate;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ca.cyletra.android.R;

import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdate;
import com.squareup.picasso.Picasso;

public class MandatoryUpdateOnboardingDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onViewCreated, which reads them.
     */
    private static final String ARG_IMAGE_URL = "arg_image_url";
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_POSITIVE_BUTTON_TEXT = "arg_positive_button_text";
    private static final String ARG_NEGATIVE_BUTTON_TEXT = "arg_negative_button_text";
    private static final String ARG_STORE_URL = "arg_store_url";

    private ImageView imageView;
    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Builds and returns a separate fragment; the instance this is called on is not used.
     */
    public MandatoryUpdateOnboardingDialog newInstance(MandatoryUpdate mandatoryUpdate) {
        MandatoryUpdateOnboardingDialog fragment = new MandatoryUpdateOnboardingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, mandatoryUpdate.getOnboarding().getImageUrl());
        args.putString(ARG_TITLE, mandatoryUpdate.getOnboarding().getTitle());
        args.putString(ARG_MESSAGE, mandatoryUpdate.getOnboarding().getMessage());
        args.putString(ARG_POSITIVE_BUTTON_TEXT, mandatoryUpdate.getOnboarding().getPositiveButtonText());
        args.putString(ARG_NEGATIVE_BUTTON_TEXT, mandatoryUpdate.getOnboarding().getNegativeButtonText());
        args.putString(ARG_STORE_URL, mandatoryUpdate.getStoreUrl());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame plus the full-screen theme lets the layout fill the screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_mandatoryupdate_onboarding, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.dialog_mandatoryupdate_onboarding_image);
        titleTextView = (TextView) rootView.findViewById(R.id.dialog_mandatoryupdate_onboarding_title);
        messageTextView = (TextView) rootView.findViewById(R.id.dialog_mandatoryupdate_onboarding_message);
        positiveButton = (Button) rootView.findViewById(R.id.dialog_mandatoryupdate_onboarding_button_positive);
        negativeButton = (Button) rootView.findViewById(R.id.dialog_mandatoryupdate_onboarding_button_negative);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dimension is truncated to whole pixels and used for both sides, so the image is
        // resized to a square and center-cropped.
        int imageSize = (int) getResources().getDimension(R.dimen.mandatoryUpdateOnboardingDialog_image);
        Picasso.with(getActivity()).load(getArguments().getString(ARG_IMAGE_URL)).resize(imageSize, imageSize).centerCrop().into(imageView);
        // Title and message are rendered as HTML, so markup in the arguments is applied.
        titleTextView.setText(Html.fromHtml(getArguments().getString(ARG_TITLE)));
        messageTextView.setText(Html.fromHtml(getArguments().getString(ARG_MESSAGE)));
        String positiveButtonText = getArguments().getString(ARG_POSITIVE_BUTTON_TEXT);
        // A missing positive text hides the button with GONE, so it takes no space and the store
        // cannot be opened from this dialog.
        if(positiveButtonText == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store URL is read from the arguments when the user taps, not when the
                    // view is built.
                    openGooglePlayStore(getArguments().getString(ARG_STORE_URL));
                }
            });
        }
        // The negative button is always shown, even when its text is null.
        negativeButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_TEXT));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void openGooglePlayStore(String storeUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        // Uses the fragment's startActivity, which needs the fragment to be attached to an
        // activity.
        startActivity(intent);
    }
}
