/*
 * Declares the feedback screen's callbacks for a returned entity or failure text, and the
 * presenter's submit request.
 */
package com.brivono.moji.page.user.contract

import com.brivono.cms.net.model.data.FeedBackEntity

class FeedbackContract {
    interface View {
        fun requestFeedBackSuc(entity: FeedBackEntity)
        fun requestFeedBackFail(text: String?)
    }
    interface Presenter {
        fun requestFeedBack(content: String, images: String)
    }
}
