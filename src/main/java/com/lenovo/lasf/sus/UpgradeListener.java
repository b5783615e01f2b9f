/*
 * Receives SUS update events and turns them into app actions. A query response is parsed into
 * UpgradeRespInfo and broadcast through a LasfObservable to each added observer, which decides
 * whether to notify the user. A finish event closes the cycle begun by TTSUpgradeActivity by
 * resetting the shared upgrade state and recording the time.
 */
package com.lenovo.lasf.sus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.lasf.Constant;
import com.lenovo.lasf.LasfObservable;
import com.lenovo.lasf.TheApplication;
import com.lenovo.lasf.sus.model.UpgradeRespInfo;
import com.lenovo.lps.sus.EventType;
import com.lenovo.lps.sus.SUSListener;

import java.util.Observer;

public class UpgradeListener implements SUSListener {
	// 升级信息的被观察者
	public LasfObservable updateNotifyObs;

	public UpgradeListener() {
		updateNotifyObs = new LasfObservable();
	}

	public void addObserver(Observer observer) {
		updateNotifyObs.addObserver(observer);
	}

	@Override
	public void onUpdateNotification(EventType eventType, String param,
			Object reserveParam, long extra) {
		Log.i("SUS", "onUpdateNotification:eventType" + eventType);
		switch (eventType) {
		case SUS_QUERY_RESP:
			// 解析升级信息并通知观察者
			if (param != null && param.length() > 0) {
				// Parse errors are printed and swallowed, so observers hear nothing about a
				// malformed response.
				try {
					UpgradeRespInfo upgradeInfo = UpgradeUtil
							.parseUpgradeJson(param);
					Log.i("SUS", "upgradeInfo:" + upgradeInfo.getVerCode());
					updateNotifyObs.notifyObservers(upgradeInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case SUS_FAIL_NETWORKUNAVAILABLE:
			// 网络不可用
			Log.w("SUS", "upgrade failed, network unavailable!");
			try {
				// The exception exists only to print a stack trace; nothing is rethrown and the
				// upgrade state is left unchanged.
				throw new Exception("UPGRADE_FAILED, error network");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case SUS_FINISH:
			// 已经点击过，则表示已下载完成，结束发送通知
			if (UpgradeStats.STAT == UpgradeStats.CLICKED) {
				Log.i("SUS", "finished");
				UpgradeStats.STAT = UpgradeStats.IDLE;
				SharedPreferences updateInfo = TheApplication.getInstance().getSharedPreferences(Constant.UPDATE_INFO, Context.MODE_PRIVATE);
				updateInfo.edit().putLong(Constant.LAST_UPDATE_TIME,
						System.currentTimeMillis()).commit();
			}
			break;
		default:
			break;
		}
	}
}
