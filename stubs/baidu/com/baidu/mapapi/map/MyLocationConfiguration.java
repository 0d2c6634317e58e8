// Stand-in for the Baidu map's location layer configuration (only the mode is used).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    final LocationMode mode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.mode = mode;
    }

    public enum LocationMode {
        FOLLOWING
    }
}
