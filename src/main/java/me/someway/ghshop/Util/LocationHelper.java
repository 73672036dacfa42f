/*
 * Keeps the most recent position reported by any location provider. startLocation subscribes this
 * one listener to every provider with no minimum time or distance, and each fix from any of them
 * overwrites lat and lng, which the getters then read.
 */
package me.someway.ghshop.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationHelper implements LocationListener {

    private LocationManager mManager;
    /**
     * Both stay 0 until the first fix arrives, so a reading of 0,0 may just mean no fix yet.
     */
    private double lat = 0;
    private double lng = 0;

    public LocationHelper (Context c) {
        mManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation () {
        // Covers every provider, enabled or not. requestLocationUpdates throws SecurityException
        // when location permission has not been granted.
        for (String provider : mManager.getAllProviders()) {
            mManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    public double getLat () {
        return lat;
    }

    public double getLng () {
        return lng;
    }

    @Override
    public void onLocationChanged (Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
    }

    @Override
    public void onStatusChanged (String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled (String provider) {
    }

    @Override
    public void onProviderDisabled (String provider) {
    }
}
