package com.brivono.moji.utils

import com.amap.api.track.OnTrackListener
import com.amap.api.track.a.b.i
import com.amap.api.track.a.b.o

/**
 * A track listener that ignores every answer; callers override the ones they wait for.
 */
open class TrackResponseCallback : OnTrackListener {
    /**
     * Left empty so a subclass overrides only the overload it needs and ignores the other.
     */
    override fun a(queryTerminalResponse: o) {
    }

    override fun a(historyTrackResponse: i) {
    }
}
