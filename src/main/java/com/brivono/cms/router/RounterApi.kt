package com.brivono.cms.router

import android.content.Intent

interface RounterApi {
    /**
     * 网页路由
     */
    @RounterUri(value = "kandian://web")
    fun getIntentWeb(@RounterParam(value = "url") url: String): Intent

    /**
     * 带标题的网页路由
     */
    @RounterUri(value = "kandian://web")
    fun getIntentWeb(@RounterParam(value = "url") url: String, @RounterParam(value = "title") title: String): Intent


    /**
     * 激励视频
     */
    @RounterUri(value = "kandian://video")
    fun getIntentRewardVideoPage(@RounterParam(value = "slot_name") slot_name: String): Intent

    @RounterUri(value = "kandian://slotmachine")
    fun getIntentSlot(): Intent

    @RounterUri(value = "kandian://login")
    fun getIntentActivityLogin(): Intent

    @RounterUri(value = "kandian://activity")
    fun getIntentActivity(): Intent

}
