/*
 * Declares what the login screen asks for (a code, a login by code, a login by phone, the user
 * info) and the outcomes it shows: code sent or failed, login done or failed with a message.
 */
package com.brivono.moji.page.main.contract

class LoginContract {

    interface Presenter {
        fun requestCode(phone: String)
        fun codeLogin(phone: String, code: String)
        fun getUserInfo()
        fun phoneLogin(phone: String)
    }

    interface View {
        fun requestCodeSuc()
        fun requestCodeFail(msg: String)
        fun loginSuc()
        fun loginFail(msg: String)
    }
}
