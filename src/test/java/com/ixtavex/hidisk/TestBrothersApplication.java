package com.ixtavex.hidisk;

import com.dm.hidisk.Host;

/**
 * The application as the tests run it (Robolectric uses Test + the manifest's application class
 * when it exists): the phone's storage is mounted before the app starts, as on a phone.
 */
public class TestBrothersApplication extends BrothersApplication {
	@Override
	public void onCreate() {
		Host.phoneStorage();
		super.onCreate();
	}
}
