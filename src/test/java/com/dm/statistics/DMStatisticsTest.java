/*
 * Checks that DMStatistics asks the Context for the Wi-Fi service only while ON_OFF is true,
 * counting those requests through a wrapping Context.
 */
package com.dm.statistics;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dm.hidisk.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DMStatisticsTest {
	private int wifiLookups;

	/** Events carry the phone's Wi-Fi MAC, looked up once; with ON_OFF off nothing is done. */
	@Test
	public void eventsCarryTheMacOnlyWhileSwitchedOn() {
		// Clears the cached MAC so the MAC has to be looked up again and the count starts from
		// zero.
		ReflectionHelpers.setStaticField(DMStatistics.class, "mac", null);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("84:5d:d7:01:02:03");
		shadowOf(Host.app().getSystemService(WifiManager.class)).setConnectionInfo(info);
		Context context = new ContextWrapper(Host.app()) {
			@Override
			public Object getSystemService(String name) {
				if (Context.WIFI_SERVICE.equals(name)) {
					// Only requests for the Wi-Fi service are counted; requests for any other
					// service pass through uncounted.
					wifiLookups++;
				}
				return super.getSystemService(name);
			}
		};

		DMStatistics.ON_OFF = false;
		DMStatistics.DMAS_Statistics(context, DMStatistics.Set_Advanced);
		DMStatistics.onPageStart(context, "Main");
		// With ON_OFF false, neither the setup call nor the page event asked for the Wi-Fi
		// service.
		assertEquals(0, wifiLookups);

		DMStatistics.ON_OFF = true;
		DMStatistics.DMAS_Statistics(context, DMStatistics.Set_Advanced);
		DMStatistics.DMAS_OpenFile(context, 0, 1);
		// The setup call and the file event together made exactly one Wi-Fi lookup.
		assertEquals(1, wifiLookups);
		assertEquals("84:5d:d7:01:02:03", DMStatistics.getLocalMacAddress(context));
	}
}
