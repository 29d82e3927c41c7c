/*
 * Robolectric tests for the route download (MainActivityParsing) and the files it leaves under
 * DIR. Each test starts the update the way the app does: from Home's Refresh dialog, from gotoMap,
 * or with a hand-built intent carrying a last-update date. It then waits until the update finishes
 * and starts Home again. The tests check the id list (ids and a save time joined by '#') and each
 * route's files in IT and EN, and what survives when the service is missing or a file cannot be
 * written. updateAll is also how MapTest saves its routes.
 */
package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTestSupport {

	/**
	 * Matches the save time as stored, with %20 in place of the space, as in
	 * "2026-12-01%2000:00:00".
	 */
	static final String DATE = "\\d{4}-\\d\\d-\\d\\d%20\\d\\d:\\d\\d:\\d\\d";

	/** Runs the update that the intent starts, until it goes back to Home. */
	static void runUpdate(Intent intent) throws Exception {
		assertEquals(MainActivityParsing.class.getName(), intent.getComponent().getClassName());
		MainActivityParsing parsing = open(intent);
		// The update finishes itself; the test only waits and then expects Home to be the next
		// activity started.
		waitFor(parsing::isFinishing);
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Saves every route of the stand-in service, as Refresh's "update all" does. */
	static void updateAll() throws Exception {
		routeService();
		Home home = startApp();
		home.Refresh(null);
		// Item 1 is "update all"; the positive button then confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Home finishes once it has handed over to the update.
		waitFor(home::isFinishing);
		runUpdate(nextStarted());
	}

	@Test
	public void updateAllReplacesTheSavedRoutes() throws Exception {
		write(DIR + "/IDPercorsi.txt", "99#2020-01-01%2000:00:00");
		write(DIR + "/IT/Percorso99.txt", "OLD|40|17");
		updateAll();

		// Old id 99 is gone: the list holds only the service's ids 2 and 3, followed by a new save
		// time.
		assertTrue(Home.readFileAsString(DIR + "/IDPercorsi.txt").matches("2#3#" + DATE));
		assertFalse(new File(DIR + "/IT/Percorso99.txt").exists());
		assertFalse(new File(DIR + "/IT/Percorso250.txt").exists());
		String it = Home.readFileAsString(DIR + "/IT/Percorso2.txt");
		assertTrue(it, it.startsWith("CENTRO STORICO|40.4725|17.2425|Piazza del Castello|"));
		assertTrue(it, it.contains("#Poi1|12@2|Cattedrale|40.471|17.241|punto di interesse#Poi2|13@2|Ostello delle Mura|40.4725|17.2435|struttura di interesse#"));
		assertTrue(it, it.contains("#Step1|40.47|17.24|40.472|17.243|"));
		assertTrue(it, it.contains("|pedonale|WALKING|Dal castello segui le mura verso nord#Step2|40.472|17.243|40.475|17.245|"));
		assertTrue(it, it.endsWith("|strada|WALKING|null"));
		assertTrue(Home.readFileAsString(DIR + "/EN/Percorso3.txt").startsWith("SEAFRONT|"));
		assertEquals("Costruita nel XI secolo, custodisce la cripta.", Home.readFileAsString(DIR + "/IT/Poi12@2text.txt"));
		// A point's image URLs are joined by '#' in a single file.
		assertEquals("http://routes-service.example/images/cathedral-front.png#http://routes-service.example/images/cathedral-nave.png",
				Home.readFileAsString(DIR + "/IT/Poi12@2urls.txt"));
		// Each description entry is name@text, separated by '#'; the web link is one such entry
		// and also gets its own web file.
		assertEquals("Front@The baroque front#Nave@The central nave#Web@http://cathedral.example/", Home.readFileAsString(DIR + "/EN/Poi12@2descriptions.txt"));
		assertEquals("http://cathedral.example/", Home.readFileAsString(DIR + "/IT/Poi12@2web.txt"));
		assertEquals("Hostel with thirty beds.", Home.readFileAsString(DIR + "/EN/Poi13@2text.txt"));
		// A point with no images gets no urls file.
		assertFalse(new File(DIR + "/IT/Poi13@2urls.txt").exists());
	}

	@Test
	public void updateNewAddsChangedRoutesKeepsSavedOnesAndDropsRemovedOnes() throws Exception {
		routeService();
		write(DIR + "/IDPercorsi.txt", "2#99#2026-12-01%2000:00:00");
		write(DIR + "/IT/Percorso2.txt", "SAVED|40|17");
		write(DIR + "/IT/Percorso99.txt", "GONE|40|17");
		Home home = startApp();
		home.Refresh(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent update = nextStarted();
		// The saved date is passed to the update as its parameter, still encoded as %20.
		assertEquals("2026-12-01%2000:00:00", update.getStringExtra("parametro"));
		runUpdate(update);

		assertTrue(Home.readFileAsString(DIR + "/IDPercorsi.txt").matches("2#3#" + DATE));
		// Route 2 was already saved and keeps its file unchanged; only routes missing locally are
		// written.
		assertEquals("SAVED|40|17", Home.readFileAsString(DIR + "/IT/Percorso2.txt"));
		assertTrue(Home.readFileAsString(DIR + "/IT/Percorso3.txt").startsWith("LUNGOMARE|"));
		// The removed route's file may be deleted after the update finishes, so this polls.
		waitFor(() -> !new File(DIR + "/IT/Percorso99.txt").exists());
	}

	@Test
	public void gotoMapWithNoSavedRouteStartsTheFirstDownload() throws Exception {
		routeService();
		Home home = startApp();
		// With no id list saved, opening the map starts the first download instead of showing a
		// route dialog.
		home.gotoMap(null);
		waitFor(home::isFinishing);
		runUpdate(nextStarted());
		assertTrue(Home.readFileAsString(DIR + "/IDPercorsi.txt").matches("2#3#" + DATE));
	}

	@Test
	public void withNoServiceTheUpdateSavesNothingAndKeepsTheSavedRoutes() throws Exception {
		noService();
		runUpdate(new Intent(startApp(), MainActivityParsing.class).putExtra("parametro", "2013-12-18%2016:02:56"));
		// Without the service, an empty first update writes no id list and no route.
		assertFalse(new File(DIR + "/IDPercorsi.txt").exists());
		assertFalse(new File(DIR + "/IT/Percorso2.txt").exists());

		write(DIR + "/IDPercorsi.txt", "2#3#2026-12-01%2000:00:00");
		runUpdate(new Intent(startApp(), MainActivityParsing.class).putExtra("parametro", "2026-12-01%2000:00:00"));
		// With the service missing, the saved ids 2 and 3 are kept and written back with a new
		// save time.
		assertTrue(Home.readFileAsString(DIR + "/IDPercorsi.txt").matches("2#3#" + DATE));
	}

	@Test
	public void aFileThatCannotBeWrittenIsToldAndTheOtherRoutesAreStillSaved() throws Exception {
		routeService();
		// Directories in place of these files make their writes fail.
		new File(DIR + "/IDPercorsi.txt").mkdirs();
		new File(DIR + "/IT/Percorso2.txt").mkdirs();
		runUpdate(new Intent(startApp(), MainActivityParsing.class).putExtra("parametro", "2013-12-18%2016:02:56"));
		assertEquals("Errore nel salvataggio dei percorsi", ShadowToast.getTextOfLatestToast());
		assertTrue(Home.readFileAsString(DIR + "/IT/Percorso3.txt").startsWith("LUNGOMARE|"));
		// The English file of the same route 2 is still written, so one failed file does not stop
		// the others.
		assertTrue(Home.readFileAsString(DIR + "/EN/Percorso2.txt").startsWith("OLD TOWN|"));
	}
}
