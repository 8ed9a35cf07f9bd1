/*
 * Pairs the view and presenter interfaces of the other-location page. The presenter holds settable
 * start and end times and a page number and runs queryTrack, and the view draws, moves the camera
 * and hides loading.
 */
package com.brivono.moji.page.location.activity

import com.amap.api.maps.model.LatLng
import com.amap.api.track.a.a.j

class OtherLocationContract {
    interface View {
        fun drawTrack(points: List<j>)
        fun hideLoading()
        fun showFullTrack()
        fun moveToLocation(latLng: LatLng)
    }

    interface Presenter {
        fun queryTrack(isDrawTrack: Boolean)
        fun setPageNum(pg: Int)
        fun getStartTimeMillis(): Long
        fun getEndTimeMillis(): Long
        fun setStartTimeMillis(time: Long)
        fun setEndTimeMillis(time: Long)
    }
}
