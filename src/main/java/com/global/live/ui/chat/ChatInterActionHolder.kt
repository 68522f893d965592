/*
 * Binds an interactive question message whose answer stays hidden behind a lock until the user
 * answers in return. bind stores the message, question id and question in fields, and the click
 * listener set in init reads them at tap time. Tapping the lock logs an event and opens an answer
 * sheet. When the user answers, the answer is sent through ChatActivity, the message's "lock" flag
 * is set to false and saved through ChatHandler, and the views switch to show the answer.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.ext.toJSONString
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.json.GameItemQuestionJson
import com.global.live.push.hanlder.ChatHandler
import com.global.live.ui.chat.sheet.ChatInterActionAnswerSheet
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatInterActionHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {
    var tvMes = view.findViewById<TextView>(R.id.tv_mes)
    var avatarView = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    var llLock = view.findViewById<LinearLayout>(R.id.ll_lock)
    var tvAnswer = view.findViewById<TextView>(R.id.tv_answer)
    var askMes: GameItemQuestionJson? = null
    var question_id: Int = 0
    var mItem: Chat? = null
    val liveApi: LiveApi by lazy { LiveApi() }

    init {
        // The listener is attached once per holder, so it acts on the message currently bound
        // through mItem, askMes and question_id, which each bind overwrites.
        llLock.setOnClickListener {
            liveEvent(
                itemView.context, action = "click", otype = "exchange_answer_action", hashMap = hashMapOf<String, Any?>().apply {
                    put("action_name", "click_see_exchange_topic")
                    put("from_mid", mItem?.from)
                    put("to_mid", mItem?.to)
                    put("type", 0)
                    put("topic_id", question_id)
                })
            val askMe = askMes?.let { arrayListOf(it) }
            // The casts here and in the callback require the holder to be hosted by a
            // ChatActivity.
            ChatInterActionAnswerSheet(
                itemView.context as Activity, 2, askMe, mItem?.id, mItem?.from, mItem?.to
            ) { answer, answerId ->
                (view.context as ChatActivity).say(answer, answerId, false)
                // The stored content is rewritten so the message stays unlocked after a rebind or
                // reload. mItem.content is updated as well, because the next bind reads it.
                val content = getChatContent(mItem!!.content)
                if (content is JSONObject) {
                    content.put("lock", false)
                }
                mItem!!.content = content?.toJSONString
                ChatHandler.updateChatData(session, mItem!!.id, mItem!!.content)
                llLock.visibility = View.GONE
                tvAnswer.visibility = View.VISIBLE
            }.showInOption()
        }
    }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        avatarView.setAvatar(item, adapter?.chatMember?.special_identity)
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val question = content.optString("question")
            val answer = content.optString("answer")
            val lock = content.optBoolean("lock")
            question_id = content.optInt("question_id")

            tvMes.text = question
            tvAnswer.text = answer
            // The answer text is always set, but it is visible only when "lock" is false or
            // missing, since optBoolean defaults to false.
            if (lock) {
                llLock.visibility = View.VISIBLE
                tvAnswer.visibility = View.GONE
            } else {
                llLock.visibility = View.GONE
                tvAnswer.visibility = View.VISIBLE
            }
            askMes = GameItemQuestionJson(question_id, question)
        }
        avatarView.addClickEvent(MemberAction(session!!.session_type, item.from, 0L, item.name))
    }
}
