package com.brivono.moji.page.user.presenter

import android.util.Log
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.mylove.EmergencyContactEntity
import com.brivono.moji.page.user.contract.EmergencyContact

class EmergencyContactPresenter constructor(var mView: EmergencyContact.View) : EmergencyContact.Presenter {

    override fun emergencyList() {
        ApiClient.userApi
                .emergencyList
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<List<EmergencyContactEntity>>() {
                    override fun onSuccess(result: List<EmergencyContactEntity>) {
                        Log.d("qbs", "onSuccess")
                        // An empty list and a failed request both end in upDateViewFail, so the
                        // view cannot tell "no contacts" from "load failed".
                        if (result.size > 0) {
                            mView.upDateView(result.toMutableList())
                        } else {
                            mView.upDateViewFail()
                        }
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.upDateViewFail()
                    }
                })
    }

    /**
     * Success and failure both call onAdd with no result or error, so the view should
     * reload the list to learn what happened.
     */
    override fun addEmergency(phone: String) {
        ApiClient.userApi
                .addEmergency(phone)
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<Any?>() {
                    override fun onSuccess(result: Any?) {
                        Log.d("qbs", "onSuccess")
                        mView.onAdd()
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.onAdd()
                    }
                })
    }

    /**
     * As with adding, success and failure both end in onDelete, so the view only
     * learns the request finished.
     */
    override fun deleteEmergency(id: String) {
        ApiClient.userApi
                .deleteEmergency(id)
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<Any?>() {
                    override fun onSuccess(result: Any?) {
                        Log.d("qbs", "onSuccess")
                        mView.onDelete()
                    }

                    override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                        Log.d("qbs", "onFailure")
                        mView.onDelete()
                    }
                })
    }
}
