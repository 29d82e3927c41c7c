/*
 * Checks the screens reached from a point on the map: Info with its saved text, link and gallery
 * button; Gallery with its downloads, disk cache and refresh; and the step detail with its
 * instructions and photo. Each test starts from the saved routes on the map and follows the taps a
 * user would make, taking each started intent and opening its activity.
 */
package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends AppTestSupport {

	/** The saved routes on the map, opened from Home on the first route. */
	static MainActivity map() throws Exception {
		return MapTest.openMap(0, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
	}

	/** The Info screen that a point marker's "info and gallery" opens. */
	static Info info(MainActivity activity, String type, String description) throws Exception {
		GoogleMap map = MapTest.mapOf(activity);
		// Tapping the marker's info window shows a dialog; its first item starts Info, which is
		// then taken from the started intents and opened.
		map.clickInfoWindow(MapTest.marker(map, type, description));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return open(nextStarted());
	}

	/** True once the view shows a downloaded image (the served ones are 30 or 40 pixels wide, the stub 32). */
	static boolean downloaded(ImageView view) {
		Drawable d = view.getDrawable();
		// The stub and a served image are both bitmaps, so only the width tells them apart: 32
		// means the stub, and any other width counts as downloaded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() != 32;
	}

	@Test
	public void infoShowsTheSavedTextAndOpensTheSavedLink() throws Exception {
		MainActivity map = map();
		Info info = info(map, "punto di interesse", "Cattedrale");
		assertEquals("Cattedrale", ((TextView) info.findViewById(R.id.text1)).getText().toString());
		assertEquals("Costruita nel XI secolo, custodisce la cripta.", ((TextView) info.findViewById(R.id.textView2)).getText().toString());
		info.findViewById(R.id.btnSitoWeb).performClick();
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://cathedral.example/", web.getDataString());

		Info hostel = info(map, "struttura di interesse", "Ostello delle Mura");
		hostel.galleria(null);
		// The hostel has neither urls.txt nor a web link, so both buttons end in a toast and
		// nothing starts.
		assertEquals("Non sono presenti immagini", ShadowToast.getTextOfLatestToast());
		hostel.findViewById(R.id.btnSitoWeb).performClick();
		assertEquals("Nessun sito web", ShadowToast.getTextOfLatestToast());
		hostel.indietro(null);
		assertTrue(hostel.isFinishing());
	}

	@Test
	public void galleryListsTheImagesReloadsThemOnRefreshAndOpensThePointsLink() throws Exception {
		MainActivity map = map();
		info(map, "punto di interesse", "Cattedrale").galleria(null);
		Intent intent = nextStarted();
		// Gallery gets only the point's id, here 12@2, not its description.
		assertEquals("12@2", intent.getStringExtra("parametro"));
		Gallery gallery = open(intent);
		ListView list = (ListView) gallery.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second image; with no recycled row given, getView inflates a fresh one
		// and starts its download.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Navata\nLa «navata centrale»", ((TextView) row.findViewById(R.id.text)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.image);
		waitFor(() -> downloaded(image));
		File cache = new File(gallery.getCacheDir(), "gallery");
		// The download also left a file in the loader's gallery cache folder.
		assertTrue(cache.list().length > 0);

		row.performClick();
		assertEquals("Image URL : http://routes-service.example/images/cathedral-nave.png", ShadowToast.getTextOfLatestToast());

		gallery.findViewById(R.id.button1).performClick();
		// button1 clears the loader's caches, so the folder is empty and a new row shows the stub
		// until the image is downloaded again.
		assertEquals(0, cache.list().length);
		View again = list.getAdapter().getView(1, null, list);
		assertTrue(!downloaded((ImageView) again.findViewById(R.id.image)));
		waitFor(() -> downloaded((ImageView) again.findViewById(R.id.image)));

		// getinfo opens the same saved link as Info's web button.
		gallery.getinfo(null);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://cathedral.example/", web.getDataString());

		info(map, "punto di interesse", "Faro").galleria(null);
		Gallery lighthouse = open(nextStarted());
		lighthouse.getinfo(null);
		assertEquals("Nessun sito web", ShadowToast.getTextOfLatestToast());
		// For a point with no link, only a toast appears and no intent is started.
		assertNull(nextStarted());
	}

	@Test
	public void stepDetailShowsInstructionsAndThePhoto() throws Exception {
		MainActivity activity = map();
		GoogleMap map = MapTest.mapOf(activity);
		map.clickInfoWindow(MapTest.marker(map, "Percorso LUNGOMARE", "passeggiata"));
		// The route marker dialog's negative button opens the step detail; that start happens
		// later, so the test runs the main looper until it appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		InfoStep step = open(nextStarted());
		WebView web = (WebView) step.findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Cammina lungo il mare fino al faro"));
		ImageView photo = (ImageView) step.findViewById(R.id.imageView1);
		waitFor(() -> downloaded(photo));
		// This served photo is 40 pixels wide.
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		step.goBack(null);
		assertTrue(step.isFinishing());
	}
}
