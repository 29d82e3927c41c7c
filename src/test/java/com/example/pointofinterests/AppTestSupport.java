package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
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
	private Thread speechEngine;

	@Before
	public void sdcard() throws Exception {
		useSdcard();
		delete(new File(DIR));
	}

	@After
	public void stopSpeechEngine() {
		if (speechEngine != null) speechEngine.interrupt();
	}

	/**
	 * Stands in for a device's speech engine behind the latest TextToSpeech: it reports itself
	 * ready, then, from a thread of its own, reports each utterance done while speaking holds.
	 * A test that still runs 90 s later has the app spinning in a wait that no interrupt ends:
	 * it says where, and stops the run.
	 */
	void speechEngine(BooleanSupplier speaking) {
		stopSpeechEngine();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		Thread main = Thread.currentThread();
		long end = System.currentTimeMillis() + 90000;
		speechEngine = new Thread(() -> {
			try {
				while (System.currentTimeMillis() < end) {
					Thread.sleep(500);
					if (speaking.getAsBoolean()) tts.getUtteranceProgressListener().onDone("SOME MESSAGE");
				}
				System.err.println("The app hangs: " + Arrays.toString(main.getStackTrace()));
				Runtime.getRuntime().halt(1);
			} catch (InterruptedException stopped) {}
		});
		speechEngine.setDaemon(true);
		speechEngine.start();
	}

	/** Waits for the activity to ask the speech recognizer for free-form Italian, and takes that request. */
	static IntentForResult recognizerAsked(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
				&& RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction()));
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, asked.requestCode);
		assertEquals("it-IT", asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		return asked;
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
