// Stand-in for the Baidu map status: centre and zoom; toString gives "target lat/lng" lines.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds a map centre and zoom; a Builder given no zoom leaves it NaN.
 */
public class MapStatus {
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "zoom: " + zoom + "\ntarget lat: " + target.latitude + "\ntarget lng: " + target.longitude
                + "\ntarget screen x: 0\ntarget screen y: 0";
    }

    public static class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
