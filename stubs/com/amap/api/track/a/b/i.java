/*
 * Stand-in for the AMap track SDK's history track answer: g() success, a() the track. Without a
 * track service it never succeeds.
 */
package com.amap.api.track.a.b;

import com.amap.api.track.a.a.e;

public class i {
    public boolean g() {
        return false;
    }

    public e a() {
        return null;
    }
}
