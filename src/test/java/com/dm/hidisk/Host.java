package com.dm.hidisk;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.dm.standin.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android would play and Robolectric leaves out: the device on the
 * network, mounted storage, granted permissions, and running the main looper.
 */
public final class Host {
	private Host() {
	}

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

	/** Runs what is due on the main looper. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Connects bindService calls for the class as Android would: to a service built and created
	 * by Robolectric (the connection is told when the main looper runs).
	 */
	public static <T extends Service> T serveBindings(Class<T> cls) {
		T service = Robolectric.buildService(cls).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls),
				service.onBind(new Intent(app(), cls)));
		return service;
	}
}
