/*
 * Runs one version request on LifecycleTransformers' schedulers. Only its success path can open
 * the update dialog, and a failure offers nothing. The activity given to the constructor is used
 * for the version comparison, the dialog and the download.
 */
package com.brivono.moji.utils

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.VersionEntity
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.utils.server.DownLoadServices

/**
 * The update check: asks the backend for the newest version and offers it when its versionCode
 * is above the app's. Cancel stores the current version as the marker MainActivity.showDialog
 * skips on; confirm downloads the APK through DownLoadServices.
 */
class UpdateVersionManager(private val activity: Activity) {

    fun checkUpdate() {
        ApiClient.userApi.getVersionInfo()
            .compose(LifecycleTransformers.schedulers())
            .subscribe(object : ResponseObserver<VersionEntity>() {
                override fun onSuccess(result: VersionEntity) {
                    // A server versionCode of 12 against an installed 11 shows the dialog; 11 or
                    // lower shows nothing. A missing url or a finishing activity also skips it.
                    if (result.versionCode > PhoneUtils.getAppVersionCode(activity)
                        && !TextUtils.isEmpty(result.url) && !activity.isFinishing) {
                        showUpdateDialog(result)
                    }
                }

                // A failed check is silent; no update is offered this time.
                override fun onFailure(e: Throwable?, code: String?, msg: String?) {
                }
            })
    }

    private fun showUpdateDialog(version: VersionEntity) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.update_title, version.versionName ?: ""))
            .setMessage(version.desc)
            .setCancelable(false)
            .setNegativeButton(R.string.update_cancel) { _, _ ->
                UserSettingStore.setCancelUpdateDate(activity, ToastUtils.getCurrentVersion())
            }
            .setPositiveButton(R.string.update_confirm) { _, _ ->
                DownLoadServices.launch(activity, version.url)
            }
            .show()
    }
}
