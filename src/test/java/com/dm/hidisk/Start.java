package com.dm.hidisk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (the README's start command, not one of the tests):
 * {@code mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 * With the stand-in device up and the phone on Wi-Fi, it opens the manifest's launcher, follows
 * the screens it hands on to (the splash to the home screen) with the clock running as on a
 * phone, waits until the screen settles, then prints the texts it shows and draws it into
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	private static final long SETTLE_MS = 4000;
	private static final long MAX_MS = 30000;

	@Test
	public void start() throws Exception {
		Host.device();
		Host.mountStorage();
		Host.wifiConnected();
		Host.wifiBroadcast("HomeNet");
		// the user allows what the app asks for
		String pkg = Host.app().getPackageName();
		Host.grant(Host.app().getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);

		Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(pkg);
		if (launch == null) {
			throw new AssertionError("the manifest names no launcher activity");
		}
		Activity screen = open(launch);
		System.out.println("start: " + screen.getClass().getName());

		List<String> shown = texts(screen);
		long settledSince = System.currentTimeMillis();
		long end = System.currentTimeMillis() + MAX_MS;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - settledSince < SETTLE_MS) {
			run(100);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null && screen.isFinishing()) {
				screen = open(next); // the screen handed over to the next one
				System.out.println("then: " + screen.getClass().getName());
			}
			Host.startServices();
			List<String> now = texts(screen);
			if (!now.equals(shown)) {
				shown = now;
				settledSince = System.currentTimeMillis();
			}
		}

		System.out.println("The screen (" + screen.getClass().getSimpleName() + ") shows:");
		for (String line : shown) {
			System.out.println("  " + line);
		}
		File png = new File("target/start.png");
		draw(screen, png);
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper for the given time, the clock moving as the real one does. */
	private static void run(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The visible TextViews (buttons too), in the order they are laid out: "id: text". */
	private static List<String> texts(Activity screen) {
		List<String> out = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() != View.NO_ID && (view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
			out.add(id + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private static void draw(Activity screen, File png) throws Exception {
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
