/*
 * Application that publishes itself as a static instance at launch, installs crash handling, wires
 * the upgrade listener and observer into SUS, and starts TTSService. The upgrade classes reach the
 * app context only through getInstance. An uncaught exception ends in a handler that appends the
 * stack trace to a log file on external storage and then exits the process.
 */
package com.lenovo.lasf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lasf.sus.UpgradeListener;
import com.lenovo.lasf.sus.UpgradeObserver;
import com.lenovo.lasf.tts.TTSService;
import com.lenovo.lps.reaper.sdk.CrashReporter;
import com.lenovo.lps.sus.SUS;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TheApplication extends Application {

	private static final String TAG = TheApplication.class.getSimpleName();
	private static TheApplication INSTANCE;
	private PackageInfo packInfo;

	public static TheApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getInstance returns this; before onCreate runs it returns
		// null.
		INSTANCE = this;
		Thread.setDefaultUncaughtExceptionHandler(appUncaughtExceptionHandler);
		// A crash is reported first, then handed on to the handler above.
		CrashReporter.install();

		UpgradeListener upgradeListener = new UpgradeListener();
		upgradeListener.addObserver(new UpgradeObserver());
		SUS.setSUSListener(upgradeListener);

		startService(new Intent(this, TTSService.class));

	}

	/**
	 * True when the first package sharing this process's uid appears among installed packages
	 * flagged as an updated system app, that is, a preinstalled app that has received an update.
	 */
	private boolean isExistPreLoadApp() {
		boolean exists = false;
		PackageManager pm = getPackageManager();
		int myUid = android.os.Process.myUid();// 获取调用程序的uid
		String[] packages = pm.getPackagesForUid(myUid); // 获取该uid中运行的程序集
		String currPkg = packages[0];
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				if (currPkg.equals(pi.applicationInfo.packageName)) {
					exists = true;
					break;
				}

			}
		}
		return exists;
	}

	Thread.UncaughtExceptionHandler appUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread t, Throwable ex) {
			try {
				Log.e("CRASH", "crash!!!", ex);
				StringWriter w = new StringWriter();
				PrintWriter pw = new PrintWriter(w);
				ex.printStackTrace(pw);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				File bugFile = new File(
						Environment.getExternalStorageDirectory(),
						".lasf/crash_tts.log");
				// Opens the log in append mode; a missing folder or unavailable storage throws
				// here, which is printed, and the finally block still exits.
				FileWriter f = new FileWriter(bugFile, true);
				if (packInfo != null) {
					f.write("\r\n packageName:" + packInfo.packageName
							+ ", versionName:" + packInfo.versionName
							+ ", versionCode:" + packInfo.versionCode
							+ "\r\n");
				}
				f.write("\r\n " + df.format(new Date(System.currentTimeMillis()))
						+ "\r\n");
				// Converts the trace's line ends to CRLF to match the header lines written above.
				f.write(w.toString().replace("\n", "\r\n"));
				f.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the write succeeded, so the process ends with status 0 after
				// every uncaught exception.
				System.exit(0);
			}
		}
	};

}
