/*
 * Sends add-friend and find-user requests by phone number and turns each asynchronous result into
 * a call on the view it was built with. Both requests pass through the shared schedulers
 * transformer before they are subscribed.
 */
package com.brivono.moji.page.main.presenter

import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.model.FriendsStatus
import com.brivono.cms.net.model.FriendsTo
import com.brivono.cms.net.model.mylove.FindUserEntity
import com.brivono.moji.page.main.contract.AddFriendsContract

class AddFriendsPresenter(private val mView: AddFriendsContract.View) : AddFriendsContract.Presenter{

    override fun addFriends(phone:String) {

        ApiClient.userApi.addFriends(FriendsTo(phone))
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : BaseObserver<Any>() {
                    // Any success calls addFriendsSuc, whatever the body holds, and every failure
                    // calls addFriendsFail, whatever its code.
                    override fun onSuccess(o: Any?) {
                        mView.addFriendsSuc()
                    }
                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                        mView.addFriendsFail()
                    }})
    }
    override fun findUser(phone:String) {

        ApiClient.userApi.findUser(FriendsStatus(phone))
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : BaseObserver<FindUserEntity>() {
                    override fun onSuccess(t: FindUserEntity?) {
                        mView.findSuc(t)
                    }
                    // A failed lookup reaches findSuc as null, so the view cannot tell a failure
                    // from a success with a null body.
                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                        mView.findSuc(null)
                    }})
    }

}
