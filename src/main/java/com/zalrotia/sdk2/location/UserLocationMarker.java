/*
 * Draws the user's position on a Google map as a centred icon marker plus a translucent circle
 * whose radius is the location's reported accuracy. draw adds new map objects and remembers them
 * so clear can remove them. draw overwrites the stored references without removing earlier
 * objects, so clear removes only the most recent pair. Marker and circle options are built once
 * and cached behind a weak reference, and each draw updates their position and radius before
 * adding.
 */
package com.zalrotia.sdk2.location;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.ResourceUtils;

import java.lang.ref.WeakReference;

/**
 * This class show marker with accuracy circle at current user position on @{@link GoogleMap}
 *
 * @see Marker
 * @see Circle
 */
public class UserLocationMarker {
    /**
     * Weak so the options and their bitmap can be reclaimed; getLocationMarkerOptions rebuilds
     * them when that happens.
     */
    private WeakReference<LocationMarkerOptions> userLocationRenderReference;
    private Marker positionMarker;
    private Circle accuracyCircle;

    @NonNull
    private LocationMarkerOptions getLocationMarkerOptions(@NonNull Context ctx) {
        // Rebuilt when never created or already collected.
        if (userLocationRenderReference == null || userLocationRenderReference.get() == null) {
            userLocationRenderReference = new WeakReference<>(new LocationMarkerOptions(ctx));
        }
        return userLocationRenderReference.get();
    }

    /**
     * Remove marker with accuracy circle from @{@link GoogleMap}
     */
    public void clear() {
        if (positionMarker != null) {
            positionMarker.remove();
        }
        if (accuracyCircle != null) {
            accuracyCircle.remove();
        }
    }

    /**
     * @param location of user
     * @param map      that show marker with user Location
     * @param context  to load resource from application
     */
    public void draw(@NonNull Location location, @NonNull GoogleMap map, @NonNull Context context) {
        LocationMarkerOptions options = getLocationMarkerOptions(context);
        // Accuracy in metres becomes the circle radius directly: 25 m accuracy draws a 25 m
        // circle.
        float accuracy = location.getAccuracy();
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        options.positionMarkerOptions.position(position);
        options.accuracyCircleOptions.center(position).radius(accuracy);
        positionMarker = map.addMarker(options.positionMarkerOptions);
        // A z-index of 1 keeps the icon above the circle added next, which keeps the default
        // z-index of 0.
        positionMarker.setZIndex(1.0f);
        accuracyCircle = map.addCircle(options.accuracyCircleOptions);
    }

    private static class LocationMarkerOptions {
        /**
         * Same light blue for both; the stroke is opaque and the fill has alpha 100 of 255.
         */
        private static final int ACCURACY_STROKE_COLOR = Color.argb(255, 130, 182, 228);
        private static final int ACCURACY_FILL_COLOR = Color.argb(100, 130, 182, 228);
        private final MarkerOptions positionMarkerOptions;
        private final CircleOptions accuracyCircleOptions;

        LocationMarkerOptions(@NonNull Context context) {
            // An anchor of 0.5, 0.5 centres the icon on the position rather than placing its
            // bottom edge there.
            positionMarkerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(ResourceUtils.getBitmap(context, R.drawable.ic_user_location_marker))).anchor(0.5f, 0.5f);
            accuracyCircleOptions = new CircleOptions().fillColor(ACCURACY_FILL_COLOR).strokeColor(ACCURACY_STROKE_COLOR).strokeWidth(2.0f);
        }
    }
}
