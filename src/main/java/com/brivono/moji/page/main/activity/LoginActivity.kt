/*
 * Offers two ways to log in: phone plus SMS code through requestCode and codeLogin, or phoneLogin
 * with the SIM's number. The presenter answers through the success and failure callbacks. On
 * success a "login" event goes out on RxBus with the appmodel extra, the shared login message is
 * shown if one is set, and the page closes.
 */
package com.brivono.moji.page.main.activity

import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.RxBus
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.page.main.contract.LoginContract
import com.brivono.moji.page.main.presenter.LoginPresenter

/**
 * Login by SMS code or by the device's own line number. On success MainActivity hears "login"
 * with the "appmodel" extra, and the page closes.
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    private var presenter: LoginContract.Presenter? = null

    override fun layoutID(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        presenter = LoginPresenter(this)
        findViewById<View>(R.id.id_login_back)?.setOnClickListener { finish() }
        // The phone is read when the button is clicked, and codeLogin reads it again. If the field
        // is edited between the two clicks, the new number is the one that logs in.
        findViewById<View>(R.id.id_login_get_code)?.setOnClickListener { presenter?.requestCode(phone()) }
        findViewById<View>(R.id.id_login_btn)?.setOnClickListener {
            presenter?.codeLogin(phone(), findViewById<EditText>(R.id.id_login_code)?.text.toString().trim())
        }
        findViewById<View>(R.id.id_login_one_key)?.setOnClickListener {
            val number = lineNumber()
            // A null or empty line number gives a toast instead of a request.
            if (TextUtils.isEmpty(number)) {
                toast(getString(R.string.login_no_line_number))
            } else {
                presenter?.phoneLogin(number!!)
            }
        }
    }

    private fun phone(): String {
        return findViewById<EditText>(R.id.id_login_phone)?.text.toString().trim()
    }

    /**
     * The SIM's own number, standing in for the carrier's one-key sign-in; null when the SIM does
     * not carry it or READ_PHONE_STATE is not granted.
     */
    private fun lineNumber(): String? {
        // A missing phone-state permission throws SecurityException, which becomes null here.
        return try {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * The application context lets a toast shown just before finish() outlive the page.
     */
    private fun toast(msg: String?) {
        ToastUtils.showToast(AppContextHolder.getAppContext(), msg)
    }

    override fun requestCodeSuc() {
        toast(getString(R.string.login_code_sent))
    }

    override fun requestCodeFail(msg: String) {
        toast(msg)
    }

    override fun loginSuc() {
        // The event carries 0 when the caller put no appmodel extra.
        RxBus.getInstance().dispatch("login", intent.getIntExtra("appmodel", 0))
        // Constants.loginMessage is shared state and is shown only when it is non-empty.
        if (!TextUtils.isEmpty(Constants.loginMessage)) {
            toast(Constants.loginMessage)
        }
        finish()
    }

    override fun loginFail(msg: String) {
        toast(msg)
    }
}
