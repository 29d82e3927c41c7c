/*
 * Shows the placeholder in the ImageView at once, then downloads and decodes the image on a pool
 * thread and posts the bitmap to the main thread, where it replaces the placeholder; a failed
 * download or decode leaves the placeholder shown.
 */
package com.example.pointofinterests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scarica un'immagine in background e la mostra nell'ImageView, con un segnaposto fino ad allora.
 */
public class DrawableBackgroundDownloader {

	/**
	 * Two threads, so at most two downloads run at once; further requests wait in the pool's
	 * queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String url, final ImageView imageView, Drawable placeholder) {
		imageView.setImageDrawable(placeholder);
		executor.submit(new Runnable() {
			public void run() {
				byte[] data = ServiceHandler.download(url);
				// download returns null on any failure, and decodeByteArray gives null for bytes
				// that are not an image, so both cases skip the post below.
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
}
