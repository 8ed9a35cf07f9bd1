/*
 * Runs the app's main screen, where a bottom navigation bar switches between three fragments, with
 * tab ids 1, 2 and 3 for home, location and user, stacked in one container and swapped by hide and
 * show. init wires the layout and tab listeners, starts location, may bind LocationGatherService,
 * registers RxBus streams for "login", "deveice_login" and "open_main_page", and shows first-run
 * dialogs. data then triggers the initial tab and the version check. The RxBus streams registered
 * here are unregistered in onDestroy, and the service is unbound only if the latest bind reported
 * success.
 */
package com.brivono.moji.page.main.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver

import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.RxBus
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.ByteDanceHelper
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.LocationProvider
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.StatusBarUtil
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.page.home.fragment.HomeFragment
import com.brivono.moji.page.location.fragment.LocationFragment
import com.brivono.moji.page.location.service.LocationGatherService
import com.brivono.moji.page.user.fragment.UserFragment
import com.brivono.moji.utils.JumpUtils
import com.brivono.moji.utils.Loader
import com.brivono.moji.utils.UpdateVersionManager
import com.brivono.moji.widget.navigation.NavigationBottomView
import com.brivono.moji.widget.navigation.NavigationTabManager
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), NavigationBottomView.OnTabSelectListener {

    // Each holds the stream RxBus returned for one event key, kept so onDestroy can unregister
    // that same instance.
    private var loginObservable: Observable<Int>? = null
    private var deviceLoginObservable: Observable<Int>? = null
    private var openMainPageObservable: Observable<Int>? = null

    private var fragmentManager: FragmentManager? = null
    // The fragment now visible; addMainTabFragment hides it on the next switch, and
    // onActivityResult forwards results to it when it is the user page.
    private var currentShowFragment: Fragment? = null
    // Cached instances, created on first use in addMainTabFragment and reused when the manager has
    // no fragment under the tab's tag.
    private var userFragment: UserFragment? = null
    private var homeFragment: HomeFragment? = null
    private var locationFragment: LocationFragment? = null
    // True only for the 1500 ms after a first back press, during which a second press exits.
    private var prepareExit: Boolean = false
    // Holds the result of the latest bindService call, from init or a "login" event; onDestroy
    // unbinds only when it is true.
    private var isBound = false

    /**
     * 绑定后台服务后调用
     *
     */
    val serviceConnection: ServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        }
    }

    override fun layoutID() = R.layout.activity_main

    private val fragmentTag = "fragment"

    override fun init() {
        fragmentManager = supportFragmentManager
        // Lets mLayoutChangeListener shift the location dialog whenever the visible window frame
        // changes, for example when the soft keyboard opens.
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(mLayoutChangeListener)

        id_main_navigation?.setOnTabSelectListener(this)
        initObservable()

        id_main_location?.setOnClickListener { }

        LocationProvider.getInstance(AppContextHolder.getAppContext()).startLocation()

        // The service is bound here only when ToastUtils.shouldGatherLocation allows it; a later
        // "login" event binds it again regardless.
        if (ToastUtils.shouldGatherLocation()) {
            val intent = Intent(this, LocationGatherService::class.java)
            isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        ByteDanceHelper.init(AppContextHolder.getAppContext())

        loginObservable = RxBus.getInstance().register("login", Int::class.java)
        loginObservable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                val intent = Intent(this, LocationGatherService::class.java)
                isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            }, { })

        // This key must match the one used in onDestroy exactly, or the stream stays registered.
        deviceLoginObservable =
                RxBus.getInstance().register("deveice_login", Int::class.java)
        deviceLoginObservable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ deviceLogin() }, { })

        EventUtils.uploadAppList(this)

        // On first run the privacy dialog's confirm click clears the flag and requests the app
        // activity once, unless it was already recorded as shown.
        if (UserSettingStore.isFirstPrivacyDialog()) {
            Loader.showConfirmDialog(this, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UserSettingStore.setFirstPrivacyDialog(false)
                    if (!UserSettingStore.isAppActivityShown()) {
                        loadAppActivity()
                    }
                }
            })
        }
        UserSettingStore.setFirstSplashGuide(false)

        // The location dialog overlay stays hidden once either button has called setShowDialog;
        // closing it also makes the location fragment visible to the user, if it exists, while the
        // button opens the member page instead.
        if (!UserSettingStore.isShowDialog()) {
            id_fragment_location_dialog_layout?.visibility = View.VISIBLE

            id_fragment_location_dialog_close?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    id_fragment_location_dialog_layout?.visibility = View.GONE
                    UserSettingStore.setShowDialog()
                    locationFragment?.setUserVisibleHint(true)
                }
            })

            id_fragment_location_dialog_btn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    id_fragment_location_dialog_layout?.visibility = View.GONE
                    UserSettingStore.setShowDialog()
                    JumpUtils.jumpMemberActivity()
                }
            })
        }
    }

    override fun data() {
        super.data()
        NavigationTabManager.select(2)
        // A page asked for by the "appmodel" extra opens the same way as an "open_main_page" event.
        val appModel = intent.getIntExtra("appmodel", 0)
        // A missing extra gives 0, so nothing is dispatched; for example appmodel 3 goes through
        // the subscription set up in initObservable and selects the user tab unless it is already
        // selected.
        if (appModel > 0) {
            RxBus.getInstance().dispatch("open_main_page", appModel)
        }
        checkVersionApp()
    }

    // When a new-user popup text exists and the privacy flag is still set, which is only the case
    // on first run, the update check waits until the text dialog is clicked; otherwise it runs at
    // once.
    fun checkVersionApp() {
        var popupText = Constants.DeviceInfo.new_user_popup
        if (!TextUtils.isEmpty(popupText) && UserSettingStore.isFirstPrivacyDialog()) {
            Loader.showTextDialog(
                this@MainActivity,
                popupText,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showDialog()
                    }
                })
        } else {
            showDialog()
        }
    }

    fun initObservable() {
        openMainPageObservable =
                RxBus.getInstance().register("open_main_page", Int::class.java)
        // Selecting the already selected id is skipped, so a repeated event does not switch the
        // page again.
        openMainPageObservable?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ id ->
                if (id_main_navigation?.getSelectId() == id) {
                    return@subscribe
                }
                id_main_navigation?.selectTab(id)
            }, { })
    }

    override fun onTabSelected(id: Int) {
        switchPage(id)
    }

    // Runs on every tab selection, resetting fitsSystemWindows and the transparent status bar
    // before showing the tab's fragment.
    private fun switchPage(id: Int) {
        EventUtils.reportTabImpression(id)
        id_activity_main_layout?.fitsSystemWindows = false
        StatusBarUtil.setStatusBarColor(this, this.resources.getColor(R.color.transparent))
        addMainTabFragment(id)
    }

    // Looks up the tag "fragment" plus the index first, for example "fragment2", so a fragment the
    // manager already holds is reused; otherwise it falls back to the cached or a new instance,
    // and any index other than 1 to 3 returns without change.
    private fun addMainTabFragment(index: Int) {
        var fragment: Fragment?
        if (fragmentManager != null) {
            fragment = fragmentManager!!.findFragmentByTag(fragmentTag + index)
        } else {
            fragment = null
        }
        if (fragment == null) {
            when (index) {
                1 -> {
                    if (homeFragment == null) {
                        homeFragment = HomeFragment()
                    }
                    fragment = homeFragment
                }
                2 -> {
                    if (locationFragment == null) {
                        locationFragment = LocationFragment()
                    }
                    fragment = locationFragment
                }
                3 -> {
                    if (userFragment == null) {
                        userFragment = UserFragment()
                    }
                    fragment = userFragment
                }
            }
        }
        fragment ?: return
        var transaction: FragmentTransaction?
        if (fragmentManager != null) {
            transaction = fragmentManager!!.beginTransaction()
        } else {
            transaction = null
        }
        // Adding only when the fragment is neither added nor registered under its tag keeps a
        // second copy out of the container.
        if (!fragment.isAdded && supportFragmentManager.findFragmentByTag(fragmentTag + index) == null && transaction != null) {
            transaction.add(R.id.id_activity_main_fragment_content, fragment, fragmentTag + index)
        }
        if (currentShowFragment != null && transaction != null) {
            // Hide is queued before show, so selecting the fragment that is already current leaves
            // it shown.
            transaction.hide(currentShowFragment!!)
        }
        if (transaction != null) {
            transaction.show(fragment)
        }
        if (transaction != null) {
            // Allowing state loss lets a switch commit even after the activity state was saved,
            // where a plain commit would throw.
            transaction.commitAllowingStateLoss()
        }
        // Running the transaction now keeps the container in step with currentShowFragment, which
        // the next switch will hide.
        supportFragmentManager.executePendingTransactions()
        currentShowFragment = fragment
    }

    override fun onResume() {
        super.onResume()
        // The analytics resume and pause calls are paired with the activity lifecycle.
        MobclickAgent.onResume(applicationContext)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Binding with the same connection twice still needs only this one unbind.
        if (isBound) {
            unbindService(serviceConnection)
        }
        if (openMainPageObservable != null) {
            RxBus.getInstance().unregister("open_main_page", openMainPageObservable!!)
        }
        if (loginObservable != null) {
            RxBus.getInstance().unregister("login", loginObservable!!)
        }
        if (deviceLoginObservable != null) {
            RxBus.getInstance().unregister("deveice_login", deviceLoginObservable!!)
        }
    }

    override fun onBackPressed() {
        exitBy2Click()
    }

    // The first press shows a toast and posts a reset of the flag after 1500 ms on the navigation
    // view; a second press inside that window exits the app.
    private fun exitBy2Click() {
        if (!prepareExit) {
            prepareExit = true
            ToastUtils.showToast(this, resources.getString(R.string.nav_back_again_finish))
            id_main_navigation?.postDelayed(object : Runnable {
                override fun run() {
                    prepareExit = false
                }
            }, 1500)
        } else {
            ToastUtils.exitApp(this)
        }
    }

    fun showDialog() {
        // The update check is skipped when the stored cancel value equals the current version
        // string, and runs for any other value, including an empty one.
        if (
            !TextUtils.equals(
                ToastUtils.getCurrentVersion(),
                UserSettingStore.getCancelUpdateDate()
            )
        ) {
            UpdateVersionManager(this).checkUpdate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Exceptions from the share SDK are swallowed so the user fragment still receives the
        // result.
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
        if (currentShowFragment is UserFragment) {
            var userFragment = currentShowFragment as UserFragment
            userFragment.handleActivityResult(requestCode, resultCode, data)
        }
    }

    val mLayoutChangeListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // heightDiff is the screen height minus the bottom of the visible frame; with a
                // 1920 px screen and a frame bottom at 1100 the diff is 820, and if dp(40) gives
                // 120 the dialog moves up by 700 px at once.
                val r = Rect()
                window?.decorView?.getWindowVisibleDisplayFrame(r)
                val heightDiff: Int =
                    PhoneUtils.getScreenHeight(AppContextHolder.getAppContext()) - r.bottom

                //调节y坐标
                if (heightDiff > 200) {
                    // 显示虚拟键盘和弹窗
                    id_fragment_location_dialog_layout?.animate()
                        ?.translationY(-(heightDiff.toFloat() - ToastUtils.dp(40)))
                        ?.setDuration(0)
                        ?.start()
                } else {
                    //隐藏虚拟键盘和弹窗
                    id_fragment_location_dialog_layout?.animate()?.translationY(0f)?.start()
                }
            }
        }

    // On success with a non-empty token, the token is saved before user info is fetched, which
    // presumably needs it; an empty token changes nothing. A failure with any code other than
    // "200" clears the stored id, token and user info.
    private fun deviceLogin() {
        ApiClient.userApi
            .deviceLogin()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<UserInfoEntity>() {

                override fun onSuccess(result: UserInfoEntity) {
                    var token = result.token
                    if (!TextUtils.isEmpty(token)) {
                        UserSettingStore.setToken(token)
                        getUserInfo()
                    }
                }

                override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                    if (!TextUtils.equals(code, "200")) {
                        Constants.DeviceInfo.userId = ""
                        UserSettingStore.setUserId("")
                        UserSettingStore.setToken("")
                        UserSettingStore.saveUserInfo(null)
                    }
                }

            })
    }

    // A result replaces the saved user info; failures leave it unchanged.
    fun getUserInfo() {
        ApiClient.userApi.getUserInfo()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {
                    UserSettingStore.saveUserInfo(result)
                }

                override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                }
            })
    }

    // The shown flag is set on both success and failure, so init requests this at most once while
    // the flag stays set.
    private fun loadAppActivity() {
        ApiClient.userApi.appActivity()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any?>() {
                override fun onSuccess(result: Any?) {
                    UserSettingStore.setAppActivityShown()
                }

                override fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    UserSettingStore.setAppActivityShown()

                }
            })
    }
}
