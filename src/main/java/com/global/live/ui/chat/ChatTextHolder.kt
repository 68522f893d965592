/*
 * Shows a text chat message: it picks the text to display, hands it to setAtContent, sets the
 * avatar and, in sessions of type 999, shows the sender's group name. When OfficialUtils.isOffice
 * is true for the sender, bind stops before any tap or long-press action is attached.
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

class ChatTextHolder : ChatViewHolder {

    val tv_txt: UrlSpanTextView = view.findViewById(R.id.tv_txt)

    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)

    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    init {
        tv_txt.movementMethod = LinkMovementMethod()
    }

    constructor(view: View): super(view)

    constructor(parent: ViewGroup, layout: Int): super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        // Type 1035 stores JSON whose "msg" field is the text. Other types go through
        // getTxtTypeContent, and a null result becomes an empty string.
        val txt = if(item?.type == 1035) JSONObject(item.content).optString("msg") else getTxtTypeContent(item?.content) ?: ""
        setAtContent(tv_txt, item, txt)
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        // In right-to-left layouts the bubble uses the mirrored background.
        if(RtlUtils.isRtl()){
            tv_txt.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
        }
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        // Returning here means the click and long-click actions below are attached only for
        // senders that are not official.
        if (OfficialUtils.isOffice(item?.from)) {
            return
        }
        // The !! on session means this line throws if session or its session_type is null.
        addClickEvent(avatar_view, MemberAction(session?.session_type!!, item?.from, 0, item?.name))
        addClickEvent(group_name, MemberAction(session?.session_type!!, item?.from, 0, item?.name))
        // The long-press action gets getTxtTypeContent of the raw content, not the "msg" shown for
        // type 1035.
        addLongClickEvent(tv_txt, ContentLongClickAction2(item!!, tv_txt.context, getTxtTypeContent(item.content), position))
        addLongClickEvent(avatar_view, MemberLongAction(session?.session_type!!, item.from, item.avatar_urls, item.name))
    }
}
