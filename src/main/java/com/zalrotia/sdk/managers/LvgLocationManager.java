package com.zalrotia.sdk.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk2.location.LocationEvent;

/**
 * Keeps the last known device location. Screens that need fresh fixes register for updates while
 * they are shown; everyone else reads the cached value.
 */
public class LvgLocationManager implements LocationListener {

    /**
     * Updates at most every 10 s or 10 m.
     */
    private static final long MIN_TIME_MILLIS = 10 * 1000;
    private static final float MIN_DISTANCE_METERS = 10;

    private static LvgLocationManager instance;
    private static volatile Location currentLocation;

    private boolean isRegistered = false;

    private LvgLocationManager() {
    }

    public static synchronized LvgLocationManager getInstance() {
        if (instance == null) {
            instance = new LvgLocationManager();
        }
        return instance;
    }

    @Nullable
    private static LocationManager getLocationManager() {
        return (LocationManager) LvgApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The last fix from the updates, else the newest last-known fix of the GPS or network
     * provider; null when there is none or no location permission.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public static Location getCurrentLocation() {
        if (currentLocation != null) {
            return currentLocation;
        }
        LocationManager locationManager = getLocationManager();
        if (locationManager == null || !hasLocationPermission(LvgApplication.getContext())) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @Nullable
    public static LatLng getCurrentLocationAsLatLng() {
        Location location = getCurrentLocation();
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static boolean isEnabledGPS() {
        LocationManager locationManager = getLocationManager();
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when the GPS or the network provider can give a location.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Without a location permission nothing is registered and the cached value stays.
     */
    @SuppressLint("MissingPermission")
    public synchronized void registryLocationUpdates(Activity activity) {
        LocationManager locationManager = getLocationManager();
        if (isRegistered || locationManager == null || !hasLocationPermission(activity)) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, this, Looper.getMainLooper());
                isRegistered = true;
            }
        }
    }

    public synchronized void removeLocationUpdates() {
        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isRegistered = false;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        currentLocation = location;
        LocationEvent.post(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }
}
