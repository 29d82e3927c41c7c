package com.example.pointofinterests;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * Contiene il dettaglio di un marker (Punto di Interesse) selezionato dallo step Percorso.
 */

public class InfoStep extends Activity {
	public String parametro = "";
	public String[] suffissoFold = { "/IT", "/EN" };
	public String suffix = "";
	DrawableBackgroundDownloader drawableDownloader = new DrawableBackgroundDownloader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_step);

		// Recupero i componenti grafici
		String htmlText = "<html><body style=\"text-align:justify\"> %s </body></Html>";
		WebView webView = (WebView) findViewById(R.id.webView1);
		ImageView Image = (ImageView) findViewById(R.id.imageView1);
		webView.setBackgroundColor(Color.TRANSPARENT);

		
		Drawable drawable = null;

		LinearInterpolator interpolator = new LinearInterpolator();
		Scroller mScroller = new Scroller(this, interpolator);
		mScroller.startScroll(0, 0, 0, 59);
		

		// Il parametro ricevuto contiene descrizione e URL dell'immagine,
		// separati da '#'; li carico nella view.

		try {

			Bundle bundle = getIntent().getExtras();
			// Recupero il parametro ricevuto
			if (bundle != null) {
				parametro = bundle.getString("parametro");
				String[] got = parametro.split("#");

				Log.d("PARAMETRORECEIVED", "> " + parametro);

				// Il valore recuperato lo assegno alla WebView per la
				// visualizzazione nella view
				String descrizione = got[0];
				String url = got[1];

				webView.loadDataWithBaseURL(null,
						String.format(htmlText, descrizione), "text/html",
						"utf-8", null);

				drawableDownloader.loadDrawable(url, Image, drawable);

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	public void goBack(View v) {
		this.finish();
	}
}
