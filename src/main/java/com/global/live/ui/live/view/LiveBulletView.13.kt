package com.global.live.ui.live.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.MsgJson
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.user.LiveAvatarView

/**
 * Hosts the bullet list and also acts as the danmaku bitmap download listener and a click listener
 * for its rows.
 */
class LiveBulletView(context: Context) : FrameLayout(context), DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

    /**
     * Row for notify-style messages, showing an avatar next to the text.
     */
    inner class NotifyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each field is declared non-null, so the inflated layout must contain these ids or
         * creating the holder throws a NullPointerException rather than failing later at bind
         * time.
         */
        val avatar_view: LiveAvatarView = view.findViewById(R.id.avatar_view)
        val tv_notify: TextView = view.findViewById(R.id.tv_notify)
    }

    /**
     * Row for automatic system messages; it holds only one text view.
     */
    inner class AutoMsgHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_auto_msg: TextView

        init {
            tv_auto_msg = view.findViewById(R.id.tv_auto_msg)
        }
    }

    /**
     * Shared row for join, follow, gift, turntable and PK style messages, drawn by LiveMsgView.
     */
    inner class RoomInHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)

        /**
         * The message is stored before the view is filled, so after a rebind msgJson always
         * matches what live_msg_view shows.
         */
        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    /**
     * Row showing the host avatar with the follow message.
     */
    inner class FollowHostHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_host_avatar: LiveAvatarView
        val tv_follow_msg: TextView

        init {
            iv_host_avatar = view.findViewById(R.id.iv_host_avatar)
            tv_follow_msg = view.findViewById(R.id.tv_follow_msg)
        }
    }

    /**
     * Adapter over getMsgList(); each item's message type is used directly as the RecyclerView
     * view type.
     */
    inner class BulletAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var needGroup: Boolean = true

        // Picks the item layout and holder for each message type; unknown types fall back to the plain bullet item.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Branches are tested top to bottom and the first match wins, so a type listed in two
            // branches always gets the earlier branch's layout and holder.
            val holder: RecyclerView.ViewHolder
            if (viewType == LiveAction.ACTION_ROOM_IN) {
                // attachToRoot is false because RecyclerView attaches item views itself; parent is
                // passed so the root's layout params are kept.
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in_join, parent, false)
                holder = RoomJoinHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET_LINK) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_link, parent, false)
                holder = LinkHolder(view)
            } else if (viewType == 20005) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_pk_result, parent, false)
                holder = PkResultHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BOX_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift, parent, false)
                holder = GiftBoxHolder(view)
            } else if (viewType == 30014) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_badge_first, parent, false)
                holder = GiftFirstBadgeHolder(view)
            } else if (viewType == 30015) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_badge, parent, false)
                // This reuses GiftBoxHolder with the badge layout, so that layout has to provide
                // every view GiftBoxHolder looks up.
                holder = GiftBoxHolder(view)
            } else if (viewType == LiveAction.ACTION_FOLLOW
                || viewType == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS
                || viewType == LiveAction.ACTION_BULLET_NEW_GIFT
                || viewType == LiveAction.ACTION_TURNTABLE_PUSH
                || viewType == LiveAction.ACTION_JOIN_SUCCESS
                || viewType == LiveAction.ACTION_PK_BOMB
                || viewType == LiveAction.ACTION_PK_DRINKS
                || viewType == LiveAction.ACTION_PK_FIRST_BLOOD
                || viewType == LiveAction.ACTION_PK_MEDICALBOX_RES
            ) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in, parent, false)
                // This holder and layout serve nine different message types, so a change to
                // view_live_bullet_item_room_in or LiveMsgView affects all of them.
                holder = RoomInHolder(view)
            } else if (viewType == LiveAction.ACTION_ROCKET_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in, parent, false)
                // This branch produces the same layout and holder as the branch above, so the
                // rocket bullet renders exactly like those types.
                holder = RoomInHolder(view)
            } else if (viewType == LiveAction.ACTION_RED_PACKET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_double_jump, parent, false)
                holder = RedPacketHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_REMAIN) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_double_jump, parent, false)
                // Red packet and remaining-gift messages share the double_jump layout but bind
                // through different holders.
                holder = FreeGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_EFFECT_SWITCH || viewType == LiveAction.ACTION_CLEAR_BULLET || viewType == LiveAction.ACTION_SYSTEM_MSG || viewType == LiveAction.ACTION_ROOM_INIT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_notify, parent, false)
                // Effect switch, clear bullet, system and room-init messages all render as the
                // same notify row.
                holder = NotifyHolder(view)
            } else if (viewType == LiveAction.ACTION_AUTO_SYS_MSG) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_auto_sys, parent, false)
                holder = AutoMsgHolder(view)
            } else if (viewType == LiveAction.关注消息) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_follow_host, parent, false)
                holder = FollowHostHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET_WELCOME_INVITE || viewType == LiveAction.ACTION_BULLET_WELCOME) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_welcome, parent, false)
                holder = WelcomeHolder(view)
            } else if (viewType == 2043) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_grab_song, parent, false)
                holder = GrabChangeHolder(view)
            } else if (viewType == LiveAction.ACTION_FOLLOWED) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_followed, parent, false)
                holder = FollowedHolder(view)
            } else if (viewType == LiveAction.ACTION_ACTIVITY) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_activity, parent, false)
                holder = ActivityHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET || viewType == LiveAction.ACTION_EMOJI || viewType == LiveAction.ACTION_BULLET_THANK_EMOJI || viewType == LiveAction.ACTION_BULLET_WELCOM_NEW || viewType == LiveAction.ACTION_FOLLOW_IN_ROOM) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item, parent, false)
                // This gives the same layout and holder as the fallback below; listing these types
                // only keeps them explicit.
                holder = BulletViewHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift, parent, false)
                // This uses the same room_gift layout as the gift box bullet but binds it with
                // RoomGiftHolder, so the layout serves two holder classes.
                holder = RoomGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_RECV) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_return_gift, parent, false)
                holder = RoomReturnGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_GAME_TOUZI) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_touzi, parent, false)
                holder = BulletTouziViewHolder(view)
            } else if (viewType == LiveAction.ACTION_IMG_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_img, parent, false)
                holder = BulletImgViewHolder(view)
            } else if (viewType == LiveAction.ACTION_GAME_SHUZI) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_number, parent, false)
                holder = BulleNumberViewHolder(view)
            } else if (viewType == LiveAction.ACTION_BOX_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_box, parent, false)
                holder = RoomBoxHolder(view)
            } else if (viewType == LiveAction.SHARE_ROOM_GROUP) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_share_room_to_group, parent, false)
                holder = ShareRoomToGroup(view)
            } else if (viewType == LiveAction.ACIONT_PROFILE_GUIDE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_profile_guide, parent, false)
                holder = ProfileGuideHolder(view)
            } else if (viewType == LiveAction.ACIONT_BROADCAST_BUBBLE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_broadcast_bubble, parent, false)
                holder = BroadCastBubbleHolder(view)
            } else if (viewType == 1028) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_blind_card, parent, false)
                holder = BlindCardBubbleHolder(view)
            } else if (viewType == 2022) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_mode, parent, false)
                holder = RoomModeHolder(view)
            } else if (viewType == LiveAction.ACTION_PK_ROOM_RESULT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_pk_room_result, parent, false)
                holder = PKRoomResultHolder(view)
            } else if (viewType == LiveAction.ACTION_INVITE_SUCCESSED) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_pk_frist_send_gift, parent, false)
                holder = PKFristSendGiftHolder(view)
            } else if (viewType == 1037) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_equity_gift_box, parent, false)
                holder = EquityGiftBoxHolder(view)
            } else if (viewType == LiveAction.ACTION_BROAD_CAST_IN_ROOM) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_broadcast_in_room, parent, false)
                holder = BroadcastInRoomHolder(view)
            } else if (viewType == LiveAction.ACTION_VIDEO_GIFT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_video, parent, false)
                holder = VideoGiftHolder(view)
            } else if (viewType == 1038) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_get_ari_share, parent, false)
                holder = GetAriShareHolder(view)
            } else if (viewType == 1039) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_ari_share_broadcast, parent, false)
                holder = AriShareBroadcastHolder(view)
            } else if (viewType == 1040) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_ari_guide, parent, false)
                holder = AriGuideHolder(view)
            } else {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item, parent, false)
                holder = BulletViewHolder(view)
            }
            return holder
        }

        override fun getItemCount(): Int {
            // The count is read from getMsgList() on each call, so every change to that list must
            // be reported to RecyclerView through the notify methods or it falls out of sync with
            // the list.
            return getMsgList().size
        }
    }
}
