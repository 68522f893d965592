/*
 * Hosts the app's bottom-tab home screen. It builds the tab bar from a server tab list or a
 * default of three tabs, adds one fragment per tab on first use, and keeps TabLayout selection,
 * fragment visibility and selectedTabPosition in step through updateTab. onCreate routes launch
 * extras (push URL, external URL, scheme, push content, quick-match room) to the matching opener
 * and starts timers posted on views: a two-minute account heartbeat, a 15-second stay-time poll, a
 * 4-second IPC binder check, and delayed download, preload and say-hi tasks. ProcessDelegate
 * foreground and background callbacks pause and resume the time counters and the live service,
 * while EventBus subscribers refresh badges and switch tabs.
 */
package com.global.live.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.compat.statusbar.StatusBarCompat
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.home.HomeTabV3Fragment
import com.global.base.home.api.BaseLiveApi
import com.global.base.home.sheet.MissionSheet
import com.global.base.json.live.BottomTabJson
import com.global.base.json.live.SayHiJson
import com.global.base.utils.DateUtils
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.PermissionUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.cache.CacheUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.app.R
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.ServerHelper
import com.global.live.api.account.AccountApi
import com.global.live.api.live.BaseApi
import com.global.live.api.live.LiveApi
import com.global.live.background.AppInstances
import com.global.live.base.BaseActivity
import com.global.live.base.BaseFragment
import com.global.live.base.HomeRoomRefreshEvent
import com.global.live.base.NBDelegate
import com.global.live.common.AppController
import com.global.live.common.ConfigDataManager
import com.global.live.common.HiyaConstants
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.common.LiveConfigHelper
import com.global.live.common.LocalLocationManager
import com.global.live.event.ChangeHomeRefreshEvent
import com.global.live.process.IPCInstance
import com.global.live.process.IPCType
import com.global.live.push.MsgSyncManager
import com.global.live.push.OpenPushMessage
import com.global.live.push.event.CloseWebEvent
import com.global.live.push.event.MessageCrumbEvent
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.auth.AccountSecurityActivity
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.chat.SessionFragment
import com.global.live.ui.down.DownManage
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.MainUpdateTabAndFinshEvent
import com.global.live.ui.live.event.ShowMissionDialog
import com.global.live.ui.live.event.UpdateAccountEvent
import com.global.live.ui.live.floatingview.FloatingView
import com.global.live.ui.live.net.GroupConnection
import com.global.live.ui.live.service.LiveForegroundService
import com.global.live.ui.me.MeTabFragment
import com.global.live.ui.me.WebTabFragment
import com.global.live.ui.sheet.ExitAppSheet
import com.global.live.ui.webview.PayApiRetryHandler
import com.global.live.ui.webview.PayRetryHandler
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.SplashUtils
import com.global.live.utils.TabData
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.solvevio.analytics.device.RootUtil
import com.solvevio.delegate.ProcessDelegate
import com.solvevio.image.crop.Crop
import com.xl.basic.coreutils.log.XLLog

import java.util.HashMap

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable
import rx.schedulers.Schedulers

class MainActivity : BaseActivity(), TabLayout.OnTabSelectedListener, ProcessDelegate.OnAppForegroundChangeListener {

    /**
     * Position in the tab bar, not a tab id, of the tab last chosen by setTab. onTabSelected and
     * updateTab compare against it to skip repeat work.
     */
    var selectedTabPosition = 0

    /**
     * Start of the current foreground span in ms. A value of 0 means no span is being timed, and
     * onBackground checks this before logging a duration.
     */
    var startTime: Long = 0

    /**
     * url, scheme and message_id are read from the launch Intent in onCreate and decide which
     * opener runs.
     */
    var url: String? = ""
    var scheme: String? = ""

    var tvBadgeIm: TextView? = null
    var tvBadgePost: TextView? = null
    var tvBadgeDress: TextView? = null
    var tvBadgeMy: TextView? = null
    var tvBadgeDressTask: TextView? = null

    var iv_tab_refresh: ImageView? = null
    var iv_lottie_tab: MyPAGView? = null

    /**
     * Set while a liveClosePage request is in flight, so further CloseWebEvents are dropped until
     * that request succeeds or fails.
     */
    var isRequestCloseWeb = false
    var message_id: String? = ""

    val liveApi = LiveApi()
    val baseApi = BaseApi()
    val accountApi = AccountApi()

    /**
     * Time of the last onTabSelected. onTabReselected ignores reselects that arrive within 100 ms
     * of it.
     */
    var tabSelectTime: Long = 0L

    /**
     * Start of the stretch of stay time not yet counted; 0 means counting is stopped.
     * saveStaySustain adds now minus this value to stayTimeSustainShowTime.
     */
    var stayTimeSustainFirstTime: Long = 0L
    /**
     * Total counted stay time in ms. It is seeded from the saved JSON and persisted by
     * saveStaySustain.
     */
    var stayTimeSustainShowTime: Long = 0L

    /**
     * State persisted under key_show_stay_sustain: the on/off flag, the total time, and one true
     * flag per reported threshold, keyed by its minutes value. It is parsed once on first use; an
     * empty or unparsable saved string starts over with the flag on and a total of 0.
     */
    val showStaySustainJson: JSONObject by lazy { //页面展示字段
        var json: JSONObject? = null
        try {
            val savedCache = AppInstances.getCommonPreference().getString("key_show_stay_sustain", "")
            if (savedCache.isNullOrEmpty()) {
                json = JSONObject()
                json.put("showStayTimeSustain", true)
                json.put("stayTimeSustainShowTime", 0L)
            } else {
                json = JSONObject(savedCache)
            }
        } catch (e: Exception) {
            json = JSONObject()
            json.put("showStayTimeSustain", true)
            json.put("stayTimeSustainShowTime", 0L)
        }
        json!!
    }

    /**
     * Created in onCreate, with isMainRetry set before queryAndConfirm runs.
     */
    var payRetryHandler: PayRetryHandler? = null

    var isPreLoad = false

    /**
     * Tab ids that may appear; onCreate filters out server-supplied tabs with any other id.
     */
    var supportTabs = arrayListOf(TAB_ID_HOME, TAB_ID_CHAT, TAB_ID_ME, TAB_ID_ACTIVITY)

