/*
 * Holds the fixed data of one point shown in augmented reality: an id, a description, a position
 * as latitude, longitude and altitude, and a color that Demo uses as the label background.
 */
package com.example.pointofinterests;

/**
 * Un punto da mostrare nella vista in realta' aumentata.
 */
public class Marker {

	protected final String id;
	protected final String description;
	protected final double latitude;
	protected final double longitude;
	protected final double altitude;
	protected final int color;

	public Marker(String id, String description, double latitude, double longitude, double altitude, int color) {
		this.id = id;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.color = color;
	}

	public String getDescription() {
		return description;
	}

	public int getColor() {
		return color;
	}
}
