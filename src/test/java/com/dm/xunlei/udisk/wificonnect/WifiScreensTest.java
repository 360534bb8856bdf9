/*
 * Drives the Wi-Fi screens through their views against the device from Host.device() and
 * Robolectric's Wi-Fi, location, dialog and toast shadows. setUp points BaseValue at the device,
 * saves a copy of every settings map so restoreDevice can put it back after each test, turns
 * location on, and has the phone join the device's own access point. The screens post their
 * results to the main looper, so each step waits with await, which idles the looper until its
 * condition holds. press and password act on the latest dialog, so each must follow the step that
 * opened that dialog.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.WebSetting.WebParameterManage;
import com.dm.NetWork.airdevice.WebSetting.datastructures.AP;
import com.dm.NetWork.airdevice.WebSetting.datastructures.RemoteAP;
import com.dm.baselib.BaseValue;
import com.dm.hidisk.Host;
import com.dm.standin.StandInDevice;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi screens as a user drives them: the phone's Wi-Fi, the device's bridge, its own Wi-Fi, the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {
	private static final String DEVICE_SSID = "HiDisk-B2C3", DEVICE_BSSID = "84:5d:d7:a1:b2:c3";
	private StandInDevice device;
	/**
	 * Holds copies of device.settings taken before each test; the test changes the live maps, and
	 * restoreDevice puts fresh ConcurrentHashMap copies back.
	 */
	private final Map<String, Map<String, String>> saved = new HashMap<>();
	private ShadowWifiManager wifi;

	@Before
	public void setUp() throws Exception {
		device = Host.device();
		BaseValue.Host = "http://" + device.address;
		// Each inner map is copied, so later writes to the device do not reach the saved state.
		device.settings.forEach((k, v) -> saved.put(k, new HashMap<>(v)));
		wifi = shadowOf(Host.app().getSystemService(WifiManager.class));
		shadowOf(Host.app().getSystemService(LocationManager.class)).setLocationEnabled(true);
		Host.joinWifi(DEVICE_SSID, DEVICE_BSSID);
	}

	@After
	public void restoreDevice() {
		saved.forEach((k, v) -> device.settings.put(k, new ConcurrentHashMap<>(v)));
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Tries up to 300 rounds of 50 ms, about 15 seconds, idling the main looper each round.
		// The final idle and check still let a late condition count, and the assertion fails the
		// test if the condition never holds.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Host.idle();
			Thread.sleep(50);
		}
		Host.idle();
		assertTrue(done.getAsBoolean());
	}

	private static void toast(Activity a, int id) throws InterruptedException {
		String text = a.getString(id);
		// Looks for the string resource as a substring of the latest toast, waiting because the
		// toast may come in a later looper pass.
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}

	/** Presses the button of that text in the dialog shown last. */
	private static void press(Activity a, int text) {
		// Finds the button by its shown text in the latest dialog's button container, and throws
		// if no button matches.
		ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dm_lib_wifi_dialog_buttons);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (((Button) buttons.getChildAt(i)).getText().toString().equals(a.getString(text))) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + a.getString(text));
	}

	/** The row of the list whose item names name (AP of the device, WifiAPData of the phone). */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// && binds tighter than ||, so each instanceof check guards its own cast. If no row
			// matches, the method returns -1.
			if (item instanceof AP && ((AP) item).name.equals(name) || item instanceof WifiAPData && ((WifiAPData) item).getSSID().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static void tap(ListView list, String name) {
		int i = row(list, name);
		// Builds the row's view fresh from the adapter and clicks it, with both position and id
		// set to i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Types the password in the password dialog: OK stays off below 8 characters. */
	private static void password(String short_, String good) {
		// The short text is below 8 characters and the good one reaches 8, so OK is off for the
		// empty and short entries and on only for the good one.
		Dialog d = ShadowDialog.getLatestDialog();
		EditTextButtonView field = d.findViewById(R.id.etbv_dialog_password);
		Button ok = d.findViewById(R.id.dialog_ok_two);
		assertFalse(ok.isEnabled());
		field.getEditTextView().setText(short_);
		assertFalse(ok.isEnabled());
		field.getEditTextView().setText(good);
		assertTrue(ok.isEnabled());
		ok.performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void phoneWifiListConnectWithPasswordThenForget() throws Exception {
		// Three scan results, of which the device's own network has the strongest signal; it is
		// expected in row 0.
		wifi.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(DEVICE_SSID, DEVICE_BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437),
				ShadowScanResult.newInstance("HomeNet", "a0:b1:c2:d3:e4:01", "[WPA2-PSK-CCMP][ESS]", -55, 2412),
				ShadowScanResult.newInstance("Cafe-Free", "a0:b1:c2:d3:e4:02", "[ESS]", -70, 2462)));
		WiFiConnectActivity a = Robolectric.buildActivity(WiFiConnectActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lvWiFiList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals(0, row(list, DEVICE_SSID));

		// the access point refuses a wrong password, then takes the right one
		tap(list, "HomeNet");
		password("short", "wrongpass");
		// The screen broadcasts that it is connecting before the outcome is known.
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> WiFiConnectActivity.ACTION_WIFI_SETTING_CONNECTING.equals(i.getAction())));
		// Waits until the screen listens for supplicant changes, because a broadcast sent earlier
		// would reach no receiver.
		await(() -> shadowOf(Host.app()).getRegisteredReceivers().stream()
				.anyMatch(r -> r.intentFilter.hasAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)));
		// Plays the supplicant reporting an authentication error, as it would for a wrong
		// password.
		Host.app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		toast(a, R.string.DM_SetUI_Connect_Error_Authenticating);
		tap(list, "HomeNet");
		password("", "homenet88");
		// the refused configuration is removed before the new one is added and enabled
		await(() -> wifi.getLastEnabledNetwork() != null && wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first) != null
				&& "\"homenet88\"".equals(wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).preSharedKey));
		// The phone now reports HomeNet as joined, and the test then waits for the success toast
		// and for the connected flag on that row.
		Host.joinWifi("HomeNet", "a0:b1:c2:d3:e4:01");
		toast(a, R.string.DM_SetUI_Connect_Successed);
		await(() -> list.getAdapter() != null && ((WifiAPData) list.getAdapter().getItem(row(list, "HomeNet"))).getConnected());

		tap(list, "HomeNet");
		press(a, R.string.DM_SetUI_Ap_Info_Forget);
		// Forgetting removes the configuration from the phone, so no saved network is left.
		assertTrue(Host.app().getSystemService(WifiManager.class).getConfiguredNetworks().isEmpty());
	}

	@Test
	public void deviceBridgeOnJoinWithPasswordForgetOff() throws Exception {
		RemoteAP home = new RemoteAP();
		home.ssid = "HomeNet";
		home.password = "homenet88";
		// Stores HomeNet and its password on the device first, so the device already remembers it
		// when the forget and rejoin steps below run.
		assertTrue(new WebParameterManage(BaseValue.Host).setParameterToWeb(home));
		// The device's client mode starts disabled, which the toggle must show as off.
		device.settings.get("GetDMClient").put("disabled", "1");
		device.settings.get("RemoteAP").put("status", "1");
		ActivityController<UDiskWiFiInternetSettingsActivity> screen = Robolectric.buildActivity(UDiskWiFiInternetSettingsActivity.class).setup();
		UDiskWiFiInternetSettingsActivity a = screen.get();
		CustomButtonView1 client = a.findViewById(R.id.cbv_top);
		ListView list = a.findViewById(R.id.lvWiFiList);
		View connected = a.findViewById(R.id.rlyt_wifi_connected_name);
		await(() -> client.getVisibility() == View.VISIBLE);
		assertFalse(client.isToogle_on());

		client.findViewById(R.id.ib_toogle).performClick();
		// Turning the toggle on writes disabled "0" to the device, and the list is then filled
		// from the device's scan.
		await(() -> list.getAdapter() != null && row(list, "Cafe-Free") >= 0);
		assertEquals("0", device.settings.get("GetDMClient").get("disabled"));
		assertEquals(-1, row(list, "Lab-Hidden"));

		// a remembered network is forgotten, then joined again with its password
		tap(list, "HomeNet");
		press(a, R.string.DM_SetUI_Ap_Info_Forget);
		// The row is looked up by name each time, because the list may be rebuilt after the
		// forget.
		await(() -> "0".equals(((AP) list.getAdapter().getItem(row(list, "HomeNet"))).record));
		tap(list, "HomeNet");
		password("", "homenet88");
		// the wait dialog counts down the device's delay, stops the reconnect check and rescans
		await(() -> a.getWaitDialog() != null);
		// Moves the looper clock on 2 seconds so the wait dialog's countdown runs without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		await(() -> connected.getVisibility() == View.VISIBLE && "HomeNet".equals(text(a, R.id.wifi_switch_listadapter_name)));
		// The device now holds the password typed into the dialog.
		assertEquals("homenet88", device.settings.get("RemoteAP").get("password"));

		connected.performClick();
		press(a, R.string.DM_SetUI_Ap_Info_Forget);
		// Forgetting the connected network sets the device's status back to "1" and hides the
		// connected row.
		await(() -> "1".equals(device.settings.get("RemoteAP").get("status")) && connected.getVisibility() == View.GONE);

		client.findViewById(R.id.ib_toogle).performClick();
		// Turning the client off first asks for confirmation, and Continue goes ahead with it.
		press(a, R.string.DM_SetUI_Ap_Info_Continue);
		await(() -> "1".equals(device.settings.get("GetDMClient").get("disabled")));
		// Moves the looper clock on 6 seconds so any delayed work after the switch has run; the
		// toggle must still be off and the screen still open afterwards.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(client.isToogle_on());
		assertFalse(a.isFinishing());
		screen.pause().stop().destroy();
	}

	@Test
	public void deviceOwnWifiNameAndPasswordChangeAndTheDeviceReportsThem() throws Exception {
		UDiskWiFiSSIDSettingsActivity a = Robolectric.buildActivity(UDiskWiFiSSIDSettingsActivity.class).setup().get();
		EditTextButtonView name = a.findViewById(R.id.dm_lib_wifi_ssid_name);
		EditTextButtonView password = a.findViewById(R.id.dm_lib_wifi_ssid_password);
		String was = device.settings.get("SSID").get("name");
		// The name field is filled from the device, so the test waits for the current SSID before
		// typing over it.
		await(() -> was.equals(name.getContentText()));
		name.getEditTextView().setText("HiDisk-Den");
		password.getEditTextView().setText("short");
		a.getSaveButton().performClick();
		// A password that is too short is refused with a toast, and the second save below uses a
		// long enough one.
		toast(a, R.string.DM_Error_PWD_Short);
		password.getEditTextView().setText("denpass99");
		a.getSaveButton().performClick();
		await(() -> "HiDisk-Den".equals(device.settings.get("SSID").get("name")));
		await(() -> a.getWaitDialog() != null);
		// One second on the looper clock after the wait dialog appears, the screen hands on to
		// WiFiConnectActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(WiFiConnectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A fresh screen reads the settings back from the device, which shows they were stored
		// there and not only in the first screen's fields.
		UDiskWiFiSSIDSettingsActivity again = Robolectric.buildActivity(UDiskWiFiSSIDSettingsActivity.class).setup().get();
		EditTextButtonView reported = again.findViewById(R.id.dm_lib_wifi_ssid_password);
		await(() -> "denpass99".equals(reported.getContentText()));
		assertEquals("HiDisk-Den", ((EditTextButtonView) again.findViewById(R.id.dm_lib_wifi_ssid_name)).getContentText());
	}

	private static void opens(Activity from, View button, Class<?> screen) {
		// Reads the start request that Robolectric records rather than opening the screen.
		button.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void entryButtonsOpenTheirScreensAndTheDownloadServiceShowsTheDevicesReport() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		opens(m, m.findViewById(R.id.dm_lib_wifi_main_wifi), WiFiConnectActivity.class);
		opens(m, m.findViewById(R.id.dm_lib_wifi_main_udisk_wifi), UDiskWiFiSettingsActivity.class);
		opens(m, m.findViewById(R.id.dm_lib_wifi_main_download), XunleiBindingActivity.class);
		m.findViewById(R.id.dm_lib_wifi_main_api_test).performClick();
		// The API-test toast reports the device's volume, and it starts with UsbDisk1.
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("卷标名:UsbDisk1 "));
		m.findViewById(R.id.dm_lib_wifi_main_sync).performClick();
		await(() -> "时间同步成功".equals(ShadowToast.getTextOfLatestToast()));

		device.settings.get("RemoteAP").put("status", "0");
		String deviceSsid = device.settings.get("SSID").get("name");
		UDiskWiFiSettingsActivity s = Robolectric.buildActivity(UDiskWiFiSettingsActivity.class).setup().get();
		CustomButtonView1 own = s.findViewById(R.id.dm_lib_wifi_settings_ssid);
		// The summary under the own-network button shows the device's SSID once it has loaded.
		await(() -> deviceSsid.equals(((TextView) own.findViewById(R.id.tvSummary)).getText().toString()));
		opens(s, own, UDiskWiFiSSIDSettingsActivity.class);
		opens(s, s.findViewById(R.id.dm_lib_wifi_settings_internet), UDiskWiFiInternetSettingsActivity.class);

		device.settings.get("getsysinfo").put("is_bind_ok", "1");
		device.settings.get("getsysinfo").put("user_name", "alice");
		XunleiBindingActivity x = Robolectric.buildActivity(XunleiBindingActivity.class).setup().get();
		// With the bind flag and user name set on the device, the status line should equal the
		// DM_Xunlei_Status format filled with these values, with the device's SSID last.
		String bound = x.getString(R.string.DM_Xunlei_Status, "yes", "yes", "yes", "yes", "yes", "alice", "K7Q2XA", "1.3.8", deviceSsid);
		await(() -> bound.equals(text(x, R.id.dm_lib_wifi_xunlei_status)));
	}
}
