package com.example.pointofinterests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import routeservice.RouteService;

/**
 * What the app's tests share: the device's /sdcard (the same folder as the external storage, the
 * app's folder emptied before each test), the route service stand-in behind the proxy setting, and
 * the start from PrimaryHome.
 */
public abstract class AppTestSupport {

	public static final String DIR = "/sdcard/Epulia";
	private static HttpServer service;

	@Before
	public void sdcard() throws Exception {
		useSdcard();
		delete(new File(DIR));
	}

	/** Makes /sdcard the device's external storage. */
	public static void useSdcard() {
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
	}

	/** Starts the route service stand-in once, and points the app's HTTP calls at it. */
	public static void routeService() throws Exception {
		if (service == null) {
			service = RouteService.start(0, new File("stubs/routeservice"));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getAddress().getPort()));
	}

	/** Points the app's HTTP calls at a closed port. */
	public static void noService() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	public static void write(String path, String text) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for 30 s at most. */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The app as a user starts it: PrimaryHome, then the Home it opens. */
	public static Home startApp() throws Exception {
		PrimaryHome primary = Robolectric.buildActivity(PrimaryHome.class).setup().get();
		assertTrue(primary.isFinishing());
		return open(nextStarted());
	}
}