    /**
     * Fallback list of home, chat and me tabs. The server list replaces it only when that list has
     * at least three entries.
     */
    private var defaultTabs: ArrayList<BottomTabJson> = arrayListOf(
            BottomTabJson(TAB_ID_HOME, "PARTY"),
            BottomTabJson(TAB_ID_CHAT, "MESSAGE"),
            BottomTabJson(TAB_ID_ME, "ME"))
    /**
     * One slot per tab position, filled on first use by checkPositionInit. onCreate resizes it
     * after filtering so that indices match tab positions.
     */
    private var mFragments: Array<BaseFragment?> = arrayOfNulls(3)

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * 16 dp in pixels; for example, a density of 2.75 gives 44.
     */
    val dp16 by lazy { (16 * resources.displayMetrics.density).roundToInt() }

    override fun initView() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (LiveConstants.isNewRegist) {
            LiveConstants.isNewRegist = false
        }

        // Starts stay-time counting only while the saved flag is still on. The persisted total is
        // reloaded so counting continues across launches.
        if (showStaySustainJson.optBoolean("showStayTimeSustain", false) && stayTimeSustainFirstTime <= 0L) {
            stayTimeSustainFirstTime = System.currentTimeMillis()
            stayTimeSustainShowTime = showStaySustainJson.optLong("stayTimeSustainShowTime", 0)
            heartbeatStayTimeSustain()
        }

        url = intent.getStringExtra("url")
        scheme = intent.getStringExtra("scheme")
        message_id = intent.getStringExtra("message_id")
        val action_id = intent.getStringExtra("action_id")
        val message_types = intent.getIntExtra("message_types", 0)
        val mesContent = intent.getStringExtra("content")
        val ext = intent.getStringExtra("ext")
        // After a process restore, the fragment manager re-adds old fragments and old tabs may
        // exist. Removing them lets the fresh mFragments array below own every fragment without
        // duplicates; failures are ignored.
        if (savedInstanceState != null) {
            // 移除从保存状态恢复的 Fragment
            try {
                for (fragment in supportFragmentManager.fragments) {
                    supportFragmentManager.beginTransaction().remove(fragment).commit()
                }
            } catch (ei: Exception) {
            }

            tabLayout.removeAllTabs()
        }
        var extObj: JSONObject? = null
        // ext is a JSON string, and malformed JSON leaves extObj null. Tab and kind ids are copied
        // into TabData only when positive, so -1 defaults never overwrite earlier values.
        if (!ext.isNullOrEmpty()) {
            try {
                extObj = JSONObject(ext)
                try {
                    val main_tab_id = extObj.optInt("main_tab_id", -1)
                    val main_kind_id = extObj.optInt("main_kind_id", -1)

                    if (main_tab_id > 0) {
                        TabData.main_tab_id = main_tab_id
                    }
                    if (main_kind_id > 0) {
                        TabData.main_kind_id = main_kind_id
                    }
                } catch (e: Exception) {
                }
            } catch (e: Exception) {
            }
        }
        // Evaluates to -1 when ext lacks the key and 0 when ext is missing or unparsable; in both
        // cases the quick-match branch below is skipped.
        val quick_match_room_id = extObj?.optLong("quick_match_room_id", -1) ?: 0L

        //fcm 没有被屏蔽
        if (!ServerHelper.isCloseFirebase) {
            // Fetches the messaging instance token and uploads it with bindToken. A failed task or
            // a null token stops without an upload, and upload errors are ignored.
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        XLLog.w("firebaseToken", "getInstanceId failed")// 获取token失败
                        return@addOnCompleteListener
                    }

