/*
 * Gathers device, network and app facts such as Android ID, IMEI, IMSI, MAC, IP, carrier, screen
 * size, network generation and app version, and uses them with values read from UserSettingStore
 * to decorate outgoing OkHttp requests. Most identifier getters catch permission or IO failures
 * and return "", "0" or -1 instead of throwing, so their results can be concatenated or sent as
 * they are. getDeviceId hashes the Android ID plus the IMEI through getMd5Value, and getMac picks
 * among Wi-Fi info, sysfs files, NetworkInterface and a shell command depending on the SDK level.
 * addParam turns non-form request bodies into signed JSON, while addHeader and addCommonParam copy
 * cached values from UserSettingStore into headers or maps. The remaining helpers configure
 * WebView defaults, fill placeholder macros in tracking URLs and resolve content URIs to file
 * paths.
 */
package com.brivono.cms.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView

import com.google.gson.Gson
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.Constants
import com.brivono.cms.net.model.data.SearchEntity

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.Reader
import java.io.UnsupportedEncodingException
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Enumeration
import java.util.Locale
import java.util.TreeMap

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

import okio.Buffer

import org.json.JSONObject

/**
 * Holds no mutable state; only the three constants below are stored, so no call depends on an
 * earlier one having run.
 */
object PhoneUtils {
    /**
     * These three strings are used only by getDeviceToken: the method name passed to the
     * provider's call, the Bundle key that holds the JSON reply, and the JSON field read from that
     * reply.
     */
    val METHOD_GET_DEVICE_VALIDATION_TOKEN = "getDeviceValidationToken"
    val RESULT_DEVICE_VALIDATION_TOKEN_JSON = "device_token_json"
    val KEY_DEVICE_VALIDATION_TOKEN = "token"
    /**
     * 获取安卓id
     *
     * @param context 上下文
     * @return [String]安卓id
     */
    @SuppressLint("HardwareIds")
    fun getAndroidID(context: Context): String {
        // Settings.Secure.getString may yield null; mapping it to "" keeps getDeviceId from
        // hashing the literal text "null".
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * 获取运营商
     *
     * @param context 上下文
     * @return 代表运营商的值
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getOperator(context: Context): String {
        // Returns "0" when the subscriber ID is null or reading it throws SecurityException,
        // "1"/"2"/"3" when it starts with one of the listed prefixes, and "" for any other ID; for
        // example an ID starting "46001" gives "2".
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        try {
            // subscriberId is the IMSI; only its leading digits are compared, so the rest of the
            // value never matters.
            val simOperator = telephonyManager.subscriberId ?: return "0"
            if (simOperator.startsWith("46000") || simOperator.startsWith("46002")
                    || simOperator.startsWith("46007")) {
                // 中国移动
                return "1"
            } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006")) {
                // 中国联通
                return "2"
            } else if (simOperator.startsWith("46003")) {
                // 中国电信
                return "3"
            }
        } catch (se: SecurityException) {
            // A missing phone-state permission ends here, so callers can tell a denied read ("0")
            // apart from an unrecognised prefix ("").
            return "0"
        }

        // Reached only when a non-null ID matched none of the prefixes above.
        return ""
    }

    /**
     * 获取屏幕宽度
     *
     * @param context 上下文
     * @return 宽度
     */
    fun getScreenWidth(context: Context?): Int {
        // A null context, or a null link anywhere in the chain, yields 0 rather than throwing.
        return context?.resources?.displayMetrics?.widthPixels ?: 0
    }

    /**
     * 获取屏幕高度
     *
     * @param ctx 上下文
     * @return 高度
     */
    fun getScreenHeight(ctx: Context?): Int {
        // Like getScreenWidth, this reports the app's current display metrics, which may exclude
        // system bars, not the physical panel height.
        return ctx?.resources?.displayMetrics?.heightPixels ?: 0
    }

