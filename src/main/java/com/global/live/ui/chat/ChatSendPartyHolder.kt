/*
 * Renders a party-invitation chat message as an avatar, an image, a title and one or two action
 * buttons, and lets the receiver accept or refuse the invitation. bind parses the message's JSON
 * content, resets this reused row's buttons, then picks labels and listeners by the numeric
 * status. Accepting or refusing calls the server, writes the new status back into the message
 * content, saves it through ChatHandler and updates the row in place. The layout id kept by the
 * second constructor decides whose special identity the avatar shows.
 */
package com.global.live.ui.chat

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.push.hanlder.ChatHandler
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatSendPartyHolder : ChatViewHolder {
    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val wiv_sp = view.findViewById<WebImageView>(R.id.wiv_sp)
    val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
    val tv_btn_1 = view.findViewById<TextView>(R.id.tv_btn_1)
    val view_line = view.findViewById<View>(R.id.view_line)
    val tv_btn_2 = view.findViewById<TextView>(R.id.tv_btn_2)

    /**
     * Stays 0 when the one-argument constructor is used, so neither avatar branch in bind matches
     * and setAvatar is not called.
     */
    var mLayout = 0

    constructor(view: View) : super(view) {}
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        mLayout = layout
    }

    override fun bind(item: Chat?, position: Int) {
        // 设置头像
        if (mLayout == ChatType.TYPE_SEND_PARTY) {
            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        } else if (mLayout == ChatType.TYPE_SELF_SEND_PARTY) {
            avatar_view.setAvatar(item, AccountManager.getInstance().userInfo.special_identity)
        }
        // item is asserted non-null here; if the content does not parse to a JSONObject, the
        // image, title and buttons keep whatever the previous bind left, while the avatar events
        // below are still set.
        val chatContent = getChatContent(item!!.content)
        if (chatContent is JSONObject) {
            val imgJsonStr = chatContent.optJSONObject("img").toString()
            val imgJson = JSON.parseObject(imgJsonStr, ImageJson::class.java)
            wiv_sp.setImageURI(imgJson.url)
            // optInt gives 0 when status is absent, so a message without a status is treated as
            // pending.
            val status = chatContent.optInt("status")
            val title = chatContent.optString("title")
            val applyId = chatContent.optString("apply_id")
            tv_txt.text = title
            // Resetting font, divider, second button and listeners is needed because holders are
            // recycled; without it a pending row's bold Accept, Refuse button and click actions
            // would carry over to a row in another state.
            tv_btn_1.typeface = Typeface.DEFAULT
            view_line.visibility = View.GONE
            tv_btn_2.visibility = View.GONE
            tv_btn_1.setOnClickListener(null)
            tv_btn_2.setOnClickListener(null)
            when (status) {
                // Pending: the sender sees only a grey waiting label, while the receiver gets
                // Accept and Refuse.
                0 -> if (item.from == AccountManager.getInstance().id) {
                    tv_btn_1.text = view.resources.getString(R.string.To_be_accepted)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                } else {
                    tv_btn_1.setTypeface(Typeface.DEFAULT_BOLD)
                    view_line.visibility = View.VISIBLE
                    tv_btn_2.visibility = View.VISIBLE
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CM))
                    tv_btn_1.text = view.resources.getString(R.string.Accept)
                    tv_btn_2.text = view.resources.getString(R.string.Refuse)
                    tv_btn_1.setOnClickListener(View.OnClickListener {
                        // Action code 1 accepts this apply_id; on success status 1 is stored and
                        // saved, so a later bind takes the accepted branch, and the listener is
                        // cleared so a second tap sends nothing.
                        LiveApi().partyActivityHandle(applyId, 1).mainThread().progressSubscribe({
                            chatContent.put("status", 1)
                            item.content = chatContent.toString()
                            ChatHandler.saveChatData(session, item)
                            tv_btn_1.typeface = Typeface.DEFAULT
                            view_line.visibility = View.GONE
                            tv_btn_2.visibility = View.GONE
                            tv_btn_1.text = view.resources.getString(R.string.Accepted)
                            tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                            tv_btn_1.setOnClickListener(null)
                        }, itemView.context)
                    })
                    tv_btn_2.setOnClickListener(View.OnClickListener {
                        // Refusing needs confirmation in a dialog that cannot be dismissed by
                        // tapping outside; its message includes the sender's name.
                        GLAlertDialog.Builder(view.context)
                                .setMessage(view.resources.getString(R.string.Do_you_refuse, item.name))
                                .setCancel(R.string.cancel, null)
                                .setCancelable(false)
                                .setConfirm(R.string.Refuse) {
                                    // Action code 2 refuses; the status write-back and save match
                                    // the accept path, so a later bind shows Refused.
                                    LiveApi().partyActivityHandle(applyId, 2).mainThread().progressSubscribe({
                                        chatContent.put("status", 2)
                                        item.content = chatContent.toString()
                                        ChatHandler.saveChatData(session, item)
                                        view_line.visibility = View.GONE
                                        tv_btn_2.visibility = View.GONE
                                        tv_btn_1.typeface = Typeface.DEFAULT
                                        tv_btn_1.text = view.resources.getString(R.string.Refused)
                                        tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                                        tv_btn_1.setOnClickListener(null)
                                    }, itemView.context)
                                }.show()
                    })
                }
                // Statuses 1, 2 and 3 are settled: each shows only a grey label and has no click
                // action, since the reset above already cleared the listeners.
                1 -> {
                    tv_btn_1.text = view.resources.getString(R.string.Accepted)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }
                2 -> {
                    tv_btn_1.text = view.resources.getString(R.string.Refused)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }
                3 -> {
                    tv_btn_1.text = view.resources.getString(R.string.Expired)
                    tv_btn_1.setTextColor(view.resources.getColor(R.color.CT_4))
                }
            }

        }
        // 头像点击与长按事件
        addClickEvent(avatar_view, MemberAction(session!!.session_type,
                item.from, 0L, item.name))
        // The avatar's tap and long-press actions are bound on every bind, whatever the content;
        // session is asserted non-null.
        addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type,
                item.from, item.avatar_urls, item.name))
    }
}
