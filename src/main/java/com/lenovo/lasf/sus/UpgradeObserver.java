/*
 * Decides from a parsed upgrade response whether to show an update notice, using UpgradeStats.STAT
 * so that one notice appears per cycle. Error and latest-version results keep the state IDLE, the
 * latter also saving the check time. A version matching the code stored under SUS_NEWVERSIONCODE
 * is skipped. A newer version stops SUS and, 100 ms later, posts a notification that opens
 * TTSUpgradeActivity and moves STAT to NOTICED.
 */
package com.lenovo.lasf.sus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.lenovo.lasf.Constant;
import com.lenovo.lasf.TTSUpgradeActivity;
import com.lenovo.lasf.TheApplication;
import com.lenovo.lasf.sus.model.UpgradeRespInfo;
import com.lenovo.lasf.tts.R;
import com.lenovo.lps.sus.SUS;

import java.util.Observable;
import java.util.Observer;

public class UpgradeObserver implements Observer {
	

	private static final String TAG = "SUS";
	/**
	 * Baseline the server code is compared with; it stays 0 unless setVerCode is called, so any
	 * positive server code counts as newer.
	 */
	private int verCode = 0;

	@Override
	public void update(Observable observable, Object data){
		Log.i(TAG , "update");
		// NOTICED or CLICKED means a notice is already out or being acted on, so later responses
		// are dropped.
		if (UpgradeStats.STAT != UpgradeStats.IDLE) {// 已经提示过
			Log.i(TAG ,"not IDLE");
			return;
		}
		UpgradeRespInfo info = (UpgradeRespInfo) data;
		if (info.getResult().equalsIgnoreCase("EXCEPTION")) {
			// 获取版本号异常或者升级接口不可用，则不升级
			Log.i(TAG ,"get version code error!");
			UpgradeStats.STAT = UpgradeStats.IDLE;
		} else if (info.getResult().equalsIgnoreCase("LATESTVERSION")) {
			// 已经是最新版本，不升级
			Log.i(TAG ,"the app is the latest vertion!");
			UpgradeStats.STAT = UpgradeStats.IDLE;
			SharedPreferences updateInfo = TheApplication.getInstance().getSharedPreferences(Constant.UPDATE_INFO, Context.MODE_PRIVATE);
			updateInfo.edit().putLong(Constant.LAST_UPDATE_TIME,
					System.currentTimeMillis()).commit();
		} else {
			SharedPreferences pref = TheApplication.getInstance().getSharedPreferences("SUS_SETTINGS",Context.MODE_PRIVATE);
			// Defaults to -1 when nothing is stored; a response without VerCode also parses to -1,
			// so with no stored code it matches and returns before the version check.
			int ignoreVersionCode = pref.getInt("SUS_NEWVERSIONCODE", -1);
			
			if(info.getVerCode() == ignoreVersionCode){
				// 已经忽略的版本
				return;
			}
			Log.i(TAG ,"verCode:" + verCode + "info.getVerCode():" + info.getVerCode());

			// Example: verCode 0 and server VerCode 25 gives 0 < 25, so the notice is scheduled;
			// equal codes schedule nothing.
			if (verCode < info.getVerCode()) {
				Log.i(TAG ,"update2");
				SUS.finish();
				// 延迟发送更新通知
		        Handler upgradeHandler = new Handler();
		        // The no-argument Handler binds to the calling thread's Looper, so update must run
		        // on a thread that has one; the runnable runs there 100 ms later.
		        upgradeHandler.postDelayed(new Runnable() {
		            /** post delayed 可以设置一定的延迟时间执行某个runnable,实现手动异步执行操作 */
		            @Override
		            public void run() {
		            	NotificationManager nm = (NotificationManager) TheApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		    
		            	int icon = R.drawable.sus_notification_install_icon;
		            	CharSequence tickerText = "“联想语音合成服务”检测到新版本，请更新！";
		            	CharSequence contentTitle = "联想语音合成服务更新";
		            	CharSequence contentText = "“联想语音合成服务”检测到新版本，请更新！";
		            	Intent intent = new Intent(TheApplication.getInstance(), TTSUpgradeActivity.class);
		            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    
		            	// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
		            	// code 0, and NEW_TASK is required to start an activity from the
		            	// application context.
		            	PendingIntent contentIntent =
		            			PendingIntent.getActivity(TheApplication.getInstance(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    
		            	Notification.Builder builder = new Notification.Builder(TheApplication.getInstance()).setAutoCancel(true)
		            			.setTicker(tickerText).setContentTitle(contentTitle)
		            			.setContentText(contentText).setSmallIcon(icon)
		            			.setContentIntent(contentIntent);
		    
		            	// Fixed id 0, so a later notice replaces an earlier one instead of
		            	// stacking.
		            	nm.notify(0, builder.getNotification());
		            	
		                // Set only after the notice is posted; from here no new notice appears
		                // until a tap sets CLICKED and SUS_FINISH returns the state to IDLE.
		                UpgradeStats.STAT = UpgradeStats.NOTICED;
		            }
		        }, 100);
		        
			}

		 }
	    
	}
	


	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

}
