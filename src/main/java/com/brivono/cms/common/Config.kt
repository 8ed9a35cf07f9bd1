/*
 * Fills UserSettingStore with device, network and app details on a background thread, then logs
 * the stored values under the "Param" tag. Because the work is asynchronous, code that reads
 * UserSettingStore right after calling init may still see earlier or empty values.
 */
package com.brivono.cms.common

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.brivono.cms.utils.LogUtils
import com.brivono.cms.utils.PhoneUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.cms.utils.UserSettingStore
import org.jetbrains.anko.doAsync

class Config {
    companion object {
        /**
         * 在后台线程采集设备参数并保存到 UserSettingStore
         */
        fun init(context: Context) {
            // init returns at once, before any value has been stored.
            doAsync {
                // A user id is created from getUuid only when none is stored yet, so the same id
                // is kept across later init calls.
                if (TextUtils.isEmpty(UserSettingStore.getUserId())) {
                    UserSettingStore.setUserId(UserSettingStore.getUuid())
                }
                UserSettingStore.setModel(PhoneUtils.getModel())
                UserSettingStore.setAndroidId(PhoneUtils.getAndroidID(context))
                UserSettingStore.setCarrier(PhoneUtils.getOperator(context))
                // Screen size, version code and network type are stored as text via toString();
                // for example, a width of 1080 is stored as "1080".
                UserSettingStore.setScreenWidth(PhoneUtils.getScreenWidth(context).toString())
                UserSettingStore.setScreenHeight(PhoneUtils.getScreenHeight(context).toString())
                UserSettingStore.setDevice(PhoneUtils.getDeviceToken(context))
                UserSettingStore.setImei(PhoneUtils.getDeviceId(context))
                UserSettingStore.setSsid(PhoneUtils.getBSSID(context))
                UserSettingStore.setImsi(PhoneUtils.getIMSI(context))
                UserSettingStore.setMac(PhoneUtils.getMacAddress(context))
                UserSettingStore.setVersionCode(PhoneUtils.getAppVersionCode(context).toString())
                UserSettingStore.setVersionName(PhoneUtils.getAppVersionName(context))
                UserSettingStore.setNetworkType(PhoneUtils.getNetworkType(context).toString())
                UserSettingStore.setMac(PhoneUtils.getMacAddress(context))
                UserSettingStore.setIp(PhoneUtils.getIPAddress(false))
                UserSettingStore.setSource(ToastUtils.getChannel(context))
                // The stored svn is the numeric SDK level as text, for example "29".
                UserSettingStore.setSvn("${Build.VERSION.SDK_INT}")
                // These first two lines print Constants.DeviceInfo fields rather than values just
                // written to UserSettingStore.
                LogUtils.log("Param", "Param.svn:  " + Constants.DeviceInfo.sdkVersion)
                LogUtils.log("Param", "Param.vendor:  " + Constants.DeviceInfo.manufacturer)
                LogUtils.log("Param", "Param.uid:  " + UserSettingStore.getUserId())
                LogUtils.log("Param", "Param.androidId:  " + UserSettingStore.getAndroidId())
                // Log.d bypasses LogUtils and writes directly to logcat.
                Log.d("Param", "getAndroidId:" + UserSettingStore.getAndroidId())
                LogUtils.log("Param", "Param.carrier:  " + UserSettingStore.getCarrier())
                LogUtils.log("Param", "Param.w:  " + UserSettingStore.getScreenWidth())
                LogUtils.log("Param", "Param.h:  " + UserSettingStore.getScreenHeight())
                LogUtils.log("Param", "Param.model:  " + UserSettingStore.getModel())
                LogUtils.log("Param", "Param.vc:  " + UserSettingStore.getVersionCode())
                Log.d("Param", "Param.device:  " + UserSettingStore.getDevice())
                LogUtils.log("Param", "Param.imei:  " + UserSettingStore.getImei())
                LogUtils.log("Param", "Param.mac:  " + UserSettingStore.getMac())
                LogUtils.log("Param", "Param.ntt:  " +UserSettingStore.getNetworkType())
                LogUtils.log("Param", "Param.imsi:  " + UserSettingStore.getImsi())
            }
        }
    }

}
