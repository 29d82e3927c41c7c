/*
 * Abstract source whose subclasses each supply the list of Marker objects.
 */
package com.example.pointofinterests;

import java.util.List;

public abstract class DataSource {

	public abstract List<Marker> getMarkers();

}
