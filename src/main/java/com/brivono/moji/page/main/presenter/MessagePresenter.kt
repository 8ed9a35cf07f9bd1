/*
 * Loads the user's messages, accepts friend requests and marks messages as read, reporting each
 * outcome to the view. getMessage hands its list to showMessages, which shows the list, or calls
 * noMessage when the list is null or empty. readMessage is guarded by the shared
 * Constants.isHasMessage flag. On success it clears that flag and dispatches false on the
 * "message" RxBus channel so that other subscribers can update.
 */
package com.brivono.moji.page.main.presenter

import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.RxBus
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.model.FriendsTo
import com.brivono.cms.net.model.MessageEntity
import com.brivono.moji.page.main.contract.MessageContract

class MessagePresenter(private val mView: MessageContract.View) : MessageContract.Presenter {

    /**
     * Sends the friend-link id and the message id together; any failure calls agreeFail with no
     * detail.
     */
    override fun agree(lfId:String,messageId:String) {

        ApiClient.userApi.agreeFriend(FriendsTo(lfId,messageId))
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(o: Any?) {
                    mView.agreeSuc()
                }
                override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    mView.agreeFail()
                }})
    }



    override fun getMessage() {
            ApiClient.userApi.getMessage()
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : BaseObserver<List<MessageEntity>>() {
                    override fun onSuccess(list: List<MessageEntity>?) {
                        // A null body stays null and goes on to showMessages().
                        showMessages(list)
                    }
                    // A request failure is shown the same way as an empty list.
                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                        mView.noMessage()
                    }})
    }

    fun showMessages(list: List<MessageEntity>?){

        if (list==null || list.size<=0) {
            mView.noMessage();return
        }
        mView.showMessageList(list)

    }
    override fun readMessage() {
        // Only reported to the server while there are unread messages
        if (Constants.isHasMessage){
            ApiClient.userApi.readMessage()
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : BaseObserver<Any>() {
                    override fun onSuccess(o: Any?) {
                        Constants.isHasMessage=false
                        RxBus.getInstance().dispatch("message",false)
                    }
                    // On failure the flag stays true, so a later readMessage call sends the
                    // request again.
                    override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {

                    }})
        }
    }

}
