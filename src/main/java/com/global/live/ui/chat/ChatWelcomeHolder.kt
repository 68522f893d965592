/*
 * Shows a welcome card for a group member and logs a "show" analytics event on every bind. When
 * the session type is 999, the group name is also shown. The message content is parsed as a JSON
 * object that supplies the card text, the member id and name, and an optional list of welcome
 * messages. One of those messages is picked at random when the card is bound. Tapping the welcome
 * button posts a ChatGroupAssociateYouEvent on the default EventBus, carrying the member and the
 * chosen message. Avatar tap and long-press handlers are always attached last.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.event.ChatGroupAssociateYouEvent
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.user.ChatAvatarView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import kotlin.random.Random

class ChatWelcomeHolder : ChatViewHolder{

    val tv_text: TextView = view.findViewById(R.id.tv_text)
    val tv_welcome: TextView = view.findViewById(R.id.tv_welcome)
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)
    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        liveEvent(itemView.context, "show", "group_chat_new_card")
        if(session?.session_type == 999){
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

        // Throws NullPointerException for a null item before any content is read, and smart-casts
        // item to non-null for the rest of the method.
        item!!
        // Only a JSONObject result is used; null or any other type leaves the text and the click
        // listener unchanged.
        getChatContent(item.content)?.let { json ->
            if(json is JSONObject){
                val mid = json.optLong("mid")
                val name = json.optString("name")
                json.optLong("group_id")
                val content = json.optString("content")
                val jsonArray = json.optJSONArray("welcome_msg")
                val size = jsonArray?.length() ?: 0
                var welcomeText: String = ""
                // With three welcome messages, size is 3 and idx is 0, 1 or 2; with a missing or
                // empty array, idx is -1, the range check fails, and welcomeText stays empty.
                val idx = if (size > 0) Random.nextInt(size) else -1
                if(idx in 0 until size){
                    welcomeText = jsonArray?.getString(idx).toString()
                }

                tv_text.text = content


                // The listener captures mid, name and welcomeText from this bind, so every tap
                // reuses the message picked at bind time until the holder is bound again.
                tv_welcome.setOnClickListener {
                    val memberObj = MemberJson(mid)
                    memberObj.name = name

                    EventBus.getDefault()
                        .post(
                            ChatGroupAssociateYouEvent(memberObj, content = welcomeText)
                        )
                    liveEvent(itemView.context, "click", "chat_new_card")
                }
            }
        }
        // There is no try/catch here, so a null session throws out of bind.
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }
}
