// Stand-in for a Baidu walking route line: one straight step, great-circle length, walking pace 1.2 m/s.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Routes by a single leg from start to end, with its length from the haversine formula on a sphere
 * of radius 6371000 m, rounded to whole metres.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {

    WalkingRouteLine(LatLng from, LatLng to) {
        double p1 = Math.toRadians(from.latitude);
        double p2 = Math.toRadians(to.latitude);
        double dl = Math.toRadians(to.longitude - from.longitude);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        starting = new RouteNode(from);
        terminal = new RouteNode(to);
        distance = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
        // At 1.2 m/s, a 120 m route gives 100 s.
        duration = (int) Math.round(distance / 1.2);
        steps = Collections.singletonList(new WalkingStep(starting, Arrays.asList(from, to), "步行" + distance + "米到达终点"));
    }

    public static class WalkingStep {
        private final RouteNode entrance;
        private final List<LatLng> wayPoints;
        private final String instructions;

        WalkingStep(RouteNode entrance, List<LatLng> wayPoints, String instructions) {
            this.entrance = entrance;
            this.wayPoints = wayPoints;
            this.instructions = instructions;
        }

        public RouteNode getEntrance() {
            return entrance;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        public String getInstructions() {
            return instructions;
        }
    }
}
