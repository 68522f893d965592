/*
 * Binds a text message sent by the current user that may carry a tip line. The content is a JSON
 * object: its "content" field fills the bubble, and its "tips" field fills a separate tip view
 * when it is not empty. The avatar and the member and long-click actions are attached in the same
 * try block.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.utils.RtlUtils
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

open class ChatSelfTipTextHolder : ChatViewHolder {

    val tv_txt = view.findViewById<TextView>(R.id.tv_txt);

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view);

    /**
     * Visible only when the content has a non-empty "tips" value.
     */
    val tv_tip = view.findViewById<TextView>(R.id.tv_tip);

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        // Any exception below, such as content that is not a JSON object or a null item or
        // session, is swallowed and stops binding at that point; the text and tip are then
        // cleared.
        try {
            val content = item?.content;
            val jsonObj = JSONObject(content);
            // optString returns an empty string for a missing key, so a missing "content" shows
            // blank text and a missing "tips" hides the tip.
            val txt = jsonObj.optString("content");
            val tip = jsonObj.optString("tips");
            if (tip.length > 0) {
                tv_tip.visibility = View.VISIBLE;
                tv_tip.text = tip;
            } else {
                // Holders are reused, so the tip must be hidden explicitly; otherwise a tip from
                // an earlier bound message would stay on screen.
                tv_tip.visibility = View.GONE;
            }

            tv_txt.text = txt;
            avatar_view.setAvatar(item, AccountManager.getInstance().getUserInfo().getSpecial_identity())

            if (RtlUtils.isRtl) {
                tv_txt.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl);
            }

            avatar_view.addClickEvent(
                MemberAction(
                    session!!.session_type,
                    item?.from,
                    0L,
                    name = item?.name
                )
            );
            tv_txt.addLongClickEvent(ContentLongClickAction(item!!, tv_txt.context, position = position));

            //点击事件
            avatar_view.addLongClickEvent(
                MemberLongAction(
                    session!!.session_type,
                    item.from,
                    item.avatar_urls,
                    item.name
                )
            );
        } catch (e: Exception) {
            // Clearing the text stops a recycled row from showing text left over from its previous
            // message.
            tv_txt.text = "";
            tv_tip.visibility = View.GONE;
        }
    }

}
