/*
 * Runs the app's launch screen. It reads an appmodel number from the launch URI. If the app
 * already has a task, it hands that number to the running app and closes. Otherwise it creates a
 * SplashPresenter with itself as the view and lets the presenter drive the permission check, app
 * config, ad and guide screens through the SplashContract.View callbacks. init must run before
 * data, permission results and resumes, because every presenter call uses ?. and does nothing
 * while mPresenter is null. The last navigation step passes appModel to the main activity and
 * finishes the splash.
 */
package com.brivono.moji.page.splash

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.common.OnRecycleItemClickListener
import com.brivono.cms.net.RxBus
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.RxTimerUtil
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.utils.JumpUtils
import com.umeng.analytics.MobclickAgent
import android.app.Activity

/**
 * 启动界面
 */
class SplashActivity : BaseActivity(), SplashContract.View {
    private var mPresenter: SplashContract.Presenter? = null

    private var isPause = false
    /**
     * Page selector from the launch URI. It stays 0 when the URI or its appmodel parameter is
     * missing or not numeric. It is sent with open_main_page or passed to the main activity.
     */
    private var appModel = 0
    private var pos = 5

    override fun layoutID(): Int {
        return R.layout.activity_splash
    }

    override fun before() {
        super.before()
        setImmersiveMode(true)
        // Hides the status bar and makes the navigation bar translucent before the layout is set
        // up.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }

    override fun init() {
        //app的启动
        if (intent.data != null) {
            Log.d("SplashActivity", "data")
            // For example, appmodel=3 gives 3. appmodel=abc fails toIntOrNull and gives 0. A
            // missing parameter falls back to "0", which also gives 0.
            appModel = (intent.data?.getQueryParameter("appmodel") ?: "0").toIntOrNull() ?: 0
        }
        // When this is not the task root, the app already has a task running. The requested page
        // goes out as "open_main_page" only when appModel is above 0, then the splash closes.
        // mPresenter stays null on this path, so later ?. calls on it do nothing.
        if (!isTaskRoot) {
            if (appModel > 0){
                RxBus.getInstance().dispatch("open_main_page", appModel)
            }
            finish();
            return;
        }
        EventUtils.reportAction("app_start")
        fullScreen(this)
        mPresenter = SplashPresenter(this@SplashActivity, this@SplashActivity)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.data != null) {
            Log.d("SplashActivity", "onNewIntent")
        }
    }

    /**
     * Starts the presenter flow with a permission check. When init closed the activity early,
     * mPresenter is null and nothing happens.
     */
    override fun data() {
        super.data()
        if (UserSettingStore.isFirstPrivacyDialog()){
            mPresenter?.checkPermissions()
        }else{
            mPresenter?.checkPermissions()
        }
    }


    /**
     * Reached from onResume after an ad view was shown and from the last guide page. The presenter
     * then picks the next screen.
     */
    override fun jumpMemberCheck() {
        intentView()
    }

    /**
     * Finishing here takes the splash off the back stack, so Back from the main screen does not
     * return to it.
     */
    override fun jumpMain() {
        JumpUtils.intentMainActivity(this@SplashActivity, appModel)
        finish()
    }

    override fun jumpMemberOffer() {
        JumpUtils.jumpSplashMemberActivity()
    }

    override fun onResume() {
        super.onResume()
        setFullScreenFlags()
        MobclickAgent.onResume(applicationContext)
        // isPause is set only by setToutiaoView, so only a resume after an ad view was added
        // continues to jumpMemberCheck. It is cleared on every resume, so the jump is not repeated.
        if (isPause) {
            jumpMemberCheck()
        }
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
        // Runs on every pause, so anything started through RxTimerUtil is cancelled while the
        // splash is not in front.
        RxTimerUtil.cancel()
    }

    override fun jumpPermissionsPage() {
        val intent = Intent(this, PermissionsActivity::class.java)
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSION, SplashPresenter.PERMISSIONS)
        // onActivityResult matches the same request code.
        ActivityCompat.startActivityForResult(this, intent, Constants.permissionRequestCode, null)
    }

    /**
     * Reports Activity.isDestroyed through the contract.
     */
    override fun getDestroyed(): Boolean {
        return isDestroyed
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getContainer(): ViewGroup {
        // Throws if the layout has no id_activity_splash_ad_layout frame. setToutiaoView fills
        // this same frame.
        return findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_QUIT from the permissions page ends the splash. Any other result or request code
        // continues to the app config.
        if (requestCode == Constants.permissionRequestCode && resultCode == PermissionsActivity.RESULT_QUIT) {
            finish()
        } else {
            mPresenter?.getAppConfig()
        }
    }


    /**
     * 设置状态栏为透明
     *
     * @param activity activity
     */
    private fun fullScreen(activity: Activity) {
        // On Lollipop and later, the layout extends behind a transparent status bar. On KitKat,
        // the status bar is only made translucent. Below KitKat, nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = activity.window
                val decorView = window.decorView
                val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                decorView.systemUiVisibility = option
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else {
                val window = activity.window
                val attributes = window.attributes
                val flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                attributes.flags = attributes.flags or flagTranslucentStatus
                window.attributes = attributes
            }
        }
    }

    /**
     * Clearing the frame before adding keeps one ad view at a time. isPause makes the next
     * onResume continue the flow.
     */
    override fun setToutiaoView(view: View) {
        isPause = true
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.removeAllViews()
        findViewById<FrameLayout>(R.id.id_activity_splash_ad_layout)?.addView(view)
    }

    companion object {
        const val SPLASH_GENDER_SWITCH_RESULT_CODE = 170
    }

    fun intentView() {
        mPresenter?.checkMemberActivity()
    }

    /**
     * The pos parameter in onItemClick shadows the field of the same name. offscreenPageLimit 3
     * keeps up to three pages on each side of the current one alive.
     */
    override fun setGuideView() {
        val layoutParams = findViewById<ViewPager>(R.id.id_activity_splash_guide_content)?.layoutParams
        findViewById<ViewPager>(R.id.id_activity_splash_guide_content)?.adapter =
        GuidePagerAdapter(object : OnRecycleItemClickListener<Int> {
            // Page 0 moves to 1, page 1 moves to 2, and any other position ends the guide through
            // jumpMemberCheck.
            override fun onItemClick(v: View, pos: Int, data: Int) {
                if (pos == 0) {
                    findViewById<ViewPager>(R.id.id_activity_splash_guide_content)?.currentItem = 1
                } else if (pos == 1) {
                    findViewById<ViewPager>(R.id.id_activity_splash_guide_content)?.currentItem = 2
                } else {
                    jumpMemberCheck()
                }
            }
        })
        findViewById<ViewPager>(R.id.id_activity_splash_guide_content)?.offscreenPageLimit = 3
    }
}
