/*
 * Runs at launch as a router: it prepares the storage folders the other screens read from, picks
 * the interface locale from a text file, then starts Home and finishes itself, so Back from Home
 * does not return here. The locale is applied through updateConfiguration before Home is started,
 * so Home is built in the chosen language. readFileAsString returns an empty string when the file
 * does not exist, and onCreate treats that the same as an empty file.
 */
package com.example.pointofinterests;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/*
Crea le cartelle Epulia, Epulia/IT ed Epulia/EN se mancano, imposta la lingua letta da Lingua.txt 
(italiano se il file manca o e' vuoto, scrivendolo) e avvia la Home.
*/

public class PrimaryHome extends Activity {
		
	/** Called when the activity is first created. */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
									
			// mkdir creates only one level, so Epulia has to exist before IT and EN are created
			// inside it.
			File newDir = new File(Environment.getExternalStorageDirectory()+"/Epulia");
			if (!newDir.exists()) {
				    newDir.mkdir();
			}
			newDir = new File(Environment.getExternalStorageDirectory()+"/Epulia/IT");
			if (!newDir.exists()) {
				    newDir.mkdir();
			}
			newDir = new File(Environment.getExternalStorageDirectory()+"/Epulia/EN");
			if (!newDir.exists()) {
				    newDir.mkdir();
			}
		
		
		// An empty result stands for a first run; any content other than exactly ITALIANO selects
		// English in the else branch below.
		String Lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
		if (Lingua.equals("")){
				File root = android.os.Environment.getExternalStorageDirectory();
	 		    BufferedWriter fw;
		
		
        try { 
            // The false flag opens the file in overwrite mode, so the default replaces any earlier
            // content.
            fw=new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Lingua.txt"),false));
            // The default is written only when the storage root reports that it is writable.
            if (root.canWrite()){
                fw.write("ITALIANO");
                fw.close();
            } 
			}
        catch (IOException e) {} 
		      
        Configuration c = new Configuration(getResources().getConfiguration());
        c.locale = Locale.ITALIAN;
        getResources().updateConfiguration(c, getResources().getDisplayMetrics());
				
		Intent i = new Intent(getApplicationContext(), Home.class);
		startActivity(i);
		finish();

		} else {
			// The comparison is exact, so ITALIANO followed by a trailing newline falls into the
			// English branch.
			if (Lingua.equals("ITALIANO")){
			Configuration c = new Configuration(getResources().getConfiguration());
		    c.locale = Locale.ITALIAN;
		    getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
			finish();
			} else {
			Configuration c = new Configuration(getResources().getConfiguration());
			c.locale = Locale.ENGLISH;
			getResources().updateConfiguration(c, getResources().getDisplayMetrics());
			Intent i = new Intent(getApplicationContext(), Home.class);
			startActivity(i);
			finish();
			}
		}
		}
	
		
		public static String readFileAsString(String filePath){
			String result = "";
			File fileEvent = new File(filePath);
		    if(fileEvent.exists())
		    {
		        FileInputStream fisTargetFile = null;
		        try 
		        {
		            fisTargetFile = new FileInputStream(fileEvent);
		            // Reads one byte at a time and casts each byte to a char, so ASCII content
		            // such as ITALIANO comes back unchanged.
		            while(fisTargetFile.available() > 0)
		            {
		                char current = (char)fisTargetFile.read();
		                result = result + String.valueOf(current);
		            }
		        } catch (Exception e) 
		        {
		            // On an error the text read so far is kept and returned.
		            Log.d("TourGuide", e.toString());
		        } finally 
		        {
		            if(fisTargetFile != null) 
		                try {
		                    fisTargetFile.close();
		                } catch (IOException e) {}
		        }   
		    }
		    return result;
		}	
				
}
