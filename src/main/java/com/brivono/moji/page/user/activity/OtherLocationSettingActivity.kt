/*
 * Presents a settings screen whose share button sends an invite link carrying the stored user's
 * id. hasIgnored reports whether the app is exempt from battery optimisation. jumpStartInterface
 * opens a maker-specific auto-start or app details page and falls back to the general system
 * settings screen if starting it throws. getAutostartSettingIntent picks that target from the
 * lower-cased device maker name and returns an intent with either an explicit component or an
 * action. Analytics page timing is reported in onResume and onPause.
 */
package com.brivono.moji.page.user.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.common.Constants
import com.brivono.cms.net.model.ShareEntity
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.LogUtils
import com.brivono.cms.utils.ShareUtil
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.umeng.analytics.MobclickAgent

class OtherLocationSettingActivity : BaseActivity() {
    override fun layoutID(): Int {
        return R.layout.activity_other_location_settings
    }

    override fun init() {
        val idMessageBack = findViewById<ImageView>(R.id.id_message_back)
        if (null != idMessageBack) {
            idMessageBack.setOnClickListener {
                finish()
            }
        }
        val shareTxv = findViewById<TextView>(R.id.id_battery_optimization_share)
        if (null != shareTxv) {
            shareTxv.setOnClickListener {
                // When no user info is stored the tap does nothing: no event is reported and no
                // share sheet opens.
                val entity = UserSettingStore.getUserInfo()
                if (null != entity) {
                    val share = ShareEntity()
                    share.setShare_media(2)
                    share.setShare_type(3)

                    // The link is the download URL with the user id appended as a query parameter;
                    // for user id 42 it ends in ?uid=42.
                    share.setUrl(Constants.DeviceInfo.downloadUrl + "?uid=" + entity.getUserid())
                    share.setIcon(R.mipmap.ic_launcher)
                    share.setDesc("送你一个守护神，守护全家！")
                    share.setTitle("定位用陌迹，守护全家人")
                    // The share media code is reported to the event tracker before ShareUtil.share
                    // is called.
                    EventUtils.reportShare(share.getShare_media());
                    LogUtils.log("qqbs", "share_user:" + share.getUrl())
                    ShareUtil.share(this@OtherLocationSettingActivity, share, null)
                }
            }
        }
    }

    fun hasIgnored(): Boolean {
        var powerMgr: PowerManager = AppContextHolder.getAppContext().getSystemService(POWER_SERVICE) as PowerManager
        // isIgnoringBatteryOptimizations exists only from API 23; on older versions there is no
        // such setting, so true is returned.
        return if (Build.VERSION.SDK_INT >= 23) {
            powerMgr.isIgnoringBatteryOptimizations(AppContextHolder.getAppContext().getPackageName())
        } else {
            true
        }
    }

    fun jumpStartInterface() {
        try {
            // startActivity throws when no activity matches the component or action on this
            // device; the catch then opens the general settings screen instead.
            var intent: Intent = getAutostartSettingIntent(this)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(Settings.ACTION_SETTINGS)
            startActivity(intent)
        }
    }

    private fun getAutostartSettingIntent(context: Context): Intent {
        // The maker name is compared lower-cased, so "Xiaomi" and "XIAOMI" both reach the "xiaomi"
        // branch; a maker not listed gets this app's details page.
        val manufacturer = Build.MANUFACTURER
        var componentName: ComponentName? = null
        val intent = Intent()
        when (manufacturer.toLowerCase()) {
            "xiaomi" -> {
                componentName = ComponentName(
                    "com.miui.securitycenter",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"
                );
            }
            "vivo" -> {
                componentName = ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                )
            }
            "oppo" -> {
                componentName = ComponentName(
                    "com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                )
            }
            "huawei" -> {//华为这个厂商启动自启动界面方式不同
                // This branch sets an action instead of a component, so componentName stays null
                // and the system resolves the intent by its action.
                intent.setAction("huawei.intent.action.HSM_BOOTAPP_MANAGER")
            }
            "samsung" -> {
                componentName = ComponentName(
                    "com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
                )
            }
            "meizu" -> {
                componentName = ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity");
            }
            "oneplus" -> {
                componentName = ComponentName(
                    "com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
                )
            }
            "yulong", "360" -> {
                // Both maker names map to the same component.
                componentName = ComponentName(
                    "com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
                )
            }
            "letv" -> {
                intent.setAction("com.letv.android.permissionautoboot")
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.fromParts("package", context.packageName, null))
            }
            else -> {
                // The package URI is built from this app's package name, so the details page opens
                // for this app.
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.fromParts("package", context.packageName, null))
            }
        }
        // Only branches that built a component set it here; the action-based branches leave the
        // intent implicit.
        if (componentName != null) {
            intent.setComponent(componentName)
        }
        return intent
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the analytics SDK sees each time the screen gains and loses
        // focus.
        MobclickAgent.onResume(applicationContext)
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
