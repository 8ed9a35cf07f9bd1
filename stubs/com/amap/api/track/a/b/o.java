/*
 * Stand-in for the AMap track SDK's terminal query answer: g() success, b() terminal exists,
 * a() terminal id, d() error message. Without a track service it never succeeds.
 */
package com.amap.api.track.a.b;

public class o {
    public boolean g() {
        return false;
    }

    public boolean b() {
        return false;
    }

    public long a() {
        return 0;
    }

    public String d() {
        return "no track service";
    }
}
