package com.global.live.ui.gift

import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.utils.moshi.MoshiUtils
import com.global.base.view.BaseParentActivity
import com.global.live.common.HiyaConstants
import com.global.live.room.R
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.event.ChargeSuccessEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.sheet.BottomWrapSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// Members used here but declared in other parts of this class:
// var liveUserJson: GiftUserJson
// var needShowGuide: Int
// val roomLiveApi: RoomLiveApi
// fun sendGift()
// fun setPkMicData()
// fun resetPkSelect()
// fun setMemberList(isSelect: Boolean = false, list: ArrayList<MemberJson>? = null)
class LiveGiftSheet(
    activity: AppCompatActivity
) : BottomWrapSheet(activity), View.OnClickListener {
    var curTabId = 0
    var mid: Long = 0
    var roomId: Long = 0
    var selectIndex = 0
    var segmentIndex = 0
    var isNeedUseCache = false
    var freeGiftId: Long? = null
    val liveGiftScope = CoroutineScope(Dispatchers.IO)
    private var isChangeSelect = false
    private var giftList: ArrayList<GiftJson>? = null
    private var sendAllMic = false
    private var send_type = 0
    private var curMemberList = ArrayList<MemberJson>()
    private var memberList = ArrayList<MemberJson>()
    private val micMemberList = ArrayList<MemberJson>()

    /**
     * 0 -全部 1- 红方 2 -蓝方
     */
    private var curMicType = 0

    /**
     * These live in the companion, so every instance of the sheet shares them. Other code can read
     * whether a sheet is open and which gift is selected without holding a reference to one.
     */
    companion object {
        private var IS_SHOW = false
        private var curGift: GiftJson? = null

        @JvmStatic
        fun isShow(): Boolean {
            return IS_SHOW
        }

        @JvmStatic
        fun getCurGift(): GiftJson? {
            return curGift
        }

    }

    /**
     * 按当前 tab 取礼物列表，过滤后选中默认礼物
     */
    private fun refreshGift() {
        giftList?.clear()
        // Each matching tab overwrites giftList, so if tab ids repeat, the last match wins.
        liveUserJson.gifts?.let {
            for (json in it) {
                if (json.tab_id == curTabId) {
                    giftList = json.list
                }
            }
        }
        giftList?.let {
            // Gifts whose status is 0 are dropped before selection, so clickIndex counts positions
            // in the filtered list.
            giftList = it.filter {
                it.status != 0
            } as ArrayList<GiftJson>
            // Uses the clicked position only when it falls inside the filtered list. Otherwise the
            // first gift is selected.
            if (RoomInstance.instance.clickIndex >= 0 && RoomInstance.instance.clickIndex < (giftList?.size
                    ?: 0)
            ) {
                curGift = giftList?.get(RoomInstance.instance.clickIndex)
            } else {
                curGift = giftList?.get(0)
            }
            isJumpGift = true
        }
    }

    private var isJumpGift = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chargeSuccess(event: ChargeSuccessEvent) {
        refreshBalance()
    }

    private fun refreshBalance() {
        // A failed request is ignored. The balance and badge then keep their old values.
        roomLiveApi.giftList(liveUserJson.member?.id, roomId)
            .mainThread()
            .subscribe({ json ->
                refreshCoins(json.coins, json.tickets ?: 0.0)
                // The backpack red dot is shown only when dot is exactly true. A null response or
                // field hides it.
                if (json?.dot == true) {
                    findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.VISIBLE
                } else {
                    findViewById<FilletTextView>(R.id.tv_backpack_red).visibility = View.GONE
                }

            }, {})
    }

    private fun refreshCoins(coins: Long, tickets: Double = 0.0) {
        findViewById<TextView>(R.id.tv_balance).text = coins.toString()
        // Tickets are shown as whole numbers, truncated toward zero, so 12.9 is shown as "12".
        findViewById<TextView>(R.id.tv_diamond_balance).text = tickets.toInt().toString()
        // Stores the balance globally so other screens can read the latest coin count.
        LiveConstants.balanceCoins = coins
        findViewById<TextView>(R.id.tv_backpack).isSelected.takeIf { it && mActivity is BaseParentActivity }
            ?.let {
                (mActivity as BaseParentActivity).backPackTyp
            }
    }

    fun show(
        liveUserJson: GiftUserJson?,
        roomId: Long,
        selectIndex: Int = -1,
        segment: Int = -1,
        mid: Long = 0,
        isShowGude: Int = 0,
        freeGiftId: Long? = 0
    ) {
        HiyaConstants.IS_OTHER_SHEET_SHOW = true
        IS_SHOW = true
        decorView = mActivity.findViewById(R.id.fl_sheet_container)
        liveGiftScope.launch {
            // A Moshi round trip makes a deep copy, so edits made while the sheet is open never
            // reach the caller's object. It runs on the IO scope to keep JSON work off the main
            // thread.
            this@LiveGiftSheet.liveUserJson =
                MoshiUtils.parseObject(MoshiUtils.toJSONString(liveUserJson)!!, GiftUserJson::class.java)!!
            this@LiveGiftSheet.roomId = roomId
            this@LiveGiftSheet.selectIndex = selectIndex
            this@LiveGiftSheet.segmentIndex = segment
            this@LiveGiftSheet.mid = mid
            this@LiveGiftSheet.freeGiftId = freeGiftId
            // When neither index is passed in, the last send position saved in RoomInstance is
            // restored and the cache flag is set.
            if (this@LiveGiftSheet.selectIndex == -1 && this@LiveGiftSheet.segmentIndex == -1) {
                isNeedUseCache = true
                this@LiveGiftSheet.segmentIndex = RoomInstance.instance.sendSeg
                this@LiveGiftSheet.selectIndex = RoomInstance.instance.sendGiftIndex
            }
            // Makes sure a tab index exists, so a missing saved position falls back to the first
            // tab.
            if (this@LiveGiftSheet.segmentIndex == -1) {
                this@LiveGiftSheet.segmentIndex = 0
            }
            if (isShowGude > 0) {
                needShowGuide = isShowGude
            }
            // An index of 20000 and out-of-range indices skip the lookup, and curTabId keeps its
            // previous value. A tab with a null entry falls back to id 1000.
            if (this@LiveGiftSheet.segmentIndex != 20000 && this@LiveGiftSheet.segmentIndex >= 0 &&
                this@LiveGiftSheet.segmentIndex < this@LiveGiftSheet.liveUserJson.gifts?.size ?: 0
            ) {
                curTabId = this@LiveGiftSheet.liveUserJson.gifts?.get(this@LiveGiftSheet.segmentIndex)?.tab_id ?: 1000
            }

            // show() touches views, so it must run on the main thread after the copy above has
            // finished.
            withContext(Dispatchers.Main) {
                show()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_all_mic -> {
                // Acts as a toggle. Selecting marks everyone on the mic and sets send_type to 1.
                // Deselecting sets send_type back to 0.
                if (!sendAllMic) {
                    findViewById<ImageView>(R.id.iv_all_mic).setImageResource(R.drawable.ic_habi_gift_all_select)
                    sendAllMic = true
                    findViewById<HorizontalScrollView>(R.id.hsv_avatar).visibility = View.VISIBLE
                    // micMemberList is copied only after setMemberList() has run.
                    setMemberList()
                    curMemberList.clear()
                    curMemberList.addAll(micMemberList)
                    var childCount = findViewById<LinearLayout>(R.id.ll_avatar_container).childCount
                    for (i in 0 until childCount) {
                        var childAt = findViewById<LinearLayout>(R.id.ll_avatar_container).getChildAt(i)
                        // The indices check covers avatar views that have no matching entry in
                        // memberList.
                        if (i in memberList.indices && micMemberList.contains(memberList[i])) {
                            childAt.findViewById<View>(R.id.view_select).visibility = View.VISIBLE
                            childAt.findViewById<View>(R.id.fl_text_bg).setBackgroundResource(R.drawable.bg_gift_user_text_select)
                        } else {
                            childAt.findViewById<View>(R.id.view_select).visibility = View.INVISIBLE
                            childAt.findViewById<View>(R.id.fl_text_bg).setBackgroundResource(R.drawable.bg_gift_user_text)

                        }
                    }
                    send_type = 1
                } else {
                    findViewById<ImageView>(R.id.iv_all_mic).setImageResource(R.drawable.ic_habi_gift_all)
                    sendAllMic = false
                    findViewById<HorizontalScrollView>(R.id.hsv_avatar).visibility = View.VISIBLE
                    setMemberList()
                    send_type = 0

                }
            }

            R.id.tv_send -> {
                sendGift()
            }

            R.id.fl_pk_select_mic -> {
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE
            }

            R.id.ll_pk_select -> {
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.VISIBLE
                resetPkSelect()

            }

            R.id.tv_pk_mic_all -> {
                isChangeSelect = true
                curMicType = 0
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE
            }

            R.id.tv_pk_mic_red -> {
                isChangeSelect = true
                curMicType = 1
                resetPkSelect()
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE

            }

            R.id.tv_pk_mic_blue -> {
                isChangeSelect = true
                curMicType = 2
                setPkMicData()
                findViewById<FrameLayout>(R.id.fl_pk_select_mic).visibility = View.GONE

            }

            R.id.ll_coin -> {
                // The wallet opens only from a live room or a chat screen, with the source tag for
                // each. Any other host does nothing.
                if (context is BaseLiveRoomActivity) {
                    HiyaBase.openWallet(
                        context, "room_board_balance", null, null, "roomGiftPanel"
                    )
                } else {
                    if (HiyaBase.isChatActivity(context)) {
                        HiyaBase.openWallet(
                            context, "chat_board_balance", null, null, "imGiftPanel"
                        )
                    }
                }

            }

            // This tip link closes the sheet after navigating. The newer tip link below leaves it
            // open.
            R.id.tv_gift_tip_more -> {
                HiyaBase.openActivityByUrl(context, curGift?.jump_url)
                dismiss()
            }

            R.id.ll_gift_tip_more_new -> {
                HiyaBase.openActivityByUrl(context, curGift?.jump_url)
            }

            R.id.cl_name_gift_bg -> {
                HiyaBase.openActivityByUrl(context, curGift?.naming_url)
            }

            R.id.ll_gift_tip -> {
                dismiss()
            }

            R.id.ll_first_charge_bg -> {
                dismiss()
            }

            R.id.fltv_join -> {
                // Adds other_info marking the gift banner as the source to the VIP homepage URL.
                val queryParameterDecodeValue: String = SchemeURIWrapper.addQueryParameterDecodeValue(
                    LiveConfig.liveConfig.vip_config?.vip_homepage_url, "other_info", "{\"from\":\"gift_banner\"}"
                )
                HiyaBase.openActivityByUrl(
                    context, queryParameterDecodeValue
                )
            }
        }
    }


}
