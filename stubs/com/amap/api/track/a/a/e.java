/*
 * Stand-in for the AMap track SDK's history track: a() is the point count, e() the points.
 */
package com.amap.api.track.a.a;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final List<j> points = new ArrayList<>();

    public int a() {
        return points.size();
    }

    public List<j> e() {
        return points;
    }
}
