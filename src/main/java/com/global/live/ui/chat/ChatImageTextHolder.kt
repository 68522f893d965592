/*
 * Binds a chat message that pairs one image with a text caption, both taken from JSON content. The
 * image width is scaled from the content's "w"/"h" ratio to the view's layout height. The caption
 * comes from "text", and non-official senders get avatar tap and long-press actions.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatImageTextHolder : ChatViewHolder {

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val wiv_image = view.findViewById<WebImageView>(R.id.wiv_image)
    val tv_text = view.findViewById<TextView>(R.id.tv_text)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        // The item must be present here, because a null item throws.
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val width = content.optInt("w")
            val height = content.optInt("h")
            val imgs = content.optJSONObject("imgs")
            val origin = imgs?.optJSONArray("origin")
            // Only the first URL in imgs.origin is shown. Without that array the image view is
            // cleared.
            if (origin != null && origin.length() > 0) {
                wiv_image.hierarchy.setFailureImage(view.resources.getDrawable(R.drawable.chat_image_load_failed))
                wiv_image.setImageURI(origin.getString(0))
                // This cast requires the image view to sit inside a LinearLayout.
                val params = wiv_image.layoutParams as LinearLayout.LayoutParams
                // Keeping the layout height preserves the aspect ratio: w 300, h 200 and a height
                // of 150 give 300 / 200.0 * 150 = 225.
                params.width = (width / height.toFloat() * params.height).toInt()
                wiv_image.layoutParams = params
            } else {
                wiv_image.setImageURI(null as String?)
            }
            // optString gives an empty caption when "text" is absent.
            tv_text.text = content.optString("text")
        }

        // Official senders get no avatar actions.
        if (!OfficialUtils.isOffice(item.from)) {
            avatar_view.addClickEvent(MemberAction(session!!.session_type, item.from, 0L, item.name))
            avatar_view.addLongClickEvent(MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
        }
    }
}
