/*
 * Drives the splash screen from the permission check through configuration, login and an optional
 * splash ad to the next page, using the SplashContract view for every visible step.
 * checkPermissions starts the chain. A granted result calls getAppConfig, which stores pay
 * settings and then, even on failure, chooses between the stored user and deviceLogin followed by
 * getUserInfo. Every login branch, whether it succeeds or not, ends in loadAd. loadAd either
 * consults the server ad switch or queries the ad list, and every ad outcome ends in jumpPage.
 * checkMemberActivity is a separate entry that picks the main page or the member offer, reading
 * state back from UserSettingStore.
 */
package com.brivono.moji.page.splash

import android.Manifest
import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.AdEntity
import com.brivono.cms.net.model.Adto
import com.brivono.cms.net.model.IsshowEntity
import com.brivono.cms.net.model.PayInfo
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.GetInviteCode
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SplashPresenter : SplashContract.Presenter {
    /**
     * Replaced with a fresh instance on every loadSplashAd call.
     */
    private var ttAdNative: TTAdNative? = null
    /**
     * Holds the first entity of the most recent successful queryAd response. No other code shown
     * here reads it back.
     */
    private var adData: AdEntity? = null
    private val view: SplashContract.View
    private val context: Activity
    /**
     * Subscription of the permission check, kept so that onComplete can dispose it.
     */
    private var disposable: Disposable? = null

    constructor(splashView: SplashContract.View, activity: Activity) {
        view = splashView
        context = activity
    }


    /**
     * The permission query runs on the io scheduler, and its result is delivered on the main
     * thread, because the handler touches the view.
     */
    override fun checkPermissions() {
        val onSubscribe = Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            emitter.onNext(ToastUtils.hasPermissions(*PERMISSIONS))
            emitter.onComplete()
        }).subscribeOn(
            Schedulers.io()
        )
        onSubscribe.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onComplete() {
                // Disposal happens only if onSubscribe stored a subscription and it is still live.
                if (disposable != null) {
                    val current = disposable
                    if (current != null && !current.isDisposed()) {
                        disposable?.dispose()
                    }
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(granted: Boolean) {
                handlePermissionResult(granted)
            }

            private fun handlePermissionResult(isGranted: Boolean) {
                // The destroyed check is only consulted on SDK 17 and above. On older versions the
                // result is always acted on.
                if (Build.VERSION.SDK_INT >= 17 && view.getDestroyed()) {
                    return
                }
                // With all of PERMISSIONS granted the presenter continues to the app config.
                // Otherwise the view asks for the missing ones.
                if (isGranted) {
                    this@SplashPresenter.getAppConfig()
                } else {
                    view.jumpPermissionsPage()
                }
            }
        })
    }

    /**
     * Pay settings are stored before login, so that any later request made after this point can
     * read the app id and key from UserSettingStore.
     */
    override fun getAppConfig() {
        val onSubscribe = ApiClient.userApi.getPayInfo()
            .compose(LifecycleTransformers.schedulers())
        onSubscribe.subscribe(object : ResponseObserver<PayInfo>() {
            public override fun onSuccess(payInfo: PayInfo?) {
                UserSettingStore.setAppId(payInfo?.appid)
                UserSettingStore.setAppKey(payInfo?.apikey)
                Constants.accountType = payInfo?.accounttype
                // Login continues whether or not pay info arrived. A failure only leaves the
                // stored app id, key and accountType unchanged.
                checkLogin()
            }

            public override fun onFailure(e: Throwable?, errorCode: String?, errorMsg: String?) {
                checkLogin()
            }
        })
    }

    /**
     * A stored user info object counts as logged in, which skips the network login entirely and
     * goes straight to the ad step.
     */
    private fun checkLogin() {
        if (UserSettingStore.getUserInfo() != null) {
            loadAd()
        } else {
            deviceLogin()
        }
    }

    /**
     * First-guide users go to the guide, all others on to the member check. Every ad path ends here.
     */
    fun jumpPage() {
        if (UserSettingStore.isFirstSplashGuide()) {
            view.setGuideView()
        } else {
            view.jumpMemberCheck()
        }
    }

    /**
     * Device login needs no credentials from the user. A non-empty token is the only signal that
     * it succeeded.
     */
    private fun deviceLogin() {
        val onSubscribe = ApiClient.userApi.deviceLogin()
            .compose(LifecycleTransformers.schedulers())
        onSubscribe.subscribe(object : ResponseObserver<UserInfoEntity>() {
            public override fun onSuccess(userInfoEntity: UserInfoEntity) {
                val token = userInfoEntity.token
                val userid = userInfoEntity.userid
                // With a token, the user details are fetched before the ad step. With an empty
                // token, the stored identity is left as it was and the flow goes straight to
                // loadAd.
                if (!TextUtils.isEmpty(token)) {
                    UserSettingStore.setToken(token)
                    UserSettingStore.setUserId(userid)
                    this@SplashPresenter.getUserInfo()
                } else {
                    loadAd()
                }
            }

            public override fun onFailure(ex: Throwable, errorCode: String, msg: String) {
                // Stored identity is wiped only when the failure code differs from "200". Either
                // way the flow still continues to loadAd.
                if (!TextUtils.equals(errorCode, "200")) {
                    Constants.DeviceInfo.userId = ""
                    UserSettingStore.setUserId("")
                    UserSettingStore.setToken("")
                    UserSettingStore.saveUserInfo(null)
                }
                loadAd()
            }
        })
    }

    fun getUserInfo() {
        val onSubscribe = ApiClient.userApi.getUserDetail()
            .compose(LifecycleTransformers.schedulers())
        onSubscribe.subscribe(object : ResponseObserver<UserInfoEntity>() {
            public override fun onSuccess(userInfoEntity: UserInfoEntity) {
                // A response without a userid is not saved, but the flow still reaches loadAd
                // below.
                if (!TextUtils.isEmpty(userInfoEntity.userid)) {
                    UserSettingStore.saveUserInfo(userInfoEntity)
                    // A null track or terminal id is stored as 0L, so UserSettingStore always
                    // receives a number.
                    var gaodeTrackId = userInfoEntity.gaodeTrackId
                    if (gaodeTrackId == null) {
                        gaodeTrackId = 0L
                    }
                    UserSettingStore.setTrackId(gaodeTrackId)
                    var gaodeTerminalId = userInfoEntity.gaodeTerminalId
                    if (gaodeTerminalId == null) {
                        gaodeTerminalId = 0L
                    }
                    UserSettingStore.setTerminalId(gaodeTerminalId)
                    GetInviteCode.get()
                }
                // Reached for both empty and valid user details, so a details call that succeeds
                // always moves on to the ad step.
                this@SplashPresenter.loadAd()
            }

            public override fun onFailure(ex: Throwable, errorCode: String, msg: String) {
                this@SplashPresenter.loadAd()
            }
        })
    }

    /**
     * A stored user whose isVip is exactly "Y" skips the server check. A missing user info object
     * counts as not VIP.
     */
    override fun checkMemberActivity() {
        if (TextUtils.equals(UserSettingStore.getUserInfo()?.isVip, "Y")) {
            view.jumpMain()
        } else {
            val onSubscribe = ApiClient.userApi.checkShowAd()
                .compose(LifecycleTransformers.schedulers())
            onSubscribe.subscribe(object : ResponseObserver<UserInfoEntity>() {
                public override fun onSuccess(userInfoEntity: UserInfoEntity?) {
                    val isShow = userInfoEntity?.isshow
                    // Only an exact "Y" shows the member offer. A null entity, a null flag or any
                    // other value leads to the main page, as a failed request does.
                    if (TextUtils.equals(isShow, "Y")) {
                        view.jumpMemberOffer()
                    } else {
                        view.jumpMain()
                    }
                }

                override fun onFailure(e: Throwable?, errorCode: String?, errorMsg: String?) {
                    view.jumpMain()
                }
            })
        }
    }

    /**
     * Used only for first-guide users. The server switch decides whether they see an ad at all,
     * and "Y" is the only value that queries ads.
     */
    private fun checkAdSwitch() {
        val onSubscribe = ApiClient.adApi.isShowAd()
            .compose(LifecycleTransformers.schedulers())
        onSubscribe.subscribe(object : ResponseObserver<IsshowEntity>() {
            public override fun onSuccess(data: IsshowEntity?) {
                val isshow = data?.isshow
                if (TextUtils.equals(isshow, "Y")) {
                    queryAd()
                } else {
                    jumpPage()
                }
            }

            public override fun onFailure(ex: Throwable?, errorCode: String?, errorMsg: String?) {
                jumpPage()
            }
        })
    }

    /**
     * Only the first entity of the list is considered. For example, with three entries whose first
     * has another advertiserid, jumpPage runs and the other two are never examined.
     */
    private fun queryAd() {
        val onSubscribe = ApiClient.novelDataApi.getAdList(Adto("zhidao", "201"))
            .compose(LifecycleTransformers.schedulers()).compose(
                LifecycleTransformers.schedulers()
            )
        onSubscribe.subscribe(object : ResponseObserver<List<AdEntity>>() {
            public override fun onSuccess(data: List<AdEntity>?) {
                if (data != null && data.size > 0) {
                    adData = data.get(0)
                    val adEntity = adData
                    // Only TYPE_BYTE_DANCE entries are loaded through the TTAdSdk. Any other
                    // advertiser skips the ad.
                    if (adEntity != null && adEntity.advertiserid == AdEntity.TYPE_BYTE_DANCE) {
                        val adcodeid = adEntity.adcodeid
                        // default splash slot when the entity carries no code id
                        var codeId: String? = "YOUR_SPLASH_AD_CODE_ID"
                        if (adcodeid != null) {
                            codeId = adcodeid
                        }
                        loadSplashAd(codeId)
                    } else {
                        jumpPage()
                    }
                } else {
                    jumpPage()
                }
            }

            public override fun onFailure(ex: Throwable?, errorCode: String?, errorMsg: String?) {
                jumpPage()
            }
        })
    }

    /**
     * A first-guide user goes through the server ad switch first. Any other user queries the ad
     * list directly. For example, a first-guide user whose switch is "N" goes from checkAdSwitch
     * to jumpPage and then to setGuideView.
     */
    private fun loadAd() {
        if (UserSettingStore.isFirstSplashGuide()) {
            checkAdSwitch()
        } else {
            queryAd()
        }
    }

    /**
     * Requests a splash ad sized to the full screen width and height and enables deep links. The
     * call passes 5000 as its timeout argument.
     */
    private fun loadSplashAd(codeId: String?) {
        ttAdNative = TTAdSdk.getAdManager().createAdNative(this.context)
        val adSlot = AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true)
            .setImageAcceptedSize(
                PhoneUtils.getScreenWidth(AppContextHolder.getAppContext()),
                PhoneUtils.getScreenHeight(AppContextHolder.getAppContext())
            ).build()
        val tTAdNative = ttAdNative
        if (tTAdNative != null) {
            tTAdNative.loadSplashAd(
                adSlot, object : TTAdNative.SplashAdListener {
                    // A load error and a timeout both fall through to jumpPage, so a failed ad
                    // never blocks the splash.
                    override fun onError(i: Int, str: String?) {
                        jumpPage()
                    }

                    override fun onTimeout() {
                        jumpPage()
                    }

                    override fun onSplashAdLoad(ad: TTSplashAd?) {
                        // The container is cleared before the ad view is added, so only one splash
                        // view is shown at a time.
                        view.getContainer().removeAllViews()
                        view.getContainer().addView(ad?.getSplashView())
                        ad?.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                            // Clicks and impressions are ignored. Only skip and time-over move the
                            // flow on.
                            override fun onAdClicked(view: View, type: Int) {
                            }

                            override fun onAdShow(view: View, type: Int) {
                            }

                            // Skipping the ad and letting it run out both call jumpPage, which is
                            // the only exit from a shown ad.
                            override fun onAdSkip() {
                                this@SplashPresenter.jumpPage()
                            }

                            override fun onAdTimeOver() {
                                this@SplashPresenter.jumpPage()
                            }
                        })
                    }
                }, 5000
            )
        }
    }

    /**
     * PERMISSIONS is handed to ToastUtils.hasPermissions as varargs, which yields a single boolean
     * for all of them.
     */
    companion object {
        /**
         * All four must be granted for the flow to go on without the permission page.
         */
        val PERMISSIONS: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