    /**
     * Despite the name, the result is the real display height in pixels, read by invoking
     * Display.getRealMetrics through reflection; any failure (missing method, or a null display
     * making invoke throw) is caught and gives 0.
     */
    fun getDpi(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        val display = windowManager?.defaultDisplay
        val displayMetrics = DisplayMetrics()
        var mRealSizeHeight: Int = 0
        // Reflection lets the call compile and run where getRealMetrics is not visible; on failure
        // mRealSizeHeight stays 0.
        try {
            val c = Class.forName("android.view.Display")
            val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
            method.invoke(display, displayMetrics)
            mRealSizeHeight = displayMetrics.heightPixels
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return mRealSizeHeight
    }

    /**
     * Difference between the real panel height and the reported content height; e.g. 2400 real
     * minus 2280 reported gives 120. If getDpi fails it returns 0, and the result is then
     * negative.
     */
    fun getBottomStatusHeight(context: Context): Int {
        val totalHeight = getDpi(context)

        val contentHeight = getScreenHeight(context)

        return totalHeight - contentHeight
    }

    /**
     * Measures the view with no size constraint in either direction, so the value is the height
     * the view wants, not what its parent will give it; calling this overwrites the view's
     * measured size until the next layout pass.
     */
    fun getViewHeight(view: View): Int {
        // makeMeasureSpec with UNSPECIFIED ignores the size argument, so the 0 here imposes no
        // limit.
        val w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        view.measure(w, h)
        return view.measuredHeight
    }

    /**
     * Result type of getNetworkType; NETWORK_NO means no usable active network, NETWORK_UNKNOWN
     * means connected through a type or subtype not mapped below.
     */
    enum class NetworkType {
        NETWORK_WIFI, //wifi
        NETWORK_4G,   //4G
        NETWORK_3G,   //3G
        NETWORK_2G,   //2G
        NETWORK_UNKNOWN,    //未知网络类型
        NETWORK_NO        //未联网
    }


    fun getModel(): String {
        var model = android.os.Build.MODEL
        // Trims, then strips every whitespace run, so "Pixel 7 Pro" becomes "Pixel7Pro"; a null
        // MODEL becomes "".
        model = model?.trim { it <= ' ' }?.replace("\\s*".toRegex(), "") ?: ""
        return model
    }

    /**
     * Return the application's version code.
     *
     * @return the application's version code
     */
    fun getAppVersionCode(context: Context): Int {
        val pName = context.packageName
        // Delegates with this app's own package name, so the lookup should always find a package.
        return getAppVersionCode(pName,context)
    }

    /**
     * Return the application's version code.
     *
     * @param packageName The name of the package.
     * @return the application's version code
     */
    fun getAppVersionCode(packageName: String, context: Context): Int {
        // A null, empty or whitespace-only name returns -1 without asking PackageManager.
        if (isSpace(packageName)) return -1
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(packageName, 0)
            // Uses the legacy int versionCode; a package that is not installed is reported as -1
            // via the catch below, never as an exception.
            return pi?.versionCode ?: -1
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return -1
        }

    }

