package com.example.pointofinterests;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Gallery extends Activity {
	LazyImageLoadAdapter adapter;
	public String[] urlFoto; //array di url delle immagini
	public String[] descrizioni;// array di descrizioni delle immagini
	public String sito_di_riferimento="";// sito di riferimento a cui portare l'utente dopo aver cliccato il pulsante sito internet nella vista Gallery
	public String[] suffissoFold = {"/IT", "/EN"};// qui vanno inseriti i suffissi per le lingue usate nella cartella Epulia
	public String suffix=""; //se vi sono diverse lingue viene usato questo suffisso alla cartella Epulia
	ListView list;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_gallery);
		list = (ListView)findViewById(R.id.list);
		

		// -------------------------------------------------------------------------------------------------------------------------------------
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			try{
				String lingua=readFileAsString("/sdcard/Epulia/Lingua.txt");
				// A missing or empty language file falls back to the Italian folder; any other
				// unknown value leaves suffix empty, so files are read from /sdcard/Epulia itself.
				if (lingua.equals("")) suffix = suffissoFold[0];
				else if (lingua.equals("ITALIANO")) suffix = suffissoFold[0];
				else if (lingua.equals("ENGLISH")) suffix = suffissoFold[1];

				String parametro = bundle.getString("parametro");

				// legge i file per le informazioni delle gallery
				String nome_file_urls = "/sdcard/Epulia"+suffix+"/Poi"+parametro+"urls.txt";
				String Contenuto_file_urls = readFileAsString(nome_file_urls);
				String nome_file_descriptions = "/sdcard/Epulia"+suffix+"/Poi"+parametro+"descriptions.txt";
				String Contenuto_file_descriptions = readFileAsString(nome_file_descriptions);
				// Entries are '#'-separated; the n-th URL pairs with the n-th description. An
				// empty file still yields one empty entry.
				urlFoto = Contenuto_file_urls.split("#"); 
				descrizioni=Contenuto_file_descriptions.split("#");
				sito_di_riferimento=readFileAsString("/sdcard/Epulia"+suffix+"/Poi"+parametro+"web.txt").split("#")[0];

			}
			catch (Exception e) {};
		}

		// ------------------------------------------------------------------------------------------------------------------------------------

		try{
			// Without extras, both arrays are still null here.
			adapter=new LazyImageLoadAdapter(this, urlFoto, descrizioni);
			list.setAdapter(adapter);
			Button b = (Button)findViewById(R.id.button1);
			b.setOnClickListener(listener);
		}
		catch (Exception e){}
	}

	public void onDestroy()
	{
		list.setAdapter(null);
		super.onDestroy();
	}

	public View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Emptying the cache, then notifying, makes the list load every image again.
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};

	public void onItemClick(int mPosition)
	{
		String tempValues=urlFoto[mPosition];
		Toast.makeText(this, "Image URL : "+tempValues, Toast.LENGTH_LONG).show();
	}

	public void getinfo(View v){

		String url = sito_di_riferimento;
		if (url.equals("")) {
			Toast.makeText(this, getResources().getString(R.string.non_sitoweb), Toast.LENGTH_LONG).show();
			return;
		}
		Uri webpage = Uri.parse(url);	    
		Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);	
		startActivity(webIntent);
	}

	/**
	 * Returns "" when the file is missing or unreadable. The text is read as UTF-8, as the app
	 * writes it.
	 */
	public static String readFileAsString(String filePath) {
		String result = "";
		File f = new File(filePath);

		if(f.exists())
		{
			try {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
					InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
					int c;
					while ((c = reader.read()) != -1) {
						result += String.valueOf((char) c);
					}
				} catch (Exception e) {
					Log.d("TourGuide", e.toString());
				} finally {

					if (fis != null)
						fis.close();

				}

			} catch (IOException ignore) {

			}

		}
		return result;
	} // readFileAsString
}
