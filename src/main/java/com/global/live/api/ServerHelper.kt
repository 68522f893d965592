/*
 * Builds the JSON header that identifies the app build, device, user, locale and time zone for
 * server and H5 requests, and composes API, H5 and file-server URLs. fillHeaderInfo is the core:
 * getHeaderInfo, commonParams, headerObject and the web-header variants each create a fresh
 * JSONObject, pass it through fillHeaderInfo, then add their own keys. App version, time zone,
 * Android ID, SIM data and keyboard height are read lazily on first use and cached in private
 * fields. HiyaBase.debug, set to false in init, picks the scheme and the API and H5 hosts, while
 * isSwitchDebug separately redirects file hosts.
 */
package com.global.live.api

import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils

import cn.galbelor.tieba.ServerConstants

import com.adjust.sdk.Adjust
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.base.NBDelegate
import com.global.live.common.AppController
import com.global.live.common.LocalLocationManager
import com.global.live.ui.live.RoomInstance
import com.solvevio.analytics.adjust.AdjustAnalytic
import com.solvevio.common.base.BaseApplication
import com.xl.basic.coreutils.log.XLLog

import java.net.URLEncoder
import java.util.Locale
import java.util.TimeZone

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

object ServerHelper {
    const val DEBUG_SCHEME = "http://"
    const val RELEASE_SCHEME = "https://"
    var h5_Server = "https://h5." + ServerConstants.default_server
    const val h5TestServer = "http://h5-test.example"
    const val kReleaseApiServerDebug = "api-test.example"
    var kReleaseApiServer = "api." + ServerConstants.default_server
    const val kOSSToken = "/upload/oss_config"
    const val kDownloadAvatar = "/account/avatar/id/"
    const val kGetPicCommon = "/img/view/id/"
    const val kSomePicSuffix = "/sz/src"
    const val kVisualInfo = "/upload/genid"
    const val kOSSTokenAuth = "/upload/custom_auth"
    const val uploadSong = "/live/song/upload_song"
    /**
     * here maybe Dynamic address
     */
    const val ReleaseFileServer = "file.release.example"
    const val DebugFileServer = "file.test.example"
    const val ImageFileServer = "image.cdn.example"

    const val UrlLiveUpload = "/#/upload-audio?root=<ip>"

    private var appVersion: String? = null
    /**
     * -1 means the time zone has not been read yet. fillHeaderInfo sets zoneOffset, zoneId and
     * zoneName together on its first call and never refreshes them, so a later time zone change is
     * not reported.
     */
    private var zoneOffset = -1
    private var zoneId: String? = null
    private var zoneName: String? = null

    private const val kDeviceType = 0

    const val bindToken = "/bind/bind_token"

    const val configReport = "/live/config/report"
    var ui_language: String? = null
    private var softHeight: Int = 0
    private var userCountry: String = ""
    @JvmField
    var isShowNewLanguage = true
    @JvmField
    var isNSwitchTXY = false
    @JvmField
    var isCloseFirebase = false
    @JvmField
    var isNotJoinRoom = false
    @JvmField
    var isNotNetEncryption = false
    @JvmField
    var isInRoomDialogSave = false
    @JvmField
    var isChatLogSave = false
    @JvmField
    var isSwitchTmpbDebug = false
    @JvmField
    var isSwitchYLM = false
    @JvmField
    var isSwitchScreenRecording = 0
    var isRoot = false

    /**
     * On the JVM the setter of isRoot is already named setRoot, so this function is renamed to
     * avoid a signature clash. The flag is sent as h_sp.
     */
    @JvmName("setRootFlag")
    fun setRoot(value: Boolean) {
        isRoot = value
    }
    @JvmField
    val adjustCallback = "/live/misc/common_invite_code_call_back"
    @JvmField
    val liveFingerprint = "/live/account/fingerprint"
    @JvmField
    val liveClosePage = "/live/misc/close_page"

