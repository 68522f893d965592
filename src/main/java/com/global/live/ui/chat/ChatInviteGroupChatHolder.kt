/*
 * Binds a chat row that invites the reader into a family. bind may show the sender's group name,
 * then draws the sender avatar and turns the message's "family" JSON into a FamilyBaseInfoJson.
 * That object fills the name, member count, cover and level icon, and supplies the family id for
 * the two click targets. Both targets open FamilyDetailsActivity with the "private_chat_invite"
 * source; only the join button also passes the message's mid. The avatar and group name get member
 * actions, and the avatar's long press gets a member long action.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatInviteGroupChatHolder : ChatViewHolder {
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view);
    val wiv_group_cover: WebImageView =
        view.findViewById(R.id.wiv_group_cover);
    val ll_join_group: View =
        view.findViewById(R.id.ll_join_group);
    val tv_join: View =
        view.findViewById(R.id.tv_join);
    val tv_family_name: TextView =
        view.findViewById<TextView>(R.id.tv_family_name);
    val tv_family_join_num: TextView =
        view.findViewById<TextView>(R.id.tv_family_join_num);
    val wiv_family_right_icon: WebImageView =
        view.findViewById(R.id.wiv_family_right_icon);

    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    constructor(view: View) : super(view) {
        // Both constructors fade the level icon to alpha 0.19, so either creation path renders it
        // the same.
        wiv_family_right_icon.alpha = 0.19f
    }

    constructor(parent: ViewGroup, resid: Int) : super(parent, resid) {
        wiv_family_right_icon.alpha = 0.19f
    }

    override fun bind(item: Chat?, position: Int) {
        // session type 999 shows the sender's group name
        val isGroupName = session?.session_type == 999
        if (isGroupName) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(
            item,
            adapter?.chatMember?.special_identity
        )
        val contentData = getChatContent(item!!.content)
        if (contentData is JSONObject) {
            val jsonObject = contentData
            // The nested object is turned back into a string and parsed into FamilyBaseInfoJson.
            // With no "family" key, structData stays null and the views below fall back to empty
            // text, "0/0" and null image URIs.
            val familyStr = jsonObject.optJSONObject("family")?.toString()
            val structData: FamilyBaseInfoJson? = if (familyStr == null) null else
                JSON.parseObject<FamilyBaseInfoJson>(familyStr, FamilyBaseInfoJson::class.java)
            // Defaults to 0 when absent; only the join button's call receives it.
            val mid = jsonObject.optLong("mid", 0)
            ll_join_group.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    FamilyDetailsActivity.open(
                        itemView.context,
                        structData?.family_id,
                        "private_chat_invite"
                    )
                }
            }
            tv_join.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    FamilyDetailsActivity.open(
                        itemView.context,
                        structData?.family_id,
                        "private_chat_invite",
                        null,
                        mid
                    )
                }
            }
            tv_family_name.text = structData?.name ?: ""
            // Shows current over maximum members, with a missing count shown as 0; for example,
            // cur_cnt 3 and max_cnt 10 give "3/10".
            tv_family_join_num.text =
                "${structData?.cur_cnt ?: 0}/${structData?.max_cnt ?: 0}"
            wiv_group_cover.setImageURI(structData?.cover?.lowResolution)
            wiv_family_right_icon.setImageURI(structData?.level_info?.icon)

        }

        // The actions are rebuilt on every bind from session and the sender, so session must be
        // non-null before bind runs or the !! throws.
        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item.from, 0, item.name)
        )

        addClickEvent(
            group_name,
            MemberAction(session!!.session_type, item.from, 0, item.name)
        )

        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name)
        )
    }
}
