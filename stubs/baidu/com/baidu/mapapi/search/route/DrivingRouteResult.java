// Stand-in for a Baidu driving route result (never produced here).
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
}
