package com.global.live.ui.live.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkTeamItemJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.fillet.FilletTextView
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class LiveBulletView : FrameLayout, View.OnClickListener, DanmakuBitmapManager.DownloadLoadListener {
    var roomId: Long = 0L

    inner class RoomBoxHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val live_msg_view_click = view.findViewById<View>(R.id.live_msg_view_click)
        val tv_button = view.findViewById<FilletTextView>(R.id.tv_button)

        var item:MsgJson? = null
        init {
            live_msg_view.setMaxWidth(msgMaxWidth + dp14)
            live_msg_view_click.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    item?.pushMsgJson?.url?.let { url ->
                        val jsonExtra = JSONObject().apply {
                            put("from", 3)
                        }
                        HiyaBase.openActivityByUrl(context, url, "dmk", null, jsonExtra)
                    }
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson

            live_msg_view.setData(msgJson)

            // A win message about the current user gets its own button text.
            if (HiyaBase.isSelf(msgJson.pushMsgJson?.member?.id)) {
                tv_button.setText(resources.getString(R.string.greedy_box_win_live_message_me_button))
            } else {
                tv_button.setText(resources.getString(R.string.greedy_box_win_live_message_button))
            }
        }
    }

    inner class PkResultHolder(view: View) : RecyclerView.ViewHolder(view) {

        // Tapping a PK team member opens that user's card
        private fun setUserClick(target: View?, json: PkTeamItemJson) {
            target?.setOnClickListener {
                // A missing mid is posted as 0.
                EventBus.getDefault().post(ClickUserEvent(json.mid ?: 0L, "pk_bullet"))
            }
        }
    }

    inner class RoomGiftHolder(view: View) : BulletViewHolder(view) {

        val iv_gift_add = view.findViewById<ImageView>(R.id.iv_gift_add).apply {
            setImageResource(R.drawable.ic_live_gift_add)
            setOnClickListener {
                EventBus.getDefault().post(ShowFirstRechargeEvent("right_pack_quickgift",1))
                sendGift()
            }
        }

        val tv_join_now = view.findViewById<TextView>(R.id.tv_join_now).apply {
            setText(this@LiveBulletView.resources.getString(R.string.Join_now) + " >>")
            setOnClickListener {
                // Missing gift or room ids fall back to 0.
                GiftUtils.openGiftSheet(
                    msgJson?.giftMsgJson?.gift_id ?: 0,
                    msgJson?.giftMsgJson?.room_id ?: 0, this@LiveBulletView.context, "lucky_mes")
            }
        }
        var msgJson:MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            // extra 1 or 2 shows the quick gift button; 1 is reported once and then becomes 2
            if (msgJson.extra == 1 || msgJson.extra == 2) {
                if (msgJson.extra == 1) {
                    val properties = HashMap<String, Any>()
                    // Reported as 1 when the current user is on the mic, otherwise 0.
                    properties["user_position"] = if (RoomInstance.getInstance().isInMic()) 1 else 0
                    liveEvent(context, "live_show", "live_danmaku_+1", properties)
                }
                iv_gift_add?.visibility = View.VISIBLE
                // Shrinks the message by dp22 to leave room for the visible add button; the else
                // branch gives the full width back to a recycled view.
                live_msg_view.setMaxWidth(live_msg_view.max - dp22)
                // Marking the message 2 means the show event fires only once per message, even
                // when the same item is bound again while the button is still showing.
                msgJson.extra = 2
            } else {
                live_msg_view.setMaxWidth(live_msg_view.max)
                iv_gift_add?.visibility = View.GONE
            }

            if (thanZero(msgJson.giftMsgJson?.total_rate)) {
                tv_join_now.visibility = View.VISIBLE
            } else {
                tv_join_now.visibility = View.GONE
            }

            super.bind(msgJson)
        }

        fun sendGift() {
            // Sends nothing unless the gift goes to everyone or has at least one recipient. This
            // guard is why the !! on to_members below cannot throw on the non-all path.
            if (item?.giftMsgJson?.is_all != true && item?.giftMsgJson?.to_members.isNullOrEmpty()) {
                return
            }

            // Without a gift id no request is made.
            val giftId: Long = item?.giftMsgJson?.gift_id ?: return

            val toMids = JSONArray()
            // For an all-members gift toMids stays empty and isAll alone picks the recipients.
            val isAll = if (item?.giftMsgJson?.is_all == true) {
                true
            } else {
                item?.giftMsgJson?.to_members!!.forEach {
                    toMids.put(it.id)
                }
                false
            }
            roomApi.sendGift(
                    toMids,
                    RoomInstance.getInstance().roomId,
                    giftId,
                    1,
                    0,
                    isAll,
                    null,
                    "live_danmaku_+1",
                    true,
                    is_star = item?.giftMsgJson?.gift?.star_mid
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                    .progressSubscribe({ }, context)
        }

        fun onViewDetachedFromWindow() {
            // A shown quick gift button is dropped on detach: extra goes to 0, so a later bind of
            // this message falls into the else branch and the button never comes back.
            if (item?.extra == 2) {
                item?.extra = 0
                live_msg_view.setMaxWidth(live_msg_view.max)
                iv_gift_add?.visibility = View.GONE
            }
        }
    }

    inner class GiftFirstBadgeHolder(view: View) : BulletViewHolder(view) {

        val msg_container: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_msg_container).apply {
            // Before the first bind mData is null, so a tap passes a null url.
            setOnClickListener { HiyaBase.openActivityByUrl(this@LiveBulletView.context, mData?.giftMsgJson?.url) }
        }
        val iv_gift_add: ImageView? = view.findViewById(R.id.iv_gift_add)
        var mData: MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            mData = msgJson
            live_msg_view.setData(msgJson)
            // This holder never shows the add button, so the width and visibility are reset for a
            // view recycled from one that did.
            live_msg_view.setMaxWidth(live_msg_view.max)
            iv_gift_add?.visibility = View.GONE
            super.bind(msgJson)
        }
    }

    inner class GiftBoxHolder(view: View) : BulletViewHolder(view) {
        val iv_gift_add: ImageView? = view.findViewById(R.id.iv_gift_add)
        val tv_join_now: TextView? =
            view.findViewById<TextView>(R.id.tv_join_now)?.apply {
                setText(this@LiveBulletView.resources.getString(R.string.Join_now) + " >>")
                // Unlike RoomGiftHolder, this holder always shows the join button, whatever
                // total_rate is.
                visibility = View.VISIBLE
                setOnClickListener {
                    GiftUtils.openGiftSheet(
                        msgJson?.giftMsgJson?.gift_id ?: 0,
                        msgJson?.giftMsgJson?.room_id ?: 0,
                        this@LiveBulletView.context,
                        "magic_Barrage"
                    )
                }
            }
        var msgJson: MsgJson? = null
        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            live_msg_view.setMaxWidth(live_msg_view.max)
            iv_gift_add?.visibility = View.GONE
            super.bind(msgJson)
        }
    }

}
