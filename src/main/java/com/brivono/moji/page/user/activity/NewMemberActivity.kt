/*
 * Builds one radio row per plan and records the tapped row's index in plan. The buy button turns
 * that index into a NovelReqEntity and starts PayPhoneActivity for a result. On the member-center
 * result code, the fresh user is saved first, and then showVipState reads it back to pick the
 * toast.
 */
package com.brivono.moji.page.user.activity

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.data.NovelReqEntity
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.page.main.activity.PayPhoneActivity

/**
 * 会员中心: the plans, the user's VIP state and the buy button. Buying asks for the pay type and
 * opens PayPhoneActivity; when it answers, the user is fetched again and the VIP state the backend
 * reports is the outcome shown. SplashMemberActivity is the same screen offered at launch.
 */
open class NewMemberActivity : BaseActivity(), NewMemberPayTypeCallback {

    /**
     * Index into names, money and ysmoney; it starts at 0, matching the row checked in init.
     */
    private var plan = 0
    /**
     * The three arrays are read together by the same index, so money and ysmoney need at least as
     * many entries as names.
     */
    private val names by lazy { resources.getStringArray(R.array.member_plan_names) }
    private val money by lazy { resources.getStringArray(R.array.member_plan_money) }
    private val ysmoney by lazy { resources.getStringArray(R.array.member_plan_ysmoney) }

    override fun layoutID() = R.layout.activity_new_member

    override fun init() {
        findViewById<View>(R.id.id_member_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.id_member_buy)?.setOnClickListener { choosePayType() }
        showVipState()
        // Without the plan group no rows are built, but the back and buy buttons are already wired
        // and the VIP state is shown.
        val plans = findViewById<RadioGroup>(R.id.id_member_plans) ?: return
        for (i in names.indices) {
            val row = RadioButton(this)
            row.id = View.generateViewId()
            row.text = getString(R.string.member_plan_row, names[i], money[i], ysmoney[i])
            // Only a tap updates plan; the check() call below does not run this listener, and plan
            // is already 0 then.
            row.setOnClickListener { plan = i }
            plans.addView(row)
        }
        // Needs at least one plan row, since it checks the child at index plan (0 at this point).
        plans.check(plans.getChildAt(plan).id)
    }

    /** Alipay is pay type 1, WeChat 2 (PayPhoneActivity.ALI_PAY / WECHAT_PAY). */
    private fun choosePayType() {
        // which is 0 for the first item and 1 for the second, so which + 1 gives pay type 1 or 2.
        AlertDialog.Builder(this)
            .setTitle(R.string.member_pay_type)
            .setItems(arrayOf(getString(R.string.pay_alipay), getString(R.string.pay_wechat))) { _, which ->
                callback(which + 1, "")
            }
            .show()
    }

    /**
     * Takes the subject, money and ysmoney from the currently chosen plan; for plan 1, all three
     * come from index 1 of their arrays.
     */
    override fun callback(payType: Int, voucherId: String) {
        val entity = NovelReqEntity()
        entity.payType = payType
        entity.subject = names[plan]
        entity.money = money[plan]
        entity.ysmoney = ysmoney[plan]
        // The display price is the member_price string formatted with the plan's money value.
        entity.showPrice = getString(R.string.member_price, money[plan])
        val intent = Intent(this, PayPhoneActivity::class.java)
        intent.putExtra("entity", entity)
        startActivityForResult(intent, PAY_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, cancel included, leaves the stored user and the screen as they are.
        // The request code is not checked, only the result code.
        if (resultCode != PayPhoneActivity.memberCenterResultCode) {
            return
        }
        ApiClient.userApi.getUserInfo()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : ResponseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {
                    // Must come before showVipState, which reads the stored user rather than
                    // result.
                    UserSettingStore.saveUserInfo(result)
                    ToastUtils.showToast(this@NewMemberActivity,
                        getString(if (showVipState()) R.string.member_pay_done else R.string.member_pay_unpaid))
                }

                override fun onFailure(e: Throwable?, code: String?, msg: String?) {
                    // On failure, the stored user and the VIP label stay as they were.
                    ToastUtils.showToast(this@NewMemberActivity, getString(R.string.member_refresh_fail))
                }
            })
    }

    /** Shows whether the stored user is VIP, and returns it. */
    private fun showVipState(): Boolean {
        // Only the exact string "Y" counts; a missing user or a null isVip reads as not VIP.
        val vip = TextUtils.equals(UserSettingStore.getUserInfo()?.isVip, "Y")
        findViewById<TextView>(R.id.id_member_vip_state)?.setText(if (vip) R.string.member_is_vip else R.string.member_not_vip)
        return vip
    }

    companion object {
        const val PAY_REQUEST_CODE = 1001
    }
}
