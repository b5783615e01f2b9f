/*
 * Answers one device question for callers without a Context of their own by going through the
 * TheApplication singleton, which must already exist.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lenovo.lasf.TheApplication;

public class SysProp {

    /**
     * Whether the device lets apps use data in the background.
     */
    public static boolean isBGDataEnable() {
        ConnectivityManager cm = (ConnectivityManager) TheApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // UpgradeTest turns this setting off to show that no update check starts without it.
        return cm.getBackgroundDataSetting();
    }
}
