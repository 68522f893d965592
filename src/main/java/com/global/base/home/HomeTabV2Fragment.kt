/*
 * Builds the home tab: a header with flag, search, rank and own-room buttons, a collapsing app bar
 * whose header fades as it scrolls, a top banner, a corner banner and a ViewPager of tab pages
 * driven by a magic indicator. Most data comes from config(), which replaces LiveConfig.liveConfig
 * with the room-config response, caches it, fills TabData and then drives tab building, both
 * banners, the upgrade check and the mission check. TabData is shared state: initTabs and the
 * pager adapter both read its square tab list, and the page listener writes the current tab id and
 * type that the pull-to-refresh event later carries. Handlers marked @Subscribe show a global
 * dialog and start a refresh, and onResume may request a rating sheet.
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
import com.global.base.json.live.AristocracyInfoJson
import com.global.base.json.live.CornerBannerListJson
import com.global.base.json.live.KindJson
import com.global.base.json.live.LiveBannerJson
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
import com.global.live.base.HomeRoomRefreshEvent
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
import com.global.live.widget.fillet.RatioLayout
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.google.android.material.appbar.AppBarLayout
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import rx.Observable

/**
 * Fix the banner widget's generic parameters so findViewById can be typed: the top banner holds
 * LiveBannerJson items and the corner banner holds ActivityEnterJson items.
 */
private typealias HomeBanner = Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, *>>
private typealias CornerBanner = Banner<ActivityEnterJson, BannerAdapter<ActivityEnterJson, *>>

class HomeTabV2Fragment : BaseTabFragment() {
    companion object {
        /**
         * Takes no arguments; every page reads its state from the shared TabData and LiveConfig
         * objects, not from fragment arguments.
         */
        fun newInstance(): HomeTabV2Fragment {
            return HomeTabV2Fragment()
        }
    }

    // Created in initTabs from the ordered tab list and registered with the ViewPager; stays null
    // until tabs are built.
    var navigatorAdapter: HomeNavigatorAdapterV2? = null
    // Set at the start of initTabs; onViewCreated and config's success path both check it so the
    // pager and indicator are built at most once per fragment instance.
    private var isInit = false
    // Kept so a second mission response does not open another sheet while this one is showing.
    var missionSheet: MissionSheet? = null
    // Kept so showScoreSheet returns early while a rating sheet is still added.
    var scoreSheet: HabiScoreSheet? = null
    var missionSecondSheet: MissionSecondSheet? = null

    // Makes checkUpgrade run once per fragment instance, although config() calls it on every
    // success and every failure.
    private var isCheckUpgrade = false
    // Read once when the fragment is constructed and added to the refresh layout's bottom margin
    // in onViewCreated.
    var navBarHeight: Int = UIPxUtils.navBarHeight

    var isSelect = true


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_home_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every click logs my_room_icon with mid and version "new", whichever branch runs. A
        // stored room id of null or 0 leads to the create flow; the create callback is invoked
        // with ?., so it does nothing when unset.
        requireView().findViewById<ImageView>(R.id.iv_live).setOnClickListener {
            //如果有房间ID则跳转到房间 没有房间ID则跳转到创建房间流程
            if (LiveConfig.liveConfig.user_create_room_id != null && LiveConfig.liveConfig.user_create_room_id != 0L) {
                // The elvis to 0L only satisfies the nullable type; the check above already
                // excludes null and 0.
                HiyaBase.openRoomUtilsOpenRoom(
                    context,
                    LiveConfig.liveConfig.user_create_room_id ?: 0L,
                    "host_enter"
                )
            } else {
                HiyaBase.openCreateRoom?.invoke(requireContext())
            }


            val liveMap = HashMap<String, Any?>()
            liveMap.put("mid", HiyaBase.getMid())
            liveMap.put("version", "new")
            liveEvent(requireContext(), "click", "my_room_icon", liveMap)
        }
        requireView().findViewById<ImageView>(R.id.iv_home_logo).setOnClickListener {
        }
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {

            val liveMap = HashMap<String, Any?>()
            liveEvent(requireContext(), "click", "search_btn", liveMap)
            LiveSearchActivity.open(requireContext())
        }
        requireView().findViewById<ImageView>(R.id.iv_cup).setOnClickListener {
            val liveMap = HashMap<String, Any?>()
            liveEvent(requireContext(), "click", "rank_btn", liveMap)
            // The rank URL comes from the current config's web_url_config and may be null when the
            // config has none.
            HiyaBase.openActivityByUrl(
                requireContext(),
                LiveConfig.liveConfig.web_url_config?.core_rank_url
            )
        }
        // Builds tabs at once from cached TabData when it already has tabs and they are not built
        // yet; otherwise asks the server through config(). onResume also calls config() after
        // this, so on a cold start the config request goes out from both places.
        if (TabData.getSquare_tabs_v2() != null) {
            if (TabData.getSquare_tabs_v2()!!.isNotEmpty() && !isInit) {
                initTabs()
            } else {
                config()
            }
        } else {
            config()
        }

