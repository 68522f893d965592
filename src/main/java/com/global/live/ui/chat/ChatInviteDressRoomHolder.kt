/*
 * Binds a chat row that invites the reader into a dress room. bind may show the sender's group
 * name, then draws the sender avatar and reads the message JSON: an avatar image, a content text
 * with the given name highlighted, and a scheme URL that the go button opens. Last, it wires the
 * avatar and group name to a member action and the avatar's long press to a member long action,
 * each built from the current session type and the sender.
 */
package com.global.live.ui.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatInviteDressRoomHolder : ChatViewHolder {
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view);
    val avatarMsg: AvatarView =
        view.findViewById(R.id.avatarMsg);
    val tv_msg_content: TextView =
        view.findViewById(R.id.tv_msg_content);
    val tv_go: TextView =
        view.findViewById(R.id.tv_go);
    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    /**
     * Both constructors install LinkMovementMethod on the content text, so every creation path
     * sets the text up the same way.
     */
    constructor(view: View) : super(view) {
        tv_msg_content.movementMethod = LinkMovementMethod()
    }

    constructor(parent: ViewGroup, resid: Int) : super(parent, resid) {
        tv_msg_content.movementMethod = LinkMovementMethod()
    }

    override fun bind(item: Chat?, position: Int) {
        // session type 999 shows the sender's group name
        val isGroupName = session?.session_type == 999
        if (isGroupName) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(
            item,
            adapter?.chatMember?.special_identity
        )
        val contentData = getChatContent(item!!.content)
        if (contentData is JSONObject) {
            val jsonObject = contentData

            val head = jsonObject.optString("avatar")
            avatarMsg.setAvatar(head)

            val content = jsonObject.optString("content")

            // Colours the first occurrence of name in content. For example, content "join abc now"
            // with name "abc" gives start 5 and end 8, so those three characters get the colour. A
            // name that is not found gives -1, and nothing is coloured.
            val ssb = SpannableString(content)
            val name = jsonObject.optString("name")
            val hasName = name.length > 0
            if (hasName) {
                val startIndex = content.indexOf(name)
                val endIndex = startIndex + name.length
                if (startIndex >= 0 && endIndex <= content.length) {
                    ssb.setSpan(
                        ColorSpan(ColorUtils.parseColor("#FFFA6A")),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            }

            tv_msg_content.text = ssb

            // The URL is captured at bind time and the listener is replaced on each bind, so a
            // reused row opens the scheme of its current message, tagged with the
            // "dress_invite_im" source, and only when FastClickUtils.isFastClick() returns true.
            val schemeUrl = jsonObject.optString("scheme")
            tv_go.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    SchemeUtils.openActivityByUrl(
                        itemView.context,
                        schemeUrl,
                        "dress_invite_im"
                    )
                }
            }
        }

        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item.from, 0, item.name)
        )

        addClickEvent(
            group_name,
            MemberAction(session!!.session_type, item.from, 0, item.name)
        )

        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name)
        )
    }
}
