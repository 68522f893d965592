/*
 * Binds a text message sent by the current user into a chat bubble, along with the avatar, a
 * send-progress animation, a resend button and click and long-click actions on the avatar, group
 * name and text. bind works out the display text and then sets which status views show through
 * setChatStatus. The resend action also calls setChatStatus when the send state changes. Both
 * constructors make links in the text clickable before any bind.
 */
package com.global.live.ui.chat

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.RtlUtils
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import org.libpag.PAGFile

open class ChatSelfTextHolder : ChatViewHolder {

    val tv_txt = view.findViewById<UrlSpanTextView>(R.id.tv_txt);

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view);

    val progres = view.findViewById<MyPAGView>(R.id.progres);

    val resend = view.findViewById<View>(R.id.resend);

    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name);

    /**
     * Read from the item view's context the first time it is accessed.
     */
    val CC_38 by lazy {
        ContextCompat.getColor(itemView.context, R.color.CC_38);
    }

    constructor(view: View) : super(view) {
        // LinkMovementMethod passes taps on URL spans in the text to those spans; without it the
        // links would not respond.
        tv_txt.movementMethod = LinkMovementMethod()
    }

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout) {
        tv_txt.movementMethod = LinkMovementMethod()
    }

    override fun bind(item: Chat?, position: Int) {
        // group sessions show the sender's group name
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE;
            group_name.setData(item?.fromMember);
        }

        // For type 1035 the content is parsed as a JSON object and its "msg" field is shown. For
        // any other type, or a null item, getTxtTypeContent is used, and a null result shows as
        // empty text. Content that is not valid JSON for type 1035 throws out of bind.
        val txt = if (item != null && item.type == 1035) {
            JSONObject(item.content).optString("msg");
        } else {
            getTxtTypeContent(item?.content) ?: "";
        }
        tv_txt.text = txt;
        avatar_view.setAvatar(item, AccountManager.getInstance().getUserInfo().getSpecial_identity())
        // The animation is loaded before setChatStatus so that status 1 has a composition to play.
        progres.composition = PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag");
        progres.setRepeatCount(0); //无限循环
        // A null item or null status counts as 0, which hides both progress and resend.
        setChatStatus(item?.status ?: 0);
        if (RtlUtils.isRtl) {
            tv_txt.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl);
        }

        // From here on item is asserted non-null, and session must be set for the member actions
        // below.
        resend.addClickEvent(object :
            ChatViewHolder.ResendClickAction(item!!, resend.getContext()) {
            // Lets the resend action switch this row between the sending and failed states.
            override fun setResenChatStatus(status: Int) {
                setChatStatus(status);
            }
        });
        avatar_view.addClickEvent(
            MemberAction(
                session!!.session_type,
                item.from,
                0L,
                name = item.name
            )
        );
        group_name.addClickEvent(
            MemberAction(
                session!!.session_type,
                item.from,
                0L,
                name = item.name
            )
        );

        //点击事件
        avatar_view.addLongClickEvent(
            MemberLongAction(
                session!!.session_type,
                item.from,
                item.avatar_urls,
                item.name
            )
        );
        // The long-click action gets the getTxtTypeContent text, not the "msg" field shown for
        // type 1035.
        tv_txt.addLongClickEvent(ContentLongClickAction2(item, tv_txt.context, getTxtTypeContent(item.content), position));

    }

    /**
     * Status 0 hides both indicators, 1 plays and shows progress, and 2 shows only resend. Any
     * other value leaves both views as the previous bind left them.
     */
    fun setChatStatus(status: Int) {
        when (status) {
            0 -> {
                progres.visibility = View.GONE;
                resend.visibility = View.GONE;
            }
            1 -> {
                progres.play();
                progres.visibility = View.VISIBLE;
                resend.visibility = View.GONE;
            }
            2 -> {
                progres.visibility = View.GONE;
                resend.visibility = View.VISIBLE;
            }
        }
    }

}
