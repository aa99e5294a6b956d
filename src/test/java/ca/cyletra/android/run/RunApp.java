package ca.cyletra.android.run;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: runs AppSession (the app on its Robolectric device) through JUnit. */
public final class RunApp {
    private RunApp() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppSession.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
