/* Stand-in for Google Play services' Marker: one marker on the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    /**
     * Play services' Marker has no icon getter; this stub adds one.
     */
    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        map.remove(this);
    }
}
