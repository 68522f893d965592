/*
 * Renders a chat message that invites the reader into a live room. It shows the sender's avatar,
 * and in session type 999 also the sender's group name. It then reads the message content as JSON,
 * parses its "room" object into a RoomJson, and fills a card with the cover, title and first theme
 * tag. Tapping the card opens that room. Tapping the avatar or group name, or long-pressing the
 * avatar, hands a member action to the base holder.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON

import org.json.JSONObject

/**
 * 多人聊天邀请卡片消息
 */
class ChatInviteRoomHolder : ChatViewHolder {

    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)

    val tv_join: View = view.findViewById(R.id.tv_join)

    val iv_invite_room_chat_bg: WebImageView = view.findViewById(R.id.iv_invite_room_chat_bg)

    val ll_join_room: View = view.findViewById(R.id.ll_join_room)

    val wiv_room_cover: FilletImageView = view.findViewById(R.id.wiv_room_cover)

    val tv_room_name: TextView = view.findViewById(R.id.tv_room_name)

    val tv_room_tag: TextView = view.findViewById(R.id.tv_room_tag)

    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    /**
     * Both constructors set the same fixed background, so the card looks the same whichever way
     * the holder is built.
     */
    constructor(view: View) : super(view) {
        iv_invite_room_chat_bg.setImageResource(R.drawable.ic_invite_room_chat_bg)
    }

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        iv_invite_room_chat_bg.setImageResource(R.drawable.ic_invite_room_chat_bg)
    }


    override fun bind(item: Chat?, position: Int) {
        // session type 999: group chat
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        val members = adapter?.chatMember?.special_identity
        avatar_view.setAvatar(item, members)
        // item!! makes a null item throw here. Content that does not come back as a JSONObject
        // skips the whole card fill, but the avatar and group name still get their click events
        // below.
        val chatContent = getChatContent(item!!.content) as? JSONObject
        if (chatContent != null) {
            val jsonObject = chatContent.optJSONObject("room")
            // A missing "room" key yields a null jsonObject. Every read below uses a safe call on
            // roomJson, so an absent room falls back to an empty title, a hidden tag and room id
            // 0.
            val roomJson = JSON.parseObject(jsonObject?.toString(), RoomJson::class.java)
            chatContent.optString("scheme")

            val cover = roomJson?.cover
            // An empty or null cover falls back to the room member's low-resolution avatar. Both
            // loads round the corners by 4 dp.
            if (!cover.isNullOrEmpty()) {
                wiv_room_cover.glideLoad(roomJson?.cover, null, RoundedCorners(UIUtils.dpToPx(4f)))
            } else {
                wiv_room_cover.glideLoad(roomJson?.member?.avatar_urls?.lowResolution, null, RoundedCorners(UIUtils.dpToPx(4f)))
            }

            tv_room_name.text = roomJson?.title ?: ""
            val multiThemes = roomJson?.theme_list
            // Only the first theme's name is shown. For example, themes [Music, Chat] show
            // "Music", while a null or empty list hides the tag entirely.
            if (multiThemes != null && multiThemes.isNotEmpty()) {
                tv_room_tag.visibility = View.VISIBLE
                tv_room_tag.text = multiThemes[0].name ?: ""
            } else {
                tv_room_tag.visibility = View.GONE
            }


            ll_join_room.setOnClickListener {
                // The tap goes on only when isFastClick returns true; otherwise the listener
                // returns without opening anything.
                if (!FastClickUtils.isFastClick()) return@setOnClickListener
                // A missing room_id sends 0L, and the fixed string "group_chat_room_card" is
                // passed along with every open.
                OpenRoomUtils.openRoom(itemView.context, roomJson?.room_id ?: 0L, "group_chat_room_card")
            }
        }
        // session!! requires the adapter to have set session before bind. The avatar and group
        // name get the same MemberAction built from the sender's id and name.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addClickEvent(group_name, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }

}
