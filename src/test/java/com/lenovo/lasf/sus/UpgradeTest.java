/*
 * Drives the update check end to end. Starting TTSService makes the app ask SUS for the latest
 * version; SUS reads the JSON catalogue named by the sus.server system property on its own thread
 * and posts its answer to the main looper. The tests write that catalogue and steer connectivity
 * and the SharedPreferences the check reads. They then wait for SUS-tagged log lines and inspect
 * notifications, UpgradeStats.STAT and the stored check time.
 */
package com.lenovo.lasf.sus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lenovo.lasf.TTSUpgradeActivity;
import com.lenovo.lasf.TheApplication;
import com.lenovo.lasf.tts.TTSService;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The weekly update check and the update, from TTSService's start to SUS_FINISH. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TheApplication app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = TheApplication.getInstance();
        // STAT is static, so it is reset here for every test to IDLE, the state in which a check
        // may begin.
        UpgradeStats.STAT = UpgradeStats.IDLE;
        // Without background data no check starts, as the weekly-check test shows.
        connectivity().setBackgroundDataSetting(true);
        apk = folder.newFile("new.apk");
        // The catalogue's DownloadURL points at this file, so an update copies these three bytes.
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        // Version 2 is newer than the installed version 1, so by default SUS answers SUCCESS.
        catalogue(2);
    }

    @Test
    public void newerVersionPostsTheUpdateNotification() throws Exception {
        Intent opens = noticeNewVersion();

        assertEquals(TTSUpgradeActivity.class.getName(), opens.getComponent().getClassName());
        // STAT becomes NOTICED once the notification is posted.
        assertEquals(UpgradeStats.NOTICED, UpgradeStats.STAT);
    }

    @Test
    public void openingTheNotificationDownloadsTheUpdate() throws Exception {
        Intent opens = noticeNewVersion();

        // Creating the activity from the notification's Intent sets CLICKED and starts the
        // download; the test then waits for the "finished" log line.
        Robolectric.buildActivity(TTSUpgradeActivity.class, opens).create();
        assertEquals(UpgradeStats.CLICKED, UpgradeStats.STAT);
        awaitLog("finished");

        assertEquals(UpgradeStats.IDLE, UpgradeStats.STAT);
        // The catalogue's FileName, tts.apk, names the copy in the files folder. The finished
        // update also returns STAT to IDLE and stores the check time.
        assertEquals("apk", new String(Files.readAllBytes(new File(app.getFilesDir(), "tts.apk")
                .toPath()), StandardCharsets.UTF_8));
        assertTrue(lastUpdateTime() > 0);
    }

    @Test
    public void latestVersionStoresTheCheckTime() throws Exception {
        // A VerCode of 1 is not above the installed version, so SUS answers LATESTVERSION.
        catalogue(1);
        startService();
        awaitLog("the app is the latest vertion!");

        assertTrue(lastUpdateTime() > 0);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void failedIgnoredAndUnreachableChecksPostNothing() throws Exception {
        // A catalogue file that does not exist makes SUS answer EXCEPTION.
        System.setProperty("sus.server", new File(folder.getRoot(), "none.json").toURI().toString());
        startService();
        awaitLog("get version code error!");

        catalogue(2);
        // With 2 already stored as SUS_NEWVERSIONCODE, an answer for version 2 posts no
        // notification.
        app.getSharedPreferences("SUS_SETTINGS", Context.MODE_PRIVATE).edit()
                .putInt("SUS_NEWVERSIONCODE", 2).commit();
        startService();
        awaitLog("upgradeInfo:2");

        // With no active network, SUS sends SUS_FAIL_NETWORKUNAVAILABLE instead of querying.
        connectivity().setActiveNetworkInfo(null);
        startService();
        awaitLog("upgrade failed, network unavailable!");

        // A full second of looper time gives any notification that would follow the chance to be
        // posted before the check below; noticeNewVersion needs only 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(notifications().isEmpty());
        assertEquals(UpgradeStats.IDLE, UpgradeStats.STAT);
        // None of these three outcomes stores the check time.
        assertEquals(0, lastUpdateTime());
    }

    @Test
    public void checksOnlyWithBackgroundDataAWeekAfterTheLastAndWhenIdle() throws Exception {
        // A week is 604800000 ms. A time 604000000 ms ago is 800000 ms short of a week, so this
        // start checks nothing.
        setLastUpdateTime(System.currentTimeMillis() - 604000000L);
        startService();
        // A time 605000000 ms ago is 200000 ms past a week. Even so, NOTICED blocks this check,
        // and after that disabled background data blocks the next one.
        setLastUpdateTime(System.currentTimeMillis() - 605000000L);
        UpgradeStats.STAT = UpgradeStats.NOTICED;
        startService();
        UpgradeStats.STAT = UpgradeStats.IDLE;
        connectivity().setBackgroundDataSetting(false);
        startService();
        assertFalse(logged("IDLE, START"));

        connectivity().setBackgroundDataSetting(true);
        startService();
        // The same week-old time, with IDLE and background data on, does start a check, and the
        // wait lets its answer arrive on the main looper within this test.
        assertTrue(logged("IDLE, START"));
        awaitLog("update2");
    }

    @Test
    public void answerIsParsedWithDefaultsAndMalformedJsonFails() throws Exception {
        // parseUpgradeJson fills in -1 for a missing VerCode and "" for a missing RES.
        assertEquals(-1, UpgradeUtil.parseUpgradeJson("{\"RES\":\"SUCCESS\"}").getVerCode());
        assertEquals("", UpgradeUtil.parseUpgradeJson("{\"VerCode\":3}").getResult());
        try {
            UpgradeUtil.parseUpgradeJson("not json");
            // Malformed JSON throws an exception that carries the JSONException as its cause.
            fail();
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
    }

    /** Starts TTSService, which checks for an update, and returns what its notification opens. */
    private Intent noticeNewVersion() throws Exception {
        startService();
        awaitLog("update2");
        // The answer has been logged, but STAT is still IDLE: the notification comes later on the
        // main looper, and 100 ms of looper time posts it.
        assertEquals(UpgradeStats.IDLE, UpgradeStats.STAT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        // getSavedIntent gives the Intent inside the notification's PendingIntent.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    private void startService() {
        // Each create runs TTSService.onCreate, and the tests expect the check to begin there when
        // its conditions hold.
        Robolectric.buildService(TTSService.class).create();
    }

    private void catalogue(int verCode) throws Exception {
        // Each call writes a new temporary file and points sus.server at it, so later queries read
        // only the newest catalogue.
        File catalogue = folder.newFile();
        String latest = "{\"com.lenovo.lasf.tts\":{\"VerCode\":" + verCode + ",\"VerName\":\"2.0\","
                + "\"FileName\":\"tts.apk\",\"Size\":\"3\",\"UpdateDesc\":\"new\","
                + "\"DownloadURL\":\"" + apk.toURI() + "\"}}";
        Files.write(catalogue.toPath(), latest.getBytes(StandardCharsets.UTF_8));
        System.setProperty("sus.server", catalogue.toURI().toString());
    }

    /** Runs the main looper until a SUS log line holds the text, as SUS answers on its own thread. */
    private void awaitLog(String text) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, about 10 s. The sleep lets the SUS thread
        // run, and idle() then delivers what that thread posted.
        for (int i = 0; i < 1000 && !logged(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text, logged(text));
    }

    private boolean logged(String text) {
        // ShadowLog keeps every line of the test so far, so a line from an earlier step in the
        // same test still matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SUS")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private ShadowConnectivityManager connectivity() {
        return shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private SharedPreferences updateInfo() {
        return app.getSharedPreferences("update_info", Context.MODE_PRIVATE);
    }

    private void setLastUpdateTime(long time) {
        // The check compares this time with the present to see whether a week has passed; with no
        // time stored, as in setUp, a check does start.
        updateInfo().edit().putLong("last_update_time", time).commit();
    }

    private long lastUpdateTime() {
        return updateInfo().getLong("last_update_time", 0);
    }
}
