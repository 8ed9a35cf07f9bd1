/*
 * Describes one tab and implements Serializable; each constructor sets only the title or a few
 * fields, leaving the rest default.
 */
package com.brivono.cms.net.model.data

import java.io.Serializable

class TabEntity : Serializable {
    var title: String = ""
    var id = 0
    var channel: String? = null
    var name: String? = null
    var type: String? = null
    var tabType = 0

    var rowKey: String? = null

    /**
     * Defaults to an empty string, while the other nullable strings start as null.
     */
    var mediaType: String? = ""


    constructor(title: String) {
        this.title = title
    }

    constructor(title: String, id: Int, name: String, tabType: Int) {
        this.title = title
        this.id = id
        this.name = name
        this.tabType = tabType
    }
}
