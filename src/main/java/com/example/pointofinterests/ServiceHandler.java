package com.example.pointofinterests;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Chiamate HTTP al servizio dei percorsi.
 */
public class ServiceHandler {

	/**
	 * Esegue la richiesta (method 1: GET) e restituisce il corpo della risposta, o null se la chiamata fallisce.
	 */
	public String makeServiceCall(String url, int method) {
		byte[] body = download(url);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}

	/** Il contenuto all'URL (GET), o null se la chiamata fallisce. */
	public static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("ServiceHandler", url + " > " + e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
