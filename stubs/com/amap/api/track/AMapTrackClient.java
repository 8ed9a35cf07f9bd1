/*
 * Stand-in for the AMap track SDK, which no registry here serves, under the names the app calls.
 * There is no track service here: every query answers that it did not succeed.
 */
package com.amap.api.track;

import android.content.Context;

import com.amap.api.track.a.b.h;
import com.amap.api.track.a.b.i;
import com.amap.api.track.a.b.n;
import com.amap.api.track.a.b.o;

public class AMapTrackClient {
    public AMapTrackClient(Context context) {
    }

    /** Gather and pack intervals, in seconds. */
    public void a(int gatherInterval, int packInterval) {
    }

    /** Cache size, in MB. */
    public void a(int cacheSize) {
    }

    /** Location mode. */
    public void b(int mode) {
    }

    /** Queries a terminal by name. */
    public void a(n request, OnTrackListener listener) {
        listener.a(new o());
    }

    /** Queries a terminal's history track. */
    public void a(h request, OnTrackListener listener) {
        listener.a(new i());
    }
}
