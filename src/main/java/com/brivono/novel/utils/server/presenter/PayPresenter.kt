package com.brivono.novel.utils.server.presenter

import android.app.Activity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.RxBus
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.OrderTo
import com.brivono.cms.net.model.PayOrderEntity
import com.brivono.cms.net.model.QueryOrderTo
import com.brivono.cms.net.model.data.NovelReqEntity
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.main.activity.PayPhoneActivity
import com.brivono.moji.utils.server.alipay.AlipayServer
import com.brivono.moji.utils.server.wechat.WeChatPay
import com.brivono.novel.utils.server.PayResultEntity
import com.brivono.novel.utils.server.contract.PayContract
import io.reactivex.Observable

/**
 * Creates the order on the backend and hands it to the pay SDK. The SDK's answer only ends the
 * payment; whether the order is paid is then asked of the backend, and a paid order refreshes the
 * stored user, who is VIP from then on.
 */
class PayPresenter(private val view: PayContract.View) : PayContract.Presenter {
    /** The pay SDK's answer for the current order; a new order replaces it. */
    private var payResult: Observable<PayResultEntity>? = null

    override fun aliPay(activity: Activity, entity: NovelReqEntity) {
        pay(activity, entity, PayPhoneActivity.ALI_PAY)
    }

    override fun wechatPay(activity: Activity, entity: NovelReqEntity) {
        pay(activity, entity, PayPhoneActivity.WECHAT_PAY)
    }

    /**
     * The SDK is opened only after the backend has created the order, so a failed order never
     * reaches the SDK.
     */
    private fun pay(activity: Activity, entity: NovelReqEntity, payType: Int) {
        ApiClient.pay.createOrder(payType, OrderTo(entity.money, entity.ysmoney, Constants.accountType))
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : ResponseObserver<PayOrderEntity>() {
                override fun onSuccess(order: PayOrderEntity) {
                    view.requestOrderSuc()
                    // Listens for the SDK's answer before the SDK starts, so an answer that comes
                    // back at once is not missed.
                    verifyAfterPay(activity, order.orderno, payType)
                    if (payType == PayPhoneActivity.ALI_PAY) {
                        // A missing orderInfo is passed on as an empty string.
                        AlipayServer.payV2(activity, order.orderInfo ?: "")
                    } else {
                        // A WeChat order needs the wechat block from the backend; without it this
                        // line throws.
                        WeChatPay.startWeChatPay(order.wechat!!)
                    }
                }

                override fun onFailure(e: Throwable?, code: String?, msg: String?) {
                    view.requestOrderFail()
                }
            })
    }

    /**
     * Only one wait is kept at a time, the one for the newest order.
     */
    private fun verifyAfterPay(activity: Activity, orderno: String, payType: Int) {
        // A pay SDK that never answered (no WeChat app) leaves the previous order's wait behind.
        payResult?.let { RxBus.getInstance().unregister(Constants.payResultAction, it) }
        val payResult = RxBus.getInstance().register(Constants.payResultAction, PayResultEntity::class.java)
        this.payResult = payResult
        payResult.subscribe {
            // Unregisters on the first answer, so each order is queried once even if more results
            // are posted.
            RxBus.getInstance().unregister(Constants.payResultAction, payResult)
            // The event's paySuc is never read. Only the backend's answer to this query decides.
            ApiClient.pay.queryOrder(QueryOrderTo(orderno, payType.toString(), Constants.accountType ?: ""))
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<Any?>() {
                    override fun onSuccess(result: Any?) {
                        // Runs even when the screen has finished, so the stored user still picks
                        // up VIP.
                        refreshUser()
                        // The pay screen closes on the SDK's answer; only a screen still open
                        // shows the verdict.
                        if (!activity.isFinishing) {
                            view.verifyOrderSuc(orderno)
                        }
                    }

                    override fun onFailure(e: Throwable?, code: String?, msg: String?) {
                        if (!activity.isFinishing) {
                            view.verifyOrderFail()
                        }
                    }
                })
        }
    }

    /**
     * A failed refresh leaves the stored user unchanged. Nothing retries it.
     */
    private fun refreshUser() {
        ApiClient.userApi.getUserInfo()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : ResponseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {
                    UserSettingStore.saveUserInfo(result)
                }

                override fun onFailure(e: Throwable?, code: String?, msg: String?) {
                }
            })
    }
}
