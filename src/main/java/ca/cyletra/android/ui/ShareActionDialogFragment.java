package ca.cyletra.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ca.cyletra.android.R;
import ca.cyletra.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This class is a generic sharing dialog that allows the user to select what type media share that they wish to use.
 * <p/>
 * <p/>
 * In order to use this dialog, you must include any media that you would like shared in the {@link Bundle} object
 * sent to this class.
 *
 */
public class ShareActionDialogFragment extends BaseDialogFragment {

    public final static String TAG = "ShareActionDialogFragment";

    /**
     * Argument keys. newInstance() stores the message, subject and URL. It never sets
     * KEY_SHARE_APP_PACKAGE, so mAppPackage falls back to an empty string.
     */
    public final static String KEY_SHARE_MSG = "share_msg"; // the title of the shared content
    public final static String KEY_SHARE_APP_PACKAGE = "share_package_name"; // optional
    public final static String KEY_SHARE_SUBJECT = "share_subject";
    public final static String KEY_SHARE_URL = "share_url"; // the url for the shared content
    public final static String KEY_SHARE_ACTIVITY_REF = "share_activity_ref";

    private final static String PACKAGE_WHATSAPP = "com.whatsapp";
    private final static String PACKAGE_TWITTER = "com.twitter.android";
    private final static String PACKAGE_EMAIL_GMAIL = "com.google.android.gm";
    private final static String PACKAGE_EMAIL_DEFAULT = "com.android.email";
    private final static String PACKAGE_MESSENGER = "com.facebook.orca";
    private final static String PACKAGE_FACEBOOK = "com.facebook.katana";
    private final static String PACKAGE_WECHAT = "com.tencent.mm";
    private final static String PACKAGE_COPY = "com.google.android.apps.docs";

    /**
     * Packages moved to the top of the chooser list. They are matched against lower-cased package
     * names, so entries must stay lower case.
     */
    private final static String[] SHARE_APP = {PACKAGE_EMAIL_GMAIL, PACKAGE_FACEBOOK, PACKAGE_MESSENGER,
            PACKAGE_TWITTER, PACKAGE_WHATSAPP, PACKAGE_EMAIL_DEFAULT, PACKAGE_WECHAT};

    /**
     * The app-restricted {@link Intent} that should be used to send out the content's information.
     */
    private Intent mShareIntent;

    /**
     * The {@link AppAdapter} member variable of the fragment.
     */
    private AppAdapter mAdapter;

    /**
     * The title of the published media.
     */
    private String mMessage;
    /**
     * The summary of the published media.
     */
    private String mSubject;
    /**
     * The URL of the published media.
     */
    private String mUrl;
    /**
     * The application package that was passed to the fragment.
     */
    private String mAppPackage;

    /**
     * This method generates a new instance of the fragment, with a bundle containing several important
     * pieces of information, which will be passed to the created Intent.
     *
     * @param title   The title of the share media.
     * @param summary The summary of the shar media.
     * @param link    The URL of the shared media.
     * @return Return the {@link ShareActionDialogFragment} instance.
     */
    public static ShareActionDialogFragment newInstance(String title, String summary, String link) {
        ShareActionDialogFragment fragment = new ShareActionDialogFragment();
        Bundle bundle = new Bundle();
        //build bundle
        bundle.putString(KEY_SHARE_MSG, title);
        bundle.putString(KEY_SHARE_SUBJECT, summary);
        bundle.putString(KEY_SHARE_URL, link);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.CbcMusicDialog);

        //getArgs
        Bundle bundle = getArguments();

        //message
        mMessage = getBundleString(bundle, KEY_SHARE_MSG, "");

        //summary
        mSubject = getBundleString(bundle, KEY_SHARE_SUBJECT, "");

        //url
        mUrl = getBundleString(bundle, KEY_SHARE_URL, "");

        //app package
        mAppPackage = getBundleString(bundle, KEY_SHARE_APP_PACKAGE, "");

        //setup setShareIntent
        mShareIntent = new Intent(Intent.ACTION_SEND);
        mShareIntent.setType("text/plain");
        // Needs the fragment to be attached, because getActivity() is dereferenced here.
        PackageManager pm = getActivity().getPackageManager();
        // Every activity that accepts a plain-text ACTION_SEND, queried before any package is set
        // on the intent.
        List<ResolveInfo> listApps = pm.queryIntentActivities(mShareIntent, 0);
        // Sorting by display name first means both the preferred group and the rest keep
        // alphabetical order after partitioning.
        Collections.sort(listApps, new ResolveInfo.DisplayNameComparator(pm));
        // move the preferred share apps to the top of the list
        List<ResolveInfo> listChosen = new ArrayList<>();
        // Removes items while iterating. The i-- keeps the index on the element that shifted into
        // the freed slot. For example, after removing index 2, the old index 3 becomes index 2 and
        // is checked next.
        for (int i = 0; i < listApps.size(); i++) {
            if (Arrays.asList(SHARE_APP).contains(listApps.get(i).activityInfo.packageName.toLowerCase())) {
                listChosen.add(listApps.get(i));
                listApps.remove(i);
                i--;
            }

        }
        // Preferred apps first, then all the others.
        listChosen.addAll(listApps);
        mAdapter = new AppAdapter(getActivity(), R.layout.item_app_icon_name, listChosen);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set the title
        this.getDialog().setTitle(R.string.share_using);
        // inflate the layout onto the root view
        View view = inflater.inflate(R.layout.dialog_fragment_share_action, container, false);

