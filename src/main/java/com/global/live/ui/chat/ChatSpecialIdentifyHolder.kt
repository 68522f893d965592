/*
 * Shows a special-identity system notice as HTML text. It keeps the item and the two member ids
 * from the JSON content on the holder for later use.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.setTextHTML
import com.global.base.json.chat.Chat
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import org.json.JSONObject

class ChatSpecialIdentifyHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {

    var tv_sys_msg = view.findViewById<TextView>(R.id.tv_sys_msg)

    var mItem: Chat? = null

    var from_mid: Long = 0L
    var to_mid: Long = 0L

    override fun bind(item: Chat?, position: Int) {

        mItem = item

        val content = getChatContent(item!!.content)
        if (content is JSONObject) {

            val msg = content.optString("msg")
            // optLong gives 0 for a missing key, so absent ids are stored as 0.
            from_mid = content.optLong("from_mid")
            to_mid = content.optLong("to_mid")

            tv_sys_msg.setTextHTML(msg)
        }
    }

    val liveApi by lazy { LiveApi() }
}
