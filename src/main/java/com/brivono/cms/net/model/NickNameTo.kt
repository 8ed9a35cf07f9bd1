/*
 * Holder with two uses: a friend id with its name, or a lone vname. Unset fields stay empty.
 */
package com.brivono.cms.net.model

class NickNameTo {
    constructor(frendsId: String, frendsName: String) {
        this.frendsId = frendsId
        this.frendsName = frendsName
    }

    constructor(vname: String) {
        this.vname = vname
    }

    var frendsId: String = ""
    var frendsName: String = ""
    var vname: String = ""
}
