/*
 * Pairs the pay screen's callbacks (order created or not, payment verified or not) with the
 * presenter's two pay entry points.
 */
package com.brivono.novel.utils.server.contract

import android.app.Activity
import com.brivono.cms.net.model.data.NovelReqEntity

class PayContract {
    interface View {
        fun requestOrderSuc()
        fun requestOrderFail()
        fun verifyOrderFail()
        fun verifyOrderSuc(order: String)
    }

    interface Presenter {
        fun aliPay(activity: Activity, entity: NovelReqEntity)
        fun wechatPay(activity: Activity, entity: NovelReqEntity)
    }
}
