// Stand-in for a Baidu map polyline: a drawn line on the map.
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
    Polyline() {
    }
}
