/*
 * Downloads route data and caches it as '#'- and '|'-delimited text files under /sdcard, then
 * opens Home. onCreate reads the "parametro" extra and starts GetRoutes. Its background step first
 * loads the saved route IDs. It prunes any ID the server no longer lists and deletes that ID's
 * route files. It then fetches IDs changed since parametro and writes the merged ID list with a
 * new timestamp. Next, for each new ID in each of two languages, it writes a route file and
 * per-point media files. The task shares state with the activity through its ID lists, flags and
 * accumulated strings, which must be filled in this order; onPostExecute then dismisses the
 * dialog, starts Home and finishes.
 */
package com.example.pointofinterests;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a transient screen: it shows only a progress dialog while GetRoutes works, and closes
 * itself once Home has been started.
 */
public class MainActivityParsing extends ListActivity {
    
    /**
     * Created in onPreExecute and dismissed in onPostExecute; it is made non-cancelable so the
     * user cannot leave the screen mid-download.
     */
    private ProgressDialog pDialog;
    
    ArrayList<String> routesList;
    /**
     * IDs accepted from the request made with parametro; only these routes are downloaded and
     * written, once per language.
     */
    ArrayList<String> ID_PERCORSI;
    /**
     * IDs read back from the saved ID file, minus any the server check no longer lists; the file's
     * trailing timestamp token is never added.
     */
    ArrayList<String> ID_PERCORSI_OLD;
    
        /**
         * Numbers routes whose summary is empty; it is never reset, so it keeps counting across
         * both languages and every route in one run.
         */
        public int unnamed_route_number = 1;
        /**
         * Text of the route file being built; it is cleared at the start of each route and
         * language pass, then grows by a header, Poi records and Step records.
         */
        public String TestoPercorso = "";
        /**
         * Content for the ID file: IDs and a timestamp joined by '#', with no leading '#'.
         */
        public String newcontent = "";
        /**
         * '#'-prefixed list of the accepted new IDs, e.g. "#7#9".
         */
        public String ris_parsing = "";
        /**
         * '#'-prefixed list of the kept saved IDs, e.g. "#12#45".
         */
        public String ris_file = "";
        /**
         * Parallel with suffissoFold: index l picks both the language query suffix for the route
         * request and the folder suffix for media requests and output folders, so the two arrays
         * must keep the same length and order.
         */
        public String [] suffissoLan = {"&Lan=it", "&Lan=en"};
        public String [] suffissoFold = {"/IT", "/EN"};
        /**
         * lastupdate value for the new-ID request, taken from the launching intent's "parametro"
         * extra.
         */
        public String parametro;
        /**
         * True only when the new-ID request yielded at least one accepted ID.
         */
        boolean JsonResponse =  false;
        /**
         * True only when saved IDs exist and some survive the server check.
         */
        boolean OldContent =  false;
        /**
         * Set when there are neither old nor new IDs; then no file is written and no route is
         * fetched.
         */
        boolean NoOperation = false;
        
