/*
 * Binds a text chat item whose content is a JSON object carrying two titles: when isSelf holds for
 * from_user the item shows from_title, otherwise to_title. It also sets the avatar, shows the
 * sender's group name in sessions of type 999, and attaches click and long-click actions to the
 * avatar, the group name and the text.
 */
package com.global.live.ui.chat

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup

import com.global.base.json.chat.Chat
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.utils.RtlUtils
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON

import org.json.JSONObject

class ChatTextBothSidesHolder : ChatViewHolder {

    val tv_txt: UrlSpanTextView = view.findViewById(R.id.tv_txt)
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)
    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        // LinkMovementMethod lets spans in the text react to taps; both constructors set it
        // because either one may create the holder.
        tv_txt.movementMethod = LinkMovementMethod()
    }

    constructor(view: View) : super(view) {
        tv_txt.movementMethod = LinkMovementMethod()
    }

    @SuppressLint("CheckResult")
    override fun bind(model: Chat?, position: Int) {
        val json: JSONObject? = JSON.parseObject(model?.content)
        val isSelf = AccountManager.getInstance().isSelf(json?.optLong("from_user"))
        // If json is null, the safe calls leave title null, which orEmpty below turns into empty
        // text.
        val title = if (isSelf) {
            json?.optString("from_title")
        } else {
            json?.optString("to_title")
        }

        tv_txt.text = title.orEmpty()

        avatar_view.setAvatar(model,adapter?.chatMember?.special_identity)

        if(RtlUtils.isRtl()){
            tv_txt.setBackgroundResource(R.drawable.bg_chat_txt_rtl);
        }

        session?.let {
            // group session
            if (it.session_type == 999){
                group_name.visibility = View.VISIBLE
                group_name.setData(model?.fromMember)
            }
        }



        // session must be set before bind; each session!! and model!! from here on throws
        // NullPointerException when its value is null.
        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type,model?.from,0L,model?.name)
        )

        addClickEvent(
            group_name,
            MemberAction(session!!.session_type,model?.from,0L,model?.name)
        )


        addLongClickEvent(
            tv_txt,
            ContentLongClickAction2(model!!, tv_txt.context, getTxtTypeContent(model.content), position)
        )

        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type,model.from,model.avatar_urls,model.name)
        )
    }
}
