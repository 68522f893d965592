/*
 * Hosts the home screen. It sets up top-bar buttons, a country picker, a ViewPager of
 * KindV2Fragment pages with a MagicIndicator, and a bottom corner banner. Room config is requested
 * from onViewCreated when no cached tabs exist, and again on every onResume and whenever the
 * fragment is shown. Each successful response replaces LiveConfig, updates the TabData singleton,
 * caches itself in preferences, and then drives the upgrade check, mission sheets, effect level,
 * banners and, once, the tab build. The common preferences keep the per-user throttling state for
 * the country selection, splash list, rating sheet, aristocracy sheet and upgrade prompts, and
 * EventBus carries global dialog events in and refresh events out.
 */
package com.global.base.home

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.RoomEventInstance
import com.global.base.download.Downloader
import com.global.base.download.LottiePreloadManager
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.home.indicater.HomeNavigatorAdapterV2
import com.global.base.home.sheet.HabiScoreSheet
import com.global.base.home.sheet.MissionSecondSheet
import com.global.base.home.sheet.MissionSheet
import com.global.base.home.sheet.NowadaysAristocracySheet
import com.global.base.home.sheet.SelectCountryV2Sheet
import com.global.base.json.live.ActivityEnterJson
import com.global.base.json.live.AppScoreJson
import com.global.base.json.live.KindJson
import com.global.base.json.live.ScoreSheetJson
import com.global.base.json.live.TabJson
import com.global.base.utils.DateUtils
import com.global.base.utils.SVGAUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.base.BaseTabFragment
import com.global.live.common.HiyaConstants
import com.global.live.common.LiveConfigHelper
import com.global.live.event.RefreshKindEvent
import com.global.live.push.event.GlobalDialogEvent
import com.global.live.ui.live.event.UpdateLiveConfigEvent
import com.global.live.utils.HiyaUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.TabData
import com.global.live.widget.AnimDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import java.util.Objects

class HomeTabV3Fragment : BaseTabFragment() {

    /**
     * Lets config() repaint the country icon from the current selection only on its first
     * successful response for this fragment instance.
     */
    var isSetCountryData = false
    /**************************main launch*****************************/
    private var isInit = false
    /**
     * Set by checkUpgrade so the upgrade prompts are evaluated at most once per fragment, and
     * cleared again after a failed config request so a later response can re-check.
     */
    private var isCheckUpgrade = false
    /**
     * Assigned by MyV2PagerAdapter.getItem for the page whose tab_id equals the main tab id;
     * config() asks it to refresh its banner only while it is added.
     */
    var mainKindFragment: KindV2Fragment? = null
    /**
     * Last rating sheet created; showScoreSheet skips creating another one while this one is still
     * added.
     */
    var scoreSheet: HabiScoreSheet? = null
    var navBarHeight = UIPxUtils.navBarHeight

