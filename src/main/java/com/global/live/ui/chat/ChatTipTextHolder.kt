/*
 * Shows a chat message whose content is a JSON string, putting its "content" field in the text
 * bubble and the sender's picture in the avatar view. In right-to-left layouts it also swaps in a
 * mirrored bubble background. It then attaches a tap handler to the avatar and long-press handlers
 * to the text and the avatar. Any exception during binding is swallowed, so malformed JSON or a
 * missing session leaves the view only partly bound.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.app.R
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatTipTextHolder : ChatViewHolder{

    val tv_txt: TextView = view.findViewById(R.id.tv_txt)
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        try {
            val json = JSONObject(item?.content)
            val content = json.optString("content")
            tv_txt.text = content
            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

            // Only the RTL branch sets a background; in left-to-right layouts the layout's own
            // background stays.
            if(RtlUtils.isRtl()){
                tv_txt.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
            }

            addClickEvent(avatar_view, MemberAction(session!!.session_type, item?.from, 0L, item?.name))

            // item!! throws for a null item; the catch below absorbs it, so the long-press
            // handlers are not attached.
            addLongClickEvent(tv_txt, ContentLongClickAction(item!!, tv_txt.context, position = position))
            addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item?.from, item?.avatar_urls, item?.name))
        }catch (e: Exception){
        }
    }

}
