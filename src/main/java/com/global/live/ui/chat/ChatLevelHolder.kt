/*
 * Renders a level message card: the sender's avatar plus content JSON that supplies a medal icon,
 * an image, a message line, a title and a link. Tapping the card opens the link through
 * SchemeUtils. The avatar gets the same click and long-press member actions as the other chat
 * holders in this package.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.json.live.LiveMedalJson
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.UserMedalView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON

import org.json.JSONObject

class ChatLevelHolder : ChatViewHolder {

    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)

    val image: WebImageView = view.findViewById(R.id.image)

    val iv_level: UserMedalView = view.findViewById(R.id.iv_level)

    val tv_enter: TextView = view.findViewById(R.id.tv_enter)

    val tv_msg: TextView = view.findViewById(R.id.tv_msg)

    val iv_arrow: View = view.findViewById(R.id.iv_arrow)

    val ll_content: View = view.findViewById(R.id.ll_content)

    var mItem: Chat? = null

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        val members = adapter?.chatMember?.special_identity
        avatar_view.setAvatar(item, members)
        // Flips the arrow horizontally in right-to-left layouts. Nothing here sets it back to 0
        // for left-to-right.
        if (RtlUtils.isRtl()) {
            iv_arrow.rotationY = 180f
        }
        // item!! makes a null item throw. Content that is not a JSONObject leaves the medal, image
        // and texts unset, but the avatar events are still attached.
        val chatContent = getChatContent(item!!.content) as? JSONObject
        if (chatContent != null) {
            val jsonObject = chatContent.optJSONObject("icon")
            val medalJson = JSON.parseObject(jsonObject?.toString(), LiveMedalJson::class.java)
            // A missing "icon" key passes a null string to the parser; the resulting medal value
            // goes to setData as returned.
            iv_level.setData(medalJson)

            val imageString = chatContent.optJSONObject("img").toString()
            val imageJson = JSON.parseObject(imageString, ImageJson::class.java)
            image.setImageURI(imageJson.url)

            // optString gives an empty string for a missing "msg" or "title", so the text views
            // are cleared rather than left with stale text.
            val msg = chatContent.optString("msg")
            tv_msg.text = msg

            val title = chatContent.optString("title")
            tv_enter.text = title

            ll_content.setOnClickListener {
                // The link is read when the card is tapped, from the chatContent captured by this
                // bind.
                val link = chatContent.optString("link")
                SchemeUtils.openActivityByUrl(view.context, link)
            }
        }
        // session!! requires session to be set before bind.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }

}
