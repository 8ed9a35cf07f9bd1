/*
 * Checks the clipboard for inviteMark; if found, removes every occurrence of the mark and posts
 * the rest as a friend code through userApi. The ClipboardManager is fetched once, in init, when
 * the object is first used.
 */
package com.brivono.cms.utils

import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.model.FriendsTo

/**
 * 检查剪切板是否有上级邀请码，并绑定
 */
object GetInviteCode {
    var inviteMark = "拼夕夕"
    private var cm: ClipboardManager? = null
    fun get() {
        var data = cm?.text?.toString()?.trim() ?: ""
        if (TextUtils.isEmpty(data)) {
            return
        }

        if (data.contains(inviteMark)) {
            ApiClient.userApi.postFriends(FriendsTo(data.replace(inviteMark, ""), ""))
                .compose(LifecycleTransformers.schedulers()).subscribe(object : BaseObserver<Any>() {
                    override fun onSuccess(response: Any?) {
                        // Clearing the clipboard stops later calls from posting the same code
                        // again; on failure the text stays, so a later get() retries.
                        cm?.text = ""
                    }

                    override fun onFailure(t: Throwable?, code: String?, msg: String?) {

                    }
                })
        }
    }

    init {
        var context = AppContextHolder.getAppContext()
        cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    }
}
