/*
 * Cancels the held WebView JavaScript result on any button click, so a confirm prompt returns
 * false.
 */
package com.brivono.cms.widget

import android.content.DialogInterface
import android.webkit.JsResult

class JsConfirmCancelListener(private val result: JsResult) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        result.cancel()
    }
}
