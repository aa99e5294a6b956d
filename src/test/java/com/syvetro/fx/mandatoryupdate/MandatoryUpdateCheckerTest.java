/*
 * Tests the mandatory-update check as the app wires it: a SharedPreferences-backed status manager,
 * a clock that reads the now field, and callbacks that record which prompt fired. The check helper
 * parses the JSON with Gson on each call and returns the recorded prompt names. Shown-status
 * persists between checks in one test, so the order of calls and the changes to now decide each
 * expected result.
 */
package com.syvetro.fx.mandatoryupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.syvetro.fx.core.android.services.logging.LogcatLoggerService;
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdate;
import com.syvetro.fx.mandatoryupdate.models.MandatoryUpdateConfig;
import com.syvetro.fx.mandatoryupdate.statusmanager.SharedPrefsMandatoryUpdateStatusManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check as MainActivity builds it: real status manager on SharedPreferences, a config read by Gson. */
@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateCheckerTest {
    /**
     * One day in milliseconds (86,400,000). The L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /** 2027-01-01T00:00:00Z */
    private static final long JAN_1 = 1798761600000L;

    /**
     * Builds a config with one update. Only the id, minimum and target app version codes, and
     * target OS version vary. The reminder frequency is fixed at 7 days, along with fixed start
     * and target dates and French prompt texts.
     */
    static String config(String id, int minimum, int target, int targetOs) {
        return "{\"lineups\":[],\"mandatoryUpdates\":[{\"id\":\"" + id + "\","
                + "\"onboarding\":{\"imageUrl\":\"http://127.0.0.1/a.png\",\"title\":\"Nouvelle version\",\"message\":\"Mettez a jour.\",\"positiveButtonText\":\"Mettre a jour\",\"negativeButtonText\":\"Plus tard\"},"
                + "\"reminder\":{\"frequencyInDays\":7,\"title\":\"Rappel\",\"message\":\"Avant le %TARGET_DATE%.\",\"positiveButtonText\":\"Mettre a jour\",\"negativeButtonText\":\"Plus tard\"},"
                + "\"updateRequired\":{\"title\":\"Mise a jour requise\",\"message\":\"Requise.\",\"positiveButtonText\":\"Mettre a jour\"},"
                + "\"osUpdateRequiredMessage\":\" Android trop ancien.\",\"minimumTargetVersionCode\":" + minimum + ",\"minimumTargetVersionName\":\"1.0\","
                + "\"targetVersionCode\":" + target + ",\"targetVersionName\":\"2.0\",\"targetOsVersion\":" + targetOs + ","
                + "\"startDate\":\"2027-01-01T00:00:00Z\",\"targetDate\":\"2027-03-01\",\"storeUrl\":\"market://details?id=com.syvetro.musique\"}]}";
    }

    /**
     * Callback names in the order they fired. updates keeps the objects passed, so tests can
     * inspect how the checker altered them.
     */
    private final List<String> shown = new ArrayList<>();
    private final List<MandatoryUpdate> updates = new ArrayList<>();
    /**
     * The clock lambda reads now at each check, so assigning it between calls moves time for the
     * checker.
     */
    private long now;
    private MandatoryUpdateChecker checker;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        MandatoryUpdateCallbacksInterface callbacks = new MandatoryUpdateCallbacksInterface() {
            @Override public void showOnboarding(MandatoryUpdate u) { shown.add("onboarding"); updates.add(u); }
            @Override public void showReminder(MandatoryUpdate u) { shown.add("reminder"); updates.add(u); }
            @Override public void showForceUpdate(MandatoryUpdate u) { shown.add("force"); updates.add(u); }
        };
        checker = new MandatoryUpdateChecker(new LogcatLoggerService(), callbacks,
                new SharedPrefsMandatoryUpdateStatusManager(context), () -> new Date(now));
    }

    /**
     * Returns "none" when no callback fired, or the names joined by commas, for example
     * "onboarding".
     */
    private String check(String json, int appVersion, int os) {
        shown.clear();
        // Each call parses a new config object, so changes the checker made on a previous call
        // cannot carry over.
        checker.check(new Gson().fromJson(json, MandatoryUpdateConfig.class), appVersion, os);
        return shown.isEmpty() ? "none" : String.join(",", shown);
    }

    @Test
    public void gsonReadsTheConfigAndItsDates() {
        MandatoryUpdate update = new Gson().fromJson(config("u1", 10, 40, 21), MandatoryUpdateConfig.class)
                .getMandatoryUpdates().get(0);
        assertEquals(JAN_1, update.getStartDate().getTime());
        // The target date lies 59 days after the start, so JAN_1 + 60 days in the forced-update
        // test is past it.
        assertEquals(JAN_1 + 59 * DAY, update.getTargetDate().getTime());
        assertEquals(7, update.getReminder().getFrequencyInDays());
        assertEquals("Mettre a jour", update.getOnboarding().getPositiveButtonText());
    }

    @Test
    public void onboardingOncePerUpdateThenReminderAfterItsFrequency() {
        now = JAN_1 - DAY;
        // One day before the start date, nothing is shown even though the versions qualify.
        assertEquals("before its start date", "none", check(config("u1", 10, 40, 21), 31, 28));
        now = JAN_1 + DAY;
        // With target 31 and app version 31, the app is not below the target, so no prompt
        // appears.
        assertEquals("outside the versions", "none", check(config("u1", 10, 31, 21), 31, 28));
        assertEquals("onboarding", check(config("u1", 10, 40, 21), 31, 28));
        // Onboarding was stored as shown for u1, so an immediate repeat check shows nothing.
        assertEquals("none", check(config("u1", 10, 40, 21), 31, 28));
        now += 7 * DAY;
        // Onboarding happened at JAN_1 + 1 day and now is JAN_1 + 8 days, so exactly 7 days have
        // elapsed. The reminder needs strictly more.
        assertEquals("exactly the frequency is not yet past it", "none", check(config("u1", 10, 40, 21), 31, 28));
        now += 1000;
        // One more second pushes past the 7-day frequency.
        assertEquals("reminder", check(config("u1", 10, 40, 21), 31, 28));
        assertEquals("none", check(config("u1", 10, 40, 21), 31, 28));
        // Shown-status is kept per update id, so u2 starts from onboarding.
        assertEquals("another update id starts over", "onboarding", check(config("u2", 10, 40, 21), 31, 28));
    }

    @Test
    public void forcedUpdateAfterTheTargetDateOnEveryCheck() {
        now = JAN_1 + 60 * DAY;
        // Past the target date, the forced prompt comes on every check and is never suppressed as
        // already shown.
        assertEquals("force", check(config("u1", 10, 40, 21), 31, 28));
        assertEquals("force", check(config("u1", 10, 40, 21), 31, 28));
    }

    @Test
    public void anOsTooOldAppendsItsNoticeAndDropsTheStoreButtons() {
        now = JAN_1 + DAY;
        // Target OS 30 is above device OS 28. The app prompts still appear, but with the OS notice
        // appended: its leading space joins it to each message. The positive store buttons of
        // onboarding and reminder become null.
        assertEquals("onboarding", check(config("u1", 10, 40, 30), 31, 28));
        MandatoryUpdate update = updates.get(0);
        assertEquals("Mettez a jour. Android trop ancien.", update.getOnboarding().getMessage());
        assertNull(update.getOnboarding().getPositiveButtonText());
        assertNull(update.getReminder().getPositiveButtonText());
        assertEquals("Requise. Android trop ancien.", update.getUpdateRequired().getMessage());
    }
}
