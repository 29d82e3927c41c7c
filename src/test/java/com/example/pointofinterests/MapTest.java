/*
 * Robolectric tests for the map screen (MainActivity), each reached as a user would: the routes
 * are saved first, Home's route dialog is checked and clicked, and the started intent is opened.
 * Results are read back from several places: the GoogleMap kept by the activity's MapFragment
 * (markers, polylines, camera), the latest dialog, toast and started activity, and the files under
 * DIR. Voice commands are passed into onActivityResult, and spoken prompts are read from the last
 * TextToSpeech instance. Many steps act on "the latest dialog", so the order of clicks within a
 * test matters.
 */
package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

	/**
	 * Looks the fragment up by R.id.map and casts it, so the map layout must hold a MapFragment
	 * under that id; otherwise the test fails with an exception.
	 */
	static GoogleMap mapOf(MainActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Returns the first marker whose title matches exactly and whose snippet begins with the given
	 * text. A missing marker fails the test through AssertionError, naming both values.
	 */
	static Marker marker(GoogleMap map, String title, String snippet) {
		for (Marker m : map.getMarkers()) {
			if (m.getTitle().equals(title) && m.getSnippet().startsWith(snippet)) return m;
		}
		throw new AssertionError("no marker " + title + " " + snippet);
	}

	/** The routes saved, then the map opened from Home's route list on the choice. */
	static MainActivity openMap(int choice, String... expectedItems) throws Exception {
		// The route files must exist before Home can list them, so the whole update runs first.
		UpdateTest.updateAll();
		return fromHome(startApp(), choice, expectedItems);
	}

	/** The map opened from Home's route list on the choice. */
	static MainActivity fromHome(Home home, int choice, String... expectedItems) throws Exception {
		home.gotoMap(null);
		// The dialog can appear after gotoMap returns, so this polls. An earlier dialog with
		// another title does not satisfy the wait.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Scegli il percorso".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog routes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<String>();
		for (CharSequence item : routes.getItems()) items.add(item.toString());
		// The comparison is ordered and exact, so callers list every item as shown, including the
		// final "TUTTI I PERCORSI" entry.
		assertEquals(Arrays.asList(expectedItems), items);
		// The choice is a zero-based index into the items just checked; for example, 0 picks
		// "CENTRO STORICO" and 2 picks "TUTTI I PERCORSI".
		routes.clickOnItem(choice);
		return open(nextStarted());
	}

	/** A saved route, its name not in capitals, with a point of interest and a step. */
	static void saveSmallRoute() throws Exception {
		// Writes the id list as '#'-separated ids followed by the save time, with its space
		// written as %20, in the same form that UpdateTest checks.
		write(DIR + "/IDPercorsi.txt", "5#2026-12-01%2000:00:00");
		// The route name is in mixed case, while Home lists it as "VIA DELL'UNITÀ", accented
		// letter included. Sections are split by '#': the route header, then one point, then one
		// step.
		write(DIR + "/IT/Percorso5.txt", "Via dell'Unità|40.1|17.1#Poi1|41@5|Fontana|40.15|17.15|punto di interesse#Step1|40.1|17.1|40.2|17.2|100|80|null|null|null|null|null|null|null|null|null|WALKING|null");
	}

	/** The map as Home's voice menu opens it on "tour virtuale". */
	static MainActivity tourFromVoice() throws Exception {
		// No routes are saved here, so callers get the map with whatever files earlier steps of
		// the test wrote.
		HomeTest.say(startApp(), "tour virtuale");
		return open(nextStarted());
	}

	static void say(MainActivity activity, String text) {
		// Delivers the recognizer's reply directly to onActivityResult with RESULT_OK, so no
		// recognizer request needs to be pending.
		activity.onActivityResult(MainActivity.RESULT_SPEECH, Activity.RESULT_OK, HomeTest.said(text));
	}

	static String lastSpoken() {
		// Reads from the most recently created TextToSpeech. If the activity creates a new engine,
		// text spoken by the older one is no longer seen.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	@Test
	public void openFromHomeDrawsEveryRouteAndGoesToTheChosenOne() throws Exception {
		MainActivity activity = openMap(0, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		assertEquals("CENTRO STORICO", activity.percorso);
		GoogleMap map = mapOf(activity);
		// There is one polyline for each saved route, even though only CENTRO STORICO was chosen.
		assertEquals(2, map.getPolylines().size());
		// Each step adds both its start and end points, so the point shared by the two steps
		// appears twice.
		assertEquals(Arrays.asList(new LatLng(40.47, 17.24), new LatLng(40.472, 17.243), new LatLng(40.472, 17.243), new LatLng(40.475, 17.245)),
				map.getPolylines().get(0).getPoints());
		// three points a route (no road sign) and one marker a step
		assertEquals(9, map.getMarkers().size());
		assertEquals(R.drawable.mobilecoverage_icon, marker(map, "punto di interesse", "Cattedrale").getIcon().resourceId);
		assertEquals(R.drawable.marker_poi, marker(map, "struttura di interesse", "Albergo").getIcon().resourceId);
		assertEquals(R.drawable.yellow_point, marker(map, "punto di servizio", "Farmacia").getIcon().resourceId);
		// A step's marker sits halfway along the step, here at (40.471, 17.2415). Its title is
		// "Percorso" plus the route name, and its snippet begins with the kind of step.
		assertEquals(new LatLng((40.47 + 40.472) / 2, (17.24 + 17.243) / 2), marker(map, "Percorso CENTRO STORICO", "pedonale").getPosition());
		// This is the point in the chosen route's header (see "CENTRO STORICO|40.4725|17.2425" in
		// UpdateTest), at zoom 14.
		assertEquals(new LatLng(40.4725, 17.2425), map.getCamera().target);
		assertEquals(14, map.getCamera().zoom, 0);
	}

	@Test
	public void withNoSavedRouteADialogSaysSo() throws Exception {
		MainActivity activity = tourFromVoice();
		assertEquals("Nessun percorso salvato: aggiorna i percorsi.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(mapOf(activity).getMarkers().isEmpty());
	}

	@Test
	public void stepMarkerShowsItsDetailsAndInstructions() throws Exception {
		MainActivity activity = openMap(1, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		GoogleMap map = mapOf(activity);
		// LUNGOMARE was chosen, yet a CENTRO STORICO step marker can still be tapped, because
		// markers for every route stay on the map.
		map.clickInfoWindow(marker(map, "Percorso CENTRO STORICO", "strada"));
		AlertDialog plain = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(plain).getMessage().toString().startsWith("Tipo di tratto: strada\nDistanza in metri: "));
		assertTrue(shadowOf(plain).getMessage().toString().endsWith("Percorrenza: WALKING\nAlimentari\n"));
		// The step's instructions field is null in the saved file, so the dialog offers no second
		// button.
		assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		map.clickInfoWindow(marker(map, "Percorso LUNGOMARE", "passeggiata"));
		// The LUNGOMARE step has instructions, so its negative button is visible and starts
		// InfoStep.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent step = nextStarted();
		assertEquals(InfoStep.class.getName(), step.getComponent().getClassName());
		// The extra is the step's instructions, then '#', then its image URL.
		assertEquals("Cammina lungo il mare fino al faro#http://routes-service.example/images/step-sea.png", step.getStringExtra("parametro"));
	}

	@Test
	public void pointMarkerOpensInfoOrNavigation() throws Exception {
		MainActivity activity = openMap(0, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		GoogleMap map = mapOf(activity);
		Marker cathedral = marker(map, "punto di interesse", "Cattedrale");
		map.clickInfoWindow(cathedral);
		// Tapping a point opens a two-item list: item 0 starts Info, and item 1 starts navigation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent info = nextStarted();
		assertEquals(Info.class.getName(), info.getComponent().getClassName());
		// The extra is the point's id, '#', and its name, as saved in the line
		// "Poi1|12@2|Cattedrale|…".
		assertEquals("12@2#Cattedrale", info.getStringExtra("parametro"));

		map.clickInfoWindow(cathedral);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent navigation = nextStarted();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		assertEquals("40.46063,17.2577", navigation.getData().getQueryParameter("saddr"));
		// The destination matches the cathedral's saved coordinates.
		assertEquals("40.471,17.241", navigation.getData().getQueryParameter("daddr"));
	}

	@Test
	public void optionsMenuHomeArNavigateAndAudio() throws Exception {
		MainActivity activity = openMap(2, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		RoboMenu menu = new RoboMenu(activity);
		// Fills the RoboMenu so that findItem can return the real items.
		activity.onCreateOptionsMenu(menu);
		GoogleMap map = mapOf(activity);

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_naviga));
		// With every route shown, this item lists routes, and item 1 selects LUNGOMARE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("LUNGOMARE", activity.percorso);
		// The target is compared exactly, so the expected longitude keeps the floating-point error
		// of the computed value rather than 17.2525.
		assertEquals(new LatLng(40.459, 17.252499999999998), map.getCamera().target);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_naviga));
		// Once one route is chosen, the same menu item lists kinds of place instead; item 1 leads
		// to the structure named below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog points = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Albergo del Porto", points.getItems()[0].toString());
		points.clickOnItem(0);
		assertEquals(new LatLng(40.4595, 17.253), map.getCamera().target);
		// Picking a point moves the camera onto it and zooms closer than for a route (17 against
		// 14).
		assertEquals(17, map.getCamera().zoom, 0);

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_audio));
		// The first press writes ON, so audio starts off; each later press flips the value in
		// Audio.txt.
		assertEquals("ON", Home.readFileAsString(DIR + "/Audio.txt"));
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_audio));
		assertEquals("OFF", Home.readFileAsString(DIR + "/Audio.txt"));

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_ar));
		assertEquals(Demo.class.getName(), nextStarted().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_home));
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		// Going home also finishes the map activity, whereas opening the AR screen does not.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void navigateListsTheRoutesPointsAndToastsAnEmptyCategory() throws Exception {
		saveSmallRoute();
		// The lower-case route name is listed in capitals.
		MainActivity activity = fromHome(startApp(), 0, "VIA DELL'UNITÀ", "TUTTI I PERCORSI");
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_naviga));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Fontana", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_naviga));
		// Item 2 is a kind of place that this route has no entries for, so a toast appears and no
		// list opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Nessun elemento in questo percorso", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsFixMovesTheCurrentPositionMarker() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the activity starts.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = tourFromVoice();
		for (double lat : new double[] {40.1, 40.2}) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(17.5);
			// Both time values grow with the latitude, so the 40.2 fix is later than the 40.1 fix.
			fix.setTime((long) (lat * 1000000));
			fix.setElapsedRealtimeNanos((long) (lat * 1e12));
			shadowOf(manager).simulateLocation(fix);
			// The same double is stored and compared, so exact equality holds once the fix
			// arrives.
			waitFor(() -> activity.latitude == lat);
		}
		List<Marker> markers = mapOf(activity).getMarkers();
		// No routes are saved, so the only marker is the current position. Two fixes still leave
		// one marker, so the marker is moved rather than duplicated.
		assertEquals(1, markers.size());
		assertEquals(new LatLng(40.2, 17.5), markers.get(0).getPosition());
		assertEquals("Posizione corrente", markers.get(0).getTitle());
		activity.showMyLocation(null);
		// The toast includes the latest latitude.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("40.2"));
	}

	@Test
	public void voiceMenuPicksARouteThenAPoint() throws Exception {
		MainActivity activity = openMap(2, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		say(activity, "ripeti");
		// "ripeti" repeats the level-1 prompt, which lists route names in lower case.
		assertEquals("Scegli un percorso: centro storico, lungomare", lastSpoken());
		say(activity, "centro storico");
		assertEquals(2, activity.level);
		assertEquals("Scegli un punto di interesse: cattedrale", lastSpoken());
		say(activity, "indietro");
		assertEquals(1, activity.level);
		// A phrase that names both routes moves to level 3 instead of choosing one.
		say(activity, "centro storico e lungomare");
		assertEquals(3, activity.level);
		// At level 3, a spoken ordinal picks a route: "due" picks the second, LUNGOMARE, and
		// returns to level 2 with that route.
		say(activity, "due");
		assertEquals(2, activity.level);
		assertEquals("LUNGOMARE", activity.ris);
		say(activity, "faro");
		Intent info = nextStarted();
		assertEquals(Info.class.getName(), info.getComponent().getClassName());
		assertEquals("21@3#Faro", info.getStringExtra("parametro"));

		say(activity, "chiudi");
		waitFor(activity::isFinishing);
	}

	@Test
	public void spokenNamesAreMatchedAfterStandardizing() throws Exception {
		// Names are lower-cased; "S." becomes "sant'" before a vowel and "san" before a consonant,
		// and "a'" becomes "à".
		assertEquals("sant'andrea", MainActivity.standardize_text("S. Andrea"));
		assertEquals("chiesa di san pietro", MainActivity.standardize_text("Chiesa di S. Pietro"));
		assertEquals("città vecchia", MainActivity.standardize_text("Citta' vecchia"));
		assertEquals(3, MainActivity.computeEditDistance("kitten", "Sitting"));
		// 0.7 separates a match from a miss in these checks: the spacing difference stays above
		// it, while a different word stays below.
		assertTrue(MainActivity.similarity("lungomare", "lungo mare") > 0.7);
		assertTrue(MainActivity.similarity("faro", "porto") < 0.7);
		assertEquals(1.0, Home.similarity("", ""), 0);
	}

	@Test
	public void voiceMenuHomeAtTheFirstLevel() throws Exception {
		MainActivity activity = openMap(0, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		say(activity, "home");
		assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void voiceMenuWithAudioOnGoesFromARouteToAPoint() throws Exception {
		UpdateTest.updateAll();
		// With audio on, the map speaks its prompt and asks for speech without being told to.
		write(DIR + "/Audio.txt", "ON");
		Robolectric.buildActivity(PrimaryHome.class).setup();
		ActivityController<Home> home = Robolectric.buildActivity(Home.class, nextStarted()).setup();
		speechEngine(() -> !home.get().finish_speak);
		// Home's own speech request is answered with RESULT_CANCELED, so Home acts on no command
		// before the map is opened.
		shadowOf(home.get()).receiveResult(recognizerAsked(home.get()).intent, Activity.RESULT_CANCELED, null);
		MainActivity map = fromHome(home.get(), 0, "CENTRO STORICO", "LUNGOMARE", "TUTTI I PERCORSI");
		home.pause().stop();
		speechEngine(() -> !map.finish_speak);
		IntentForResult asked = recognizerAsked(map);
		assertEquals("Scegli un percorso: centro storico, lungomare", lastSpoken());
		// The answer goes to the request the map itself made, taking the real result path instead
		// of say().
		shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, HomeTest.said("centro storico"));
		assertEquals("Scegli un punto di interesse: cattedrale", lastSpoken());
		asked = recognizerAsked(map);
		shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, HomeTest.said("cattedrale"));
		Intent info = nextStarted();
		assertEquals(Info.class.getName(), info.getComponent().getClassName());
		assertEquals("12@2#Cattedrale", info.getStringExtra("parametro"));
	}
}
