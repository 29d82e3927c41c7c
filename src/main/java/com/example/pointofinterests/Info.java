/*
 * Shows one point of interest: the description comes from the "parametro" extra, and the saved
 * text from a file under a folder chosen by the saved language. Buttons open the gallery or the
 * saved web link, or close the screen.
 */
package com.example.pointofinterests;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Scheda di un punto di interesse: la descrizione, il testo salvato, la galleria e il sito web.
 * Il parametro ricevuto e' "idPoi#descrizione" (idPoi come nel file del percorso, es. 12@3).
 */
public class Info extends Activity {
	public String[] suffissoFold = { "/IT", "/EN" };
	public String suffix = "";
	public String idPoi = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_info);

		String lingua = Gallery.readFileAsString("/sdcard/Epulia/Lingua.txt");
		// An empty or ITALIANO setting gives /IT and ENGLISH gives /EN; any other value leaves
		// suffix empty, so files are read under /sdcard/Epulia itself.
		if (lingua.equals("") || lingua.equals("ITALIANO")) suffix = suffissoFold[0];
		else if (lingua.equals("ENGLISH")) suffix = suffissoFold[1];

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The limit of 2 splits only at the first '#', so a description holding '#' stays
			// whole; with no '#' the description is empty.
			String[] got = bundle.getString("parametro").split("#", 2);
			idPoi = got[0];
			((TextView) findViewById(R.id.text1)).setText(got.length > 1 ? got[1] : "");
			((TextView) findViewById(R.id.textView2)).setText(Gallery.readFileAsString(poiFile("text.txt")));
		}
	}

	private String poiFile(String name) {
		return "/sdcard/Epulia" + suffix + "/Poi" + idPoi + name;
	}

	public void galleria(View v) {
		// Without urls.txt for this point a toast is shown and Gallery is not started.
		if (!new File(poiFile("urls.txt")).exists()) {
			Toast.makeText(this, getResources().getString(R.string.non_sono_presenti_immagini), Toast.LENGTH_LONG).show();
			return;
		}
		Intent i = new Intent(getApplicationContext(), Gallery.class);
		i.putExtra("parametro", idPoi);
		startActivity(i);
	}

	public void sitoWeb(View v) {
		// Only the part before the first '#' of web.txt is the link; an empty part shows a toast
		// instead of opening a browser.
		String link = Gallery.readFileAsString(poiFile("web.txt")).split("#")[0];
		if (link.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.non_sitoweb), Toast.LENGTH_LONG).show();
			return;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	public void indietro(View v) {
		finish();
	}
}
