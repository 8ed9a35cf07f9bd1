package com.brivono.moji.utils.a

class UpdateVersionManager(private val activity: android.app.Activity) {
    fun checkUpdate() {
    }
}
