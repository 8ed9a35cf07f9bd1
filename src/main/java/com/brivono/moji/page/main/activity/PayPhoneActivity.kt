/*
 * A payment screen that reads a NovelReqEntity from the launching intent under "entity" and shows
 * its price and subject. It lets the user pick one of two payment methods and hands the entity,
 * tagged with that choice, to a PayPresenter. The presenter reports progress through the
 * PayContract.View callbacks, which drive the loader and the toasts. The final result arrives
 * separately on the RxBus pay-result tag, and then the screen returns it to the caller and
 * finishes. onDestroy unregisters the observable stored by observePayResult, so that call must
 * have run first.
 */
package com.brivono.moji.page.main.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.RxBus
import com.brivono.cms.net.model.data.NovelReqEntity
import com.brivono.moji.R
import com.brivono.moji.utils.Loader
import com.brivono.novel.utils.server.PayResultEntity
import com.brivono.novel.utils.server.contract.PayContract
import com.brivono.novel.utils.server.presenter.PayPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

class PayPhoneActivity : BaseActivity(), PayContract.View {

    /**
     * The presenter is created before the listeners are attached, so any click already finds it
     * set. initView also selects ALI_PAY as the default choice.
     */
    override fun initViews() {
        presenter = PayPresenter(this)
        initView()
        initListeners()
        observePayResult()
    }

    /**
     * Kept in a field so onDestroy can pass this same instance to unregister.
     */
    var payResultObservable: Observable<PayResultEntity>? = null

    // Returns the pay result to the caller and closes this screen
    fun observePayResult() {
        // The tag must match the one passed to unregister in onDestroy.
        payResultObservable = RxBus.getInstance().register(
            Constants.payResultAction,
            PayResultEntity::class.java
        )
        // The observer is moved to the main thread because setResult and finish act on the
        // activity.
        payResultObservable
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    println("verifyPay payResultObservable------------------------------- order:${it.txt}")
                    val intent = Intent()
                    intent.putExtra("PayResultEntity", it)
                    // The caller gets memberCenterResultCode with the entity under the extra key
                    // "PayResultEntity".
                    setResult(memberCenterResultCode, intent)
                    finish()
                },
                ErrorConsumer
            )

    }

    // Errors from the pay result stream are ignored
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onError(t)
        }

        private fun onError(e: Throwable?) {

        }
    }


    var presenter: PayContract.Presenter? = null

    /**
     * Starts at 0, but initView sets it to ALI_PAY before any click can reach the pay button.
     */
    private var payType: Int = 0//1、支付宝 2、微信

    fun showLoading() {
        Loader.show(this, "正在支付")
    }

    fun showPayToast(isSuccess: Boolean) {
        if (isSuccess) {
            Loader.showToast(true, "支付成功", 500)
        } else {
            Loader.showToast(false, "支付失败", 500)
        }
    }

    fun hideLoading() {
        Loader.dismiss()
    }

    //监听器
    fun initListeners() {
        findViewById<RelativeLayout>(R.id.id_activity_user_back_icon)?.setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.id_alipay_pay_layout)?.setOnClickListener {
            selectPayType(ALI_PAY)
        }
        findViewById<RelativeLayout>(R.id.id_wechat_pay_layout)?.setOnClickListener {
            selectPayType(WECHAT_PAY)
        }
        findViewById<Button>(R.id.id_activity_pay_button)?.setOnClickListener {
            // The entity is read from the intent again on each click, and the chosen payType is
            // written into it before dispatch.
            val entity = intent.getSerializableExtra("entity") as NovelReqEntity

            entity?.payType = payType

            // Any payType other than the two constants dispatches nothing.
            when (payType) {
                ALI_PAY -> aliPay(entity)
                WECHAT_PAY -> wechatPay(entity)
            }
        }
    }


    /**
     * Keeps payType and the two status icons in step: the chosen method gets
     * ic_item_member_select_img and the other gets oval. An unknown type changes nothing.
     */
    fun selectPayType(type: Int) {
        when (type) {
            ALI_PAY -> {
                payType = ALI_PAY
                findViewById<ImageView>(R.id.id_alipay_pay_status_icon)?.setImageResource(R.drawable.ic_item_member_select_img)
                findViewById<ImageView>(R.id.id_wechat_pay_status_icon)?.setImageResource(R.drawable.oval)
            }
            WECHAT_PAY -> {
                payType = WECHAT_PAY
                findViewById<ImageView>(R.id.id_alipay_pay_status_icon)?.setImageResource(R.drawable.oval)
                findViewById<ImageView>(R.id.id_wechat_pay_status_icon)?.setImageResource(R.drawable.ic_item_member_select_img)
            }
        }
    }

    fun initView() {
        val entity = intent.getSerializableExtra("entity") as NovelReqEntity

        selectPayType(ALI_PAY)

        findViewById<TextView>(R.id.id_pay_money)?.text = entity?.showPrice
        findViewById<TextView>(R.id.id_pay_money_desc)?.text = "星航${entity?.subject}"
    }

    fun aliPay(entity: NovelReqEntity) {
        // The loader is shown before the presenter call, so it covers the whole request.
        showLoading()
        presenter?.aliPay(this, entity)
    }

    fun wechatPay(entity: NovelReqEntity) {
        showLoading()
        presenter?.wechatPay(this, entity)
    }

    /**
     * A successful order request only shows a toast here; the payment outcome comes later through
     * the verify callbacks or RxBus.
     */
    override fun requestOrderSuc() {
        Loader.showToast(false, "正在支付", 0)
    }

    override fun requestOrderFail() {
        showPayToast(false)
    }

    override fun verifyOrderFail() {
        showLoading()
        showPayToast(false)
    }

    /**
     * The order string is not used; the callback shows the loader and then a success toast.
     */
    override fun verifyOrderSuc(order: String) {
        showLoading()
        showPayToast(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_phone
    }

    companion object {
        const val ALI_PAY = 1
        const val WECHAT_PAY = 2

        val memberCenterResultCode = 200001

    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().unregister(
            Constants.payResultAction,
            payResultObservable!!
        )
    }

}
