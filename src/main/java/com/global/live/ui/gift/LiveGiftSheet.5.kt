package com.global.live.ui.gift

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.view.GuideGiftSendView
import com.global.live.ui.live.width.LiveGiftView
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.global.live.widget.sheet.BottomWrapSheet
import com.xl.basic.coreutils.log.XLLog
import kotlinx.android.synthetic.main.layout_live_gift_sheet.view.*
import org.greenrobot.eventbus.EventBus

/**
 * Bottom sheet for choosing and sending gifts in a live room.
 */
class LiveGiftSheet(private val from: String?) : BottomWrapSheet(), View.OnClickListener {

    private lateinit var layoutManager: GridLayoutManager
    private var curCount = 0
    var curTabId = 0
    var selectIndex = 0
    var segmentIndex = 0

    // 0 => 全麦 1=> 红色 2=> 蓝色
    private var curMicType = 0
    private var isInPk = false

    var isJumpGift = false

    private var isNeedShowGuide = -1

    var star_list: ArrayList<GiftJson>? = null

    private val tabListData = ArrayList<GiftDataJson>()

    override fun onSheetCreate() {
        super.onSheetCreate()
        setEnabled(false)
        if (LiveConfig.getLiveConfig().func_config?.first_recharge_enable == true && context is BaseLiveRoomActivity) {
            setFirstChargeData()
        } else {
            ll_frist_charge.visibility = View.GONE
        }

        EventBus.getDefault().register(this)
        if (HiyaBase.isRtl()) {
            iv_gold_arrow.rotationY = (180).toFloat()
        }

        // PK mode is decided only by whether pk_new_info is present.
        isInPk = RoomInstance.getInstance().roomDetailJson?.room_info?.pk_new_info != null

        // Any other source keeps curMicType at 0, all mics.
        if (from == "pk_red") {
            curMicType = 1
        } else if (from == "pk_blue") {
            curMicType = 2
        }

        setPkMicData()

        iv_all_mic.setOnClickListener(this)
        ll_pk_select.setOnClickListener(this)
        ll_coin.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        ll_bag.setOnClickListener(this)
        tv_gift_tip_more.setOnClickListener(this)
        ll_gift_tip_more_new.setOnClickListener(this)
        fl_tip_content.setOnClickListener(this)
        ll_gift_tip.setOnClickListener(this)
        ll_first_charge_bg.setOnClickListener(this)
        cl_name_gift_bg.setOnClickListener(this)
        fltv_join.setOnClickListener(this)
        fltv_ari_join.setOnClickListener(this)

        // pk状况下
        ll_pk_select.setOnClickListener(this)
        fl_pk_select_mic.setOnClickListener(this)
        tv_pk_mic_all.setOnClickListener(this)
        tv_pk_mic_red.setOnClickListener(this)
        tv_pk_mic_blue.setOnClickListener(this)
        // 搜索框监听
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val text = et_search.text?.toString() ?: ""
                if (text.isNNNEmpty()) {
                    iv_close_search.visibility = View.VISIBLE
                } else {
                    // Posted so the restore runs after the current text change has been
                    // dispatched.
                    post {
                        iv_close_search.visibility = View.INVISIBLE
                        tabListData.forEach {
                            if (curTabId == it.tab_id) {
                                it.list = star_list
                            }
                        }
                        if (star_list.isNNNEmpty()) {
                            curGift = star_list?.get(0)
                        }
                        viewpager_gift.adapter?.notifyDataSetChanged()
                    }
                }
            }

        })
        et_search?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                // 隐藏软键盘
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
                val text = et_search.text.toString()
                if (text.isNNNEmpty()) {
                    // Case-sensitive substring match on name; gifts with a null name never match.
                    // The result is a new list, so star_list keeps every star gift and can be put
                    // back when the search is cleared.
                    val result = star_list?.filter {
                        it.name?.contains(text) == true
                    }?.let { ArrayList(it) }
                    // When nothing matches, curGift becomes null.
                    curGift = result?.firstOrNull()
                    result?.let {
                        tabListData.forEach {
                            if (curTabId == it.tab_id) {
                                it.list = result
                            }
                        }
                    }
                    viewpager_gift.adapter?.notifyDataSetChanged()
                } else {
                    viewpager_gift?.adapter?.notifyDataSetChanged()
                }
                // Consuming ENTER stops the key from reaching the field's default handling.
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        iv_gift_search.setOnClickListener {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED)
        }
        iv_close_search.setOnClickListener {
            run {
                // setText also fires the watcher above, which posts the same restore of star_list.
                et_search.setText("")
                post {
                    iv_close_search.visibility = View.INVISIBLE
                    tabListData.forEach {
                        if (curTabId == it.tab_id) {
                            it.list = star_list
                        }
                    }
                    if (star_list.isNNNEmpty()) {
                        curGift = star_list?.get(0)
                    }
                    viewpager_gift.adapter?.notifyDataSetChanged()
                }
            }
        }

        view_lucky_gift_layout.setBackGroundData(liveUserJson)
        layoutManager = GridLayoutManager(context, 4)

        // The pager shows two and a half rows of a four-column grid; each cell is a quarter of the
        // screen width times 1.175. For a 1080 px screen: 270 * 1.175 = 317.25, times 2.5 = 793
        // px.
        viewpager_gift.layoutParams.height =
            2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()

        tv_backpack.isSelected = false
        // Opening from the send notice always starts at a count of 1. Otherwise the room's
        // sendCount is used unless it is -1, in which case curCount applies, 0 at creation.
        if (from == "live_giftsend_notice") {
            setCount(1)
        } else {
            if (RoomInstance.getInstance().sendCount != -1) {
                setCount(RoomInstance.getInstance().sendCount)
            } else {
                setCount(curCount)
            }
        }
        // Opening the backpack clears selectIndex to 0 and disables the all-mic toggle while it is
        // shown.
        ll_bag.setOnClickListener {
            // 首先设置背包选中
            selectIndex = 0
            isBag = true
            tv_backpack.isSelected = true
            reportEvent()
            iv_all_mic.isEnabled = false
            viewpager_gift.setCurrentItem(tabListData.size - 1, false)

            fl_banner.visibility = View.GONE
            tv_empty_search.visibility = View.GONE
            fl_search.visibility = View.GONE
        }

        // With no gift tabs, the current tab id falls back to 1000.
        curTabId = liveUserJson.gifts?.firstOrNull()?.tab_id ?: 1000
        val tabList = arrayListOf<String>()
        // Stays -1 when no tab is a star tab; if several are, the last one wins.
        var star_index = -1
        liveUserJson.gifts?.forEachIndexed { index, giftDataJson ->
            val view =
                LayoutInflater.from(context).inflate(R.layout.view_gift_tab, null)
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutParams.marginEnd = (UIUtils.dpToPx(12f))
            tabListData.add(giftDataJson)

            tabList.add(giftDataJson.tab ?: "")
            if (giftDataJson.is_star_tab == true) {
                star_list = giftDataJson.list
                star_index = index
            }
        }
        // The backpack tab is always appended last, so tabListData.size - 1 is its page index. In
        // onPageSelected, any position at or past gifts.size is treated as the backpack.
        tabList.add("backpack")
        tabListData.add(GiftDataJson(-1, "backpack"))

        viewpager_gift.adapter = PannelAdapter()
        val giftIndicatorAdapter = GiftIndicatorAdapter(tabList)
        giftIndicatorAdapter.star_index = star_index
        giftIndicatorAdapter.registerViewPager(viewpager_gift)
        val navigator = CommonNavigator(context)

        navigator.adapter = giftIndicatorAdapter

        indicator_gift.navigator = navigator
        // Keeps up to 30 pages on each side attached. Below that many tabs every page stays laid
        // out, which the getChildAt(position) lookups in onPageSelected rely on to reach a page's
        // GiftListLayout.
        viewpager_gift.offscreenPageLimit = 30
        // Posted so the indicator is refreshed after the navigator and pager have been attached.
        post {
            giftIndicatorAdapter.notifyDataSetChanged()
        }

        viewpager_gift.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                indicator_gift.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator_gift.onPageScrollStateChanged(state)
            }

            override fun onPageSelected(position: Int) {
                indicator_gift.onPageSelected(position)
                // The flag is written only the first time the star tab is selected, and the
                // indicator circle is hidden at that moment.
                if (position == star_index && !AppInstances.getCommonPreference().getBoolean("gift_star_2", false)) {
                    AppInstances.getCommonPreference().edit().putBoolean("gift_star_2", true).apply()
                    giftIndicatorAdapter.setCircleVisibility(View.GONE)
                }
                if (position < liveUserJson?.gifts?.size ?: 0) {
                    val gift_data_json = liveUserJson?.gifts?.get(position)
                    isBag = false
                    // A tab without data leaves curTabId at -1.
                    curTabId = gift_data_json?.tab_id ?: -1
                    if (curTabId == 100003) {
                        view_lucky_gift_layout.refreshData(liveUserJson)
                    }
                    reportEvent()

                    if (gift_data_json?.list.isNNNEmpty()) {
                        curGift = gift_data_json?.list?.get(0)
                    }

                    // The first gift is the default, but on the page named by segmentIndex an
                    // in-range selectIndex wins; -1 means no selection.
                    if (segmentIndex == position) {
                        if (selectIndex != -1 && selectIndex < (gift_data_json?.list?.size
                                ?: 0)
                        ) {
                            curGift = gift_data_json?.list?.get(selectIndex)
                        }
                    }
                    // refreshGift runs only on the requested page and only before the backpack
                    // jump has happened.
                    if ((RoomInstance.getInstance().clickPage == position)) {
                        if (!isJumpGift) {
                            refreshGift()
                        }
                    }

                    if (curGift?.lucky == true) {
                        showAllLuckMemberIcon()
                        checkHaveLuckyMember()
                        view_lucky_gift_layout.setData(curGift, liveUserJson)
                        ll_frist_charge.visibility = View.GONE
                        fl_name_gift_bg.visibility = View.GONE
                    } else {
                        view_lucky_gift_layout.visibility = View.GONE
                    }

                    // ViewPager2's first child is its internal RecyclerView; pages are its
                    // children.
                    if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                        val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                        if (viewGroup.getChildAt(position) != null) {
                            (viewGroup.getChildAt(position) as GiftListLayout).refreshData()
                        }
                    }


                    if (gift_data_json?.is_star_tab == true) {
                        fl_search.visibility = View.VISIBLE
                        // The star tab shows the search bar, so the pager gives up 54dp to it.
                        // Every other tab restores the full height.
                        viewpager_gift.layoutParams.height =
                            2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt() - UIUtils.dpToPx(54f)
                    } else {
                        fl_search.visibility = View.GONE
                        tv_empty_search.visibility = View.GONE
                        viewpager_gift.layoutParams.height = 2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()
                    }
                    post { setBanner() }
                } else {
                    fl_search.visibility = View.GONE
                    tv_empty_search.visibility = View.GONE
                    viewpager_gift.layoutParams.height = 2.5.times(UIUtils.getScreenWidth() / 4f * 1.175f).toInt()

                    // The backpack is reported under tab "20000" rather than a tab_id.
                    val params = hashMapOf(Pair("tab", "20000"))
                    context.liveEvent("gift_panel_tab", "switch", params)

                    //当前是背包,记录一下状态
                    isBag = true
                    XLLog.d("viewpager_gift", "start")
                    //跳转至背包
                    if (!isJumpGift) {
                        XLLog.d("viewpager_gift", "--${RoomInstance.getInstance().clickIndex}")
                        if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                            val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                            post {
                                if (viewGroup.getChildAt(position) != null) {
                                    (viewGroup.getChildAt(position) as GiftListLayout).setBackPackJump(RoomInstance.getInstance().clickIndex)
                                    isJumpGift = true
                                }
                            }
                        }
                    } else {
                        XLLog.d("viewpager_gift", "start______")
                        post {
                            if (viewpager_gift.childCount > 0 && viewpager_gift.getChildAt(0) != null) {
                                val viewGroup = viewpager_gift.getChildAt(0) as RecyclerView
                                if (viewGroup.getChildAt(position) != null) {
                                    (viewGroup.getChildAt(position) as GiftListLayout).setBackPackJump(1)
                                }
                            }
                        }
                    }
                    dismissRed()
                    fl_banner.visibility = View.GONE
                }
                // Only the backpack page gets the highlight colour on its label.
                if (position == tabListData.size - 1) {
                    tv_backpack?.setTextColor(resources.getColor(R.color.MC_1))
                } else {
                    tv_backpack?.setTextColor(resources.getColor(R.color.live_white_50))
                }
            }
        })

        refreshCoins(liveUserJson.coins)

        // 0 => 不展示引导动效
        // 1 => 不展示引导动效
        // 2 => 展示引导动效
        if (isNeedShowGuide == 2) {
            val array = IntArray(2)
            tv_send.getLocationOnScreen(array)
            val dp11 = UIUtils.dpToPx(11f)
            // 展示引导气泡
            val sendView = GuideGiftSendView(context)

            if (HiyaBase.isRtl()) {
                (sendView)
                    .setTriangleOffset(array[0] + tv_send.measuredWidth / 2 - UIUtils.dpToPx(35f))
            } else {
                (sendView)
                    .setTriangleOffset(UIUtils.getScreenWidth() - array[0] - tv_send.measuredWidth / 2 - UIUtils.dpToPx(36f))
            }

            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dp11
                bottomMargin = UIUtils.dpToPx(53f)
                gravity = Gravity.BOTTOM or Gravity.END
            }
            sendView.startAnim()
            context.liveEvent("show", "send_qipao")
        }

        setMemberList()
        setIvBag()
       // The diamond balance row appears only when is_union is 1; tickets default to 0.0.
       if (LiveConfig.getLiveConfig().is_union == 1) {
            ll_diamond_cnt.visibility = View.VISIBLE
            tv_diamond_balance.text = NumberUtils.getOneStepStr(liveUserJson.member?.tickets ?: 0.0)
            ll_diamond_cnt.setOnClickListener {
                context.liveEvent("union_zbj__click", "click")
                dismiss()
            }
        }

        ll_wealth_view.setOnClickListener {
            context.liveEvent("bzj_open_click", "click")
            dismiss()
        }

        // 支持点击指定tab
        if ((0 until tabListData.size).contains(RoomInstance.getInstance().clickPage)) {
            curTabId = tabListData[RoomInstance.getInstance().clickPage].tab_id
            post {
                viewpager_gift.setCurrentItem(RoomInstance.getInstance().clickPage, false)
            }
        } else if (segmentIndex != -1) {
            post {
                viewpager_gift.setCurrentItem(0, false)
            }
        }
        setCntData()
        refreshBalance()
    }

    /**
     * These fields are shared by every instance, so curGift and isBag outlive a single sheet.
     */
    companion object {
        var IS_SHOW = false
        var curGift: GiftJson? = null
        var curView: LiveGiftView? = null
        var isBag = false
    }
}
