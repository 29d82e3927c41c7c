package com.example.pointofinterests;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Vista in realta' aumentata: mostra i punti di interesse dei percorsi salvati con la loro icona
 * e la loro descrizione. L'immagine della fotocamera e i sensori di orientamento sono del
 * dispositivo: al posto della fotocamera c'e' una vista semplice.
 */
public class Demo extends Activity {

	LinearLayout markersView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		View camera = new View(this);
		camera.setBackgroundColor(Color.DKGRAY);
		root.addView(camera);
		ScrollView scroll = new ScrollView(this);
		markersView = new LinearLayout(this);
		markersView.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(markersView);
		root.addView(scroll);
		setContentView(root);

		new LoadMarkers().execute(new LocalDataSource(getResources()));
	}

	private class LoadMarkers extends AsyncTask<DataSource, Void, List<Marker>> {

		@Override
		protected List<Marker> doInBackground(DataSource... source) {
			return source[0].getMarkers();
		}

		@Override
		protected void onPostExecute(List<Marker> markers) {
			for (Marker marker : markers) {
				TextView label = new TextView(Demo.this);
				label.setText(marker.getDescription());
				label.setTextColor(Color.WHITE);
				label.setBackgroundColor(marker.getColor());
				if (marker instanceof IconMarker && ((IconMarker) marker).getBitmap() != null) {
					label.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), ((IconMarker) marker).getBitmap()), null, null, null);
				}
				markersView.addView(label);
			}
		}
	}
}
