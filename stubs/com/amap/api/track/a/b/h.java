/*
 * Stand-in for the AMap track SDK's history track query.
 */
package com.amap.api.track.a.b;

public class h {
    public h(long serviceId, long terminalId, long startTime, long endTime, int bindRoad, int recoup,
             int recoupDistance, int accuracy, int pageIndex, int pageSize, String entity) {
    }
}
