/*
 * The SOS button goes to the presenter, which answers through the callbacks below. When
 * sendEmergencyCodeFail arrives, the per-activity dialog helper shows the add-contact dialog. A
 * contact typed or picked there is passed on to presenter.addEmergency. Because create returns the
 * helper already stored for this activity, onActivityResult reaches the same listener.
 */
package com.brivono.moji.page.main.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.dialog.AddEmergencyContactDialog
import com.brivono.moji.page.main.contract.EmergencyAlarmContract
import com.brivono.moji.page.main.presenter.EmergencyAlarmPresenter
import com.umeng.analytics.MobclickAgent

/**
 * SOS: sends an alarm to the user's emergency contacts. With none yet (server code 110) it asks
 * for one through the add-contact dialog.
 */
class EmergencyAlarmActivity : BaseActivity(), EmergencyAlarmContract.View {

    var presenter: EmergencyAlarmContract.Presenter? = null

    override fun layoutID(): Int {
        return R.layout.activity_emergency_alarm
    }

    override fun init() {
        presenter = EmergencyAlarmPresenter(this)
        findViewById<View>(R.id.id_emergency_alarm_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.id_emergency_alarm_sos)?.setOnClickListener { presenter?.sendEmergencyPhone() }
    }

    override fun sendEmergencySuc() {
        ToastUtils.showToast(this, getString(R.string.emergency_alarm_suc))
    }

    override fun sendEmergencyFail() {
        ToastUtils.showToast(this, getString(R.string.emergency_alarm_fail))
    }

    override fun sendEmergencyCodeFail() {
        // Each call shows a new dialog and replaces the helper's listener with this one.
        AddEmergencyContactDialog.AddEmergencyContactDialogHelper.create(this).setContactSelectListener(object : AddEmergencyContactDialog.ContactSelectListener {
            override fun onContactSelected(phone: String?) {
                // An empty or null phone, such as a picker result with no "phone" extra, is
                // dropped.
                if (!TextUtils.isEmpty(phone)) {
                    presenter?.addEmergency(phone!!)
                }
            }
        })
    }

    override fun addEmergencySuc() {
        ToastUtils.showToast(this, getString(R.string.emergency_alarm_add_suc))
    }

    override fun addEmergencyFail(msg: String) {
        ToastUtils.showToast(this, msg)
    }

    /**
     * A friend picked in the add-contact dialog comes back here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If this activity has no helper yet, create makes one with no listener, and the result is
        // then ignored.
        AddEmergencyContactDialog.AddEmergencyContactDialogHelper.create(this)
            .handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The analytics agent needs onResume and onPause in pairs to time the page.
        MobclickAgent.onResume(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
