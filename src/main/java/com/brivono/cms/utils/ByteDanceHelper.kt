/*
 * Wraps the TTAdSdk library to load a single native express feed ad. init must run first to create
 * the shared TTAdNative. loadFeedAd then builds an ad slot and reports through AdCallback: code 0
 * with the first returned ad, or -1 with null on error or an empty list.
 */
package com.brivono.cms.utils

import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

object ByteDanceHelper {

    private var mTTAdNative: TTAdNative? = null

    fun init(context: Context) {
        // 初始化穿山甲
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
    }

    fun loadFeedAd(codeId: String, width: Float, adCallback: AdCallback<TTNativeExpressAd>) {
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width, 0f) // 交给穿山甲自适应宽高
            .setImageAcceptedSize(640, 320)
            .build()
        // If init has not run, this safe call skips the load and adCallback is never invoked.
        mTTAdNative?.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(i: Int, s: String?) {
                adCallback.onResult(-1, null)
            }

            override fun onNativeExpressAdLoad(list: List<TTNativeExpressAd>?) {
                if (list != null && list.size > 0) {
                    adCallback.onResult(0, list[0])
                } else {
                    adCallback.onResult(-1, null)
                }
            }
        })
    }
}