    companion object {
        fun newInstance(): HomeTabV3Fragment {
            return HomeTabV3Fragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_live).setOnClickListener {
            // A null or 0 room id both mean the user has no room of their own, so the create-room
            // callback runs instead; because of the safe call, nothing opens if openCreateRoom is
            // unset. The click is logged either way.
            if (LiveConfig.getLiveConfig().user_create_room_id != null && LiveConfig.getLiveConfig().user_create_room_id != 0L) {
                HiyaBase.openRoomUtilsOpenRoom(
                    context,
                    LiveConfig.getLiveConfig().user_create_room_id ?: 0L,
                    "host_enter"
                )
            } else {
                HiyaBase.openCreateRoom?.invoke(requireContext())
            }
            val params = HashMap<String, Any?>()
            params["mid"] = HiyaBase.getMid()
            params["version"] = "new"
            liveEvent(requireContext(), "click", "my_room_icon", params)
        }
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            val params = HashMap<String, Any?>()
            liveEvent(requireContext(), "click", "search_btn", params)
            LiveSearchActivity.open(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.iv_cup).setOnClickListener {
            val params = HashMap<String, Any?>()
            liveEvent(requireContext(), "click", "rank_btn", params)
            HiyaBase.openActivityByUrl(
                requireContext(),
                LiveConfig.getLiveConfig().web_url_config?.core_rank_url
            )
        }

        // With cached tabs that are not yet built, the pager is built right away; otherwise
        // config() is requested and its response builds the tabs once the server returns them.
        if (!TabData.getSquare_tabs_v2().isNullOrEmpty() && !isInit) {
            initTabs()
        } else {
            config()
        }
        fetchSplash()
        // The selection list in TabData is cleared and then refilled from the JSON array saved
        // under key_home_select_country, so entries from an earlier view do not pile up.
        var strCache = AppInstances.getCommonPreference()
            .getString("key_home_select_country", "")
        TabData.getSelect_country()?.clear()
        if (isNNNEmpty(strCache)) {
            val arr = JSON.parseArray(strCache, KindJson::class.java)
            TabData.getSelect_country()?.addAll(arr)
        }
        // When nothing was restored, the first entry of the server country tab becomes the
        // selection and its image is shown; when that list is empty too, the selection stays empty
        // and setCountryData leaves the icon untouched.
        if (!TabData.getSelect_country().isNullOrEmpty()) {
            setCountryData()
        } else {
            if (isNNNEmpty(TabData.getCountry_tab()?.list)) {
                requireView().findViewById<WebImageView>(R.id.wiv_country)
                    .setImageURI(TabData.getCountry_tab()?.list?.get(0)?.url)
                TabData.getSelect_country()?.add(TabData.getCountry_tab()?.list?.get(0)!!)
            }
            setCountryData()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_country).setOnClickListener {
            // The second element of getLocationOnScreen is the pager's top y on screen, and it is
            // passed to the sheet as its position argument.
            val rvLocation = IntArray(2)
            requireView().findViewById<ViewPager>(R.id.viewpager)
                .getLocationOnScreen(rvLocation)
            val sheet = SelectCountryV2Sheet(requireActivity(), rvLocation[1])
            sheet.showOption()
            sheet.setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                // When the sheet starts to close, the possibly edited selection is saved to
                // preferences, broadcast as a RefreshKindEvent with notify false, and shown on the
                // icon if it is not empty.
                override fun startDismiss() {
                    val strCache = JSON.toJSONString(TabData.getSelect_country())
                    AppInstances.getCommonPreference().edit().putString(
                        "key_home_select_country", strCache
                    ).apply()
                    EventBus.getDefault()
                        .post(
                            RefreshKindEvent(
                                0,
                                0,
                                TabData.getSelect_country(),
                                notify = false
                            )
                        )
                    if (isNNNEmpty(TabData.getSelect_country())) {
                        setCountryData()
                    }
                }

                override fun cancel() {

                }

                override fun dismiss() {
                    // The arrow is turned to 180 degrees while the sheet is open and back to 0
                    // when it is dismissed.
                    requireView().findViewById<ImageView>(R.id.iv_arrow_home).setRotation(
                        0f
                    )
                }
            })
            requireView().findViewById<ImageView>(R.id.iv_arrow_home).setRotation(
                180f
            )
        }
        // Top padding equal to the status bar height keeps the content below the status bar.
        requireView().findViewById<LinearLayout>(R.id.ll_content).setPadding(
            0, StatusBarHeightUtil.getStatusBarHeight(
                this.context
            ), 0, 0
        )
    }

    /**
     * Shows the image of the first selected country; an empty or null selection leaves the icon as
     * it is.
     */
    fun setCountryData() {
        if (isNNNEmpty(TabData.getSelect_country()) && (TabData.getSelect_country()?.size ?: 0) > 0) {
            requireView().findViewById<WebImageView>(R.id.wiv_country)
                .setImageURI(TabData.getSelect_country()?.get(0)?.url)
        }
    }

    var isSelect = true

    private fun initTabs() {
        // Marked first so that a config response arriving later does not start a second build.
        isInit = true
        HiyaBase.setIsFirstConfig(false)

        // Copies the tabs in server order and records the index of the main tab. If no tab
        // matches, index stays 0 and the current tab id is not set here.
        val tabs = ArrayList<TabJson>()
        var index = 0
        TabData.getSquare_tabs_v2()?.forEachIndexed { i, tabJson ->
            if (tabJson.tab_id == TabData.getMain_tab_id_v2()) {
                TabData.setCurTabId(TabData.getMain_tab_id_v2())
                index = i
            }
            tabs.add(tabJson)
        }
        // In right-to-left layouts the tabs are shown reversed and the index is mirrored. For
        // example, with 4 tabs and the main tab at i = 1, index becomes 4 - 1 - 1 = 2.
        // MyV2PagerAdapter mirrors positions the same way, so page 2 still holds the main tab.
        if (HiyaBase.isRtl()) {
            tabs.reverse()
            index = tabs.size - index - 1
        }
        // The navigator adapter gets the display-ordered list, so indicator titles line up with
        // pager positions.
        navigatorAdapter = HomeNavigatorAdapterV2(tabs)
        navigatorAdapter!!.registerViewPager(requireView().findViewById(R.id.viewpager))
        val navigator = CommonNavigator(context)
        navigator.isAdjustMode = false
        navigator.adapter = navigatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.indicator)
            .setNavigator(navigator)
        requireView().findViewById<ViewPager>(R.id.viewpager)
            .setAdapter(MyV2PagerAdapter(childFragmentManager))
        // Keeps up to 3 pages on each side of the current one alive; pages farther away are
        // destroyed by the FragmentStatePagerAdapter, which keeps their saved state.
        requireView().findViewById<ViewPager>(R.id.viewpager).setOffscreenPageLimit(3)
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                requireView().findViewById<MagicIndicator>(R.id.indicator)
                    .onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // The captured tabs list is in display order (reversed for right-to-left), so position
            // indexes it directly when recording the current tab id and type in TabData; a null
            // tab_type is stored as 0.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<MagicIndicator>(R.id.indicator)
                    .onPageSelected(position)
                TabData.setCurTabId(tabs[position].tab_id)
                TabData.setCurTabType(tabs[position].tab_type ?: 0)
            }

            override fun onPageScrollStateChanged(state: Int) {
                requireView().findViewById<MagicIndicator>(R.id.indicator)
                    .onPageScrollStateChanged(state)
            }
        })
        // The page listener is registered before this call, so the move to the main tab also
        // reaches the indicator and TabData.
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(
            index
        )
    }

    /** 全局浮层  */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    fun eventGlobalDialog(event: GlobalDialogEvent) {
        // Events that arrive while the fragment is not resumed are dropped, so the dialog only
        // appears over the visible home screen. The content must be a JSON object, or the
        // JSONObject constructor throws JSONException as declared. Only style 1 is handled: a
        // cover image that opens url and closes the dialog when tapped, plus a visible close
        // button; taps outside do not dismiss it.
        if (!isResumed) {
            return
        }
        val content = event.content
        val jsonObj = JSONObject(content)
        val style = jsonObj.optInt("style")
        if (style == 1) {
            val cover = jsonObj.optString("cover")
            val url = jsonObj.optString("url")
            // show 插屏弹窗 并打开url
            val dialog = AnimDialog(requireContext())
            dialog.setContentView(R.layout.dialog_live_banner)
            val wivCover = dialog.findViewById<WebImageView>(R.id.wiv_cover)
            wivCover.setImageURI(cover)
            wivCover.setOnClickListener {
                HiyaBase.openActivityByUrl(requireContext(), url)
                dialog.dismiss()
            }
            val close = dialog.findViewById<ImageView>(R.id.iv_close)
            close.visibility = View.VISIBLE
            close.setOnClickListener { dialog.dismiss() }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * 获取Splash动效
     **/
    private fun fetchSplash() {
        // The splash list from the server is cached under spash_data as a JSON string, or as JSON
        // of an empty string when the list is missing. Each entry is then pre-downloaded according
        // to splash_type: 0 loads static_url_long, 1 downloads the effect URL together with its
        // sound, and any other type is skipped. Download callbacks do nothing, and request errors
        // are shown as a toast.
        baseLiveApi.liveSplash()
            .subscribe({ json ->
                if (json?.list != null) {
                    AppInstances.getCommonPreference().edit().putString(
                        "spash_data",
                        JSON.toJSONString(json.list)
                    ).apply()
                } else {
                    AppInstances.getCommonPreference().edit().putString(
                        "spash_data",
                        JSON.toJSONString("")
                    ).apply()
                }
                json?.let { effect ->
                    effect.list?.let {
                        for (i in it) {
                            if (i.splash_type == 0) {
                                Downloader().also { dl ->
                                    dl.isSplash = true
                                }.loadAssetFromURL(
                                    i.static_url_long,
                                    object : SVGAUtil.OnDownloadComplete {
                                        override fun onComplete(uri: String) {

                                        }

                                        override fun onError() {

                                        }
                                    })
                            } else if (i.splash_type == 1) {
                                Downloader().also { dl ->
                                    dl.isSplash = true
                                }.downloadAssets(
                                    i.getEffect_url(),
                                    i.sound,
                                    object : Downloader.OnDownloadCompleteListener {
                                        override fun onComplete(images: String, mall: String?) {

                                        }

                                        override fun onError() {

                                        }
                                    })
                            }
                        }
                    }
                }
            }) { throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
    }

    override fun onResume() {
        super.onResume()
        // Config is refreshed on every resume so LiveConfig, banners and prompts follow server
        // changes.
        config()
        // The rating options are requested only when stayRoomTime is at least 180000, and the
        // sheet is shown only when the response has show true. Errors are ignored.
        if (RoomEventInstance.getInstance()
                .stayRoomTime >= 180000
        ) {
            mainThread(baseLiveApi.market_remark_options())
                .subscribe({
                    if (it?.show == true) {
                        showScoreSheet(it)
                    }
                }, {

                })
        }
    }


    override fun onPause() {
        super.onPause()
        // Closes the sheet with id_chang_home_town_sheet if it is currently attached to the
        // activity, so it does not stay open over another screen.
        BaseParentSheet.getSheetView(
            context as Activity,
            R.id.id_chang_home_town_sheet
        )?.dismiss()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden-state changes are not delivered to child fragments automatically, so they are
        // forwarded to every page fragment here. Any exception in this block is swallowed, so the
        // config refresh below still runs.
        try {
            if (isAdded) {
                childFragmentManager.fragments.forEach {
                    it.onHiddenChanged(hidden)
                }
                if (hidden) {
                    BaseParentSheet.getSheetView(
                        context as Activity,
                        R.id.id_chang_home_town_sheet
                    )?.dismiss()
                }
            }
        } catch (ex: Exception) {
        }
        if (!hidden) {
            config()
        }
    }

    /*************************************MAIN CONFIG***************************************/
    private fun config() {
        // The request body describes the device. screen_px is the pixel count width times height,
        // for example 1080 * 2400 = 2592000, and os_version is the SDK integer.
        val body = JSONObject()
        body.put("total_mem", HiyaUtils.totalMem)
        body.put("start_dur", HiyaUtils.start_dur)
        body.put("screen_px", UIUtils.getScreenWidth() * UIUtils.getScreenHeight())
        body.put("screen_dpi", UIUtils.screen_dpi)
        body.put("os_version", Build.VERSION.SDK_INT)
        mainThread(baseLiveApi.roomConfig(body))
            .compose(bindUntilEvent())
            .subscribe({ json ->
                json.assets_list = LiveConfig.getLiveConfig().assets_list
                json.assets_list_when_in_use = LiveConfig.getLiveConfig().assets_list_when_in_use
                LiveConfig.setLiveConfig(json)
                TabData.setCountry_tab(json.country_tab)
                if (!isSetCountryData) {
                    setCountryData()
                    isSetCountryData = true
                }
                // Posted after LiveConfig is replaced, so subscribers read the new values.
                EventBus.getDefault().post(UpdateLiveConfigEvent())
                checkUpgrade()
                checkMission()
                // The whole response is cached as JSON in the default shared preferences under
                // LiveConfigHelper.CACHE_NAME_LIVE.
                PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(
                        LiveConfigHelper.CACHE_NAME_LIVE,
                        JSON.toJSONString(json)
                    )
                    .apply()
                // Tabs are built here only if they were never built and the new config has tabs.
                // Tabs already in TabData are preferred; otherwise the non-null tabs, main tab id
                // and country tab are copied from the response first.
                if (!LiveConfig.getLiveConfig().getSquare_tabs_v2()
                        .isNullOrEmpty() && !isInit
                ) {
                    if (!TabData.getSquare_tabs_v2()
                            .isNullOrEmpty()
                    ) {
                        initTabs()
                    } else {
                        TabData.setSquare_tabs_v2(ArrayList())
                        json.getSquare_tabs_v2()?.forEach {
                            if (it != null) {
                                TabData.getSquare_tabs_v2()?.add(it)
                            }
                        }
                        TabData.setMain_tab_id_v2(json.main_tab_id_v2)
                        TabData.setCountry_tab(json.country_tab)
                        initTabs()
                    }
                }
                LottiePreloadManager.updateMainTabPost(context)
                // The effect level is chosen only while it is still 0. If device_level is 3, it
                // becomes 3 and is saved under key_effect_level. Otherwise it becomes 2 in memory
                // only, so the next launch decides again. A nonzero level is never changed here.
                if (json.device_level == 3 && HiyaConstants.EFFECT_LEVEL == 0) {
                    HiyaConstants.EFFECT_LEVEL = 3
                    AppInstances.getCommonPreference().edit()
                        .putInt("key_effect_level", HiyaConstants.EFFECT_LEVEL).apply()
                } else if (HiyaConstants.EFFECT_LEVEL == 0) {
                    HiyaConstants.EFFECT_LEVEL = 2
                }
                // The bottom banner is refreshed on every config; the main page banner is
                // refreshed only while that fragment is attached.
                setBottomBanner()
                if(mainKindFragment?.isAdded==true) {
                    mainKindFragment?.refreshBanner()
                }
            }) { throwable ->
                checkUpgrade()
                // On failure, the upgrade check runs against the LiveConfig already held, and then
                // the flag is cleared so the next successful config runs the check again.
                isCheckUpgrade = false
            }
    }


    /**
     * Fetches the corner banners. An empty or missing list hides fl_banner. A list with the same
     * size as the shown data that contains all of its items counts as unchanged and keeps the
     * current adapter, so a reorder alone does not reset the banner. Any other list installs a
     * fresh adapter, attaches indicator_1 (visible only when there is more than one item, and
     * INVISIBLE so it keeps its space otherwise), and then loads the data with setDatas. Errors
     * are ignored.
     */
    private fun setBottomBanner() {
        val observable = baseLiveApi.cornerBannerList()
            .compose(bindUntilEvent())
        mainThread(observable)
            .subscribe({
                val list: java.util.ArrayList<ActivityEnterJson>? =
                    it?.corner_banners_v2
                if (!list.isNullOrEmpty()) {
                    var needSet = true
                    val banner = requireView()
                        .findViewById<Banner<ActivityEnterJson, BannerAdapter<ActivityEnterJson, *>>>(R.id.banner_1)
                    val adapter = banner.adapter
                    if (adapter != null && list.size == adapter.mDatas.size) {
                        // Same banners already shown, keep the current adapter
                        if (list.containsAll(adapter.mDatas as ArrayList<ActivityEnterJson>)) {
                            needSet = false
                        }
                    }
                    if (needSet) {
                        requireView().findViewById<FrameLayout>(R.id.fl_banner)
                            .setVisibility(View.VISIBLE)
                        banner.setAdapter(HomeBottomBannerAdapter(ArrayList<ActivityEnterJson>()))
                        banner.setIndicator(requireView().findViewById<CircleIndicator>(R.id.indicator_1), false)
                        if (list.size > 1) {
                            requireView().findViewById<CircleIndicator>(R.id.indicator_1)
                                .setVisibility(View.VISIBLE)
                        } else {
                            requireView().findViewById<CircleIndicator>(R.id.indicator_1)
                                .setVisibility(View.INVISIBLE)
                        }
                        banner.setDatas(list)
                    }
                    requireView().findViewById<FrameLayout>(R.id.fl_banner)
                        .setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.fl_banner)
                        .setVisibility(View.GONE)
                }
            }, {

            })
    }


    /**
     * Rules kept by the rating sheet, using the record under KEY_SCORE_EVENT: a badScore record,
     * times at 3 or more, or a show within the last 30 days blocks it. So does a true
     * isFirstSheetShow or a score sheet that is still added. For example, a record with times 2
     * and last_time 31 days ago shows the sheet and saves times 3, after which it never shows
     * again. Without a record, a new one with times 1 is saved and the sheet is shown.
     */
    private fun showScoreSheet(it: ScoreSheetJson) {
        var appScore: AppScoreJson?
        val scoreStr = AppInstances.getCommonPreference().getString(
            AppInstances.KEY_SCORE_EVENT, ""
        )
        if (isNNNEmpty(scoreStr)) {
            appScore = MoshiUtils.parseObject(scoreStr!!, AppScoreJson::class.java)
            if (appScore?.badScore == true) {
                return
            }
            if ((appScore?.times ?: 0) >= 3) {
                return
            }
            // at most once every 30 days
            if ((appScore?.last_time
                    ?: 0L) > 0L && System.currentTimeMillis() - (appScore?.last_time ?: 0L) < 30L * 24 * 60 * 60 * 1000
            ) {
                return
            }
            if (!isFirstSheetShow) {
                if (scoreSheet?.isAdded == true) {
                    return
                }
                scoreSheet = HabiScoreSheet(requireActivity(), it)
                scoreSheet!!.showOption()
                if (appScore?.times == null) {
                    appScore?.times = 1
                } else {
                    appScore.times = appScore.times!! + 1
                }
                appScore?.last_time = System.currentTimeMillis()
                AppInstances.getCommonPreference().edit()
                    .putString(
                        AppInstances.KEY_SCORE_EVENT,
                        MoshiUtils.toJSONString(appScore)
                    )
                    .apply()
            }
        } else {
            if (!isFirstSheetShow) {
                if (scoreSheet?.isAdded == true) {
                    return
                }
                appScore = AppScoreJson()
                appScore.times = 1
                appScore.last_time = System.currentTimeMillis()
                AppInstances.getCommonPreference().edit()
                    .putString(
                        AppInstances.KEY_SCORE_EVENT,
                        MoshiUtils.toJSONString(appScore)
                    )
                    .apply()
                scoreSheet = HabiScoreSheet(requireActivity(), it)
                scoreSheet!!.showOption()
            }
        }
    }

    /**
     * True while an aristocracy request or its sheet is active. It is reset when the sheet starts
     * dismissing, when no sheet is shown, or when the request fails, so aristocracyInfo does not
     * start a second one.
     */
    var isLoadAristocracy = false
    /**
     * Runs only for logged-in users. The preference holds a JSON object that maps each user id
     * string to the time of that user's last fetch, and a stored value of -1 disables the feature
     * entirely. A missing entry reads as 0, so the fetch happens. A negative stored time, or one
     * that areSameDayGMT3 finds on the same day as now, skips it.
     */
    fun aristocracyInfo() {
        if (isLoadAristocracy) return
        if (HiyaBase.isLogin(context)) {
            val json = AppInstances.getCommonPreference()
                .getString("key_nowadays_aristocracy_new", null)
            var ret: JSONObject? = null
            if (TextUtils.equals("-1", json)) {
                return
            }
            if (json != null) {
                ret = JSON.parseObject(json)
            }
            val recordTime = ret?.optLong(HiyaBase.getId().toString()) ?: 0L
            if (recordTime >= 0 && !DateUtils.areSameDayGMT3(
                    recordTime,
                    System.currentTimeMillis()
                )
            ) {
                isLoadAristocracy = true
                val observable = baseLiveApi.liveAristocracyInfo()
                    .compose(bindUntilEvent())
                mainThread(observable)
                    .progressSubscribe({
                        // The fetch time is recorded before the response is checked, so the
                        // throttle applies even when no sheet is shown; the sheet appears only
                        // when backcoin_can is 1.
                        if (ret == null) {
                            ret = JSONObject()
                        }
                        ret?.put(HiyaBase.getId().toString(), System.currentTimeMillis())
                        AppInstances.getCommonPreference().edit().putString(
                            "key_nowadays_aristocracy_new", ret?.toString()
                        ).apply()
                        if (it != null && it.backcoin_can == 1) {
                            val sheet = NowadaysAristocracySheet(requireActivity(), it)
                            sheet.showOption()
                            sheet.setOnSheetDismissListener(object :
                                BaseParentSheet.OnSheetDismissListener {
                                override fun startDismiss() {
                                    isLoadAristocracy = false
                                }

                                override fun cancel( ) {

                                }

                                override fun dismiss() {

                                }
                            })

                        } else {
                            isLoadAristocracy = false
                        }
                    }, false, { isLoadAristocracy = false })
            }
        }
    }

    /**
     * Kept so a second response does not stack a mission sheet on top of one that is still
     * showing.
     */
    var missionSheet: MissionSheet? = null
    var missionSecondSheet: MissionSecondSheet? = null
    /**
     * The first-mission flag takes precedence: the second-mission sheet is requested only when
     * user_mission_first is not true. Both use the same request, and errors are shown as a toast.
     */
    private fun checkMission() {
        //打开第一条新人福利
        if (LiveConfig.getLiveConfig().user_mission_first == true) {
            mainThread(baseLiveApi.liveMissionActi())
                .subscribe({
                    if (missionSheet?.isShowing == true) {
                        return@subscribe
                    }
                    missionSheet = MissionSheet(requireActivity(), it!!)
                    missionSheet!!.showOption()
                }) { throwable ->
                    ToastUtil.showLENGTH_SHORT(throwable)
                }
        } else if (LiveConfig.getLiveConfig().user_mission_second
            == true
        ) {
            mainThread(baseLiveApi.liveMissionActi())
                .subscribe({
                    if (missionSecondSheet?.isShowing == true) {
                        return@subscribe
                    }
                    missionSecondSheet = MissionSecondSheet(requireActivity(), it!!)
                    missionSecondSheet!!.showOption()
                }) { throwable -> ToastUtil.showLENGTH_SHORT(throwable) }
        }
    }

    /**************************UPGRADE*****************************/
    private fun checkUpgrade() {
        // Checks run in this order, and the first match wins. A forced custom upgrade needs type 1
        // and upgrade_ver equal to the installed version name. A forced common upgrade needs type
        // 1 and checkNeedUpdate. An optional custom upgrade needs a matching version that was not
        // yet prompted, as stored under key_target_version. An optional common upgrade needs
        // checkNeedUpdate and a version not yet prompted, as stored under key_new_version.
        // showUpgrade saves the version it shows, so optional prompts appear once per version,
        // while forced ones appear on every check.
        if (isCheckUpgrade) return
        isCheckUpgrade = true
        if (LiveConfig.getLiveConfig().getUpgrade_custom()
                ?.getType() == 1 && Objects.equals(
                BaseApplication.getVersionName(),
                LiveConfig.getLiveConfig().getUpgrade_custom()
                    ?.upgrade_ver
            )
        ) {
            showUpgrade(true, true)
            return
        }
        if (LiveConfig.getLiveConfig().getUpgrade_common()
                ?.type == 1 && TBUtils.checkNeedUpdate(
                LiveConfig.getLiveConfig().getUpgrade_common()
                    ?.getUpgrade_ver()
            )
        ) {
            showUpgrade(false, true)
            return
        }
        val latestVer = AppInstances.getCommonPreference().getString("key_new_version", "")
        val lastCustomVer =
            AppInstances.getCommonPreference().getString("key_target_version", "")
        if (Objects.equals(
                BaseApplication.getVersionName(),
                LiveConfig.getLiveConfig().getUpgrade_custom()
                    ?.upgrade_ver
            ) && !Objects.equals(
                lastCustomVer,
                LiveConfig.getLiveConfig().getUpgrade_custom()
                    ?.upgrade_ver
            )
        ) {
            showUpgrade(true)
        } else if (TBUtils.checkNeedUpdate(
                LiveConfig.getLiveConfig().getUpgrade_common()
                    ?.getUpgrade_ver()
            ) && !Objects.equals(
                latestVer,
                LiveConfig.getLiveConfig().getUpgrade_common()
                    ?.getUpgrade_ver()
            )
        ) {
            showUpgrade(false)
        }
    }


    /**
     * Reads text, image and version from the custom or common block, saves the version as
     * prompted, and logs the show event with type 1 for forced and 2 for optional. In forced mode
     * the cancel button exits by finishing the activity, confirm leaves the dialog open, and back
     * does not cancel it. In optional mode both buttons close the dialog and only outside taps are
     * ignored.
     */
    private fun showUpgrade(isCustom: Boolean, isForce: Boolean = false) {
        val text: String
        val imgUrl: String
        var upgradeVer: String? = ""
        if (isCustom) {
            text = LiveConfig.getLiveConfig().getUpgrade_custom()?.text ?: ""
            imgUrl = LiveConfig.getLiveConfig().getUpgrade_custom()?.image_url ?: ""
            upgradeVer = LiveConfig.getLiveConfig().getUpgrade_custom()?.upgrade_ver ?: ""
            AppInstances.getCommonPreference().edit()
                .putString("key_target_version", upgradeVer).apply()
        } else {
            text = LiveConfig.getLiveConfig().getUpgrade_common()?.text ?: ""
            imgUrl = LiveConfig.getLiveConfig().getUpgrade_common()?.image_url ?: ""
            upgradeVer = LiveConfig.getLiveConfig().getUpgrade_common()?.upgrade_ver ?: ""
            AppInstances.getCommonPreference().edit()
                .putString("key_new_version", upgradeVer).apply()
        }
        val rets = HashMap<String, Any?>()
        rets["ver"] = upgradeVer
        rets["type"] = if (isForce) 1 else 2
        liveEvent(requireContext(), "show", "upgrade_popup", rets)
        val dialog = AnimDialog(requireContext())
        dialog.setContentView(R.layout.dialog_app_upgrade)
        dialog.findViewById<TextView>(R.id.dialog_msg).text = text
        dialog.findViewById<WebImageView>(R.id.wiv_top).setImageURI(imgUrl)
        val cancel = dialog.findViewById<TextView>(R.id.dialog_cancel)
        cancel.text = if (isForce) cancel.getResources().getString(R.string.Exit_Hiya) else cancel.getResources().getString(
            R.string.cancel
        )
        cancel.setOnClickListener {
            if (isForce) {
                activity?.finish()
            } else {
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener {
            // Opens the app store page; in forced mode the dialog stays so the user cannot get
            // past it.
            TBUtils.startGooglePlayStore(context)
            if (!isForce) {
                dialog.dismiss()
            }
        }
        if (isForce) {
            dialog.setCancelable(false)
        } else {
            dialog.setCanceledOnTouchOutside(false)
        }
        dialog.show()
    }

    /**************************main ui***************************/
    var navigatorAdapter: HomeNavigatorAdapterV2? = null


    /**
     * Creates one KindV2Fragment per tab in TabData, mirroring positions in right-to-left layouts
     * to match initTabs. Each tab JSON remembers its chosen kind in curKindId, so pages rebuilt
     * after destruction reopen on the same kind. getItem can run again for a recreated page, and
     * mainKindFragment then points at the newest instance.
     */
    inner class MyV2PagerAdapter : FragmentStatePagerAdapter {

        constructor(fm: FragmentManager) : super(fm)

        override fun getItem(position: Int): Fragment {
            var kindId = 0
            if (HiyaBase.isRtl()) {
                // Position is mirrored: with 4 tabs, position 0 reads index 3 and position 3 reads
                // index 0.
                val json =
                    TabData.getSquare_tabs_v2()?.get(
                        TabData.getSquare_tabs_v2()?.size!! - position - 1
                    )
                kindId = if (isNNNEmpty(json?.list)) json?.list?.get(0)?.kind_id ?: 0 else 0
                // A curKindId of 0 means no kind was chosen yet, so it is seeded with the first
                // list entry's kind_id (0 for an empty list) and written back to the tab JSON. A
                // nonzero value is kept as it is.
                kindId = if (json != null && json.curKindId == 0) {
                    json.curKindId = kindId
                    kindId
                } else {
                    json?.curKindId ?: 0
                }
                return KindV2Fragment.newInstance(json?.tab_id ?: 0).also { kind ->
                    if (json != null && json.tab_id == TabData.getMain_tab_id_v2()) {
                        mainKindFragment = kind
                    }
                    // kindJson is set to the list entry whose kind_id matches; if several match,
                    // the last one wins, and if none match it is left unset.
                    json?.list?.forEach {
                        if (kindId == it.kind_id) {
                            kind.kindJson = it
                        }
                    }
                    kind.kind_id = kindId
                    kind.tab_id = json?.tab_id
                    kind.tabJson = json
                }
            } else {
                val json = TabData.getSquare_tabs_v2()?.get(position)
                kindId = if (isNNNEmpty(json?.list)) json?.list?.get(0)?.kind_id ?: 0 else 0
                // Same seeding as the right-to-left branch, with position used directly as the tab
                // index.
                kindId = if (json != null && json.curKindId == 0) {
                    json.curKindId = kindId
                    kindId
                } else {
                    json?.curKindId ?: 0
                }
                return KindV2Fragment.newInstance(json?.tab_id ?: 0).also { kind ->
                    if (json != null && json.tab_id == TabData.getMain_tab_id_v2()) {
                        mainKindFragment = kind
                    }
                    json?.list?.forEach {
                        if (kindId == it.kind_id) {
                            kind.kindJson = it
                        }
                    }
                    kind.kind_id = kindId
                    kind.tab_id = json?.tab_id
                    kind.tabJson = json
                }
            }
        }

        override fun getCount(): Int {
            // Read from TabData on each call, so the count follows the live tab list; it is 0
            // while that list is null.
            return TabData.getSquare_tabs_v2()?.size ?: 0
        }
    }


}
