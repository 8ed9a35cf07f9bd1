package com.brivono.moji.page.web.activity

import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.net.model.data.NovelRewardEntity
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.widget.JsAlertOkListener
import com.brivono.cms.widget.JsConfirmCancelListener
import com.brivono.cms.widget.JsConfirmOkListener
import com.brivono.moji.R
import com.brivono.moji.page.web.contract.NovelWebContract
import com.brivono.moji.page.web.presenter.NovelWebPresenter

/**
 * 内嵌网页: loads the "url" extra under the "title" extra, or under the page's own title when
 * none is given. The page's alert and confirm show as dialogs; back steps through the page
 * history before it closes the screen.
 */
class NovelWebviewActivity : BaseActivity(), NovelWebContract.View {

    var presenter: NovelWebContract.Presenter? = null
    private var webView: WebView? = null

    override fun layoutID() = R.layout.activity_novel_webview

    override fun init() {
        presenter = NovelWebPresenter(this)
        // May be null; then the page's own title fills the bar.
        val title = intent.getStringExtra("title")
        val titleView = findViewById<TextView>(R.id.id_web_title)
        titleView?.text = title
        // Routed through onBackPressed so this button also steps back through the page history.
        findViewById<View>(R.id.id_web_back)?.setOnClickListener { onBackPressed() }

        webView = findViewById(R.id.id_web_view)
        PhoneUtils.initWebView(webView)
        // Links open in this page, so back can step through them.
        webView?.webViewClient = WebViewClient()
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String?) {
                // title is the extra read once in init; with it given, the page's titles are
                // ignored.
                if (TextUtils.isEmpty(title)) {
                    titleView?.text = pageTitle
                }
            }

            // Not cancelable: the page's script waits until one of the buttons answers it.
            override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult): Boolean {
                AlertDialog.Builder(this@NovelWebviewActivity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.loader_ok, JsAlertOkListener(result))
                    .show()
                // Returning true tells the WebView this dialog answers result, so it shows none of
                // its own.
                return true
            }

            // Also not cancelable: the page waits until OK confirms or Cancel cancels.
            override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult): Boolean {
                AlertDialog.Builder(this@NovelWebviewActivity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.loader_ok, JsConfirmOkListener(result))
                    .setNegativeButton(R.string.loader_cancel, JsConfirmCancelListener(result))
                    .show()
                return true
            }
        }
        // A missing "url" extra is passed as "".
        webView?.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun onBackPressed() {
        // On the first page canGoBack is false, so back closes the screen.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // The presenter's page tasks (task, reward, user info) are not started by this screen, so
    // their answers change nothing here.
    override fun onTaskSuccess() {}

    override fun onTaskFailure() {}

    override fun onRewardsSuccess(result: NovelRewardEntity?) {}

    override fun onRewardsFailure() {}

    override fun onUserInfoSuccess() {}

    override fun onUserInfoFailure() {}
}
