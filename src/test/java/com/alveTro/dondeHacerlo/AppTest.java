package com.alveTro.dondeHacerlo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** What the tests share: the server stand-in, the host's location and waiting for background work. */
@RunWith(AppRunner.class)
public abstract class AppTest {
	static AppServer server;
	/** The first connection made on the main thread, which Android refuses (StrictMode's network rule). */
	static volatile Throwable mainThreadConnect;
	static volatile Thread mainThread;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
		// Both checkPermission overrides allow everything, so installing this manager blocks
		// nothing. Only checkConnect is used, and only to record a connection.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkConnect(String host, int port) {
				// Only the first main-thread connection is kept, so the failure points at where
				// the problem began.
				if (Thread.currentThread() == mainThread && mainThreadConnect == null) {
					mainThreadConnect = new Throwable(host + ":" + port);
				}
			}
		});
	}

	@Before
	public void watchMainThread() {
		// The thread that runs the test is the one that runs the main looper here.
		mainThread = Thread.currentThread();
		// Cleared so that a connection from an earlier test can't fail this one.
		mainThreadConnect = null;
	}

	@After
	public void noNetworkOnMainThread() {
		if (mainThreadConnect != null) {
			// The cause carries the host and port that were contacted.
			throw new AssertionError("network on the main thread", mainThreadConnect);
		}
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fix that the host hands in, with network location allowed. */
	static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled but holds no fix; only a GPS fix is set.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	static void country(String pais) {
		CacheManager.savePreference("pref_country", pais, context());
	}

	/** Runs the main looper until done holds, while background threads work. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the tasks that background work posted back to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep lets background threads progress between looper passes.
			Thread.sleep(20);
		}
	}

	/** Taps v, then runs the main looper until the toast that the server's reply brings shows. */
	static String send(View v) throws InterruptedException {
		// The count is taken before the click, so a toast from an earlier step can't end the wait.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() runs create, start and resume, so views are laid out and clickable.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The texts of the list's rows, each row's TextViews joined by " | ". */
	static List<String> rows(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView makes each row inflate fresh.
			View row = list.getAdapter().getView(i, null, list);
			r.add(texts(row));
		}
		return r;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					// Empty TextViews are skipped. For example, "Ana", "" and "Muy cómodo" give
					// "Ana | Muy cómodo".
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}
