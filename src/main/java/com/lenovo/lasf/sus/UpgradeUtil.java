/*
 * Static helpers for the SUS upgrade flow that keep no state. One turns the server's JSON reply
 * into an UpgradeRespInfo; the other gathers this app's package name, version and SUS meta-data
 * keys into a LasfAppInfo. The parser reports malformed input by throwing, while the app-info
 * reader catches its exceptions and returns an object in every case.
 */
package com.lenovo.lasf.sus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lenovo.lasf.sus.model.LasfAppInfo;
import com.lenovo.lasf.sus.model.UpgradeRespInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUtil {

	private final static String TAG = UpgradeUtil.class.getSimpleName();

	public static UpgradeRespInfo parseUpgradeJson(String upgradeJsonStr)
			throws Exception {
		UpgradeRespInfo upgradeInfo = new UpgradeRespInfo();

		try {
			Log.i("SUS", "upgrade server returns:" + upgradeJsonStr);
			JSONObject jsonObject = new JSONObject(upgradeJsonStr);
			// Every field is read with opt and a default, so missing keys never throw:
			// {"RES":"LATESTVERSION"} yields result LATESTVERSION, verCode -1 and empty strings
			// elsewhere.
			String result = jsonObject.optString("RES", "");
			upgradeInfo.setResult(result);
			upgradeInfo.setChannelKey(jsonObject.optString("ChannelKey", ""));
			upgradeInfo.setDownloadURL(jsonObject.optString("DownloadURL", ""));
			upgradeInfo.setFileName(jsonObject.optString("FileName", ""));
			upgradeInfo.setSize(jsonObject.optString("Size", ""));
			upgradeInfo.setUpdateDesc(jsonObject.optString("UpdateDesc", ""));
			upgradeInfo.setVerCode(jsonObject.optInt("VerCode", -1));
			upgradeInfo.setVerName(jsonObject.optString("VerName", ""));

			return upgradeInfo;
		} catch (JSONException e) {
			Log.e(TAG, "解析升级JSON数据异常...", e);
			// Only malformed JSON reaches here; it is rethrown as a plain Exception with the cause
			// kept.
			throw new Exception("解析升级JSON数据异常...", e);
		}
	}

	public static LasfAppInfo getLasfAppInfo(Context context) {
		LasfAppInfo lasfAppInfo = new LasfAppInfo();
		try {
			String appKey = null;
			String channelKey = null;

			PackageManager packagemanager = context.getPackageManager();
			String packName = context.getPackageName();
			PackageInfo packageinfo = null;
			try {
				packageinfo = packagemanager.getPackageInfo(packName, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the lookup above failed, packageinfo is null and this line throws, landing in the
			// outer catch.
			int versionCode = packageinfo.versionCode;
			String versionName = packageinfo.versionName;

			ApplicationInfo applicationinfo = packagemanager
					.getApplicationInfo(packName,
							PackageManager.GET_META_DATA); // 读取Info里面的Metadata
			// The keys stay null when the manifest has no meta-data or lacks these entries.
			if (applicationinfo != null && applicationinfo.metaData != null) {
				appKey = applicationinfo.metaData.getString("SUS_APPKEY");
				channelKey = applicationinfo.metaData.getString("SUS_CHANNEL");
			}
			// The setters run only after every lookup succeeds, so any failure returns the
			// LasfAppInfo exactly as it was constructed.
			lasfAppInfo.setAppKey(appKey);
			lasfAppInfo.setChannelKey(channelKey);
			lasfAppInfo.setPackName(packName);
			lasfAppInfo.setVersionCode(versionCode);
			lasfAppInfo.setVersionName(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lasfAppInfo;
	}
}
