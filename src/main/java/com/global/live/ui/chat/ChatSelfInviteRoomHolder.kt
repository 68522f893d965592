/*
 * Renders a chat row that carries a room invite card. bind parses the "room" object from the
 * message's JSON content and shows a cover, a title and the first theme tag. It also makes the
 * join area open that room. As in the family invite row, the sender avatar and the group name
 * (shown for session type 999) get member actions. Each bind then reports a show event for the
 * card. The background image is set once, at construction.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class ChatSelfInviteRoomHolder : ChatViewHolder {
    constructor(view: View) : super(view) {
        // Both constructors set the same image. Property initializers have already found the view
        // by this point.
        iv_invite_room_chat_bg.setImageResource(R.drawable.ic_invite_room_chat_bg)
    }

    constructor(parent: ViewGroup, layout: Int) : super(
        parent,
        layout
    ) {
        iv_invite_room_chat_bg.setImageResource(R.drawable.ic_invite_room_chat_bg)
    }

    override fun bind(item: Chat?, position: Int) {
        if (session != null && session!!.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        val userInfo = AccountManager.getInstance().userInfo
        avatar_view.setAvatar(item, userInfo.special_identity)
        // item must be non-null, and the later session!! calls also need a session.
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            // room is null when the key is absent. Every use of roomJson below goes through a null
            // check or a safe call.
            val room = content.optJSONObject("room")?.toString()

            val roomJson = JSON.parseObject(room, RoomJson::class.java)

            val coverUrl = roomJson?.cover
            // The cover is used only if it is non-null and non-empty. Otherwise, for example with
            // an empty cover string, the room member's low-resolution avatar is loaded instead.
            // Both paths round the corners by 4dp.
            val isCover = roomJson != null && coverUrl != null && coverUrl.isNotEmpty()
            if (isCover) {
                wiv_room_cover.glideLoad(
                    roomJson.cover,
                    null,
                    RoundedCorners(UIUtils.dpToPx(4f))
                )
            } else {
                wiv_room_cover.glideLoad(
                    roomJson?.member?.avatar_urls?.lowResolution,
                    null,
                    RoundedCorners(UIUtils.dpToPx(4f))
                )
            }
            // A missing room or title shows an empty name rather than keeping the old text.
            tv_room_name.text = roomJson?.title ?: ""

            // Only the first theme's name is shown, so two themes show only the first one's name.
            // With no themes the tag is hidden, which removes any tag from an earlier bind.
            val isTheme_list = roomJson != null && !roomJson.theme_list.isNullOrEmpty()
            if (isTheme_list) {
                tv_room_tag.visibility = View.VISIBLE
                tv_room_tag.text = roomJson.theme_list!![0].name ?: ""
            } else {
                tv_room_tag.visibility = View.GONE
            }
            ll_join_room.setOnClickListener {
                // Opening needs both a parsed room and isFastClick() returning true. The listener
                // is set even when roomJson is null, and taps then do nothing.
                if (FastClickUtils.isFastClick() && roomJson != null) {
                    OpenRoomUtils.openRoom(itemView.context, roomJson.room_id, "group_chat_room_card")
                }
            }

        }


        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item.from, 0L, item.name)
        )

        addClickEvent(
            group_name,
            MemberAction(session!!.session_type, item.from, 0L, item.name)
        )


        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name)
        )


        // The event is logged on every bind, including rebinds of recycled rows. Its type is the
        // same fixed string that the join listener passes to openRoom.
        val params = HashMap<String, Any>()
        params["type"] = "group_chat_room_card"
        itemView.context.liveEvent("show", "group_chat_room_share", params)

    }

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)


    val iv_invite_room_chat_bg = view.findViewById<WebImageView>(R.id.iv_invite_room_chat_bg)


    val tv_join = view.findViewById<View>(R.id.tv_join)


    val ll_join_room = view.findViewById<View>(R.id.ll_join_room)


    val wiv_room_cover = view.findViewById<FilletImageView>(R.id.wiv_room_cover)


    val tv_room_name = view.findViewById<TextView>(R.id.tv_room_name)


    val tv_room_tag = view.findViewById<TextView>(R.id.tv_room_tag)


    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)


}