        // Runs on every view creation, so splash assets are re-cached each time the view is
        // rebuilt.
        fetchSplash()

        // Restores the countries picked in SelectCountryV2Sheet from their JSON in preferences;
        // the shared list is cleared first so entries do not pile up across view recreations.
        var select_str =
            AppInstances.getCommonPreference().getString("key_home_select_country", "")
        TabData.getSelect_country()?.clear()
        if (select_str.isNNNEmpty()) {
            var select_temp = JSON.parseArray(select_str, KindJson::class.java)
            TabData.getSelect_country()?.addAll(select_temp!!)
        }

        // With nothing saved, falls back to the first entry of the server country tab: its flag is
        // shown and it is added to the selection so setCountryData shows it. This fallback is not
        // written back to preferences; only the sheet's startDismiss does that.
        if (TabData.getSelect_country() != null && TabData.getSelect_country()!!.isNotEmpty()) {
            setCountryData()
        } else {
            if (TabData.getCountry_tab() != null && TabData.getCountry_tab()!!.list.isNNNEmpty()) {
                requireView().findViewById<WebImageView>(R.id.wiv_country)
                    .setImageURI(TabData.getCountry_tab()?.list?.get(0)?.url)
                if (TabData.getSelect_country() != null) {
                    TabData.getSelect_country()!!.add(TabData.getCountry_tab()?.list?.get(0)!!)
                }
            }
            setCountryData()
        }

