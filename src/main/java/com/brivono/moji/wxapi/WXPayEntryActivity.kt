/*
 * Receives the intents WeChat sends back and lets WeChatPay's shared API object turn them into
 * onReq or onResp calls. A pay response goes on to WeChatPay.result as a paid or not-paid flag
 * with WeChat's text, and the activity then finishes, so it shows nothing of its own.
 */
package com.brivono.moji.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivono.moji.utils.server.wechat.WeChatPay
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where WeChat returns the pay answer; it goes on to WeChatPay.result.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatPay.getIWXAPI().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest callback and not the one that first created
        // this instance.
        setIntent(intent)
        WeChatPay.getIWXAPI().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is paid, -1 failed, -2 cancelled.
            WeChatPay.result(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errStr ?: "")
        }
        // Finishes after every response, pay or not, so the activity never stays open once WeChat
        // has answered.
        finish()
    }
}
