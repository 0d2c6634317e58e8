// Stand-in for a Baidu map status change; unset parts (null target, NaN zoom) keep the map's current value.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
