/*
 * Reads the typed text when submit is tapped. Empty input stops at a toast; anything else goes to
 * FeedBackPresenter, whose answer returns through requestFeedBackSuc or requestFeedBackFail.
 */
package com.brivono.moji.page.user.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.net.model.data.FeedBackEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.user.contract.FeedbackContract
import com.brivono.moji.page.user.presenter.FeedBackPresenter
import com.umeng.analytics.MobclickAgent

/**
 * Feedback: a text sent to the server; the screen closes once it is accepted.
 */
class FeedBackActivity : BaseActivity(), FeedbackContract.View {

    var presenter: FeedbackContract.Presenter? = null

    override fun layoutID(): Int {
        return R.layout.activity_feedback
    }

    override fun init() {
        presenter = FeedBackPresenter(this)
        findViewById<View>(R.id.id_feedback_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.id_feedback_submit)?.setOnClickListener {
            // The text is trimmed, so input of only spaces counts as empty. A missing field gives
            // null, which TextUtils.isEmpty also treats as empty.
            val content = findViewById<EditText>(R.id.id_feedback_content)?.text?.toString()?.trim()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(this, getString(R.string.feedback_empty))
            } else {
                // content is non-null here, because isEmpty returned false for it.
                presenter?.requestFeedBack(content!!, "")
            }
        }
    }

    override fun requestFeedBackSuc(entity: FeedBackEntity) {
        ToastUtils.showToast(this, getString(R.string.feedback_suc))
        finish()
    }

    override fun requestFeedBackFail(text: String?) {
        // The server's own message is shown when it sends one. A null or empty text falls back to
        // the generic failure string.
        ToastUtils.showToast(this, if (TextUtils.isEmpty(text)) getString(R.string.feedback_fail) else text)
    }

    override fun onResume() {
        super.onResume()
        // Umeng page session: onResume opens it, and onPause below closes it.
        MobclickAgent.onResume(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
