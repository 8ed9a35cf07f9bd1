/*
 * Shows the user's friends in a RecyclerView through MyLoveAdapter, and refresh is the only path
 * that fills it. refresh writes the stored address into the adapter, then either empties the list
 * when logged out or fetches the friends and replaces the list. Resume, unhide and every remark or
 * unbind request from the settings dialog all end in refresh. The list that is shown is always the
 * result of the latest fetch.
 */
package com.brivono.moji.page.home.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.model.FriendEntity
import com.brivono.cms.net.model.FriendsTo
import com.brivono.cms.net.model.NickNameTo
import com.brivono.cms.net.model.Response
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.dialog.FriendsSettingDialog
import com.brivono.moji.page.home.adapter.MyLoveAdapter
import com.brivono.moji.utils.JumpUtils
import io.reactivex.Observable

/**
 * Tab 1, the people I care about: the user's own row, the friends and the add row, with the
 * message and SOS entries in its head. The list is loaded again each time the tab is shown.
 */
class HomeFragment : Fragment(), OnRecycleItemClickListener<FriendEntity> {

    /**
     * Made in onCreateView and null before it, so every use goes through a safe call.
     */
    private var mAdapter: MyLoveAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        view.findViewById<View>(R.id.id_home_message)?.setOnClickListener { JumpUtils.jumpMessageActivity() }
        view.findViewById<View>(R.id.id_home_sos)?.setOnClickListener { JumpUtils.jumpEmergencyAlarmActivity() }
        mAdapter = MyLoveAdapter(this)
        view.findViewById<RecyclerView>(R.id.id_home_recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mAdapter
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // A hidden tab is skipped here and loaded by onHiddenChanged when it is shown, so a resume
        // of the activity does not also fetch for tabs nobody sees.
        if (!isHidden) {
            refresh()
        }
    }

    // MainActivity switches tabs by hide/show, which does not resume the fragment.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    /**
     * Shows the address LocationProvider saved in row 0 and loads the friends; logged out there
     * are none.
     */
    private fun refresh() {
        // The three parts are joined with no separator, so city "A", district "B" and street "C"
        // give "ABC". This runs before the login check, so the address is written when logged out
        // as well.
        mAdapter?.upDateAddress(UserSettingStore.getCity() + UserSettingStore.getDistrict() + UserSettingStore.getStreet())
        // When logged out, the list is emptied with no network call.
        if (!ToastUtils.checkLogin()) {
            mAdapter?.clear()
            mAdapter?.notifyDataSetChanged()
            return
        }
        ApiClient.userApi.getFriendList()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<List<FriendEntity>>() {
                override fun onSuccess(list: List<FriendEntity>?) {
                    // Clearing before adding replaces the list rather than appending to it, and a
                    // null body counts as no friends.
                    mAdapter?.clear()
                    mAdapter?.addAll(list ?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                }

                // On failure the previous list stays on screen and only the message is shown; the
                // application context lets the toast work without the fragment.
                override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    ToastUtils.showToast(AppContextHolder.getAppContext(), errorMsg)
                }
            })
    }

    override fun onItemClick(view: View, position: Int, data: FriendEntity) {
        // The add row's button is checked before the position offset is applied, and it leads to
        // the add-friends page whatever data the row carries.
        if (view.id == R.id.id_item_my_love_last_btn) {
            JumpUtils.jumpAddFriendsActivity()
            return
        }
        // The adapter hands on a new FriendEntity; row 0 is the user, so friend n is row n + 1.
        val friend = mAdapter?.getItem(position - 1) ?: return
        if (view.id == R.id.id_item_my_love_settings) {
            showSettings(friend)
        } else {
            // Any other click on a friend row opens that friend's location with their id and track
            // id.
            JumpUtils.jumpOtherLocation(friend.frendsId, friend.gaodeTrackId)
        }
    }

    private fun showSettings(friend: FriendEntity) {
        FriendsSettingDialog.newInstance(requireActivity()).showIt(object : FriendsSettingDialog.FriendSettingDismissListener {
            override fun onDismiss(name: String?) {
                // An empty or null name changes nothing, so closing the dialog without typing
                // sends no request.
                if (!TextUtils.isEmpty(name)) {
                    change(ApiClient.userApi.modifyNickName(NickNameTo(friend.frendsId, name!!)))
                }
            }

            override fun onRelieve() {
                change(ApiClient.userApi.relieveFriend(FriendsTo(friend.frendsId)))
            }
        })
    }

    /** Sends a remark or unbind request, then loads the list again. */
    private fun change(request: Observable<Response<Any>>) {
        // The list is reloaded on both outcomes, so it matches the server whether or not the
        // request took effect.
        request.compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any>() {
                override fun onSuccess(o: Any?) {
                    refresh()
                }

                override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    ToastUtils.showToast(AppContextHolder.getAppContext(), errorMsg)
                    // The list is reloaded after a failure too, in case the server applied the
                    // change anyway.
                    refresh()
                }
            })
    }
}