        // populate the list view
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                trackAction("share");
                // The row tag is the package name set in bindView(). The intent is configured
                // before the listener is notified, so getShareIntent() already returns the version
                // for the chosen app.
                setShareIntent((String) view.getTag());
                ShareActionDialogFragment.this.getDialogListener().onDialogPositiveClick(ShareActionDialogFragment.this);
            }
        });

        return view;
    }

    /**
     * This method attempts to return a value from the bundle if it exists,
     * and if it doesn't it will return the default value that was passed in.
     *
     * @param bundle       The {@link Bundle} object to pull the value from.
     * @param key          The key of the bundle value to look for.
     * @param defaultValue The default value of the bundle variable.
     * @return Returns a {@link String} value that will be used for the bundle value.
     */
    public static String getBundleString(Bundle bundle, String key, String defaultValue) {
        // Returns null only when defaultValue is null. A stored empty string is returned as it is.
        String value;

        if(bundle != null) {
            value = bundle.getString(key);

            if (value == null) {
                LogUtils.LOGD(TAG, "Bundle value is null for key: " + key + "...setting default value.");
                value = defaultValue;
            }
        } else {
            value = defaultValue;
        }

        return value;
    }

    /**
     * This method returns the share {@link Intent}.
     *
     * @return Returns the {@link Intent} that is set up for sharing.
     */
    public Intent getShareIntent() {
        // Null until onCreate() runs. It is limited to one package only after a row has been
        // tapped.
        return mShareIntent;
    }

    /**
     * This method sets the custom ShareIntent{@link Intent} for the app that was selected.
     *
     * @param appPackage The package name of the app to make the setShareIntent.
     */
    private void setShareIntent(String appPackage) {
        // Limits the intent to the chosen app's package.
        mShareIntent.setPackage(appPackage);

        // Package checks ignore case, matching the lower-cased comparison used to build the list.
        if (appPackage.equalsIgnoreCase(PACKAGE_EMAIL_GMAIL) || appPackage.equalsIgnoreCase(PACKAGE_EMAIL_DEFAULT)) {
            LogUtils.LOGD(TAG, "title: " + mMessage + ", url: " + mUrl + ", summary: " + mSubject);
            mShareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            // Email gets an HTML body, with the message and the URL as separate paragraphs.
            mShareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>" + mMessage + "</p>" +
                    "<p>" + mUrl + "</p>"));
        } else if (appPackage.equalsIgnoreCase(PACKAGE_FACEBOOK)) {
            LogUtils.LOGD(TAG, "Facebook chosen...URL: " + mUrl);
            //facebook gets only the URL
            mShareIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
            // setFlags replaces any flags already on the intent rather than adding to them.
            mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (appPackage.equalsIgnoreCase(PACKAGE_TWITTER)) {
            String tempMessage = mMessage;
            // Titles of 93 or more characters become the first 90 plus " ...". For example, a
            // 120-character title yields 94 characters, while a 92-character title is kept whole.
            if (tempMessage.length() >= 93) {
                tempMessage = tempMessage.substring(0, 90);
                tempMessage = tempMessage + " ...";
            }
            String message = getString(R.string.share_via_twitter, tempMessage, mUrl);
            mShareIntent.putExtra(Intent.EXTRA_TEXT, message);
        } else {
            String message = getString(R.string.shared_from, mMessage, mUrl);
            mShareIntent.putExtra(Intent.EXTRA_TEXT, message);
            // FLAG_ACTIVITY_LAUNCH_ADJACENT only has an effect in multi-window mode.
            mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
    }

    /**
     * Each row shows an app's label and icon. The row tag carries the package name that the click
     * listener passes to setShareIntent().
     */
    private class AppAdapter extends ArrayAdapter<ResolveInfo> {

        private PackageManager mPackageManager;
        private int mLayoutRes;
        private LayoutInflater mInflater;

        AppAdapter(Context context, int layoutRes, List<ResolveInfo> objects) {
            super(context, layoutRes, objects);
            mLayoutRes = layoutRes;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // get Package Manager from context
            mPackageManager = context.getPackageManager();
        }

        @Override
        public
        @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            // Inflates only when no recycled row is given. Recycled rows are bound again every
            // time.
            if (rowView == null) {
                rowView = newView(parent);
            }

            bindView(rowView, position);
            return rowView;
        }

        View newView(ViewGroup parent) {
            return mInflater.inflate(mLayoutRes, parent, false);
        }

        void bindView(View view, int position) {

            TextView label = (TextView) view.findViewById(R.id.tvTitle);
            // Label and icon are loaded through the PackageManager on every bind, not cached.
            label.setText(getItem(position).loadLabel(mPackageManager));

            ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
            icon.setImageDrawable(getItem(position).loadIcon(mPackageManager));

            view.setTag(getItem(position).activityInfo.packageName);
        }
    } //end of AppAdapter class

}
