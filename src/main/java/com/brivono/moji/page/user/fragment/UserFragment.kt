/*
 * Shows the stored profile at once, then refreshes it and the coupon count through UserPresenter.
 * This happens each time the tab resumes while visible or is unhidden. Presenter answers land in
 * showUserInfo, showCouponList and the empty callbacks. A finished nickname change triggers one
 * more profile fetch. The answers look their views up from view, which is null once the fragment's
 * view is gone; showUserInfo then returns early, and the coupon label is left untouched.
 */
package com.brivono.moji.page.user.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brivono.cms.net.model.CouponEntity
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.dialog.ModifyNicknameDialog
import com.brivono.moji.page.user.contract.UserContract
import com.brivono.moji.page.user.presenter.UserPresenter
import com.brivono.moji.utils.JumpUtils

/**
 * The "me" tab: profile (nickname, phone, membership), coupons and the entries to the user's
 * screens. The profile and coupons are fetched again whenever the tab comes into view.
 */
class UserFragment : Fragment(), UserContract.View {

    var presenter: UserContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sizes the top spacer to the status bar height, so the content starts below the status
        // bar.
        view.findViewById<View>(R.id.id_user_fragment_top_view)?.layoutParams?.height = ToastUtils.getStatusBarHeight()
        // Created here, before onResume, so the first refresh finds a presenter.
        presenter = UserPresenter(this)
        view.findViewById<View>(R.id.id_user_fragment_nickname)?.setOnClickListener { modifyNickName() }
        view.findViewById<View>(R.id.id_user_fragment_phone)?.setOnClickListener { JumpUtils.isLogin() }
        view.findViewById<View>(R.id.id_user_fragment_vip)?.setOnClickListener { JumpUtils.jumpMemberActivity() }
        view.findViewById<View>(R.id.id_user_fragment_emergency_contact)?.setOnClickListener { JumpUtils.jumpEmergencyContactActivity() }
        view.findViewById<View>(R.id.id_user_fragment_feedback)?.setOnClickListener { JumpUtils.jumpFeedBackActivity() }
        view.findViewById<View>(R.id.id_user_fragment_setting_more)?.setOnClickListener { JumpUtils.jumpSettingMoreActivity() }
        view.findViewById<View>(R.id.id_user_fragment_location_setting)?.setOnClickListener { JumpUtils.jumpLocationSettingActivity() }
        view.findViewById<View>(R.id.id_user_fragment_share)?.setOnClickListener { JumpUtils.jumpOtherLocationSettingActivity() }
        // The coupon label reads 0 until the first coupon answer arrives.
        onCouponEmpty()
        // The stored profile shows before any request returns. With nothing stored, the layout's
        // own texts stay.
        UserSettingStore.getUserInfo()?.let { showUserInfo(it) }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs for a tab that is hidden by show/hide. The isHidden check keeps a
        // hidden tab from fetching, and onHiddenChanged covers the switch back.
        if (!isHidden) {
            refresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }

    /**
     * The two requests are independent, and each answers its own view callback.
     */
    private fun refresh() {
        presenter?.userInfo()
        presenter?.getCouponList()
    }

    private fun modifyNickName() {
        // With no context (the fragment is detached), no dialog is shown.
        ModifyNicknameDialog.newInstance(context ?: return).showIt(object : ModifyNicknameDialog.ModifyNicknameDismissListener {
            override fun onDismiss(name: String?) {
                // A cancel reports "", which changes nothing.
                if (!TextUtils.isEmpty(name)) {
                    // The presenter answers through onModifyNickNameDone, which fetches the
                    // profile again.
                    presenter?.modifyNickName(name)
                }
            }
        })
    }

    /**
     * Nothing on this tab starts an activity for a result, so there is nothing to handle here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun showCouponList(list: List<CouponEntity>) {
        // The count shown is the list size; for example, 3 coupons give user_coupon_count
        // formatted with 3.
        view?.findViewById<TextView>(R.id.id_user_fragment_coupon)?.text = getString(R.string.user_coupon_count, list.size)
    }

    override fun onCouponEmpty() {
        view?.findViewById<TextView>(R.id.id_user_fragment_coupon)?.text = getString(R.string.user_coupon_count, 0)
    }

    override fun showUserInfo(info: UserInfoEntity) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.id_user_fragment_nickname)?.text =
                if (TextUtils.isEmpty(info.nickname)) getString(R.string.user_nickname_unset) else info.nickname
        root.findViewById<TextView>(R.id.id_user_fragment_phone)?.text =
                if (TextUtils.isEmpty(info.telnumber)) getString(R.string.user_not_login) else info.telnumber
        root.findViewById<TextView>(R.id.id_user_fragment_vip)?.setText(
                if (TextUtils.equals(info.isVip, "Y")) R.string.user_vip_yes else R.string.user_vip_no)
    }

    override fun onUserInfoEmpty() {
        // The profile shown so far (the stored one) stays.
    }

    override fun onModifyNickNameDone() {
        // The nickname shown then comes from the server's copy of the profile.
        presenter?.userInfo()
    }
}
