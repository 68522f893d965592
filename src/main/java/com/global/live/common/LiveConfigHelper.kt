/*
 * Fetches the live-room start configuration from the server and spreads it into shared state. The
 * response's config is cached in default shared preferences inside map, then the subscribe
 * callback merges a few locally held values into it, installs it in LiveConfig, stores gift data
 * and posts UpdateLiveConfigEvent. On the first success per application instance it also fills
 * TabData and hands the result to onConfigSuccess. When startConfig's request fails, the last
 * cached config is installed instead. Both of startConfig's paths end in initForter, which sets up
 * the fraud-tracking SDK once, and success paths also try a game preload chosen by adjustCampaign.
 */
package com.global.live.common

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import com.forter.mobile.fortersdk.ForterSDK
import com.forter.mobile.fortersdk.integrationkit.ForterIntegrationUtils
import com.forter.mobile.fortersdk.interfaces.IForterSDK
import com.forter.mobile.fortersdk.models.TrackType
import com.global.base.HiyaBase
import com.global.base.download.LottiePreloadManager
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.LiveConfigJson
import com.global.base.json.live.LiveStartConfigJson
import com.global.live.api.StartService
import com.global.live.ui.live.event.UpdateLiveConfigEvent
import com.global.live.utils.HiyaUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.utils.TabData
import com.solvevio.common.base.BaseApplication
import com.solvevio.network.HttpEngine2
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object LiveConfigHelper {
    /**
     * Preference key for the serialized LiveConfigJson; startConfig reads it back when its request
     * fails.
     */
    val CACHE_NAME_LIVE = "zuiyou_live_config"
    val HAS_CLEAR_CONFIG = "has_clear_config"
    val CONFIG_DRESS = "config_dress"

    /**
     * Assigned only in startConfig's first-success block; retryConfig never updates it.
     */
    var startLiveConfig: LiveStartConfigJson? = null
    /**
     * Invoked once, on the first success, before startLiveConfig is assigned, so a callback
     * reading startLiveConfig sees the previous value (null on first run).
     */
    var onConfigSuccess: ((startConfigJson: LiveStartConfigJson) -> Unit)? = null
    /**
     * Receives the url query value found by initGamePreload; if no handler is set, the preload is
     * skipped.
     */
    var onPreLoad: ((s: String) -> Unit)? = null
    /**
     * Matched by substring against each lucky-game preload entry's campaign; initGamePreload reads
     * it only when a config success callback runs.
     */
    var adjustCampaign: String? = null
    /**
     * Set before the SDK init call, so initForter runs its setup at most once per process, even if
     * that init throws.
     */
    var isInitForter = false
    /**
     * Builds a body with sdk_type, total device memory and SDK level, and also saves memory to
     * HiyaUtils.totalMem; if activityService is null, getMemoryInfo is skipped and totalMem is
     * sent as 0.
     */
    @JvmStatic
    fun startConfig(context: Context) {
        val json = JSONObject()
        json.put("sdk_type", 1)

        val activityManager = BaseApplication.__getApplication()?.activityService
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        json.put("total_mem", memoryInfo.totalMem)
        HiyaUtils.totalMem = memoryInfo.totalMem
        json.put("os_version", Build.VERSION.SDK_INT)
        // map runs before subscribe, so the cache and the task_center_entrance/default_flag fields
        // are written first; a response without config leaves the previous cached copy untouched.
        HttpEngine2.createAPI(StartService::class.java)
            .roomStartConfig(json)
            .map { startConfigJson ->
                // Cache the config so it can be restored when the request fails
                if (startConfigJson?.config != null) {
                    // Only config is cached, not assets or gifts, so the failure path can restore
                    // just LiveConfigJson.
                    PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString(CACHE_NAME_LIVE, com.solvevio.json.JSON.toJSONString(startConfigJson.config))
                        .apply()
                    LiveConfig.task_center_entrance = startConfigJson.task_center_entrance
                    LiveConfig.default_flag = startConfigJson.config?.default_flag
                }
                startConfigJson
            }
            .subscribe(
                { startLiveConfig ->
                    val config: LiveConfigJson? = startLiveConfig?.config
                    // The fetched config replaces the held one, but a non-null close_mic_policy
                    // held locally wins over the server's, and when isLoginConfig is set the four
                    // bottom-tab fields are carried over from the held config too.
                    if (config != null) {
                        // Keep the values already held locally
                        if (LiveConfig.getLiveConfig().getClose_mic_policy() != null) {
                            startLiveConfig.config?.close_mic_policy = LiveConfig.getLiveConfig().getClose_mic_policy()
                        }
                        if (LiveConfig.isLoginConfig){
                            startLiveConfig.config?.bottom_tab_hit = LiveConfig.getLiveConfig().getBottom_tab_hit()
                            startLiveConfig.config?.bottom_tab_voice_switch = LiveConfig.getLiveConfig().getBottom_tab_voice_switch()
                            startLiveConfig.config?.bottom_tab_feed_switch = LiveConfig.getLiveConfig().getBottom_tab_feed_switch()
                            startLiveConfig.config?.bottom_tab_dress_switch = LiveConfig.getLiveConfig().getBottom_tab_dress_switch()
                        }
                        // Assets lists are applied after setLiveConfig so they land on the config
                        // just installed rather than the one it replaces.
                        LiveConfig.setLiveConfig(startLiveConfig.config!!)
                        LiveConfig.getLiveConfig().setAssets_list(startLiveConfig.assets_list)
                        LiveConfig.getLiveConfig().setAssets_list_when_in_use(startLiveConfig.assets_list_when_in_use)
                        // true marks a fresh server response; the failure path posts the event
                        // with its default argument.
                        EventBus.getDefault().post(UpdateLiveConfigEvent(true))
                        LottiePreloadManager.updateMainTabPost(context)
                    }
                    val getGiftsList = startLiveConfig?.get_gifts_list
                    val listGift = getGiftsList?.gifts
                    // Gifts and the fmrc property list are replaced only when the gift list is
                    // non-empty; an empty or missing list keeps the previous values.
                    if (getGiftsList != null && listGift != null && listGift.isNotEmpty()) {
                        LiveConfig.setGiftConfig(getGiftsList.gifts)
                        LiveConfig.setGet_fmrc_property_list(startLiveConfig.get_fmrc_property_list)
                    }
                    // isFirstConfig is cleared before the block's work, so only the first success
                    // per application instance runs it.
                    if (BaseApplication.__getApplication()?.isFirstConfig == true){
                        BaseApplication.__getApplication()?.isFirstConfig = false
                        onConfigSuccess?.invoke(startLiveConfig)
                        this.startLiveConfig = startLiveConfig
                        HiyaBase.initShumei(startLiveConfig?.fraud_config)
                        // A new list is built so null entries from the server are dropped, e.g.
                        // [a, null, b] becomes [a, b].
                        TabData.square_tabs_v2 = ArrayList()
                        startLiveConfig.config?.square_tabs_v2?.forEach {
                            if (it != null){
                                TabData.square_tabs_v2?.add(it)
                            }
                        }
                        // Falls back to 0 when the config or the field is missing.
                        TabData.main_tab_id_v2 = startLiveConfig.config?.main_tab_id_v2 ?: 0;
                        TabData.country_tab = startLiveConfig.config?.country_tab
                    }
                    // Called on every success; isInitForter limits it to one setup.
                    initForter()
                    initGamePreload()
                }
            ) { throwable: Throwable ->
                XLLog.d("LiveConfigHelper", throwable.toString())
                // Falls back to the last cached config; with no cache LiveConfig keeps what it
                // already had and no event is posted.
                val preferences = PreferenceManager
                    .getDefaultSharedPreferences(context)
                val liveConfigStr = preferences.getString(CACHE_NAME_LIVE, null)
                if (!TextUtils.isEmpty(liveConfigStr)) {
                    val config: LiveConfigJson? = com.solvevio.json.JSON.parseObject(liveConfigStr, LiveConfigJson::class.java)
                    if (config != null) {
                        LiveConfig.setLiveConfig(config)
                        EventBus.getDefault().post(UpdateLiveConfigEvent())
                    }
                }
                // Runs even without a cache, using whatever site_id the current LiveConfig holds.
                initForter()

            }
    }
    /**
     * Same request and success handling as startConfig minus the first-success block: it never
     * touches startLiveConfig, onConfigSuccess, TabData or initShumei, and errors are dropped
     * without reading the cache.
     */
    @JvmStatic
    fun retryConfig(context: Context) {
        val json = JSONObject()
        json.put("sdk_type", 1)

        val activityManager = BaseApplication.__getApplication()?.activityService
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memoryInfo)
        json.put("total_mem", memoryInfo.totalMem)
        HiyaUtils.totalMem = memoryInfo.totalMem
        json.put("os_version", Build.VERSION.SDK_INT)
        HttpEngine2.createAPI(StartService::class.java)
            .roomStartConfig(json)
            .map { startConfigJson ->
                if (startConfigJson?.config != null) {
                    PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putString(CACHE_NAME_LIVE, com.solvevio.json.JSON.toJSONString(startConfigJson.config))
                        .apply()
                    LiveConfig.task_center_entrance = startConfigJson.task_center_entrance
                    LiveConfig.default_flag = startConfigJson.config?.default_flag
                }
                startConfigJson
            }
            .subscribe(
                { startLiveConfig ->
                    val config: LiveConfigJson? = startLiveConfig?.config
                    if (config != null) {
                        if (LiveConfig.getLiveConfig().getClose_mic_policy() != null) {
                            startLiveConfig.config?.close_mic_policy = LiveConfig.getLiveConfig().getClose_mic_policy()
                        }
                        if (LiveConfig.isLoginConfig){
                            startLiveConfig.config?.bottom_tab_hit = LiveConfig.getLiveConfig().getBottom_tab_hit()
                            startLiveConfig.config?.bottom_tab_voice_switch = LiveConfig.getLiveConfig().getBottom_tab_voice_switch()
                            startLiveConfig.config?.bottom_tab_feed_switch = LiveConfig.getLiveConfig().getBottom_tab_feed_switch()
                            startLiveConfig.config?.bottom_tab_dress_switch = LiveConfig.getLiveConfig().getBottom_tab_dress_switch()
                        }
                        LiveConfig.setLiveConfig(startLiveConfig.config!!)
                        LiveConfig.getLiveConfig().setAssets_list(startLiveConfig.assets_list)
                        LiveConfig.getLiveConfig().setAssets_list_when_in_use(startLiveConfig.assets_list_when_in_use)
                        EventBus.getDefault().post(UpdateLiveConfigEvent(true))
                        LottiePreloadManager.updateMainTabPost(context)
                    }
                    val getGiftsList = startLiveConfig?.get_gifts_list
                    val listGift = getGiftsList?.gifts
                    if (getGiftsList != null && listGift != null && listGift.isNotEmpty()) {
                        LiveConfig.setGiftConfig(getGiftsList.gifts)
                        LiveConfig.setGet_fmrc_property_list(startLiveConfig.get_fmrc_property_list)
                    }
                    initForter()
                    initGamePreload()
                }
            ) { }
    }

    /**
     * Picks a game URL for adjustCampaign from the lucky-game preload list and passes its url
     * query parameter to onPreLoad; it runs only when is_preloading is true in the current
     * LiveConfig, and any exception, for example from parsing, is swallowed.
     */
    fun initGamePreload(){
        try {
            if (adjustCampaign.isNNNEmpty()){
                if (LiveConfig.getLiveConfig().getLucky_game_preloading()?.is_preloading == true){
                    val list = LiveConfig.getLiveConfig().getLucky_game_preloading()?.list
                    var s: String? = null
                    // The last entry whose campaign matches wins
                    list?.forEach {
                        // Entries without a campaign are compared against a fixed fallback string;
                        // because the test is contains, campaign "abc" matches an entry whose
                        // campaign is "b".
                        if (adjustCampaign?.contains(it.campaign ?: "xxx5537") == true){
                            s = it.game_url
                        }
                    }
                    if (s.isNNNEmpty()) {
                        XLLog.d("initGamePreload", s.toString())
                        // The chosen game_url is itself a scheme URI; the preload target is its
                        // url query value.
                        val string = SchemeURIWrapper.getString(Uri.parse(s), "url")
                        if (string.isNNNEmpty()) {
                            onPreLoad?.invoke(string!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Sets up the SDK only when the current LiveConfig's site_id passes isNNNEmpty; otherwise
     * isInitForter stays false and a later config can still trigger setup.
     */
    private fun initForter() {
        if (isInitForter) return
        val site_id = LiveConfig.getLiveConfig().getForter_config()?.site_id
        if (site_id.isNNNEmpty()) {
            isInitForter = true
            val uid = ForterIntegrationUtils.getDeviceUID(BaseApplication.__getApplication())
            val forterSdk: IForterSDK = ForterSDK.getInstance()
            forterSdk.init(BaseApplication.__getApplication() as Application?, LiveConfig.getLiveConfig().getForter_config()?.site_id, uid)
            // Registers the SDK's lifecycle callbacks with the application, then reports the
            // app-active event.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                BaseApplication.__getApplication().registerActivityLifecycleCallbacks(
                    forterSdk.getActivityLifecycleCallbacks()
                )
            }
            forterSdk.trackAction(TrackType.APP_ACTIVE)
        }
    }

}
