/*
 * Checks what TheApplication.onCreate leaves behind. Robolectric creates the application and runs
 * onCreate before each test, so the first test only reads the result.
 */
package com.lenovo.lasf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.lenovo.lasf.tts.TTSService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TheApplicationTest {

    @Test
    public void onCreateKeepsTheInstanceSetsTheCrashHandlerAndStartsTheService() {
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();

        assertSame(app, TheApplication.getInstance());
        // The default handler is the ExceptionForwarder that CrashReporter.install puts in place.
        assertEquals("com.lenovo.lps.reaper.sdk.ExceptionForwarder",
                Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        // getNextStartedService returns the earliest start not yet taken, so TTSService is the
        // first service onCreate starts.
        assertEquals(TTSService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void crashIsReportedThenHandedToTheAppsHandler() {
        TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
        final List<Throwable> handled = new ArrayList<Throwable>();
        // The app's own handler ends the process, so one that records takes its place.
        app.appUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The recorder checks that the report was already logged when the crash reached
                // it, so reporting comes first.
                assertEquals(e, ShadowLog.getLogsForTag("CrashReporter").get(0).throwable);
                handled.add(e);
            }
        };
        // onCreate runs again once the field holds the recorder, and the test expects the crash
        // handler it sets up to pass crashes on to that recorder.
        app.onCreate();
        RuntimeException crash = new RuntimeException("crash");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        // Exactly one hand-off happens, and it carries the very same exception object.
        assertEquals(1, handled.size());
        assertSame(crash, handled.get(0));
    }
}
