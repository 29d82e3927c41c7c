package com.example.pointofinterests;

import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): PrimaryHome under Robolectric, with /sdcard as the device's external
 * storage and the route service stand-in behind the proxy setting; it follows PrimaryHome to Home
 * and prints what Home shows. Saved files under /sdcard are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

	@Override
	@Before
	public void sdcard() throws Exception {
		useSdcard();
	}

	@Test
	public void start() throws Exception {
		routeService();
		Home home = startApp();
		System.out.println("Home: " + home.getTitle());
		System.out.println("Buttons: " + HomeTest.buttonWords(home));
		System.out.println("Audio toggle: " + (((ToggleButton) home.findViewById(R.id.toggle1)).isChecked() ? "ON" : "OFF"));
		System.out.println("Language: " + home.lingua);
	}
}
