/*
 * Shows a chat message whose content is JSON with a "text" field, as plain text without
 * setAtContent. The rest matches ChatTextHolder: the avatar, the group name in sessions of type
 * 999, then tap and long-press actions unless the sender is official.
 */
package com.global.live.ui.chat

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import com.global.base.json.chat.Chat
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.RtlUtils
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatTextNewHolder : ChatViewHolder {

    val tv_txt: UrlSpanTextView = view.findViewById(R.id.tv_txt)

    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)

    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    init {
        tv_txt.movementMethod = LinkMovementMethod()
    }

    constructor(view: View): super(view)

    constructor(parent: ViewGroup, layout: Int): super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        // item!! requires a non-null item. When getChatContent does not return a JSONObject, no
        // branch runs and the text view keeps whatever it held before.
        when (val json = getChatContent(item!!.content)) {
            is JSONObject -> {
                val text = json.optString("text")

                tv_txt.text = text

            }
        }

        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        if(RtlUtils.isRtl()){
            tv_txt.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
        }
        // The group name is made visible only for session type 999. No branch hides it for other
        // types.
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item.fromMember)
        }
        // For official senders, the avatar, group name and text get no actions.
        if (OfficialUtils.isOffice(item.from)) {
            return
        }
        addClickEvent(avatar_view, MemberAction(session?.session_type!!, item.from, 0, item.name))
        addClickEvent(group_name, MemberAction(session?.session_type!!, item.from, 0, item.name))
        // Long press passes the raw content through getTxtTypeContent, not the extracted "text"
        // field.
        addLongClickEvent(tv_txt, ContentLongClickAction2(item, tv_txt.context, getTxtTypeContent(item.content), position))
        addLongClickEvent(avatar_view, MemberLongAction(session?.session_type!!, item.from, item.avatar_urls, item.name))
    }
}
