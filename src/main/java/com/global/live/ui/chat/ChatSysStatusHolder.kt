/*
 * Shows one status line whose wording depends on the current user's side of the chat, choosing
 * between the content's from_title and to_title strings.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import org.json.JSONObject

class ChatSysStatusHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    val content = view.findViewById<TextView>(R.id.content)

    override fun bind(item: Chat?, position: Int) {

        val chat = getChatContent(item!!.content)
        if (chat is JSONObject) {

            if (item.from == AccountManager.getInstance().id) {

                content.text = chat.optString("from_title")
            } else if (item.to == AccountManager.getInstance().id) {

                content.text = chat.optString("to_title")
            } else {

                content.text = chat.optString("to_title")
            }

            // Fallback: if the sender's from_title is missing, optString yields an empty string
            // and the row shows to_title instead.
            if (content.text.isNullOrEmpty()) {

                content.text = chat.optString("to_title")
            }
        }
    }
}
