// Stand-in for a Baidu indoor route result (never produced here).
package com.baidu.mapapi.search.route;

public class IndoorRouteResult {
}
