// Stand-in for a Baidu biking route result (never produced here).
package com.baidu.mapapi.search.route;

public class BikingRouteResult {
}
