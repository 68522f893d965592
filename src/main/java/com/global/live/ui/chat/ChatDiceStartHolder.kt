/*
 * Renders an incoming dice-game invitation with a join button. bind shows the to_msg and tips
 * fields of the item's JSON content, and enables the button only while the content's joined flag
 * is false. A join click logs an analytics event and calls joinDice. On success the flag is
 * written back into the content, saved through ChatHandler.updateChatData, and the button is
 * dimmed, so a later bind of the same item starts in the joined state.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.global.base.ext.getToJSONString
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.chat.Chat
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.push.hanlder.ChatHandler
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatDiceStartHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {
    var mItem: Chat? = null
    var tvMes: TextView = view.findViewById(R.id.tv_mes)
    var tv_join: TextView = view.findViewById(R.id.tv_join)
    var tv_tip: TextView = view.findViewById(R.id.tv_tip)
    var avatarView: ChatAvatarView = view.findViewById(R.id.avatar_view)
    /**
     * Declared nullable, so the RTL background is only set when the view is found.
     */
    var ll_content: LinearLayout? = view.findViewById(R.id.ll_content)
    val liveApi: LiveApi by lazy { LiveApi() }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        if (RtlUtils.isRtl()) {
            if (ll_content != null)
                ll_content!!.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
        }
        avatarView.setAvatar(item, adapter?.chatMember?.special_identity)
        val chatContent = getChatContent(item!!.content)
        if (chatContent is JSONObject) {
            val to_msg = chatContent.optString("to_msg")
            val tips = chatContent.optString("tips")
            val joined = chatContent.optBoolean("joined")

            tvMes.text = to_msg
            tv_tip.text = tips

            if (!joined) {
                tv_join.setOnClickListener({

                    val map = HashMap<String, Any>()
                    map["action_name"] = "click_join_dice"
                    map["from_mid"] = item.from
                    map["to_mid"] = item.to
                    itemView.context.liveEvent("click", "dice_action", map)

                    // On success, the chatContent parsed in this bind gets joined=true and is
                    // serialized back into mItem. This keeps the in-memory item and the stored
                    // chat in step.
                    liveApi.joinDice(mItem?.id, mItem?.to, mItem?.from, 1L).mainThread().progressSubscribe({
                        chatContent.put("joined", true)
                        if (mItem != null)
                            mItem!!.content = getToJSONString(chatContent)
                        ChatHandler.updateChatData(session, mItem!!.id, mItem!!.content)
                        tv_join.setTextColor(ContextCompat.getColor(itemView.context, R.color.CM_50))
                    })
                })
                tv_join.setTextColor(ContextCompat.getColor(itemView.context, R.color.CM))
            } else {
                // Clearing the listener matters because holders are rebound; otherwise a joined
                // item could keep a listener left over from an earlier item.
                tv_join.setOnClickListener(null)
                tv_join.setTextColor(ContextCompat.getColor(itemView.context, R.color.CM_50))
            }
        }

        addClickEvent(avatarView, MemberAction(session!!.session_type, item?.from, 0L, item?.name))
    }
}
