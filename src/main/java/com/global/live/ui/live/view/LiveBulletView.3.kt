package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.json.live.MsgJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRedGoldsActivity
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.LiveAvatarView
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

/**
 * Bullet-message list of a live room; the inner holders bind the different
 * message item types (notify, auto message, room in, red packet, free gift,
 * room join, link and PK result).
 */
class LiveBulletView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs), DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {
    private var roomId: Long = 0

    inner class NotifyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar_view: LiveAvatarView = view.findViewById(R.id.avatar_view)
        val tv_notify: TextView = view.findViewById(R.id.tv_notify)
    }

    inner class AutoMsgHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_auto_msg: TextView = view.findViewById(R.id.tv_auto_msg)
    }

    inner class RoomInHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null

        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    inner class RedPacketHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null

        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_jump: FakeBoldTextView = view.findViewById(R.id.tv_jump)

        /**
         * The listener is attached once and reads msgJson at click time, so it follows whichever
         * message was bound last. It passes 0 before any bind.
         */
        init {
            itemView.setOnClickListener {
                LiveRedGoldsActivity.open(context, msgJson?.ct ?: 0)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            tv_jump.setText(resources.getString(R.string.View_details))
        }
    }

    inner class FreeGiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_jump: FakeBoldTextView = view.findViewById(R.id.tv_jump)

        init {
            // Opens gifting for the room host, or for id 0 when there is no host.
            itemView.setOnClickListener {
                EventBus.getDefault().post(
                    ClickUserGiftEvent(RoomInstance.getInstance().host?.member?.id ?: 0,
                        "live_danmaku_remind_new"))
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            tv_jump.setText(resources.getString(R.string.to_be_viewed))
        }


    }

    inner class RoomJoinHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_open_aristocracy: FakeBoldTextView = view.findViewById(R.id.tv_open_aristocracy)
        val tv_say_hi: TextView = view.findViewById(R.id.tv_say_hi)
        var item: MsgJson? = null

        init {
            itemView.setOnClickListener {
                // The badge is visible only when level > 0, so both checks agree after bind. The
                // level check also covers a null item.
                if (tv_open_aristocracy.visibility == View.VISIBLE) {
                    if ((item?.member?.aristocracy?.level ?: 0) > 0) {
                        OpenActivity2Utils.openGuizu(context, HiyaBase.getUser(), "room_entrance")
                    }
                }
            }
            // Set once per holder because the label does not depend on the bound item.
            tv_open_aristocracy.text = context.getString(R.string.Aristocracy) + " >"
            tv_say_hi.setOnClickListener {
                // kind -1 marks a greeting that was already sent
                if (item?.kind == -1) {
                    return@setOnClickListener
                }
                tv_say_hi.setBackgroundResource(R.drawable.bg_gradient_say_hi_clicked)
                tv_say_hi.setTextColor(resources.getColor(R.color.TC_HI))
                // Marked before the request is sent, so further taps while it is in flight return
                // early at the check above.
                item?.kind = -1
                val map = HashMap<String, Any?>()
                map["button_type"] = "join"
                map["entering_user_id"] = item?.member?.id
                map["mid"] = HiyaBase.getMid()
                map["room_id"] = RoomInstance.getInstance().roomId

                liveEvent("click", "sayhi_button", map)
                roomApi.liveSendText(resources.getString(R.string.Welcome),
                        RoomInstance.getInstance().roomId,
                        item?.member?.id)
                    ?.mainThread()
                    ?.subscribe({
                        val json = MsgJson()
                        json.type = LiveAction.ACTION_BULLET
                        // Strips the Unicode left-to-right and right-to-left embedding marks from
                        // the locally shown copy. The text sent to the server keeps them.
                        json.msg = resources.getString(R.string.Welcome).replace("\u202a", "").replace("\u202b",
                            "")
                        // The sender comes from the response, and the entering member is set as
                        // the one addressed.
                        json.member = it?.member
                        json.at_member = item?.member
                        addMsg(json)
                    }, {
                        ToastUtil.showLENGTH_SHORT(it.message)
                    })
            }
        }

        fun bind(msgJson: MsgJson) {
            // Kept on the holder so the click listeners set in init can read the current message
            // and its kind.
            item = msgJson
            live_msg_view.setData(msgJson)
            val level = msgJson.member?.aristocracy?.level ?: 0
            // Both branches set visibility so a recycled holder does not keep the previous item's
            // badge.
            if (level > 0) {
                tv_open_aristocracy.visibility = View.VISIBLE
            } else {
                tv_open_aristocracy.visibility = View.GONE
            }
            // The greeting button shows only while the current user is on mic and the entering
            // member is someone else. The cast throws if the room instance is not a
            // BaseRoomInstance.
            if ((RoomInstance.getInstance() as BaseRoomInstance).isInMic()
                && item?.member?.id != HiyaBase.getMid()) {
                tv_say_hi.visibility = View.VISIBLE
            } else {
                tv_say_hi.visibility = View.GONE
            }
        }
    }

    inner class LinkHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val iv_link_img: ImageView = view.findViewById(R.id.iv_link_img)
        var item: MsgJson? = null

        init {
            // Reads the url of the currently bound item when clicked.
            itemView.setOnClickListener {
                HiyaBase.openActivityByUrl(context, item?.url, "dmk")
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
            // Visibility is reset in both branches so a recycled row never shows the image of an
            // earlier item.
            if (msgJson.img.isNNNEmpty()) {
                iv_link_img.visibility = View.VISIBLE
                iv_link_img.glideLoad(msgJson.img)
            } else {
                iv_link_img.visibility = View.GONE
            }
        }
    }

    inner class PkResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: MsgJson? = null
        val tv_title_1: TextView = view.findViewById(R.id.tv_title_1)
        val tv_team_score_1: TextView = view.findViewById(R.id.tv_team_score_1)
        val ll_pk_container_1: LinearLayout = view.findViewById(R.id.ll_pk_container_1)
        val tv_title_2: TextView = view.findViewById(R.id.tv_title_2)
        val tv_team_score_2: TextView = view.findViewById(R.id.tv_team_score_2)
        val ll_pk_container_2: LinearLayout = view.findViewById(R.id.ll_pk_container_2)
        val tv_top3_1: TextView = view.findViewById(R.id.tv_top3_1)
        val tv_top3_2: TextView = view.findViewById(R.id.tv_top3_2)
    }
}
