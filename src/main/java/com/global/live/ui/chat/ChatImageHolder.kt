/*
 * Binds an image chat message. It shows the sender's group name in group sessions, draws the
 * avatar, loads the image described by the message's JSON content with a failure placeholder, and
 * wires long-press and avatar actions. Size and URLs come from the content's "w", "h" and "urls"
 * fields and go to setImageContent together with the message id.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import com.global.base.json.chat.Chat
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import android.view.View

class ChatImageHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    val image = view.findViewById<WebImageView>(R.id.image)
    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)

    override fun bind(item: Chat?, position: Int) {
        // A session_type of 999 marks a group session, and only then is the sender's group name
        // shown.
        val isGroup = session?.session_type == 999
        if (isGroup) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        // The item must be present here, because a null item throws.
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val id = content.optLong("id")
            val width = content.optInt("w")
            val height = content.optInt("h")
            val urls = content.optJSONObject("urls")
            var hierarchy = image?.hierarchy
            if (hierarchy != null) {
                hierarchy.setFailureImage(view.resources.getDrawable(R.drawable.chat_image_load_failed))
            }
            setImageContent(item.id, image, id, urls, null, width.toFloat(), height.toFloat())
            image.addLongClickEvent(ContentLongClickAction(item, image.context, imageUrl, position))
        }

        // Messages from official senders get no avatar tap or long-press actions.
        if (!OfficialUtils.isOffice(item.from)) {
            avatar_view.addClickEvent(MemberAction(session!!.session_type, item.from, 0L, item.name))
            avatar_view.addLongClickEvent(MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
        }
    }
}
