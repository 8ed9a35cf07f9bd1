/*
 * Shows the launch ad on its own, with the same SplashPresenter but without the permission step.
 * data asks straight for the app config, and the ad view lands in the ad frame. jumpMemberCheck
 * only finishes the activity, which returns the user to the screen that opened it. The other
 * navigation callbacks do nothing.
 */
package com.brivono.moji.page.splash

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.utils.StatusBarUtil
import com.brivono.moji.R

/**
 * 启动界面
 */
class SplashAdActivity : BaseActivity(), SplashContract.View {
    private var mPresenter: SplashContract.Presenter? = null

    private var isPause = false
    private var pos = 5

    override fun layoutID(): Int {
        return R.layout.activity_splash_ad
    }

    override fun before() {
        super.before()
        // Sets the status bar to the transparent color resource, so the ad shows behind it.
        StatusBarUtil.setStatusBarColor(this, AppContextHolder.getAppContext().resources.getColor(R.color.transparent))
    }

    override fun init() {
        mPresenter = SplashPresenter(this, this)
    }

    override fun data() {
        super.data()
        // Asks for the app config directly. The permission page is never used here, so
        // jumpPermissionsPage can stay empty.
        mPresenter?.getAppConfig()
    }

    override fun setGuideView() {

    }

    override fun jumpMemberCheck() {
        // Ending the ad only closes this activity, with no navigation onward.
        finish()
    }

    override fun jumpMemberOffer() {
    }

    override fun jumpPermissionsPage() {
    }

    override fun jumpMain() {
    }


    override fun getDestroyed(): Boolean {
        return isDestroyed
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun getContainer(): ViewGroup {
        return findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)!!
    }


    override fun setToutiaoView(view: View) {
        isPause = true
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.removeAllViews()
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.addView(view)
    }

}
