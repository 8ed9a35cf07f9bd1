/*
 * Confirms the held WebView JavaScript result on any dialog button click, ignoring which button.
 */
package com.brivono.cms.widget

import android.content.DialogInterface
import android.webkit.JsResult

class JsAlertOkListener(private val result: JsResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        result.confirm()
    }
}