    /**
     * True for null, for "" and for strings made only of whitespace characters; the first
     * non-whitespace character ends the scan with false.
     */
    private fun isSpace(s: String?): Boolean {
        if (s == null) return true
        for (i in 0 until s.length) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
        }
        return true
    }

    /**
     * Return the application's version name.
     *
     * @return the application's version name
     */
    fun getAppVersionName(context: Context): String {
        val pName = context.packageName
        // Same delegation as getAppVersionCode, using the caller's own package.
        return getAppVersionName(pName,context)
    }

    /**
     * Return the application's version name.
     *
     * @param packageName The name of the package.
     * @return the application's version name
     */
    fun getAppVersionName(packageName: String, context: Context): String {
        // Blank names give "" instead of -1, so callers test for empty text, not a sentinel
        // number.
        if (isSpace(packageName)) return ""
        try {
            val pm = context.packageManager
            val pi = pm.getPackageInfo(packageName, 0)
            // versionName is optional in the manifest, so null is mapped to "".
            return pi?.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Walks interfaces in the order the system lists them and returns the first non-loopback
     * address of the requested family on an interface that is up; "" when none matches or
     * enumeration throws SocketException.
     */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            val nis = NetworkInterface.getNetworkInterfaces()
            var inetAddresses: Enumeration<InetAddress>
            while (nis.hasMoreElements()) {
                val ni = nis.nextElement()
                if (!ni.isUp) continue
                inetAddresses = ni.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress) {
                        val hostAddress = inetAddress.hostAddress
                        val isIPv4 = hostAddress.indexOf(':') < 0
                        if (useIPv4) {
                            if (isIPv4)
                                return hostAddress
                        } else {
                            if (!isIPv4) {
                                // IPv6 link-local addresses carry a zone suffix after '%', which
                                // is cut off before uppercasing: "fe80::1%wlan0" becomes
                                // "FE80::1".
                                val index = hostAddress.indexOf('%')
                                return if (index < 0)
                                    hostAddress.toUpperCase()
                                else
                                    hostAddress.substring(0, index).toUpperCase()
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取设备识别码androidID和设备IMEI的组合串的MD5值
     *
     * @return
     */
    fun getDeviceId(context: Context): String {
        // If either part is empty the hash depends on the other alone; even when both are empty
        // the string is still hashed, so the result is always a 32-character digest unless MD5 is
        // unavailable.
        val devIDShort = getAndroidID(context) + getImei(context)
        return getMd5Value(devIDShort)
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of the input as 32 lowercase hex digits, or "" if the MD5
     * algorithm cannot be found.
     */
    fun getMd5Value(sSecret: String): String {
        try {
            val bmd5 = MessageDigest.getInstance("MD5")
            bmd5.update(sSecret.toByteArray())
            var i: Int
            val buf = StringBuffer()
            val b = bmd5.digest()
            for (offset in b.indices) {
                // Bytes are signed, so negatives are shifted into 0..255 and values below 16 get a
                // leading zero: byte -1 becomes 255 and "ff", byte 10 becomes "0a".
                i = b[offset].toInt()
                if (i < 0) i += 256
                if (i < 16) buf.append("0")
                buf.append(Integer.toHexString(i))
            }
            return buf.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Returns the device ID from TelephonyManager, or "" when the service is missing, the ID is
     * null, or the permission check throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun getImei( context: Context): String {
        try {
            val telephonyMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            return if (telephonyMgr != null) {
                val szImei = telephonyMgr.deviceId
                if (szImei != null) szImei else {
                    ""
                }
            } else {
                ""
            }
        } catch (se: SecurityException) {
            return ""
        }

    }

    /**
     * Picks a source by SDK level: below M it reads Wi-Fi connection info; from M up to N it uses
     * getMacAddress; from N on it tries getMacAddress, then the first interface with a hardware
     * address, then the busybox output. Each step runs only when the previous one returned empty
     * text.
     */
    fun getMac(context: Context): String? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getLocalMacAddressFromWifiInfo(context)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getMacAddress(context)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getMacAddress is called again when it is non-empty, so the sysfs read runs twice on
            // that path.
            if (!TextUtils.isEmpty(getMacAddress(context))) {
                getMacAddress(context)
            } else if (!TextUtils.isEmpty(getMachineHardwareAddress())) {
                getMachineHardwareAddress()
            } else {
                getLocalMacAddressFromBusybox()
            }
        } else {
            ""
        }
    }

    /**
     * 根据wifi信息获取本地mac
     * @param ctx
     * @return
     */
    @SuppressLint("MissingPermission")
    fun getLocalMacAddressFromWifiInfo(ctx: Context): String {
        // Unlike getWifiMacAddress, there is no permission check or try block here; only a null
        // macAddress is mapped to "".
        val wifi = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val winfo = wifi.connectionInfo
        var mac = winfo.macAddress
        if (null == mac) {
            mac = ""
        }
        return mac
    }

    /**
     * 通过 busybox ifconfig 获取MAC地址
     * @return
     */
    fun getLocalMacAddressFromBusybox(): String {
        // Returns the text after the "HWaddr" marker in the first matching line, minus the line's
        // last character; for a line "eth0 Link HWaddr AA:BB:CC:DD:EE:FF x" that gives "
        // AA:BB:CC:DD:EE:FF ", leading space kept, and "" when no line matched.
        var result: String? = ""
        var mac = ""
        result = callCmd("busybox ifconfig", "HWaddr")

        if (TextUtils.isEmpty(result)) {
            return mac
        }
        if (result!!.isNotEmpty() && result.contains("HWaddr")) {
            // The offset 6 is the length of "HWaddr", so the substring starts right after the
            // marker.
            result = result.substring(result.indexOf("HWaddr") + 6, result.length - 1)
        }
        return result ?: ""
    }

    /**
     * Runs the command, reads its standard output line by line and returns the first line
     * containing filter; it returns "" if no line matches or if starting or reading the process
     * throws. Standard error is never read.
     */
    private fun callCmd(cmd: String, filter: String): String? {
        var result: String? = ""
        var line: String?
        try {
            val proc = Runtime.getRuntime().exec(cmd)
            val `is` = proc.inputStream         // 返回一个连接到该进程正常输出信息的输入流
            BufferedReader(InputStreamReader(`is`)).use { reader ->
                do {
                    // 返回第一条含 filter 的行
                    line = reader.readLine()
                    // When readLine returns null, the safe call yields null, the comparison is
                    // false, and the loop's while condition then ends the read.
                    if (line?.contains(filter) == true) {
                        result = line
                        break
                    }
                } while (line != null)
            }
            // Destroyed only after reading finishes; on an exception the process is left to exit
            // on its own.
            proc.destroy()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 获取设备HardwareAddress地址
     */
    fun getMachineHardwareAddress(): String {
        // Returns the colon-separated hex hardware address of the first interface in enumeration
        // order that has one, or "" if none does or the interface list cannot be read; which
        // interface wins depends on that order.
        var interfaces: Enumeration<NetworkInterface>? = null
        try {
            interfaces = NetworkInterface.getNetworkInterfaces()
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        var hardWareAddress: String? = ""
        var iF: NetworkInterface
        if (interfaces == null) {
            return ""
        }
        while (interfaces.hasMoreElements()) {
            iF = interfaces.nextElement()
            try {
                // Interfaces without an address (loopback, for example) give null bytes, which
                // bytesToString turns into "", so the loop moves on.
                hardWareAddress = bytesToString(iF.hardwareAddress)
                if (!TextUtils.isEmpty(hardWareAddress)) {
                    break
                }
            } catch (e: SocketException) {
                e.printStackTrace()
            }

        }
        return if (hardWareAddress != null) hardWareAddress else ""
    }

    /***
     * byte转为String
     *
     * @param bytes
     * @return
     */
    private fun bytesToString(bytes: ByteArray?): String {
        if (bytes == null || bytes.isEmpty()) {
            return ""
        }
        val buf = StringBuilder()
        for (b in bytes) {
            // %02X on a Byte prints its unsigned value, so negative bytes still come out as two
            // digits.
            val hex = String.format("%02X:", b)
            buf.append(hex)
        }
        if (buf.isNotEmpty()) {
            buf.deleteCharAt(buf.length - 1)
        }
        return buf.toString()
    }

    /**
     * 获取mac地址，目前先写死wlan0，读取失败时读取eth0
     */
    fun getMacAddress(context: Context): String {
        // Below M it prefers Wi-Fi connection info; otherwise, or if that is empty, it reads
        // wlan0's address through a cat process and, failing that, eth0's address file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val mac = getWifiMacAddress(context)
            if (!TextUtils.isEmpty(mac)) {
                return mac
            }
        }

        var mac = ""
        var str: String? = ""
        val process: Process
        try {
            // Only the first output line is used; any failure here is swallowed silently and
            // leaves mac as "".
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val ir = InputStreamReader(process.inputStream)
            val input = LineNumberReader(ir)
            str = input.use { it.readLine() }
            process.destroy()
            if (str == null) {
                mac = ""
            } else {
                // The wlan0 value keeps whatever case the file uses, whereas the eth0 value below
                // is uppercased.
                mac = str.trim { it <= ' ' }// 去空格
            }
        } catch (ex: Exception) {
        }

        if (mac == "") {
            try {
                str = loadFileAsString("/sys/class/net/eth0/address")
                    .uppercase(Locale.getDefault())
                // Keeps only the first 17 characters, the length of six colon-separated byte
                // pairs, which drops a trailing newline; shorter content leaves mac empty.
                if (str.length >= 17) {
                    mac = str.substring(0, 17)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return mac
    }

    @SuppressLint("MissingPermission")
    private fun getWifiMacAddress(context: Context): String {
        // Without ACCESS_WIFI_STATE it returns "" at once and never touches WifiManager.
        if (isAccessWifiStateAuthorized(context)) {
            val wifiMgr = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            try {
                val wifiInfo = wifiMgr.connectionInfo
                if (wifiInfo != null) {
                    val macAddress = wifiInfo.macAddress
                    return macAddress ?: ""
                }
            } catch (e: Exception) {
                return ""
            }

        }
        return ""
    }

    private fun isAccessWifiStateAuthorized(context: Context): Boolean {
        // Counts the permission as present when this process holds it or, during an IPC call, when
        // the calling process does.
        return if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE")) {
            true
        } else {
            false
        }
    }

    /**
     * Any failure to open or read the file gives "", so callers cannot tell a missing file from an
     * empty one.
     */
    private fun loadFileAsString(fileName: String): String {
        try {
            val reader = FileReader(fileName)
            val text = loadReaderAsString(reader)
            reader.close()
            return text
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * Appends 4096-char chunks until read returns -1, so the whole stream is loaded into memory; a
     * read of 0 chars just loops again.
     */
    @Throws(Exception::class)
    private fun loadReaderAsString(reader: Reader): String {
        val builder = StringBuilder()
        val buffer = CharArray(4096)
        var readLength = reader.read(buffer)
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength)
            readLength = reader.read(buffer)
        }
        return builder.toString()
    }

    /**
     * With no active network, or one that is not available, the result is NETWORK_NO; Wi-Fi maps
     * to NETWORK_WIFI; mobile subtypes map to 4G, 3G or 2G; any other transport, such as Ethernet,
     * gives NETWORK_UNKNOWN.
     */
    fun getNetworkType( context: Context): NetworkType {
        //正常联网--判断网络
        var netType = NetworkType.NETWORK_NO
        val info = getActiveNetworkInfo(context)
        if (info != null && info.isAvailable) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                when (info.subtype) {

                    // IWLAN, cellular service carried over Wi-Fi, is counted with LTE as 4G.
                    TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN
                    -> netType = NetworkType.NETWORK_4G

                    TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_TD_SCDMA
                    -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM
                    -> netType = NetworkType.NETWORK_2G
                else -> {
                    val subtypeName = info.subtypeName
                    // Fallback for subtypes missing from the lists: the subtype name is matched
                    // ignoring case, so "wcdma" gives 3G and anything else gives NETWORK_UNKNOWN.
                    if (subtypeName.equals("TD-SCDMA", ignoreCase = true) || subtypeName.equals("WCDMA", ignoreCase = true) || subtypeName.equals("CDMA2000", ignoreCase = true)) {
                        netType = NetworkType.NETWORK_3G
                    } else {
                        netType = NetworkType.NETWORK_UNKNOWN
                    }
                }
                }
            } else {
                netType = NetworkType.NETWORK_UNKNOWN
            }
        } else {
            netType = NetworkType.NETWORK_NO
        }
        return netType
    }

    /**
     * Any exception, such as a missing network-state permission, is turned into null, which
     * getNetworkType reports as NETWORK_NO.
     */
    @SuppressLint("MissingPermission")
    private fun getActiveNetworkInfo(context: Context): NetworkInfo? {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            return cm.activeNetworkInfo
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Builds "key=value&" pairs in the map's iteration order, URL-encoding values as UTF-8 but not
     * keys; null or empty values give "key=&". For {a="x y", b=""} the result is "a=x+y&b=&",
     * trailing '&' included, and an empty map gives "".
     */
    fun buildMap(map: Map<String, String>): String {
        val result = StringBuffer()
        if (map.size > 0) {
            for (key in map.keys) {
                result.append(key + "=")
                if (TextUtils.isEmpty(map[key])) {
                    result.append("&")
                    continue
                }
                var str = map[key]
                try {
                    // If UTF-8 encoding were unsupported, the raw value would be appended
                    // unencoded.
                    str = URLEncoder.encode(str, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                result.append(str + "&")
            }
        }
        return result.toString()
    }

    @SuppressLint("MissingPermission")
    fun getBSSID(context: Context): String {
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        return if (wifiInfo != null && wifiInfo.bssid != null)
            wifiInfo.bssid
        else
            ""
    }

    @SuppressLint("MissingPermission")
    fun getIMSI(context: Context):String{
        val systemService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        try {
        return if (systemService!= null && systemService.subscriberId != null){
            systemService.subscriberId
        } else{
            ""
        }
        }catch (e:Exception){
            return ""
        }
    }

    /**
     * 通过小米统计服务获取设备校验token
     */
    fun getDeviceToken(context: Context): String {
        // Queries the analytics provider at the fixed content URI through ContentProvider.call and
        // returns the token field from the JSON it sends back; an absent provider, a missing key
        // or unparsable JSON all end in "".
        val contentResolver = context.contentResolver
        return try {
            val miuiAnalyticsUri = Uri.parse("content://com.miui.analytics.server.AnalyticsProvider")
            // Returns null when no provider is registered for the URI; the safe calls then make
            // resultBundle null and the method returns "".
            val acquireContentProviderClient = contentResolver.acquireContentProviderClient(miuiAnalyticsUri)
            val resultBundle = try {
                acquireContentProviderClient?.call(METHOD_GET_DEVICE_VALIDATION_TOKEN, "", Bundle())
            } finally {
                acquireContentProviderClient?.release()
            }
            val deviceValidationTokenJson = resultBundle?.getString(RESULT_DEVICE_VALIDATION_TOKEN_JSON) ?: return ""
            val jsonObject = JSONObject(deviceValidationTokenJson)
            // JSONObject.getString throws JSONException when the key is absent, which the outer
            // catch turns into "".
            val deviceValidationToken = jsonObject.getString(KEY_DEVICE_VALIDATION_TOKEN) ?: return ""
                deviceValidationToken
        } catch (e:Exception) {
            ""
        }


    }

    /**
     * 共享元素需要等待元素加载完成后再进行转场
     */
    fun scheduleStartPostponedTransition(sharedElement: View?, activity: Activity) {
        // Registers a one-shot pre-draw listener: just before the view's first draw it starts the
        // activity's postponed enter transition and removes itself. The activity must already have
        // postponed its transition; a null view registers nothing, so the transition is never
        // started here.
        sharedElement?.viewTreeObserver?.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.startPostponedEnterTransition()
                        }
                        // Removing the listener inside its own callback keeps later frames from
                        // starting the transition again.
                        sharedElement?.viewTreeObserver?.removeOnPreDrawListener(this)
                        // Returning true lets the pending draw go ahead.
                        return true
                    }
                })
    }

    @Throws(IOException::class)
    fun addParam(request: Request, builder: HttpUrl.Builder): Request.Builder {
        val newRequest = request.newBuilder()
        val params = HashMap<String,String>()
        params["ts"] = (System.currentTimeMillis()).toString()
        params["androidId"] = getAndroidID(AppContextHolder.getAppContext())
        // Both spellings of the key carry the same value, so the server can read either.
        params["androidid"] = getAndroidID(AppContextHolder.getAppContext())
        params["imei"] = getImei(AppContextHolder.getAppContext())
        params["device"] = getDeviceId(AppContextHolder.getAppContext())
        params["mac"] = getMac(AppContextHolder.getAppContext())?:""
        // The user ID is added under two spellings, and only when it is non-empty.
        if (!TextUtils.isEmpty(UserSettingStore.getUserId())) {
            params["userid"] = UserSettingStore.getUserId()
            params["userId"] = UserSettingStore.getUserId()
        }
        params["vc"] = UserSettingStore.getVersionCode()
        params["source"]=UserSettingStore.getSource()
        params["pkg"] = AppContextHolder.getAppContext().packageName

        val body = request.body()
        // Only non-form, non-multipart bodies are rewritten; the body is copied into an okio
        // Buffer so its text can be parsed.
        if (body != null && body !is FormBody && body !is MultipartBody) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val charset = Charset.forName("UTF-8")
            val contentType = body.contentType()
            val originalMap : HashMap<String,String> =
                    if (contentType != null) {
                // charset(charset) returns the charset declared in the content type, or UTF-8 when
                // none is declared.
                val paramCharset = contentType.charset(charset)
                if (paramCharset != null) {
                    val paramStr = buffer.readString(paramCharset)
                    // Utils.str2Map parses the body text into a map; with no content type the body
                    // contributes nothing.
                    Utils.str2Map(paramStr)
                } else {
                    HashMap()
                }
            } else {
        HashMap()
    }

            // Body fields are added last, so a body key equal to a device key (for example "ts")
            // replaces the generated value.
            params.putAll(originalMap)
            var sign = ""
            // The TreeMap orders entries with ParamKeyComparator; empty values are then dropped
            // and the rest sorted as strings, so the joined text depends on the values, not on key
            // order. Values "b", "a" and "10" join to "10ab".
            val treemap = TreeMap<String, String>(ParamKeyComparator())
            treemap.putAll(params)
            val values = treemap.entries.map { it.value }
                    .filter { !TextUtils.isEmpty(it) }
                    .toMutableList()
            values.sort()
            values.forEach {
                sign+= it
            }

            Log.d("okhttp", "sign:$sign")
            // The joined values get the inner salt and are hashed with Utils.md5; that hash gets
            // the outer salt and is hashed again. sign is added to params only afterwards, so it
            // never signs itself.
            sign = Utils.md5(Utils.md5(sign+Constants.signSaltInner) + Constants.signSaltOuter)
            params["sign"] = sign
            Log.d("okhttp", "signed:$sign")
            val jsonParams = Gson().toJson(params)
            Log.d("okhttp", jsonParams)
            // Replaces the method and body with the JSON of all params, sign included; headers
            // already on the builder are kept.
            newRequest.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams))

        }
        // params is local to this call, so clearing it only drops the map; the JSON was already
        // serialized.
        params.clear()
        return newRequest
    }

    /**
     * Map version of the header set: writes device and app values read from UserSettingStore and
     * Constants.DeviceInfo into the given map, overwriting any same-named entries. Unlike the
     * Request.Builder version it adds no token, androidid, uid or dip.
     */
    fun addHeader(builder: HashMap<String, String>) {
        builder["pkg"] = Constants.DeviceInfo.packageName
        builder["platform"] = "android"
        builder["vendor"] = Constants.DeviceInfo.manufacturer
        builder["svn"] = Constants.DeviceInfo.sdkVersion
        Log.d("addHeader", "Constants.DeviceInfo.sdkVersion:" + Constants.DeviceInfo.sdkVersion)
        builder["source"]=UserSettingStore.getSource()
        builder["vc"] = UserSettingStore.getVersionCode()
        builder["vn"] = UserSettingStore.getVersionName()
        builder["h"] = UserSettingStore.getScreenHeight()
        builder["w"] = UserSettingStore.getScreenWidth()
        builder["model"] = UserSettingStore.getModel()
        builder["ntt"] = UserSettingStore.getNetworkType()
        builder["aid"] = UserSettingStore.getAndroidId()
        builder["device"] = UserSettingStore.getDevice()
        builder["carrier"] = UserSettingStore.getCarrier()
        builder["mac"] = UserSettingStore.getMac()
        builder["imei"] = UserSettingStore.getImei()
        builder["imsi"] = UserSettingStore.getImsi()
        builder["ssid"] = UserSettingStore.getSsid()
        System.out.println("UserSettingStore.getAndroidId():" + UserSettingStore.getAndroidId())
        if (!TextUtils.isEmpty(UserSettingStore.getUserAgent())) {
            builder["web-user-agent"] = UserSettingStore.getUserAgent()
            // In a HashMap remove followed by put is the same as a plain put; either way
            // "User-Agent" ends up holding the stored agent.
            builder.remove("User-Agent")
            builder["User-Agent"] = UserSettingStore.getUserAgent()
        }

    }


    /**
     * Appends the common headers to an OkHttp builder. addHeader adds rather than replaces, so
     * calling this twice on one builder duplicates every header. OkHttp rejects null header values
     * and values with non-ASCII characters by throwing, so each stored value must be plain ASCII
     * text.
     */
    fun addHeader(builder: Request.Builder) {
        builder.addHeader("pkg", Constants.DeviceInfo.packageName)
        builder.addHeader("platform", "android")
        builder.addHeader("vendor", Constants.DeviceInfo.manufacturer)
        builder.addHeader("svn", Constants.DeviceInfo.sdkVersion)
        builder.addHeader("token", UserSettingStore.getToken())
        builder.addHeader("vc", UserSettingStore.getVersionCode())
        builder.addHeader("vn", UserSettingStore.getVersionName())
        builder.addHeader("h", UserSettingStore.getScreenHeight())
        builder.addHeader("w", UserSettingStore.getScreenWidth())
        builder.addHeader("model", UserSettingStore.getModel())
        builder.addHeader("ntt", UserSettingStore.getNetworkType())
        builder.addHeader("aid", UserSettingStore.getAndroidId())
        builder.addHeader("device", UserSettingStore.getDevice())
        builder.addHeader("carrier", UserSettingStore.getCarrier())
        builder.addHeader("mac", UserSettingStore.getMac())
        builder.addHeader("imei", UserSettingStore.getImei())
        builder.addHeader("imsi", UserSettingStore.getImsi())
        builder.addHeader("ssid", UserSettingStore.getSsid())
        builder.addHeader("source", UserSettingStore.getSource())
        builder.addHeader("androidid", getAndroidID(AppContextHolder.getAppContext()))
        if (!TextUtils.isEmpty(UserSettingStore.getUserAgent())) {
            builder.addHeader("web-user-agent", UserSettingStore.getUserAgent())
            // removeHeader clears any User-Agent already on the builder, so exactly one value is
            // sent when a stored agent exists.
            builder.removeHeader("User-Agent")//移除原来的
            builder.addHeader("User-Agent", UserSettingStore.getUserAgent())
        }
        if (!TextUtils.isEmpty(UserSettingStore.getUserId())) {
            // uid is sent only for a non-empty user ID, whereas token is always sent.
            builder.addHeader("uid", UserSettingStore.getUserId())
        }
        // Screen density as a float string, such as "2.75".
        builder.addHeader("dip", AppContextHolder.getAppContext().resources.displayMetrics.density.toString())
    }

    /**
     * Builds a fresh map on each call, stamped with the current time in milliseconds. Unlike
     * addParam it always includes userid and token, even when they are empty, and it reads the
     * cached identifiers from UserSettingStore instead of querying the device again.
     */
    fun addCommonParam(): HashMap<String, String> {
        val builder = HashMap<String,String>()
        builder["ts"] = (System.currentTimeMillis()).toString()
        builder["userid"] = UserSettingStore.getUserId()
        builder["token"] = UserSettingStore.getToken()
        builder["pkg"] = AppContextHolder.getAppContext().packageName
        builder["androidId"] = UserSettingStore.getAndroidId()
        builder["imei"] = UserSettingStore.getImei()
        builder["device"] = UserSettingStore.getDevice()
        builder["mac"] = UserSettingStore.getMac()
        builder["platform"] = "android"
        builder["carrier"]=UserSettingStore.getCarrier()
        builder["w"] = UserSettingStore.getScreenWidth()
        builder["vendor"] = Build.MANUFACTURER
        builder["h"] = UserSettingStore.getScreenHeight()
        builder["ip"] = UserSettingStore.getIp()
        builder["imsi"] = UserSettingStore.getImsi()
        builder["model"] = UserSettingStore.getModel()
        builder["vn"] = UserSettingStore.getVersionName()
        builder["ntt"] = UserSettingStore.getNetworkType()
        builder["vc"] = UserSettingStore.getVersionCode()
        builder["source"] = UserSettingStore.getSource()
        builder["ua"] = UserSettingStore.getUa()
        builder["svn"] = UserSettingStore.getSvn()
        builder["lat"] = UserSettingStore.getLat()
        builder["lon"] = UserSettingStore.getLon()
        builder["locationtype"] = UserSettingStore.getLocationType()
        builder["city"] = UserSettingStore.getCity()
        // If the context, resources or metrics were null, density.toString() would give the text
        // "null" rather than a number.
        builder["dip"] = AppContextHolder.getAppContext()?.resources?.displayMetrics?.density.toString()

        if (!TextUtils.isEmpty(UserSettingStore.getUserAgent())) {
            builder["web-user-agent"] = UserSettingStore.getUserAgent()
        }
        builder["device_uuid"] = UserSettingStore.getUuid()
        return builder
    }


    /**
     * Applies the app's WebView defaults; a null view leaves everything untouched. JavaScript, DOM
     * storage and cookies are on, zoom is off, file and content access are allowed while file URLs
     * are barred from cross-origin access, and remote debugging is turned on only in debuggable
     * builds.
     */
    fun initWebView(webview: WebView?) {
        val settings = webview?.settings ?: return
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "UTF-8"
        settings.builtInZoomControls = false
        settings.setSupportZoom(false)
        settings.pluginState = WebSettings.PluginState.ON
        settings.loadsImagesAutomatically = true
        settings.allowFileAccess = true                         //统计对file协议的支持
        settings.allowContentAccess = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT //开启缓存机制
        settings.domStorageEnabled = true           //开启DOM storage API功能
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS //适应屏幕，内容将自动缩放
        settings.setAppCacheEnabled(true)//开启Application cache功能
        settings.allowUniversalAccessFromFileURLs = false
        settings.allowFileAccessFromFileURLs = false
        // Lets page scripts call window.open without a user gesture.
        settings.javaScriptCanOpenWindowsAutomatically = true//设置js打开窗口权限

        CookieManager.getInstance().setAcceptCookie(true)
        // 5.0 起，https 页面中的 http 混合内容一律不加载。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // API 19 is where setWebContentsDebuggingEnabled became available; the FLAG_DEBUGGABLE
        // test confines debugging to debug builds. The setting applies to every WebView in the
        // process.
        if (Build.VERSION.SDK_INT >= 19) {
            val appInfo = webview.context?.applicationInfo
            if (appInfo != null && (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        }

    }


    /**
     * Replaces each known macro with "-999", and __UTC_TS__ with the current time in milliseconds;
     * "w=__SLOT_WIDTH__&t=__UTC_TS__" becomes "w=-999&t=<millis>". Macros not listed stay in the
     * URL.
     */
    fun replaceUrl(url: String): String {
        return url.replace("__SLOT_WIDTH__", "-999")
                .replace("__SLOT_HEIGHT__", "-999")
                .replace("__RE_DOWN_X__", "-999")
                .replace("__RE_DOWN_Y__", "-999")
                .replace("__RE_UP_X__", "-999")
                .replace("__RE_UP_Y__", "-999")
                .replace("__DOWN_X__", "-999")
                .replace("__DOWN_Y__", "-999")
                .replace("__UP_X__", "-999")
                .replace("__UP_Y__", "-999")
                .replace("__LAT__", "-999")
                .replace("__LON__", "-999")
                .replace("__SLOT_HEIGHT__", "-999")
                .replace("__UTC_TS__", (System.currentTimeMillis()).toString())
                .replace("__CLICK_ID__", "-999")
    }

    /**
     * Null and file schemes return uri.path; content URIs are queried for the media DATA column of
     * the first row; any other scheme, an empty cursor or a missing column gives "".
     */
    fun getRealFilePath(context: Context, uri: Uri): String {
        val scheme: String? = uri.scheme
        var data: String = ""

        if (scheme == null) {
            data = uri.path ?: ""
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            data = uri.path ?: ""
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val cursor: Cursor? = context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA),null,null,null)
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    val index: Int = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    if (index > -1) {
                        data = cursor.getString(index)
                    }
                }
                // The cursor is closed on the normal path even when it had no rows.
                cursor.close()
            }
        }
        return data
    }

    /**
     * Same macro set as replaceUrl(url), filled from the entity instead: each field that is null
     * or empty becomes "-999". With ad_width "640" and clickDownX "", __SLOT_WIDTH__ becomes 640
     * and __DOWN_X__ becomes -999.
     */
    fun replaceUrl(url:String,entity: SearchEntity.Detail): String {
        val slot_width = if (TextUtils.isEmpty(entity.ad_width)) "-999" else entity.ad_width?:"-999"
        val slot_height = if (TextUtils.isEmpty(entity.ad_height)) "-999" else entity.ad_height?:"-999"
        val re_down_x = if (TextUtils.isEmpty(entity.clickViewDownX)) "-999" else entity.clickViewDownX?:"-999"
        val re_down_y =  if (TextUtils.isEmpty(entity.clickViewDownY)) "-999" else entity.clickViewDownY?:"-999"
        val re_up_x = if (TextUtils.isEmpty(entity.clickViewUpX)) "-999" else entity.clickViewUpX?:"-999"
        val re_up_y = if (TextUtils.isEmpty(entity.clickViewUpY)) "-999" else entity.clickViewUpY?:"-999"
        val down_x = if (TextUtils.isEmpty(entity.clickDownX)) "-999" else entity.clickDownX?:"-999"
        val down_y = if (TextUtils.isEmpty(entity.clickDownY)) "-999" else entity.clickDownY?:"-999"
        val up_x = if (TextUtils.isEmpty(entity.clickUpX)) "-999" else entity.clickUpX?:"-999"
        val up_y = if (TextUtils.isEmpty(entity.clickUpY)) "-999" else entity.clickUpY?:"-999"
        // Latitude and longitude come from Constants.DeviceInfo, not from the entity, so every URL
        // built here carries the same location.
        val lat = if (TextUtils.isEmpty(Constants.DeviceInfo.lat)) "-999" else Constants.DeviceInfo.lat?:"-999"
        val lon = if (TextUtils.isEmpty(Constants.DeviceInfo.lon)) "-999" else Constants.DeviceInfo.lon?:"-999"
        val clickId = if (TextUtils.isEmpty(entity.clickId)) "-999" else entity.clickId?:"-999"

        return url.replace("__SLOT_WIDTH__", slot_width).replace("__SLOT_HEIGHT__", slot_height)
                .replace("__RE_DOWN_X__", re_down_x).replace("__RE_DOWN_Y__", re_down_y)
                .replace("__RE_UP_X__", re_up_x).replace("__RE_UP_Y__", re_up_y).replace("__DOWN_X__", down_x)
                .replace("__DOWN_Y__", down_y).replace("__UP_X__", up_x).replace("__UP_Y__", up_y)
                .replace("__LAT__",lat).replace("__LON__",lon).replace("__SLOT_HEIGHT__", slot_width)
                .replace("__UTC_TS__", (System.currentTimeMillis()).toString()).replace("__CLICK_ID__",clickId)
    }

    /**
     * 空实现
     */
    fun clearCache() {}
}
