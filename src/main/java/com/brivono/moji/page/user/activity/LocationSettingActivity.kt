/*
 * Offers two shortcuts meant to keep the app running in the background. One asks the system to
 * exempt the app from battery optimizations. The other opens a settings page chosen by device
 * manufacturer. init wires the back button and both buttons, and it shows the battery button only
 * while hasIgnored reports that the app is not exempt. jumpStartInterface takes the intent built
 * by getAutostartSettingIntent, starts it, and opens the general Settings screen if starting it
 * throws. Umeng session tracking is tied to onResume and onPause.
 */
package com.brivono.moji.page.user.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.moji.R
import com.umeng.analytics.MobclickAgent

/**
 * 位置设置
 */
class LocationSettingActivity : BaseActivity() {

    override fun init() {
        findViewById<ImageView>(R.id.id_message_back)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.id_battery_optimization_setting)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If no activity can handle the request, the exception is swallowed and the click
                // does nothing.
                try {
                    // The exemption is checked again at click time, so a request is made only
                    // while the app is still not exempt.
                    if (!hasIgnored()){
                        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        // The request needs this app's own package in the form "package:<name>".
                        intent.data = Uri.parse("package:" + AppContextHolder.getAppContext().packageName)
                        startActivity(intent)
                    }
                }catch (e:Exception){

                }
            }
        })
        findViewById<TextView>(R.id.id_back_up_services_setting)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                jumpStartInterface()
            }
        })
        // Visibility is decided only here in init.
        if (!hasIgnored()){
            findViewById<TextView>(R.id.id_battery_optimization_setting)?.visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.id_battery_optimization_setting)?.visibility = View.GONE
        }
    }
    fun hasIgnored():Boolean{
        val pm =AppContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        // Below API 23 (M) this returns true, which counts as already exempt and so hides the
        // battery button.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pm.isIgnoringBatteryOptimizations(AppContextHolder.getAppContext().packageName) else true
    }
    fun jumpStartInterface() {
        try {
            val intent = getAutostartSettingIntent(this)
            // NEW_TASK is added so the target settings page opens in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            // 若异常回退到系统设置
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
    }

    /**
     * Build.MANUFACTURER is lowercased and matched exactly (for example "Xiaomi" becomes
     * "xiaomi"). Each branch either sets an explicit component, sets an action, or returns an
     * app-details intent early.
     */
    private fun getAutostartSettingIntent(context: Context): Intent {
        val brand = Build.MANUFACTURER.toLowerCase()
        val componentName: ComponentName?
        val intent = Intent()

        when (brand) {
            "xiaomi" -> {
                componentName = ComponentName(
                    "com.miui.securitycenter",
                    "com.huawei.systemmanager.optimize.process.ProtectActivity"
                )
            }
            "huawei" -> {
                // This branch uses only an action and no component, so resolution relies on the
                // action and the component is left unset below.
                componentName = null
                intent.action = "huawei.intent.action.HSM_BOOTAPP_MANAGER"
            }
            "oppo" -> {
                componentName = ComponentName(
                    "com.coloros.oppoguardelf",
                    "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
                )
            }
            "vivo" -> {
                componentName = ComponentName(
                    "com.iqoo.secure",
                    "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
                )
            }
            "samsung" -> {
                componentName = ComponentName(
                    "com.samsung.android.sm",
                    "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
                )
            }
            "meizu" -> {
                componentName = ComponentName(
                    "com.meizu.safe",
                    "com.meizu.safe.permission.SmartBGActivity"
                )
            }
            "oneplus" -> {
                componentName = ComponentName(
                    "com.oneplus.security",
                    "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
                )
            }
            "letv" -> {
                intent.action = "com.letv.android.permissionautoboot"
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", context.packageName, null)
                // This branch returns early, as the fallback does, with its package data already
                // set.
                return intent
            }
            "360" -> {
                // "360" and "yulong" resolve to the same component.
                componentName = ComponentName(
                    "com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
                )
            }
            "yulong" -> {
                componentName = ComponentName(
                    "com.yulong.android.coolsafe",
                    "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
                )
            }
            else -> {
                // 通用兜底：跳转到应用信息
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The URI has the "package" scheme and this app's package name, which is the form
                // the app-details screen expects.
                intent.data = Uri.fromParts("package", context.packageName, null)
                return intent
            }
        }

        // Among the branches that reach this point, componentName is null only in the "huawei"
        // branch.
        if (componentName != null) {
            intent.component = componentName
        }
        return intent
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(applicationContext)
    }

    override fun layoutID(): Int {
        return R.layout.activity_location_settings
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
    }
}
