// Stand-in for the update service (SUS) SDK and its server, which can't be had here. The server
// is a JSON catalogue at the URL in the system property sus.server that maps each package name to
// its latest {"VerCode", "VerName", "FileName", "Size", "UpdateDesc", "DownloadURL"}. Events reach
// the registered SUSListener on the main thread.
package com.lenovo.lps.sus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SUS {
    private static final String TAG = "SUS";
    private static SUSListener listener;
    private static volatile boolean querying;
    /** The last SUCCESS answer, which the update downloads. */
    private static volatile JSONObject latestVersion;

    public static void setSUSListener(SUSListener susListener) {
        listener = susListener;
    }

    /**
     * Returns at once; SUS_FAIL_NETWORKUNAVAILABLE follows without a connected network, else
     * SUS_QUERY_RESP with RES SUCCESS (and the new version), LATESTVERSION, NOTFOUND or EXCEPTION.
     */
    public static void AsyncQueryLatestVersionByPackageName(final Context context,
            final String packageName, final int versionCode, String channel) {
        querying = true;
        new Thread(() -> {
            NetworkInfo network = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                post(EventType.SUS_FAIL_NETWORKUNAVAILABLE, null);
                return;
            }
            String answer = query(packageName, versionCode);
            if (querying) {
                post(EventType.SUS_QUERY_RESP, answer);
            }
        }, "SUS query").start();
    }

    /** Ends the query: an answer not yet sent is dropped. */
    public static void finish() {
        querying = false;
    }

    /**
     * Returns at once, downloads the last SUCCESS answer's DownloadURL into the files folder under
     * its FileName, then sends SUS_FINISH, also when the download fails.
     */
    public static void AsyncStartVersionUpdate(final Context context) {
        final JSONObject update = latestVersion;
        new Thread(() -> {
            try (InputStream in = new URL(update.getString("DownloadURL")).openStream()) {
                Files.copy(in, new File(context.getFilesDir(), update.getString("FileName")).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                Log.e(TAG, "update download failed", e);
            }
            post(EventType.SUS_FINISH, null);
        }, "SUS update").start();
    }

    private static String query(String packageName, int versionCode) {
        try (InputStream in = new URL(System.getProperty("sus.server")).openStream()) {
            JSONObject latest = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .optJSONObject(packageName);
            if (latest == null) {
                return "{\"RES\":\"NOTFOUND\"}";
            }
            if (latest.getInt("VerCode") <= versionCode) {
                return "{\"RES\":\"LATESTVERSION\"}";
            }
            latestVersion = latest.put("RES", "SUCCESS");
            return latestVersion.toString();
        } catch (Exception e) {
            Log.e(TAG, "the catalogue can't be read", e);
            return "{\"RES\":\"EXCEPTION\"}";
        }
    }

    private static void post(final EventType eventType, final String param) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUpdateNotification(eventType, param, null, 0);
            }
        });
    }
}
