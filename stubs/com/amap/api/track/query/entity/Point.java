/*
 * Stand-in for the AMap track SDK's track point: a() and b() are latitude and longitude.
 */
package com.amap.api.track.query.entity;

public class Point {
    private double lat;
    private double lng;

    public void a(double lat) {
        this.lat = lat;
    }

    public void b(double lng) {
        this.lng = lng;
    }

    public double a() {
        return lat;
    }

    public double b() {
        return lng;
    }
}
