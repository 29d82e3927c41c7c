/*
 * Shows gallery images in ImageViews: a hit in the in-memory map is shown at once; otherwise the
 * view gets the stub, and a pool thread reads the image from the cache folder or downloads it
 * there, keeps it in memory and posts it to the main thread. The imageViews map holds the last URL
 * asked for each view, so a late result is dropped if the view has since been given another URL.
 */
package com.example.pointofinterests;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carica le immagini della galleria in background, con una cache in memoria e una su file.
 * Fino al caricamento l'ImageView mostra l'immagine stub.
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a view that is no longer referenced drop out; the value is the latest URL
	 * requested for that view, checked before a late bitmap is shown.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "gallery");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed download or decode is not kept in memory, so the view keeps the stub
				// and the next DisplayImage call tries again.
				if (loaded == null) return;
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// La riga potrebbe essere stata riusata per un'altra immagine.
						if (url.equals(imageViews.get(imageView))) imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file is named by the URL's hashCode as decimal text, so the name may start with a
		// minus sign.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			byte[] data = ServiceHandler.download(url);
			if (data == null) return null;
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (Exception e) {
				// If the file cannot be written, the image is decoded straight from the downloaded
				// bytes.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * After this the next DisplayImage call for any URL finds neither the memory entry nor the
	 * file, so it shows the stub and downloads again.
	 */
	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) f.delete();
		}
	}
}
