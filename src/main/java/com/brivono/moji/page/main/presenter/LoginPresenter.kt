/*
 * Runs the login flow: it requests a verification code, logs in with phone and code or with the
 * phone alone, and then fetches the user profile before telling the view that login succeeded.
 * Both login calls store the returned token and call getUserInfo, which saves the profile, track
 * id and terminal id, and only then calls loginSuc. On failure the view gets a fixed default
 * message, except when the server code is "105", where the server's own message is shown instead.
 * Each step also reports a login_suc or login_fail event.
 */
package com.brivono.moji.page.main.presenter

import android.text.TextUtils
import com.brivono.cms.common.Constants
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.BaseObserver
import com.brivono.cms.net.model.PhoneCodeTo
import com.brivono.cms.net.model.data.UserInfoEntity
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.page.main.contract.LoginContract

class LoginPresenter(private val mView: LoginContract.View) : LoginContract.Presenter  {

    override fun requestCode(phone: String) {

        ApiClient.userApi.requestCode(PhoneCodeTo(phone))
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<Any>() {
                override  fun onSuccess(o: Any?) {
                    mView.requestCodeSuc()
                }
                override  fun onFailure(e: Throwable?, code: String?, errorMsg: String?) {
                    // The default text is kept unless the code is "105"; in that case a null
                    // errorMsg becomes an empty string.
                    var msg="发送失败"
                    if (TextUtils.equals("105",code)){
                        msg=errorMsg?:""
                    }
                    mView.requestCodeFail(msg)
                }
            })
    }


    override fun codeLogin( phone: String,code:String) {
        ApiClient.userApi.codeLogin(PhoneCodeTo(phone,code))
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {

                    // The token and user id are saved only after the empty-token check below, so
                    // an empty token ends the flow with loginFail and no profile fetch.
                    var token=result.token
                    val userid =result.userid

                    // loginMessage is set before the token check, so it is stored even when this
                    // login then fails.
                    Constants.loginMessage=result?.successMsg
                    if (TextUtils.isEmpty(token)){
                        EventUtils.reportActionValue("login_fail", "codeLogin:token为空")
                        mView.loginFail("登录失败")
                        return    }
                    EventUtils.reportActionValue("login_suc", "codeLogin")

                    Constants.retryCount =result.newAwardFlag
                    UserSettingStore.setToken(token)
                    UserSettingStore.setUserId(userid)
                    // Login is not reported to the view yet; loginSuc comes only after getUserInfo
                    // returns a non-empty user id.
                    getUserInfo()
                }
                override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                    EventUtils.reportActionValue("login_fail", "codeLogin:$errorMsg")
                    var msg="登录失败"
                    if (TextUtils.equals("105",code)){
                        msg=errorMsg
                    }
                    mView.loginFail(msg)
                }
            })

    }


    /**
     * Finishes both login flows: an empty userid fails the login even though a token was already
     * stored.
     */
    override  fun getUserInfo() {

        ApiClient.userApi.getUserInfo()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {
                    var uid = result.userid
                    if (TextUtils.isEmpty(uid)) {
                        EventUtils.reportActionValue("login_fail", "getUserInfo:uid为空")
                        mView.loginFail("登录失败")
                        return
                    }
                    UserSettingStore.saveUserInfo(result)
                    // Missing track or terminal ids are stored as 0.
                    UserSettingStore.setTrackId(result.gaodeTrackId?:0L)
                    UserSettingStore.setTerminalId(result.gaodeTerminalId?:0L)

                    EventUtils.reportLogin(uid)
                    mView.loginSuc()
                    EventUtils.reportActionValue("login_suc", "getUserInfo")
                }
                override  fun onFailure(e: Throwable, code: String, errorMsg: String) {
                    EventUtils.reportActionValue("login_fail", "getUserInfo:$errorMsg")
                    var msg="登录失败"
                    if (TextUtils.equals("105",code)){
                        msg=errorMsg
                    }

                    mView.loginFail(msg)
                }
            })
    }

    override  fun phoneLogin(phone: String) {

        // Logs in with the phone number alone under a fixed key. Unlike codeLogin, it does not
        // call setUserId here.
        ApiClient.userApi.phoneLogin("PHONE_LOGIN_KEY",phone)
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : BaseObserver<UserInfoEntity>() {
                override fun onSuccess(result: UserInfoEntity) {

                    var token=result.token
                    Constants.loginMessage=result?.successMsg
                    if (TextUtils.isEmpty(token)){
                        // These events reuse the codeLogin labels, so the reported events do not
                        // separate this path from code login.
                        EventUtils.reportActionValue("login_fail", "codeLogin:token为空")
                        mView.loginFail("登录失败")
                        return    }
                    EventUtils.reportActionValue("login_suc", "codeLogin")

                    Constants.retryCount =result.newAwardFlag
                    UserSettingStore.setToken(token)
                    getUserInfo()
                }
                override fun onFailure(e: Throwable, code: String, errorMsg: String) {
                    EventUtils.reportActionValue("login_fail", "codeLogin:$errorMsg")
                    var msg="登录失败"
                    if (TextUtils.equals("105",code)){
                        msg=errorMsg
                    }
                    mView.loginFail(msg)
                }
            })

    }

}
