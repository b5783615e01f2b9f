/*
 * Wraps a List and a Runnable in MethodTrackLog proxies and reads what they log through ShadowLog,
 * which keeps every Log call of the test. It checks the lines before and after a call, a method
 * that is left out, the warning for a slow call and an exception passed through.
 */
package com.lenovo.lasf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MethodTrackLogTest {

    @Test
    public void callLogMarksBeginAndEndSkipsIgnoredMethodsAndWarnsOnSlowCalls() {
        List<String> list = new ArrayList<String>();
        // This proxy logs under "track" and leaves out size, so after add and size only add's B
        // and E lines appear under that tag, in that order.
        @SuppressWarnings("unchecked")
        List<String> proxy = new MethodTrackLog<List<String>>(true, "track", list, "size")
                .createProxy(List.class);
        proxy.add("a");
        assertEquals(1, proxy.size());
        // This proxy is built from the target alone. Its run sleeps 20 ms, and the test expects
        // the last log line of all to be a WARN naming the call with its time.
        Runnable slow = new MethodTrackLog<Runnable>(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }).createProxy(Runnable.class);
        slow.run();

        List<ShadowLog.LogItem> track = ShadowLog.getLogsForTag("track");
        assertEquals(2, track.size());
        assertTrue(track.get(0).msg.matches("BArrayList@\\w+\\.add\\(a\\)"));
        // The end line adds the return value after "=" and then the elapsed milliseconds.
        assertTrue(track.get(1).msg.matches("EArrayList@\\w+\\.add\\(a\\)=true, \\(\\d+ ms\\)"));
        ShadowLog.LogItem slowRun = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(android.util.Log.WARN, slowRun.type);
        assertTrue(slowRun.msg.matches(".*\\.run\\(\\), \\(\\d+ ms\\)"));
        // The target's exception reaches the caller as it was thrown.
        assertThrows(IndexOutOfBoundsException.class, () -> proxy.get(5));
    }
}