        // The sheet is told the ViewPager's on-screen top (location[1] is the y coordinate) so it
        // opens below the header. The arrow turns 180 degrees while the sheet is open and returns
        // to 0 in dismiss().
        requireView().findViewById<LinearLayout>(R.id.ll_country).setOnClickListener {
            val location = IntArray(2)
            requireView().findViewById<ViewPager>(R.id.viewpager)
                .getLocationOnScreen(location)
            val s = SelectCountryV2Sheet(requireActivity(), location[1])
            s.showOption()
            s.setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                // Saves the selection, then posts RefreshKindEvent with zero ids and the chosen
                // list so the pages reload, then redraws the flags only when isNNNEmpty holds for
                // the selection.
                override fun startDismiss() {
                    val select_str = JSON.toJSONString(TabData.getSelect_country())
                    AppInstances.getCommonPreference().edit()
                        .putString("key_home_select_country", select_str).apply()

                    EventBus.getDefault().post(
                        RefreshKindEvent(
                            0, 0,
                            TabData.getSelect_country(), false
                        )
                    )
                    if (TabData.getSelect_country().isNNNEmpty()) {
                        setCountryData()
                    }
                }

                override fun dismiss() {
                    requireView().findViewById<ImageView>(R.id.iv_arrow_home).setRotation(0f)
                }

                override fun cancel() {}
            })
            requireView().findViewById<ImageView>(R.id.iv_arrow_home).setRotation(180f)
        }

        // Top padding equal to the status bar height keeps the content below the status bar.
        val statusHeight = StatusBarHeightUtil.getStatusBarHeight(context)
        requireView().findViewById<LinearLayout>(R.id.ll_content)
            .setPadding(0, statusHeight, 0, 0)

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setEnableLoadMore(false)

        // A pull does not reload anything itself: it posts RefreshKindEvent with the current tab
        // id and the true flag for the pages to handle, and the spinner is closed after a fixed
        // 800 ms rather than when data arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshListener {
                EventBus.getDefault()
                    .post(
                        RefreshKindEvent(
                            TabData.getCurTabId(),
                            0, null, true
                        )
                    )
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                    .postDelayed({
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                                .finishRefresh()
                        }
                    }, 800)
            }


        // Header alpha is 1 - |offset| / (appbar height - 48dp - 5dp). Example on a 3x screen:
        // height 300 px leaves 300 - 144 - 15 = 141 px, so offset -70 gives about 0.50, and any
        // offset of -141 or lower is clamped to 0. Offsets are never positive, so alpha stays at
        // most 1 without a clamp.
        var thresholdTitle = UIUtils.dpToPx(48f)
        val threshold = UIUtils.dpToPx(5f)
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val progress = 1 - Math.abs(verticalOffset
                .toFloat()) / (appBarLayout.getHeight().toFloat() - thresholdTitle - threshold)

            var progressp = progress

            if (progressp < 0) {
                progressp = 0f
            }

            val rl_header = requireView().findViewById<RatioLayout>(R.id.rl_header)
            rl_header?.alpha = (progressp)
        }

        // The layout params object is changed in place; only the bottom margin changes, to leave
        // room for the navigation bar.
        val layoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = 0 + navBarHeight

        // The adapter comes from a callback in HiyaBase and starts with an empty list; data is set
        // below from the cached config and later by refreshBanner.
        requireView().findViewById<HomeBanner>(R.id.banner).setAdapter(
            HiyaBase.getHomeBannerAdapter?.invoke(
                ArrayList<LiveBannerJson>()
            )
        )
        requireView().findViewById<HomeBanner>(R.id.banner)
            .setIndicator(CircleIndicator(context))

        // The banner is shown only when the current config holds at least one banner; otherwise it
        // takes no space.
        if (LiveConfig.liveConfig.banners != null && LiveConfig.liveConfig.banners!!.isNotEmpty()) {
            requireView().findViewById<HomeBanner>(R.id.banner)
                .setDatas(LiveConfig.liveConfig.banners!!)
            requireView().findViewById<HomeBanner>(R.id.banner)
                .setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<HomeBanner>(R.id.banner).setVisibility(View.GONE)
        }
    }

    // Shows at most two flags. With one country the second frame is hidden; with two or more,
    // entries 0 and 1 are shown and the rest are not drawn. When isNNNEmpty does not hold for the
    // selection, the views keep what they showed before.
    fun setCountryData() {
        if (TabData.getSelect_country().isNNNEmpty()) {

            if ((TabData.getSelect_country()?.size ?: 0) > 1) {
                requireView().findViewById<WebImageView>(R.id.wiv_country)
                    .setImageURI(TabData.getSelect_country()?.get(0)?.url)
                requireView().findViewById<FrameLayout>(R.id.fl_country_2)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<WebImageView>(R.id.wiv_country_2)
                    .setImageURI(TabData.getSelect_country()?.get(1)?.url)
            } else {
                requireView().findViewById<WebImageView>(R.id.wiv_country)
                    .setImageURI(TabData.getSelect_country()?.get(0)?.url)
                requireView().findViewById<FrameLayout>(R.id.fl_country_2)
                    .setVisibility(View.GONE)
            }
        }
    }

    // Copies the cached tabs and picks the default page as the index of the tab whose id equals
    // the main tab id; with several matches the last wins, and with none the index stays 0 and the
    // current tab id is not set here. isInit is raised before any view work so a later config
    // success cannot build a second time. A null entry in the cached list throws at json!!.
    private fun initTabs() {
        isInit = true
        HiyaBase.setIsFirstConfig(false)

        val tabList: ArrayList<TabJson> = ArrayList<TabJson>()
        var defIndex = 0

        if (TabData.getSquare_tabs_v2() != null) {
            TabData.getSquare_tabs_v2()?.forEachIndexed { index, json ->
                if (json!!.tab_id == TabData.getMain_tab_id_v2()) {
                    TabData.setCurTabId(TabData.getMain_tab_id_v2())
                    defIndex = index
                }

                tabList.add(json)
            }
        }

        // Right-to-left layouts reverse the list and mirror the index: with 5 tabs and the main
        // tab at 1, defIndex becomes 5 - 1 - 1 = 3. MyV2PagerAdapter applies the same mirror when
        // it reads TabData, so page positions and tabList stay aligned.
        if (HiyaBase.isRtl_2()) {
            tabList.reverse()
            defIndex = tabList.size - defIndex - 1
        }


        this.navigatorAdapter = HomeNavigatorAdapterV2(tabList)
        this.navigatorAdapter!!.registerViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
        val navigator =
            CommonNavigator(context)
        navigator.setAdjustMode(false)
        navigator.setAdapter(navigatorAdapter)
        requireView().findViewById<MagicIndicator>(R.id.indicator).setNavigator(navigator)

        // childFragmentManager makes the pages children of this fragment, which is why
        // onHiddenChanged can reach them; up to 3 pages on each side of the current one are kept
        // alive.
        requireView().findViewById<ViewPager>(R.id.viewpager)
            .setAdapter(MyV2PagerAdapter(childFragmentManager))
        requireView().findViewById<ViewPager>(R.id.viewpager).setOffscreenPageLimit(3)
        // Scroll events are forwarded to the indicator by hand. onPageSelected also stores the
        // selected tab's id and type (type 0 when absent) in TabData, which the pull-to-refresh
        // event reads.
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                requireView().findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)

                TabData.setCurTabId(tabList[position]!!.tab_id)
                TabData.setCurTabType(tabList[position]!!.tab_type ?: 0)
            }

            override fun onPageScrollStateChanged(state: Int) {
                requireView().findViewById<MagicIndicator>(R.id.indicator)
                    .onPageScrollStateChanged(state)
            }
        })
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(defIndex)
    }

    // Ignored unless this fragment is resumed. Only style 1 is handled: a cover image that opens
    // its url and closes when tapped, a visible close button, and no closing on outside touches;
    // other styles do nothing. Content that is not valid JSON makes the JSONObject constructor
    // throw.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventGlobalDialog(event: GlobalDialogEvent) {
        if (!isResumed) {
            return
        }
        var param = event.content
        var jsonObject = JSONObject(param)
        val style = jsonObject.optInt("style")
        when (style) {
            1 -> {
                val cover = jsonObject.optString("cover")
                val url = jsonObject.optString("url")
                var dailog = AnimDialog(requireContext())
                dailog.setContentView(R.layout.dialog_live_banner)
                var wivCover = dailog.findViewById<WebImageView>(R.id.wiv_cover)
                wivCover.setImageURI(cover)
                wivCover.setOnClickListener {
                    HiyaBase.openActivityByUrl(requireContext(), url)
                    dailog.dismiss()
                }
                var close = dailog.findViewById<ImageView>(R.id.iv_close)
                close.setVisibility(View.VISIBLE)
                close.setOnClickListener {
                    dailog.dismiss()
                }

                dailog.setCanceledOnTouchOutside(false);
                dailog.show();
            }
        }
    }

    // Resets the banner data when the sizes differ or the config list does not contain every item
    // the adapter shows; otherwise it only makes the banner visible. The test relies on
    // LiveBannerJson equality and ignores order: with [A, B] shown and [B, A] received, sizes
    // match and containsAll holds, so the shown order stays.
    fun refreshBanner() {
        if (LiveConfig.liveConfig.banners != null && LiveConfig.liveConfig.banners!!.isNotEmpty()) {
            var isReset = false
            //数量一致，再验证里面的item是否有变化
            if (requireView().findViewById<HomeBanner>(R.id.banner).getAdapter() != null && (LiveConfig.liveConfig.banners!!.size == requireView().findViewById<HomeBanner>(R.id.banner).getAdapter().mDatas.size)) {
                val isSame = LiveConfig.liveConfig.banners!!
                    .containsAll(requireView().findViewById<HomeBanner>(R.id.banner).getAdapter().mDatas)
                if (isSame) {
                    isReset = false
                } else {
                    isReset = true
                }
            } else {
                isReset = true
            }

            if (isReset) {
                requireView().findViewById<HomeBanner>(R.id.banner)
                    .setDatas(LiveConfig.liveConfig.banners!!)
                requireView().findViewById<HomeBanner>(R.id.banner)
                    .setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<HomeBanner>(R.id.banner)
                    .setVisibility(View.VISIBLE)
            }
        } else {
            requireView().findViewById<HomeBanner>(R.id.banner).setVisibility(View.GONE)
        }
    }

    // Caches the splash list as JSON under spash_data, or the JSON of an empty string when the
    // response or its list is null, then pre-downloads each entry. The if expression only yields
    // Unit; run just sequences the download loop after the preference write. Errors are shown as a
    // short toast.
    private fun fetchSplash() {
        baseLiveApi.liveSplash().subscribe({

            (if (null != it && null != it.list) {
                AppInstances.getCommonPreference().edit()
                    .putString("spash_data", JSON.toJSONString(it.list)).apply()
            } else {
                AppInstances.getCommonPreference().edit()
                    .putString("spash_data", JSON.toJSONString("")).apply()
            }
                    ).run {
                if (null != it && null != it.list) {
                    it.list?.forEach {
                        // Type 0 fetches static_url_long through loadAssetFromURL, type 1 fetches
                        // effect_url with its sound through downloadAssets, and any other type is
                        // skipped. Both callbacks are empty, so only the files the Downloader
                        // stores matter here.
                        when (it.splash_type) {
                            0 -> {
                                val downloader = Downloader()
                                downloader.isSplash = true
                                downloader.loadAssetFromURL(
                                    it.static_url_long,
                                    object : SVGAUtil.OnDownloadComplete {
                                        override fun onComplete(path: String?) {
                                        }

                                        override fun onError() {

                                        }

                                    })
                            }
                            1 -> {
                                val downloader = Downloader()
                                downloader.isSplash = true
                                downloader.downloadAssets(
                                    it.effect_url,
                                    it.sound,
                                    object : Downloader.OnDownloadCompleteListener {
                                        override fun onComplete(jsonPath: String?, soundPath: String?) {
                                        }

                                        override fun onError() {

                                        }

                                    })
                            }
                        }
                    }
                }
            }
        }, {
            ToastUtil.showLENGTH_SHORT(it);
        })
    }

    // Only acts while resumed: expands the app bar, then autoRefresh starts the pull animation,
    // which runs the refresh listener set in onViewCreated.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeRefreshEvent(refreshEvent: HomeRoomRefreshEvent?) {
        if (isResumed()) {
            requireView().findViewById<AppBarLayout>(R.id.appbar)
                .setExpanded(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                .autoRefresh()
        }
    }

    // config() runs on every resume. The rating request is sent only after at least 180000 ms (3
    // minutes) of stay time, a true show flag leads to showScoreSheet, and request errors are
    // ignored.
    override fun onResume() {
        super.onResume()
        config()

        // 请求弹窗显示条件
        if (RoomEventInstance.getInstance().stayRoomTime >= 1000 * 60 * 3) {
            mainThread(baseLiveApi.market_remark_options()).subscribe({
                if (it?.show == true) {
                    showScoreSheet(it)
                }
            }, {

            })
        }
    }

    // Looks up the home-town sheet by its id in the host activity and closes it when leaving; the
    // cast requires the context to be an Activity.
    override fun onPause() {
        super.onPause()
        val sheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_chang_home_town_sheet);
        sheet?.dismiss()
    }

    // The framework calls onHiddenChanged only on the fragment whose hidden state changed, so the
    // flag is forwarded to each child page. Any exception in forwarding is swallowed, and config()
    // still runs when the tab is shown again.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        try {
            if (this.isAdded) {
                val fragments = childFragmentManager.fragments
                val iterator: Iterator<*> = fragments.iterator()
                while (iterator.hasNext()) {
                    val fragment = iterator.next() as Fragment?
                    fragment!!.onHiddenChanged(hidden)
                }
                if (hidden) {
                    val sheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_chang_home_town_sheet);
                    sheet?.dismiss()
                }
            }
        } catch (e: Exception) {
        }

        if (!hidden) {
            config()
        }
    }

    // Sends device metrics with the config request; screen_px is width times height, for example
    // 1080 × 2340 = 2527200. The subscription is bound by bindUntilEvent. On failure only
    // checkUpgrade runs, against whatever config is already loaded.
    private fun config() {
        val params = JSONObject()
        params.put("total_mem", HiyaUtils.totalMem)
        params.put("start_dur", HiyaUtils.start_dur)
        params.put("screen_px", UIUtils.getScreenWidth() * UIUtils.getScreenHeight())
        params.put("screen_dpi", UIUtils.screen_dpi)
        params.put("os_version", Build.VERSION.SDK_INT)
        mainThread(baseLiveApi.roomConfig(params))
            .compose(bindUntilEvent())
            .subscribe({
                // The two asset lists are copied from the previous config into the new object
                // before it replaces LiveConfig.liveConfig, so the swap keeps them whatever the
                // response holds.
                val assets = LiveConfig.liveConfig.assets_list
                val assets_in = LiveConfig.liveConfig.assets_list_when_in_use
                it.assets_list = assets
                it.assets_list_when_in_use = assets_in
                LiveConfig.liveConfig = it
                TabData.setCountry_tab(it.country_tab)

                // setCountryData is called from here only on the first success for this fragment
                // instance.
                if (!isSetCountryData) {
                    setCountryData()
                    isSetCountryData = true
                }
                EventBus.getDefault().post(
                    UpdateLiveConfigEvent()
                )

                // checkUpgrade runs before checkMission; after its first run it returns
                // immediately, because of isCheckUpgrade.
                checkUpgrade()
                checkMission()

                // The whole new config, including the carried-over asset lists, is cached in the
                // default preferences under the live config cache name.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(LiveConfigHelper.CACHE_NAME_LIVE, JSON.toJSONString(it)).apply()

                // Builds tabs only if the server sent some and they are not built yet. When
                // TabData already holds tabs, those cached tabs are used as they are; otherwise a
                // new list is filled with the non-null server tabs, and the main tab id and
                // country tab are stored before building.
                if (LiveConfig.liveConfig.square_tabs_v2?.isNotEmpty() == true && !isInit) {
                    if (TabData.getSquare_tabs_v2() != null && TabData.getSquare_tabs_v2()!!
                            .isNotEmpty()
                    ) {
                        initTabs()
                    } else {
                        TabData.setSquare_tabs_v2(ArrayList<TabJson>())

                        it.square_tabs_v2?.forEach {
                            if (it != null) {
                                TabData.getSquare_tabs_v2()?.add(it)
                            }
                        }

                        TabData.setMain_tab_id_v2(it.main_tab_id_v2)
                        TabData.setCountry_tab(it.country_tab)

                        initTabs()
                    }
                }
                LottiePreloadManager.updateMainTabPost(context)

                //值是空的情况下才设置
                if (null != it.device_level && it.device_level == 3 && HiyaConstants.EFFECT_LEVEL == 0) {
                    HiyaConstants.EFFECT_LEVEL = 3
                    AppInstances.getCommonPreference()
                        .edit()
                        .putInt("key_effect_level", HiyaConstants.EFFECT_LEVEL)
                        .apply()
                } else {
                    if (HiyaConstants.EFFECT_LEVEL == 0) {
                        HiyaConstants.EFFECT_LEVEL = 2
                    }
                }

                //此处验证banner
                refreshBanner()
                //刷新角落banner
                setBottomBanner()
            }, {
                checkUpgrade()
            })
    }


    // Shows the corner banner frame whenever the list is non-empty and hides it otherwise; request
    // errors are ignored. The reset test matches refreshBanner: a size change or a missing item
    // rebuilds the adapter and indicator and sets the data, and an equal set leaves the current
    // pages.
    private fun setBottomBanner() {
        val mObservable: Observable<CornerBannerListJson> =
            baseLiveApi.cornerBannerList().compose(bindUntilEvent())
        mainThread(mObservable).subscribe({
            if (it != null && it.corner_banners_v2 != null && it.corner_banners_v2!!.size > 0) {
                var isReset = false
                if (requireView().findViewById<CornerBanner>(R.id.banner_1).getAdapter() != null && (it.corner_banners_v2!!.size == requireView().findViewById<CornerBanner>(
                        R.id.banner_1
                    )
                        .getAdapter().mDatas.size)
                ) {
                    val isSame = it.corner_banners_v2!!
                        .containsAll(requireView().findViewById<CornerBanner>(R.id.banner_1).getAdapter().mDatas)
                    if (isSame) {
                        isReset = false
                    } else {
                        isReset = true
                    }
                } else {
                    isReset = true
                }
                requireView().findViewById<FrameLayout>(R.id.fl_banner)
                    .setVisibility(View.VISIBLE)
                if (isReset) {
                    requireView().findViewById<CornerBanner>(R.id.banner_1)
                        .setAdapter(HomeBottomBannerAdapter(ArrayList()))
                    requireView().findViewById<CornerBanner>(R.id.banner_1)
                        .setIndicator(
                            requireView().findViewById<CircleIndicator>(R.id.indicator_1),
                            false
                        )

                    // The external indicator is visible only for 2 or more items; INVISIBLE keeps
                    // its space in the layout.
                    if ((it.corner_banners_v2?.size ?: 0) > 1) {
                        requireView().findViewById<CircleIndicator>(R.id.indicator_1)
                            .setVisibility(View.VISIBLE)
                    } else {
                        requireView().findViewById<CircleIndicator>(R.id.indicator_1)
                            .setVisibility(View.INVISIBLE)
                    }
                    requireView().findViewById<CornerBanner>(R.id.banner_1)
                        .setDatas(it.corner_banners_v2)
                }
            } else {
                requireView().findViewById<FrameLayout>(R.id.fl_banner)
                    .setVisibility(View.GONE)
            }
        }, {

        })
    }

    // Blocks repeat calls to aristocracyInfo. It is cleared when the sheet starts dismissing, when
    // nothing can be claimed, or on error.
    var isLoadAristocracy = false
    // Set by config() after its first call to setCountryData.
    var isSetCountryData = false

    // Reads the stored rating record. badScore stops all prompts. Otherwise the sheet shows at
    // most 3 times, at least 30 days (2592000000 ms) apart. Example: times 1 and last shown 10
    // days ago returns; 31 days ago shows the sheet and saves times 2. If the stored text does not
    // parse, times and last_time read as 0 and the sheet is shown.
    private fun showScoreSheet(score: ScoreSheetJson) {
        var event = AppInstances.getCommonPreference()
            .getString(AppInstances.KEY_SCORE_EVENT, "")
        if (event.isNNNEmpty()) {
            val event_bean = MoshiUtils.parseObject(event!!, AppScoreJson::class.java)
            val isBadScore = event_bean?.badScore
            if (isBadScore == true) {
                return
            }
            val defTime = 1000L * 60 * 60 * 24 * 30
            val times = event_bean?.times ?: 0

            //最多弹出3次，两次间隔至少30天
            if (times < 3) {
                if ((event_bean?.last_time ?: 0L) > 0 && (System.currentTimeMillis() - (event_bean?.last_time
                        ?: 0L)) < defTime
                ) {
                    return
                } else {
                    if (scoreSheet != null && scoreSheet!!.isAdded) {
                        return
                    }
                    scoreSheet =
                        HabiScoreSheet(requireActivity(), score)
                    scoreSheet?.showOption()

                    event_bean?.times = (event_bean?.times ?: 0) + 1
                    event_bean?.last_time = System.currentTimeMillis()

                    AppInstances.getCommonPreference().edit().putString(
                        AppInstances.KEY_SCORE_EVENT,
                        MoshiUtils.toJSONString(event_bean)
                    ).apply()
                }
            } else {
                return
            }
        } else {
            // No record yet: one is saved with times 1 before the first sheet appears.
            if (scoreSheet != null && scoreSheet!!.isAdded) {
                return
            }
            val event_bean = AppScoreJson()
            event_bean.times = 1
            event_bean.last_time = System.currentTimeMillis()

            AppInstances.getCommonPreference().edit().putString(
                AppInstances.KEY_SCORE_EVENT,
                MoshiUtils.toJSONString(event_bean)
            ).apply()

            scoreSheet = HabiScoreSheet(
                requireActivity(),
                score
            )
            scoreSheet?.showOption()
        }
    }


    // Stores one last-update time per user id in a JSON object under key_nowadays_aristocracy_new.
    // A missing entry reads as 0, so the request is sent; a negative time, or a time on the same
    // day as now by DateUtils.areSameDayGMT3, skips it. isLoadAristocracy is raised before the
    // request so overlapping calls return early.
    fun aristocracyInfo() {
        if (isLoadAristocracy || !HiyaBase.isLogin(context)) {
            return
        }
        isLoadAristocracy = true
        // 最后一次更新贵族等级的时间
        val newsDateString =
            AppInstances.getCommonPreference()
                .getString("key_nowadays_aristocracy_new", null)

        // 值为"-1"时不再请求
        if (TextUtils.equals("-1", newsDateString)) {
            return
        }

        var dataBean: JSONObject? = newsDateString?.let { JSON.parseObject(it) }
        val mLastTime =
            dataBean?.optLong(HiyaBase.getId().toString()) ?: 0L

        if (mLastTime < 0 || DateUtils.areSameDayGMT3(
                mLastTime,
                System.currentTimeMillis()
            )
        ) {
            return
        }

        val mObservable: Observable<AristocracyInfoJson> =
            baseLiveApi.liveAristocracyInfo().compose(bindUntilEvent())
        progressSubscribe(
            mainThread(mObservable),
            {
                // The time is saved for this user on every successful response, whether or not
                // anything can be claimed, so the request is sent at most once a day per user.
                if (dataBean == null) {
                    dataBean = JSONObject()
                }
                // 记录当前用户的更新时间
                dataBean?.put(
                    HiyaBase.getId().toString(),
                    System.currentTimeMillis()
                )
                AppInstances.getCommonPreference().edit()
                    .putString(
                        "key_nowadays_aristocracy_new",
                        dataBean?.toString()
                    ).apply()
                // 弹框可领取提示 可领取才显示
                if (it?.backcoin_can == 1) {
                    val nowadaysAristocracySheet: NowadaysAristocracySheet =
                        NowadaysAristocracySheet(requireActivity(), it)
                    nowadaysAristocracySheet.showOption()
                    nowadaysAristocracySheet.setOnSheetDismissListener(object :
                        BaseParentSheet.OnSheetDismissListener {
                        override fun startDismiss() {
                            isLoadAristocracy = false
                        }

                        override fun dismiss() {
                        }

                        override fun cancel() {
                        }
                    })

                } else {
                    isLoadAristocracy = false
                }
            },
            false,
            {
                isLoadAristocracy = false
            }
        )
    }

    // user_mission_first takes priority, and user_mission_second is checked only when the first
    // flag is not true. Each shows its own sheet unless that sheet is already showing; errors are
    // shown as a toast.
    private fun checkMission() {
        if (LiveConfig.liveConfig.user_mission_first == true) {
            mainThread(baseLiveApi.liveMissionActi())
                .subscribe({
                    if (missionSheet != null && missionSheet!!.isShowing()) {
                        return@subscribe
                    }
                    missionSheet = MissionSheet(requireActivity(), it!!)
                    missionSheet?.showOption()
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })

        } else if (LiveConfig.liveConfig.user_mission_second == true) {
            mainThread(baseLiveApi.liveMissionActi())
                .subscribe({
                    if (missionSecondSheet != null && missionSecondSheet!!.isShowing()) {
                        return@subscribe
                    }
                    missionSecondSheet = MissionSecondSheet(requireActivity(), it!!)
                    missionSecondSheet?.showOption()
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                })
        }
    }

    //isForece 是否强制更新
    private fun checkUpgrade() {

        // Checks run in a fixed order and the first match wins. A forced custom update needs type
        // 1 and an installed version equal to the custom upgrade_ver. A forced common update needs
        // type 1 and checkNeedUpdate. The optional custom prompt shows only if that version was
        // not already recorded under key_target_version. The optional common prompt shows only if
        // its version differs from key_new_version, so each optional version is offered once.
        if (isCheckUpgrade) {
            return
        }
        isCheckUpgrade = true

        if (LiveConfig.liveConfig.upgrade_custom?.type == 1 && BaseApplication.getVersionName() == LiveConfig.liveConfig.upgrade_custom?.upgrade_ver) {
            showUpgrade(true, true)
            return
        }
        if (LiveConfig.liveConfig.upgrade_common?.type == 1 && TBUtils.checkNeedUpdate(
                LiveConfig.liveConfig.upgrade_common?.upgrade_ver
            )
        ) {
            showUpgrade(false, true)
            return
        }

        //非强制更新处理---------------------------------------------------------
        val newVer =
            AppInstances.getCommonPreference().getString("key_new_version", "")
        val targetVer =
            AppInstances.getCommonPreference().getString("key_target_version", "")

        if (BaseApplication.getVersionName() == LiveConfig.liveConfig.upgrade_custom?.upgrade_ver && targetVer != LiveConfig.liveConfig.upgrade_custom?.upgrade_ver) {
            showUpgrade(true, false)
            return
        }
        if (TBUtils.checkNeedUpdate(
                LiveConfig.liveConfig.upgrade_common?.upgrade_ver
            )
        ) {
            if (newVer != LiveConfig.liveConfig.upgrade_common?.upgrade_ver) {
                showUpgrade(false, false)
            }
        }
    }

    // Chooses the version, text and image from the custom or the common entry. It records the
    // version as shown even for forced dialogs, and logs type 1 for forced and 2 for optional.
    private fun showUpgrade(isCustom: Boolean, isForece: Boolean) {
        var upgradeVer = ""
        if (isCustom) upgradeVer =
            LiveConfig.liveConfig.upgrade_custom?.upgrade_ver ?: ""
        else upgradeVer = LiveConfig.liveConfig.upgrade_common?.upgrade_ver ?: ""
        var upgradeMsg = ""
        var upgradeIcon = ""
        if (isCustom) upgradeMsg =
            LiveConfig.liveConfig.upgrade_custom?.text ?: ""
        else upgradeMsg = LiveConfig.liveConfig.upgrade_common?.text ?: ""
        if (isCustom) {
            upgradeIcon = LiveConfig.liveConfig.upgrade_custom?.image_url ?: ""
        } else {
            upgradeIcon = LiveConfig.liveConfig.upgrade_common?.image_url ?: ""
        }
        if (isCustom) AppInstances.getCommonPreference().edit()
            .putString("key_target_version", upgradeVer).apply()
        else AppInstances.getCommonPreference().edit().putString("key_new_version", upgradeVer)
            .apply()

        val liveMap = HashMap<String, Any?>()
        liveMap.put("ver", upgradeVer)
        liveMap.put("type", if (isForece) 1 else 2)
        liveEvent(requireContext(), "show", "upgrade_popup", liveMap)

        val dialog: AnimDialog = AnimDialog(requireContext())
        dialog.setContentView(R.layout.dialog_app_upgrade)
        val dialog_msg = dialog.findViewById<TextView>(R.id.dialog_msg)
        dialog_msg.setText(upgradeMsg)
        val wiv_top =
            dialog.findViewById<WebImageView>(R.id.wiv_top)
        wiv_top.setImageURI(upgradeIcon)
        val cancel = dialog.findViewById<TextView>(R.id.dialog_cancel)
        // A forced dialog labels cancel as exit and finishes the activity, ignores back and
        // outside touches, and stays open after confirm opens the store. An optional dialog closes
        // on cancel or confirm and ignores outside touches only.
        cancel.setText(if (isForece) cancel.getResources().getString(R.string.Exit_Hiya) else cancel.getResources()
            .getString(R.string.cancel))
        cancel.setOnClickListener {
            if (isForece) {
                activity?.finish()
            } else {
                dialog.dismiss()
            }
        }
        val confirm = dialog.findViewById<TextView>(R.id.dialog_confirm)
        confirm.setOnClickListener {
            TBUtils.startGooglePlayStore(context)
            if (!isForece) {
                dialog.dismiss()
            }
        }
        if (isForece) {
            dialog.setCancelable(false)
        } else {
            dialog.setCanceledOnTouchOutside(false)
        }
        dialog.show()
    }

    // Reads TabData on every call rather than keeping a list, and mirrors positions in
    // right-to-left layouts to match the reversed tabList in initTabs: with 4 tabs, position 0
    // maps to index 3. FragmentStatePagerAdapter can drop distant pages and later calls getItem
    // again to recreate them.
    inner class MyV2PagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {


        override fun getItem(position: Int): Fragment { //给出对应位置的Fragment
            var tabListDate: TabJson? = null
            if (HiyaBase.isRtl_2()) {
                tabListDate = TabData.getSquare_tabs_v2()?.get(TabData.getSquare_tabs_v2()!!
                    .size - position - 1)
            } else {
                tabListDate = TabData.getSquare_tabs_v2()?.get(position)
            }

            return createFragment(tabListDate)
        }

        /**
         * Uses the tab's saved curKindId when it is not 0, so a recreated page keeps its chosen
         * kind; otherwise it picks the first kind in the list and writes it back to the shared
         * TabJson. Example: kinds [7, 9] with curKindId 0 gives 7; with curKindId 9 it gives 9.
         * With several list entries matching, the last one becomes kindJson; a null tab yields tab
         * id 0 and kind 0.
         */
        private fun createFragment(tabJson: TabJson?): Fragment {
            var first_kind = 0
            if (tabJson?.list.isNNNEmpty()) {
                first_kind = tabJson?.list?.get(0)?.kind_id ?: 0
            }
            if (tabJson != null && tabJson.curKindId == 0) {
                tabJson.curKindId = first_kind
            } else {
                first_kind = tabJson?.curKindId ?: 0
            }

            val kindFragment: KindV2Fragment =
                KindV2Fragment.newInstance(tabJson?.tab_id ?: 0)
            if (tabJson?.list != null) {
                for (i in tabJson.list!!) {
                    if (first_kind == i.kind_id) {
                        kindFragment.kindJson = i
                    }
                }
            }
            kindFragment.kind_id = first_kind
            kindFragment.tab_id = tabJson?.tab_id
            kindFragment.tabJson = tabJson

            return kindFragment
        }

        /**
         * Zero pages while TabData has no tab list.
         */
        override fun getCount(): Int {
            return TabData.getSquare_tabs_v2()?.size ?: 0
        }
    }

}
