/*
 * Runs the home screen: it loads the audio and language settings from text files under
 * /sdcard/Epulia, applies the locale, and serves both touch buttons and an optional spoken menu.
 * The spoken loop runs like this: AsyncSpeak waits 8 seconds, then audio_instructions speaks a
 * prompt through Speak and starts speech recognition through Ascolta. onActivityResult matches the
 * first result against the labels of the current level, using standardize_text and similarity,
 * then acts or prompts again. finish_speak is cleared by Speak and set by onUtteranceCompleted,
 * and every wait loop polls it. level picks the menu, Audio gates speaking and listening, and
 * onres tells onResume to reload the audio setting. getPercorsi builds the parallel Summary and
 * coordinate lists from the saved route files.
 */
package com.example.pointofinterests;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.Scroller;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * <b>CLASSE HOME</b>
 * <p>
 * Questa classe e' la prima activity che viene mostrata all'utente
 * una volta che ha scelto la lingua dell'applicazione.
 * </p>
 * 
 * Nota: la classe implementa TextToSpeech e usa il riconoscimento vocale
 * per la guida audio.
 * */
public class Home extends AppBaseActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
	// variabili interne
	public final Context context = this;
	/**
	 * Update parameter written by Refresh and aggiorna before starting the parsing activity;
	 * several methods declare a local with the same name, which hides this field.
	 */
	String parametro="";
	/**
	 * Holds "ITALIANO" or "ENGLISH" and is reloaded from Lingua.txt in onCreate and onResume; it
	 * picks both the TextToSpeech locale and the recognizer language in Ascolta.
	 */
	public String lingua = "ITALIANO"; // ITALIANO/ENGLISH
	/**
	 * Label of the last option matched by voice; istruzione steps 2, 4, 6 and 7 build their
	 * sentence from it, so it must be set before those calls.
	 */
	public String ris = "";
	/**
	 * Either "ON" or "OFF". Every wait loop exits as soon as it is "OFF", and Ascolta listens only
	 * when it is "ON". AR and onStop set it to "OFF" in memory only, leaving Audio.txt unchanged.
	 */
	public String Audio = "OFF";
	/**
	 * Reset before each level-1 scan and set when a label matches, so the end of the scan can tell
	 * that no label matched.
	 */
	public boolean found_inst = false;
	/**
	 * Set only by a successful onInit; Ascolta needs it, and the voice "audio off" paths and
	 * Toggle's OFF branch clear it after Shut.
	 */
	public boolean tts_initialized = false;
	/**
	 * Set only by AsyncSpeak after its 8 second wait and never cleared here, so Ascolta can start
	 * recognition only after the first wait has run.
	 */
	public boolean can_listen = false;
	/**
	 * Written by Speak and by the utterance callback, and read by busy-wait loops on the main
	 * thread and on the AsyncSpeak worker thread; volatile makes each write visible to those
	 * loops.
	 */
	public volatile boolean finish_speak = true;
	/**
	 * Set whenever Home hands off to another activity or stops, so that onResume reloads the audio
	 * setting from file and restarts the spoken menu.
	 */
	public boolean onres = false;
	/**
	 * Spoken menu level: 1 is the main menu, 2 the update type, 3 the language. It selects which
	 * labels onActivityResult compares and which prompt the repeat command replays.
	 */
	public int level = 1;
	private ProgressDialog pDialog;
	/**
	 * Parallel to Summary: entry i is "lat#lon" for route i. getPercorsi fills both lists once,
	 * and the chooser reads both at the same index.
	 */
	public final List<String> coordinate = new ArrayList<String>();
	/**
	 * Upper-case route names, with the all-routes entry always last; the list is never cleared, so
	 * later map requests reuse it.
	 */
	public List<String> Summary = new ArrayList<String>();
	/**
	 * Array copy of Summary that the route chooser dialog uses as its items.
	 */
	public CharSequence[] summaries;
	/**
	 * Folder suffix added to /sdcard/Epulia: index 0 for Italian content, index 1 for English.
	 */
	public String[] suffissoFold = {"/IT","/EN"};
	/**
	 * Seven spoken labels. onActivityResult relies on their index order: 0 tour, 1 augmented
	 * reality, 2 update, 3 audio off, 4 change language, 5 close, 6 repeat.
	 */
	public String[] opzioniIniziali = new String[7];
	/**
	 * Spoken language labels: index 0 Italian, index 1 English; level 3 matches against them.
	 */
	public String[] lingue = new String[2];
	/**
	 * Spoken update labels: index 0 adds only new routes, index 1 reloads everything; level 2
	 * matches against them.
	 */
	public String[] tipoAggiornamento = new String[2];
	ToggleButton AudioStatus;
	
    // booleano che indica se la lingua e' supportata da TextToSpeech
	boolean supported;
	// TTS object
	 private TextToSpeech tts;
	 // identificatore speech to text
	 protected static final int RESULT_SPEECH = 1;
	
	/**
	  * Crea l'activity home e
	  * controlla la lingua settata dall'utente.
	  * Inoltre implementa TextToSpeech, attivando la voce guida,
	  * e da la possibilita' all'utente di attivare/disattivare l'audio.
	  * */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// controllo preferenze audio TextToSpeech
		try{
			// Audio.txt holds "ON" or "OFF". An empty result, which is what readFileAsString
			// returns for a missing file, means OFF, and any other content leaves the field
			// default "OFF".
			String Audiofile = readFileAsString("/sdcard/Epulia/Audio.txt");
				if(Audiofile.equals("")){
					Audio = "OFF";
				}
				else{
					if(Audiofile.equals("OFF")){
						Audio = "OFF";
					}
					else if(Audiofile.equals("ON")){
						Audio = "ON";
					}
				}
		}catch(Exception e){}
		
		// controllo preferenze lingua
		try{
			Configuration c = new Configuration(getResources().getConfiguration());
			// Only the exact content "ENGLISH" selects US English; empty or any other content
			// falls back to Italian.
			String Lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
				if(Lingua.equals("")){
					lingua="ITALIANO"; c.locale = Locale.ITALIAN;
				}
				else{
					if(Lingua.equals("ENGLISH")){lingua="ENGLISH"; c.locale = Locale.US;}
					else{lingua="ITALIANO"; c.locale = Locale.ITALIAN;}
				}
			// The configuration is updated before setContentView and before the string lookups
			// below, so the layout and the spoken labels come out in the chosen language.
			getResources().updateConfiguration(c, getResources().getDisplayMetrics());
		}catch(Exception e){}
		
		// settaggio vista layout
		setContentView(R.layout.home_layout);
		
		// bottone di attivazione/disattivazione audio istruzioni
		AudioStatus = (ToggleButton) findViewById(R.id.toggle1);
		// The toggle shows the setting loaded from file; user taps then go to Toggle.
		if(Audio.equals("ON")){AudioStatus.setChecked(true);}
		else{AudioStatus.setChecked(false);}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// These lookups run after the locale update, so recognized speech is compared against
		// labels in the current language.
		opzioniIniziali[0] = getResources().getString(R.string.tour_virtuale);
		opzioniIniziali[1] = getResources().getString(R.string.realta_aumentata);
		opzioniIniziali[2] = getResources().getString(R.string.aggiorna);
		opzioniIniziali[3] = getResources().getString(R.string.disattiva_audio);
		opzioniIniziali[4] = getResources().getString(R.string.cambia_lingua);
		opzioniIniziali[5] = getResources().getString(R.string.chiudi_applicazione);
		opzioniIniziali[6] = getResources().getString(R.string.ripeti);
		
		lingue[0] = getResources().getString(R.string.italiano);
		lingue[1] = getResources().getString(R.string.inglese);
		
		tipoAggiornamento[0] = getResources().getString(R.string.aggiorna_ultima_data);
		tipoAggiornamento[1] = getResources().getString(R.string.aggiorna_tutto);
		
		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();
		
		// setta il folder dove scaricare i dati
		File folder = new File(Environment.getExternalStorageDirectory() + "/Epulia");
		// mkdir creates only the last folder level, and its result is not checked.
		if (!folder.exists())
		{folder.mkdir();}
		
		// inizializza le funzionalita di text-to-speech
		tts = new TextToSpeech(this, this);
		
		// setta la lingua di text-to-speech
		if(lingua.equals("ITALIANO")){tts.setLanguage(Locale.ITALY);}
		else{tts.setLanguage(Locale.US);}

		// se l'audio e' attivo, parla all'utente
		if(Audio.equals("ON")){new AsyncSpeak().execute();}
	}

	/**
	  * Metodo di inizializzazione di TextToSpeech
	  * */
	public void onInit(int status) 
	{
		// Runs once for each TextToSpeech instance created, in onCreate and in Toggle.
		if (status == TextToSpeech.SUCCESS) 
		{
			int result;
			
			// setta la lingua di TTS
			if(lingua.equals("ITALIANO")){	result = tts.setLanguage(Locale.ITALY); }
			else{ result = tts.setLanguage(Locale.US); }
			
			// A missing or unsupported language only clears supported; tts_initialized still
			// becomes true below, so Ascolta does not look at supported.
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
				supported = false;
			} 
			else 
			{
				// The utterance listener is registered after this, and it is what sets
				// finish_speak back to true once speaking ends.
				supported = true;
			}
			
			// flag che indica che l'inizializzazione di TTS e' avvenuta correttamente
			tts_initialized = true;
			
			// registra il listener di fine lettura
			tts.setOnUtteranceCompletedListener(this);
		} 
		else 
		{
			// tts_initialized stays false after a failed init, so Ascolta never launches
			// recognition with this engine.
			Log.e("TTS", "Initilization Failed!");
			supported = false;
		}
	}
	
	/**
	  * Quando l'evento speak_to_text e' completato, l'applicazione pone a true
	  * la variabile finish_speak per indicare che TextToSpeech ha finito di leggere
	  * */
	@Override
	public void onUtteranceCompleted(String utteranceId) 
	{
		// Fires only for utterances that carry an utterance id, which Speak always supplies; this
		// releases every wait loop that polls finish_speak.
		finish_speak = true;
	}
	
	/**
	  * Ascolta cio che l'utente ha detto e lo traduce in query testuali
	  * @param requestCode
	  * @param resultCode
	  * @param data
	  * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        
        // RESULT_SPEECH is the only request code handled; any other result is ignored.
        switch (requestCode) 
        {
        	// risultato del riconoscimento vocale
        	case RESULT_SPEECH: 
        	{
        		// A cancelled or failed recognition does nothing, so no new prompt is spoken and
        		// the spoken menu stops until AsyncSpeak runs again.
        		if (resultCode == RESULT_OK && null != data) 
        		{
        			// Only the first hypothesis, text.get(0), is matched; it is not passed through
        			// standardize_text, but similarity compares without regard to case.
        			ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        			// A label matches when similarity is above 0.7 or the heard text contains the
        			// normalized label. For example, a 6-letter label heard with one wrong letter
        			// gives (6-1)/6 ≈ 0.83 and matches. Repeat replays the current level's prompt:
        			// level 1 uses step 1, level 2 step 3, level 3 step 5.
        			if( similarity((standardize_text(opzioniIniziali[6])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(opzioniIniziali[6])) )
					{
						if(level==1){ audio_instructions(istruzione(1)); }
						else if(level==2){ audio_instructions(istruzione(3)); }
						else if(level==3){ audio_instructions(istruzione(5)); }

        			}
        			else
        			{
        				// level1: caso base
        				if(level==1)
	        			{
	        				// Labels are tried in index order and the first match wins, because
	        				// each matching branch ends with the break below.
	        				int j=0;
	        				found_inst=false;
	        				while(j<opzioniIniziali.length) 
	        				{
		        				if( similarity((standardize_text(opzioniIniziali[j])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(opzioniIniziali[j])) )
		    					{
	        						found_inst=true;
	        						ris=opzioniIniziali[j];
	        						// Announces "you selected" plus ris before acting;
	        						// istruzione(2) has no sentence for the repeat label and
	        						// returns "" for it.
	        						Speak(istruzione(2));
	        						// Tour virtuale
	        						if(j==0)
	        						{
        								onres = true;
        								// Same "lat#lon#name" shape that the route chooser builds
        								// from coordinate and Summary; the coordinates here are
        								// the fixed pair also used for the all-routes entry.
        								String parametro = "40.46063#17.2577#"+getResources().getString(R.string.tutti_i_percorsi);
        								Intent i = new Intent(getApplicationContext(), MainActivity.class);
        								i.putExtra("parametro", parametro);
        								// finish removes Home after the tour starts.
        								startActivity(i);finish();
	        						} 
	        						// Augmented reality
	        						else if(j==1)
	        						{
        								// Home is not finished here, so onresume with onres set
        								// restarts the spoken menu when Demo returns.
        								onres = true;
        								Intent i = new Intent(getApplicationContext(), Demo.class);
										startActivity(i);
	        						}
	        						// Aggiornamento
	        						else if (j==2)
	        						{
	        							// Moves to the update menu, then prompts and listens
	        							// again.
	        							level = 2;
	        							audio_instructions(istruzione(3));
	        						}
	        						// Disattivare l'audio
	        						else if (j==3)
	        						{
	        							// Announces first and then saves OFF. The write, the
	        							// toggle change and the reset to level 1 happen only when
	        							// the storage root is writable.
	        							Speak("audio off");
	        							File root = Environment.getExternalStorageDirectory();
	        							boolean append = false;
	        							try 
	        							{
	        								BufferedWriter fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Audio.txt"), append));
	        								if (root.canWrite())
	        								{
	        									fw.write("OFF");							
	        									fw.close();			
	        									AudioStatus.setChecked(false);
	        									Audio="OFF";
	        									level = 1;
	        								}
	        							}catch(IOException e){}
	        							
	        							// When the write succeeded, Audio is already "OFF", so
	        							// this loop exits at once; Shut then stops any speech and
	        							// releases the engine.
	        							while(true){
	        								if(finish_speak || Audio.equals("OFF")){break;}
	    									else{continue;}
	    								}
	        							Shut();
	        							tts_initialized=false;
	        						}
	        						// Cambia lingua
	        						else if(j==4)
	        						{
	        							level = 3;
	        							audio_instructions(istruzione(5));
	        						}
	        						// chiudi l'applicazione
	        						else if(j==5)
	        						{
	        							// Waits for the "you selected" utterance to finish before
	        							// closing.
	        							while(true){
	        								if(finish_speak || Audio.equals("OFF")){break;}
	    									else{continue;}
	    								}
	        							closeAllActivities();
	        						}
	        						else{
	        							// Reached only by a matched index with no branch of its
	        							// own; it reports that the answer was not understood and
	        							// prompts again.
	        							Speak(getResources().getString(R.string.risposta_non_acquisita));
	        							audio_instructions(istruzione(1));
	        						}
	        						break;
		        				}
	        					j++;
	        					// After the last label fails, the user hears the not-understood
	        					// message and the main prompt, and break ends the scan.
	        					if(j==opzioniIniziali.length && found_inst==false ){
	        						Speak(getResources().getString(R.string.risposta_non_acquisita));
	        						audio_instructions(istruzione(1));
	        						break;
	        					}
	        				}
	        			}
        				// level2: scelta aggiornamento
	        			else if(level==2)
	        			{
	        				//Aggiorna solo ultima data
	        				if( similarity((standardize_text(tipoAggiornamento[0])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(tipoAggiornamento[0])) )
	        				{
								// Announces the choice and waits for the sentence to finish,
								// because aggiorna may start another activity and finish Home.
								ris = tipoAggiornamento[0];
								Speak(istruzione(4));
								while(true){
			        				if(finish_speak || Audio.equals("OFF")){break;}
			    					else{continue;}
			    				}
								aggiorna(ris);
	        				}
	        				//Aggiorna tutto
	        				else if( similarity((standardize_text(tipoAggiornamento[1])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(tipoAggiornamento[1])) )
	        				{ 
	        					ris  = tipoAggiornamento[1];
	        					Speak(istruzione(4));
	        					while(true){
			        				if(finish_speak || Audio.equals("OFF")){break;}
			    					else{continue;}
			    				}
	        					aggiorna(ris);
	        				}
	        				// indietro
	        				else if( similarity((standardize_text(getResources().getString(R.string.indietro))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.indietro))) )
	        				{ 
	        					// Going back returns to level 1 and replays the main prompt; step
	        					// 7 reads ris, so ris is set first.
	        					ris  = getResources().getString(R.string.indietro);
	        					Speak(istruzione(7));
	        					level=1;
	        					audio_instructions(istruzione(1));
	        				}
	        				// Chiudi
	        				else if( similarity((standardize_text(getResources().getString(R.string.chiudi))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.chiudi))) )
	        				{ 
	        					// Waits for the confirmation to finish before closing.
	        					ris  = getResources().getString(R.string.chiudi);
	        					Speak(istruzione(7));
	        					while(true){
	        						if(finish_speak || Audio.equals("OFF")){break;}
	    							else{continue;}
	    						}
	        					closeAllActivities();
	        				}
	        				// disattivare l'audio
	        				else if( similarity((standardize_text(getResources().getString(R.string.disattiva_audio))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.disattiva_audio))) )
	        				{
	        					// Same save-and-release sequence as the level-1 audio-off option.
	        					Speak("audio off");
	        					File root = Environment.getExternalStorageDirectory();
	        					boolean append = false;
	        					try 
	        					{
									BufferedWriter fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Audio.txt"), append));
									if (root.canWrite())
									{
										fw.write("OFF");					
										fw.close();				
										AudioStatus.setChecked(false);
										Audio="OFF";
										level = 1;
									}
								}catch(IOException e){}
	        					while(true){
	        						if(finish_speak || Audio.equals("OFF")){break;}
	    							else{continue;}
	    						}
	        					Shut();
	        					tts_initialized=false;
	        				}
	        				else{
	        					// This break leaves the switch case once the update prompt has
	        					// been repeated.
	        					Speak(getResources().getString(R.string.risposta_non_acquisita));
	        					audio_instructions(istruzione(3));
	        					break;
	        				}
	        			}
	        			// level 3: cambia lingua
	        			else if(level==3)
	        			{
	        				//Italiano
	        				if( similarity((standardize_text(lingue[0])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(lingue[0])) )
    						{
								// cambia_lingua saves the language and restarts at PrimaryHome, so
								// nothing here runs after it.
								ris = lingue[0];
								Speak(istruzione(6));
								while(true){
			        				if(finish_speak || Audio.equals("OFF")){break;}
			    					else{continue;}
			    				}
								cambia_lingua(ris);
    						}
	        				//Inglese
	        				else if( similarity((standardize_text(lingue[1])) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(lingue[1])) )
	        				{ 
	        					ris  = lingue[1];
	        					Speak(istruzione(6));
	        					while(true){
			        				if(finish_speak || Audio.equals("OFF")){break;}
			    					else{continue;}
			    				}
	        					cambia_lingua(ris);
	        				}
	        				// indietro
	        				else if( similarity((standardize_text(getResources().getString(R.string.indietro))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.indietro))) )
	        				{ 
	        					ris  = getResources().getString(R.string.indietro);
	        					Speak(istruzione(7));
	        					level=1;
	        					audio_instructions(istruzione(1));
	        				}
	        				// Chiudi
	        				else if( similarity((standardize_text(getResources().getString(R.string.chiudi))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.chiudi))) )
	        				{ 
	        					ris  = getResources().getString(R.string.chiudi);
	        					Speak(istruzione(7));
	        					while(true){
	        						if(finish_speak || Audio.equals("OFF")){break;}
	    							else{continue;}
	    						}
	        					closeAllActivities();
	        				}
	        				// disattivare l'audio
	        				else if( similarity((standardize_text(getResources().getString(R.string.disattiva_audio))) , text.get(0)) >0.7 || text.get(0).contains(standardize_text(getResources().getString(R.string.disattiva_audio))) )
	        				{
	        					Speak("audio off");
	        					File root = Environment.getExternalStorageDirectory();
	        					boolean append = false;
	        					try 
	        					{
									BufferedWriter fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Audio.txt"), append));
									if (root.canWrite())
									{
										fw.write("OFF");					
										fw.close();				
										AudioStatus.setChecked(false);
										Audio="OFF";
										level = 1;
									}
								}catch(IOException e){}
	        					while(true){
	        						if(finish_speak || Audio.equals("OFF")){break;}
	    							else{continue;}
	    						}
	        					Shut();
	        					tts_initialized=false;
	        				}
	        				else{
	        					Speak(getResources().getString(R.string.risposta_non_acquisita));
	        					audio_instructions(istruzione(5));
	        					break;
	        				}
	        			}
        			}
        		}
        	// Ends the RESULT_SPEECH case.
        	break;
        	}
        }
	}
	
	/**
	  * Controlla la variabile "Audio" e la modifica a seconda che sia ON o OFF.
	  * */
	public void Toggle(View arg0)
	{
		// Flips the setting in both memory and Audio.txt, but only when the storage root is
		// writable. Both branches call Shut, so a new engine is always built below and
		// tts_initialized becomes true again once onInit succeeds.
		File root = Environment.getExternalStorageDirectory();
		boolean append = false;
		BufferedWriter fw;
		try 
		{
			fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Audio.txt"), append));
			if (root.canWrite())
			{
				if(Audio.equals("ON"))
				{
					fw.write("OFF");							
					fw.close();	
					Audio="OFF";
					Shut();
					// torna al menu base e disabilita TTS finche' non viene reinizializzato
					level = 1;
					// Cleared wait state so no loop keeps waiting for an utterance the stopped
					// engine will never complete.
					finish_speak=true;
					tts_initialized=false;
				}
				else{fw.write("ON");Audio="ON";level = 1;	fw.close();Shut();}
			}
			if(Audio.equals("ON")){level = 1;}
			// istanzia di nuovo un oggetto TTS
			tts = new TextToSpeech(this, this);
			
			// setta la lingua di TTS
			if(lingua.equals("ITALIANO")){tts.setLanguage(Locale.ITALY);}
			else{tts.setLanguage(Locale.US);}
			
			// se l'audio e' attivo, parla all'utente
			if(Audio.equals("ON")){new AsyncSpeak().execute();}
			
		}catch(IOException e){}
	}

	/**
	  * Crea il menu delle opzioni.
	  * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Menu items come from R.layout.menu_home; returning true shows the menu.
		getMenuInflater().inflate(R.layout.menu_home, menu);
		
		return true;
	}
	
	@SuppressLint("ResourceAsColor")
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
	    switch (item.getItemId()) 
	    {
	        // Opens an email chooser addressed to the contact address, using the rfc822 type so
	        // that mail apps are offered.
	        case R.id.menu_email:
	        {
	        	Intent email = new Intent(Intent.ACTION_SEND);
	            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@poi-guide.example"});
	            email.setType("message/rfc822");
	            startActivity(Intent.createChooser(email, "Choose an Email client :"));
	            
	            return true;
	        }
	        case R.id.menu_sito:
	        {
	        	// Opens the project site in whatever app handles ACTION_VIEW for the URL.
	        	String url = "http://poi-guide.example/";
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            startActivity(i);
	        	return true;
	        }
	        // Info dialog: the info_epulia string is placed in a justified HTML body and shown in
	        // a WebView that is the dialog's view.
	        case R.id.menu_info:
	        {
		        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle("INFO");
		        alert.setIcon(R.drawable.logo_icon);
		        
		        final WebView wv = new WebView(this);
		        // A transparent color is set first, then the drawable becomes the visible
		        // background behind the HTML.
		        wv.setBackgroundColor(0);
		        wv.setBackgroundResource(R.drawable.sfondos2);
		        final LinearInterpolator scrollerInterpolator = new LinearInterpolator();
		        final Scroller scroller = new Scroller(this, scrollerInterpolator);
		        scroller.startScroll(0, 0, 0, 59);
		        String text= "<html><body style=\"text-align:justify\"> %s </body></Html>";
		        wv.loadDataWithBaseURL(null, String.format(text, getResources().getString(R.string.info_epulia)), "text/html",
		                    "utf-8", null);
		        
		        alert.setView(wv);
		        alert.setNegativeButton(getResources().getString(R.string.chiudi), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		            }
		        });
		        alert.show();
		        return true;
	        }
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	
    /**
	  * Mostra le opzioni di aggiornamento: solo i percorsi nuovi
	  * oppure, dopo conferma, tutti i percorsi.
	  * */
	public void Refresh(View arg0)
	{
		
		// Item 0 adds only new routes; item 1 asks for confirmation and then reloads everything.
		final CharSequence[] scelta = {getResources().getString(R.string.aggiorna_ultima_data), 
										getResources().getString(R.string.aggiorna_tutto)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.scegli_opzione));
        builder.setIcon(R.drawable.aggiorna_icon);
        builder.setCancelable(true);
        builder.setItems(scelta, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) 
    	{
    		if(which==0)
    		{
    			// aggiornamento aggiungendo solo i percorsi nuovi
    			
    			// Cerca l'ultimo id percorso per effettuarne il successivo
    			String Percorsi_string = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");
    			// The parameter is the last '#' token of IDPercorsi.txt, or a fixed default when
    			// the file is empty. For example, "3#7#X" gives "X". split drops trailing empty
    			// strings, so a trailing '#' still yields the last real token.
    			if(Percorsi_string.equals("")){parametro="2013-12-18%2016:02:56";}
    			else{String[] temp = Percorsi_string.split("#");int last_index=temp.length-1;parametro=temp[last_index];}
    			
    			Log.d ("DATA: ","> "+parametro);
    			
    			Intent i = new Intent(getApplicationContext(), MainActivityParsing.class);
    			i.putExtra("parametro", parametro);
    			startActivity(i);
    			finish();
    		}
    		else if(which==1)
    		{
    			// aggiornamento aggiungendo tutti i percorsi, uguali e nuovi
    	        dialog.cancel();

    	        // Uses the context field, because inside the listener this refers to the listener
    	        // and not to the activity.
    	        AlertDialog.Builder build2 = new AlertDialog.Builder(context);
    	        build2.setTitle(getResources().getString(R.string.attenzione));
    	    	build2.setIcon(R.drawable.alert_icon);
    	    	build2.setCancelable(true);
    	    	build2.setMessage(getResources().getString(R.string.sei_sicuro));
    	    	build2.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
    	    		public void onClick(DialogInterface dialog,int id) {
    	    	             dialog.dismiss();
    	    	             // A full reload deletes both language folders and the id list, then
    	    	             // parses from the fixed default parameter, so every route is fetched
    	    	             // again.
    	    	             deleteFiles("/sdcard/Epulia/EN");
    	    	             deleteFiles("/sdcard/Epulia/IT");
    	    	             deleteFiles("/sdcard/Epulia/IDPercorsi.txt");
    	    	             String parametro="2013-12-18%2016:02:56";
    	    				 Intent i = new Intent(getApplicationContext(), MainActivityParsing.class);
    	    				 i.putExtra("parametro", parametro);
    	    				 startActivity(i);
    	    				 finish();
    	    	          }
    	    		});
    	    	    	build2.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() 
    	    	    	  {
    	    	    	      public void onClick(DialogInterface dialog,int id) 
    	    	    	      {
    	    	    	            dialog.dismiss();
    	    	    	      }
    	    	    	});
    	    	    	build2.show();
    	    	}	
    		}
    	});
        builder.show();
	}
	
	/**
	  * Fa partire l'attivita' AR (augmented reality).
	  * */
	public void AR(View v)
	{
		// Stops speech and sets Audio "OFF" in memory only, so pending wait loops exit; onres
		// makes onResume restore the saved value when the user returns.
		tts.stop();
		Audio="OFF";
		onres=true;
		Intent i = new Intent(getApplicationContext(), Demo.class);
		startActivity(i);
	}
	
	/**
	  * Si seleziona una lingua ("Inglese" o "Italiano") e si salva
	  * la scelta nel file di impostazioni "Lingua.txt".
	  * */
	public void Language(View arg0)
	{
		 // The labels are literals, not resources; index 0 writes "ITALIANO" and any other index
		 // writes "ENGLISH" to Lingua.txt.
		 final CharSequence[] lingue = {"Italiano", "English"};
	     AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     builder.setTitle(getResources().getString(R.string.scegli_la_lingua));
	     builder.setIcon(R.drawable.language_icon);
	     builder.setCancelable(true);
	     builder.setItems(lingue, new DialogInterface.OnClickListener() 
	     {
	       	public void onClick(DialogInterface dialog, int which) 
	       	{
	       		if(which==0){
	       			// setta la lingua dell'applicazione ITALIANO
	       			File root = Environment.getExternalStorageDirectory();
					boolean append = false;
					BufferedWriter fw;
					try 
					{
						fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Lingua.txt"), append));
						if (root.canWrite())
						{
							fw.write("ITALIANO");						
							fw.close();						
						}
					}catch(IOException e){}
	       			
	       		}
				else{
					// setta la lingua dell'applicazione ENGLISH
					File root = Environment.getExternalStorageDirectory();
					boolean append = false;
					BufferedWriter fw;
					try 
					{
						fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Lingua.txt"), append));
						if (root.canWrite())
						{
							fw.write("ENGLISH");						
							fw.close();						
						}
					}catch(IOException e){}
				}
				
	    		// After saving, it closes the activities, starts PrimaryHome and finishes, so the
	    		// new language applies from a fresh start.
	    		Intent i = new Intent(getApplicationContext(), PrimaryHome.class);
	    		dialog.cancel();
	    		closeAllActivities();
	    		startActivity(i);
	    		finish();
	       	}
	     });
	     builder.show();
	}
	
	/**
	  * Avvia il task asincrono che carica i percorsi salvati
	  */
	public void gotoMap(View arg0)
	{
		// Loading runs on a background thread; the dialog or parsing activity appears from
		// onPostExecute.
		new getPercorsi().execute();
	}
	
	private class getPercorsi extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The progress dialog is created on the UI thread before the background work starts
			// and is dismissed in onPostExecute.
			pDialog = new ProgressDialog(Home.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The lists are built only on the first call; later calls reuse them, so the
			// all-routes entry is added once.
			if(Summary.size()==0)
			{
				try
				{
					String suffisso="";
				    // Reads the language file again and hides the field. Empty or "ITALIANO" gives
				    // /IT and "ENGLISH" gives /EN; other content leaves the suffix empty.
				    String lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
					if(lingua.equals(""))
					{suffisso=suffissoFold[0];}
					else
					{
						if(lingua.equals("ITALIANO"))
						{suffisso=suffissoFold[0];}
						else
						{if(lingua.equals("ENGLISH")){suffisso=suffissoFold[1];}}
					}
					
					String Percorsi_string = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");
					if(!Percorsi_string.equals(""))
					{
						String[] percorsi = Percorsi_string.split("#");
						// The loop stops before the last token, which Refresh reads as the update
						// parameter. For example, "3#7#X" reads Percorso3.txt and Percorso7.txt
						// only.
						for(int p=0; p<percorsi.length-1; p++)
						{
							String FilePercorso=readFileAsString("/sdcard/Epulia"+suffisso+"/Percorso"+percorsi[p]+".txt");
							if(!FilePercorso.equals(""))
							{
								// Route file layout: the first '#' section holds "name|lat|lon",
								// and only those three fields are used.
								String[] temp = FilePercorso.split("#");
								String[] generic_info = temp[0].split("\\|");
								Summary.add(generic_info[0].toUpperCase());
								// A parse failure throws to the catch below and ends the loop;
								// routes already added stay in the lists.
								Double lat=Double.parseDouble(generic_info[1]);
								Double lon=Double.parseDouble(generic_info[2]);
								coordinate.add(String.valueOf(lat)+"#"+String.valueOf(lon));	
							}
						}
					}
				}catch(Exception e){}
				// The all-routes entry is always appended last with the fixed coordinate pair, so
				// Summary holds at least one item.
				Summary.add(getResources().getString(R.string.tutti_i_percorsi).toUpperCase());
				coordinate.add("40.46063#17.2577");
			}
			// Rebuilt on every call so that the dialog items match Summary.
			summaries = Summary.toArray(new CharSequence[Summary.size()]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
		 super.onPostExecute(result);
		 // The dialog may already be gone because it is cancelable.
		 if (pDialog.isShowing()){pDialog.dismiss();}
		 
		 // Size 1 means only the all-routes entry exists, so no route is saved yet; parsing starts
		 // from the fixed default parameter instead of showing the chooser.
		 if(Summary.size()==1)
		 {
			String parametro="2013-12-18%2016:02:56";
			Intent i = new Intent(getApplicationContext(), MainActivityParsing.class);
 			i.putExtra("parametro", parametro);
 			startActivity(i);
 			finish();
		 }
		 else
		 {
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		     builder.setTitle(getResources().getString(R.string.scegli_il_percorso));
		     builder.setIcon(R.drawable.logo_icon);
		     builder.setCancelable(true);
		     builder.setItems(summaries, new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
				 dialog.cancel();
				 onres=true;
		         // Builds "lat#lon#NAME" from the two parallel lists at the chosen index, the
		         // format MainActivity receives.
		         String parametro=coordinate.get(which)+"#"+Summary.get(which);
				 Intent i = new Intent(getApplicationContext(), MainActivity.class);
				 i.putExtra("parametro", parametro);
				 startActivity(i);
		         }
		     });
		     builder.show();
		 }
		}
	}
	
	/**
	  * Quando l'utente torna sulla home, l'applicazione ricarica le
	  * impostazioni della lingua e setta il modo di default per l'ascolto.
	  * */
	@Override
	public void onResume()
	{
		super.onResume();

		try
		{
			// The language is reread on each resume so that a change saved elsewhere takes effect.
			Configuration c = new Configuration(getResources().getConfiguration());
			String Lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
			if(Lingua.equals("")){lingua="ITALIANO"; c.locale = Locale.ITALIAN;}
			else
			{
				if(Lingua.equals("ENGLISH")){lingua="ENGLISH"; c.locale = Locale.US;}
				else{lingua="ITALIANO"; c.locale = Locale.ITALIAN;}
			}
			getResources().updateConfiguration(c, getResources().getDisplayMetrics());
		}catch(Exception e){}
		
		// Runs only after a hand-off or an onStop, which set onres; onStop had forced Audio "OFF",
		// so the file is the source of truth here.
		if(onres)
		{
			// carica le preferenze sull'audio
			try
			{
				String Audiofile = readFileAsString("/sdcard/Epulia/Audio.txt");
				if(Audiofile.equals("")){
					Audio = "OFF";
				}
				else{
					if(Audiofile.equals("OFF")){
						Audio = "OFF";
					}
					else if(Audiofile.equals("ON")){Audio = "ON";}
				}
			}catch(Exception e){}
			if(Audio.equals("ON")){
				AudioStatus.setChecked(true);
				
					   // AsyncSpeak waits 8 s off the UI thread, so the first prompt comes about 8 s
					   // after returning.
					   onres=false;
					   // The spoken menu always restarts from the main level.
					   level=1;
					   new AsyncSpeak().execute();
			}
			else{
				AudioStatus.setChecked(false);
			}
		}
	}
	
	/**
	  * Task asincrono che, dopo 8 secondi di attesa, legge all'utente le opzioni iniziali
	  * */
	private class AsyncSpeak extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			// attende 8 secondi
			long start = System.currentTimeMillis();
	 	    // Busy-waits on the worker thread; the integer division of elapsed milliseconds by
	 	    // 1000 exits once 8000 ms have passed.
	 	    while (true)
	 	    {
	 	        if ((System.currentTimeMillis()-start)/ 1000 >= 8){break;}
	 	    }
	 	    
	 	    // Allows Ascolta to start recognition from now on.
	 	    can_listen=true; 
	 	    
	 	    // Audio is checked after the wait, so turning audio off during the 8 seconds skips the
	 	    // prompt.
	 	    if(Audio.equals("ON"))
	 	    {
	 	    	// TTS dice tutte le possibili opzioni scelta
	 	    	audio_instructions(istruzione(1));
	 	    }
			return null;
		}
		
	}
	
    /**
	  * Aggiornamento dell'applicazione
	  * */
	public void aggiorna(String risultato)
	{
		// Input is compared with the update label resources; any other text does nothing. The
		// first branch repeats Refresh's add-only-new logic without the dialog.
		if(risultato.equals(getResources().getString(R.string.aggiorna_ultima_data)))
		{
			// aggiornamento aggiungendo solo i percorsi nuovi
			// Cerca l'ultimo id percorso per effettuarne il successivo
			String Percorsi_string = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");
			if(Percorsi_string.equals("")){parametro="2013-12-18%2016:02:56";}
			else{String[] temp = Percorsi_string.split("#");int last_index=temp.length-1;parametro=temp[last_index];}
			
			Log.d ("DATA: ","> "+parametro);
			
			Intent i = new Intent(getApplicationContext(), MainActivityParsing.class);
			i.putExtra("parametro", parametro);
			startActivity(i);
			finish();
		}
		else if(risultato.equals(getResources().getString(R.string.aggiorna_tutto)))
		{
			// aggiornamento aggiungendo tutti i percorsi, uguali e nuovi
			deleteFiles("/sdcard/Epulia/EN");
	        deleteFiles("/sdcard/Epulia/IT");
	        deleteFiles("/sdcard/Epulia/IDPercorsi.txt");
	        String parametro="2013-12-18%2016:02:56";
			Intent i = new Intent(getApplicationContext(), MainActivityParsing.class);
			i.putExtra("parametro", parametro);
			startActivity(i);
			finish();
		}
	}
	
	
    /**
	  * Cambia lingua all'applicazione.
	  * */
	public void cambia_lingua(String risultato)
	{
		// Input that matches neither language label leaves Lingua.txt unchanged, but the app still
		// restarts at PrimaryHome.
		if(risultato.equals(getResources().getString(R.string.italiano)))
		{
			// setta la lingua dell'applicazione ITALIANO
			File root = Environment.getExternalStorageDirectory();
			boolean append = false;
			BufferedWriter fw;
			try 
			{
				fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Lingua.txt"), append));
				if (root.canWrite())
				{
					fw.write("ITALIANO");						
					fw.close();						
				}
			}catch(IOException e){}
		}
		else if(risultato.equals(getResources().getString(R.string.inglese)))
		{
			// setta la lingua dell'applicazione ENGLISH
			File root = Environment.getExternalStorageDirectory();
			boolean append = false;
			BufferedWriter fw;
			try 
			{
				fw = new BufferedWriter(new FileWriter(new File("/sdcard/Epulia/Lingua.txt"), append));
				if (root.canWrite())
				{
					fw.write("ENGLISH");						
					fw.close();						
				}
			}catch(IOException e){}
		}
		// Closes the activities first, then starts PrimaryHome so that the saved language is
		// applied from a fresh start.
		closeAllActivities();
		Intent i = new Intent(getApplicationContext(), PrimaryHome.class);
		startActivity(i);
		finish();
	}
	
	/**
	  * Elimina un contenuto di una cartella precedentemente scaricato
	  * */
    public static void deleteFiles(String path)
    {
        // Handles files and folders alike through rm -r.
        File file = new File(path);
        if(file.exists())
        {
	       	// Waits for rm to finish, so the deletion is over before the next activity starts.
	       	// Errors are ignored, and nothing happens if the path does not exist.
	       	String deleteCmd = "rm -r " + path;
	       	Runtime runtime = Runtime.getRuntime();
	       	try
	       	{
	       		runtime.exec(deleteCmd).waitFor();
	       	} 
	       	catch (IOException e){}
	       	catch (InterruptedException e){}
        }
    }
    
    /**
	  * Stringifica un file
	  * */
	public static String readFileAsString(String filePath)
	{
		// A missing file returns ""; on a read error, the characters read so far are returned.
		String result = "";
		File file = new  File(filePath);
		if(file.exists())
		{
		 FileInputStream fis = null;
		 try
		 {
		     fis = new FileInputStream(file);
		     // Reads the file as UTF-8, as the app writes it. A missing or unreadable file
		     // returns "", and every caller treats "" as "no setting".
		     InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
		     int current;
		     // Reads one decoded character at a time until read returns -1 at end of stream.
		     while( (current = reader.read()) != -1 )
		     {
		  	     result = result + String.valueOf((char)current);
		     }
		 }
		 catch(Exception e){Log.d("TourGuide", e.toString());}
		 finally
		 {
			 if (fis != null)
		     try{fis.close();}
		     catch (IOException ignored){}
		 }
		}
		 return result;
	}
	
	/**
	  * Effettua uno matching di similarita' tra due stringhe
	  * */
	public static double similarity(String s1, String s2) 
	{
	    // The score is (L - d) / L, where L is the longer length and d the edit distance. For
	    // example, "casa" and "cosa" give d=1, L=4 and (4-1)/4 = 0.75. The result is 1 for equal
	    // strings and at least 0.
	    String longer = s1, shorter = s2;
	    if (s1.length() < s2.length()) 
	    { // longer should always have greater length
	    	longer = s2; shorter = s1;
	    }

	    int longerLength = longer.length();
	    // Two empty strings count as identical; this also avoids dividing by zero.
	    if (longerLength == 0)
	    { return 1.0; }
	    
	    return (longerLength - computeEditDistance(longer, shorter)) / (double) longerLength;

	}
	
	/**
	  * Calcola la distanza di editing (Levenshtein)
	  * */
	public static int computeEditDistance(String s1, String s2) 
	{
	  // Lowercasing here is what makes similarity ignore case. costs is a single row of the
	  // Levenshtein table: before row i it holds the distances from the first i-1 characters of s1
	  // to each prefix of s2.
	  s1 = s1.toLowerCase(); s2 = s2.toLowerCase();
	  int[] costs = new int[s2.length() + 1];
	  for (int i = 0; i <= s1.length(); i++) 
	  {
	  int lastValue = i;
	   for (int j = 0; j <= s2.length(); j++) 
	   {
	    // Row 0: an empty prefix of s1 needs j insertions to reach the first j characters of s2.
	    if (i == 0) costs[j] = j;
	     else {
	      if (j > 0) {
	       // costs[j-1] is still the previous row, so it is the diagonal. On a mismatch, the cost
	       // is 1 plus the smallest of diagonal (substitute), lastValue (left, insert) and
	       // costs[j] (up, delete).
	       int newValue = costs[j - 1];
	       if (s1.charAt(i - 1) != s2.charAt(j - 1))
	       newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
	       // The left cell is written only after it has been read as the diagonal, so one array
	       // can hold both rows.
	       costs[j - 1] = lastValue;
	       lastValue = newValue;
	       }
	      }
	     }
	    // Stores the last cell of the finished row. For example, "kitten" and "sitting" end with
	    // 3.
	    if (i > 0){ costs[s2.length()] = lastValue; }
	   }
	 return costs[s2.length()];
	}
	
	/**
	  * Istanzia Google Voice Recognizer in modo da
	  * sentire cio che l'utente desidera
	  * */
	 @SuppressWarnings("deprecation")
	 public void Ascolta()
	 {
 		// Waits until the prompt has finished, so the recognizer does not hear the app's own
 		// speech.
 		while(true){
			if(finish_speak || Audio.equals("OFF")){break;}
			else{continue;}
		}
		// The recognizer language follows lingua as a language tag; an unexpected value adds no
		// language extra.
		if(tts_initialized && Audio.equals("ON"))
 		{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		if(lingua.equals("ITALIANO"))
		{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ITALY.toLanguageTag());
		}
		else if(lingua.equals("ENGLISH"))
		{
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toLanguageTag());
			
		}
		try 
		{
			// can_listen is set only by AsyncSpeak, so recognition never starts before its first
			// 8 second wait has elapsed.
			if(tts_initialized && can_listen && Audio.equals("ON"))
			{
				Log.e("CIAO","is listening");
				startActivityForResult(intent, RESULT_SPEECH);
			}
		} catch (ActivityNotFoundException a) {
			// Shown when no app can handle the recognition intent.
			Toast t = Toast.makeText(getApplicationContext(),"Opps! Your device doesn't support Speech to Text",Toast.LENGTH_SHORT);
			t.show();
		   }
 	}
	}
	
	/**
	  *Setta TTS per parlare e per ascoltare dopo per una risposta
	  * */
	public void audio_instructions(String instruzione)
	{
	     // Speak queues the prompt, and Ascolta's wait loop then holds until it is spoken before
	     // listening; any exception skips the rest quietly.
	     try
	     {Speak(instruzione); Log.e("CIAO","is speaking"); Ascolta();}
	     catch(Exception e){}

	}
	
	/**
	  * TextToSpeech legge il testo "text_to_string"
	  * */
	@SuppressWarnings("deprecation")
	public void Speak(String text_to_string)
	{
		// aspetta che tts finisca di parlare
 		while (true)
 		{
 			// Waits for the previous utterance, because QUEUE_FLUSH below would cut it off.
 			if(finish_speak || Audio.equals("OFF")){break;}
 			else{continue;}
 		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Speech goes to the system stream, and the utterance id is what makes the engine call
		// onUtteranceCompleted.
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_SYSTEM));
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SOME MESSAGE");
		// si setta a false perche' e' in movimento. It is cleared before speak(), as the engine may
		// end a short utterance at once, and set back when the engine refuses the utterance.
		finish_speak=false;
		if(tts.speak(text_to_string, TextToSpeech.QUEUE_FLUSH, params)==TextToSpeech.ERROR){finish_speak=true;}
	}
	
	/**
	  * Su cosa dovrebbe ascoltare l'utente a seconda dei livelli di indicazioni
	  * */
	public String istruzione(int step)
	{
		   // indica cosa l'utente deve scegliere
		   String instruction = "";
		   
		   // step 1: opzioni del menu base
		   if(step==1)
		   {
			   // Unknown steps, or a ris that fits none of the step's labels, return "", and Speak
			   // is still called with it.
			   instruction = getResources().getString(R.string.scegli_cosa_fare);
		   }
		   // step 2 informa utente di cosa ha scelto
		   else if(step==2)
		   {
			   if(ris.equals(getResources().getString(R.string.tour_virtuale))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.tour_virtuale);}
			   if(ris.equals(getResources().getString(R.string.realta_aumentata))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.realta_aumentata);}
			   if(ris.equals(getResources().getString(R.string.aggiorna))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.aggiorna);}
			   if(ris.equals(getResources().getString(R.string.disattiva_audio))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.disattiva_audio);}
			   if(ris.equals(getResources().getString(R.string.cambia_lingua))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.cambia_lingua);}
			   if(ris.equals(getResources().getString(R.string.chiudi_applicazione))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.chiudi_applicazione);}
		   }
		   // step 3: indica all'utente il tipo di aggiornamento
		   else if(step==3)
		   {
			   instruction = getResources().getString(R.string.tipo_aggiornamento);
		   }
		   // step 4: opzioni del tipo di aggiornamento
		   else if(step==4)
		   {
			   if(ris.equals(getResources().getString(R.string.aggiorna_ultima_data))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.aggiorna_ultima_data);}
			   if(ris.equals(getResources().getString(R.string.aggiorna_tutto))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.aggiorna_tutto);}
		   }
		   // step 5 indica all'utente che deve scegliere in base alla lingua
		   else if(step==5)
		   {
			   // Builds "<choose language>: <Italian>, <English>" from resources, so the prompt
			   // follows the current locale.
			   instruction = getResources().getString(R.string.scegli_la_lingua)+": "+getResources().getString(R.string.italiano)+", "+getResources().getString(R.string.inglese);
		   }
		   // step 6 indica all'utente in che lingua vuole l'applicazione
		   else if(step==6)
		   {
			   if(ris.equals(getResources().getString(R.string.italiano))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.italiano);}
			   if(ris.equals(getResources().getString(R.string.inglese))){instruction = getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.inglese);}
		   }
		   
		   // step 7 indica all'utente una azione specifica
		   else if(step==7)
		   {
			   // Unlike steps 2, 4 and 6, this appends any ris, such as the back or close label.
			   instruction = getResources().getString(R.string.hai_selezionato_opzione)+ris;
		   }
		   
		   return instruction;
	}
	
	/**
	 * Porta la stringa in formato standard (minuscole, abbreviazioni espanse, senza punteggiatura)
	 * */
	public static String standardize_text(String string_to_check)
	{
		String ris = (string_to_check.toLowerCase());
		 
		// The leading space lets the " s." patterns match a word at the very start; substring(1)
		// removes it at the end.
		ris = " "+ris;
		// Vowel-specific forms run before the general " s. " rules. For example, "S. Andrea"
		// becomes " s. andrea", then " sant'andrea", while "S. Pietro" falls through to " san
		// pietro".
		ris = ris.replace(" s. a", " sant'a");
		ris = ris.replace(" s.a", " sant'a");
		ris = ris.replace(" s. e", " sant'e");
		ris = ris.replace(" s.e", " sant'e");
		ris = ris.replace(" s. i", " sant'i");
		ris = ris.replace(" s.i", " sant'i");
		ris = ris.replace(" s. o", " sant'o");
		ris = ris.replace(" s.o", " sant'o");
		ris = ris.replace(" s. u", " sant'u");
		ris = ris.replace(" s.u", " sant'u");
		ris = ris.replace(" s. ", " san ");
		ris = ris.replace(" s.", " san ");
		ris = ris.replace(" mass. ", " masseria ");
		ris = ris.replace(" mass.", " masseria ");
		ris = ris.replace(" p.to ", " punto ");
		ris = ris.replace(" c.da ", " contrada ");
		// An apostrophe accent becomes an accented letter only when a space follows it.
		ris = ris.replace("a' ", "à "); ris = ris.replace("e' ", "è "); ris = ris.replace("i' ", "ì "); ris = ris.replace("o' ", "ò "); ris = ris.replace("u' ", "ù ");
		// Punctuation is removed only after the abbreviations, which need their dots to be
		// recognized.
		ris = ris.replace(".", ""); ris = ris.replace(",", ""); ris = ris.replace("\"", "");
		ris = ris.replace("-", ""); ris = ris.replace("_", ""); ris = ris.replace("/", ""); ris = ris.replace("(", ""); ris = ris.replace(")", ""); ris = ris.replace("<", ""); ris = ris.replace(">", "");
		ris= ris.substring(1);

		return ris;
	}
	
	/**
	  * Ferma e rilascia TextToSpeech
	  * */
	public void Shut() {
        // After shutdown the instance cannot speak, so a new TextToSpeech must be created, as
        // Toggle does.
        if (tts != null) 
        {
            tts.stop();
            tts.shutdown();
        }
	}
	
	/**
	  * Rilascia TextToSpeech e il receiver alla distruzione dell'activity
	  * */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the engine and then unregisters the receiver registered in onCreate.
		Shut();
		unRegisterBaseActivityReceiver();
	}
	
	/**
	  * Ferma la sintesi vocale quando l'activity non e' piu' visibile
	  * */
	@Override
	public void onStop()
	{
		super.onStop();
		// Clearing the wait state and forcing Audio "OFF" lets any pending wait loop exit. onres
		// makes onResume reload the real setting from file.
		finish_speak=true;
		Audio="OFF";
		tts.stop();
		onres=true;
	}
}
