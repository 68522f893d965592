/*
 * Renders a chat message that shares a family invite. bind sets a fixed background and the
 * sender's avatar, then reads "content" and "scheme" from the message JSON. The text goes through
 * setAtContent, and the go button opens the scheme URL. It also attaches click and long-click
 * actions to the avatar and logs a "show" analytics event.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

/**
 * <br></br>desc: 家族分享
 */
class ChatShareFamilyHolder : ChatViewHolder {
    val tv_text: TextView?
    val tv_go: TextView?
    val avatar_view: ChatAvatarView?
    val group_name: GroupNameBaseView?
    val iv_invite_room_chat_bg: WebImageView?

    constructor(itemView: View) : super(itemView) {
        tv_text = view.findViewById(R.id.tv_text)
        tv_go = view.findViewById(R.id.tv_go)
        avatar_view = view.findViewById(R.id.avatar_view)
        group_name = view.findViewById(R.id.group_name)
        iv_invite_room_chat_bg = view.findViewById(R.id.iv_invite_room_chat_bg)
    }

    /**
     * Both constructors must assign the same views, because bind dereferences each one with !!.
     */
    constructor(group: ViewGroup, layoutId: Int) : super(group, layoutId) {
        tv_text = view.findViewById(R.id.tv_text)
        tv_go = view.findViewById(R.id.tv_go)
        avatar_view = view.findViewById(R.id.avatar_view)
        group_name = view.findViewById(R.id.group_name)
        iv_invite_room_chat_bg = view.findViewById(R.id.iv_invite_room_chat_bg)
    }

    public override fun bind(item: Chat?, position: Int) {
        if (session?.session_type == 999) {
            group_name!!.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        // The background is reset on every bind, whatever the content.
        iv_invite_room_chat_bg!!.setImageResource(R.drawable.ic_invite_room_chat_bg)
        avatar_view!!.setAvatar(item, adapter?.chatMember?.special_identity)
        val msg = getChatContent(item!!.content)
        // When the content is not a JSONObject, the text and the go listener keep whatever a
        // previous bind left.
        if (msg is JSONObject) {
            val content = msg
            val inviteText = content.optString("content")
            val scheme = content.optString("scheme")
            setAtContent(tv_text!!, item, inviteText)
            // The scheme is captured per bind, so a recycled row opens the URL of its current
            // message.
            tv_go!!.setOnClickListener(View.OnClickListener { SchemeUtils.openActivityByUrl(tv_go.context, scheme) })
        }
        addClickEvent(
            avatar_view, MemberAction(
                session!!.session_type,
                item.from,
                0L,
                item.name
            )
        )
        // The long-click action also receives the sender's avatar URLs, which the plain click does
        // not.
        addLongClickEvent(
            avatar_view, MemberLongAction(
                session!!.session_type,
                item.from,
                item.avatar_urls,
                item.name
            )
        )
        // The event is logged on every bind, so re-binding the same row logs it again.
        val paramsMap = HashMap<String, String?>()
        paramsMap.put("type", "chat_share_pk_start")
        liveEvent(itemView.context, "show", "group_chat_room_share", paramsMap)
    }
}
