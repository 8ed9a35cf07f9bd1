package com.brivono.moji.page.user.activity

import com.brivono.moji.utils.JumpUtils

/**
 * The membership offer at launch: the member screen, which goes on to MainActivity however it
 * closes.
 */
class SplashMemberActivity : NewMemberActivity(), SplashMemberPayTypeCallback {

    override fun finish() {
        // isFinishing guards a second finish() from opening MainActivity twice.
        if (!isFinishing) {
            JumpUtils.intentMainActivity(this, 0)
        }
        super.finish()
    }
}
