/*
 * Route layer built on OverlayManager. setData stores a walking route, and getOverlayOptions,
 * which addToMap calls, turns it into a start marker, an end marker and one polyline, in that
 * order.
 */
package quavonex.com.smartcan.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a walking route: a marker at each end (icons from getStartMarker/getTerminalMarker) and a
 * line through the way points of its steps.
 */
public class WalkingRouteOverlay extends OverlayManager {
    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // With no route set the list is empty, so addToMap only clears any earlier route.
        if (mRouteLine == null) {
            return options;
        }
        options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation()).icon(getStartMarker()));
        options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation()).icon(getTerminalMarker()));
        List<LatLng> points = new ArrayList<>();
        // Way points from all steps are joined in route order into one list, so the route draws as
        // one continuous line rather than one line per step.
        for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        options.add(new PolylineOptions().points(points));
        return options;
    }

    /**
     * Both icon methods return null here; a subclass can override them to supply marker images.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }
}
