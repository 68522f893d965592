package com.global.live.ui.live.view

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FuncConfigJson
import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.LiveCardJson
import com.global.base.json.live.LiveUrlJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SpanUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.gift.LiveCardGiftView
import com.global.live.ui.live.sheet.LiveBottomInviteBroadCastSheet
import com.global.live.utils.LiveConfig
import com.global.live.widget.FlowLayout
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import org.json.JSONObject

// Nested holders that draw the different kinds of bullet messages (share, room mode,
// broadcast, blind card, group share and equity gift).
class LiveBulletView : FrameLayout, DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {
    private var roomId: Long = 0

    /**
     * Holder for share messages. It adds a join button and an extra count that is reported once.
     */
    inner class AriShareBroadcastHolder : BulletViewHolder {
        var msgJson: MsgJson? = null
        val tv_join_now: TextView

        constructor(view: View) : super(view) {
            tv_join_now = view.findViewById(R.id.tv_join_now)
            tv_join_now.setOnClickListener {
                val jsonObject = JSONObject()
                jsonObject.put("from", "share_bubble")
                val webUrlConfig: LiveUrlJson? = LiveConfig.getLiveConfig().web_url_config
                // If there is no web URL config, a null URL is passed. The extra JSON marks the
                // source as the share bubble.
                HiyaBase.openActivityByUrl(
                    this@LiveBulletView.context,
                    webUrlConfig?.aristocracy_url,
                    null,
                    null,
                    jsonObject
                )
            }
            tv_join_now.setText(this@LiveBulletView.resources.getString(R.string.Hiya_noble_title) + " >>")
        }

        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            if (msgJson.extra == 1 || msgJson.extra == 2) {
                // extra 1 is reported once, then marked as 2 so it is not reported again
                if (msgJson.extra == 1) {
                    val map: HashMap<String, Any?> = HashMap()
                    map.put(
                        "user_position",
                        if (RoomInstance.getInstance().isInMic()) 1 else 0
                    )
                    liveEvent(this@LiveBulletView.context, "live_show", "live_danmaku_+1", map)
                }

                // Messages with extra 1 or 2 get a narrower text area, dp22 less than the normal
                // maximum. The else branch restores the full width, because a recycled holder
                // would otherwise keep the narrowed width from an earlier message.
                live_msg_view.setMaxWidth(live_msg_view.max - dp22)
                // The change is written to the shared MsgJson, so it persists across rebinds of
                // the same message.
                msgJson.extra = 2
            } else {
                live_msg_view.setMaxWidth(live_msg_view.max)
            }

            // The base bind runs last, after the width limit has been set for this message.
            super.bind(msgJson)
        }
    }

    /**
     * Holder for blind card gift messages. It shows one card view for each entry in the message's
     * card list.
     */
    inner class BlindCardBubbleHolder : RecyclerView.ViewHolder {
        var data: LiveBlindCardGiftBulletMesJson? = null
        val fl_card_container: FlowLayout
        val fl_card_mes: FilletLinearLayout
        val liveMsgView: UrlSpanTextView

        constructor(view: View) : super(view) {
            fl_card_mes = view.findViewById(R.id.fl_card_mes)
            liveMsgView = view.findViewById(R.id.live_msg_view)
            fl_card_container = view.findViewById(R.id.fl_card_container)
            fl_card_mes.setOnClickListener {
                // The scheme is read when the click happens, so it belongs to the message bound
                // most recently.
                HiyaBase.openActivityByUrl(this@LiveBulletView.context, data?.scheme)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.data = msgJson.liveBlindCardGiftBulletMesJson
            // Recycled holders still carry the previous message's cards, so the container is
            // cleared first. If the data or its list is null, the container stays empty.
            fl_card_container.removeAllViews()
            liveMsgView.setText(data?.msg)
            val currentData = data
            if (currentData != null) {
                val list: List<LiveCardJson>? = currentData.list
                if (list != null) {
                    for (json in list) {
                        val cardView = LiveCardGiftView(this@LiveBulletView.context)
                        cardView.setData(json, data?.background)
                        fl_card_container.addView(cardView)
                    }
                }
            }
        }
    }

    /**
     * Holder for broadcast messages. Tapping anywhere on the item opens the broadcast invite
     * sheet.
     */
    inner class BroadCastBubbleHolder : RecyclerView.ViewHolder {
        val liveMsgView: TextView
        val otherAvatar1: AvatarView
        val otherAvatar2: AvatarView
        val otherAvatar3: AvatarView
        val tvConfirm: FilletTextView

        constructor(view: View) : super(view) {
            otherAvatar1 = view.findViewById(R.id.other_avatar1)
            otherAvatar2 = view.findViewById(R.id.other_avatar2)
            otherAvatar3 = view.findViewById(R.id.other_avatar3)
            tvConfirm = view.findViewById(R.id.tv_confirm)
            liveMsgView = view.findViewById(R.id.live_msg_view)
            itemView.setOnClickListener {
                // The cast throws ClassCastException unless this view was created with an Activity
                // context.
                val activity = this@LiveBulletView.context as Activity
                LiveBottomInviteBroadCastSheet(activity, "screen").showOption()
            }
        }

        fun bind(msgJson: MsgJson) {
            liveMsgView.setText(msgJson.liveBroadCastBulletMesJson?.msg)
            tvConfirm.setText(msgJson.liveBroadCastBulletMesJson?.click_msg)
            val broadCastMes: LiveBroadCastBulletMesJson? = msgJson.liveBroadCastBulletMesJson
            if (broadCastMes != null) {
                val members: List<MemberJson>? = broadCastMes.members
                if (members != null) {
                    // At most three members are shown, one per avatar slot in list order. Members
                    // past the third are ignored.
                    if (members.size > 0) {
                        otherAvatar1.setAvatar(members[0])
                        otherAvatar1.setVisibility(View.VISIBLE)
                    }

                    if (members.size > 1) {
                        otherAvatar2.setAvatar(members[1])
                        otherAvatar2.setVisibility(View.VISIBLE)
                    }

                    if (members.size > 2) {
                        otherAvatar3.setAvatar(members[2])
                        otherAvatar3.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Holder for the first-send gift box message. It shows the icon and the localized text.
     */
    inner class EquityGiftBoxHolder : RecyclerView.ViewHolder {
        var mMsg: MsgJson? = null
        val iv_icon: ImageView
        val tv_frist_send_gift: FilletTextView

        constructor(view: View) : super(view) {
            iv_icon = view.findViewById(R.id.iv_icon)
            tv_frist_send_gift = view.findViewById(R.id.tv_frist_send_gift)
            itemView.setOnClickListener {
                val funcConfig: FuncConfigJson? = LiveConfig.getLiveConfig().func_config
                // The toast appears only when the flag is explicitly false. A missing config or a
                // null flag still opens the URL.
                if (funcConfig?.first_recharge_enable == false) {
                    ToastUtil.showLENGTH_SHORT(R.string.Hiya_firstrecharge_Congratu)
                } else {
                    HiyaBase.openActivityByUrl(
                        this@LiveBulletView.context,
                        mMsg?.url,
                        null,
                        "room_chat"
                    )
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            mMsg = msgJson
            // If no localized text is found, an empty string is shown.
            tv_frist_send_gift.setText(Language2Util.getStrByLanguage(msgJson.msg_map) ?: "")
            iv_icon.glideLoad(msgJson.icon)
        }
    }

    /**
     * Holder for room mode messages. It colours the highlight text inside the localized message.
     */
    inner class RoomModeHolder : RecyclerView.ViewHolder {
        val liveMsgView: TextView

        constructor(view: View) : super(view) {
            liveMsgView = view.findViewById(R.id.live_msg_view)
            // LinkMovementMethod is needed for the clickable spans set in bind to receive touches.
            liveMsgView.setMovementMethod(LinkMovementMethod.getInstance())
        }

        fun bind(msgJson: MsgJson) {
            val spannable = SpannableString(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
            val span = SpanUtils.ColorSpan(itemView.getResources().getColor(R.color.CC_4)) { }
            val highlightMsg: String? = msgJson.highlight_msg
            if (highlightMsg != null) {
                // Only the first occurrence is highlighted. For example, for "Room is locked" with
                // highlight "locked", the index is 8 and the span covers 8 to 14.
                val index: Int = spannable.indexOf(highlightMsg)
                if (index > -1) {
                    spannable.setSpan(span, index, highlightMsg.length + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            liveMsgView.setText(spannable)
        }
    }

    /**
     * Holder that shares the room to the message's group. It shows the shared or share state of
     * the button.
     */
    inner class ShareRoomToGroup : RecyclerView.ViewHolder {
        var isInvited: Boolean = false
        var item: MsgJson? = null
        val tv_msg_invited: TextView

        constructor(view: View) : super(view) {
            tv_msg_invited = view.findViewById(R.id.tv_msg_invited)
            tv_msg_invited.setOnClickListener {
                // A share request is sent only when a message is bound and this holder has not
                // already shared.
                if (FastClickUtils.isFastClick() && item != null && !isInvited) {
                    val map: HashMap<String, Any?> = HashMap()
                    map.put("from", "barrage")
                    map.put("to", "group")
                    map.put("room_type", RoomInstance.getInstance().type)
                    val roomJson: RoomJson? = RoomInstance.getInstance().roomJson
                    map.put("game_tag", roomJson?.game_tag)
                    liveEvent(this@LiveBulletView.context, "click", "group_chat_room_share", map)
                    val api: RoomApi = roomApi
                    val currentRoomId: Long? = RoomInstance.getInstance().roomId
                    val currentItem: MsgJson? = item
                    val observable =
                        api.shareRoomGroup(currentRoomId, null, currentItem?.group_id)
                            .mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent(this@LiveBulletView.context))
                    observable.progressSubscribe({
                        // The holder is marked as shared only after the request succeeds. A failed
                        // request leaves the button in the share state so it can be tried again.
                        isInvited = true
                        setInvited()
                    }, this@LiveBulletView.context)
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            setInvited()
        }

        /**
         * The selected flag, the text and the colour are set together, so the button always shows
         * either the shared state or the share state.
         */
        fun setInvited() {
            if (isInvited) {
                tv_msg_invited.setTextColorRes(R.color.CM_50)
                tv_msg_invited.setSelected(false)
                tv_msg_invited.setText(R.string.Shared)
            } else {
                tv_msg_invited.setSelected(true)
                tv_msg_invited.setText(R.string.share)
                tv_msg_invited.setTextColorRes(R.color.CM)
            }
        }
    }
}
