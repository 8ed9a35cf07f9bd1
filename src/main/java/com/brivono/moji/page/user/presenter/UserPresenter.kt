/*
 * Drives the user page by fetching coupons and the profile and by renaming the user through the
 * user API. Each request runs on the shared schedulers, and its result is forwarded to the
 * UserContract view. The profile path also writes the fetched user to UserSettingStore before
 * showing it. Empty results and failed requests share the same view callbacks, so the view cannot
 * tell them apart.
 */
package com.brivono.moji.page.user.presenter

import android.text.TextUtils
import android.util.Log
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.CouponEntity
import com.brivono.cms.net.model.NickNameTo
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.user.contract.UserContract
import okhttp3.MultipartBody

class UserPresenter constructor(view: UserContract.View) : UserContract.Presenter {
    /**
     * Set in init from the constructor argument. The callbacks read this property when a response
     * arrives, not when the request starts.
     */
    var mView: UserContract.View

    init {
        mView = view
    }

    override fun getCouponList() {
        ApiClient.userApi
                .couponList
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<List<CouponEntity>>() {
                    override fun onSuccess(result: List<CouponEntity>) {
                        Log.d("qbs", "onSuccess")
                        // An empty coupon list goes to onCouponEmpty, the same call a failed
                        // request makes.
                        if (result.size > 0) {
                            mView.showCouponList(result)
                        } else {
                            mView.onCouponEmpty()
                        }
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.onCouponEmpty()
                    }
                })
    }

    override fun userInfo() {
        ApiClient.userApi
                .userInfo
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<UserInfoEntity>() {
                    override fun onSuccess(result: UserInfoEntity) {
                        Log.d("qbs", "onSuccess")
                        // A profile whose userid is null or empty is treated as no user, so it is
                        // neither stored nor shown.
                        if (TextUtils.isEmpty(result.userid)) {
                            mView.onUserInfoEmpty()
                        } else {
                            // Saving comes first, so the store already holds this user when
                            // showUserInfo runs.
                            saveUserInfo(result)
                            mView.showUserInfo(result)
                        }
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.onUserInfoEmpty()
                    }
                })
    }

    fun saveUserInfo(result: UserInfoEntity) {
        UserSettingStore.saveUserInfo(result)
    }

    override fun uploadPhoto(part: MultipartBody.Part) {
    }

    override fun modifyNickName(nickName: String?) {
        ApiClient.userApi
                .modifyNickName(NickNameTo(nickName ?: ""))
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<Any?>() {
                    // Success and failure both end in onModifyNickNameDone, so the view only
                    // learns that the request finished.
                    override fun onSuccess(result: Any?) {
                        mView.onModifyNickNameDone()
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.onModifyNickNameDone()
                    }
                })
    }
}
