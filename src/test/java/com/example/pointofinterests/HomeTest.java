package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

	/** What the speech recognizer hands back when the user says the text. */
	static Intent said(String text) {
		// The recognizer returns its guesses as a string list under EXTRA_RESULTS; here there is a
		// single guess.
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(text)));
	}

	static void say(Home home, String text) {
		// Skips the recognizer: the result arrives as if the request with code RESULT_SPEECH had
		// come back OK.
		home.onActivityResult(Home.RESULT_SPEECH, Activity.RESULT_OK, said(text));
	}

	static String buttonWords(Activity activity) {
		StringBuilder words = new StringBuilder();
		// Reads the buttons that share a parent with the audio toggle, in layout order, each
		// followed by '|'; ToggleButton is a Button, so the toggle's own text is included, as in
		// "Audio OFF|".
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.toggle1).getParent();
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button) words.append(((Button) v).getText()).append('|');
		}
		return words.toString();
	}

	@Test
	public void launchCreatesFoldersWritesItalianAndOpensHome() throws Exception {
		Home home = startApp();
		assertTrue(new File(DIR + "/IT").isDirectory());
		assertTrue(new File(DIR + "/EN").isDirectory());
		assertEquals("ITALIANO", Home.readFileAsString(DIR + "/Lingua.txt"));
		// With no saved language, Italian is written and the labels are Italian.
		assertEquals("Audio OFF|tour virtuale|realtà aumentata|aggiorna|cambia lingua|", buttonWords(home));
	}

	@Test
	public void launchKeepsASavedLanguage() throws Exception {
		write(DIR + "/Lingua.txt", "ENGLISH");
		Home home = startApp();
		assertEquals("ENGLISH", Home.readFileAsString(DIR + "/Lingua.txt"));
		assertEquals("ENGLISH", home.lingua);
		assertEquals("Audio OFF|virtual tour|augmented reality|update|change language|", buttonWords(home));
	}

	@Test
	public void audioToggleWritesTheSettingAndHomeReadsItBack() throws Exception {
		Home home = startApp();
		ToggleButton toggle = (ToggleButton) home.findViewById(R.id.toggle1);
		// Each click flips the toggle and writes its new state to Audio.txt at once.
		toggle.performClick();
		assertEquals("ON", Home.readFileAsString(DIR + "/Audio.txt"));
		assertTrue(toggle.isChecked());
		assertEquals("Audio ON", toggle.getText());
		toggle.performClick();
		assertEquals("OFF", Home.readFileAsString(DIR + "/Audio.txt"));
		assertFalse(toggle.isChecked());

		// A saved ON is read at start, so the new Home shows the toggle checked, and one click
		// writes OFF.
		write(DIR + "/Audio.txt", "ON");
		Home again = startApp();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle1)).isChecked());
		assertEquals("ON", again.Audio);
		((ToggleButton) again.findViewById(R.id.toggle1)).performClick();
		assertEquals("OFF", Home.readFileAsString(DIR + "/Audio.txt"));
	}

	@Test
	public void languageDialogWritesTheLanguageAndRestartsInIt() throws Exception {
		Home home = startApp();
		home.Language(null);
		// Item 1 is English and item 0 Italian; choosing one finishes Home and starts PrimaryHome,
		// which opens a Home in the new language.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("ENGLISH", Home.readFileAsString(DIR + "/Lingua.txt"));
		assertTrue(home.isFinishing());
		Intent restart = nextStarted();
		assertEquals(PrimaryHome.class.getName(), restart.getComponent().getClassName());
		PrimaryHome primary = open(restart);
		Home english = open(nextStarted());
		assertEquals("Audio OFF|virtual tour|augmented reality|update|change language|", buttonWords(english));

		english.Language(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("ITALIANO", Home.readFileAsString(DIR + "/Lingua.txt"));
	}

	@Test
	public void optionsMenuSendsEmailOpensSiteAndShowsInfo() throws Exception {
		Home home = startApp();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);

		assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.menu_email)));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The email intent is wrapped in the chooser under EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());

		home.onOptionsItemSelected(menu.findItem(R.id.menu_sito));
		Intent site = nextStarted();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertNotNull(site.getData());

		home.onOptionsItemSelected(menu.findItem(R.id.menu_info));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals("INFO", shadowOf(info).getTitle().toString());
		assertTrue(shadowOf((WebView) shadowOf(info).getView()).getLastLoadDataWithBaseURL().data.contains("Guida turistica con voce guida"));
	}

	@Test
	public void closeAllActivitiesFinishesHomeAndTheMap() throws Exception {
		MapTest.saveSmallRoute();
		Home home = startApp();
		MainActivity map = MapTest.fromHome(home, 0, "VIA DELL'UNITÀ", "TUTTI I PERCORSI");
		// Saying "chiudi applicazione" to Home also finishes the map opened from it; this happens
		// later, so the test runs the main looper until both are finishing.
		say(home, "chiudi applicazione");
		waitFor(() -> home.isFinishing() && map.isFinishing());
	}

	@Test
	public void voiceMenuOpensTourAndAugmentedReality() throws Exception {
		Home home = startApp();
		say(home, "realtà aumentata");
		assertEquals(Demo.class.getName(), nextStarted().getComponent().getClassName());
		say(home, "tour virtuale");
		Intent tour = nextStarted();
		assertEquals(MainActivity.class.getName(), tour.getComponent().getClassName());
		// The tour's parameter must match this exact text, including the lower-case route filter.
		assertEquals("40.46063#17.2577#tutti i percorsi", tour.getStringExtra("parametro"));
	}

	@Test
	public void voiceMenuUpdateAndLanguageLevels() throws Exception {
		Home home = startApp();
		say(home, "banana");
		// An unknown phrase keeps the current level: 1 for the main menu, 2 after "aggiorna", 3
		// after "cambia lingua"; "indietro" goes from 2 back to 1.
		assertEquals(1, home.level);
		say(home, "aggiorna");
		assertEquals(2, home.level);
		say(home, "banana");
		assertEquals(2, home.level);
		assertNull(nextStarted());
		say(home, "indietro");
		assertEquals(1, home.level);
		// Clearing the spoken text first shows that an unknown phrase at level 1 speaks the main
		// menu again.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
		say(home, "banana");
		assertTrue(MapTest.lastSpoken().startsWith("Scegli cosa fare: "));
		say(home, "aggiorna");
		say(home, "solo percorsi nuovi");
		Intent update = nextStarted();
		assertEquals(MainActivityParsing.class.getName(), update.getComponent().getClassName());
		// "solo percorsi nuovi" opens the parser with a date and time whose space is written as
		// %20.
		assertEquals("2013-12-18%2016:02:56", update.getStringExtra("parametro"));

		Home again = startApp();
		say(again, "cambia lingua");
		assertEquals(3, again.level);
		say(again, "banana");
		assertEquals(3, again.level);
		// "inglese" writes ENGLISH and restarts through PrimaryHome, as the dialog does.
		say(again, "inglese");
		assertEquals("ENGLISH", Home.readFileAsString(DIR + "/Lingua.txt"));
		assertEquals(PrimaryHome.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void voiceMenuWithAudioOnListensAtEachLevelAndStartsTheUpdate() throws Exception {
		write(DIR + "/Audio.txt", "ON");
		// PrimaryHome is started only for the intent it starts for Home; the controller keeps Home
		// so that it can be paused, stopped and resumed.
		Robolectric.buildActivity(PrimaryHome.class).setup();
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class, nextStarted()).setup();
		Home home = controller.get();
		speechEngine(() -> !home.finish_speak);
		recognizerAsked(home);
		// the user leaves Home and comes back: the screen answers at once, and the menu is spoken again
		controller.pause().stop();
		long back = System.currentTimeMillis();
		controller.restart().resume();
		// Restart and resume together must return in under 4 seconds.
		assertTrue(System.currentTimeMillis() - back < 4000);
		IntentForResult asked = recognizerAsked(home);
		assertTrue(MapTest.lastSpoken().startsWith("Scegli cosa fare: "));
		// receiveResult answers the recognizer request taken above as the user saying "aggiorna"
		// would; Home then speaks the update menu.
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, said("aggiorna"));
		assertTrue(MapTest.lastSpoken().startsWith("Scegli il tipo di aggiornamento: "));
		asked = recognizerAsked(home);
		shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, said("solo percorsi nuovi"));
		assertEquals(MainActivityParsing.class.getName(), nextStarted().getComponent().getClassName());
		// Starting the update also finishes Home.
		assertTrue(home.isFinishing());
	}
}
