/*
 * Binds a chat row with an activity logo, a text line and a go button that opens the message's
 * scheme. The row also shows the sender avatar with member actions and, when the session type is
 * 999, the sender's group name. Logo, text and scheme are all read from the JSON content.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatPkFamilyGroupHolder : ChatViewHolder {
    val tv_text: TextView = view.findViewById(R.id.tv_text)
    val tv_go: TextView = view.findViewById(R.id.tv_go)
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)
    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)
    val wiv_activity_icon: WebImageView = view.findViewById(R.id.wiv_activity_icon)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val logo = content.optString("logo")
            val text = content.optString("content")
            val scheme = content.optString("scheme")
            // The text is set plainly and then passed again to setAtContent with the item, which
            // is the last call to touch tv_text.
            tv_text.text = text
            tv_go.setOnClickListener {
                SchemeUtils.openActivityByUrl(tv_go.context, scheme)
            }
            wiv_activity_icon.setImageURI(logo)
            setAtContent(tv_text, item, text)
        }
        // Both avatar actions force-unwrap session and item, so bind expects non-null values for
        // them.
        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item!!.from, 0, item!!.name)
        )
        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item!!.from, item!!.avatar_urls, item!!.name)
        )
    }

}