    /**
     * Runs when the object is first loaded, so SCHEME, h5Server and serverAddress resolve to
     * release values. It runs before the isSwitchDebug initializer further down, so that flag also
     * starts false.
     */
    init {

        HiyaBase.debug = false
    }

    @JvmStatic
    fun fillHeaderInfo(jSONObject: JSONObject, fromWeb: Boolean = false) {
        // Cached after the first non-empty read and fetched again while empty.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = BaseApplication.getVersionName()
        }
        if (zoneOffset == -1) {
            val timeZone = TimeZone.getDefault()
            // rawOffset is in milliseconds and excludes daylight saving. For example, UTC+5:30
            // gives 19,800,000 / 1000 = 19800 seconds.
            zoneOffset = timeZone.rawOffset / 1000
            zoneId = timeZone.id
            // false requests the standard-time short name, even while daylight saving is in
            // effect.
            zoneName = timeZone.getDisplayName(false, TimeZone.SHORT)
            XLLog.e("zoneOffset", "zoneOffset:$zoneOffset  zoneId $zoneId zoneName:$zoneName")
        }
        val sdkInt = Build.VERSION.SDK_INT
        try {
            jSONObject.put("h_av", appVersion)
            jSONObject.put("h_dt", kDeviceType)
            jSONObject.put("h_ch", AppController.instance?.packageChannel())
            jSONObject.put("h_os", "" + sdkInt)
            // Uses NBDelegate.header() when isNNNEmpty accepts it, otherwise the literal "habi".
            jSONObject.put("h_app", if (isNNNEmpty(NBDelegate.header())) NBDelegate.header() else "habi")
            val language = getLanguage()
            jSONObject.put("h_language", language)
            // h_test follows HiyaBase.debug, while h_debug is always sent as false.
            jSONObject.put("h_test", if (HiyaBase.debug) 1 else 0)
            jSONObject.put("h_debug", false)
            jSONObject.put("h_model", Build.MODEL)
            jSONObject.put("h_did", AppController.instance?.deviceID())
            jSONObject.put("h_zone_offset", zoneOffset)
            jSONObject.put("h_zone_name", zoneId)
            jSONObject.put("h_zone_abbreviation", zoneName)
            // The account ID is sent only when idOrTemp is positive.
            if (AccountManager.getInstance().idOrTemp > 0) {
                jSONObject.put("h_m", AccountManager.getInstance().idOrTemp)
            }
            val manager = AccountManager.getInstance()
            val userInfo = manager?.userInfo
            // Gender and age are added only when the account has user info.
            if (userInfo != null) {
                jSONObject.put("h_gender", userInfo.gender)
                jSONObject.put("h_age", AccountManager.getInstance()?.age)
            }
            // Read once from Settings.System.ANDROID_ID and cached, and read again while empty.
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.System.getString(BaseApplication.getAppContext().contentResolver, Settings.System.ANDROID_ID)
            }
            jSONObject.put("h_sys", androidId)
            //h_adjust
            if(!AdjustAnalytic.getGooglePlayAdId().isNullOrEmpty()){
                jSONObject.put("h_adjust", AdjustAnalytic.getGooglePlayAdId())
            }
            else{
                jSONObject.put("h_adjust", GooglePlayServiceIdManager.googlePlayServiceId)
            }

