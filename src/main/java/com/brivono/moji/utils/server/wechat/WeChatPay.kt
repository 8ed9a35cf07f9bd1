/*
 * Starts a WeChat payment from server-supplied order fields. startWeChatPay checks that the
 * installed client's API level meets Build.PAY_SUPPORTED_SDK_INT, shows a toast and stops if it
 * does not, and registers the app id. wx then fills a PayReq and sends it through the cached api.
 * Only failures that occur before or while sending are reported here, as a PayResultEntity tagged
 * WECHAT_PAY on RxBus.
 */
package com.brivono.moji.utils.server.wechat

import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.Constants
import com.brivono.cms.net.RxBus
import com.brivono.cms.net.model.data.WeChatPayEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.main.activity.PayPhoneActivity
import com.brivono.novel.utils.server.PayResultEntity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mm.opensdk.utils.Log

object WeChatPay {
    /**
     * Filled lazily by wx on first send and reused afterwards; startWeChatPay uses its own
     * separate instance for the check and registration.
     */
    var api: IWXAPI? = null      //微信 支付

    fun startWeChatPay(result: WeChatPayEntity) {
        val wechatPay = getIWXAPI()//微信
        // 微信客户端支持支付所需的最低 SDK 版本
        val isPaySupported = (wechatPay.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT)
        if (!isPaySupported) {
            ToastUtils.showToast(AppContextHolder.appContext, "请安装微信客户端")
            return
        }
        println("判断当前版本是否支持微信支付" + isPaySupported.toString())
        wechatPay.registerApp(UserSettingStore.getWechatAppId())  //将应用的appid注册到微信

        wx(result)
    }

    /**
     * 微信支付
     * @param result 支付参数
     */
    private fun wx(result: WeChatPayEntity?) {
        try {
            if (result != null) {
                val req = PayReq()
                req.appId = result.getAppid()  //自己的appid
                req.partnerId = result.getPartnerid()
                req.prepayId = result.getPrepayid()
                req.nonceStr = result.getNoncestr()
                req.timeStamp = result.getTimestamp()
                req.packageValue = "Sign=WXPay"
                req.sign = result.getSign()
                Log.d("PAY_GET", "req：" + req)
                if (api == null) {
                    api = getIWXAPI()
                }
                api?.sendReq(req) //发送 支付 请求
            } else {
                Log.d("PAY_GET", "返回错误")
                // A null entity is reported as a failure with empty text, the same as any
                // exception thrown while building or sending the request.
                result(false,"")
            }
        } catch (e: Exception) {
            Log.e("TAG", e.localizedMessage)
            result(false,"")
        }

    }

    fun result(isPaysuc:Boolean,txt:String){
        val payResult= PayResultEntity()
        payResult.setPaySuc(isPaysuc)
        payResult.setTxt(txt)
        payResult.setPayType(PayPhoneActivity.WECHAT_PAY)
        RxBus.getInstance().dispatch(Constants.payResultAction, payResult)
    }

    /**
     * Creates a new IWXAPI on each call, bound to the application context and the app id from
     * UserSettingStore.
     */
    fun getIWXAPI(): IWXAPI {
        return WXAPIFactory.createWXAPI(AppContextHolder.getAppContext(), UserSettingStore.getWechatAppId())  //第二个参数是 appId
    }
}
