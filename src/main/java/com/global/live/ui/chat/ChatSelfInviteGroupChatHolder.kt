/*
 * Renders a chat row that carries a family invite. bind reads the "family" object from the
 * message's JSON content and fills the name, member count, cover and level icon. It also makes the
 * join area open that family's details page. The sender's avatar gets member click and long-click
 * actions, and so does the group-name view, which is shown for session type 999. All views are
 * looked up once when the holder is built, and bind only changes their contents and listeners.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.json.family.FamilyBaseInfoJson
import com.global.base.utils.FastClickUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import org.json.JSONObject

class ChatSelfInviteGroupChatHolder : ChatViewHolder {
    constructor(view: View) : super(view) {
        // Property initializers run before this body, so the icon view is already found here. Both
        // constructors set the same fixed alpha once, not on each bind.
        wiv_family_right_icon.alpha = 0.19f
    }

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout) {
        wiv_family_right_icon.alpha = 0.19f
    }

    override fun bind(item: Chat?, position: Int) {

        // The group-name view is made visible only for session type 999. Other types leave its
        // visibility as it was.
        if (session != null && session!!.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }

        val userInfo = AccountManager.getInstance().userInfo
        avatar_view.setAvatar(item, userInfo.special_identity)
        // item must be non-null here, because the !! throws otherwise. The session!! calls further
        // down likewise need a session.
        val content = getChatContent(item!!.content)
        if (content is JSONObject) {
            val temp = content.optJSONObject("family")?.toString()
            // If the content is not a JSON object or has no "family" key, the family views and the
            // join listener are left as they were.
            if (temp != null) {
                val familyBaseInfoJson = JSON.parseObject(temp, FamilyBaseInfoJson::class.java)
                ll_join_group.setOnClickListener {
                    // Navigation happens only when isFastClick() returns true.
                    if (FastClickUtils.isFastClick()) {
                        FamilyDetailsActivity.open(
                            itemView.context,
                            familyBaseInfoJson?.family_id,
                            "private_chat_invite"
                        )
                    }
                }
                tv_family_name.text = familyBaseInfoJson.name ?: ""
                // Missing counts fall back to 0. For example, cur_cnt 12 and max_cnt 50 show
                // "12/50", and both null show "0/0".
                tv_family_join_num.text = (familyBaseInfoJson.cur_cnt
                    ?: 0L).toString() + "/" + (familyBaseInfoJson.max_cnt ?: 0L)
                wiv_group_cover.setImageURI(familyBaseInfoJson.cover?.lowResolution)
                wiv_family_right_icon.setImageURI(familyBaseInfoJson.level_info?.icon)
            }
        }

        // The avatar and the group name get the same member action, built from the sender id and
        // name.
        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item.from, 0L, item.name)
        )

        addClickEvent(
            group_name,
            MemberAction(session!!.session_type, item.from, 0L, item.name)
        )


        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name)
        )
    }

    val wiv_group_cover = view.findViewById<WebImageView>(R.id.wiv_group_cover)

    val tv_join = view.findViewById<View>(R.id.tv_join)

    val ll_join_group = view.findViewById<View>(R.id.ll_join_group)


    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)


    val tv_family_name = view.findViewById<TextView>(R.id.tv_family_name)


    val tv_family_join_num = view.findViewById<TextView>(R.id.tv_family_join_num)


    val wiv_family_right_icon = view.findViewById<WebImageView>(R.id.wiv_family_right_icon)

    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)

}
