/*
 * A Marker that also carries a bitmap icon; Demo draws it beside the marker's label only when the
 * bitmap is not null.
 */
package com.example.pointofinterests;

import android.graphics.Bitmap;

/**
 * Marker disegnato con un'icona.
 */
public class IconMarker extends Marker {

	private final Bitmap bitmap;

	public IconMarker(String id, String description, double latitude, double longitude, double altitude, int color, Bitmap bitmap) {
		super(id, description, latitude, longitude, altitude, color);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
