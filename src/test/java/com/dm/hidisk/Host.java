package com.dm.hidisk;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.hardware.usb.UsbManager;
import android.content.ComponentName;
import android.os.Environment;

import com.dm.standin.StandInDevice;
import com.dm.standin.usb.StandInUsbDisk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android would play and Robolectric leaves out: the device on the
 * network, mounted storage, granted permissions, and running the main looper.
 */
public final class Host {
	private Host() {
	}

	/** The services serveBindings created, which later starts reach as well. */
	private static final Map<Class<?>, Service> served = new HashMap<>();

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Brings the stand-in device up (once per JVM) on the hidisk.device address. */
	public static StandInDevice device() throws IOException {
		return StandInDevice.start();
	}

	public static void grant(String... permissions) {
		shadowOf(app()).grantPermissions(permissions);
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The phone's storage mounted, with 2 GiB of its 4 GiB free. */
	public static void phoneStorage() {
		mountStorage();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/** Idles the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		idle();
		return condition.getAsBoolean();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Wi-Fi connected, the phone holding an address from DHCP (10.0.0.10). */
	public static void wifiConnected() {
		shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0a00000a;
		shadowOf(app().getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
	}

	/** The phone has joined the access point ssid / bssid. */
	public static void joinWifi(String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	/**
	 * Android's sticky broadcast of the joined Wi-Fi (after wifiConnected): receivers hear it as
	 * they register, as on a phone.
	 */
	public static void wifiBroadcast(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO,
				app().getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		intent.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
		app().sendStickyBroadcast(intent);
	}

	/** Creates and starts each service the app asked to start so far, as Android would. */
	public static List<Service> startServices() throws ClassNotFoundException {
		List<Service> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service bound = served.get(type);
			if (bound != null && bound.getApplication() == app()) { // one instance per service, as on Android
				// Robolectric lists bindService calls too; those (no extras) start nothing
				if (intent.getExtras() != null) {
					bound.onStartCommand(intent, 0, started.size() + 1);
					started.add(bound);
				}
			} else {
				started.add(Robolectric.buildService(type, intent).create().startCommand(0, started.size() + 1).get());
			}
		}
		return started;
	}

	/** Destroys those of the running services that the app asked to stop, as Android would. */
	public static void stopServices(List<Service> running) {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
			for (Iterator<Service> it = running.iterator(); it.hasNext();) {
				Service service = it.next();
				if (service.getClass().getName().equals(intent.getComponent().getClassName())) {
					service.onDestroy();
					it.remove();
				}
			}
		}
	}

	/**
	 * Connects bindService calls for the class as Android would: to a service built and created
	 * by Robolectric (the connection is told when the main looper runs).
	 */
	public static <T extends Service> T serveBindings(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		served.put(cls, service);
		Intent intent = new Intent(app(), cls); // per intent, so that several services can be served
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls),
				service.onBind(intent));
		return service;
	}

	/** A USB disk plugged into the phone's host port, the app allowed to open it. */
	public static void plugUsb(StandInUsbDisk disk) {
		shadowOf(app().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(disk.device(), true);
	}

	/**
	 * Android makes a manifest receiver anew for each broadcast; Robolectric made them once at the
	 * start. This makes the action's manifest receivers anew, so they see the state as of now.
	 */
	public static void renewReceivers(String action) throws ReflectiveOperationException {
		for (BroadcastReceiver old : shadowOf(app()).getReceiversForIntent(new Intent(action))) {
			app().unregisterReceiver(old);
			app().registerReceiver(old.getClass().getConstructor().newInstance(), new IntentFilter(action));
		}
	}
}
