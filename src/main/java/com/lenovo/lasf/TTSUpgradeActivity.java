/*
 * Activity without a layout, opened from the update notice: it marks the state CLICKED so no
 * further notice appears, starts the SUS update and closes at once.
 */
package com.lenovo.lasf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.lasf.sus.UpgradeStats;
import com.lenovo.lps.sus.SUS;

public class TTSUpgradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SUS" , "UpgradeActivity onCreate");
		//防止重复弹出更新通知
		UpgradeStats.STAT = UpgradeStats.CLICKED;
		
		//直接在本界面启动更新请求
		Log.i("SUS" , "UpgradeActivity");
		SUS.AsyncStartVersionUpdate(TheApplication.getInstance());
		finish();
	}
	

}
