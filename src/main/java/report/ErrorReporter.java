package report;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends a message to the crash reporter, which keeps it with the next crash or non-fatal report.
 */
public class ErrorReporter {
    public static void report(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
