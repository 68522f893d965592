/*
 * Shows a placeholder chat row for messages that have no dedicated layout, with the sender's
 * avatar and a fixed "unsupported message" text. Messages of type 1101 collapse the row entirely.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.global.base.json.chat.Chat
import com.global.live.app.R
import com.global.live.widget.user.ChatAvatarView

class UnSupportHolder : ChatViewHolder {
	val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
	val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)

	constructor(view: View) : super(view)
	constructor(parent: ViewGroup, layout:Int) : super(parent,layout)



	override fun bind(item: Chat?, position: Int) {
		// The holder is reused, so other types must set the row back to VISIBLE.
		if (item?.type==1101){
			view.visibility =View.GONE
			return
		}
		view.visibility = View.VISIBLE
		// When avatar_view is missing, neither the avatar nor the text is set.
		avatar_view?.let {
			it.setAvatar(item,this.adapter?.chatMember?.special_identity)

			// The session!! throws if the holder has no session.
			addClickEvent(
				avatar_view,
				MemberAction(
					session!!.session_type,
					item?.from,
					0L,
					item?.name
				)
			)

			tv_txt.setText(view.resources.getString(R.string.unsupport_message))
		}

	}
}
