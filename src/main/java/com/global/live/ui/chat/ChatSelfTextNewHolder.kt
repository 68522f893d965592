/*
 * Binds a text message sent by the current user, with the text taken from the "text" field of the
 * parsed content object. After the text, bind sets the avatar, loads the progress animation,
 * applies the send status through setChatStatus, and attaches the resend, member and long-click
 * actions. The resend action calls setChatStatus when the send state changes, so the indicators
 * follow it without a rebind.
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

open class ChatSelfTextNewHolder : ChatViewHolder {

    val tv_txt: UrlSpanTextView = view.findViewById(R.id.tv_txt);

    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view);

    val progres: MyPAGView = view.findViewById(R.id.progres);

    val resend: View = view.findViewById(R.id.resend);

    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name);

    /**
     * Read from the item view's context the first time it is accessed.
     */
    val CC_38 by lazy {
        ContextCompat.getColor(itemView.context, R.color.CC_38);
    }

    constructor(view: View) : super(view) {
        // LinkMovementMethod lets taps on URL spans in the text reach those spans.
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

        // item must be non-null here. The "text" field is shown only when getChatContent returns a
        // JSONObject; for any other result the text view keeps what it showed before.
        val txt = getChatContent(item!!.content);
        if (txt is JSONObject) {
            val text = txt.optString("text");
            tv_txt.setText(text)
        }

        avatar_view.setAvatar(item, AccountManager.getInstance().getUserInfo().getSpecial_identity())
        // Loaded before setChatStatus so that status 1 has a composition to play.
        progres.composition = PAGFile.Load(itemView.context.assets, "anim/chat_progress.pag");
        progres.setRepeatCount(0); //无限循环
        // The status is passed as is, with no default, and decides whether progress or resend is
        // visible.
        setChatStatus(item.status);
        if (RtlUtils.isRtl) {
            tv_txt.setBackgroundResource(R.drawable.bg_chat_selt_txt_rtl);
        }

        resend.addClickEvent(object :
            ChatViewHolder.ResendClickAction(item, resend.getContext()) {
            // Called by the resend action to show the new send state on this row.
            override fun setResenChatStatus(status: Int) {
                setChatStatus(status);
            }
        });
        // session must be non-null for this and the other member actions below.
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
        // The long-click text comes from getTxtTypeContent, not from the "text" field shown above.
        tv_txt.addLongClickEvent(ContentLongClickAction2(item, tv_txt.context, getTxtTypeContent(item.content), position));

    }

    /**
     * Status 0 hides both indicators, 1 plays and shows progress, and 2 shows only resend. Other
     * values change neither view.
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
