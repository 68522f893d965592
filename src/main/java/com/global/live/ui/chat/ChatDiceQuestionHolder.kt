/*
 * Binds a dice question text message, in either the sender's own layout or the layout for others.
 * `bind` applies mirrored RTL backgrounds and picks the avatar's special identity. For the own
 * layout this comes from the current account; for others it comes from the adapter's chat member.
 * It then shows the send status, fills the question and tip text, and attaches a resend action.
 * The resend action's callback feeds back into `setChatStatus`, so a resend updates the same
 * progress and resend views.
 */
package com.global.live.ui.chat

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.utils.RtlUtils
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import org.libpag.PAGFile
import android.view.View

class ChatDiceQuestionHolder : ChatViewHolder {

    var layout: Int = 0
    var tv_mes = view.findViewById<TextView>(R.id.tv_mes)
    var tv_tip = view.findViewById<TextView>(R.id.tv_tip)
    var avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    /**
     * The progress animation and resend button are nullable because a layout may lack them. Every
     * use goes through safe calls.
     */
    val progres: MyPAGView? = view.findViewById(R.id.progres)
    val resend: View? = view.findViewById(R.id.resend)
    val ll_content: LinearLayout? = view.findViewById(R.id.ll_content)
    var mItem: Chat? = null

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        this.layout = layout

        // The animation is loaded once per holder, not once per bind. A repeat count of 0 makes
        // the PAG view loop it without end.
        progres?.setComposition(PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag"))
        progres?.setRepeatCount(0)
    }

    override fun bind(item: Chat?, position: Int) {

        mItem = item

        // In RTL, the own layout recolors the message text and the other layout recolors the
        // content container. No other layout is touched.
        if (RtlUtils.isRtl() && layout == ChatType.TYPE_TEXT_SELF_DICE_QUESTION) {
            tv_mes.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl)
        }

        if (RtlUtils.isRtl() && layout == ChatType.TYPE_TEXT_DICE_QUESTION) {
            ll_content?.setBackgroundResource(R.drawable.bg_chat_txt_rtl)
        }

        // Layouts other than the two dice types set no avatar.
        if (layout == ChatType.TYPE_TEXT_SELF_DICE_QUESTION) {
            avatar_view.setAvatar(item, AccountManager.getInstance().getUserInfo().getSpecial_identity())
        } else if (layout == ChatType.TYPE_TEXT_DICE_QUESTION) {
            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        }


        // A null item shows status 0 first, then fails at `item!!` below.
        setChatStatus(item?.status ?: 0)

        val chatContent = getChatContent(item!!.content)

        if (chatContent is JSONObject) {
            // A missing key reads as an empty string, which blanks the text left over from a
            // recycled row.
            val msg = chatContent.optString("msg")
            val tips = chatContent.optString("tips")



            tv_mes.text = msg
            tv_tip.text = tips
        }
        resend?.let { rs ->
            addClickEvent(rs, object : ResendClickAction(item, rs.context) {
                override fun setResenChatStatus(status: Int) {
                    setChatStatus(status)
                }
            })
        }
    }

    // 0 -> sent, 1 -> sending, 2 -> failed
    fun setChatStatus(status: Int) {
        // Status 1 calls `play()` on every bind while sending. Statuses 0 and 2 only hide the
        // animation, and any other value leaves both views as they were.
        when (status) {
            0 -> {
                progres?.visibility = View.GONE
                resend?.visibility = View.GONE
            }
            1 -> {
                progres?.play()
                progres?.visibility = View.VISIBLE
                resend?.visibility = View.GONE
            }
            2 -> {
                progres?.visibility = View.GONE
                resend?.visibility = View.VISIBLE
            }
        }
    }
}
