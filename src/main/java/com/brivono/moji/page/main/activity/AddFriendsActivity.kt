/*
 * The presenter runs the lookup and the request, and the activity only shows their results.
 * foundPhone links the two steps: every findSuc overwrites it. The add button therefore sends the
 * phone of the latest lookup, not whatever is typed in the field now.
 */
package com.brivono.moji.page.main.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.net.model.mylove.FindUserEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.main.contract.AddFriendsContract
import com.brivono.moji.page.main.presenter.AddFriendsPresenter

/**
 * Finds a user by phone and sends them a friend request; the add button shows once a user is
 * found and asks the found phone.
 */
class AddFriendsActivity : BaseActivity(), AddFriendsContract.View {

    private var presenter: AddFriendsContract.Presenter? = null
    /**
     * Null until a lookup returns a user; the add click does nothing while it is null.
     */
    private var foundPhone: String? = null

    override fun layoutID(): Int {
        return R.layout.activity_add_friends
    }

    override fun init() {
        presenter = AddFriendsPresenter(this)
        findViewById<View>(R.id.id_add_friends_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.id_add_friends_find)?.setOnClickListener {
            // The field is read and trimmed at click time, on each click.
            presenter?.findUser(findViewById<EditText>(R.id.id_add_friends_phone)?.text.toString().trim())
        }
        findViewById<View>(R.id.id_add_friends_add)?.setOnClickListener {
            foundPhone?.let { presenter?.addFriends(it) }
        }
    }

    override fun findSuc(result: FindUserEntity?) {
        foundPhone = result?.telnumber
        // A null result shows the not-found text. Otherwise the nickname is shown, or the phone
        // when the nickname is null or empty.
        findViewById<TextView>(R.id.id_add_friends_result)?.text = when {
            result == null -> getString(R.string.add_friends_not_found)
            result.nickname.isNullOrEmpty() -> result.telnumber
            else -> result.nickname
        }
        // The add button is hidden when the lookup found no one, and also when a user came back
        // without a phone.
        findViewById<View>(R.id.id_add_friends_add)?.visibility = if (foundPhone.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun addFriendsSuc() {
        ToastUtils.showToast(AppContextHolder.getAppContext(), getString(R.string.add_friends_sent))
        // The page closes after a request is sent; on failure it stays open so the user can try
        // again.
        finish()
    }

    override fun addFriendsFail() {
        ToastUtils.showToast(AppContextHolder.getAppContext(), getString(R.string.add_friends_fail))
    }
}
