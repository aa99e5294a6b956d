// Stand-in for comScore 5.x's com.comscore.Analytics (the served 6.x lacks the 5.x calls): keeps
// its configuration and the started and user-experience states; no network.
package com.comscore;

import android.content.Context;

public class Analytics {

    private static final Configuration sConfiguration = new Configuration();
    private static Context sContext;
    private static boolean sUxActive;

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static void start(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void notifyUxActive() {
        sUxActive = true;
    }

    public static void notifyUxInactive() {
        sUxActive = false;
    }
}
