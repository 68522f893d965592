package com.global.live.ui.gift

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftListJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRoomActivity
import com.global.live.utils.LiveConfig
import com.global.live.widget.RtlEditText
import com.global.live.widget.sheet.BottomWrapSheet
import com.solvevio.util.AndroidPlatformUtil

// This file shows part of the class LiveGiftSheet. It covers the gift panel's
// search, PK mic selection and the member avatar list. Members used here but
// declared in other parts:
//   val liveUserJson: GiftUserJson
//   private val roomLiveApi: RoomLiveApi
//   private fun addPkAvatarView(container: LinearLayout)
//   private fun addAvatarView(container: LinearLayout)
class LiveGiftSheet @JvmOverloads constructor(
    context: Context,
    private val sheetBgRes: Int = com.global.live.room.R.drawable.bottom_sheet_bg2,
    private val theme: Int = com.global.live.room.R.style.BottomSheetDialogTheme
) : BottomWrapSheet(context, sheetBgRes, theme), View.OnClickListener {

    companion object {
        /**
         * Held in the companion object, so every LiveGiftSheet instance shares one selected gift,
         * and it outlives a closed sheet.
         */
        private var curGift: GiftJson? = null
    }

    private var curTabId = 0
    private var curMicType = 0
    private val tabListData = ArrayList<GiftDataJson>()
    var memberList = ArrayList<MemberJson>()
    val micMemberList = ArrayList<MemberJson>()
    private var curMemberList = ArrayList<MemberJson>()
    private var segmentIndex = 0
    var isFirstChargeShow = false
    private var isInPk = false
    private var star_list: ArrayList<GiftJson>? = null
    private var star_list_search: ArrayList<GiftJson>? = null
    var isChangeSelect = false
    private var isGroupSingle = false
    private var curGroupMemberList = ArrayList<MemberJson>()

    private fun onSheetCreateSearchKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // 66 and 84 are KeyEvent.KEYCODE_ENTER and KEYCODE_SEARCH. Returning true consumes the
        // key, and any other key falls through to the field.
        return if (keyCode == 66 || keyCode == 84) {
            AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
            search()
            true
        } else {
            false
        }
    }

    private fun onSheetCreateSearchClick(v: View) {
        findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
        AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
        search()
    }

    private fun onSheetCreateClearClick(v: View) {
        findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
        AndroidPlatformUtil.hideSoftInput(context, findViewById<RtlEditText>(com.global.live.room.R.id.et_search))
        findViewById<RtlEditText>(com.global.live.room.R.id.et_search).setText("")
        for (json in tabListData) {
            if (curTabId == json.tab_id) {
                // Clearing the search puts star_list back on the current tab only.
                // star_list_search is left as it is.
                json.list = star_list
            }
        }
        // The selection moves to the first gift only when isNNNEmpty holds. Otherwise the previous
        // curGift stays.
        if (star_list.isNNNEmpty()) {
            curGift = star_list?.get(0)
        }
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).adapter?.notifyDataSetChanged()
    }

    private fun onSheetCreateBackpackClick(v: View) {
        if (!findViewById<TextView>(com.global.live.room.R.id.tv_backpack).isSelected) {
            // The backpack is always the last page. The jump is skipped when tv_backpack is
            // already selected.
            findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).currentItem = tabListData.size - 1
        }
    }

    private fun onSheetCreateNavigatorCircle(navigatorAdapter: GiftIndicatorAdapter) {
        // The indicator circle stays visible until the "gift_star_2" preference is set to true.
        if (!AppInstances.getCommonPreference().getBoolean("gift_star_2", false)) {
            navigatorAdapter.setCircleVisibility(View.VISIBLE)
        }
    }

    private fun onSheetCreateWalletClick(v: View) {
        // The wallet is opened with 1 when is_union is 1 and with 2 otherwise. The source tag
        // depends on whether the host is LiveRoomActivity.
        if (LiveConfig.getLiveConfig().is_union == 1) {
            HiyaBase.openWallet(context, "my", null, 1, if (context is LiveRoomActivity) "roomGiftPanel" else "imGiftPanel")
        } else {
            HiyaBase.openWallet(context, "my", null, 2, if (context is LiveRoomActivity) "roomGiftPanel" else "imGiftPanel")
        }
    }

    private fun onSheetCreateLevelClick(v: View) {
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(context, web_url_config?.level_url)
    }

    private fun onSheetCreateRestoreClickPage() {
        // Jumps without animation to the page saved in RoomInstance.clickPage.
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).setCurrentItem(RoomInstance.getInstance().clickPage, false)
    }

    private fun onSheetCreateRestoreSegment() {
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).setCurrentItem(segmentIndex, false)
    }

    private fun reportEvent() {
        val map = HashMap<String, String>()
        map["tab"] = curTabId.toString()
        liveEvent(context, "gift_panel_tab", "switch", map)
    }

    fun search() {
        val input = findViewById<RtlEditText>(com.global.live.room.R.id.et_search).text.toString().trim()
        // Input that is blank after trimming sends no request.
        if (input.isEmpty()) return

        roomLiveApi.search_star_gift(findViewById<RtlEditText>(com.global.live.room.R.id.et_search).text.toString())
            .mainThread()
            .subscribe({ onSearchResult(it) }, { onSearchError(it) })
    }

    private fun onSearchResult(json: GiftListJson) {
        // Every search result is marked with ext_type 1 before it replaces the current tab's list.
        json.list?.forEach { it.ext_type = 1 }
        star_list_search = json.list

        for (json1 in tabListData) {
            if (curTabId == json1.tab_id) {
                json1.list = json.list
            }
        }
        // An empty result shows tv_empty_search and leaves curGift unchanged.
        if (json.list.isNNNEmpty()) {
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.GONE
            curGift = json.list?.get(0)
        } else {
            findViewById<TextView>(com.global.live.room.R.id.tv_empty_search).visibility = View.VISIBLE
        }
        findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).adapter?.notifyDataSetChanged()
    }

    private fun onSearchError(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

    fun setPkMicData() {
        if(isInPk){
            findViewById<ImageView>(com.global.live.room.R.id.iv_all_mic).visibility = View.GONE
            findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).visibility = View.VISIBLE
            // 1 selects the red team and 2 the blue team. Any other value means All. Each branch
            // rebuilds the avatar row afterwards.
            when(curMicType){
                1 ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.habi_red)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.h_red_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_red_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_red)
                    setMemberList()
                }
                2 ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.habi_blue)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.h_blue_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_blue_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_blue)
                    setMemberList()
                }
                else ->{
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).text= resources.getString(com.global.live.room.R.string.All)
                    findViewById<TextView>(com.global.live.room.R.id.tv_pk_select_text).setTextColor(resources.getColor(com.global.live.room.R.color.MC_1))
                    findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).setBackgroundResource(com.global.live.room.R.drawable.bg_pk_all_bg)
                    findViewById<ImageView>(com.global.live.room.R.id.iv_pk_select_arrow).setBackgroundResource(com.global.live.room.R.drawable.ic_habi_pk_arrow_all)
                    setMemberList()
                }
            }
        }else{
            findViewById<ImageView>(com.global.live.room.R.id.iv_all_mic).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.global.live.room.R.id.ll_pk_select).visibility = View.GONE
        }
    }

    /**
     * extra is used as a tag: -2 for the host, -1 for the current user when not on a PK mic, and
     * otherwise the mic pos.
     */
    private fun setMemberList(isNeedClear: Boolean = false, list: ArrayList<MemberJson>? = null) {
        curMemberList.clear()
        memberList.clear()
        micMemberList.clear()
        if (list.isNNNEmpty()) {
            memberList.addAll(list!!)
        }
        findViewById<HorizontalScrollView>(com.global.live.room.R.id.hsv_avatar).visibility = View.VISIBLE
        memberList.clear()
        // The current user goes first, but only when they are neither host nor boss.
        if (liveUserJson.member != null && !RoomInstance.getInstance().isHost(liveUserJson.member?.id ?: 0) && !RoomInstance.getInstance().isBoss(liveUserJson.member?.id ?: 0)) {
            if(isInPk){
                val mic = RoomInstance.getInstance().getMic(liveUserJson.member!!.id)
                // A missing mic and pos 0 are both treated as off-mic, giving -1.
                val pos = mic?.pos?:0
                if (pos!=0) {
                    liveUserJson.member!!.extra = pos.toLong()
                }else{
                    liveUserJson.member!!.extra = -1
                }
            }else{
                liveUserJson.member!!.extra = -1
            }
            memberList.add(liveUserJson.member!!)
        }

        if (RoomInstance.getInstance().host?.member != null) {
            RoomInstance.getInstance().host?.member!!.extra = -2
            // If the host is already in the list, the list is emptied, so the host appears once
            // and comes first.
            if (memberList.contains(RoomInstance.getInstance().host?.member!!)) {
                memberList.clear()
            }
            memberList.add(RoomInstance.getInstance().host?.member!!)
            micMemberList.add(RoomInstance.getInstance().host?.member!!)
        }
        liveUserJson.mic_room_info?.mic_list?.forEach {
            // Members already listed are skipped, so a member on both mic lists appears once and
            // keeps the first pos found.
            if (it.member != null && !memberList.contains(it.member!!)) {
                it.member?.extra = it.pos.toLong()
                memberList.add(it.member!!)
                micMemberList.add(it.member!!)
            }
        }
        liveUserJson.mic_room_info?.special_mic_list?.forEach {
            if (it.member != null && !memberList.contains(it.member!!)) {
                it.member?.extra = it.pos.toLong()
                memberList.add(it.member!!)
                micMemberList.add(it.member!!)
            }
        }
        // In a chat group that is not single, the avatar list becomes exactly curGroupMemberList.
        // micMemberList keeps the mic members.
        if (HiyaBase.isChatGroupActivity(context) && !isGroupSingle){
            memberList.clear()
            memberList.addAll(curGroupMemberList)
        }
        if (isInPk){
            if (curMicType == 1){
                // filter builds a new list and memberList is reassigned. Any earlier reference to
                // memberList keeps the unfiltered members.
                memberList = memberList.filter {
                    RoomInstance.getInstance().pkTeam(it.id)  == 1

                } as ArrayList<MemberJson>
            }else if (curMicType == 2){
                // curMicType values other than 1 and 2 keep every member in the list.
                memberList = memberList.filter {
                    RoomInstance.getInstance().pkTeam(it.id) == 2
                } as ArrayList<MemberJson>
            }

        }
        // The container is emptied first, so calling this repeatedly doesn't stack duplicate
        // avatars.
        findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container).removeAllViews()
        if (isInPk){
            addPkAvatarView(findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container))
        }else{
            addAvatarView(findViewById<LinearLayout>(com.global.live.room.R.id.ll_avatar_container))
        }

        // On the post details screen the top bar is hidden and view_margin is shown in its place.
        if (HiyaBase.isPostDetailsActivity(context)) {
            findViewById<FrameLayout>(com.global.live.room.R.id.fl_top).visibility = View.GONE
            findViewById<View>(com.global.live.room.R.id.view_margin).visibility = View.VISIBLE
        }
    }
}
