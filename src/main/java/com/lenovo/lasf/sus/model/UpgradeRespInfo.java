/*
 * A mutable holder that UpgradeUtil.parseUpgradeJson fills from the server's JSON answer, with no
 * checks here. As UpgradeTest shows, a missing VerCode leaves verCode at -1 and a missing RES
 * leaves result as an empty string, and that is what callers see for an absent field.
 */
package com.lenovo.lasf.sus.model;

/**
 * The update server's answer to a version query, as UpgradeUtil.parseUpgradeJson reads it.
 */
public class UpgradeRespInfo {
	/**
	 * Carries the answer's RES value, such as SUCCESS, LATESTVERSION, NOTFOUND or EXCEPTION as SUS
	 * sends them.
	 */
	private String result;
	private String channelKey;
	private String downloadURL;
	private String fileName;
	private String size;
	private String updateDesc;
	private int verCode;
	private String verName;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}
}
