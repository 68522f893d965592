/*
 * Binds a chat message whose JSON content describes an invitation. It shows an avatar taken from
 * the JSON and a text that prefers sender_content and falls back to content, with the JSON name
 * coloured where it appears. A go button opens the JSON scheme. Both constructors find the same
 * child views and give the text a LinkMovementMethod. bind also shows the group name for
 * session_type 999, and it attaches member click and long-click actions to the avatar and the
 * group name.
 */
package com.global.live.ui.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatSelfInviteDressRoomHolder : ChatViewHolder {
    val avatar_view: ChatAvatarView
    val avatarMsg: AvatarView
    val tv_msg_content: TextView
    val tv_go: TextView
    val group_name: GroupNameBaseView

    constructor(view: View) : super(view) {
        avatar_view = view.findViewById<View>(R.id.avatar_view) as ChatAvatarView
        avatarMsg = view.findViewById<View>(R.id.avatarMsg) as AvatarView
        tv_msg_content = view.findViewById<View>(R.id.tv_msg_content) as TextView
        tv_go = view.findViewById<View>(R.id.tv_go) as TextView
        group_name = view.findViewById(R.id.group_name)
        // LinkMovementMethod lets clickable spans in the message text respond to taps.
        tv_msg_content.setMovementMethod(LinkMovementMethod())
    }

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout) {
        avatar_view = view.findViewById<View>(R.id.avatar_view) as ChatAvatarView
        avatarMsg = view.findViewById<View>(R.id.avatarMsg) as AvatarView
        tv_msg_content = view.findViewById<View>(R.id.tv_msg_content) as TextView
        tv_go = view.findViewById<View>(R.id.tv_go) as TextView
        group_name = view.findViewById(R.id.group_name)
        tv_msg_content.setMovementMethod(LinkMovementMethod())
    }

    override fun bind(item: Chat?, position: Int) {
        val session = session
        if (session != null && session.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        // The current account's special_identity is read here and handed to the row avatar.
        val mSpecialType = AccountManager.getInstance().userInfo.special_identity
        avatar_view.setAvatar(item, mSpecialType)
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val json = content
            val avatar = json.optString("avatar")
            avatarMsg.setAvatar(avatar)
            var msgContent = json.optString("sender_content")
            // optString returns an empty string for an absent key, so a missing or empty
            // sender_content falls back to content. For example, sender_content "" with content
            // "Join me" shows "Join me".
            if (msgContent.length == 0) {
                msgContent = json.optString("content")
            }
            val msgStyle: Spannable = SpannableString(msgContent)
            val name = json.optString("name")
            // Only the first occurrence of name is coloured. For "Ann invites you" with name
            // "Ann", indexStart is 0 and indexEnd is 3. If name is not in the text, indexOf gives
            // -1 and the span is skipped.
            if (name.length > 0) {
                val indexStart = msgContent.indexOf(name)
                val indexEnd = indexStart + name.length
                if (indexStart >= 0 && indexEnd <= msgContent.length) {
                    val color = ColorUtils.parseColor("#FFFA6A")
                    msgStyle.setSpan(ColorSpan(color), indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
            tv_msg_content.setText(msgStyle)
            val scheme = json.optString("scheme")
            // The listener is set again on each bind with JSON content, so it captures the current
            // item's scheme.
            tv_go.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The scheme opens only when FastClickUtils.isFastClick() returns true, and it
                    // is tagged with from = "dress_invite_im".
                    if (FastClickUtils.isFastClick()) {
                        SchemeUtils.openActivityByUrl(itemView.context, scheme, from = "dress_invite_im")
                    }
                }

            })
        }
        // The avatar and the group name both run MemberAction for the sender, and a long press on
        // the avatar runs MemberLongAction with the item's avatar_urls.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addClickEvent(group_name, MemberAction(session.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }
}
