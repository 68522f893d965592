/*
 * Renders the current user's own dice-start chat message. It fills the message and tip texts from
 * the item's JSON content, shows the account's avatar, and reflects the send status with a looping
 * progress animation or a resend button. bind drives everything. setChatStatus is called from bind
 * with the item's status, and again from the resend action's callback, so the indicators follow
 * later status changes without a rebind.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.utils.RtlUtils
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import org.libpag.PAGFile

class ChatDiceSelfStartHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {
    var mItem: Chat? = null
    var tvMes: TextView = view.findViewById(R.id.tv_mes)
    var tv_tip: TextView = view.findViewById(R.id.tv_tip)
    var avatarView: ChatAvatarView = view.findViewById(R.id.avatar_view)
    val progres: MyPAGView = view.findViewById(R.id.progres)
    val resend: View = view.findViewById(R.id.resend)

    init {
        // The animation is loaded once per holder from assets and reused across binds;
        // setChatStatus only plays it and shows or hides it.
        progres.setComposition(PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag"))
        progres.setRepeatCount(0)
    }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        if (RtlUtils.isRtl()) {
            tvMes.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl)
        }
        // A null item or a null status counts as 0, which hides both indicators.
        setChatStatus(item?.status ?: 0)
        avatarView.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        val chatContent = getChatContent(item!!.content)
        if (chatContent is JSONObject) {
            val from_msg = chatContent.optString("from_msg")
            val tips = chatContent.optString("tips")

            tvMes.text = from_msg
            tv_tip.text = tips
        }
        // The resend action reports its new status back through this override, so the indicators
        // update in place.
        addClickEvent(resend, object : ResendClickAction(item, resend.context) {
            protected override fun setResenChatStatus(status: Int) {
                setChatStatus(status)
            }
        })

        addClickEvent(avatarView, MemberAction(session!!.session_type, item?.from, 0L, item?.name))
    }

    // 0: sent, 1: sending, 2: failed
    internal fun setChatStatus(status: Int) {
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
