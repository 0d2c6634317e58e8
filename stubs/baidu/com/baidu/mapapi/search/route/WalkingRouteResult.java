// Stand-in for a Baidu walking route result: one straight line, or RESULT_NOT_FOUND without both ends.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> lines = new ArrayList<>();

    WalkingRouteResult(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        } else {
            error = ERRORNO.NO_ERROR;
            lines.add(new WalkingRouteLine(from.location, to.location));
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return lines;
    }
}
