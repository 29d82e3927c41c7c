/*
 * Loads routes and points of interest from '#'-separated text files on external storage, draws
 * them on a Google map as markers and randomly coloured polylines, and layers a spoken menu on top
 * when audio is ON. onCreate reads the audio and language settings, parses each route file into
 * the shared maps and lists, and wires info-window clicks to dialogs. AsyncSpeak,
 * audio_instructions and Ascolta speak a prompt and then launch speech recognition, whose result
 * arrives in onActivityResult and is matched against menu words, route names or POI names. The
 * field level records which spoken menu is active, and Speak and onUtteranceCompleted share
 * finish_speak, which every wait loop polls.
 */
package com.example.pointofinterests;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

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
import java.util.Random;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends AppBaseActivity implements TextToSpeech.OnInitListener,
TextToSpeech.OnUtteranceCompletedListener{
	
	public long lastGPStoast = 0;
	/**
	 * Set when a spoken number matches at level 3 or level 4; each is read right after the search
	 * loop and reset to false, so every recognition starts clean.
	 */
	boolean foundpath=false;
	boolean foundpoi=false;
	/**
	 * Set by istruzione(3) when the chosen route has no points of interest; audio_instructions
	 * reads it, clears it and returns to the route list instead of listening.
	 */
	boolean no_elements=false;
	/**
	 * Cleared by Speak and set by onUtteranceCompleted on the engine's thread; volatile so the
	 * busy-wait loops running on other threads see the change.
	 */
	public volatile boolean finish_speak=true;
	/**
	 * True after the activity starts another screen or stops; onResume uses it to re-read the
	 * audio setting and restart the spoken menu.
	 */
	public boolean onres=false;
	protected static final int RESULT_SPEECH = 1;
	/**
	 * Default position, used for the user marker until a GPS fix arrives and compared with the
	 * intent coordinates to choose the first camera view.
	 */
	public double latitude = 40.46063 ;
	public double longitude =  17.2577;	
	/**
	 * suffix selects the language subfolder for route files, lingua drives TTS and recognition
	 * locale, and percorso holds the route name chosen in the navigation menu.
	 */
	public String suffix="",lingua="ITALIANO",percorso="";
	public String [] suffissoFold={"/IT","/EN"};
	public String Audio="OFF";
	/**
	 * Map marker id to POI id, so an info-window click can find the POI behind a marker.
	 */
	public HashMap<String, String> IDMarker=new HashMap<String, String>();
	/**
	 * Map marker id to step key "<stepId>@<routeIndex>" for the info markers placed at step
	 * midpoints.
	 */
	public HashMap<String, String> InfoSteps=new HashMap<String, String>();
	public HashMap<String, String> POIdescr=new HashMap<String, String>();
	public HashMap<String, String> POItype=new HashMap<String, String>();
	public HashMap<String, LatLng> POIcoord=new HashMap<String, LatLng>();
	/**
	 * Keys are "<stepId>start@<l>" and "<stepId>end@<l>", where l is the route's position in the
	 * ID list, so equal step ids in different routes do not collide.
	 */
	public HashMap<String, LatLng> STEPcoord=new HashMap<String, LatLng>();
	/**
	 * Step keys here and in the next two maps are "<stepId>@<l>", the same key stored in IDSTEPS
	 * and InfoSteps.
	 */
	public HashMap<String, LatLng> STEPinfocoord=new HashMap<String, LatLng>();
	public HashMap<String, String> STEPinfo=new HashMap<String, String>();
	public HashMap<String, String> STEPdescription=new HashMap<String, String>();
	public ArrayList<String> IDPOI=new ArrayList<String>();
	public ArrayList<String> IDSTEPS=new ArrayList<String>();
	public ArrayList<String> ITEMS=new ArrayList<String>();
	/**
	 * Parallel lists refilled by istruzione(3): the entry at a given index in AudioDescrizioniPOI
	 * belongs to the POI id at that index in AudioIDPOI.
	 */
	public ArrayList<String> AudioDescrizioniPOI=new ArrayList<String>();
	public ArrayList<String> AudioIDPOI=new ArrayList<String>();
	/**
	 * Routes whose name matched the level-1 utterance, with their centre coordinates at the same
	 * index; level 3 picks from them by spoken 1-based number.
	 */
	public ArrayList<String> arraypath=new ArrayList<String>();
	public ArrayList<LatLng> arraypath_centralcoord=new ArrayList<LatLng>();
	/**
	 * POI names matched at level 2, picked from by spoken number at level 4.
	 */
	public ArrayList<String> arraypoi=new ArrayList<String>();
	/**
	 * Spoken command words in the order home, back, audio off, close, repeat; onActivityResult
	 * tests them in this order before any route or POI name.
	 */
	public String [] opzioni=new String[5];

    /**
     * Parallel lists: index i holds the upper-cased name and centre of the i-th route file that
     * loaded with content.
     */
    public List<String> Summary = new ArrayList<String>();
    public List<LatLng> CentralCoord =new ArrayList<LatLng>();

	/**
	 * Filled from the "parametro" extra; without it both stay 0.0.
	 */
	public double latitudep,longitudep ;
    /**
     * Set when an info window is clicked and read later by the dialog callbacks, so it must still
     * hold the same key when a button is pressed.
     */
    public String pressed_marker="";
    public String You_id="";
	public LatLng You;
	public LatLng Perco;
    /**
     * Held so the anonymous listeners below can build dialogs on this activity.
     */
    public final Context context = this;
    public Marker marker,markerYou;
    public CharSequence [] summaries;
	/**
	 * The route or POI name just chosen by voice; istruzione(2), (3) and (4) build their text from
	 * it.
	 */
	public String ris="";

    private GoogleMap map; 
    private LocationClient mLocationClient;
    private TextToSpeech tts;
    boolean supported;
	/**
	 * Active spoken menu: 1 route names, 2 POI names of route ris, 3 numbered route choice, 4
	 * numbered POI choice.
	 */
	public int level=1;
	private String providerId = LocationManager.GPS_PROVIDER;
	/**
	 * Registered in onResume and removed in onPause, so GPS fixes arrive only while the activity
	 * is in the foreground.
	 */
	private LocationListener myLocationListener = new LocationListener() {

		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			// Any status other than AVAILABLE, including temporarily unavailable, shows the
			// not-available toast.
			if(status!= LocationProvider.AVAILABLE){ 
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.non_disponibile), Toast.LENGTH_SHORT).show();
			}
		}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}

		// Each fix replaces the user marker and updates latitude/longitude used for navigation
		// links.
		public void onLocationChanged(Location location) {
			updateLocationData(location);
		}    	
	};	

    @SuppressLint("SdCardPath") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
    		// The file must hold exactly ON or OFF; an empty or missing file gives OFF and any
    		// other text leaves Audio at its current value.
    		String Audiofile = readFileAsString("/sdcard/Epulia/Audio.txt");
    		if(Audiofile.equals("")){
    		Audio="OFF";}
    		else{
    		   if(Audiofile.equals("OFF" )){
    			   Audio="OFF";	
    		    }else if(Audiofile.equals("ON" )){
    			   Audio="ON";
    		    }
    		}
    	}catch(Exception exc){}
        // The local lingua here shadows the field, which is set later from the same file; a value
        // other than ITALIANO or ENGLISH leaves suffix empty and the locale unchanged.
        try {
        	Configuration c=new Configuration(getResources().getConfiguration());
    		String lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
            if(lingua.equals("")){
            	suffix=this.suffissoFold[0];
            	c.locale = Locale.ITALIAN;
            }else{
            	if(lingua.equals("ITALIANO")){
            	suffix=this.suffissoFold[0];
            	c.locale = Locale.ITALIAN;
                }else{
                	if(lingua.equals("ENGLISH")){
                	suffix=this.suffissoFold[1]; 	
                	c.locale = Locale.US;
                   }
                }
            }
            // The configuration is updated before setContentView and before opzioni is filled, so
            // the layout and the command words use the chosen locale.
            getResources().updateConfiguration(c,getResources().getDisplayMetrics());
        } catch (Exception e) {
        }
        setContentView(R.layout.main);
        opzioni[0]=getResources().getString(R.string.home);
        opzioni[1]=getResources().getString(R.string.indietro);
        opzioni[2]=getResources().getString(R.string.disattiva_audio);
        opzioni[3]=getResources().getString(R.string.chiudi);
        opzioni[4]=getResources().getString(R.string.ripeti);
        
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
		
        try{
			  // The extra has the form "lat#lng#routeName"; "40.5#17.2#ROUTE A" gives latitudep
			  // 40.5, longitudep 17.2 and percorso "ROUTE A". A missing or malformed value is
			  // ignored, leaving zeros and an empty route name.
			  Bundle extras = getIntent().getExtras();
			  if(extras !=null){
			      String parametro = extras.getString("parametro");
			      String [] temp=parametro.split("#");
			      latitudep=Double.parseDouble(temp[0]);
			      longitudep=Double.parseDouble(temp[1]);
			      percorso=temp[2];
			      Log.d("PPPPPP", latitudep+"%%"+longitudep);
				  }
				  }catch(Exception w){}
		
		You=new LatLng(latitude,longitude);
		Perco=new LatLng(latitudep,longitudep);

        map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
        mLocationClient = new LocationClient(this);
		map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		try {	
			// A missing or empty file yields the empty string from readFileAsString; the warning
			// dialog is shown but parsing still runs, and splitting "" gives one element so the
			// loop below runs zero times.
			final String TestoIDPercorsi = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");
	       if(TestoIDPercorsi=="")
	       {           
	              AlertDialog.Builder builder = new AlertDialog.Builder(this);
	              builder.setTitle(getResources().getString(R.string.attenzione));
	              builder.setIcon(R.drawable.alert_icon);
	              builder.setCancelable(true);
	              builder.setMessage(getResources().getString(R.string.nessun_percorso));
	              builder.setPositiveButton("Ok",
	                new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int id) {
	              dialog.dismiss();
	              }
	              }
	              );
	             builder.show();
	       }
			// The loop stops one short of the array length, so the last element of the split is
			// never loaded; "3#7#9" loads routes 3 and 7.
			final String [] IDPercorso=TestoIDPercorsi.split("#");
			for(int l=0;l<IDPercorso.length-1;l++){
			final String TestoPercorso = readFileAsString("/sdcard/Epulia"+suffix+"/Percorso"+IDPercorso[l]+".txt");
			if(!TestoPercorso.equals("")){
				ArrayList<String> IDSTEPS2=new ArrayList<String>();
				// The first '#' field is the header "name|lat|lng"; every later field is one POI
				// or step record.
				String [] temp=TestoPercorso.split("#");
				String [] info_generiche = temp[0].split("\\|");
				Summary.add(info_generiche[0].toUpperCase());
				CentralCoord.add(new LatLng(Double.parseDouble(info_generiche[1]),Double.parseDouble(info_generiche[2])));
				for(int j=1;j<temp.length;j++){
					Log.d("RIGA_"+j+"_"+IDPercorso[l], temp[j]);
				// A record whose first two characters contain 'P' is read as
				// "?|id|description|lat|lng|type"; a record shorter than two characters or with
				// fewer fields throws and ends loading of all later routes.
				if(temp[j].substring(0, 2).contains("P")){//POI
						String [] POI = temp[j].split("\\|");
						String id=POI[1];
						String description=POI[2];
						LatLng coord=new LatLng(Double.parseDouble(POI[3]),Double.parseDouble(POI[4]));
						String type=POI[5];
					    POIdescr.put(id, description);
					    POItype.put(id, type);
					    POIcoord.put(id, coord);
					    IDPOI.add(id);
					    // ITEMS entries are "PATHNAME|type|description|lat|lng|id", the name upper-cased
					    // as in Summary. The navigation menu and istruzione(3) split them by these
					    // positions.
					    ITEMS.add(info_generiche[0].toUpperCase()+"|"+type+"|"+description+"|"+POI[3]+"|"+POI[4]+"|"+id);
						// Types are compared with localized resource strings, so the file text
						// must match the current language; road signs get no marker, and an
						// unknown type also gets none while still being stored in the maps and
						// ITEMS.
						if(type.equals(getResources().getString(R.string.segnaletica_stradale))){
							
						}else{
						if(type.equals(getResources().getString(R.string.punto_di_interesse))){
						    marker = map.addMarker(new MarkerOptions()
									.position(coord)
									.title(type)
									.snippet(description)
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.mobilecoverage_icon)));
							// Only markers recorded here open the POI options dialog on click.
							IDMarker.put(marker.getId(), id);	
						}else{
							if(type.equals(getResources().getString(R.string.struttura_di_interesse))){
							    marker = map.addMarker(new MarkerOptions()
										.position(coord)
										.title(type)
										.snippet(description)
										.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_poi)));
								IDMarker.put(marker.getId(), id);
							}else{
								if(type.equals(getResources().getString(R.string.punto_di_servizio))){
								    marker = map.addMarker(new MarkerOptions()
											.position(coord)
											.title(type)
											.snippet(description)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_point)));
									IDMarker.put(marker.getId(), id);	
								}
							}
						}
					}			
				}
				// Tested independently of the POI check, so a record with both 'P' and 'S' in its
				// first two characters is parsed both ways; step records need 18 '|' fields.
				if(temp[j].substring(0, 2).contains("S")){//STEP		
						String [] STEP = temp[j].split("\\|");
					    LatLng coord1=new LatLng(Double.parseDouble(STEP[1]),Double.parseDouble(STEP[2]));
					    LatLng coord2=new LatLng(Double.parseDouble(STEP[3]),Double.parseDouble(STEP[4]));
					    // Midpoint of the step, where its info marker goes: ends (40.0, 17.0) and
					    // (40.2, 17.4) give (40.1, 17.2).
					    LatLng infocoord=new LatLng((coord1.latitude+coord2.latitude)/2,(coord1.longitude+coord2.longitude)/2);
					    STEPinfocoord.put(STEP[0]+"@"+l, infocoord);
					    STEPcoord.put(STEP[0]+"start@"+l, coord1);
					    STEPcoord.put(STEP[0]+"end@"+l, coord2);
						String STEPdistance = STEP[5];
						String STEPduration=STEP[6];
						String STEPdepth=STEP[7];
						String STEPgradient=STEP[8];
						String STEPphoto = STEP[9];
						String STEPaccomodations = STEP[10];
						String STEPgroceries = STEP[11];
						String STEPfountains=STEP[12];
						String STEPshaded_areas=STEP[13];
						String STEPmobile_coverage=STEP[14];
						String STEPtype=STEP[15];
						String STEPtravel_mode=STEP[16];
						String STEPhtml_instructions=STEP[17];
						// The info text lists only fields that are not the literal "null"; travel
						// mode is also skipped when it is "0". Type "gravel" and distance "350"
						// give the type line then the distance line, each ending in a newline.
						String STEPinformation="";
						if(!STEPtype.equals("null")){
							STEPinformation=getResources().getString(R.string.tipo_tratto)+" "+STEPtype+"\n";
						}
						if(!STEPdistance.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.distanza_in_metri)+" "+STEPdistance+"\n";
						}
						if((!STEPtravel_mode.equals("null")) && (!STEPtravel_mode.equals("0")))	{
							STEPinformation=STEPinformation+getResources().getString(R.string.percorrenza)+" "+STEPtravel_mode+"\n";
						}
						if(!STEPaccomodations.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.alloggi)+"\n";
						}
						if(!STEPgroceries.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.alimentari)+"\n";
						}
						if(!STEPfountains.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.fontane)+"\n";
						}
						if(!STEPshaded_areas.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.zone_ombra)+"\n";
						}
						if(!STEPmobile_coverage.equals("null")){
							STEPinformation=STEPinformation+getResources().getString(R.string.copertura_cellulare)+" "+STEPmobile_coverage+"\n";
						}
					    STEPinfo.put(STEP[0]+"@"+l, STEPinformation);
					    IDSTEPS.add(STEP[0]+"@"+l);
					    // Start and end of every step in file order; the polyline visits them in
					    // that order, so consecutive steps are joined end to start.
					    IDSTEPS2.add(STEP[0]+"start@"+l);
					    IDSTEPS2.add(STEP[0]+"end@"+l);			
						String id_=STEP[0]+"@"+l;
                      // Stored as "instructions#photo" for InfoStep; steps without usable
                      // instructions get no view button in their dialog.
                      if(!STEPhtml_instructions.equals("") && !STEPhtml_instructions.equals("null")){ 	
					     STEPdescription.put(id_,STEPhtml_instructions+"#"+STEPphoto);
                      }
						marker = map.addMarker(new MarkerOptions()
						        .position(infocoord)
						        .title(getResources().getString(R.string.percorso)+" "+info_generiche[0].toUpperCase())
						        .snippet(STEPtype+", "+STEPdistance+" m")
						        .icon(BitmapDescriptorFactory.fromResource(R.drawable.info_point)));	
						// Step info markers are told apart from POI markers by this map in the
						// click listener.
						InfoSteps.put(marker.getId(), id_);	
				}//end STEP
				
		    }//end for 
				// One polyline per route file, seven pixels wide, with a random RGB colour each
				// run.
				PolylineOptions polyline = new PolylineOptions().width(7);
				Random rand= new Random();
		        polyline.color(Color.rgb(rand.nextInt(256),rand.nextInt(256),rand.nextInt(256)));
				for(int i=0;i<IDSTEPS2.size();i++){
					String id_=IDSTEPS2.get(i);
					polyline.add(STEPcoord.get(id_));
					Log.d("STTTTEE", "> "+STEPcoord.get(id_));
				}
		        map.addPolyline(polyline);
			}//end if
			}//end for
			
		} catch (Exception exc) {
			 // Any parse failure stops the rest of loading; routes already read keep their
			 // markers, lines and list entries.
			 Toast.makeText(getBaseContext(),getResources().getString(R.string.errore_caricamento_percorsi),Toast.LENGTH_LONG).show();	 
             Log.e("EXCEPTION","> "+exc);		
		}	
		
		map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {
	        @Override
	        public void onInfoWindowClick(Marker marker) {            
	            // Step markers open an info dialog, POI markers an options dialog, and the user
	            // marker is in neither map so its click does nothing.
	            if(InfoSteps.containsKey(marker.getId())){
	            pressed_marker=InfoSteps.get(marker.getId());
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setTitle(getResources().getString(R.string.info_percorso));
				alertDialogBuilder.setIcon(R.drawable.info_point);										 		    		            
			    alertDialogBuilder.setMessage(STEPinfo.get(pressed_marker));
			    // set dialog message
			    alertDialogBuilder
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.chiudi),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				  }
				);
                 if(STEPdescription.containsKey(pressed_marker)){
				alertDialogBuilder.setNegativeButton(getResources().getString(R.string.visualizza),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						   dialog.cancel();
						   // Before leaving, onres is set so onResume restarts the spoken menu,
						   // and audio is silenced in memory only; onResume re-reads the setting
						   // from the file.
						   onres=true;
						   Audio="OFF";
					        tts.stop(); 	
						Intent i = new Intent(getApplicationContext(), InfoStep.class);									
						String parameter=STEPdescription.get(pressed_marker);
						i.putExtra("parametro", parameter);
						startActivity(i);
					}
				  });}
				//create alert dialog
			    AlertDialog alertDialog = alertDialogBuilder.create();						    		 
			    // show it
			    alertDialog.show();						            	
	            }
	            else{
	            	if(IDMarker.containsKey(marker.getId())){
	            	pressed_marker=IDMarker.get(marker.getId());	
	            	CharSequence[] options = {getResources().getString(R.string.info_e_galleria), getResources().getString(R.string.navigazione)};
					AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
					builder3.setTitle(getResources().getString(R.string.scegli_opzione));
					builder3.setIcon(R.drawable.opzz);
					builder3.setCancelable(true);
					builder3.setItems(options, new DialogInterface.OnClickListener() {
			    	    @Override
			    	    public void onClick(DialogInterface dialog, int which) {	    	    
			    	        // Option 0 opens Info with "poiId#description", option 1 hands off to
			    	        // the external maps app.
			    	        if(which==0){
			    	        	dialog.cancel();
			    	        	Audio="OFF";
			    		        tts.stop();
			    	        	onres=true;
								  Intent i = new Intent(getApplicationContext(), Info.class);
								  String parameter=pressed_marker;
								  parameter=parameter+"#"+POIdescr.get(pressed_marker);
								  i.putExtra("parametro", parameter);
								  startActivity(i);
			    	        }else{
			    	        	if(which==1){
			    	        		dialog.cancel();
			    	        		onres=true;
			    	        	    Audio="OFF";
			    		        	tts.stop();
			    	        	    // The navigation link uses the latest known position as start
			    	        	    // and the POI as destination, launched in a new task.
			    	        	    LatLng punto=POIcoord.get(pressed_marker);
			    	        	    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
			    	        	    Uri.parse("http://maps.google.com/maps?saddr="+latitude+","+longitude+"&daddr="+punto.latitude+","+punto.longitude));
			    	        	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	        	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
			    	        	    intent.setClassName("com.google.android.apps.maps",
			    	    	                "com.google.android.maps.MapsActivity");
			    	        	    startActivity(intent);
			    	        	}
			    	        }
			    	    }
			    	});
					builder3.show();
	            }
	            }
	        }
	    });
		   // With no intent extra Perco is (0, 0); the overview at zoom 7 is used only when the
		   // passed point equals the current position, otherwise the camera goes to the passed
		   // point at zoom 14.
		   if ((latitudep==latitude) && (longitude==longitudep)){  
		        map.animateCamera(CameraUpdateFactory.newLatLngZoom(You, 7), 2000, null);
		  } else { 
		        map.animateCamera(CameraUpdateFactory.newLatLngZoom(Perco, 14), 2000, null);
		  }
		   try{

				// The field lingua is set here: only ENGLISH selects English, anything else
				// Italian.
				String Lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
			  
				if(Lingua.equals("")){
				lingua="ITALIANO";
				}else{
					if(Lingua.equals("ENGLISH")){
					lingua="ENGLISH";	
				   }else{
					   lingua="ITALIANO";
					}
				
				}
		   }catch(Exception exc){
		   }	
		   // onInit calls setLanguage again once the engine reports it is ready.
		   tts = new TextToSpeech(this, this);
		   if(lingua.equals("ITALIANO")){
		     tts.setLanguage(Locale.ITALY);
		 	 }else{
		 		tts.setLanguage(Locale.US);
		 	}
		   // AsyncSpeak waits six seconds off the UI thread and then speaks the route list and
		   // starts listening.
		   if(Audio.equals("ON")){
             new AsyncSpeak().execute();
           } 
    }

    @Override public void onInit(int status) {
        // The utterance listener is registered only on successful init, and every wait loop on
        // finish_speak depends on it firing.
        if (status == TextToSpeech.SUCCESS) {
            int result;
            if(lingua.equals("ITALIANO")){
                result = tts.setLanguage(Locale.ITALY);
            }
            else{
                result = tts.setLanguage(Locale.US);
            }
            if (result == TextToSpeech.LANG_MISSING_DATA ||
                result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
                supported = false;}
            else{
                supported = true;}
            tts.setOnUtteranceCompletedListener(this);
        } else {
            Log.e("TTS", "Initilization Failed!");
            supported = false;
        }
    }
    
    /**
     * Handles recognition results: commands first, then names or numbers depending on level.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data){
      super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case RESULT_SPEECH: {
          if (resultCode == RESULT_OK && null != data) {
           // Only the first and most likely transcription is examined.
           ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS); 
           // A command matches when similarity with its standardized word exceeds 0.7 or the
           // utterance contains it; "home" against "hom" has edit distance 1 over length 4, giving
           // 0.75, which matches.
           if((similarity(standardize_text(opzioni[0]),text.get(0))>0.7)||(text.get(0).contains(standardize_text(opzioni[0])))){
        	   Speak(getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.home));
        	   // Waits for the confirmation phrase to end before switching screens.
        	   while((finish_speak==false) && (Audio.equals("ON"))){}
        	   onres=true;
        	   try{
         			Intent openHome= new Intent(this, Home.class);
                    openHome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
         			startActivity(openHome);
         		}catch(Exception exc){
         			  Intent i = new Intent(getApplicationContext(), Home.class);
         			  startActivity(i);
         		}
        	   finish();
		
            }else{
            	if((similarity(standardize_text(opzioni[1]),text.get(0))>0.7)||(text.get(0).contains(standardize_text(opzioni[1])))){ 
            		Speak(getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.indietro));
            		while((finish_speak==false) && (Audio.equals("ON"))){} 
            		// At level 1 "back" leaves to Home; at levels 2 to 4 it returns to level 1 and
            		// restarts the route list after AsyncSpeak's delay.
            		if(level==1){
            			onres=true;
            			try{
                 			Intent openHome= new Intent(this, Home.class);
                            openHome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                 			startActivity(openHome);
                 		}catch(Exception exc){
                 			  Intent i = new Intent(getApplicationContext(), Home.class);
                 			  startActivity(i);
                 		}
            			finish(); 	
            		}else{
            			if(level==2){
            				level=1;
            	            new AsyncSpeak().execute();
            			}else{
            				if(level==3){
            					level=1;
            		            new AsyncSpeak().execute();
            					}
            					else{
            						if(level==4){
            			            level=1;
            			            new AsyncSpeak().execute();	
               						}
            					}
            			}
            		} 
            	}else{
            		if((similarity(standardize_text(opzioni[2]),text.get(0))>0.7)||(text.get(0).contains(standardize_text(opzioni[2])))){
            			Speak(getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.disattiva_audio));
            			while((finish_speak==false) && (Audio.equals("ON"))){}	
            			// Audio becomes "OFF" just below, so the wait loop after the write ends
            			// without waiting for this phrase to finish.
            			Speak("audio off");
        	  		    // The setting is written to the file so onResume and later launches read
        	  		    // OFF; Audio and level change only when the storage root is writable.
        	  		    File root = Environment.getExternalStorageDirectory();	
        		        try {
        		      	BufferedWriter fw = new BufferedWriter(new FileWriter(new File ("/sdcard/Epulia/Audio.txt"), false)); 
        		        if(root.canWrite()){
        		           fw.write("OFF");
        		           fw.close();
        		           Audio="OFF";
        		         level=1; 
                         }
        		        } catch (IOException e) { 
        		          }
        		        while((finish_speak==false) && (Audio.equals("ON"))){} 
                        Shut();		
            		}else{
            		if((similarity(standardize_text(opzioni[3]),text.get(0))>0.7)||(text.get(0).contains(standardize_text(opzioni[3])))){
            			      Speak(getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.chiudi));
                    		   while((finish_speak==false) && (Audio.equals("ON"))){} 
            				  // Provided by AppBaseActivity.
            				  closeAllActivities();
            		}else{
            			if((similarity(standardize_text(opzioni[4]),text.get(0))>0.7)||(text.get(0).contains(standardize_text(opzioni[4])))){
                  			   Speak(getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.ripeti));
                       		   while((finish_speak==false) && (Audio.equals("ON"))){} 
                       		 // Repeat replays the current prompt for levels 1 to 3; level 4 has no
                       		 // repeat prompt.
                       		 if(level==1){
            				  audio_instructions(istruzione(1));
                       		 }else{
                       			 if(level==2){
                    				  audio_instructions(istruzione(3));
                    				 }else{
                    					 if(level==3){
                                          audio_instructions(istruzione(5));
                    					}
                    				}
                       		 }	  
            		     }else{
            			// Every route whose standardized name matches is collected; none
            			// re-prompts, exactly one selects it, and several lead to the numbered
            			// choice at level 3.
            			if(level==1){
            				arraypath.clear();
            				arraypath_centralcoord.clear();
            				for(int j=0;j<Summary.size();j++){
            				if((similarity(standardize_text(Summary.get(j)),text.get(0))>0.7)||(text.get(0).contains(standardize_text(Summary.get(j))))){
            					arraypath.add(Summary.get(j));
            					arraypath_centralcoord.add(CentralCoord.get(j));
            				}
            				}
            				
                            if(arraypath.size() < 1){
                            Speak(getResources().getString(R.string.risposta_non_acquisita));
                            audio_instructions(istruzione(1));
                        	}else{
            				if(arraypath.size() == 1){
                            ris=arraypath.get(0);
                		       try{
             				   // Zooms to the route, then pauses three seconds before announcing
             				   // the choice and the POI list.
             				   map.animateCamera(CameraUpdateFactory.newLatLngZoom(arraypath_centralcoord.get(0), 14), 2000, null);
         					   final long start = System.currentTimeMillis();
         					   while((System.currentTimeMillis() - start)/1000 < 3){}
         					   }catch(Exception exc){}
                		    Speak(istruzione(2));    
                		    level=2;	
                		    audio_instructions(istruzione(3));    
            				}
            				else{ 
            				audio_instructions(istruzione(7)); 
                            level=3;	
                            }
            				}
            		}else{
            			if(level==2){ 
            			// Matched against the names istruzione(3) loaded for route ris; the same
            			// none, one or several rule applies as for routes.
            			arraypoi.clear();
            			for(int j=0;j<AudioDescrizioniPOI.size();j++){
                    	if((similarity(standardize_text(AudioDescrizioniPOI.get(j)),text.get(0))>0.7)||(text.get(0).contains(standardize_text(AudioDescrizioniPOI.get(j))))){
            				arraypoi.add(AudioDescrizioniPOI.get(j));
                        }
            			}
            			
            			if(arraypoi.size() < 1){
                            Speak(getResources().getString(R.string.risposta_non_acquisita));
                            audio_instructions(istruzione(3));
                        	}else{
            			if(arraypoi.size() == 1){
                            ris=arraypoi.get(0);
                            Speak(istruzione(4));
                     	    Intent i = new Intent(getApplicationContext(), Info.class);
							// Finds the matched name's index to fetch its POI id from the parallel
							// list; q stays 0 if no exact name is found.
							int q=0;
                			for(int h=0;h<AudioDescrizioniPOI.size();h++){
                				if(ris.equals(AudioDescrizioniPOI.get(h))){
                				 q=h; break;
                			}}					
     						String parameter=AudioIDPOI.get(q)+"#"+AudioDescrizioniPOI.get(q);
     						i.putExtra("parametro", parameter);
     						while((finish_speak==false) && (Audio.equals("ON"))){}
     						startActivity(i);
            			}
                        else{
               		    audio_instructions(istruzione(8));
                        level=4;	
                        }
            			}
                        }else{ 
                     				if(level==3){ 
                                        int j=1;
                     				// Numbers 1 to list size are tried in order, as digits or as
                     				// words from Int2Str, and the first match wins: with three
                     				// routes, "2" fails for 1 and matches 2, while "12" contains
                     				// "1" and picks route 1.
                     				while(j<arraypath.size()+1){
            							Log.e("CIAO_PATH",Integer.toString(j)+"///"+text.get(0));
            							if((similarity(Integer.toString(j),text.get(0))>0.7)||(text.get(0).contains(Integer.toString(j)))||
            									(similarity(Int2Str(j), text.get(0))>0.7)||(text.get(0).contains(Int2Str(j))))
            							{
                            				ris=arraypath.get(j-1);
            								foundpath=true;											
            					       		try{
                         				    map.animateCamera(CameraUpdateFactory.newLatLngZoom(arraypath_centralcoord.get(j-1), 14), 2000, null);
                     					    final long start = System.currentTimeMillis();
                     					    // Seven-second pause after zooming, before the choice
                     					    // is announced.
                     					    while((System.currentTimeMillis() - start)/1000 < 7){}
                     					    }catch(Exception exc){}
                            				Speak(istruzione(2));
                            				level=2;
                            				audio_instructions(istruzione(3));
                                            break;
            							}else{j=j+1;}
            							}
                     				if(foundpath==false){
                     	            Speak(getResources().getString(R.string.risposta_non_acquisita));
                     	            audio_instructions(istruzione(7));
                     				}
                                    // Reset so the next level-3 answer starts without a stale
                                    // match.
                                    foundpath=false;
                     	    }else{
                     	    	if(level==4){
                     	    		int j=1;
                     	    		// Same numbered matching as level 3, over the POIs collected
                     	    		// at level 2.
                     	    		while(j<arraypoi.size()+1){
                    	            if((similarity(Integer.toString(j),text.get(0))>0.7)||(text.get(0).contains(Integer.toString(j)))||
                    	            		(similarity(Int2Str(j), text.get(0))>0.7)||(text.get(0).contains(Int2Str(j))))
                    	            {
                    	                
                    	                ris=arraypoi.get(j-1);
                    	                foundpoi=true;
                    	                Speak(istruzione(4));
                    	                Intent i = new Intent(getApplicationContext(), Info.class);
        								int q=0;
        	                			for(int h=0;h<AudioDescrizioniPOI.size();h++){
        	                				if(ris.equals(AudioDescrizioniPOI.get(h))){
        	                				 q=h; break;
        	                			}}					
         								String parameter=AudioIDPOI.get(q)+"#"+AudioDescrizioniPOI.get(q);
         								i.putExtra("parametro", parameter);
         								while((finish_speak==false) && (Audio.equals("ON"))){}
         								startActivity(i);
                    							break;
                    	            }else{j=j+1;}
                    	            }
                    	    		if(foundpoi==false){
                            		Speak(getResources().getString(R.string.risposta_non_acquisita));
                            		audio_instructions(istruzione(8));
                     				}
                                    foundpoi=false;
                    	        }
                     	    }
            }}}}}}}
          }
        }
        break;
      } 
    } 
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_home:
            	onres=true;	
				try{
    					Intent openHome= new Intent(this, Home.class);
                        openHome.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    					startActivity(openHome);
    				}catch(Exception exc){
    					  Intent i = new Intent(getApplicationContext(), Home.class);
    					  startActivity(i);
    				}
				finish();
                return true;
                
            case R.id.menu_ar:
            	onres=true;
  			  	try{
 	 			Intent openDemo= new Intent(this, Demo.class);
                openDemo.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
 	 			startActivity(openDemo);
 	 		}catch(Exception exc){
 	 			Intent i = new Intent(getApplicationContext(), Demo.class);
				startActivity(i);
 	 		}
                return true;
                
            case R.id.menu_naviga:
        	
            	// Snapshot of route names; a dialog index indexes both summaries and CentralCoord.
            	summaries = Summary.toArray(new CharSequence[Summary.size()]);	
            	// When the current route is the upper-cased "all routes" label, the menu goes
            	// straight to route choice; otherwise it offers categories for the current route.
            	if(percorso.equals(getResources().getString(R.string.tutti_i_percorsi).toUpperCase())){
            		
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
		       builder.setTitle(getResources().getString(R.string.scegli_il_percorso));
			   builder.setIcon(R.drawable.logo_icon);
			   builder.setCancelable(true);
	           builder.setItems(summaries, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {	    	    
	        	   
            	percorso=(String) summaries[which];          	
                dialog.cancel();
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(CentralCoord.get(which), 14), 2000, null);    
	    	    }
	    	});
	           builder.show();
            
	           
	           
            	}else{
            		
            final CharSequence[] items = {getResources().getString(R.string.punti_di_interesse),getResources().getString(R.string.strutture_ricettive),getResources().getString(R.string.punti_di_servizio),getResources().getString(R.string.cambia_percorso)};
            AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
	 		builder2.setTitle(percorso);
	 	 	builder2.setIcon(R.drawable.percorso_icon);
	 	 	builder2.setCancelable(true);
	 	 	builder2.setItems(items, new DialogInterface.OnClickListener() {
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {	    	    
	    	        dialog.cancel();
	    	        
	    	        ArrayList<String> DescrizioniPOI=new ArrayList<String>();
					ArrayList<LatLng> CoordinatePOI=new ArrayList<LatLng>();
		        	 String scelta="";

	    	        // Positions 0 to 2 map to the POI type strings used in the route files;
	    	        // position 3 switches route.
	    	        if(which==0){
	   	    	        scelta=getResources().getString(R.string.punto_di_interesse);
	   	    	        }else{
	   	    	        	if(which==1){
	   	    	        		scelta=getResources().getString(R.string.struttura_di_interesse);
	   	    	        } else{
	   	    	        	if(which==2){
	   	    	        		scelta=getResources().getString(R.string.punto_di_servizio); 	
	   	    	        }else{
	   	    	        	if(which==3){
	   	    	        		scelta=getResources().getString(R.string.cambia_percorso);
	   	    	        	
	   	    	        	}
	   	    	        }
	   	    	        }
	    	        }
							// Keeps ITEMS of the current route and chosen type that have non-blank
							// coordinates; unnamed ones get the type label plus a running number
							// per type, so the third unnamed service point ends in 3.
							if (!scelta.equals(getResources().getString(R.string.cambia_percorso))) {
								int w=1;
								int q=1;
								int r=1;
								for(int y=0;y<ITEMS.size();y++){
									Log.e("ITEMS", ITEMS.get(y));
									String [] template=ITEMS.get(y).split("\\|");
									if (template[0].equals(percorso) && template[1].equals(scelta)) {
										if(!(template[3].equals("") || template[3].equals(" ") || template[3].equals(null) || template[4].equals("") || template[4].equals(" ") || template[4].equals(null))){
										if(!(template[2].equals(null) || template[2].equals("") || template[2].equals(" "))){
										DescrizioniPOI.add(template[2]);	
									}else{
									   if (scelta.equals(getResources().getString(R.string.punto_di_interesse))) {
								        DescrizioniPOI.add(getResources().getString(R.string.punto_di_interesse)+w);
								        w=w+1;
								       } else{
								    	if(scelta.equals(getResources().getString(R.string.struttura_di_interesse))){
								    	DescrizioniPOI.add(getResources().getString(R.string.struttura_di_interesse)+q);
								    	q=q+1;		
								    	}else{
								    		if(scelta.equals(getResources().getString(R.string.punto_di_servizio))){
								    			DescrizioniPOI.add(getResources().getString(R.string.punto_di_servizio)+r);
								    	    	r=r+1;		
								    		}
								    	}
								       }	
										
									}
									// Added in step with DescrizioniPOI, so a list position
									// indexes both.
									CoordinatePOI.add(new LatLng(Double.parseDouble(template[3]),Double.parseDouble(template[4])));					
								}
								}
								}
							
							if (DescrizioniPOI.size() < 1) {
                             Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_elementi_percorso), Toast.LENGTH_LONG).show();				
							
						}else{
	    	    	    CharSequence[] poi_list = DescrizioniPOI.toArray(new CharSequence[DescrizioniPOI.size()]);
						AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
						builder3.setTitle(getResources().getString(R.string.scegli_punto_da_navigare));
						builder3.setIcon(R.drawable.opzz);
						builder3.setCancelable(true);
						builder3.setItems(poi_list, new DialogInterface.OnClickListener() {
				    	    @Override
				    	    public void onClick(DialogInterface dialog, int which) {	    	    
				    	      
				    	    	dialog.cancel();
				    	    	// Zooms to street level on the chosen point.
				    	    	map.animateCamera(CameraUpdateFactory.newLatLngZoom(CoordinatePOI.get(which), 17), 2000, null);
				    	    }
				    	});
						builder3.show();
								    	        	
	    	}
	    	}else{
	    	
            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
   		       builder.setTitle(getResources().getString(R.string.scegli_il_percorso));
   			   builder.setIcon(R.drawable.logo_icon);
   			   builder.setCancelable(true);
   	           builder.setItems(summaries, new DialogInterface.OnClickListener() {
   	           public void onClick(DialogInterface dialog, int which) {	    	    
           
   	            percorso=(String) summaries[which];         	
   	            dialog.cancel();
   	         map.animateCamera(CameraUpdateFactory.newLatLngZoom(CentralCoord.get(which), 14), 2000, null);       	        	   
   		    	}
   		    	});
   	          builder.show();
	    	
	    	
	    	}
	 		}
	 	 		});
	 	 	builder2.show();               
	 	   
	    }
	    
	    return true;

            case R.id.menu_audio:
          	  // Toggles the stored setting, shuts the engine and returns to level 1; the file and
          	  // fields change only when the storage root is writable.
          	  File root = Environment.getExternalStorageDirectory();	
          	    			
          	      try {
          	      	BufferedWriter fw = new BufferedWriter(new FileWriter(new File ("/sdcard/Epulia/Audio.txt"), false)); 
          	        if(root.canWrite()){
          	        if(Audio.equals("ON")){	        
          	           fw.write("OFF");
          	           fw.close();
          	           Audio="OFF";
          	           Shut();
          	           level=1;
          	           // Releases any wait loop that is still waiting for an utterance the stopped
          	           // engine will not complete.
          	           finish_speak=true;
          	           Toast.makeText(getApplicationContext(), "Audio off", Toast.LENGTH_SHORT).show();
          	        }else{
              	      	fw.write("ON");
			       	  Audio="ON";
              	      level=1;
              	      fw.close();
              	      Shut();
				      Toast.makeText(getApplicationContext(), "Audio on", Toast.LENGTH_SHORT).show();               
          	        }
                      
                      }
          	      if(Audio.equals("ON")){
          	      level=1;
          	      }
   				// A new engine is created every time, because Shut has shut down the previous one
   				// when the setting changed, and a shut-down engine cannot speak again.
   				tts = new TextToSpeech(this, this);
   			   if(lingua.equals("ITALIANO")){
   			     tts.setLanguage(Locale.ITALY);
   			 	 }else{
   			 		tts.setLanguage(Locale.US);
   			 	}
   			   if(Audio.equals("ON")){
		              new AsyncSpeak().execute();
		             }
            		
          	        } catch (IOException e) { 
          	          }
         		return true;
                
          
   
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the last location held by mLocationClient as text.
     */
    public void showMyLocation(View view) {
        String msg = "Location = " + mLocationClient.getLastLocation();
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
    @Override protected void onResume() {
        super.onResume();
        LocationManager locationManager = (LocationManager)
	    getSystemService(LOCATION_SERVICE);
	// The last known fix, if any, places the user marker at once; updates are then requested every
	// 5 ms and 1 m.
	LocationProvider provider = locationManager.getProvider(providerId);
	if(provider!=null){
		Location location =
			locationManager.getLastKnownLocation(providerId);
		if(location!=null){
			updateLocationData(location);
		}
		locationManager.requestLocationUpdates(providerId, 5, 1,myLocationListener);
	}
        try{
        	Configuration c=new Configuration(getResources().getConfiguration());

			// Here any value other than ENGLISH selects Italian, and suffix is set to match.
			String Lingua = readFileAsString("/sdcard/Epulia/Lingua.txt");
		  
			if(Lingua.equals("")){
			lingua="ITALIANO";
			
			c.locale = Locale.ITALIAN;
			suffix=suffissoFold[0];
			 }else{
			if(Lingua.equals("ENGLISH")){
			lingua="ENGLISH";
			c.locale = Locale.US;
			suffix=suffissoFold[1];
			 }else{
			   lingua="ITALIANO";
			   c.locale = Locale.ITALIAN;
			   suffix=suffissoFold[0];
			 }
			
			}	
			getResources().updateConfiguration(c,getResources().getDisplayMetrics());
	   }catch(Exception exc){
	   }
		// After returning from another screen the audio setting is re-read from the file; if ON,
		// the menu restarts at level 1 after an eight-second pause and onres is cleared.
		if(onres==true){	
			try{
		 		String Audiofile = readFileAsString("/sdcard/Epulia/Audio.txt");
		 		if(Audiofile.equals("")){
		 		Audio="OFF";}
		 		else{
		 		   if(Audiofile.equals("OFF" )){
		 			   Audio="OFF";	
		 		    }else if(Audiofile.equals("ON" )){
		 			   Audio="ON";
		 		    }
		 		}
		 	}catch(Exception exc){}
		 		if(Audio.equals("ON")){
		 		final long start = System.currentTimeMillis();
				 while((System.currentTimeMillis() - start)/1000 < 8){}
		 		level=1;
		 		onres=false;
		 		new AsyncSpeak().execute();}	
	    }
    }
    
    @Override protected void onPause() {
        super.onPause();
        LocationManager locationManager = (LocationManager)
		        getSystemService(LOCATION_SERVICE);
		locationManager.removeUpdates(myLocationListener);
    }
    
    /**
     * The first call has no earlier marker, so the remove throws and is ignored.
     */
    private void updateLocationData(Location location){
    	try{
    		markerYou.remove();	
    	}catch(Exception exc3){}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		You=new LatLng(latitude,longitude);
		 markerYou = map.addMarker(new MarkerOptions()
		.position(You)
		.title(getResources().getString(R.string.posizione_corrente))
		.snippet(""));	
		// Id of the current user marker; it changes on every fix.
		You_id=markerYou.getId();
	}
    
    /**
     * Silences speech and marks the activity so onResume re-reads the stored audio setting.
     */
    @Override public void onStop() { 
        super.onStop();	 
 	    finish_speak=true; 
 		Audio="OFF";
 		tts.stop();	
 		onres=true;
    }
    
    /**
     * Returns the file's text, or the empty string when the file is missing or unreadable, so
     * callers test for "" instead of catching.
     */
    public static String readFileAsString(String filePath) {
	    String output = "";
	    File file = new File(filePath);
	    if (file.exists()) {
	        FileInputStream fis = null;
	        try {
	            fis = new FileInputStream(file);
	            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
	            int current;
	            while ((current = reader.read()) != -1) {
	                // The file is read as UTF-8, as the app writes it. Stored text is compared
	                // exactly, so a trailing newline after ON or OFF matches neither value.
	                output = output + String.valueOf((char) current);
	            }
	        } catch (Exception e) {
	            Log.d("TourGuide", e.toString());
	        } finally {
	            if (fis != null) {
	                try {
	                    fis.close();
	                } catch (IOException ignore) {
	                }
	            }
	        }
	    }
	    return output;
	   }
    
    /**
     * Normalized similarity 1 minus distance over the longer length, case-insensitive; "roma" and
     * "rome" give (4 - 1) / 4 = 0.75, and two empty strings give 1.0.
     */
    public static double similarity(String s1, String s2) {
        String longer = s1, shorter = s2;
        if (s1.length() < s2.length()) { // longer should always have greater length
          longer = s2; shorter = s1;
        }
        int longerLength = longer.length();
        if (longerLength == 0) { return 1.0; /* both strings are zero length */ }
        return (longerLength - computeEditDistance(longer, shorter)) / (double) longerLength;

      }
    
    /**
     * Levenshtein distance with one row: costs holds the previous row and lastValue the cell to
     * the left; "kitten" and "sitting" give 3.
     */
    public static int computeEditDistance(String s1, String s2) {
        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();

        int[] costs = new int[s2.length() + 1];
        for (int i = 0; i <= s1.length(); i++) {
          int lastValue = i;
          for (int j = 0; j <= s2.length(); j++) {
            if (i == 0)
              costs[j] = j;
            else {
              if (j > 0) {
                int newValue = costs[j - 1];
                if (s1.charAt(i - 1) != s2.charAt(j - 1))
                  newValue = Math.min(Math.min(newValue, lastValue),
                      costs[j]) + 1;
                costs[j - 1] = lastValue;
                lastValue = newValue;
              }
            }
          }
          if (i > 0)
            costs[s2.length()] = lastValue;
        }
        return costs[s2.length()];
      }
    
    private class AsyncSpeak extends AsyncTask<Void, Void, Void> {


		/**
		 * Waits six seconds in the background, then speaks the route list and starts listening.
		 */
		@Override protected Void doInBackground(Void... arg0) {
			final long start = System.currentTimeMillis();
			 while((System.currentTimeMillis() - start)/1000 < 6){}
			    audio_instructions(istruzione(1));	
		        return null;
		}

	}
    
    /**
     * Speaks the prompt and then listens, unless istruzione(3) found no POIs, in which case it
     * returns to level 1 and prompts the route list again; exceptions are ignored.
     */
    public void audio_instructions(String instr){
    	try{
            Speak(instr);
           try{
            	if(no_elements==false){
                Ascolta(); }else{
                level=1;
                no_elements=false;
                audio_instructions(istruzione(1));
                }	
           }catch(Exception e1){}
    	}catch(Exception e2){}
    }
    
    public void Speak(String text){ 
        while((finish_speak==false) && (Audio.equals("ON"))){}
 		HashMap<String, String> params = new HashMap<String, String>();
        // Plays on the system stream; QUEUE_FLUSH drops anything still queued, and the fixed
        // utterance id is not checked on completion.
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,String.valueOf(AudioManager.STREAM_SYSTEM));
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"SOME MESSAGE");
        // Cleared before speak() is queued, as the engine may end a short utterance at once.
        // onUtteranceCompleted sets it back to true, and every wait loop in this class depends on
        // that flag pair; an utterance the engine refuses never completes.
        finish_speak=false;
        if(tts.speak(text, TextToSpeech.QUEUE_FLUSH, params)==TextToSpeech.ERROR){finish_speak=true;}
    }
    
    public void Ascolta(){
 		// Recognition starts only after the prompt has finished and only while Audio is ON; the
 		// result comes back to onActivityResult as RESULT_SPEECH.
 		while((finish_speak==false) && (Audio.equals("ON"))){}
 		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
 		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
 		if(lingua.equals("ITALIANO")){	
 		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ITALY.toLanguageTag());
 		}else{
 			if(lingua.equals("ENGLISH")){	
 	 	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.US.toLanguageTag());
 			}
 		}
 		try{ 
 		     if(Audio.equals("ON")){	
              startActivityForResult(intent,
			  			RESULT_SPEECH);
             }
 		} catch (ActivityNotFoundException a) {
 			Toast t = Toast.makeText(getApplicationContext(),
 					"Opps! Your device doesn't support Speech to Text",
 					Toast.LENGTH_SHORT);
 			t.show();
 		} } 
       
    
  
    
    @Override public void onDestroy() {
        super.onDestroy();
        Shut();
        unRegisterBaseActivityReceiver();	
    }
    
    /**
     * The engine is not set to null after shutdown, so a new one must be created before speaking
     * again.
     */
    public void Shut(){
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }    	
    }

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		  finish_speak=true;
	}
	
	/**
	 * Builds prompt text by code: 1 route list, 2 chosen route, 3 POI list of ris, 4 chosen POI, 5
	 * and 6 fixed phrases, 7 and 8 numbered choices; any other code gives "".
	 */
	public String istruzione(int i){
    	String instr="";
    	String add="";
    	
    	if(i==1){
    		if(Summary.size() >= 1){
    			for(int y=0;y<Summary.size();y++){
    			 // Names are joined with ", " and the leading separator is cut by substring(2):
    			 // routes A and B give "a, b".
    			 add=add +", "+standardize_text(Summary.get(y)); 
    		     Log.e("SUMMARY", Summary.get(y).toLowerCase());
    			}
    		   instr=getResources().getString(R.string.scegli_un_percorso)+add.substring(2, add.length());
    		   return instr;	
    			
    		}else{ 
    		
    		  instr=getResources().getString(R.string.nessun_percorso);
    	      } 	
    	}else{
    		if(i==2){
    		   instr=getResources().getString(R.string.hai_selezionato_il_percorso)+standardize_text(ris);
    		}else{
    			if(i==3){
    				// The audio lists are rebuilt here; when no POI matches, add is empty,
    				// substring(2, 0) throws, and the catch sets no_elements with the no-elements
    				// message.
    				AudioDescrizioniPOI.clear();
            		AudioIDPOI.clear();
            		int y=0;
    				try{
            		for(y=0;y<ITEMS.size();y++){
        			String [] template=ITEMS.get(y).split("\\|");
        			if (template[0].equals(ris) && template[1].equals(getResources().getString(R.string.punto_di_interesse))) {	
    			    AudioDescrizioniPOI.add(template[2]);
    			    AudioIDPOI.add(template[5]);
    			    add=add+", "+standardize_text(template[2]);
    			}
            		} 
            		instr=getResources().getString(R.string.scegli_un_poi)+add.substring(2, add.length());
        		   return instr;
    				}catch(Exception exc){
    			             if(AudioDescrizioniPOI.size() < 1){
    			             no_elements=true;
    			             instr=getResources().getString(R.string.no_elementi_percorso);	 
    				}
    			
    			}
    			}else{
    				if(i==4){
    				   instr=getResources().getString(R.string.hai_selezionato)+standardize_text(ris);
    				}else{
    					if(i==5){
    						instr=getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.indietro);
    					}else{
    						if(i==6){
    							instr=getResources().getString(R.string.hai_selezionato_opzione)+getResources().getString(R.string.chiudi_applicazione);
    						}else{
    							if(i==7){
    								// Gives one "say N to select name" phrase per candidate,
    								// numbered from 1 to match the level-3 and level-4 search.
    								for(int j=0;j<arraypath.size();j++){
    								 int r=j+1;
    								 instr=instr+getResources().getString(R.string.pronunciare)+" "+r+" "+getResources().getString(R.string.per_selezionare)+
    								 " "+standardize_text(arraypath.get(j))+" ";
    								}
    							}else{
    								if(i==8){
   								     for(int j=0;j<arraypoi.size();j++){
   								     int r=j+1;
   								     instr=instr+getResources().getString(R.string.pronunciare)+" "+r+" "+getResources().getString(R.string.per_selezionare)+
   								     " "+standardize_text(arraypoi.get(j))+" ";
    							   }	
    							}
    						}
    					}
    				}
    			}
    		}
    	}  	
    	}
    	return instr;
    }
    
    /**
     * A leading space is added so abbreviations at the start match the " s." patterns; vowel cases
     * run before the generic " s. " rule and dots are removed only after expansion. "S. Andrea"
     * becomes "sant'andrea" and "S. Pietro" becomes "san pietro".
     */
    public static String standardize_text(String s1){
        s1=(" "+s1.toLowerCase()).replace(" s. a"," sant'a").replace(" s.a"," sant'a").replace(" s. e"," sant'e").
        replace( " s.e" , " sant'e").replace(" s. i"," sant'i").replace(" s.i"," sant'i").replace(" s. o"," sant'o").
        replace(" s.o"," sant'o").replace(" s. u"," sant'u").replace(" s.u"," sant'u").replace(" s. "," san ").
        replace(" s.", " san ").replace(" mass. "," masseria ").replace(" mass."," masseria ").replace(" p.to ", " punto ").
        replace(" c.da ", " contrada ").replace("a' ", "à ").replace("e' ", "è ").replace("i' ", "ì ").replace("o' ", "ò ").
        replace("u' ", "ù ").replace(".", "").replace(",", "").replace("\"", "").replace("-", "").replace("_", "").
        replace("/", "").replace("(", "").replace(")", "").replace("<", "").replace(">", "");
           return s1.substring(1);		
    }
    
    /**
     * Numbers 1 to 30 come from localized string resources so spoken number words can match; any
     * other value is returned as digits.
     */
    public String Int2Str(int g){
    	String numero;
    	if(g==1){
    	 numero=getResources().getString(R.string._1);	
    	}else if(g==2){
     	 numero=getResources().getString(R.string._2);	
     	}else if(g==3){
     	 numero=getResources().getString(R.string._3);
     	}else if(g==4){
     	 numero=getResources().getString(R.string._4); 
     	}else if(g==5){	
     	 numero=getResources().getString(R.string._5);
     	}else if(g==6){	
     	 numero=getResources().getString(R.string._6);
     	}else if(g==7){	
     	 numero=getResources().getString(R.string._7);
     	}else if(g==8){
     	 numero=getResources().getString(R.string._8);
     	}else if(g==9){
     	 numero=getResources().getString(R.string._9);
     	}else if(g==10){
     	 numero=getResources().getString(R.string._10);
     	}else if(g==11){
     	 numero=getResources().getString(R.string._11);
     	}else if(g==12){
     	 numero=getResources().getString(R.string._12);
     	}else if(g==13){
     	 numero=getResources().getString(R.string._13);
     	}else if(g==14){
     	 numero=getResources().getString(R.string._14);
     	}else if(g==15){
     	 numero=getResources().getString(R.string._15);
     	}else if(g==16){
     	 numero=getResources().getString(R.string._16);
     	}else if(g==17){
     	 numero=getResources().getString(R.string._17);
     	}else if(g==18){
     	 numero=getResources().getString(R.string._18);
     	}else if(g==19){
     	 numero=getResources().getString(R.string._19);
     	}else if(g==20){
     	 numero=getResources().getString(R.string._20);
     	}else if(g==21){
     	 numero=getResources().getString(R.string._21);
     	}else if(g==22){
     	 numero=getResources().getString(R.string._22);
     	}else if(g==23){
     	 numero=getResources().getString(R.string._23);
     	}else if(g==24){
     	 numero=getResources().getString(R.string._24);
     	}else if(g==25){
     	 numero=getResources().getString(R.string._25);
     	}else if(g==26){
     	 numero=getResources().getString(R.string._26);
     	}else if(g==27){
     	 numero=getResources().getString(R.string._27);
     	}else if(g==28){
     	 numero=getResources().getString(R.string._28);
     	}else if(g==29){
     	 numero=getResources().getString(R.string._29);
     	}else if(g==30){
     	 numero=getResources().getString(R.string._30);
     	}else{
     	 numero=Integer.toString(g);
     	}
  
    	return numero;
    }
}
