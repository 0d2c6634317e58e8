/*
 * Base for a map layer made of several overlays. A subclass supplies the options; addToMap turns
 * each one into an overlay on the map and keeps the returned handle. removeFromMap and zoomToSpan
 * work only on those kept handles, so zoomToSpan has an effect only after addToMap has added
 * markers.
 */
package quavonex.com.smartcan.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a group of overlays (given by getOverlayOptions) to a map and removes them together.
 */
public abstract class OverlayManager {
    private BaiduMap mBaiduMap;
    private List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        // Clearing the earlier set first means calling addToMap again replaces the layer instead
        // of stacking copies.
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(options));
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * Centres the map between the outermost markers of this group.
     */
    public void zoomToSpan() {
        // Starting each bound at the opposite extreme lets the first marker set all four. Only
        // markers count, not lines. Markers at latitudes 30 and 32 and longitudes 120 and 121
        // centre the map on (31, 120.5); the zoom level is left as it is.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        boolean found = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).getPosition();
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
                found = true;
            }
        }
        if (found) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
        }
    }
}
