package com.lorrorix.kingsuper;

import android.app.Application;

/**
 * The application: keeps its own instance so that code without a context (HttpUtil's wait dialog,
 * OSSUploadUtil) can reach the application context.
 */
public class HRApplication extends Application {

	private static HRApplication instance;

	public static HRApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
