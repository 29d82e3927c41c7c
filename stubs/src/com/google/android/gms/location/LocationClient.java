/*
 * Stand-in for Google Play services' LocationClient: the last location is the device's last known
 * GPS fix, read from LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationClient {

    private final Context context;

    public LocationClient(Context context) {
        this.context = context;
    }

    public Location getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
