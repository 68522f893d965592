/*
 * Each holder keeps the session it last bound in mItem, and its click and long-press listeners,
 * set once in init, act on that. The tap handler reads the adapter-wide click override and
 * no-reply flag when the tap happens, and bind reads the flag and the online id list. The setters
 * do not redraw rows. Deleting goes through a confirm dialog and then
 * MsgSyncManager.deleteSession. On success the session is removed from mDataList and a
 * SessionUpdateEvent is posted. cleanSession is started right after deleteSession, whatever its
 * result.
 */
package com.global.live.ui.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.utils.DateUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.ToastUtil
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.widget.AnimDialog
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus

/**
 * Private chat session rows. A tap opens the chat (or hands the session to onSessionClick when
 * set); a long press offers to delete it. In no-reply mode the row also tells whether the other
 * user is online.
 */
class SessionAdapter(context: Context) : HeaderAdapter<XSession>(context) {
    /**
     * When set, a tap hands over the session instead of opening the chat.
     */
    private var onSessionClick: ((session: XSession?) -> Unit)? = null
    private var isNoReply = false
    /**
     * Ids of users currently online, checked only in no-reply mode.
     */
    private var onlineList: List<Long>? = null

    fun setOnSessionClick(onSessionClick: ((session: XSession?) -> Unit)?) {
        this.onSessionClick = onSessionClick
    }

    fun setNoReply(noReply: Boolean) {
        isNoReply = noReply
    }

    fun setOnlineList(onlineList: List<Long>?) {
        this.onlineList = onlineList
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<XSession>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<XSession> {
        return SessionHolder(LayoutInflater.from(mContext).inflate(R.layout.item_session, parent, false))
    }

    inner class SessionHolder(view: View) : BaseViewHolder<XSession>(view) {
        var mItem: XSession? = null
        val avatarView: LiveAvatarView = view.findViewById(R.id.wiv_avatar)
        val tv_nick: TextView = view.findViewById(R.id.tv_nick)
        val iv_official: ImageView = view.findViewById(R.id.iv_official)
        val tv_content: TextView = view.findViewById(R.id.tv_content)
        val tv_count: FilletTextView = view.findViewById(R.id.tv_count)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_tip: TextView = view.findViewById(R.id.tv_tip)
        val iv_match: View = view.findViewById(R.id.iv_match)

        init {
            view.setOnClickListener {
                val item = mItem ?: return@setOnClickListener
                // The badge is hidden at once, and the unread count is cleared after the chat
                // opens.
                tv_count.visibility = View.GONE
                val click = onSessionClick
                if (click != null) {
                    click(item)
                } else {
                    // The source tag tells the chat screen whether it was opened from the no-reply
                    // list.
                    ChatProxy.open(mContext, item, if (isNoReply) "no_reply" else "session")
                }
                item.unread = 0
            }
            view.setOnLongClickListener {
                // The long press is consumed even when no session is bound.
                val item = mItem ?: return@setOnLongClickListener true
                val dialog = AnimDialog(mContext)
                dialog.setContentView(R.layout.dialog_session_action)
                dialog.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                    // The action dialog closes once the confirm dialog is shown.
                    showDeleteDialog(item)
                    dialog.dismiss()
                }
                dialog.show()
                true
            }
        }

        override fun bind(item: XSession?, position: Int) {
            mItem = item
            avatarView.setAvatar(item?.x_other?.avatar_urls, item?.x_other?.id)
            tv_nick.text = item?.x_other?.name
            iv_official.visibility = if (OfficialUtils.isOfficial(item?.x_other?.id)) View.VISIBLE else View.GONE
            iv_match.visibility = if (item != null && item.isShowMatch) View.VISIBLE else View.GONE
            tv_content.text = ChatContentUtils.getChatContent(mContext, item)
            val unread = item?.unread ?: 0
            // Counts above 99 are capped: 150 shows 99+. Any count other than 0 shows the badge.
            if (unread != 0) {
                tv_count.visibility = View.VISIBLE
                tv_count.text = if (unread > 99) "99+" else unread.toString()
            } else {
                tv_count.visibility = View.GONE
            }
            // The session time is in seconds and is turned into milliseconds; a missing time
            // becomes 0.
            tv_time.text = DateUtils.getTimeFormat((item?.time ?: 0L) * 1000)
            // The online tip shows only in no-reply mode and only when the other user's id is in
            // the list.
            if (isNoReply && onlineList?.contains(item?.x_other?.id) == true) {
                tv_tip.visibility = View.VISIBLE
                tv_tip.setText(R.string.Online)
            } else {
                tv_tip.visibility = View.GONE
            }
        }
    }

    private fun showDeleteDialog(session: XSession) {
        GLAlertDialog.Builder(mContext)
            .setMessage(R.string.delete_chat_confirm)
            .setCancel(R.string.cancel, null)
            .setConfirm(R.string.Delete) {
                Loading.showLoading(mContext)
                MsgSyncManager.deleteSession(session, object : MsgSyncManager.OnResultListener {
                    override fun onSuccess() {
                        Loading.hideLoading(mContext)
                        // Only the data list changes here; the event is posted for whatever
                        // listens for session changes.
                        mDataList.remove(session)
                        EventBus.getDefault().post(SessionUpdateEvent())
                    }

                    override fun onFailure(throwable: Throwable?) {
                        Loading.hideLoading(mContext)
                        ToastUtil.showLENGTH_SHORT(throwable)
                    }
                })
                // Runs right after the delete request starts, not in its callback, and with no
                // listener.
                MsgSyncManager.cleanSession(session, null)
            }
            .show()
    }
}
