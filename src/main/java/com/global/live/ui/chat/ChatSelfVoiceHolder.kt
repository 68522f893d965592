/*
 * Extends the other side's voice row and reuses bindVoice for playback and the duration text. It
 * adds a sending state shown by a progress animation or a resend button. The avatar uses the
 * signed-in account's special identity instead of the chat member's. The resend action gets a
 * callback that switches this holder's state as the resend goes on.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.widget.pag.MyPAGView
import org.libpag.PAGFile

/**
 * An own voice message: the voice bubble plus the sending progress and the resend button.
 */
class ChatSelfVoiceHolder : ChatVoiceHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout)

    val progres = view.findViewById<MyPAGView>(R.id.progres)
    val resend = view.findViewById<View>(R.id.resend)

    override fun bind(item: Chat?, position: Int) {
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        // The progress animation file is loaded again on every bind.
        progres.setComposition(PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag"))
        progres.setRepeatCount(0)
        // item!! throws when bound with null.
        setChatStatus(item!!.status)
        bindVoice(item, position)
        // The resend action reports each new status back through setResenChatStatus, which redraws
        // this row.
        addClickEvent(resend, object : ResendClickAction(item, resend.context) {
            override fun setResenChatStatus(status: Int) {
                setChatStatus(status)
            }
        })
        addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
    }

    /**
     * 0 sent, 1 sending (progress runs), 2 failed (resend shows).
     */
    fun setChatStatus(status: Int) {
        // Any other value changes neither view, so a recycled row keeps the state it had before.
        when (status) {
            0 -> {
                progres.visibility = View.GONE
                resend.visibility = View.GONE
            }
            1 -> {
                progres.play()
                progres.visibility = View.VISIBLE
                resend.visibility = View.GONE
            }
            2 -> {
                progres.visibility = View.GONE
                resend.visibility = View.VISIBLE
            }
        }
    }
}
