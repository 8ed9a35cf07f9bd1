/*
 * Stand-in for the AMap track SDK's terminal query: service id and terminal name.
 */
package com.amap.api.track.a.b;

public class n {
    public n(long serviceId, String terminalName) {
    }
}
