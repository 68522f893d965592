/*
 * Shows one home-screen tab as a pull-to-refresh, paged list of rooms, optionally narrowed by kind
 * chips, with a banner header on the tab matching TabData.main_tab_id_v2 and a pinned own-room or
 * create-room card on tab 1. onRefresh is the single loading path: full refresh, pull-up and
 * load-more all go through it, guarded by isLoad, and it hands each response to setRoomData.
 * setRoomData either replaces the list, inserting extra broadcast, rank and bottom-banner items on
 * tab 2, or appends de-duplicated pages. The visibility callbacks feed preRefresh and
 * eventHomePage, so data reloads when empty or stale and a homepage show event is logged. EventBus
 * handlers let other screens force a reload or a scroll to top, while the scroll listener updates
 * the shared TabData.isShowRefresh flag and can open the home-town sheet.
 */
package com.global.base.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.home.sheet.ChangHomeTownSheet
import com.global.base.json.live.KindJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.live.RoomJson
import com.global.base.json.live.RoomListJson
import com.global.base.json.live.TabJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.base.BaseFragment
import com.global.live.base.HomeRoomRefreshEvent
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.ChangeHomeRefreshEvent
import com.global.live.event.RefreshKindEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.TabData
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ListAvatarView
import com.xl.basic.coreutils.log.XLLog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_kind_v2.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class KindV2Fragment : BaseFragment() {
    /**
     * Computed on first use, after the fragment has a context. It is the top and start margin of
     * each kind chip.
     */
    val dp8 by lazy {
        UIUtils.dpToPx(8f)
    }
    lateinit var adapter: RoomsHomeListAdapter
    var isLoad = false
    var isInRoom = false
    /**
     * This is the paging cursor from the last roomListV2 response. An "up" or "refresh" load
     * resets it to empty, and a "down" load sends the stored value to fetch the next page.
     */
    var offset = ""
    var tabJson: TabJson? = null
    var kindJson: KindJson? = null
    /**
     * This is read from the arguments in onViewCreated. newInstance stores 0 for a null id, so it
     * is 0 rather than null whenever arguments exist.
     */
    var tab_id: Int? = null
    /**
     * This is changed by chip clicks and by RefreshKindEvent. It is combined with tab_id as
     * "tab_kind" for adapter.from and the analytics "from" value.
     */
    var kind_id: Int? = null
    var tabType: Int = 0
    var isShowFeedbackInfo = false
    var lastBroadCastTime = 0L
    var headerView: View? = null
    companion object {
        /**
         * A null tab_id is stored as 0, because Bundle.putInt needs a primitive.
         */
        fun newInstance(tab_id: Int?): KindV2Fragment {
            val args = Bundle()
            args.putInt("tab_id", tab_id ?: 0)
            val fragment = KindV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kind_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // tabJson and kind_id are read only here and below. They must be assigned before the view
        // is created for tabType, the chip row and the initial chip selection to reflect them.
        tab_id = arguments?.getInt("tab_id")
        tabType = tabJson?.tab_type ?: 0
        adapter = RoomsHomeListAdapter(requireContext())
        // Built from tab_id and kind_id. For tab 2 with kind 5 this gives "2_5", and with no kind
        // yet it gives "2_null".
        adapter.from = "${tab_id}_${kind_id}"
        // This is captured once so that the idle-scroll check below can ask for the first fully
        // visible position.
        val layoutManager = refreshLayout.recyclerView.layoutManager as LinearLayoutManager
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // A pull-down refresh is sent as "up", and reaching the bottom is sent as "down".
                // Only "down" keeps the current offset.
                onRefresh("up")
            }

            override fun onLoadMore() {
                onRefresh("down")
            }
        })
        refreshLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Accumulates the signed vertical delta into a running content offset. Scrolling
                // back up lowers it.
                scrollOffset += dy
                // dpOffset is a quarter of the screen height. On a 2000 px screen, scrollOffset
                // 600 passes 500 and sets the flag. The event is posted only when the flag
                // actually flips, and only while this tab is visible.
                if (scrollOffset > dpOffset) {
                    if (!TabData.isShowRefresh && userVisibleHint) {
                        TabData.isShowRefresh = true
                        EventBus.getDefault().post(ChangeHomeRefreshEvent(TabData.isShowRefresh))
                    }
                } else {
                    if (TabData.isShowRefresh && userVisibleHint) {
                        TabData.isShowRefresh = false
                        EventBus.getDefault().post(ChangeHomeRefreshEvent(TabData.isShowRefresh))
                    }
                }
                // checkIsDiffCountryOffset is two screen heights, so the sheet is considered only
                // after scrolling about 4000 px on a 2000 px screen. It is also considered only
                // while the preference flag is still 0.
                if (scrollOffset > checkIsDiffCountryOffset && AppInstances.getCommonPreference()
                        .getInt(
                            "KEY_CHANGE_HOME_TOWN",
                            0
                        ) == 0
                ) {
                    if (HiyaBase.getUser()?.show_remind_update_country == true) {
                        //                                弹出修改城市首页
                        AppInstances.getCommonPreference().edit()
                            .putInt("KEY_CHANGE_HOME_TOWN", 1)
                            .apply()
                        baseLiveApi.remindChangeCountry().mainThread().progressSubscribe({

                        })
                        activity?.run {
                            ChangHomeTownSheet(this).showInOption()
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView.SCROLL_STATE_IDLE. isScrollTop becomes true only when the
                // scroll stops with item 0 fully visible, and any active scroll clears it.
                if (newState == 0) {
                    val isTop = layoutManager.findFirstCompletelyVisibleItemPosition()
                    isScrollTop = isTop == 0
                } else {
                    isScrollTop = false
                }
            }
        })

        // The first load runs here only when both this tab and its parent fragment are visible.
        // Otherwise it waits for the visibility callbacks.
        if (userVisibleHint && parentFragment?.userVisibleHint == true) {
            onRefresh("refresh")
            eventHomePage()
        }
        emptyView?.setDarkBg(resources.getColor(R.color.transparent))
        // The adapter invokes this when a room is entered. setRoomData clears it again on each
        // full refresh.
        adapter.inRoom = {
            isInRoom = true
        }
        if (tabJson?.list.isNNNEmpty()) {
            hs_view.visibility = View.VISIBLE
            flow_kinds.removeAllViews()
            // One SelectKindView is built per kind. It starts selected when its kind_id equals the
            // current kind_id.
            tabJson?.list?.forEach { json ->
                val view = SelectKindView(requireContext())
                val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.topMargin = dp8
                params.marginStart = dp8
                view.layoutParams = params
                view.setData(json, kind_id == json.kind_id)
                view.setOnClickListener {
                    // The click takes effect only when FastClickUtils.isFastClick() returns true.
                    if (FastClickUtils.isFastClick()) {
                        // All chips are cleared first, then only the clicked one is re-marked
                        // after kind_id changes, so one chip stays selected.
                        unselectKind()
                        kindJson = json
                        kind_id = json.kind_id
                        onRefresh("refresh")
                        eventHomePage()
                        view.setData(json, kind_id == json.kind_id)
                    }
                }
                flow_kinds.addView(view)
            }
        } else {
            hs_view.visibility = View.GONE
        }


        if (tab_id == TabData.main_tab_id_v2) {
            headerView =
                LayoutInflater.from(requireContext()).inflate(R.layout.layout_home_banner, null)
            // -1 is MATCH_PARENT, and the banner header has a fixed height of 110 dp.
            headerView?.layoutParams = ViewGroup.LayoutParams(-1 , UIUtils.dpToPx(110f))
            headerView?.run {
                val homeBannerAdapter: BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>? =
                    HiyaBase.getHomeBannerAdapter?.invoke(ArrayList())
                findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner).run {
                    setAdapter(homeBannerAdapter)
                    setIndicator(CircleIndicator(context))
                    // When no banners are configured, the adapter and indicator are still attached
                    // but no data is set.
                    if (LiveConfig.liveConfig.banners.isNullOrEmpty()) {
                        return@run
                    }
                    setDatas(LiveConfig.liveConfig.banners!!)
                } }


            adapter.addHeaderView(headerView)
        }

    }



    /**
     * Syncs the header banner with LiveConfig.liveConfig.banners. It does nothing when no header
     * was created, that is, on any tab other than the main one.
     */
    fun refreshBanner() {
        headerView?.run {
            val banners = LiveConfig.liveConfig.banners
            // An empty config hides the whole header instead of showing an empty banner.
            if (banners.isNullOrEmpty()) {
                this@run.visibility = View.GONE
                return@run
            }
            val banner =
                findViewById<Banner<LiveBannerJson, BannerAdapter<LiveBannerJson, RecyclerView.ViewHolder>>>(R.id.banner)
            // Data is reset when the adapter is missing, when the count differs, or when the
            // config lacks any current item. For example, current [A, B] against config [A, C] has
            // equal sizes but fails containsAll, so it is reset.
            if (banner.adapter == null
                || banner.adapter.mDatas.size != LiveConfig.liveConfig.banners?.size
                || (LiveConfig.liveConfig.banners?.containsAll(
                    banner.adapter?.mDatas as ArrayList<LiveBannerJson>
                ) != true)
            ) {
                banner.setDatas(LiveConfig.liveConfig.banners!!)
            }
            // This restores visibility in case an earlier call hid the header for an empty config.
            this@KindV2Fragment.headerView?.visibility = View.VISIBLE
        }

    }


    fun unselectKind() {
        for (i in 0 until flow_kinds.childCount) {
            val childAt = flow_kinds.getChildAt(i)
            // The cast is valid because onViewCreated adds only SelectKindView children to
            // flow_kinds.
            val it = childAt as SelectKindView
            it.setKindSelect(false)
        }

    }


    /**
     * This is maintained by onScrollStateChanged and starts true before any scroll.
     */
    var isScrollTop = true

    /**
     * This does nothing unless this tab is the visible one. It reloads only when the list is
     * empty, then logs the show event.
     */
    fun onVisible() {
        if (!userVisibleHint) return
        // refreshLayout is a synthetic view reference. The null check skips the work when no view
        // exists.
        if (isResumed && refreshLayout != null && adapter.data?.isEmpty() == true) {
            onRefresh("refresh")
        }
        if (isResumed && refreshLayout != null) {
            eventHomePage()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The show event needs the parent fragment visible as well. The staleness check in
        // preRefresh does not.
        if (isResumed && isVisibleToUser && refreshLayout != null && parentFragment?.userVisibleHint == true) {
            eventHomePage()
        }
        if (isResumed && isVisibleToUser && refreshLayout != null)
            preRefresh()
    }

    /**
     * 首页tab切换要刷新显示
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // This applies the same rules as setUserVisibleHint, but for show and hide transactions on
        // this fragment.
        if (!hidden && userVisibleHint && parentFragment?.userVisibleHint == true) {
            eventHomePage()
        }
        if (!hidden && userVisibleHint)
            preRefresh()
    }


    override fun onResume() {
        super.onResume()
        if (!isHidden && userVisibleHint) {
            preRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    var lastRefreshTime = 0L
    /**
     * This reloads when the list is empty or when more than 60,000 ms have passed since the last
     * successful full refresh. Because lastRefreshTime starts at 0, the first call always loads. A
     * call 45 s after a refresh is skipped, and one at 61 s reloads.
     */
    fun preRefresh() {
        if (adapter.data?.isEmpty() == true) {
            onRefresh("refresh")
        } else {
            val time = System.currentTimeMillis()
            if (time - lastRefreshTime > 1000 * 60) {
                onRefresh("refresh")
            }
        }
    }

    /**
     * Two screen heights. This is the scroll distance before the home-town check in onScrolled.
     */
    val checkIsDiffCountryOffset = UIUtils.getScreenHeight() * 2
    val dpOffset: Int = UIUtils.getScreenHeight() / 4

    /**
     * This is never reset on reload, so it keeps tracking total scroll until the view is
     * recreated.
     */
    var scrollOffset = 0
    fun eventHomePage() {
        val map = HashMap<String, String>()
        // The homepage_type value depends only on TabData.dark_mode_ab. from uses the same
        // tab_kind format as adapter.from.
        if (TabData.dark_mode_ab == 1) {
            map.put("homepage_type", "white")
        } else {
            map.put("homepage_type", "dark")
        }
        map.put("from", "${tab_id}_${kind_id}")
        requireContext().liveEvent("show", "homepage", map)


    }

    /**
     * This runs on the main thread. A select_country change reloads only the tab equal to
     * TabData.curTabId and skips the kind handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshKind(event: RefreshKindEvent?) {
        if (event?.select_country != null && tab_id == TabData.curTabId) {
            onRefresh("refresh")
            return
        }
        if (event?.tabId == tab_id) {
            // A kindId of 0 or null keeps the current kind. A nonzero kindId replaces it before
            // reloading.
            if ((event?.kindId ?: 0) != 0) {
                kind_id = event?.kindId
            }
            // Both branches reset the offset the same way in onRefresh, and the choice only
            // changes the direction sent to roomListV2.
            if (event?.isRefresh == true) {
                onRefresh("up")
            } else {
                onRefresh("refresh")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun homeRefreshEvent(event: HomeRoomRefreshEvent?) {
        if (!userVisibleHint) return
        if (isResumed) {
            refreshLayout.recyclerView.smoothScrollToPosition(0)
        }
    }

    fun onRefresh(direction: String) {
        // Only one request runs at a time. Calls made while loading are dropped rather than
        // queued, and isLoad is cleared in both the success and the error callback.
        if (isLoad) {
            return
        }
        isLoad = true
        if (direction == "up" || direction == "refresh") {
            offset = ""
            refreshLayout.setEnableLoadMore(true)
        }
        // The loading state appears only when nothing is shown yet. A header view, such as the
        // main-tab banner, counts as content.
        if (adapter.data?.isEmpty() == true && adapter.headViewCount <= 0) {
            emptyView?.showLoading()
        }
        adapter.from = "${tab_id}_${kind_id}"

        baseLiveApi.roomListV2(offset, direction, tab_id, kind_id).mainThread().compose(bindUntilEvent())
            .subscribe({
                // The new cursor is saved before setRoomData, so the next "down" load continues
                // from this response.
                offset = it.offset
                setRoomData(direction, it)
                // On tab 2, setRoomData fills the adapter asynchronously, so this check can see
                // the old data. setRoomData repeats the check once its own request finishes.
                if (adapter.data.isEmpty()) {
                    emptyView?.showEmpty()
                } else {
                    emptyView?.hideEmpty()
                }

                isLoad = false
                if (direction == "up" || direction == "refresh") {
                    // Only successful full loads update lastRefreshTime, which is the value
                    // preRefresh measures against.
                    lastRefreshTime = System.currentTimeMillis()
                    refreshLayout.finishRefresh()
                    if (tab_id == 1) {
                        // This is posted to the layout so the pinned card is built after the
                        // current frame's work. It uses the own room from this response.
                        refreshLayout.post {
                            setTopData(it.own)
                        }
                    }
                } else {
                    refreshLayout.finishLoadMore()
                }
            }, {
                ToastUtil.showLENGTH_SHORT(it)
                if (direction == "up" || direction == "refresh") {
                    refreshLayout.finishRefresh()
                    // After a failed full load, paging stays off until a later successful refresh
                    // turns it back on.
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    refreshLayout.finishLoadMore()
                }
                showError()
                isLoad = false
            })
    }

    /**
     * Fills fl_top_container with either a card for the user's own room or a create-room card. The
     * check on mItem?.room_id.thanZero() chooses between them.
     */
    private fun setTopData(mItem: RoomJson?) {
        // The synthetic reference can be null when the posted call runs after the view is gone, so
        // it returns quietly.
        if (fl_top_container == null) return
        // Previous cards are removed so that repeated refreshes never stack more than one card.
        fl_top_container.removeAllViews()
        if (mItem?.room_id.thanZero()) {
            val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_rooms_home_list, null, false)
            view.setOnClickListener {
                HiyaBase.openRoomUtilsOpenRoom(
                    it.context,
                    mItem?.room_id ?: 0,
                    "own",
                    null,
                    mItem
                )

            }
            // Without a cover, both images fall back to the room member's low-resolution avatar.
            if (!mItem?.cover.isNullOrEmpty()) {
                view.findViewById<WebImageView>(R.id.iv_bg_avatar).setImageURI(mItem?.cover)
                view.findViewById<WebImageView>(R.id.wiv_cover).setImageURI(mItem?.cover)
            } else {
                view.findViewById<WebImageView>(R.id.iv_bg_avatar)
                    .setImageURI(mItem?.member?.avatar_urls?.lowResolution)
                view.findViewById<WebImageView>(R.id.wiv_cover)
                    .setImageURI(mItem?.member?.avatar_urls?.lowResolution)
            }
            val wiv_region = view.findViewById<WebImageView>(R.id.wiv_region)
            val flag = mItem?.flag
            wiv_region.setImageURI(flag?.url)
            val tv_title = view.findViewById<FakeBoldTextView>(R.id.tv_title)
            tv_title.text = mItem?.title
            val iv_voice = view.findViewById<MyPAGView>(R.id.iv_voice)
            iv_voice.play()
            val tv_count = view.findViewById<TextView>(R.id.tv_count)
            tv_count.text = TBUtils.getNumStyle(mItem?.member_cnt ?: 0L)
            val ll_type = view.findViewById<LinearLayout>(R.id.ll_type)

            if (!mItem?.cover_frame_1.isNullOrEmpty()) {
                view.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.VISIBLE
                GlideLoader.loadWebP(
                    view.findViewById<ImageView>(R.id.wiv_cover_ext),
                    mItem?.cover_frame_1
                )
            } else {
                view.findViewById<ImageView>(R.id.wiv_cover_ext).visibility = View.GONE
            }

            if (mItem?.is_pk_room == true) {
                view.findViewById<ImageView>(R.id.iv_pk).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.iv_pk).visibility = View.GONE
            }

            //房间类型展示
            if (mItem?.type == 1000) {
                view.findViewById<ImageView>(R.id.iv_room_type)
                    .setImageResource(R.drawable.ic_habi_home_game)
                view.findViewById<TextView>(R.id.tv_room_type).text =
                    view.resources.getString(R.string.Game)
                ll_type.setBackgroundResource(R.drawable.bg_home_game)
            } else {
                view.findViewById<ImageView>(R.id.iv_room_type)
                    .setImageResource(R.drawable.ic_habi_home_chat)
                view.findViewById<TextView>(R.id.tv_room_type).text =
                    view.resources.getString(R.string.chat)
                ll_type.setBackgroundResource(R.drawable.bg_home_chat)
            }

            if (mItem?.type == 1000) {
                view.findViewById<ImageView>(R.id.iv_game_icon).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_game_icon).glideLoad(mItem?.game_icon)
            } else {
                view.findViewById<ImageView>(R.id.iv_game_icon).visibility = View.GONE
            }

            val count = mItem?.online_avatar_list?.size ?: 0
            if (count > 0) {
                mItem?.online_avatar_list?.forEachIndexed { index, avatar ->
                    if (index <= 5) {
                        val onlineListView = ListAvatarView(requireContext())
                        onlineListView.setAvatar(avatar)
                        val layoutParam = FrameLayout.LayoutParams(
                            UIUtils.dpToPx(20f),
                            UIUtils.dpToPx(20f)
                        )
                        if (index > 0) {
                            layoutParam.marginStart =
                                UIUtils.dpToPx(22f) * index
                        }
                        view?.findViewById<FrameLayout>(R.id.fl_avatar_user)
                            ?.addView(onlineListView, layoutParam)
                    }
                }
            }
            view.findViewById<TextView>(R.id.tv_my_room).visibility = View.VISIBLE

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            fl_top_container.addView(view, -1, -2)

        } else {
            val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_home_room_create, null, false)
            view.setOnClickListener {

                HiyaBase.openCreateRoom?.invoke(requireContext())

            }

            fl_top_container.addView(view, -1, -2)
        }
    }

    /**
     * A full load replaces the adapter data, while "down" appends only rooms not already present.
     * Paging turns off when the response's more is 0.
     */
    private fun setRoomData(direction: String, listJson: RoomListJson) {
        if (direction == "up" || direction == "refresh") {
            val list = listJson.list
            isShowFeedbackInfo = false
            isInRoom = false
            // On tab 2 a second request decides which extra item goes into the list before it is
            // shown. The fetched list is modified in place.
            if (tab_id == 2) {

                baseLiveApi.get_broadcast_list().mainThread().compose(bindUntilEvent()).subscribe({
                    XLLog.d("setRoomData", "--${it.list?.size}")
                    if (it.list.isNNNEmpty()) {
                        var mItem = RoomJson()
                        mItem.type = -2
                        mItem.ext = it.list
                        // The extra item goes at index 3 when the page has more than 3 rooms, and
                        // is appended otherwise. With 10 rooms it becomes the fourth row, and with
                        // 2 rooms it becomes the third.
                        if ((list?.size ?: 0) > 3) {
                            list?.add(3, mItem)
                        } else {
                            list?.add(mItem)
                        }
                        extracted(list, listJson)
                    } else {
                        // The rank banner is used only when there are no broadcast items, so the
                        // two never appear together.
                        if (listJson.rank_banner_list != null) {
                            var mItem = RoomJson()
                            mItem.type = -1
                            mItem.ext = listJson.rank_banner_list
                            if ((list?.size ?: 0) > 3) {
                                list?.add(3, mItem)
                            } else {
                                list?.add(mItem)
                            }
                        }
                        extracted(list, listJson)
                    }

                    if (adapter.data.isEmpty()) {
                        emptyView?.showEmpty()
                    } else {
                        emptyView?.hideEmpty()
                    }
                }, {
                    XLLog.d("setRoomData", "--$it")

                    // If the broadcast request fails, the list is still shown, just without the
                    // extra item.
                    extracted(list, listJson)
                    if (adapter.data.isEmpty()) {
                        emptyView?.showEmpty()
                    } else {
                        emptyView?.hideEmpty()
                    }
                })
            } else {
                extracted(list, listJson)
                if (adapter.data.isEmpty()) {
                    emptyView?.showEmpty()
                } else {
                    emptyView?.hideEmpty()
                }
            }

        } else {
            // Items already present are dropped before appending, so a page that overlaps the
            // previous one does not show duplicates.
            adapter?.addRange(filterDuplicated(listJson.list as ArrayList<RoomJson>))
            refreshLayout.finishLoadMore()
            if (listJson.more == 0) {
                refreshLayout.setEnableLoadMore(false)
            }
        }
    }

    private fun extracted(
        list: ArrayList<RoomJson>?,
        it: RoomListJson
    ) {
        // The bottom banner is added only on tab 2 and only when config bottom_banners is set. Its
        // position is based on the list size after any item inserted earlier.
        if (tab_id == 2 && LiveConfig.liveConfig.bottom_banners.isNNNEmpty()) {
            val banner = RoomJson()
            banner.type = 8001
            banner.ext = LiveConfig.liveConfig.bottom_banners
            // It goes at index 6 when there are more than 7 items, and is appended otherwise. For
            // 10 rooms plus a broadcast item at 3, it becomes the seventh row.
            if ((list?.size ?: 0) > 7) {
                list?.add(6, banner)
            } else {
                list?.add(banner)
            }
        }
        adapter.setData(list)

        // more == 0 marks the last page, so load-more is switched off until the next "up" or
        // "refresh".
        if (it.more == 0) {
            refreshLayout.setEnableLoadMore(false)
        }
    }


    /**
     * Membership is tested with contains, using whatever equality RoomJson defines. A null list
     * yields an empty result.
     */
    private fun filterDuplicated(list: ArrayList<RoomJson>?): List<RoomJson> {
        return list?.filter {
            !(adapter.data?.contains(it) ?: false)
        } ?: listOf()
    }


    fun showError() {
        // The error view appears only when there is no content and no header to show. Its retry
        // calls a full refresh.
        if (adapter.data?.isEmpty() == true && adapter.headViewCount <= 0) {
            emptyView?.showError()
            emptyView?.setOnRefreshClick {
                onRefresh("refresh")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter's banner holder is released together with the view, as the fragment can
        // outlive its view.
        adapter.bannerHolder?.release()
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }
}
