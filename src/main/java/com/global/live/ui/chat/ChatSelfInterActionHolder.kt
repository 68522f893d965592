/*
 * Binds a chat message whose JSON content carries a question, an answer and a lock flag, setting
 * both texts and showing either a lock panel or the answer. Child views are found in property
 * initializers, and the constructor loads the progress animation once per holder. bind then maps
 * the message status onto the progress and resend views, and the resend action feeds later
 * statuses back through setChatStatus.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import org.libpag.PAGFile
import android.view.View

class ChatSelfInterActionHolder : ChatViewHolder {
    var tvMes: TextView = view.findViewById<View>(R.id.tv_mes) as TextView
    var avatarView: ChatAvatarView = view.findViewById<View>(R.id.avatar_view) as ChatAvatarView
    var llLock: LinearLayout = view.findViewById<View>(R.id.ll_lock) as LinearLayout
    var tvAnswer: TextView = view.findViewById<View>(R.id.tv_answer) as TextView
    val progres: MyPAGView = view.findViewById<View>(R.id.progres) as MyPAGView
    val resend: View = view.findViewById(R.id.resend)
    /**
     * Holds the item passed to the most recent bind.
     */
    var mItem: Chat? = null
    override fun bind(item: Chat?, position: Int) {
        mItem = item
        // A null item counts as status 0, which hides both progress and resend.
        setChatStatus(if (item == null) 0 else item.status)
        avatarView.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val json = content
            val question = json.optString("question")
            val answer = json.optString("answer")
            // optBoolean gives false when lock is absent, so the answer shows by default.
            val boolean = json.optBoolean("lock")

            tvMes.setText(question)
            tvAnswer.setText(answer)
            // Both views are set on each bind with JSON content, so exactly one of the lock panel
            // and the answer is visible, whatever an earlier item left.
            if (boolean) {
                llLock.visibility = View.VISIBLE
                tvAnswer.visibility = View.GONE
            } else {
                llLock.visibility = View.GONE
                tvAnswer.visibility = View.VISIBLE
            }
        }
        addClickEvent(resend, object : ResendClickAction(item, resend.context) {
            override fun setResenChatStatus(status: Int) {
                setChatStatus(status)
            }
        })
        addClickEvent(avatarView, MemberAction(session!!.session_type, item.from, 0L, item.name))
    }

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout) {
        // An empty listener makes the lock panel clickable, so taps on it are consumed and do not
        // reach the views behind it.
        llLock.setOnClickListener { }
        // The composition is loaded once per holder here, and a repeat count of 0 makes PAG loop
        // it while it is visible.
        progres.setComposition(PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag"))
        progres.setRepeatCount(0)
    }

    internal fun setChatStatus(status: Int) {
        // Status 1 plays and shows progress, 2 shows resend, and 0 hides both. Other values change
        // nothing.
        when (status) {
            1 -> {
                progres.play()
                progres.visibility = View.VISIBLE
                resend.visibility = View.GONE
            }
            2 -> {
                progres.visibility = View.GONE
                resend.visibility = View.VISIBLE
            }
            0 -> {
                progres.visibility = View.GONE
                resend.visibility = View.GONE
            }
            else -> {}
        }
    }
}