            jSONObject.put("h_ts", System.currentTimeMillis())
            if (!TextUtils.isEmpty(AccountManager.getInstance().tokenOrTemp)) {
                jSONObject.put("token", AccountManager.getInstance().tokenOrTemp)
            }
            jSONObject.put("h_region_code", AccountManager.getInstance()?.flag?.region_code)
            jSONObject.put("h_area_code", AccountManager.getInstance()?.flag?.area_code)
            jSONObject.put("h_carrier", getSimData())
            jSONObject.put("h_web_room_id", RoomInstance.getInstance().roomId)
            // h_loc is a nested object with h_lat and h_lon, added only when a current location is
            // available.
            LocalLocationManager.getInstance().getCurLocationInfo()?.let {
                val jsonObject = JSONObject()
                jsonObject.put("h_lat", it.latitude)
                jsonObject.put("h_lon", it.longitude)
                jSONObject.put("h_loc", jsonObject)
            }
            jSONObject.put("h_sp", isRoot)
            jSONObject.put("h_adid", Adjust.getAdid())
            jSONObject.put("h_app_instance_id", AppController.instance?.h_app_instance_id)
            jSONObject.put("h_device_language", AppController.instance?.deviceLanguage)
        } catch (ignore: JSONException) {

        }

    }

    fun getUserCountry(): String {
        return userCountry
    }

    fun setUserCountry(userCountry: String) {
        this.userCountry = userCountry
    }

    private var androidId: String? = null

    private var simData: String? = null

    // Carrier name, SIM country and operator code, URL-encoded and comma-separated; cached after the first success
    fun getSimData(): String? {
        // URLEncoder.encode throws on a null string. Without a TelephonyManager or SIM name, the
        // catch leaves simData null, and the next call tries again.
        try {
            if (TextUtils.isEmpty(simData)) {
                val tm = AppController.instance?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val name = tm?.simOperatorName
                val country = tm?.simCountryIso
                // Side effect: each uncached call overwrites any value given to setUserCountry,
                // using "" when no SIM country is present.
                userCountry = country ?: ""
                val operator = tm?.simOperator

                simData = URLEncoder.encode(name, "UTF-8") + "," +
                        URLEncoder.encode(country, "UTF-8") + "," +
                        URLEncoder.encode(operator, "UTF-8")
            }
        } catch (ignore: Exception) {
        }

        return simData
    }

    /**
     * With no ui_language, the app locale is mapped: "in" becomes "id", "zh" becomes "hk", "mn"
     * becomes "test", and a null locale gives "en". A set ui_language only has "in" mapped, so a
     * ui_language of "zh" is returned as "zh".
     */
    fun getLanguage(): String? {
        if (TextUtils.isEmpty(ui_language)) {
            val locale = Language2Util.getLocale(BaseApplication.getAppContext())
            if(locale != null){
                var ret: String?  = locale.language
                if (TextUtils.equals("in", ret)) ret = "id"
                else if (ret == "zh") {
                    ret = "hk"
                } else if (ret == "mn") {
                    ret = "test"
                }
                return ret
            }else{
                return Locale.ENGLISH.language
            }
        }

        return if (TextUtils.equals("in", ui_language)) "id" else ui_language
    }

    @JvmStatic
    val SCHEME: String
        get() {

            // Plain http is used only in debug mode.
            return if (HiyaBase.debug) DEBUG_SCHEME else RELEASE_SCHEME
        }

    val h5Server: String
        get() {
            // The release host goes through ServerConstants.getSuccessUrl, and a null result
            // becomes an empty string.
            return if (HiyaBase.debug) h5TestServer else ServerConstants.getSuccessUrl(h5_Server) ?: ""
        }

    @JvmStatic
    fun getH5Server(path: String): String {
        // Unlike h5Server, this ignores HiyaBase.debug and always builds on h5_Server.
        return (ServerConstants.getSuccessUrl(h5_Server) ?: "") + path
    }

    @JvmStatic
    fun serverAddress(): String {
        return if (HiyaBase.debug) kReleaseApiServerDebug else kReleaseApiServer
    }

    @JvmStatic
    fun getUrlWithSuffix(path: String): String {
        return SCHEME + serverAddress() + path
    }

    /**
     * Copies HiyaBase.debug when the object initialises, which is false because init runs first.
     * It can then be toggled on its own and only affects getDynamicServer.
     */
    @JvmField
    var isSwitchDebug = HiyaBase.debug

    @JvmStatic
    fun getHeaderInfo(): String {
        val obj = JSONObject()
        fillHeaderInfo(obj)
        return obj.toString()
    }

    @JvmStatic
    fun commonParams(): JSONObject {
        val obj = JSONObject()
        fillHeaderInfo(obj)
        return obj
    }

    @JvmStatic
    fun getWebHeaderInfo(context: Context): String {
        return getWebHeaderJson(context).toString()
    }

    @JvmStatic
    fun getPreLoadWebHeaderInfo(context: Context): String {
        val obj: JSONObject = getWebHeaderJson(context)
        obj.put("pre_load", true)
        return obj.toString()
    }

    fun setSoftHeight(softHeight: Int) {
        this.softHeight = softHeight
    }

    fun getSoftHeight(): Int {
        return softHeight
    }

    @JvmStatic
    fun getWebHeaderJson(context: Context): JSONObject {
        val obj = JSONObject()
        // The base header is filled first. Status bar and keyboard heights are then added as
        // web-specific extras.
        fillHeaderInfo(obj, true)

        var statusBarH = 0
        // Converted from pixels to dp. It stays 0 below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarH = UIUtils.pxToDp(StatusBarHeightUtil.getStatusBarHeight(context)).toInt()
        }
        obj.put("h_web_top", statusBarH)
        // Asks HiyaBase.softInputHeight only while no height is cached. Once a non-zero value
        // arrives it is cached. h_s_height is left out while the height is unknown.
        if (softHeight == 0) {
            softHeight = HiyaBase.softInputHeight?.invoke() ?: 0
            if (softHeight != 0) {
                obj.put("h_s_height", softHeight)
            }
        } else {
            obj.put("h_s_height", softHeight)
        }
        return obj
    }

    @JvmStatic
    fun getToolsWebHeader(functionTop: Int): String {
        val obj = JSONObject()
        fillHeaderInfo(obj, true)
        // functionTop is passed through unchanged under this key for the tools page.
        obj.put("h_web_founction_top", functionTop)
        return obj.toString()
    }

    @JvmStatic
    val headerObject: JSONObject
        get() {
            val obj = JSONObject()
            fillHeaderInfo(obj)
            return obj
        }

    fun getHeaderUrl(openUrl: String, context: Context): String {
        // '&' is used when the URL already has a query. Example: "a/p?x=1" becomes
        // "a/p?x=1&header=...", with the JSON percent-encoded (Uri.encode).
        return if (openUrl.contains("?")) {
            // The header JSON is rebuilt on every call, so values such as h_ts and location are
            // current.
            openUrl + "&header=" + Uri.encode(getWebHeaderInfo(context))
        } else {
            openUrl + "?header=" + Uri.encode(getWebHeaderInfo(context))
        }
    }

    fun getPreLoadHeaderUrl(openUrl: String, context: Context): String {
        return if (openUrl.contains("?")) {
            // Same as getHeaderUrl, except the header JSON also carries pre_load = true.
            openUrl + "&header=" + Uri.encode(getPreLoadWebHeaderInfo(context))
        } else {
            openUrl + "?header=" + Uri.encode(getPreLoadWebHeaderInfo(context))
        }
    }

    fun getToolHeaderUrl(openUrl: String, functionTop: Int): String {
        return if (openUrl.contains("?")) {
            // Same query-joining rule as getHeaderUrl, using the tools header with functionTop.
            openUrl + "&header=" + Uri.encode(getToolsWebHeader(functionTop))
        } else {
            openUrl + "?header=" + Uri.encode(getToolsWebHeader(functionTop))
        }
    }

    @JvmStatic
    fun getDownloadUrl(path: String, serverId: Long, suffix: String?): String {
        var downloadURL =
            SCHEME + getDynamicServer(ReleaseFileServer) + path + serverId
        if (!suffix.isNullOrEmpty()) {
            downloadURL += suffix
        }
        return downloadURL
    }

    // With the debug switch on, the release file host and the image host both map to the test file host
    @JvmStatic
    fun getDynamicServer(host: String?): String? {
        // Matching ignores case. Any other host, including null, is returned unchanged.
        if (ReleaseFileServer.equals(host, ignoreCase = true)) {
            return if (isSwitchDebug) DebugFileServer else ReleaseFileServer
        }
        return if (ImageFileServer.equals(host, ignoreCase = true)) {
            if (isSwitchDebug) DebugFileServer else ImageFileServer
        } else host
    }

}
