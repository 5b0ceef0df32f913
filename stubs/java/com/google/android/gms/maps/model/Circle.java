/* Stand-in for play-services-maps' Circle (not served): a circle on the GoogleMap stand-in. */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> owner;
    private final LatLng center;
    private final double radius;

    // owner: the list of the map that shows it
    public Circle(Collection<Circle> owner, CircleOptions options) {
        if (options.center == null) {
            throw new IllegalArgumentException("no center is specified");
        }
        this.owner = owner;
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
