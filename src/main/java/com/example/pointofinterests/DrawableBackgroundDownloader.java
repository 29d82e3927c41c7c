package com.example.pointofinterests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scarica un'immagine in background e la mostra nell'ImageView, con un segnaposto fino ad allora.
 */
public class DrawableBackgroundDownloader {

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String url, final ImageView imageView, Drawable placeholder) {
		imageView.setImageDrawable(placeholder);
		executor.submit(new Runnable() {
			public void run() {
				byte[] data = download(url);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
						}
					});
				}
			}
		});
	}

	/** Il contenuto all'URL, o null se non si scarica. */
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
			Log.e("DOWNLOAD", "> " + e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
