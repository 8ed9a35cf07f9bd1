/*
 * Runs the network requests behind the novel web page and turns each outcome into one success or
 * failure callback on the view. Each request method sends one call through ApiClient, composes it
 * with LifecycleTransformers.schedulers() and subscribes a ResponseObserver. That observer's
 * onSuccess or onFailure then calls the matching method on mView. User id and app key come from
 * UserSettingStore. Only the user-info path writes back to that store, and it does so before the
 * view is told of success.
 */
package com.brivono.moji.page.web.presenter

import android.text.TextUtils
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.data.NovelRewardEntity
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.web.contract.NovelWebContract
import java.util.LinkedHashMap

/**
 * Holds only the view reference and keeps no request state, so the request methods are
 * independent. They can be called in any order, and several can be in flight at once.
 */
class NovelWebPresenter(private val mView: NovelWebContract.View) : NovelWebContract.Presenter {

    /**
     * The view learns only whether the task call succeeded or failed. The response body reaches
     * the log and nothing else.
     */
    override fun requestTask(time: String?, url: String?) {
        println("任务完成 requestTask")
        var param = LinkedHashMap<String, String?>()
        param["appKey"] = UserSettingStore.getAppwallAppKey()
        param["uid"] = UserSettingStore.getUserId()

        ApiClient.novelDataApi.completeTask().compose(LifecycleTransformers.schedulers()).subscribe(object : ResponseObserver<Any>() {
            override fun onSuccess(result: Any?) {
                println("任务完成 onSuccess result:" + result)
                mView.onTaskSuccess()
            }

            override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                println("onFailure Throwable:" + e.toString())
                println("onFailure code:" + code)
                mView.onTaskFailure()
            }
        })
    }

    /**
     * Sends a coin record for a played package and hands the parsed NovelRewardEntity to the view.
     * That entity is nullable in onSuccess, so onRewardsSuccess must accept null.
     */
    override fun requestRewards(imei: String?, pkg: String?, playTime: Int?) {
        var param = LinkedHashMap<String, String?>()
        param["uid"] = UserSettingStore.getUserId()
        param["pkg"] = pkg
        param["appKey"] = UserSettingStore.getAppwallAppKey()
        param["action"] = "1"
        // playTime is a nullable Int, and toString on null yields the text "null". So 30 is sent
        // as "30", and a missing play time is sent as "null".
        param["playTime"] = playTime.toString() + ""
        param["callback"] = ""
        param["unit"] = "金币"
        ApiClient.novelDataApi.recordCoin(Constants.server("http://coin.example:9001/v2/coin/record/call"), param).compose(LifecycleTransformers.schedulers()).subscribe(object : ResponseObserver<NovelRewardEntity>() {
            override fun onSuccess(result: NovelRewardEntity?) {
                println("添加奖励 onSuccess result:" + result)
                mView.onRewardsSuccess(result)
            }

            override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                println("onFailure Throwable:" + e.toString())
                println("onFailure code:" + code)
                println("onFailure errorMsg:" + errorMsg)
                mView.onRewardsFailure()
            }
        })
    }


    /**
     * Only a response with a non-empty userid is stored and reported as success. An empty userid
     * and a failed request both end in onUserInfoFailure.
     */
    override fun requestUserInfo() {
        ApiClient.userApi.fetchUserInfo().compose(LifecycleTransformers.schedulers()).subscribe(object : ResponseObserver<UserInfoEntity>() {
            override fun onSuccess(result: UserInfoEntity) {
                // TextUtils.isEmpty treats null and "" alike, so either value routes to the
                // failure callback.
                if (TextUtils.isEmpty(result.userid)) {
                    mView.onUserInfoFailure()
                } else {
                    // The store is updated first, so onUserInfoSuccess reads the new user info.
                    saveUserInfo(result)
                    mView.onUserInfoSuccess()
                }
            }

            override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                mView.onUserInfoFailure()
            }
        })

    }

    /**
     * Logs the stored user info before and after the save, so the log shows the old and new
     * records side by side.
     */
    fun saveUserInfo(result: UserInfoEntity) {
        println("-saveUserInfo------------" + UserSettingStore.getUserInfo())
        UserSettingStore.saveUserInfo(result)
        println("-saveUserInfo------------" + UserSettingStore.getUserInfo())
    }

    override fun requestCollectDeleteData(novelIds: String?) {
        // Parameters are built, but no request is sent
        var param = LinkedHashMap<String, String?>()
        param["appKey"] = UserSettingStore.getAppwallAppKey()
        param["uid"] = UserSettingStore.getUserId()
        param["novelIds"] = novelIds
    }
}
