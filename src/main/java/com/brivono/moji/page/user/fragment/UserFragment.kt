package com.brivono.moji.page.user.fragment

class UserFragment : android.support.v4.app.Fragment() {
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
    }
}
