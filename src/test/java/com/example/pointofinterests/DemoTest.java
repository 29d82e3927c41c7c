/*
 * Checks the augmented reality screen. Once every route has been downloaded, Home's AR button
 * opens Demo, whose list shows each saved point in order with an icon; with nothing saved, the
 * list is empty. Waiting for the markers relies on AsyncTask's serial executor.
 */
package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoTest extends AppTestSupport {

	/** Lets Demo's marker loading (an AsyncTask, run in order) finish and show its markers. */
	static void markersLoaded() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this task runs only after
		// LoadMarkers' background work; idling the main looper then runs onPostExecute, which adds
		// the labels.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void arFromHomeShowsAMarkerForEachSavedPoint() throws Exception {
		UpdateTest.updateAll();
		// The saved language is English, so the expected descriptions are the English ones.
		write(DIR + "/Lingua.txt", "ENGLISH");
		Home home = startApp();
		home.AR(null);
		Intent ar = nextStarted();
		assertEquals(Demo.class.getName(), ar.getComponent().getClassName());
		Demo demo = open(ar);
		markersLoaded();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < demo.markersView.getChildCount(); i++) {
			TextView marker = (TextView) demo.markersView.getChildAt(i);
			// Each saved point is expected to come with an icon, drawn on the label's left.
			assertNotNull(marker.getCompoundDrawables()[0]);
			shown.add(marker.getText().toString());
		}
		assertEquals(Arrays.asList("Cathedral", "Walls Hostel", "Chemist", "One way",
				"Lighthouse", "Harbour Hotel «Ancora»", "Drinking fountain", "Pedestrian crossing"), shown);
	}

	@Test
	public void withNoSavedRouteDemoShowsNoMarker() throws Exception {
		startApp().AR(null);
		Demo demo = open(nextStarted());
		markersLoaded();
		assertEquals(0, demo.markersView.getChildCount());
	}
}
