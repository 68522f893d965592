package com.global.live.ui.live.view

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.danmu.DanmakuBitmapManager
import rx.Observable

class LiveBulletView : FrameLayout, DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

    private var roomId: Long = 0

    open inner class BulletViewHolder(view: View) : BulletBaseViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        var emoji_view = view.findViewById<ImageView>(R.id.emoji_view)
        var fl_msg = view.findViewById<View>(R.id.fl_msg)
        var iv_live_bullet = view.findViewById<ImageView>(R.id.iv_live_bullet)
        var win_left_up = view.findViewById<ImageView>(R.id.win_left_up)
        var win_right_up = view.findViewById<ImageView>(R.id.win_right_up)
        var win_right_down = view.findViewById<ImageView>(R.id.win_right_down)
        var win_left_down = view.findViewById<ImageView>(R.id.win_left_down)
        var tv_say_hi = view.findViewById<TextView>(R.id.tv_say_hi)

        init {
            // findViewById returns null when the inflated layout has no such view, so only layouts
            // that include it get a click handler.
            if (tv_say_hi != null) {
                tv_say_hi.setOnClickListener {
                    // kind -1 marks a message that has already been greeted
                    if (item?.kind == -1) {
                        return@setOnClickListener
                    }
                    tv_say_hi.setBackgroundResource(R.drawable.bg_gradient_say_hi_clicked)
                    tv_say_hi.setTextColor(resources.getColor(R.color.TC_HI))
                    // The kind is set before the request is sent, so repeated taps return early.
                    // It stays -1 even if the request fails.
                    item?.kind = -1
                    val map = java.util.HashMap<String, Any?>()
                    map["button_type"] = "anchor"
                    map["entering_user_id"] = item?.at_member?.id
                    map["mid"] = HiyaBase.mid
                    map["room_id"] = RoomInstance.getInstance().roomId
                    liveEvent("click", "sayhi_button", map)
                    val observable = roomApi.liveSendText(
                        resources.getString(R.string.Welcome),
                        RoomInstance.getInstance().roomId,
                        item?.member?.id
                    )?.mainThread()
                    // On success, a local bullet is added showing the welcome text addressed to
                    // the greeted member; on failure, the error message is toasted.
                    observable?.subscribe({ next ->
                        val msgJson = MsgJson()
                        msgJson.type = LiveAction.ACTION_BULLET
                        msgJson.msg = resources.getString(R.string.Welcome)
                        var member: MemberJson? = next?.member
                        // The echoed sender gets role 1 as room owner, 2 as admin, or 0 otherwise,
                        // based on the local user's role in the room.
                        member?.group_role = if (RoomInstance.getInstance().isFangzhu()) 1 else if (RoomInstance.getInstance().isAdmin()) 2 else 0
                        msgJson.member = next?.member
                        msgJson.at_member = item?.member
                        addMsg(msgJson)
                    }, { error -> ToastUtil.showLENGTH_SHORT(error.message) })
                }
            }
        }

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            // Emoji messages show an animated image in place of the text frame.
            if (msgJson.type == LiveAction.ACTION_EMOJI || msgJson.type == LiveAction.ACTION_BULLET_THANK_EMOJI) {
                emoji_view.visibility = View.VISIBLE
                fl_msg.visibility = View.GONE
                GlideLoader.loadWebP(emoji_view, msgJson.url)
            } else {
                emoji_view.visibility = View.GONE
                fl_msg.visibility = View.VISIBLE
                live_msg_view.setData(msgJson)
            }

            var member: MemberJson? = msgJson.member
            // For gift bullets, the bubble comes from the gift's sender rather than from the
            // message's member.
            if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                member = msgJson.giftMsgJson?.member
            }
            // A room-wide bubble takes precedence; the sender's own privilege bubble is used only
            // when the room has none.
            var bubble = RoomInstance.getInstance().roomDetailJson?.bubble
            if (bubble == null) {
                bubble = member?.live_privilege?.dmk_bubble
            }

            // With no bubble or no background URL, every corner and padding is reset, so a
            // recycled holder does not keep a previous message's bubble.
            if (bubble == null || bubble.back_andr.isNullOrEmpty()) {
                win_left_up.visibility = View.GONE
                win_right_up.visibility = View.GONE
                win_right_down.visibility = View.GONE
                win_left_down.visibility = View.GONE
                iv_live_bullet.setPaddingRelative(0, 0, 0, 0)
                live_msg_view.setPaddingRelative(live_msg_view.paddingStart,
                    0,
                    live_msg_view.paddingEnd,
                    0)
                iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
            } else {
                val bp = DanmakuBitmapManager.getInstance()
                    .getOrDownloadNineDrawable(context, bubble.back_andr, null)
                // The nine-patch may not be available yet, and then the default background is
                // shown instead.
                if (bp != null) {
                    iv_live_bullet.setImageDrawable(bp)
                } else {
                    iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
                }
                // Each padding is 4dp when either icon on that edge is set. For example, only
                // left_up set gives top dp4 and bottom 0.
                val iconTopPad =
                    if (!bubble.left_up.isNullOrEmpty() || !bubble.right_up.isNullOrEmpty()) dp4 else 0
                val iconBottomPad =
                    if (!bubble.left_down.isNullOrEmpty() || !bubble.right_down.isNullOrEmpty()) dp4 else 0
                iv_live_bullet.setPaddingRelative(0, iconTopPad, 0, iconBottomPad)
                live_msg_view.setPaddingRelative(live_msg_view.paddingStart,
                    iconTopPad,
                    live_msg_view.paddingEnd,
                    iconBottomPad)
                // Corner icons are mirrored only in right-to-left layouts, and only when the
                // bubble does not opt out; a null not_turn_over counts as not opting out. Rotation
                // is never set back to 0 here, so a recycled holder keeps any earlier mirroring.
                if (bubble.not_turn_over != true && Language2Util.isRtl()) {
                    win_left_up.rotationY = 180f
                    win_right_up.rotationY = 180f
                    win_right_down.rotationY = 180f
                    win_left_down.rotationY = 180f
                }
                if (!bubble.left_up.isNullOrEmpty()) {
                    win_left_up.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_left_up, bubble.left_up)
                } else {
                    win_left_up.visibility = View.GONE
                }
                if (!bubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_left_down, bubble.left_down)
                } else {
                    win_left_down.visibility = View.GONE
                }
                if (!bubble.right_up.isNullOrEmpty()) {
                    win_right_up.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_right_up, bubble.right_up)
                } else {
                    win_right_up.visibility = View.GONE
                }
                if (!bubble.right_down.isNullOrEmpty()) {
                    win_right_down.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_right_down, bubble.right_down)
                } else {
                    win_right_down.visibility = View.GONE
                }
            }
            // The say-hi button appears only for messages whose extra is 1001.
            tv_say_hi?.visibility = if (msgJson.extra == 1001) View.VISIBLE else View.GONE
        }
    }

    inner class BroadcastInRoomHolder(view: View) :
        RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_bullet_welcome = view.findViewById<View>(R.id.tv_bullet_welcome)
        var msgJson: MsgJson? = null

        init {
            tv_bullet_welcome.setOnClickListener(this)
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
        }

        override fun onClick(v: View?) {
            // Clicks before the first bind are ignored.
            if (msgJson == null) {
                return
            }
            if (FastClickUtils.isFastClick()) {
                if (v == tv_bullet_welcome) {
                    val observable =
                        roomApi.welcomeOnlookersMsg(RoomInstance.getInstance().roomId,
                            msgJson?.member?.id).mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent(context) as Observable.Transformer<Any, Any>)
                    observable.progressSubscribe({ }, context)
                }
            }
        }

    }

    inner class VideoGiftHolder(view: View) : BulletBaseViewHolder(view) {
        var iv_live_bullet_gift_icon = view.findViewById<ImageView>(R.id.iv_live_bullet_gift_icon)
        var tv_live_bullet_gift_txt = view.findViewById<TextView>(R.id.tv_live_bullet_gift_txt)
        var tv_live_bullet_gift_num = view.findViewById<TextView>(R.id.tv_live_bullet_gift_num)
        var msgJson: MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            this.msgJson = msgJson
            val giftMsgJson = msgJson.goodsInfoMsgJson
            // A missing gift name leaves the label text followed by a trailing space.
            tv_live_bullet_gift_txt.text = resources.getString(R.string.gift_send) + " " +
                    (giftMsgJson?.goods?.name ?: "")
            val giftUrl = giftMsgJson?.goods?.thumb_url
            GlideLoader.loadWebP(iv_live_bullet_gift_icon, giftUrl)
            if (Language2Util.isRtl()) {
                val giftCount = giftMsgJson?.cnt ?: 1
                tv_live_bullet_gift_num.text = "\u202A ${giftCount} x"
            } else {
                // Gives "x 3  " for a count of 3, with two trailing spaces.
                tv_live_bullet_gift_num.text = "x ${giftMsgJson?.cnt ?: 1}  "
            }
        }
    }
}
