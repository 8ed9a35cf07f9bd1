/*
 * Sends the emergency request and registers an emergency phone number, turning each reply into a
 * success or failure callback on the view. Both requests run through the shared schedulers
 * transformer. The view is a public var, so each callback goes to whatever view it holds when the
 * reply arrives.
 */
package com.brivono.moji.page.main.presenter

import android.text.TextUtils
import android.util.Log
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.BaseObserver
import com.brivono.moji.page.main.contract.EmergencyAlarmContract

class EmergencyAlarmPresenter(var mView: EmergencyAlarmContract.View) : EmergencyAlarmContract.Presenter {

    override fun sendEmergencyPhone() {
        ApiClient.userApi.sendEmergencyPhone()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any?>(){

                override fun onSuccess(data: Any?) {

                    // A success with a null body counts as a failure, so only a non-null body
                    // calls sendEmergencySuc.
                    if (data == null) {
                        mView.sendEmergencyFail()
                    } else {
                        mView.sendEmergencySuc()
                    }
                }

                override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    // code "110" is reported to the view separately from other failures
                    if (TextUtils.equals("110", code))
                        mView.sendEmergencyCodeFail()
                    else
                        mView.sendEmergencyFail()
                }
            })
    }


    override fun addEmergency(phone: String) {
        ApiClient.userApi.addEmergency(phone)
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(o: Any?) {
                    Log.d("qbs", "onSuccess")
                    mView.addEmergencySuc()
                }

                // The server's errorMsg goes to the view unchanged for display.
                override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                    Log.d("qbs", "onFailure")
                    mView.addEmergencyFail(errorMsg)
                }
            })
    }


}
