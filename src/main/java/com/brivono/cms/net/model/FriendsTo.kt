/*
 * Request holder keyed by frendsId, where messageId stays empty unless the two-argument
 * constructor is used.
 */
package com.brivono.cms.net.model

class FriendsTo {
    constructor(frendsId: String) {
        this.frendsId = frendsId
    }

    constructor(frendsId: String, messageId: String) {
        this.frendsId = frendsId
        this.messageId = messageId
    }

    var frendsId:String = ""
    var messageId:String = ""
}
