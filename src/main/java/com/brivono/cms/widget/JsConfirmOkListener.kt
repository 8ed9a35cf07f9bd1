/*
 * Confirms the held WebView JavaScript result on click, so a confirm prompt returns true to the
 * page.
 */
package com.brivono.cms.widget

import android.content.DialogInterface
import android.webkit.JsResult

class JsConfirmOkListener(private val result: JsResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        result.confirm()
    }
}
