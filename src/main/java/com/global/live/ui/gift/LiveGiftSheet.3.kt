package com.global.live.ui.gift

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.json.account.AriInfoJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.event.GiftSelectMemberEvent
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.RefreshWearEvent
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.sheet.BottomWrapSheet
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class LiveGiftSheet : BottomWrapSheet(), View.OnClickListener {
    private val from: String =
        ""
    private val toUserId: Long? = 0L
    private val fid: Long? = 0L
    private var postTopicList: MutableList<Long>? = null

    var roomId: Long = 0L
    private var curMemberList: ArrayList<MemberJson> = ArrayList()
    private var curGroupMemberList: ArrayList<MemberJson> = ArrayList()
    var sendAllMic: Boolean = false
    private var curCount: Int = 0

    private var send_type: Int = 0

    private val tabListData: ArrayList<GiftDataJson> = ArrayList<GiftDataJson>()

    private var isNeedShowGuide: Int = 0

    var jsonGift: JSONObject = JSONObject()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventRefreshRoom(event: RefreshWearEvent) {
        // Uses the room id from RoomInstance, not this sheet's roomId field.
        roomLiveApi.liveUpdateWear(
            RoomInstance.getInstance().roomId,
            event.privilege_id, event.action, event.from_mid
        ).mainThread().subscribe({
            RoomHeartManager.getInstance().refreshDetail()
        }, { throwable: Throwable? ->
            ToastUtil.showLENGTH_SHORT(throwable)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun giftSelectMemberEvent(event: GiftSelectMemberEvent) {
        // The individual selection is cleared and the group list replaced by the event's members
        // before the list is applied.
        curMemberList.clear()
        curGroupMemberList.clear()
        curGroupMemberList.addAll(event.memberList)
        setMemberList(true)
    }

    override fun onSheetShow() {
        super.onSheetShow()
        setEnabled(true)
        // A start time of 0 means nothing to time. Otherwise action_time is the elapsed
        // milliseconds, e.g. a start 1200 ms ago reports 1200.
        if (OpenRoomUtils.startGiftTime != 0L) {
            val thirdJson: JSONObject = JSONObject()
            thirdJson.put("tag", "Gift_Sheet")
            thirdJson.put("action_time", System.currentTimeMillis() - OpenRoomUtils.startGiftTime)
            HiyaProfilerPlugin.report(thirdJson)
        }
    }

    private fun checkIsVipOrAriGift() {
        // VIP takes precedence: a gift with both levels above 0 shows only the VIP banner.
        if ((curGift?.vip_level ?: 0) > 0) {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.GONE
            findViewById<View>(com.global.live.room.R.id.fl_ari_fun).visibility = View.INVISIBLE
            findViewById<ImageView>(com.global.live.room.R.id.iv_vip_icon).glideLoad(
                liveUserJson.gift_vip_info?.level_icon!!.get(curGift!!.vip_level!!)
            )
            findViewById<TextView>(com.global.live.room.R.id.tv_vip_detail).text =
                resources.getString(
                    com.global.live.room.R.string.Hiya_vip_gift_banner,
                    "" + (curGift?.vip_level ?: 0)
                )
            // Users below level 1 see Join. An unlocked gift shows the active text, and a null or
            // true lock shows the level text.
            if ((liveUserJson.vip_level ?: 0) < 1) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Join)
            } else if (curGift?.vip_lock == false) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_active)
            } else {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_level)
            }
        } else if ((curGift?.ari_level ?: 0) > 0) {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.VISIBLE
            findViewById<View>(com.global.live.room.R.id.fl_ari_fun).visibility = View.VISIBLE
            findViewById<ImageView>(com.global.live.room.R.id.iv_ari_bg).glideLoad(
                liveUserJson.gift_ari_info?.background_url
            )
            val arInfoJson: AriInfoJson? = liveUserJson.gift_ari_info
            findViewById<ImageView>(com.global.live.room.R.id.iv_ari_icon).glideLoad(
                arInfoJson?.level_icon?.get(curGift?.ari_level!!)
            )
            findViewById<TextView>(com.global.live.room.R.id.tv_ari_detail).text =
                resources.getString(
                    com.global.live.room.R.string.Hiya_noble_giftbroad_gift,
                    LiveConfig.getLiveConfig().ari_name?.get(curGift?.ari_level ?: 0)
                )
            if ((liveUserJson.ari_level ?: 0) < 1) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Join)
            } else if (curGift?.ari_lock == false) {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_active)
            } else {
                findViewById<FilletLabelTextView>(com.global.live.room.R.id.fltv_ari_join).text =
                    resources.getString(com.global.live.room.R.string.Hiya_vip_gift_level)
            }
        } else {
            findViewById<View>(com.global.live.room.R.id.fl_ari).visibility = View.GONE
        }
    }

    private fun sendGift() {
        // Sending goes ahead unless the backpack tab is selected and the send button is dimmed to
        // an alpha of exactly 0.3.
        if (!findViewById<TextView>(com.global.live.room.R.id.tv_backpack).isSelected || findViewById<View>(
                com.global.live.room.R.id.ll_send
            ).alpha != 0.3f
        ) {
            if (curGift == null || curGift!!.show_url == null) {
                ToastUtil.showLENGTH_SHORT(resources.getString(com.global.live.room.R.string.gift_empty))
                return
            }
            // Outside a chat screen, at least one selected member is required; in a chat the
            // member list is not checked.
            if (!HiyaBase.isChatActivity(context) && curMemberList.isEmpty()) {
                ToastUtil.showLENGTH_SHORT(
                    resources.getString(com.global.live.room.R.string.gift_cannot_cancel)
                )
            } else {
                val mids: JSONArray = JSONArray()
                // In a chat, toUserId is the only recipient and the selected members are ignored.
                if (HiyaBase.isChatActivity(context)) {
                    mids.put(toUserId)
                } else {
                    val it: Iterator<MemberJson> = curMemberList.iterator()
                    while (it.hasNext()) {
                        mids.put(it.next().id)
                    }
                }
                RoomInstance.getInstance().sendAllMic = sendAllMic
                // Kept in a Ref so the success callback reads the same backpack flag that was sent
                // with the request.
                val isBag: Ref.IntRef = Ref.IntRef()
                // the last tab holds the backpack gifts
                isBag.element = if (findViewById<ViewPager2>(com.global.live.room.R.id.viewpager_gift).currentItem == tabListData.size - 1) 1 else 0
                // Replaced with a copy of the current selection before the request, so it matches
                // this send and not an earlier one.
                RoomInstance.getInstance().sendGiftUser.clear()
                RoomInstance.getInstance().sendGiftUser.addAll(curMemberList)
                val map: HashMap<String, Any?> = HashMap()
                map.put("gift_id", if (curGift != null) LiveGiftSheet.curGift!!.id else null)
                map.put(
                    "user_position",
                    if (RoomInstance.getInstance().isInMic()) 1 else 0
                )
                map.put("from", this.from)
                // A value of 2 marks a send made while the new-user popup was shown; the same flag
                // goes to the request below.
                if (isNeedShowGuide == 2) {
                    map.put("dur_new_user_popup", true)
                }
                liveEvent(context, "live_click", "sendgift_btn", map)
                // Rebuilt on every send so no field from an earlier gift carries over into this
                // one.
                jsonGift = JSONObject()
                jsonGift.put("to_mids", mids)
                jsonGift.put("room_id", roomId)
                jsonGift.put("gift_id", if (curGift != null) curGift!!.id else 0L)
                jsonGift.put("cnt", curCount)
                jsonGift.put("is_bag", isBag.element)
                jsonGift.put("send_type", send_type)
                jsonGift.put("star_mid", if (curGift != null) curGift!!.star_mid else null)
                // Set only from chat, group chat and user details 3 screens. Elsewhere it is null,
                // and org.json drops a key put with null.
                jsonGift.put(
                    "from",
                    if (HiyaBase.isChatActivity(context)) this.from else if (HiyaBase.isChatGroupActivity(
                            context
                        )
                    ) this.from else if (HiyaBase.isUserDetails3Activity(context)) this.from else null
                )
                jsonGift.put("source", this.from)
                roomLiveApi.sendGift(
                    mids,
                    roomId,
                    if (curGift != null) curGift!!.id else 0L,
                    curCount,
                    isBag.element,
                    false,
                    if (HiyaBase.isChatActivity(context)) this.from else if (HiyaBase.isChatGroupActivity(
                            context
                        )
                    ) this.from else if (HiyaBase.isUserDetails3Activity(context)) this.from else if (HiyaBase.isPostDetailsActivity(
                            context
                        )
                    ) this.from else null,
                    this.from,
                    null,
                    (isNeedShowGuide == 2),
                    fid,
                    send_type,
                    postTopicList,
                    if (curGift != null) curGift!!.star_mid else null
                ).mainThread().compose(
                    RxLifecycleUtil.bindUntilEvent(context)
                ).subscribe({ result: SendGiftResult? ->
                    findViewById<View>(com.global.live.room.R.id.ll_send).setTag(null)
                    // Only a backpack send with a non-null result refreshes the detail, so the
                    // backpack counts are reloaded after items are used up.
                    if (result != null && isBag.element == 1) {
                        refreshDetail(true)
                    }
                }, { throwable: Throwable? ->
                    ToastUtil.showLENGTH_SHORT(throwable)
                })
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so the selected gift is shared by every instance of this
         * sheet rather than kept per sheet.
         */
        private var curGift: GiftJson? = null
    }
}
