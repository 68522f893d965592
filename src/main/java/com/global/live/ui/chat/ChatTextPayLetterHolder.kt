/*
 * Shows a message with an icon and text in which the "highlight" substring is coloured and
 * clickable. Tapping it opens jump_url and logs a click event built from the session and the
 * current account.
 */
package com.global.live.ui.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.solvevio.json.JSON
import java.util.HashMap

class ChatTextPayLetterHolder : ChatViewHolder {

    val tv_container : TextView = view.findViewById(R.id.tv_container)
    val iv_icon: ImageView = view.findViewById(R.id.iv_icon)
    /**
     * Set in bind and read by ColorSpan.onClick, so a span opens the URL of the item bound most
     * recently.
     */
    var jump_url: String? = null
    var chat: Chat? = null

    constructor(view: View) : super(view) {
        tv_container.movementMethod = LinkMovementMethod()
    }

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        tv_container.movementMethod = LinkMovementMethod()
    }

    override fun bind(item: Chat?, position: Int) {
        chat = item
        val obj = JSON.parseObject(item?.content);

        // The literal "text" is used only when the parsed object itself is null.
        val msg = obj?.optString("msg")?:"text";
        val icon = obj?.optString("icon");
        jump_url = obj?.optString("jump_url");
        val highlight = obj?.optString("highlight")

        iv_icon.glideLoad(icon)

        val spannableString = SpannableString(msg)

        // Only the first match is coloured. Example: msg "Unlock now" with highlight "now" gives
        // begin 7 and end 10. A highlight that is not found adds no span.
        if(highlight != null){
            val begin: Int = msg.indexOf(highlight)
            if(begin > -1) {
                val end = begin + highlight.length
                val colorSpan = ColorSpan(itemView.context.resources.getColor(com.global.live.room.R.color.CC_64))
                spannableString.setSpan(colorSpan, begin, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }

        tv_container.text = spannableString

    }

    /**
     * A clickable span that draws in the given color with no underline. It is inner so it can read
     * jump_url, session and itemView.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            SchemeUtils.openActivityByUrl(itemView.context, jump_url)

            val map = HashMap<String, Any?>()
            map["peer_id"] = session?.x_sid
            // The larger id always comes first, so both peers build the same key. Example: x_sid
            // 900 and own id 500 give "900_500". A null x_sid counts as 0 in the comparison.
            val matchAction = if ((session?.x_sid ?: 0L) > AccountManager.getInstance().id)
                "${session?.x_sid}_${AccountManager.getInstance().id}"
            else
                "${AccountManager.getInstance().id}_${session?.x_sid}"
            map["match_action"] = matchAction

            itemView.context.liveEvent( "click", "message", map)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }
}
