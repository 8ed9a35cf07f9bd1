/*
 * Stand-in for the AMap track SDK's track point under its other name.
 */
package com.amap.api.track.a.a;

import com.amap.api.track.query.entity.Point;

public class j extends Point {
}
