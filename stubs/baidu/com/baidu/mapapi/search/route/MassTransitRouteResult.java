// Stand-in for a Baidu mass transit route result (never produced here).
package com.baidu.mapapi.search.route;

public class MassTransitRouteResult {
}
