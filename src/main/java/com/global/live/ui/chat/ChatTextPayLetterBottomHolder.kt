/*
 * Shows a message made of text, an icon and a button, all read from JSON content. A tap on the
 * button opens jump_url through SchemeUtils.
 */
package com.global.live.ui.chat

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.glideLoad
import com.global.base.json.chat.Chat
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.json.JSON

class ChatTextPayLetterBottomHolder : ChatViewHolder {

    val tv_container: TextView = view.findViewById(R.id.tv_container)
    val iv_icon: ImageView = view.findViewById(R.id.iv_icon)
    val tv_bottom: FilletTextView = view.findViewById(R.id.tv_bottom)

    var mItem: Chat? = null
    /**
     * Written on every bind and read by the button listener set up in the constructor, so a tap
     * opens the URL of the item bound most recently.
     */
    var jump_url: String? = null

    /**
     * Both constructors set the same movement method and click listener, because the views are
     * only available after super runs.
     */
    constructor(view: View): super(view) {
        tv_container.movementMethod = LinkMovementMethod()
        tv_bottom.setOnClickListener {
            SchemeUtils.openActivityByUrl(itemView.context, jump_url)
        }
    }

    constructor(parent: ViewGroup, layout: Int): super(parent, layout) {
        tv_container.movementMethod = LinkMovementMethod()
        tv_bottom.setOnClickListener {
            SchemeUtils.openActivityByUrl(itemView.context, jump_url)
        }
    }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        // If parsing yields null, each optional read below is null, and the views get null text
        // and a null icon.
        val obj = JSON.parseObject(item?.content)

        val msg = obj?.optString("msg")
        val icon = obj?.optString("icon")
        val buttonMsg = obj?.optString("button_msg")
        jump_url = obj?.optString("jump_url")

        tv_bottom.text = buttonMsg
        iv_icon.glideLoad(icon)
        tv_container.text = msg

    }

}
