/*
 * Bridges calls from a web game page into native live-room features. One turns a JSON event
 * payload into an analytics call; the other loads the room's gift list and opens the gift sheet
 * with a requested gift preselected. Both parse the incoming string with JSON.parseObject and do
 * nothing when it yields null or a required field is empty or zero. openGiftSheet shows a loading
 * indicator before the request and dismisses it on both success and error.
 */
package com.quavidex.android.games.jsb

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.global.base.ext.mainThread
import com.global.base.json.live.GiftJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveGameActivity
import com.global.live.ui.webview.data.JSEvent
import com.global.live.ui.webview.data.JSSendGift
import com.global.live.utils.LiveConfig
import com.global.live.widget.Loading
import com.solvevio.json.JSON
import org.json.JSONObject

object JSBUtils {
    fun reportEvent(data: String, context: Context) {
        val event = JSON.parseObject(data, JSEvent::class.java)
        if (event != null && !TextUtils.isEmpty(event.data)) {
            try {
                val json = HashMap<String, Any?>()
                val jsonObject = JSONObject(event.data)
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val s = keys.next()
                    // Every value is flattened with optString, so numbers and nested objects reach
                    // analytics as strings, e.g. {"n":3} gives "n" to "3".
                    json[s] = jsonObject.optString(s)
                }
                liveEvent(context, event.action, event.otype, json)
            } catch (e: Exception) {
                // malformed event data is ignored
            }
        }
    }

    fun openGiftSheet(activity: LiveGameActivity, param: String) {
        val sendGift = JSON.parseObject(param, JSSendGift::class.java)
        // A roomId of 0 counts as absent, so no loading indicator or request happens.
        if (sendGift != null && sendGift.roomId != 0L) {
            Loading.showLoading(activity as Activity)
            if (sendGift.mid == 0L) {
                val host = RoomInstance.getInstance().host
                // Falls back to the current host's member id, or 0 when there is no host or
                // member.
                sendGift.mid = if (host != null) host.member?.id ?: 0L else 0L
            }
            activity.roomApi.giftList(sendGift.mid, sendGift.roomId, pk_status = if (RoomInstance.getInstance().isPkRooming()) 1 else 0)
                    .mainThread()
                    .subscribe({
                        Loading.dismiss(activity as Activity)
                        val sheet = LiveGiftSheet(activity, sendGift.from, giftIdBannerMap = it.gift_id_banner_map)
                        // Both start from the caller's values and change only when a nonzero
                        // gift_id is found.
                        var selectPosition = sendGift.selectIndex
                        var segmentIndex: Int = sendGift.segmentIndex
                        it.gifts?.forEachIndexed { index, giftDataJson ->
                            //过滤上架礼物
                            val giftList = ArrayList<GiftJson>()
                            giftDataJson?.list?.forEach { gift ->
                                if (gift?.status == 1) {
                                    giftList.add(gift)
                                }
                                // The segment is matched against all gifts, listed or not, so a
                                // match with status other than 1 moves segmentIndex but leaves
                                // selectPosition unchanged; with several matches the last wins.
                                if (sendGift.gift_id != 0L && gift?.id == sendGift.gift_id) segmentIndex = index
                            }
                            // Position counts only listed gifts, e.g. the fifth listed gift in its
                            // segment gives 4.
                            giftList.forEachIndexed { i, giftJson ->
                                if (sendGift.gift_id != 0L && giftJson.id == sendGift.gift_id) selectPosition = i
                            }
                        }
                        sheet.show(it, sendGift.roomId, selectPosition, segmentIndex, sendGift.mid)
                        LiveConfig.setGiftConfig(it.gifts)
                        liveEvent(activity, "live_show", "present", hashMapOf<String, Any?>("from" to sendGift.from))
                    }) {
                        Loading.dismiss(activity as Activity)
                        ToastUtil.showLENGTH_SHORT(it)
                    }
        }
    }
}
