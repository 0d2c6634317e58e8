// Stand-in for a Baidu route line: ends, length (m), duration (s) and steps.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {
    protected RouteNode starting;
    protected RouteNode terminal;
    protected int distance;
    protected int duration;
    protected List<T> steps;

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }
}
