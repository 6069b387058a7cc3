/*
 * Passes application start-up to WLND.onApplicationCreate after the base Application setup.
 */
package com.dordavex.ad;

import android.app.Application;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		WLND.onApplicationCreate(this);
	}
}