                    val token = task.result?.token
                    // 将token上传
                    XLLog.d("firebaseToken", "instanceId--" + task.result.id + "--" + token)
                    baseApi.bindToken(token ?: return@addOnCompleteListener).subscribe({
                    }, {
                    })
                }
        }

        // Only the first matching source is opened, checked in this order: push URL with
        // message_id (also logged as a push click), plain URL, scheme, push content, then a
        // quick-match room id greater than 0.
        if (!url.isNullOrEmpty() && !message_id.isNullOrEmpty()) {
            val evMap = HashMap<String, @kotlin.jvm.JvmSuppressWildcards Any?>()
            evMap["url"] = url
            evMap["message_id"] = message_id
            evMap["action_id"] = action_id
            evMap["types"] = message_types
            liveEvent(this, "click", "hiya_push", evMap)
            SchemeUtils.openActivityByUrl(this, url, "push", "", null, true)
        } else if (!url.isNullOrEmpty()) {
            SchemeUtils.openActivityByUrl(this, url, "external", "", null, true)
        } else if (!scheme.isNullOrEmpty()) {
            SchemeUtils.openActivityByUrl(this, scheme, "", "shanping", null, true)
            //再处理本地定义的 push
        } else if (!mesContent.isNullOrEmpty()) {
            OpenPushMessage.openUrl(this, mesContent)
        } else if (quick_match_room_id > 0) {
            OpenRoomUtils.openRoom(this, quick_match_room_id, extObj?.optString("open_room_from") ?: "")
        }

        initDark()

        // Example: a config list with ids 1, 2, 4, 5 has four entries, so it replaces the
        // defaults, and filtering leaves 1, 2, 4. A list with two entries is ignored and the three
        // defaults stay.
        val index_tab_config = LiveConfig.liveConfig.index_tab_config
        val count = index_tab_config?.tab_list?.size ?: 0
        if (count >= 3) {
            defaultTabs.clear()
            defaultTabs.addAll(LiveConfig.liveConfig.index_tab_config?.tab_list!!)
        }
        val supportedTabs = defaultTabs.filter { supportTabs.contains(it.id) }
        defaultTabs.clear()
        defaultTabs.addAll(supportedTabs)
        // Must follow the filter so that each fragment slot lines up with one tab position built
        // by initTabs.
        mFragments = arrayOfNulls(defaultTabs.size)

        // initTabs must run before setTab, which reads tabLayout.tabCount. showFragment(0) adds
        // and shows the first tab's fragment.
        initTabs()
        showFragment(0)
        setTab(0)
        dispatchIntent()
        refreshBadge()
        // Registers for onForeground and onBackground; the listener is removed in onDestroy.
        ProcessDelegate.getInstance().registerListener(this)
        startTime = System.currentTimeMillis()

        // Starts the two-minute heartbeat loop, which only continues while the account is logged
        // in.
        heartbeat() //心跳、活跃检测

        if (!ServerHelper.isCloseFirebase) {
            FirebaseCrashlytics.getInstance().setUserId(AccountManager.getInstance().id.toString())
            FirebaseAnalytics.getInstance(this).setUserId(AccountManager.getInstance().id.toString())
        }
        Crop.scaleText = resources.getString(R.string.scale)
        Crop.rotationText = resources.getString(R.string.rotation)
        Crop.resetText = resources.getString(R.string.reset)
        Crop.carryText = resources.getString(R.string.carry_out)
        // Download setup is delayed 3 s and cancelled in onDestroy if it is still pending.
        container.postDelayed(downLoadRunnable, 3000)

        // If a room is still joined, the floating room view is shown again over this screen.
        if(RoomInstance.getInstance().isJoin){
            FloatingView.get().add()
        }
        payRetryHandler = PayRetryHandler(this)
        payRetryHandler?.isMainRetry = true
        payRetryHandler?.queryAndConfirm()
        PayApiRetryHandler().confirmApi(this)

        RoomHeartManager.getInstance().initData()
        initAB()
        GroupConnection.instance.connect()
        accounLanding("main_init")

        initBackground()
        checkIsRoot()

        // Binds the IPC service 100 ms later. processRunnable, whose first run is 4 s later,
        // rebinds if the binder stays missing.
        container.postDelayed({
            IPCInstance.getInstance().bind(this)
            IPCInstance.getInstance().isNeedRetryStart = true
        }, 100L)

        container.removeCallbacks(processRunnable)
        container.postDelayed(processRunnable, 4000)
        // When this activity is not the root of its task, an EXIT_PROCESS message is sent over
        // IPC.
        if (!isTaskRoot) {//不是根任务
            IPCInstance.getInstance().sendGameMsg(IPCType.EXIT_PROCESS, "")
        }

        LiveConfig.loginConfig = false

        startLiveService()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 100 is matched in onRequestPermissionsResult, which only logs the
            // outcome.
            requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), 100)
        }

        // 100 ms later, loads the preload web view when the controller's current URL passes
        // isNNNEmpty. isPreLoad lets onPause tear the view down.
        container.postDelayed({
            val curUrl = AppController.instance?.curUrl
            if (curUrl.isNNNEmpty()) {
                val preLoadHeaderUrl = ServerHelper.getPreLoadHeaderUrl(AppController.instance?.curUrl!!, this)
                isPreLoad = true
                ml_preload.loadUrl(preLoadHeaderUrl)
                XLLog.d("initGamePreload", "curUrl--$preLoadHeaderUrl")
            }
        }, 100)

        // Restores the effect level from preferences; it is 0 when never saved.
        HiyaConstants.EFFECT_LEVEL = AppInstances.getCommonPreference().getInt("key_effect_level", 0)
        initConfig()
        setLightStatusBar(false)

        // The say-hi task starts 2 s after creation.
        container.postDelayed({
            initSayHi()
        }, 2000)
    }

    /**
     * Retries config loading when no asset list is present. The whitelist flags fall back to false
     * on a null response, and request errors leave them unchanged.
     */
    private fun initConfig() {
        val assetsList = LiveConfig.liveConfig.assets_list
        if (assetsList.isNullOrEmpty()) {
            LiveConfigHelper.retryConfig(this)
        }

        baseApi.is_whitelist_user().subscribe({
            RoomInstance.getInstance().is_leisure_whitelist = it?.is_leisure_whitelist ?: false
            RoomInstance.getInstance().is_probability_whitelist = it?.is_probability_whitelist ?: false
        }, {})
    }

    /**
     * Guards startLiveService so the service is started once per start/stop cycle. The flag only
     * flips if the call did not throw.
     */
    var isStartLiveService = false
    private fun startLiveService() {
        if (!isStartLiveService) {
            try {
                startService(Intent(this, LiveForegroundService::class.java))
                isStartLiveService = true
            } catch (e: java.lang.Exception) {
            }
        }
    }

    fun stopLiveService() {
        if (isStartLiveService) {
            try {
                // Stops the service through a broadcast action. Clearing the flag lets a later
                // onForeground start it again.
                sendBroadcast(Intent("live.action_finish_service"))
                isStartLiveService = false
            } catch (e: java.lang.Exception) {
            }
        }
    }

    private fun initDark() {
        // Resets the dark-mode AB value to 0 on every creation.
        TabData.dark_mode_ab = 0
    }

    private fun checkIsRoot() {
        // unsafeCreate never emits, so the subscriber does nothing. The rooted-device check runs
        // on the io scheduler and its result goes to ServerHelper.
        Observable.unsafeCreate<Int> {
            ServerHelper.setRoot(RootUtil.isDeviceRooted())
        }.subscribeOn(Schedulers.io()).subscribe({ }, {})
    }

    private fun initAB() {
        // Stores the AB response in LiveConfig.abJson; on failure the previous value is kept.
        liveApi.liveAB().mainThread().subscribe({
            LiveConfig.abJson = it
        }, {

        })
    }

    private fun refreshBadge() {
        // Example: 0 hides the chat badge, 42 shows "42", and 150 shows "99+". INVISIBLE keeps the
        // badge's space in the layout.
        val count = BadgeManager.getAllChatCount()
        if (count in 1..99) {
            tvBadgeIm?.visibility = View.VISIBLE
            tvBadgeIm?.text = count.toString()
        } else if (count > 99) {
            tvBadgeIm?.visibility = View.VISIBLE
            tvBadgeIm?.text = "99+"
        } else {
            tvBadgeIm?.visibility = View.INVISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showMissionDialog(showMissionDialog: ShowMissionDialog?) {
        // Fetches mission data and opens MissionSheet on success; errors are shown as a short
        // toast.
        BaseLiveApi().liveMissionActi().mainThread().subscribe({
            val sheet = MissionSheet(this, it!!)
            sheet.showOption()
        }, {
            ToastUtil.showLENGTH_SHORT(it)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(loginEvent: LoginEvent?) {
        // Badge counts are reloaded after any login state change.
        BadgeManager.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun message(event: MessageCrumbEvent) {
        refreshBadge()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeWeb(event: CloseWebEvent) {
        // Only one close-page request runs at a time. The server reply carries the deep link to
        // open next.
        if (isRequestCloseWeb) return
        isRequestCloseWeb = true
        baseApi.liveClosePage(event.url ?: "").mainThread().subscribe({
            SchemeUtils.openActivityByUrl(this, it.deep_link)
            isRequestCloseWeb = false
        }, {
            isRequestCloseWeb = false
        })
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        dispatchIntent()
    }

    /**
     * When the Intent carries IS_AUTH_REFRESH, this screen finishes and login starts with the
     * AUTH_MESSAGE extra.
     */
    fun dispatchIntent() {
        if (intent.getBooleanExtra(IS_AUTH_REFRESH, false)) {
            finish()
            AccountManager.getInstance().login(this, intent.getStringExtra(AUTH_MESSAGE))
        }
    }

    /**
     * Ensures the fragment for the requested position exists, then shows it and hides every other
     * created fragment, each in its own transaction. commitAllowingStateLoss lets this run after
     * state has been saved. A position beyond the tab list falls back to showing the first
     * fragment.
     */
    private fun showFragment(position: Int) {
        if (position < defaultTabs.size) checkPositionInit(position)

        //hide 之前显示的 Fragment；
        for (i in 0 until mFragments.size) {
            if (position == i) { //显示某一个 Fragment；
                supportFragmentManager.beginTransaction().show(mFragments[i]!!).commitAllowingStateLoss()
            } else {
                if (mFragments[i] != null) {
                    supportFragmentManager.beginTransaction().hide(mFragments[i]!!).commitAllowingStateLoss()
                }
            }
        } //如果类型超过了，则显示第一个
        if (position >= defaultTabs.size) {
            checkPositionInit(0)
            supportFragmentManager.beginTransaction().show(mFragments[0]!!).commitAllowingStateLoss()
        }
    }

    /**
     * On first use, creates the fragment for a tab position and adds it hidden into container,
     * tagged with the tab's name. showFragment then makes it visible.
     */
    private fun checkPositionInit(tab: Int) {
        //判断当前 tab 对应的 Fragment 是否已经初始化；
        if (mFragments[tab] == null) {
            mFragments[tab] = getFragment(defaultTabs[tab].id)
            supportFragmentManager.beginTransaction().add(R.id.container, mFragments[tab]!!, defaultTabs[tab].name).hide(mFragments[tab]!!).commitAllowingStateLoss()
        }
    }


    /**
     * Maps a tab id, not a position, to a new fragment. The home tab reuses
     * NBDelegate.homeFragment() when it exists, and unknown ids get a WebTabFragment.
     */
    private fun getFragment(i: Int): BaseFragment {
        when (i) {
            TAB_ID_HOME -> {
                return if (NBDelegate.homeFragment() == null) HomeTabV3Fragment.newInstance() else NBDelegate.homeFragment()!!
            }
            TAB_ID_ME -> return MeTabFragment.newInstance()
            TAB_ID_CHAT -> return SessionFragment.newInstance()
            TAB_ID_ACTIVITY -> return WebTabFragment.newInstance()
            else -> return WebTabFragment.newInstance()
        }
    }

    private val tabsImgs by lazy {
        return@lazy arrayOf(R.drawable.ic_habi_home, R.drawable.ic_habi_chat, R.drawable.ic_habi_me_boy, R.drawable.ic_habi_huodong)
    }

    private val tabsText by lazy {
        return@lazy arrayOf(resources.getString(R.string.habi_tab_home), resources.getString(R.string.habi_tab_chat), resources.getString(R.string.habi_tab_me), resources.getString(R.string.habi_tab_activity))
    }

    /**
     * Inflates one custom tab view per entry in defaultTabs and keeps the chat and me badge views
     * for later updates. A server icon or name that passes isNNNEmpty is used; otherwise the local
     * drawable or string for the tab id is used.
     */
    private fun initTabs() {
        for ((index, tab) in defaultTabs.withIndex()) {
            val tabView = LayoutInflater.from(this).inflate(R.layout.tab_item, tabLayout, false)
            tabLayout?.addTab(tabLayout.newTab().setCustomView(tabView))
            if (tab.id == TAB_ID_CHAT) {
                tvBadgeIm = tabView.findViewById(R.id.tv_badge)
            } else if (tab.id == TAB_ID_ME) {
                tvBadgeMy = tabView.findViewById(R.id.tv_badge)
            }
            val im: WebImageView? = tabLayout.getTabAt(index)?.customView?.findViewById<WebImageView>(R.id.iv_tab_icon)
            if (tab.icon.isNNNEmpty() && im != null) {
                im.setImageURI(tab.icon)
            } else {
                im?.setImageResourceSuper(getTabImg((tab.id)))
            }
            val text = tabLayout.getTabAt(index)?.customView?.findViewById<TextView>(R.id.tv_tab_name)
            if (tab.name.isNNNEmpty()) {
                text?.text = tab.name
            } else {
                text?.text = getTabText((tab.id))
            }

        }
        // The listener is registered only after all tabs are added, so the automatic selection of
        // the first added tab does not reach onTabSelected.
        tabLayout?.addOnTabSelectedListener(this)

        // The tab bar background stretches with FIT_XY. A configured image URL that passes
        // isNNNEmpty replaces the local background.
        iv_tab_bg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
        if (LiveConfig.liveConfig.index_tab_config?.tab_bimg.isNNNEmpty()) {
            iv_tab_bg.setImageURI(LiveConfig.liveConfig.index_tab_config?.tab_bimg)
        } else {
            iv_tab_bg.setImageResourceSuper(R.drawable.ic_habi_tab_bg)
        }

    }

    /**
     * Unknown ids fall back to the activity icon.
     */
    private fun getTabImg(i: Int): Int {
        when (i) {
            TAB_ID_HOME -> return R.drawable.ic_habi_home
            TAB_ID_ME -> return R.drawable.ic_habi_me_boy
            TAB_ID_CHAT -> return R.drawable.ic_habi_chat
            TAB_ID_ACTIVITY -> return R.drawable.ic_habi_huodong
            else -> return R.drawable.ic_habi_huodong
        }
    }

    fun setLightStatusBar(dark: Boolean){
        StatusBarCompat.setLightStatusBar(window, dark)
    }

    /**
     * Unknown ids fall back to the me label.
     */
    private fun getTabText(i: Int): String {
        when (i) {
            TAB_ID_HOME -> return resources.getString(R.string.habi_tab_home)
            TAB_ID_ME -> return resources.getString(R.string.habi_tab_me)
            TAB_ID_CHAT -> return resources.getString(R.string.habi_tab_chat)
            TAB_ID_ACTIVITY -> return resources.getString(R.string.habi_tab_activity)
            else -> return resources.getString(R.string.habi_tab_me)
        }
    }

    /**
     * Out-of-range positions fall back to position 0. selectedTabPosition is set before select(),
     * so any onTabSelected this triggers sees the same position and returns early instead of
     * calling updateTab again.
     */
    private fun setTab(index: Int) {
        if (index < tabLayout.tabCount) {
            selectedTabPosition = index
            setTabViewIndex(index)
            // Analytics follow the position, not the id: position 1 logs the message page, and
            // TAB_ID_ME - 1, which is 2, logs the my page.
            when (index) {
                1 -> {
                    val evMap = HashMap<String, @JvmSuppressWildcards Any>()
                    evMap["page"] = "all"
                    liveEvent(this, "show", "message", evMap)
                }
                TAB_ID_ME - 1 -> //"我的"
                    liveEvent(this, "show", "my")
            }
        } else {
            setTab(0)
        }
    }

    /**
     * Selects the tab and shows its selection marker. onTabUnselected hides the marker on the tab
     * losing selection.
     */
    private fun setTabViewIndex(index: Int) {
        tabLayout.getTabAt(index)?.select()
        val icSelect = tabLayout.getTabAt(index)?.customView?.findViewById<View>(R.id.iv_tab_select)
        icSelect?.visibility = View.VISIBLE
    }

    /**
     * Uses the same clamping as refreshBadge: 0 or less hides the badge, 1 to 99 shows the number,
     * and above 99 shows "99+".
     */
    fun showPostBadge(cnt: Int) {
        if (cnt <= 0) {
            tvBadgePost?.visibility = View.INVISIBLE
        } else {
            tvBadgePost?.visibility = View.VISIBLE
            if (cnt > 99) {
                tvBadgePost?.text = "99+"
            } else {
                tvBadgePost?.text = cnt.toString()
            }
        }

    }

    /**
     * Sum of finished foreground spans in ms; onBackground adds to it and onDestroy resets it.
     */
    var showTime: Long = 0

    /**
     * Records the time first so onTabReselected can ignore an immediate reselect. A tap on the
     * current position does nothing more. When isShowRefresh is set, the refresh icon shows on the
     * home tab and the animated view shows at full progress on other tabs.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tabSelectTime = System.currentTimeMillis()
        if (tab == null || selectedTabPosition == tab.position) {
            return
        }
        updateTab(tab.position)
        if (tab.position != 0) {
            if (TabData.isShowRefresh) {
                iv_tab_refresh?.visibility = View.INVISIBLE
                iv_lottie_tab?.visibility = View.VISIBLE
                iv_lottie_tab?.progress = 1.0
            }
        } else {
            if (TabData.isShowRefresh) {
                iv_tab_refresh?.visibility = View.VISIBLE
                iv_lottie_tab?.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Switches to the tab at position 0.
     */
    fun openHomeTab(main_tab_id: Int?, main_kind_id: Int?) {
        updateTab(0)
    }

    /**
     * Reselecting a different position switches to it. Reselecting home, when isShowRefresh is set
     * and more than 100 ms after the last selection, logs back_to_top, posts HomeRoomRefreshEvent
     * and clears isShowRefresh, so later reselects do nothing until the flag is set again.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        tab?.let {
            val index = it.position
            if (selectedTabPosition != index) {
                updateTab(index)
            } else {
                if (index == 0 && TabData.isShowRefresh && System.currentTimeMillis() - tabSelectTime > 100) {
                    val evMap = HashMap<String, Any>()
                    liveEvent(this, "click", "back_to_top", evMap)
                    EventBus.getDefault().post(HomeRoomRefreshEvent())
                    iv_tab_refresh?.visibility = View.INVISIBLE
                    iv_lottie_tab?.visibility = View.VISIBLE
                    iv_lottie_tab?.progress = 1.0
                    TabData.isShowRefresh = false
                }
            }
        }
    }

    /**
     * isFirst lets onResume refresh the profile only once. fackbookErrorTime caches when the
     * security prompt was last shown.
     */
    var isFirst = true
    var fackbookErrorTime: Long = 0
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val icSelect = tab?.customView?.findViewById<View>(R.id.iv_tab_select)
        icSelect?.visibility = View.INVISIBLE
    }


    /**
     * The security prompt check runs on each resume and is limited by its own flags.
     */
    override fun onResume() {
        super.onResume()

        showAccountSecurityDialog()

        if (isFirst) {
            refresh()
            isFirst = false
        }


    }

    /**
     * Fetches the profile only when logged in; bindUntilEvent ties the request to the activity
     * lifecycle.
     */
    private fun refresh() {
        if (AccountManager.getInstance().isLogin(this)) {
            accountApi.accountProfile().mainThread().compose(bindUntilEvent())
                .progressSubscribe({ })
        }
    }

    /**
     * Destroys and detaches the preload web view once. After removal its parent is null, so later
     * pauses skip it.
     */
    override fun onPause() {
        super.onPause()
        if (isPreLoad && ml_preload != null && ml_preload.parent != null) {
            ml_preload.destroy()
            (ml_preload.parent as ViewGroup).removeView(ml_preload)
        }
    }

    /**
     * Saves the start-time log, stops listeners and timers, and releases location. The cleanup
     * block swallows errors so that IPC unbind and runnable removal still run before
     * super.onDestroy.
     */
    override fun onDestroy() {
        LiveLogUtils.saveStartTimeLog()

        ProcessDelegate.getInstance().removeListener(this)
        startTime = 0
        showTime = 0
        cancelPolling()
        tabLayout.removeCallbacks(pollingTaskStayTimeSustain);
        try {

            LocalLocationManager.getInstance().release()
            // The exit cache is cleared only when read/write storage permission is held.
            if (PermissionUtils.isReadAndWrite(this)) { //清除缓存
                CacheUtils.clearExitCache()
            }
            // Counted stay time is saved only if counting was running.
            if (stayTimeSustainFirstTime > 0L) {
                saveStaySustain()
            }

        } catch (e: Exception) {

        }
        MsgSyncManager.getInstance().chatGroupEnterJson = null
        IPCInstance.getInstance().unbind()

        container.removeCallbacks(processRunnable)
        container.removeCallbacks(downLoadRunnable)
        super.onDestroy()
    }



    /**
     * Example: 95,400 ms in the foreground logs dur 95 and adds 95,400 to showTime. startTime is
     * then zeroed, so a repeated call logs nothing. Stay time is saved and counting stops, and the
     * live service is stopped unless a room is joined. startBackGround feeds the splash check in
     * onForeground.
     */
    override fun onBackground(activity: Activity?, duration: Long, start: Long, end: Long) {
        XLLog.d("MainActivity", "onBackground")
        HiyaProfilerPlugin.setForeground(false)
        startBackGround = System.currentTimeMillis()
        if (startTime != 0L) {
            val evMap = HashMap<String, Any>()
            val dur = System.currentTimeMillis() - startTime
            evMap["dur"] = dur / 1000
            evMap["push"] = if (TBUtils.isNotificationEnabled(this)) 1 else 0
            liveEvent(this, "foreground", "appuse", evMap)
            showTime += dur
            startTime = 0
        }
        saveStaySustain()
        stayTimeSustainFirstTime = 0L
        if (!RoomInstance.getInstance().isJoin) {
            stopLiveService()
        }
    }

    /**
     * Starts a new foreground span, logs a hot start, and retries the room connection if a room is
     * joined.
     */
    override fun onForeground(activity: Activity?, duration: Long, start: Long, end: Long) {
        XLLog.d("MainActivity", "onForeground")
        HiyaProfilerPlugin.setForeground(true)
        startTime = System.currentTimeMillis()
        val evMap = HashMap<String, Any>()
        evMap["use_mod"] = "hot"
        evMap["push"] = if (TBUtils.isNotificationEnabled(this)) 1 else 0
        liveEvent(this, "background", "appuse", evMap)

        if (RoomInstance.getInstance().isJoin) {
            LiveConstants.inLive = true
            RoomInstance.getInstance().onRetry()
        }
        startLiveService()
        // splash_screen_dur is compared in seconds and is 18000 when unset. After more than 18,000
        // s in the background, and only if SplashUtils.needShow() holds, ReSplashActivity opens
        // and startBackGround resets. Otherwise the landing request runs if the activity is
        // resumed, and a config report is sent.
        val splashScreenDur = LiveConfig.liveConfig.splash_screen_dur ?: 18000
        if (startBackGround != 0L && ((System.currentTimeMillis() - startBackGround) / 1000) > splashScreenDur && SplashUtils.needShow()) {
            ReSplashActivity.open(this)
            startBackGround = 0L
        } else {
            if (isResume()) {
                accounLanding("foreground")
            }
            baseApi.configReport(filesDir.absolutePath).subscribe({}, {})
        }
        // Restarts stay-time counting from startTime when the feature is still on and counting had
        // stopped in onBackground.
        if (showStaySustainJson.optBoolean("showStayTimeSustain", false) && stayTimeSustainFirstTime <= 0L) {
            stayTimeSustainFirstTime = startTime
            tabLayout.removeCallbacks(pollingTaskStayTimeSustain)
            heartbeatStayTimeSustain()
        }
        reportActivate()
    }

    /**
     * launch_type is 1 on the very first recorded launch. It is 2 when the stored time is not the
     * same day per isSameDayUtf8, and the stored time then moves to now. Otherwise it is 0.
     */
    private fun reportActivate() {
        val map = HashMap<String, Any>()
        val aLong = AppInstances.getCommonPreference().getLong("first_launch_time", 0)
        if (aLong == 0L) {
            AppInstances.getCommonPreference().edit().putLong("first_launch_time", System.currentTimeMillis()).apply()
            map["launch_type"] = 1
        } else if (!DateUtils.isSameDayUtf8(aLong)) {
            map["launch_type"] = 2
            AppInstances.getCommonPreference().edit().putLong("first_launch_time", System.currentTimeMillis()).apply()
        } else {
            map["launch_type"] = 0
        }
        liveEvent("app", "launch", map)


        // Runs until key_is_report_activate is set. The first call only stores the activation
        // time. On later calls, when isYesterdayByGMT8 holds, the activation event is sent and the
        // flag is set; when isMoreDayByGMT8 holds, the flag is set without sending.
        if (!AppInstances.getCommonPreference().getBoolean("key_is_report_activate", false)) {
            val activateTime = AppInstances.getCommonPreference().getLong("key_activate_time", 0)
            if (activateTime == 0L) {
                AppInstances.getCommonPreference().edit().putLong("key_activate_time", System.currentTimeMillis()).apply()
                return
            }
            if (DateUtils.isYesterdayByGMT8(activateTime)) {
                AdjustEventUtils.sendActivate()
                AppInstances.getCommonPreference().edit().putBoolean("key_is_report_activate", true).apply()
            } else if (DateUtils.isMoreDayByGMT8(activateTime)) {
                AppInstances.getCommonPreference().edit().putBoolean("key_is_report_activate", true).apply()
            }
        }


    }

    /**
     * Time of the last onBackground in ms. It is reset to 0 after a re-splash, so the next check
     * needs a new background span.
     */
    var startBackGround = 0L

    /**
     * Runs checkAppDetectList on the io scheduler.
     */
    fun initBackground() {
        Observable.just(true)
            .observeOn(Schedulers.io())
            .doOnNext {
                ConfigDataManager.checkAppDetectList()
            }
            .subscribe()
    }


    /**
     * Cancels any pending run first so only one heartbeat is queued. When logged in, the next run
     * is posted 120,000 ms after the request ends, whether it succeeded or failed. When logged
     * out, the loop stops.
     */
    fun heartbeat() {
        cancelPolling()
        if (AccountManager.getInstance().isLogin(this)) {
            accountApi.heartbeat().compose(bindUntilEvent()).mainThread().subscribe({
                tabLayout.postDelayed(pollingTask, 1000 * 60 * 2)
            }, {
                tabLayout.postDelayed(pollingTask, 1000 * 60 * 2)
            })
        }

    }

    /**
     * Polls every 15 s while counting runs. Without configured thresholds, a total above 120,000
     * ms turns the feature off for good. Otherwise the elapsed stretch is saved and counting
     * restarts from now, so no time is counted twice.
     */
    fun heartbeatStayTimeSustain() {
        if (stayTimeSustainFirstTime > 0L) {
            val configStayTime = LiveConfig.liveConfig.config_stay_time
            if (configStayTime.isNullOrEmpty() && stayTimeSustainShowTime > 120000L) {
                showStaySustainJson.put("showStayTimeSustain", false)
                tabLayout.removeCallbacks(pollingTaskStayTimeSustain);
                saveStaySustain()
                stayTimeSustainFirstTime = 0L
                return
            }

            saveStaySustain()
            stayTimeSustainFirstTime = System.currentTimeMillis()
            if (!configStayTime.isNullOrEmpty()) {
                // Example: a threshold of 5 gives 300,000 ms. It is reported when the total is
                // between 300,000 and 359,999 ms and its flag is not yet set. The 60 s window is
                // four times the 15 s poll interval.
                configStayTime.forEachIndexed { index, config_stay_time ->
                    val nextTime = config_stay_time * 60 * 1000L
                    if (stayTimeSustainShowTime >= nextTime) {
                        if (stayTimeSustainShowTime < nextTime + 60000) { //1min
                            if (!showStaySustainJson.optBoolean("$config_stay_time", false)) {
                                liveApi.stayTimeSustain(config_stay_time).compose(bindUntilEvent()).mainThread().progressSubscribe({
                                    showStaySustainJson.put("$config_stay_time", true)

                                    // Reporting the last threshold turns the feature off and stops
                                    // polling. In every case the total is saved, and counting
                                    // restarts from now if it is still on, because time has passed
                                    // during the request.
                                    if (index == configStayTime.size - 1) {
                                        showStaySustainJson.put("showStayTimeSustain", false)
                                        tabLayout.removeCallbacks(pollingTaskStayTimeSustain);
                                        stayTimeSustainFirstTime = 0L
                                    }
                                    saveStaySustain()
                                    if (stayTimeSustainFirstTime > 0L) {
                                        stayTimeSustainFirstTime = System.currentTimeMillis()
                                    }

                                }, false)
                            }
                        } else {
                            // A total already past the last threshold's window turns the feature
                            // off without sending a request.
                            if (index == configStayTime.size - 1) {
                                showStaySustainJson.put("showStayTimeSustain", false)
                                saveStaySustain()
                                stayTimeSustainFirstTime = 0L
                                tabLayout.removeCallbacks(pollingTaskStayTimeSustain);
                            }
                        }
                    }
                }
            }
            // This repost also happens after the loop turned the feature off. The next run then
            // sees stayTimeSustainFirstTime at 0 and does nothing.
            tabLayout.postDelayed(pollingTaskStayTimeSustain, 1000 * 15)
        }
    }

    /**
     * Adds the elapsed stretch only when the start time is set and in the past, then always writes
     * the JSON. Callers reset stayTimeSustainFirstTime afterwards; otherwise the same stretch
     * would be added again.
     */
    private fun saveStaySustain() {
        val now = System.currentTimeMillis()
        if (stayTimeSustainFirstTime >= 1 && stayTimeSustainFirstTime < now) {
            stayTimeSustainShowTime += (now - stayTimeSustainFirstTime)
            showStaySustainJson.put("stayTimeSustainShowTime", stayTimeSustainShowTime)
        }
        AppInstances.getCommonPreference().edit().putString("key_show_stay_sustain", showStaySustainJson.toString()).apply()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeHomeRefresh(event: ChangeHomeRefreshEvent?) {
    }

    /**
     * Tab values 0 to 2 switch to that position; other values are ignored.
     */
    override fun mainUpdateTabAndFinshEvent(event: MainUpdateTabAndFinshEvent?) {
        event?.let {
            when (it.tab) {
                0 -> {
                    updateTab(0)
                }
                1 -> {
                    updateTab(1)
                }
                2 -> {
                    updateTab(2)
                }
                else -> {

                }
            }
        }
    }

    /**
     * The runnables are fields so that removeCallbacks can match the same instance that was
     * posted.
     */
    private val pollingTaskStayTimeSustain = Runnable {
        heartbeatStayTimeSustain()
    }
    private val pollingTask = Runnable {
        heartbeat()
    }

    /**
     * The early return guards against a null tabLayout.
     */
    private fun cancelPolling() {
        if (tabLayout == null) return

        tabLayout.removeCallbacks(pollingTask)
    }

    var sheet: ExitAppSheet? = null

    /** Back on the main screen leaves the app (a sheet on top closes first). */
    override fun onBackPressed() {
        exit()
    }

    fun exit() {
        // Logs an exit event with way 0, then hands off to the superclass back handling.
        val evMap = HashMap<String, Any>()
        evMap["way"] = 0
        liveEvent(this, "exit", "app", evMap)
        super.onBackPressed()
    }


    override fun isPendingTransition(): Boolean {
        return false
    }

    /**
     * Posted from onCreate to run 3 s after creation.
     */
    val downLoadRunnable = Runnable {
        DownManage.downInit()
    }

    var lastBinderIsNull = false

    /**
     * Checks the game binder every 4 s. A single null check only sets lastBinderIsNull; a second
     * consecutive null rebinds and clears it, so a rebind happens after about 8 s without a
     * binder. Removing before reposting keeps only one pending copy.
     */
    val processRunnable = object : Runnable {
        override fun run() {
            if (IPCInstance.getInstance().gameBinder == null) {
                if (lastBinderIsNull) { //两次都是null才执行
                    IPCInstance.getInstance().bind(this@MainActivity)
                    IPCInstance.getInstance().isNeedRetryStart = true
                    lastBinderIsNull = false
                } else {
                    lastBinderIsNull = true
                }
            } else {
                lastBinderIsNull = false
            }
            container.removeCallbacks(this)
            container.postDelayed(this, 4000)
        }
    }

    /**
     * Starts a location lookup each time the activity becomes visible; location is released in
     * onDestroy.
     */
    override fun onStart() {
        super.onStart()
        LocalLocationManager.getInstance().init(this).getLocation()
    }

    /**
     * Does nothing for the current position. Otherwise the fragment is swapped before the tab is
     * selected.
     */
    fun updateTab(next: Int) {
        if (selectedTabPosition != next) {
            showFragment(next)
            setTab(next)
        }
    }


    /**
     * Asks the server for a landing deep link tagged with from. The link is opened only when it is
     * non-empty and the activity is resumed. When both main_tab_id and main_kind_id are positive,
     * the home tab is shown as well.
     */
    fun accounLanding(from: String) {
        accountApi.landing(from).mainThread().compose(bindUntilEvent()).progressSubscribe({
            val deeplink = it?.deeplink
            if (it != null && !deeplink.isNullOrEmpty() && isResume()) {
                SchemeUtils.openActivityByUrl(this, deeplink)
                if ((it.main_tab_id ?: 0) > 0 && (it.main_kind_id ?: 0) > 0) {
                    openHomeTab(it.main_tab_id, it.main_kind_id)
                }
            }
        }, false)
    }

    var is_verify_facebook = false
    /**
     * Shows a non-cancellable prompt leading to AccountSecurityActivity when
     * bind_facebook_config.enable1 is true and is_bind_facebook2 is not true. It appears at most
     * once per activity instance. Unless isSwitchDebug is set, it also needs 86,400,000 ms (24 h)
     * to have passed since the stored last showing.
     */
    fun showAccountSecurityDialog() {
        val bindFacebookConfig = AccountManager.getInstance().userInfo.bind_facebook_config
        if (!is_verify_facebook
            && bindFacebookConfig?.enable1 == true
            && AccountManager.getInstance().userInfo.is_bind_facebook2 != true) {
            if(fackbookErrorTime <= 0L){
                fackbookErrorTime = AppInstances.getCommonPreference().getLong("key_fackbook_error",0L)
            }
            if(ServerHelper.isSwitchDebug || System.currentTimeMillis()-fackbookErrorTime >= 86400000L){
                is_verify_facebook = true
                GLAlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(R.string.Hiya_Fb_Main_tip)
                    .setConfirm(R.string.Hiya_Fb_Main_Go_Settng) {
                        AccountSecurityActivity.open(this@MainActivity)
                    }
                    .show()
                AppInstances.getCommonPreference().edit().putLong("key_fackbook_error", System.currentTimeMillis()).apply()
            }
        }
    }

    /**
     * Rechecks the prompt, then shows a "1" badge on the me tab when isBindFacebook is true but
     * is_bind_facebook2 is not; otherwise the badge is set to GONE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAccountEvent(event: UpdateAccountEvent<out Any?>?) {
        showAccountSecurityDialog()
        val memberJson = event?.memberJson
        if (memberJson?.isBindFacebook == true && memberJson.is_bind_facebook2 != true) {
            tvBadgeMy?.text = "1"
            tvBadgeMy?.visibility = View.VISIBLE
        } else {
            tvBadgeMy?.visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            XLLog.d("onRequestPermissionsResult", "$requestCode--${hasPermissionsGranted(permissions)}")
        }
    }

    /**
     * Returns true for an empty array and returns false at the first permission not granted.
     */
    private fun hasPermissionsGranted(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            val result = ActivityCompat.checkSelfPermission(this, permission)
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    /**
     * seconds is the value sent by lastSayHi. It stays 1 unless today's saved data sets it.
     */
    var seconds = 1
    var curSeconds = 1

    /**
     * The date key and saved data are read when the activity is constructed, so a session that
     * crosses midnight keeps the old day's key.
     */
    val dayKey: String = DateUtils.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd")
    var data: String? = AppInstances.getCommonPreference().getString(dayKey, "")

    val runnableSayHi: Runnable = SayHiRunnable(this)

    /**
     * Skips entirely once key_hi_is_finish is set. When today's saved data passes isNNNEmpty, its
     * first seconds entry is used, and an empty or missing list stops here. With no saved data the
     * default of 1 is kept. Any pending copy is removed before posting, so only one runs.
     */
    private fun initSayHi() {
        if (AppInstances.getCommonPreference().getBoolean("key_hi_is_finish", false)) return

        if (data.isNNNEmpty()) {
            val sayHiJson = MoshiUtils.parseObject(data!!, SayHiJson::class.java)
            if (thanZero(sayHiJson?.seconds?.size)) {
                seconds = sayHiJson?.seconds?.get(0) ?: 1
            } else {
                return
            }
        }
        tabLayout.removeCallbacks(runnableSayHi)
        tabLayout.postDelayed(runnableSayHi, 0)

    }

    /**
     * Reports seconds with new_user_hi; both outcomes are ignored.
     */
    fun lastSayHi() {
        baseApi.new_user_hi(seconds).subscribe({
        }, {
        })
    }

    companion object {

        /**
         * Intent extra keys read by dispatchIntent.
         */
        const val AUTH_MESSAGE = "authMessage"
        const val IS_AUTH_REFRESH = "isAuthRefresh"

        /**
         * Tab ids, matched against BottomTabJson.id; these are not positions in the tab bar.
         */
        const val TAB_ID_HOME = 1 //第一个tab
        const val TAB_ID_CHAT = 2 //第二个tab
        const val TAB_ID_ME = 3 //第三个tab

        const val TAB_ID_ACTIVITY = 4 //第四个tab

        @JvmStatic
        fun openNewTask(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        @JvmStatic
        fun openUrl(context: Context, url: String? = null, ext: JSONObject? = null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("url", url)
            if (ext != null) {
                intent.putExtra("ext", ext.toString())
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun openUrlExt(context: Context, url: String? = null, ext: String? = null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("url", url)
            intent.putExtra("ext", ext)
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context, scheme: String?, isSplash: Boolean = true) {
            val intent = Intent(context, MainActivity::class.java)
            if (isSplash) {
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            intent.putExtra("scheme", scheme)
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(context: Context, url: String, message_id: String?, action_id: String?, types: Int?) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("url", url)
            intent.putExtra("message_id", message_id)
            intent.putExtra("action_id", action_id)
            intent.putExtra("message_types", types)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openPush(context: Context, conetnt: String) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("content", conetnt)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openAuthRefresh(context: Context, isAuthRefresh: Boolean, authMessage: String? = null) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra(IS_AUTH_REFRESH, isAuthRefresh)
            intent.putExtra(AUTH_MESSAGE, authMessage)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }

    }


}
