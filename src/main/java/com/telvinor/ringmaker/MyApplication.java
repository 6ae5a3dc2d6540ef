/*
 * Application subclass that holds an interstitial ad ID constant and adds nothing in onCreate.
 */
package com.telvinor.ringmaker;

import android.app.Application;

public class MyApplication extends Application {

	public static final String INTERSTITIAL_ADMOB_ID = "YOUR_ADMOB_ID"; // admob插屏ID

	@Override
	public void onCreate() {
		super.onCreate();
		
	}
}
