/*
 * Shows an ad when the app returns to the foreground, and is otherwise the same as
 * SplashAdActivity. It reuses the activity_splash layout, so getContainer finds that layout's ad
 * frame. data requests the app config at once, skipping permissions. jumpMemberCheck closes the
 * activity and returns to the screen below it. The other navigation callbacks do nothing.
 */
package com.brivono.moji.page.splash

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.utils.StatusBarUtil
import com.brivono.moji.R

class SplashResumeAdActivity: BaseActivity(), SplashContract.View {
    private var mPresenter: SplashContract.Presenter? = null
    private var isPause = false
    private var pos = 5

    override fun layoutID(): Int {
        // getContainer and setToutiaoView depend on this layout containing
        // id_activity_splash_ad_layout.
        return R.layout.activity_splash
    }

    override fun before() {
        super.before()
        StatusBarUtil.setStatusBarColor(this, AppContextHolder.getAppContext().resources.getColor(R.color.transparent))
    }

    override fun init() {
        mPresenter = SplashPresenter(this, this)
    }

    override fun data() {
        super.data()
        // No permission check is made before the config request.
        mPresenter?.getAppConfig()
    }

    override fun setGuideView() {

    }

    override fun jumpMemberCheck() {
        // Finishing returns the user to the screen that was resumed.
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

    override fun getContainer(): ViewGroup {
        // The !! throws if the frame is absent from the layout.
        return findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)!!
    }

    override fun setToutiaoView(view: View) {
        isPause = true
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.removeAllViews()
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.addView(view)
    }

}
