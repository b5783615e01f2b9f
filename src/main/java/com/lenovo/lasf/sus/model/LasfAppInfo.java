/*
 * A plain mutable holder that UpgradeUtil.getLasfAppInfo fills through the setters and callers
 * read back through the getters. Nothing is checked, so a field that is never set stays null, or 0
 * for versionCode. HelpersTest shows the values expected for the app's own package.
 */
package com.lenovo.lasf.sus.model;

/**
 * This app's package, version and the SUS_APPKEY / SUS_CHANNEL meta-data, as UpgradeUtil reads
 * them.
 */
public class LasfAppInfo {
	private String appKey;
	private String channelKey;
	private String packName;
	private int versionCode;
	private String versionName;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
