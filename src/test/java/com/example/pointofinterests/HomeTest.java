package com.example.pointofinterests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

	@Test
	public void launchCreatesFoldersWritesItalianAndOpensHome() throws Exception {
		Home home = startApp();
		assertTrue(new File(DIR + "/IT").isDirectory());
		assertTrue(new File(DIR + "/EN").isDirectory());
		assertEquals("ITALIANO", read(DIR + "/Lingua.txt"));
		assertEquals("ITALIANO", home.lingua);
		assertFalse(((ToggleButton) home.findViewById(R.id.toggle1)).isChecked());
	}
}
