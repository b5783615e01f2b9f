// Stand-in for the crash-reporting SDK, whose server can't be had here: a crash report is written
// to the log.
package com.lenovo.lps.reaper.sdk;

import android.util.Log;

public class CrashReporter {
    private static final String TAG = "CrashReporter";

    /** Reports every uncaught exception, then hands it to the handler in place before. */
    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionForwarder(new CrashReporter(),
                Thread.getDefaultUncaughtExceptionHandler()));
    }

    void report(Throwable e, int type) {
        Log.e(TAG, "crash reported, type " + type, e);
    }
}
