/*
 * Runs Alipay payments and broadcasts their outcome to the rest of the app. payV2 calls the
 * blocking PayTask on a fresh worker thread, then posts the raw result map to mHandler tagged
 * SDK_PAY_FLAG. handleMessage wraps that map in PayResult, treats status "9000" as success and any
 * other status as failure, and result publishes a PayResultEntity tagged ALI_PAY on the RxBus
 * payResultAction channel. requestPermission and onRequestPermissionsResult share
 * PERMISSIONS_REQUEST_CODE, so the activity can route its permission callback back here.
 */
package com.brivono.moji.utils.server.alipay

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.brivono.cms.common.Constants
import com.brivono.cms.net.RxBus
import com.brivono.moji.page.main.activity.PayPhoneActivity
import com.brivono.novel.utils.server.PayResultEntity

object AlipayServer {
    /**
     * These what codes let handleMessage tell payment results from auth results; payV2 only ever
     * sends SDK_PAY_FLAG.
     */
    private var SDK_PAY_FLAG = 1
    private var SDK_AUTH_FLAG = 2

    private var PERMISSIONS_REQUEST_CODE = 1002
    /**
     * 请求支付宝 sdk 所需的权限
     */
    fun requestPermission(activity: Activity) {
        // Requests both permissions together when either one is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CODE)
        }
    }

    /**
     * 权限处理结果
     */
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSIONS_REQUEST_CODE -> {
                if (grantResults.isEmpty()) {
                    return
                }
                loop@ for (i in grantResults) {
                    if (i == PackageManager.PERMISSION_DENIED) {
                        break@loop
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor during object initialization, so it delivers to the
     * looper of the thread that first touches AlipayServer.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == AlipayServer.SDK_PAY_FLAG) {
                // payV2 stores the Map returned by PayTask.payV2 as msg.obj.
                val resultMap = msg.obj as Map<String, String>
                val payResult = PayResult(resultMap)
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                println("payResult:" + payResult)
                val resultInfo = payResult.resultInfo // 支付宝支付成功后返回的参数

                // 支付返回的状态码，9000 表示支付成功
                val resultStatus = payResult.resultStatus
                // Success reports resultInfo as the text; any other status reports false with the
                // status itself as the text.
                if (TextUtils.equals(resultStatus, "9000")) {
                    try {
                        /////   支付成功   /////
                        result(true, resultInfo)
                    } catch (e: Exception) {
                        result(false, resultStatus)
                    }

                } else {
                    ////   支付失败  ////
                    result(false, resultStatus)
                }
            } else if (msg.what == AlipayServer.SDK_AUTH_FLAG) {
                // Counts as authorized only when status is 9000 and result code is 200, and
                // dispatches nothing in either case.
                @Suppress("UNCHECKED") val authResult = AuthResult(msg.obj as Map<String, String>, true)
                val resultStatus = authResult.getResultStatus()
                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    println("resultStatus")
                }
            } else {
                // Unknown what values are reported as failures carrying the message's string form.
                val fireError = msg.toString()
                result(false, fireError)
            }
        }
    }

    /**
     * Tags the outcome ALI_PAY and publishes it on RxBus under payResultAction, which is how
     * subscribers hear the payment result.
     */
    fun result(isPaysuc:Boolean,txt:String){
        val payResult= PayResultEntity()
        payResult.setPaySuc(isPaysuc)
        payResult.setTxt(txt)
        payResult.setPayType(PayPhoneActivity.ALI_PAY)
        RxBus.getInstance().dispatch(Constants.payResultAction, payResult)
    }

    /**
     * 支付宝支付业务
     */
    fun payV2(activity: Activity?, url :String) {
        // PayTask.payV2 blocks until the payment flow ends, so it runs on a new thread and posts
        // its result map back through mHandler.
        val runnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(activity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(url, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = AlipayServer.SDK_PAY_FLAG
            msg.obj = result
            AlipayServer.mHandler.sendMessage(msg)
        }

        // 在子线程中调用
        Thread(runnable).start()
    }
}
