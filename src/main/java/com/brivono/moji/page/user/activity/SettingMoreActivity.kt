/*
 * Wires each row of the screen to its destination: the location setting and cancellation screens
 * through JumpUtils, and the agreement and privacy pages through h5Jump with a title and an
 * address. Logout clears the session locally and announces it on RxBus before it closes the
 * screen.
 */
package com.brivono.moji.page.user.activity

import android.view.View
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.RxBus
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.utils.JumpUtils
import com.umeng.analytics.MobclickAgent

/**
 * More settings: location settings, the user agreement and privacy policy, account cancellation
 * and logging out.
 */
class SettingMoreActivity : BaseActivity() {

    override fun layoutID(): Int {
        return R.layout.activity_setting_more
    }

    override fun init() {
        findViewById<View>(R.id.id_setting_more_back)?.setOnClickListener { finish() }
        findViewById<View>(R.id.id_setting_more_location)?.setOnClickListener { JumpUtils.jumpLocationSettingActivity() }
        findViewById<View>(R.id.id_setting_more_agreement)?.setOnClickListener {
            // h5Jump receives the page title from resources and a fixed address for the document.
            JumpUtils.h5Jump(getString(R.string.setting_more_agreement), "http://www.app-service.example:9001/agreement")
        }
        findViewById<View>(R.id.id_setting_more_privacy)?.setOnClickListener {
            JumpUtils.h5Jump(getString(R.string.setting_more_privacy), "http://www.app-service.example:9001/privacy")
        }
        findViewById<View>(R.id.id_setting_more_cancellation)?.setOnClickListener { JumpUtils.jumpLogoutInfoActivity() }
        findViewById<View>(R.id.id_setting_more_logout)?.setOnClickListener { logout() }
    }

    /**
     * Clears the stored session as the account cancellation does, then has MainActivity log the
     * device in again.
     */
    fun logout() {
        // Clears the in-memory user id first, then the stored id, token and user info.
        Constants.DeviceInfo.userId = ""
        UserSettingStore.setUserId("")
        UserSettingStore.setToken("")
        UserSettingStore.saveUserInfo(null)
        // Sent only after the store is cleared, so anything handling "deveice_login" sees no
        // session left. The payload is 0.
        RxBus.getInstance().dispatch("deveice_login", 0)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Umeng page session, paired with onPause below.
        MobclickAgent.onResume(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
