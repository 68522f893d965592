/*
 * Binds a chat message row that shows a sender avatar, an optional group name and invitation text
 * taken from the message's JSON content. For type 1025, bind attaches an item click that opens the
 * embedded scheme, or only shows a toast when the row sits inside a BaseLiveRoomActivity. The
 * enter button has no click handling of its own. Its touch listener animates the press and
 * forwards the release to the item view, so it acts only through the item listener set in bind.
 */
package com.global.live.ui.chat

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

class ChatLudoInviteHolder : ChatViewHolder {
    val tv_enter: TextView = view.findViewById(R.id.tv_enter)
    val tv_content: TextView = view.findViewById(R.id.tv_content)
    val avatar_view: ChatAvatarView = view.findViewById(R.id.avatar_view)
    val group_name: GroupNameBaseView = view.findViewById(R.id.group_name)

    constructor(view: View) : super(view)
    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)

    override fun bind(item: Chat?, position: Int) {
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        val chatContent = getChatContent(item!!.content)
        // Cleared first because holders are recycled; without this, a row that is not type 1025
        // would keep the previous item's scheme listener.
        itemView.setOnClickListener(null)
        if (chatContent is JSONObject) {
            if (item?.type == 1025) {
                val s = chatContent.optString("scheme")
                itemView.setOnClickListener {
                    if (itemView.context is BaseLiveRoomActivity) { //直播间
                        ToastUtil.showLENGTH_SHORT(R.string.Please_enter_detail)
                    } else {
                        SchemeUtils.openActivityByUrl(tv_enter.context, s)
                    }
                }
            }
            val s = chatContent.optString("content")
            tv_content.text = s
        }
        // Avatar tap and long press carry the sender id and name; session and item are
        // force-unwrapped here, so bind requires both to be non-null.
        addClickEvent(
            avatar_view,
            MemberAction(session!!.session_type, item!!.from, 0, item!!.name)
        )
        addLongClickEvent(
            avatar_view,
            MemberLongAction(session!!.session_type, item!!.from, item!!.avatar_urls, item!!.name)
        )
        tv_enter.addClickScale()
    }

    // Scales the view while pressed and forwards the release as a click on the item
    fun View.addClickScale(scale: Float = 0.9f, duration: Long = 100) {
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
                }
                MotionEvent.ACTION_UP -> {
                    animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
                    itemView.performClick()
                }
                MotionEvent.ACTION_CANCEL -> {
                    animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
                }
            }
            // Returning true consumes every event, so the view's own click listener never runs and
            // clicks reach only itemView.performClick.
            true
        }
    }

}
