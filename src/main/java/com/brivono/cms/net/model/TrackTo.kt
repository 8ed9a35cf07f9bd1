/*
 * Holder for a tid and a creation-time range, with all three strings required by the only
 * constructor, so the empty defaults are always replaced.
 */
package com.brivono.cms.net.model

class TrackTo {
    constructor(tid: String, createTimeStart: String, createTimeEnd: String) {
        this.tid = tid
        this.createTimeStart = createTimeStart
        this.createTimeEnd = createTimeEnd
    }

    var tid:String=""
    var createTimeStart:String = ""
    var createTimeEnd:String = ""
}
