/*
 * Loads the user's friends for choosing an emergency contact, drops each friend whose status is
 * 10, and hands the rest to the view. A null body and a failed request both reach the view as
 * null. So null means no list, while an empty list means there were no friends or all of them were
 * filtered out.
 */
package com.brivono.moji.page.user.presenter

import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.FriendEntity
import com.brivono.moji.page.user.contract.SelectEmergencyContract

class SelectEmergencyPresenter constructor(var mView: SelectEmergencyContract.View) : SelectEmergencyContract.Presenter {

    override fun getFriendList() {
        ApiClient.userApi
                .friendList
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<List<FriendEntity>?>() {
                    override fun onSuccess(friends: List<FriendEntity>?) {
                        if (friends != null) {
                            // A new list is built so that the response list itself is left
                            // unfiltered.
                            val arrayList: java.util.ArrayList<FriendEntity> = java.util.ArrayList<FriendEntity>()
                            for (friend in friends) {
                                // Only status 10 is excluded: for example, statuses 1, 10 and 2
                                // keep the first and third friends.
                                if (friend.status != 10) {
                                    arrayList.add(friend)
                                }
                            }
                            mView.updateFriendView(arrayList)
                        } else {
                            mView.updateFriendView(null)
                        }
                    }

                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                        mView.updateFriendView(null)
                    }
                })
    }
}
