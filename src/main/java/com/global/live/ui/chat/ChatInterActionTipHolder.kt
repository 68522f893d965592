/*
 * Binds an interaction-tip chat row. It picks whose special identity decorates the sender avatar,
 * based on the layout the holder was built with. It fills a message line and a tip line from the
 * chat's JSON content, and makes the avatar open a member action for the sender.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatInterActionTipHolder(parent: ViewGroup, res: Int) : ChatViewHolder(parent, res) {

    var tvMes: TextView = view.findViewById(R.id.tv_mes)
    var tvTip: TextView = view.findViewById(R.id.tv_tip)
    var avatarView: ChatAvatarView = view.findViewById(R.id.avatar_view)
    var mItem: Chat? = null
    /**
     * Layout resource from the constructor, copied in init; bind compares it with ChatType values
     * to choose where the avatar identity comes from.
     */
    var mLayout = 0

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        // Only the self-tip layout uses the signed-in account's special_identity; every other
        // layout uses the adapter's chat member's.
        if (mLayout == ChatType.TYPE_TEXT_INTERACTION_TIP) {
            avatarView.setAvatar(item, adapter?.chatMember?.special_identity)
        } else if (mLayout == ChatType.TYPE_SELF_TEXT_INTERACTION_TIP) {
            avatarView.setAvatar(
                item,
                AccountManager.getInstance().userInfo.special_identity
            )
        } else {
            avatarView.setAvatar(item, adapter?.chatMember?.special_identity)
        }
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val msg = content.optString("msg")
            val tips = content.optString("tips")
            tvMes.text = msg
            tvTip.text = tips
        }
        addClickEvent(
            avatarView,
            MemberAction(session!!.session_type, item.from, 0, item.name)
        )
    }

    init {
        mLayout = res
    }
}
