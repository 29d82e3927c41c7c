package com.example.pointofinterests;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class LocalDataSource extends DataSource {

	private static Bitmap icon = null;
	private List<Marker> cachedMarkers = new ArrayList<Marker>();
	public String[] suffissoFold = { "/IT", "/EN" };
	public String suffix = "/IT";

	/**
	 * Data source constructor.
	 * 
	 * @param res
	 *            Android application resources.
	 */
	public LocalDataSource(Resources res) {
		if (res == null) {
			throw new NullPointerException();
		}
		createIcon(res);
	}

	/**
	 * Creates a static icon shared among all the markers.
	 * 
	 * @param res
	 *            Android application resources.
	 */
	protected void createIcon(Resources res) {
		if (res == null) {
			throw new NullPointerException();
		}

		icon = BitmapFactory.decodeResource(res, R.drawable.icon);
	}

	@Override
	public List<Marker> getMarkers() {

		// Aggiunge alla lista cachedMarkers i Marker letti dai file dei
		// percorsi, nella cartella della lingua scelta.

		try {
			String lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
			if (lingua.equals("")){
				suffix = suffissoFold[0];
			} else{
				if (lingua.equals("ITALIANO")) {
					suffix = suffissoFold[0];
				} else if (lingua.equals("ENGLISH")){
					suffix = suffissoFold[1];
				}
			}
			
		} catch (Exception e) {}
		
				
		try {

			String TestoIDPercorsi = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");

			if (TestoIDPercorsi != "") { // IDPercorsi.txt contiene gli ID
											// dei percorsi, separati da '#'.
				String[] IDPercorso = TestoIDPercorsi.split("#");

				for (int l = 0; l < IDPercorso.length - 1; l++) {
					String TestoPercorso = readFileAsString("/sdcard/Epulia"
							+ suffix + "/Percorso" + IDPercorso[l] + ".txt");

					if (!TestoPercorso.equals("")) {
						String[] temp = TestoPercorso.split("#");
						for (int j = 1; j < temp.length; j++) {
							// Ogni riga e' un POI o un Trasferimento
							Log.d("RIGA_" + j + "_" + IDPercorso[l], temp[j]);
							if (temp[j].substring(0, 2).contains("P") == true) { // La riga e' un POI
								String[] POI = temp[j].split("\\|");
								String id = POI[1];
								String description = POI[2];
								Double lat = Double.parseDouble(POI[3]);
								Double lng = Double.parseDouble(POI[4]);
								String type = POI[5];
								Marker poi = new IconMarker(id, description,
										lat, lng, 0, Color.DKGRAY, icon);

								// Aggiunge un nuovo marker alla lista.
								cachedMarkers.add(poi);

							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.e("EXCEPTION", "> " + e);
		}

		return cachedMarkers;
	}

	public static String readFileAsString(String filePath) {
		String result = "";
		File fileEvent = new File(filePath);
		if (fileEvent.exists()) {
			FileInputStream fisTargetFile = null;
			try {
				fisTargetFile = new FileInputStream(fileEvent);
				InputStreamReader reader = new InputStreamReader(fisTargetFile, "UTF-8");
				int current;
				while ((current = reader.read()) != -1) {
					result = result + String.valueOf((char) current);
				}
			} catch (Exception e) {
				Log.d("TourGuide", e.toString());
			} finally {
				if (fisTargetFile != null)
					try {
						fisTargetFile.close();
					} catch (IOException e) {
					}
			}
		}
		return result;
	}

	// AsyncTask classe interna alla classe
	private class getMarkersFromFile extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				String TestoIDPercorsi = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");

				if (TestoIDPercorsi != "") { // IDPercorsi.txt contiene gli
												// ID dei percorsi, separati
												// da '#'.
					String[] IDPercorso = TestoIDPercorsi.split("#");

					for (int l = 0; l < IDPercorso.length - 1; l++) {
						String TestoPercorso = readFileAsString("/sdcard/Epulia/Percorso"
								+ IDPercorso[l] + ".txt");

						if (!TestoPercorso.equals("")) {
							String[] temp = TestoPercorso.split("#");
							for (int j = 1; j < temp.length; j++) {
								// Ogni riga e' un POI o un Trasferimento
								Log.d("RIGA_" + j + "_" + IDPercorso[l],
										temp[j]);
								if (temp[j].substring(0, 2).contains("P") == true) { // La riga e' un POI
									String[] POI = temp[j].split("\\|");
									String id = POI[1];
									String description = POI[2];
									Double lat = Double.parseDouble(POI[3]);
									Double lng = Double.parseDouble(POI[4]);
									String type = POI[5];
									Marker poi = new IconMarker(id,
											description, lat, lng, 0,
											Color.DKGRAY, icon);

									// Aggiunge un nuovo marker alla lista.
									cachedMarkers.add(poi);

								}
							}
						}
					}
				}

			} catch (Exception e) {
				Log.e("EXCEPTION", "> " + e);
			}

			return null;

		}
	}

}
