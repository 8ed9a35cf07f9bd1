/*
 * Stand-in for the AMap track SDK's answer callback.
 */
package com.amap.api.track;

import com.amap.api.track.a.b.i;
import com.amap.api.track.a.b.o;

public interface OnTrackListener {
    void a(o queryTerminalResponse);

    void a(i historyTrackResponse);
}
