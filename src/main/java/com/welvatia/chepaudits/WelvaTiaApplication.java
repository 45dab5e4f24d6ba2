/*
 * Sets up process-wide state at app start. It keeps a static reference to itself for getInstance
 * and getVersion, and installs a crash handler that logs each uncaught exception before passing it
 * to the handler that was already in place. It also adjusts the display density for one device
 * model.
 */
package com.welvatia.chepaudits;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welvatia.chepaudits.database.Logger;

import java.util.ArrayList;

public class WelvaTiaApplication extends Application {

	private static WelvaTiaApplication instance;

	@Override
	public void onCreate() {
		instance = this;

		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
		checkResources(this.getResources().getDisplayMetrics());
	}

	public static Context getInstance()
	{
		return instance;
	}

	/**
	 * Forces the metrics to 160 dpi with a scale of 1.0 when Build.MODEL equals that value; every
	 * other device keeps its own metrics.
	 */
	public static void checkResources(DisplayMetrics newMetrics) {
		if (Build.MODEL.equals("GT-P1000")) {
			newMetrics.densityDpi = 160;
			newMetrics.density = 1.0f;
			newMetrics.scaledDensity = 1.0f;
		}
	}

        /**
         * Reads the static instance, so onCreate must have run first.
         */
        public static String getVersion() throws PackageManager.NameNotFoundException {
		PackageManager packageManager = instance.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageInfo(instance.getPackageName(), 0);
		return packageInfo.versionName;
	}

	public class MyUncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
		private Thread.UncaughtExceptionHandler origHandler;
		private ArrayList<String> reported = new ArrayList<String>();

		public MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
			origHandler = defaultUncaughtExceptionHandler;
		}

		/**
		 * Keying on ex.toString() means that crashes with the same type and message are logged
		 * once per handler.
		 */
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Log each distinct crash only once, then pass it on to the original handler
			if (!reported.contains(ex.toString())) {
				Logger.setLogFile(getApplicationContext());
				Logger.errorLog("System Crash ", ex);
				reported.add(ex.toString());
			}
			origHandler.uncaughtException(thread, ex);
		}
	}
}
