// Stand-in for a Baidu map overlay: something added to a BaiduMap that can remove itself.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
