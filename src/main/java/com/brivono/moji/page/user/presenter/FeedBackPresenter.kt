/*
 * Sends feedback content and image data through the user API and reports the outcome to the
 * feedback view, using the schedulers the shared transformer sets up. A non-null entity counts as
 * success, while a null body and a failed request both end in requestFeedBackFail.
 */
package com.brivono.moji.page.user.presenter

import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.data.FeedBackEntity
import com.brivono.moji.page.user.contract.FeedbackContract

class FeedBackPresenter constructor(private val mView: FeedbackContract.View): FeedbackContract.Presenter {

    override fun requestFeedBack(content: String, images: String) {
        ApiClient.userApi
                .requestFeedBack(content, images)
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<FeedBackEntity?>() {
                    override fun onSuccess(entity: FeedBackEntity?) {
                        if (entity != null) {
                            mView.requestFeedBackSuc(entity)
                        } else {
                            // A successful call with no body is treated as failure, with a fixed
                            // message passed as the text.
                            mView.requestFeedBackFail("\u63d0\u4ea4\u5931\u8d25")
                        }
                    }

                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                        // errorMsg may be null and is passed on unchanged, which the view's
                        // nullable parameter allows.
                        mView.requestFeedBackFail(errorMsg)
                    }
                })
    }
}
