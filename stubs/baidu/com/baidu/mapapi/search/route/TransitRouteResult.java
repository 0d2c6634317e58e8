// Stand-in for a Baidu transit route result (never produced here).
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