    /**
     * Each URL is completed by string concatenation: url_id takes a lastupdate value, url_percorsi
     * a route ID plus language suffix, and url_media routeId/poiId plus a folder suffix.
     */
    private static String url_id = "http://routes-service.example/api/GEO/GetAllPath/?lastupdate=";
    private static String url_percorsi = "http://routes-service.example/api/GEO/GetRoutes/?codicePercorso=";
    private static String url_media = "http://routes-service.example/api/Media/";
        
    
    // JSONArray
    JSONArray global_response_array = null;
    /**
     * routes_array, legs_array, point_references_array, steps_array and media_array are
     * overwritten for every route and point the task parses, so afterwards they hold the last ones
     * parsed.
     */
    JSONArray routes_array = null;
    JSONArray legs_array = null;
    JSONArray steps_array = null;
    JSONArray start_location_array = null;
    JSONArray end_location_array = null;
    JSONArray custom_leg_array = null;
    JSONArray point_references_array = null;
    JSONArray location_poi_array = null;
    JSONArray touristic_array = null;
    JSONArray custom_steps_array = null;
    JSONArray media_array = null;
     
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_parsing);

        // The lists must exist before the task starts, because doInBackground fills them.
        routesList = new ArrayList<String>();
        ID_PERCORSI = new ArrayList<String>();
        ID_PERCORSI_OLD = new ArrayList<String>();
        
        Bundle extras = getIntent().getExtras();
		// Without extras, parametro stays null and the new-ID request is built with the text
		// "null" as its lastupdate value.
		if (extras != null) {
			parametro = extras.getString("parametro");
			Log.d("DATA_RICEVUTA: ", "> " + parametro);
		}
        
        // Starts the download; all further work in this activity happens in GetRoutes' callbacks.
        new GetRoutes().execute();
    }
    
    
    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetRoutes extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the dialog is visible for the
                // whole download.
                super.onPreExecute();
                // Showing progress dialog
                pDialog = new ProgressDialog(MainActivityParsing.this);
                pDialog.setMessage(getResources().getString(R.string.aggiornamento_in_corso));
                pDialog.setCancelable(false);
                pDialog.show();

            }

            /**
             * Runs off the UI thread, so it reaches the UI only through saveError. Steps run in a
             * fixed order: read saved IDs, prune them, fetch new IDs, write the ID file, download
             * the routes. Each step reads the flags and strings left by the step before it.
             */
            @Override
            protected Void doInBackground(Void... arg0) {
                
                try {
                	// Returns "" when the file is absent, which takes the no-old-content path.
                	String Percorsi_string = readFileAsString("/sdcard/Epulia/IDPercorsi.txt");
                    
                    if (Percorsi_string.equals("")) {
                    	OldContent  = false;
                    } else {
                    	try {
                    		// The file holds the IDs followed by a timestamp, so the last token is
                    		// skipped: "12#45#<ts>" yields saved IDs 12 and 45.
                    		String [] IDPercorsi = Percorsi_string.split("#");
                    		for (int j = 0; j < IDPercorsi.length-1; j++) {
                    			ID_PERCORSI_OLD.add(IDPercorsi[j]);
                    		}
                    		
                    		// A file holding only a timestamp gives an empty list and leaves
                    		// OldContent false.
                    		if (ID_PERCORSI_OLD.size()>0) {
	                    		OldContent = true;
	                        }
                    	} catch (Exception e) {
                    		OldContent = false;
                    	}
                    }
                    
                    
                    //--Controllo di ID_PERCORSI_OLD se non ce ne sono più o ce ne sono rimasti
                    
                try {
	    			// Fixed lastupdate value used only for the pruning request; parametro is used
	    			// later, for the new-ID request.
	    			String parametro2 = "2013-12-18%2016:02:56"; 
	
	    			ServiceHandler sha = new ServiceHandler();
	
	                    // Making a request to url and getting response
	    			String jsonStr_url = sha.makeServiceCall(url_id+parametro2, 1);
	                    
	                    
	    		    // The response is JSON array text such as ["12","45"], parsed by hand: strip
	    		    // the brackets, split on commas, then strip each element's quotes. A null
	    		    // response or "[]" skips pruning.
	    		    if (jsonStr_url != null && !jsonStr_url.equals("[]")) {
	    		    	String estract1 = jsonStr_url.substring(1, jsonStr_url.length() - 1);
	        			
	        			String [] IDPERCORSICHECK = estract1.split(",");
	        			if (OldContent == true && IDPERCORSICHECK.length>0) {
		        			for (int i = 0; i<ID_PERCORSI_OLD.size(); i++) {
		        				Log.e("NEW",ID_PERCORSI_OLD.get(i));
		        			}
		        			
		        			for (int j = 0; j<IDPERCORSICHECK.length; j++) {
		    	                
		        				// Drops the surrounding quotes, so the quoted element "45" becomes
		        				// 45; elements are expected to be quoted.
		        				IDPERCORSICHECK[j] = IDPERCORSICHECK[j].substring(1, IDPERCORSICHECK[j].length() - 1);
		        				
		        				Log.e("NEW",IDPERCORSICHECK[j]);
		    	            }
		        			
		        			// Keeps only the saved IDs the server still lists; for each dropped
		        			// ID, the route files in both language folders are deleted.
		        			for (int i = 0; i < ID_PERCORSI_OLD.size(); i++) {
		    	                boolean sta=false;
		    	                for (int j=0; j<IDPERCORSICHECK.length; j++) {
		    	                    if (ID_PERCORSI_OLD.get(i).equals(IDPERCORSICHECK[j])) {
		    	                        sta = true;
		    	                    }
		    	                }
		    	                
		    	                
		    	                //Quello da cancellare nei vecchi non stà nel nuovo
		    	                if (!sta) 
		    	                {
		    	                	deleteFiles("/sdcard/Epulia/EN/Percorso"+ID_PERCORSI_OLD.get(i)+".txt");
		    	                	deleteFiles("/sdcard/Epulia/IT/Percorso"+ID_PERCORSI_OLD.get(i)+".txt");
		    	                	// remove shifts later elements down, so i-- makes the loop
		    	                	// revisit the same index; without it, the element after a
		    	                	// removed one would be skipped.
		    	                	ID_PERCORSI_OLD.remove(i);
		    	                    i--;
		    	                }
		    	            }
		        			
		                    // ris_file becomes, e.g., "#12#45"; if the list was emptied, nothing
		                    // old is kept.
		                    if (ID_PERCORSI_OLD.size()==0){OldContent  = false;} else {
		                    	for (int j = 0; j<ID_PERCORSI_OLD.size(); j++) 
		                        {
		                            ris_file=ris_file+"#"+ID_PERCORSI_OLD.get(j);
		                        }
		                    }
	                	}
	    		    }
    			} catch (Exception e) {
   					// A failed pruning request leaves ID_PERCORSI_OLD and OldContent as they were
   					// read from the file.
   					JsonResponse = false;
   				}
                // When the check fails, the saved ids are kept as they are
                if (ris_file.equals("")) {
                	// ris_file is still empty when pruning was skipped or threw. If pruning
                	// emptied the list, this loop adds nothing and ris_file stays "".
                	for (int j = 0; j<ID_PERCORSI_OLD.size(); j++) ris_file=ris_file+"#"+ID_PERCORSI_OLD.get(j);
                }
                    
                  //------------------------------------------------> PERCORSI NUOVI!  
                try {
        			ServiceHandler sh = new ServiceHandler();

                    // Making a request to url and getting response
                    String jsonStr_url = sh.makeServiceCall(url_id+parametro, 1);
                    
                    // A null response leaves JsonResponse false.
                    if (jsonStr_url != null) {
                    	if (!jsonStr_url.equals("[]")) {
                    		String estract1 = jsonStr_url.substring(1, jsonStr_url.length() - 1);
                			
                			String [] IDPERCORSI = estract1.split(",");
                			for (int i = 0; i<IDPERCORSI.length; i++) {
                				// Same quote stripping as in pruning, e.g. the quoted element "7"
                				// becomes 7.
                				IDPERCORSI[i] = IDPERCORSI[i].substring(1, IDPERCORSI[i].length() - 1);
                				
                				// only IDs strictly between 1 and 200 are kept
        	               		if (Double.parseDouble(IDPERCORSI[i])>1 && Double.parseDouble(IDPERCORSI[i])<200) {
        	                		// A non-numeric ID makes parseDouble throw, so control goes to
        	                		// the catch below with JsonResponse false.
        	                		ID_PERCORSI.add(IDPERCORSI[i]);
        	               			
        	                		// Mirrors ID_PERCORSI as a '#'-prefixed string: IDs 7 and 9
        	                		// give "#7#9".
        	                		ris_parsing=ris_parsing+"#"+IDPERCORSI[i];
        	                	}
        	                	
                			}
                			// An array whose IDs all fall outside the range leaves JsonResponse
                			// false.
                			if (ID_PERCORSI.size()>0) {JsonResponse = true;}
        	                	
                    	} else {JsonResponse  = false;}
                    	
                    }
				} catch (Exception e) {
					JsonResponse = false;
				}
                    
                    
                    Calendar c = Calendar.getInstance(); 
	                // Writes %20 in place of the space between date and time, the URL-encoded form
	                // also used by the literal lastupdate value above.
	                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'%20'HH:mm:ss");
	                String nuova_data = df.format(c.getTime());
	                
	                // Four cases choose the ID file content. Each builds a '#'-prefixed list,
	                // appends '#' and the timestamp T, then substring(1) drops the leading '#'.
	                // New IDs only: "#7#9" gives "7#9#T".
	                if (!OldContent && JsonResponse) { 
                		newcontent = ris_parsing+"#"+nuova_data;
                		newcontent = newcontent.substring(1);
                    } else if (OldContent && !JsonResponse) {
                    	// Saved IDs only, e.g. after a failed or empty new-ID request: "#12#45"
                    	// gives "12#45#T".
                    	newcontent = ris_file+"#"+nuova_data;
                		newcontent = newcontent.substring(1);
                    } else if (OldContent && JsonResponse) {
                    	// Both: the kept saved IDs, followed by the new IDs not already saved; ris
                    	// drops to 0 on any match. Saved 12,45 and new 45,60 give "12#45#60#T".
                    	int ris=1;
                    	newcontent = ris_file;
                    	for (int i=0; i<ID_PERCORSI.size(); i++) 
                        {   
                            ris=1;
                            for (int j = 0; j<ID_PERCORSI_OLD.size(); j++) 
                            {
                                if (ID_PERCORSI.get(i).equals(ID_PERCORSI_OLD.get(j))) {ris=ris*0;} else {ris=ris*1;}  
                            }
                            if (ris==1){newcontent=newcontent+"#"+ID_PERCORSI.get(i);}
                        }
                    	
                    	newcontent = newcontent+"#"+nuova_data;
                    	newcontent = newcontent.substring(1);
                    } else if (!OldContent && !JsonResponse) {
                		newcontent = "";
                		// Nothing to save: both later blocks are skipped and the task goes
                		// straight to onPostExecute.
                		NoOperation = true;
                    }
	                
	                
	                //----------------NEL CASO DI SALVATAGGIO PERCORSO!
	                if (!NoOperation) {
		                // root is only checked for writability; the file path below is built from
		                // /sdcard directly.
		                File root = Environment.getExternalStorageDirectory();
		                try {
	
		                    File folder = new File(Environment.getExternalStorageDirectory() + "/Epulia");
	
		                    if (!folder.exists()) {
		                    	// Creates the base folder that the per-language folders are later
		                    	// made inside; mkdir makes a single level.
		                    	folder.mkdir();
		                    }
		                    // append=false replaces the whole file, so it holds only this run's
		                    // merged list.
		                    BufferedWriter fw=new BufferedWriter(new FileWriter(new File("/sdcard/" + "Epulia" + "/" + "IDPercorsi.txt"),false));
	
		                    if (root.canWrite())
		                    {
		                    	fw.write(newcontent);
		                    	fw.close();
		                    }
		                } catch (IOException e) {
		                    // Shows a toast via runOnUiThread; the route downloads below still
		                    // run.
		                    saveError();
		                }
	                
	                
	            //Salvataggio dei singoli percorsi
	                }
	           if (!NoOperation) {
	            // Outer loop over the languages, inner loop over the new IDs only; saved IDs keep
	            // their existing route files. Two languages and three new IDs mean six route
	            // requests.
	            for (int l=0; l < suffissoLan.length; l++) {
		                for (int m=0; m<ID_PERCORSI.size(); m++) {
		        			// Creating service handler class instance
		        			
		        			ServiceHandler sh = new ServiceHandler();
		        			
		        	
		                    // Making a request to url and getting response
		                	String jsonStr = sh.makeServiceCall(url_percorsi + ID_PERCORSI.get(m)+suffissoLan[l], 1);

		                    Log.d("Response: ", "> " + jsonStr);
		                    
		                    // Reset on each pass, so a failed route leaves no text behind for the
		                    // next one.
		                    TestoPercorso="";
		                    if (jsonStr != null) {
		                        try {
		                            JSONObject jsonObj = new JSONObject(jsonStr);
		                            
		                            
		                            // A missing key makes getString or getJSONObject throw
		                            // JSONException, which skips this route and language without
		                            // writing its file.
		                            String summary = jsonObj.getString("summary");
		                            
		                            File root = Environment.getExternalStorageDirectory();
		                            
		                            // Geting JSON Array node
		                            routes_array = jsonObj.getJSONArray("routes");
		                         
		                             
		                            // Only the first route is used and, below, only its first leg.
		                            JSONObject routes_obj= routes_array.getJSONObject(0);
		                            JSONObject bounds_obj = routes_obj.getJSONObject("bounds");
		                            JSONObject northeast_obj = bounds_obj.getJSONObject("northeast");
		                            JSONObject southwest_obj = bounds_obj.getJSONObject("southwest");
		                            String latne=northeast_obj.getString("lat");
		                            String lonne=northeast_obj.getString("lon");
		                            String latsw=southwest_obj.getString("lat");
		                            String lonsw=southwest_obj.getString("lon");
		                            
		                            // Centre of the bounding box, as the midpoint of its corners:
		                            // latitudes 41.2 and 40.8 give 41.0.
		                            Double lat_centr=(Double.parseDouble(latne)+Double.parseDouble(latsw))/2;
		                            Double lon_centr=(Double.parseDouble(lonne)+Double.parseDouble(lonsw))/2;
		                            
		                            legs_array = routes_obj.getJSONArray("legs");
		                            
		                            JSONObject legs_obj = legs_array.getJSONObject(0);
		                            
		                            String distance = legs_obj.getString("distance");
		                            String duration = legs_obj.getString("duration");
		                            String start_address = legs_obj.getString("start_address");
		                            String end_address = legs_obj.getString("end_address");
		                            
		                            Log.d("distanza ", "> " + distance);
		                    	    Log.d("durata ", "> " + duration);
		                    	    Log.d("start address ", "> " + start_address);
		                    	    Log.d("end address ", "> " + end_address);
		                    	    
		                    	    JSONObject start_location_obj = legs_obj.getJSONObject("start_location");
		                    	    
		                    	    String lat_start = start_location_obj.getString("lat");
		                    	    String lng_start = start_location_obj.getString("lon");
		                    	    Log.d("lat start ", "> " + lat_start);
		                    	    Log.d("lng start ", "> " + lng_start);
		                    	    
		                            
		                            
		                            JSONObject end_location_obj = legs_obj.getJSONObject("end_location");
		                            
		                            String lat_end = end_location_obj.getString("lat");
		                    	    String lng_end = end_location_obj.getString("lon");
		                    	    Log.d("lat end ", "> " + lat_end);
		                    	    Log.d("lng end ", "> " + lng_end);
		                            
		                            // An empty summary is replaced by the localized route label
		                            // plus the counter. The counter is shared by both languages,
		                            // so one unnamed route can get different numbers in the IT and
		                            // EN files.
		                            if (summary.equals("")) {
		                                summary = getResources().getString(R.string.percorso)+(unnamed_route_number);
		                                unnamed_route_number++;
		                            }
		                            
		                            // Header record: 11 '|'-separated fields, with the summary
		                            // uppercased and distance and duration last; Poi and Step
		                            // records follow, each starting with '#'.
		                            TestoPercorso = TestoPercorso+summary.toUpperCase()+"|"+lat_centr+"|"+lon_centr+"|"+start_address+"|"+lat_start+"|"+lng_start+"|"+end_address+"|"+lat_end+"|"+lng_end+"|"+distance+"|"+duration;
		                            
		                            JSONObject custom_leg_obj = legs_obj.getJSONObject("custom_leg");
		                            point_references_array = custom_leg_obj.getJSONArray("point_references");
		                            
		                            //--------------------------------------------------------------TAPPA
		                            for (int i = 0; i < point_references_array.length(); i++) {
		                            	JSONObject point_references_obj = point_references_array.getJSONObject(i);
		                                
		                                
		                                String id_poi = point_references_obj.getString("id");
		                                String description_poi = point_references_obj.getString("description");
		                                String type_poi = point_references_obj.getString("type");
		                                Log.d("id poi ", "> " + id_poi);
			                    	    Log.d("descrizione poi ", "> " + description_poi);
			                    	    Log.d("tipo poi ", "> " + type_poi);
			                    	    
		                                JSONObject location_poi_obj = point_references_obj.getJSONObject("location");
		                                String lat_poi = location_poi_obj.getString("lat");
		                                String lng_poi = location_poi_obj.getString("lon");
			                    	    Log.d("lat poi ", "> " + lat_poi);
			                    	    Log.d("lng poi ", "> " + lng_poi); 
		                                	
		                            	// The point ID is paired with the route ID as id@route,
		                            	// the same key the media file names below use.
		                            	TestoPercorso = TestoPercorso+"#Poi"+(i+1)+"|"+id_poi+"@"+ID_PERCORSI.get(m)+"|"+description_poi+"|"+lat_poi+"|"+lng_poi+"|"+type_poi;
		                    	    
		                            	
		                            	try {
		                    					ServiceHandler shm = new ServiceHandler();
		                    					// Media are fetched per point and per language,
		                    					// using the folder suffix (/IT or /EN) rather than
		                    					// the query suffix.
		                    					String jsonStr_media = shm.makeServiceCall(url_media+ID_PERCORSI.get(m)+"/"+id_poi+suffissoFold[l], 1);
		                    					
		                    					Log.d("URL MEDIA ", "> " + url_media+ID_PERCORSI.get(m)+"&idPunto="+id_poi);
		                    					Log.d("RISPOSTA JSON DEI MEDIA ", "> " + jsonStr_media);
			                    			
		            		    		    // Skips a null or empty response, or an empty media
		            		    		    // array in exactly this compact form; an empty array
		            		    		    // written any other way still parses and produces no
		            		    		    // files.
		            		    		    if (jsonStr_media != null && !jsonStr_media.equals("") && !jsonStr_media.equals("{\"media\":[]}")) {
		            		    		    	try {
		    		    		    				JSONObject jsonOb = new JSONObject(jsonStr_media);
			                    					
			                    					media_array = jsonOb.getJSONArray("media");

			                                        String linkcontent="";
			                                        String urlcontent="";
			                                        String descriptioncontent="";
			                    					// Builds '#'-prefixed lists across all media of the
			                    					// point: link texts, image URLs, and
			                    					// name@description pairs shared by links and images.
			                    					for (int f=0; f<media_array.length(); f++) {
			                    						JSONObject media_obj = media_array.getJSONObject(f);
			                    						
			                    						String description = media_obj.getString("description");
			                    						String name = media_obj.getString("name");
			                    						String url = media_obj.getString("url");
			                    						String type = media_obj.getString("type");
			                    					
			                    					
			                    						Log.d("PARSING JSON", "> " + name + "***" + url + "***" + type + "***" + description);
		                    						
			                                        // A blank description or name becomes a single
			                                        // space, so the Link check below passes for it,
			                                        // while the Text check still rejects a blank
			                                        // description.
			                                        if (description==null || description.equals("")) 	{description=" ";}
			                                        if (name==null || name.equals("")) 					{name=" ";}
			                    						
			                                        //--------------------------LINK
			                                		if (url != null && !url.equals("") && 
			                                			description != null && !description.equals("") && 
			                                			name != null && !name.equals("")) {
			                                			// For Link entries, the description, not the url, is
			                                			// collected as the link content.
			                                			if (type.equals("Link")) {
			    		                                	linkcontent = linkcontent+"#"+description;
			    		                                	Log.d("LinkContent: ", linkcontent);
			    		                                	                                		           
			    		                                	descriptioncontent=descriptioncontent+"#"+name+"@"+description;
			    		                                }
			                                		}
			                                		
			                                		
			                                        //--------------------------IMAGE
			        		                        	if (type.equals("Image")) {
			        		                        		// Image entries are taken whatever their name or
			        		                        		// description.
			        		                        		urlcontent = urlcontent+"#"+url;
			        					                                        			                                    
			        			                    		descriptioncontent=descriptioncontent+"#"+name+"@"+description;
			        		                        }
			        		                        	
		    		    		                        //-------------------------TEXT
		    		    		                        if (description != null && !description.equals("") && !description.equals(" ") && type.equals("Text")) {
		    		    		                        	// The file is reopened with append=false for each
		    		    		                        	// Text entry, so when a point has several, only the
		    		    		                        	// last one stays on disk.
		    		    		                        	String textcontent = description;
		    		    		                        	File root_text = Environment.getExternalStorageDirectory();
		    		    		                        	 try {
		    		    		 		                         File folder = new File(Environment.getExternalStorageDirectory() + "/Epulia"+suffissoFold[l]);
		    		    		 		                         
		    		    		 		                         if (!folder.exists()) {
		    		    		 		                        	 folder.mkdir();
		    		    		 		                        }
		    		    		 		                         // fileInFolder rejects a POI or route ID whose file
		    		    		 		                         // name would resolve outside the language folder;
		    		    		 		                         // its IOException lands in this catch and shows a
		    		    		 		                         // toast.
		    		    		 		                         BufferedWriter fwv=new BufferedWriter(new FileWriter(fileInFolder("/sdcard/" + "Epulia"+suffissoFold[l], "Poi"+id_poi+"@"+ID_PERCORSI.get(m)+"text.txt"),false));
		    		    		 		                         
		    		    		 		                        if (root_text.canWrite())
		    		    		 		                        {
		    		    		 		                        	// Replaces each accented letter with its base letter
		    		    		 		                        	// plus an apostrophe, and curly quotes with straight
		    		    		 		                        	// ones; the same replacements are applied to
		    		    		 		                        	// descriptions, step instructions and route text.
		    		    		 		                        	textcontent = textcontent.replaceAll("à", "a'");
		    		    		 		                        	textcontent = textcontent.replaceAll("è", "e'");
		    		    		 		                        	textcontent = textcontent.replaceAll("é", "e'");
		    		    		 		                        	textcontent = textcontent.replaceAll("ì", "i'");
		    		    		 		                        	textcontent = textcontent.replaceAll("ò", "o'");
		    		    		 		                        	textcontent = textcontent.replaceAll("ù", "u'");
		    		    		 		                        	
		    		    		 		                        	textcontent = textcontent.replaceAll("“", "\"");
		    		    		 		                        	textcontent = textcontent.replaceAll("”", "\"");
		    		    		 		                        	textcontent = textcontent.replaceAll("’", "'");
		    		    		 		                        	
		    		    		 		                        	textcontent = textcontent.replaceAll("È", "E'");
		    		    		 		                        	textcontent = textcontent.replaceAll("É", "E'");

		    		    		 		                        	
		    		    		 		                        	
		    		    		 		                            fwv.write(textcontent);
		    		    		 		                            fwv.close();
		    		    		 		                        }
		    		    		                        	} catch (Exception e1) {
		    		    		                        		saveError();
		    		    		                        	}
		    		    		                        }
			                    					}
			                                        
			                                        
			                                        File root_urls = Environment.getExternalStorageDirectory();
			    		                        	File root_descriptions = Environment.getExternalStorageDirectory();
			    		                            
			    		                        	 try {
			    		 		                         File folder = new File(Environment.getExternalStorageDirectory() + "/Epulia"+suffissoFold[l]);
			    		 		                         
			    		 		                         if (!folder.exists()) {
			    		 		                        	 folder.mkdir();
			    		 		                        }
			    		 		                         
			    		 		                        // URL and description files are written only when at
			    		 		                        // least one Image was found, since only then is
			    		 		                        // urlcontent non-empty; a point with links but no
			    		 		                        // images gets none of these files.
			    		 		                        if (!urlcontent.equals("") && !descriptioncontent.equals("")) {
			    		 		                        	BufferedWriter fws=new BufferedWriter(new FileWriter(fileInFolder("/sdcard/" + "Epulia"+suffissoFold[l], "Poi"+id_poi+"@"+ID_PERCORSI.get(m)+"urls.txt"),false));

			    		 		                        	if (root_urls.canWrite())
			    		 		                        	{
			    		 		                        		// substring(1) drops the leading '#', so "#a#b" is
			    		 		                        		// stored as "a#b".
			    		 		                        		urlcontent = urlcontent.substring(1);
			    		 		                        		fws.write(urlcontent);
			    		 		                        		fws.close();
			    		 		                        	}
			    		 		                        	
			    		 		                        	// web.txt, holding the link texts, is written only
			    		 		                        	// inside this image case.
			    		 		                        	if (!linkcontent.equals("") && !descriptioncontent.equals("")) {
			    		 		                        		
				    		 		                            String sdcardPath, folderName, poiName;
				    		 		                            sdcardPath = "/sdcard/";
				    		 		                            folderName = "Epulia"+suffissoFold[l];
				    		 		                            poiName = "Poi"+id_poi+"@"+ID_PERCORSI.get(m);
				    		 		                            BufferedWriter fwv=new BufferedWriter(new FileWriter(fileInFolder(sdcardPath + folderName, poiName + "web.txt"),false));
				    		 		                        	
				    		 		                            if (root_urls.canWrite()) {
				    		 		                            	linkcontent = linkcontent.substring(1);
				    		 		                            	fwv.write(linkcontent);
				    		 		                            	fwv.close();

				    		 		                            }
			    		 		                        	}
			    		 		                        	
			    		 		                    		// descriptions.txt keeps name@description pairs for
			    		 		                    		// links and images in media order, e.g.
			    		 		                    		// "n1@d1#n2@d2".
			    		 		                    		BufferedWriter fwh=new BufferedWriter(new FileWriter(fileInFolder("/sdcard/" + "Epulia"+suffissoFold[l], "Poi"+id_poi+"@"+ID_PERCORSI.get(m)+"descriptions.txt"),false));
				    		                             
				    		                             if (root_descriptions.canWrite())
				    		                             {
				    		                            	 descriptioncontent = descriptioncontent.substring(1);
				    		                            	 
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("à", "a'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("è", "e'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("é", "e'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("ì", "i'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("ò", "o'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("ù", "u'");
				    		                            	 
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("“", "\"");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("”", "\"");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("’", "'");
				    		                            	 
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("È", "E'");
				    		                            	 descriptioncontent = descriptioncontent.replaceAll("É", "E'");
				    		                            	 
				    		                            	 
				    		                            	 fwh.write(descriptioncontent);
				    		                            	 fwh.close();
				    		                             }
			    		 		                        }
			    		 		                    
			    		 		                    
			    		 		                        
				    		 		                } catch (IOException ex) {
				    		 	                        saveError();
				    		 	                    }

		            		    		    	} catch (Exception e) {}
		            		    		    }
		            		    		} catch (Exception e) { 
		            		    			// A failed media request or parse loses only that
		            		    			// point's media; its Poi record was appended before
		            		    			// the request.
		            		    			e.printStackTrace();
		            		    		}
		                    	    
		                    	    
			                    	    
		                            }
		                            //----------------------------------------------------------------------------------------------------
		                      
		                            
		                          //--------------------------START datajson_steps_array
		                            steps_array = legs_obj.getJSONArray("steps");
		                            
		                            // One Step record per step, numbered from 1, with 17
		                            // '|'-separated fields after the label.
		                            for (int k = 0; k < steps_array.length(); k++) {
		                            	JSONObject steps_obj = steps_array.getJSONObject(k);
		                              
		                                String distance_step = steps_obj.getString("distance");
		                                String duration_step = steps_obj.getString("duration");
		                                String travel_mode_step = steps_obj.getString("travel_mode");
		                                String html_instructions_step = steps_obj.getString("html_instructions");
		                                
		                                html_instructions_step = html_instructions_step.replaceAll("à", "a'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("è", "e'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("é", "e'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("ì", "i'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("ò", "o'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("ù", "u'");
	 		                        	
	 		                        	html_instructions_step = html_instructions_step.replaceAll("“", "\"");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("”", "\"");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("’", "'");
	 		                        	
	 		                        	html_instructions_step = html_instructions_step.replaceAll("È", "E'");
	 		                        	html_instructions_step = html_instructions_step.replaceAll("É", "E'");
		                                
		                                // An empty instruction becomes the literal text "null", so
		                                // the record's last field is never empty.
		                                if (html_instructions_step.equals("")) {html_instructions_step = "null";}
		                                        
		                                
			                    	    Log.d("distanza step ", "> " + distance_step);
			                    	    Log.d("durata step ", "> " + duration_step);
			                    	    
			                    	    JSONObject start_step_location_obj = steps_obj.getJSONObject("start_location");
			                    	    
			                    	    String lat_start_step = start_step_location_obj.getString("lat");
			                    	    String lng_start_step = start_step_location_obj.getString("lon");
			                    	    Log.d("lat start step ", "> " + lat_start_step);
			                    	    Log.d("lng start step ", "> " + lng_start_step);
			                    	    
			                            JSONObject end_step_location_obj = steps_obj.getJSONObject("end_location");
			                            
			                            String lat_end_step = end_step_location_obj.getString("lat");
			                    	    String lng_end_step = end_step_location_obj.getString("lon");
			                    	    Log.d("lat end step", "> " + lat_end_step);
			                    	    Log.d("lng end step", "> " + lng_end_step);
			                    	    
			                    	    JSONObject custom_step_obj = steps_obj.getJSONObject("custom_step");
			                    	    
			                    	    String depth = custom_step_obj.getString("depth");
			                    	    String gradient = custom_step_obj.getString("gradient");
			                    	    String photo = custom_step_obj.getString("photo");
			                    	    Log.d("depth step ", "> " + depth);
			                    	    Log.d("gradient step ", "> " + gradient);
			                    	    Log.d("photo step ", "> " + photo);
			                
			                    	
			                    	    
			                    	    // The touristic type read here is separate from the media
			                    	    // type used in the point loop.
			                    	    JSONObject touristic_obj = custom_step_obj.getJSONObject("touristic");
			                    	    
				                    	String accomodations = touristic_obj.getString("accomodations");
			                    	    String groceries = touristic_obj.getString("groceries");
			                    	    String fountains = touristic_obj.getString("fountains");
			                    	    String shaded_areas = touristic_obj.getString("shaded_areas");
			                    	    String mobile_coverage = touristic_obj.getString("mobile_coverage");
			                    	    String type = touristic_obj.getString("type");
			                    	    
			                    	    Log.d("accomodations ", "> " + accomodations);
			                    	    Log.d("groceries", "> " + groceries);
			                    	    Log.d("fountains", "> " + fountains);
			                    	    Log.d("shaded areas", "> " + shaded_areas);
			                    	    Log.d("mobile coverage", "> " + mobile_coverage);
			                    	    Log.d("type", "> " + type);
			                    	    
			                    	    TestoPercorso = TestoPercorso+"#Step"+(k+1)+"|"+lat_start_step+"|"+lng_start_step+"|"+lat_end_step+"|"+lng_end_step+"|"+distance_step+"|"+duration_step+"|"+depth+"|"+gradient+"|"+photo+"|"+accomodations
			                    			+"|"+groceries+"|"+fountains+"|"+shaded_areas+"|"+mobile_coverage+"|"+type+"|"+travel_mode_step+"|"+html_instructions_step;
			                    	    
			                            
			                    	    
		                            }
		                          //--------------------------END datajson_steps_array
		                            
		
		                            try {
		
		                                // Creates only the language folder; its parent was made
		                                // before the ID file was written.
		                                File folder = new File(Environment.getExternalStorageDirectory() + "/Epulia"+suffissoFold[l]);
		
		                                if (!folder.exists()) folder.mkdir();
		
		
		                                // Writes Percorso<id>.txt in the language folder, the same
		                                // name pruning deletes when an ID is dropped.
		                                BufferedWriter fw=new BufferedWriter(new FileWriter(new File("/sdcard/" + "Epulia"+suffissoFold[l] + "/" +"Percorso"+ID_PERCORSI.get(m)+".txt"),false));
		                                
		                                // root is the storage root read at the start of this
		                                // route's parse.
		                                if (root.canWrite())
		                                {
		                                	
		                                	 TestoPercorso = TestoPercorso.replaceAll("à", "a'");
		     		                         TestoPercorso = TestoPercorso.replaceAll("è", "e'");
		     		                         TestoPercorso = TestoPercorso.replaceAll("é", "e'");
		     		                         TestoPercorso = TestoPercorso.replaceAll("ì", "i'");
		     		                         TestoPercorso = TestoPercorso.replaceAll("ò", "o'");
		     		                         TestoPercorso = TestoPercorso.replaceAll("ù", "u'");
		     		                         
		     		                        TestoPercorso = TestoPercorso.replaceAll("“", "\"");
	 		                        		TestoPercorso = TestoPercorso.replaceAll("”", "\"");
	 		                        		TestoPercorso = TestoPercorso.replaceAll("’", "'");
	 		                        	 	
	 		                        	 	TestoPercorso = TestoPercorso.replaceAll("È", "E'");
	 	                        	        TestoPercorso = TestoPercorso.replaceAll("É", "E'");
		     		                         
		                                    fw.write(TestoPercorso);
		                                    fw.close();
		                                }
		                            } catch (IOException e) {
		                                saveError();
		                            }
		                            
		
		                        } catch (JSONException e) {
		                            // A malformed route response is only logged; the loop moves on
		                            // to the next ID.
		                            e.printStackTrace();
		                        }
		                    } else {
		                        // A null response also skips this route and language.
		                        Log.e("ServiceHandler", "Couldn't get any data from the url");
		                    }
				   		
				   		
					}
				   
	            }       
	            
		   
	           }
		   			// Reaching here returns normally; the catch below reports any other failure
		   			// with a toast, and onPostExecute runs in both cases.
		   			return null;
			} catch (Exception e) {
				saveError();
			}
			return null;
            }

                    
                    
                    
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground returns, whether or not it failed.
                super.onPostExecute(result);
                // Dismiss the progress dialog
                
                if (pDialog.isShowing())
                    pDialog.dismiss();
                
                // Opens Home whether or not any download succeeded.
                Intent PassRoutes = new Intent(getApplicationContext(), Home.class);
                
                
                startActivity(PassRoutes);
                
                // finish removes this screen, so going back from Home does not start the download
                // again.
                finish();
            }
    
        }
    
    
    
    
    
    
    /**
     * Reads one byte at a time while available() reports more, turning each byte into one char, so
     * only single-byte text comes back intact. Returns "" for a missing file, and whatever was
     * read so far if reading throws; the stream is closed in finally.
     */
    public static String readFileAsString(String filePath) {
        String s="";
        File fl = new File(filePath);
        if (fl.exists())
        {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(fl);
                while (fin.available()> 0)
                {
                    char c = (char) fin.read();
                    s=s+String.valueOf(c);
                }
            } catch (Exception ex) {
            Log.d("TourGuide", ex.toString());
            } finally {
                try {
                    if (fin != null) fin.close();
                } catch (IOException ex) {
                }
            }
        }
            return s;
    }
    /**
     * Deletes an existing path by running rm -r in a separate process; it does not wait for that
     * process to finish, and ignores an IOException from starting it.
     */
    public static void deleteFiles(String pathfile) {
        File fl = new File(pathfile);
        if (fl.exists()) {
            String deleteCmd = "rm -r "+pathfile;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) { }
        }
    }

    /** Tells the user that saving failed; the background task hands the toast to the UI thread. */
    private void saveError() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getBaseContext(),getResources().getString(R.string.errore_nel_salvataggio_dei_percorsi), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static File fileInFolder(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!base.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
}
