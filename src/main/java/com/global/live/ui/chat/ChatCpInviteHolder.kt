/*
 * Binds an invitation to a paired relationship and lets the receiver answer it. `bind` reads
 * "rid", "status", "typ" and "img" from the message content. It first hides both panels and resets
 * the text color, then shows one panel according to status. The accept and refuse buttons send
 * `relationRespond` with the relation id, the message id and an answer code. The result comes back
 * on the main thread and is only logged or toasted, so the row changes only when it is bound again
 * with new content.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.utils.ToastUtil
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import com.solvevio.json.JSON
import com.xl.basic.coreutils.log.XLLog
import org.json.JSONObject

class ChatCpInviteHolder : ChatViewHolder {
    val tv_cp_cancel = view.findViewById<TextView>(R.id.tv_cp_cancel)
    val tv_cp_accept = view.findViewById<TextView>(R.id.tv_cp_accept)
    val ll_action = view.findViewById<View>(R.id.ll_action)
    val tv_cp_tip = view.findViewById<TextView>(R.id.tv_cp_tip)


    val ll_cp_status = view.findViewById<View>(R.id.ll_cp_status)
    val iv_cp_icon = view.findViewById<ImageView>(R.id.iv_cp_icon)
    val tv_cp_action = view.findViewById<TextView>(R.id.tv_cp_action)


    val image = view.findViewById<WebImageView>(R.id.image)
    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)

    /**
     * Each holder creates its own API instance, and both answer buttons use it.
     */
    val roomLiveApi: RoomLiveApi = RoomLiveApi()

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, layout: Int) : super(parent, layout)


    override fun bind(item: Chat?, position: Int) {
        // Any exception (bad JSON, a missing "img", a null session) stops binding silently at that
        // point. Both panels are then hidden and the answer listeners cleared, so a recycled row
        // cannot answer the previous item's invitation.
        try {
            val content = item?.content
            // Malformed content throws here, and the catch below handles it.
            val jsonObject = JSONObject(content)
            // The opt readers fall back on defaults. A missing "rid" gives an empty string, a
            // missing "status" gives 0 (shown as waiting), and a missing "typ" gives 0 (the
            // non-couple tip).
            val rid = jsonObject.optString("rid")
            val status = jsonObject.optInt("status")
            val type = jsonObject.optInt("typ")

            val img = jsonObject.optJSONObject("img")
            val imgJson = JSON.parseObject(img.toString(), ImageJson::class.java)
            image.setImageURI(imgJson.url)

            avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)

            // Rows are recycled, so both panels and the text color must be reset before each bind.
            // Otherwise an earlier item's panel or accepted color would remain.
            ll_action.visibility = View.GONE
            ll_cp_status.visibility = View.GONE

            tv_cp_action.setTextColor(tv_cp_action.resources.getColor(R.color.TC_2))

            // Only typ 1 uses the couple tip; every other value uses the other tip.
            if (type == 1) {
                tv_cp_tip.text = itemView.resources.getString(R.string.habi_cp_relation_chat_tip_cp)
            } else {
                tv_cp_tip.text = itemView.resources.getString(R.string.habi_cp_relation_chat_tip_bro)
            }

            // A status outside 0, 1, 2 and 5 leaves both panels hidden.
            when (status) {
                // 0 -> waiting for an answer, 1 -> accepted, 2 -> refused, 5 -> expired
                0 -> {
                    ll_action.visibility = View.VISIBLE
                }
                1 -> {
                    ll_cp_status.visibility = View.VISIBLE

                    // Only the accepted state recolors the label; refused and expired keep the
                    // color reset above.
                    tv_cp_action.setTextColor(tv_cp_action.resources.getColor(R.color.CB))
                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_accept)
                    tv_cp_action.text = tv_cp_action.resources.getString(R.string.Accepted)
                }

                2 -> {
                    ll_cp_status.visibility = View.VISIBLE

                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_refuse)
                    tv_cp_action.text = tv_cp_action.resources.getString(R.string.Refused)

                }

                5 -> {
                    ll_cp_status.visibility = View.VISIBLE

                    iv_cp_icon.setImageResource(R.drawable.ic_habi_cp_chat_pending)
                    tv_cp_action.text = tv_cp_action.resources.getString(R.string.Expired)

                }
            }

            addClickEvent(avatar_view, MemberAction(session!!.session_type, item?.from, 0L, item?.name))
            addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item?.from, item?.avatar_urls, item?.name))

            // Refusing sends answer code 2 and accepting sends 1. Each bind replaces the
            // listeners, so they always carry this item's rid and message id.
            tv_cp_cancel.setOnClickListener {
                // Success only logs. The row keeps showing the answer buttons until new content
                // with a changed status is bound.
                roomLiveApi.relationRespond(rid, item?.id, 2).mainThread().subscribe({
                    XLLog.d("cp_invite", "cancel")
                }, { e ->
                    ToastUtil.showLENGTH_SHORT(e)
                })
            }

            tv_cp_accept.setOnClickListener {
                roomLiveApi.relationRespond(rid, item?.id, 1).mainThread().subscribe({
                    XLLog.d("cp_invite", "accept")
                }, { e ->
                    ToastUtil.showLENGTH_SHORT(e)
                })
            }

        } catch (e: Exception) {
            ll_action.visibility = View.GONE
            ll_cp_status.visibility = View.GONE
            tv_cp_cancel.setOnClickListener(null)
            tv_cp_accept.setOnClickListener(null)
        }

    }
}
