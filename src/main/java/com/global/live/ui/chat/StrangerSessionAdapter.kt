/*
 * Binds stranger XSession entries into item_session rows inside HeaderAdapter. Each SessionHolder
 * keeps its current session in mItem, so a click opens that chat and clears its unread badge, and
 * a long press offers deletion. Deletion goes through a confirm dialog, then
 * MsgSyncManager.deleteSession while a loading indicator shows. On success the session is dropped
 * from mDataList and a SessionUpdateEvent is posted, which the stranger session screen answers by
 * reloading from the database.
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
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.widget.AnimDialog
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.base.utils.ToastUtil
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.LiveAvatarView
import org.greenrobot.eventbus.EventBus

class StrangerSessionAdapter(context: Context) : HeaderAdapter<XSession>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<XSession>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<XSession> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_session, parent, false)
        return SessionHolder(view)
    }

    /**
     * Defers entirely to HeaderAdapter's view type.
     */
    override fun getViewType(position: Int): Int {
        return super.getViewType(position)
    }

    inner class SessionHolder(view: View) : BaseViewHolder<XSession>(view) {
        /**
         * Replaced on every bind. The click handlers read it at click time, so they act on
         * whichever session the recycled row shows now.
         */
        var mItem: XSession? = null
        val avatarView: LiveAvatarView = view.findViewById(R.id.wiv_avatar)
        val tv_nick: TextView = view.findViewById(R.id.tv_nick)
        val iv_official: ImageView = view.findViewById(R.id.iv_official)
        val iv_img: ImageView = view.findViewById(R.id.iv_img)
        val tv_content: TextView = view.findViewById(R.id.tv_content)
        val tv_count: FilletTextView = view.findViewById(R.id.tv_count)
        val tv_time: TextView = view.findViewById(R.id.tv_time)
        val tv_tip: TextView = view.findViewById(R.id.tv_tip)
        val iv_match: View = view.findViewById(R.id.iv_match)

        init {
            view.setOnClickListener {
                if (mItem != null) {
                    // Hides the badge and zeroes unread on the in-memory item, so the row looks
                    // read at once without a rebind.
                    tv_count.setVisibility(View.GONE)
                    ChatProxy.open(mContext, mItem!!, "strange")
                    mItem?.unread = 0
                }
            }
            view.setOnLongClickListener {
                val dialog = AnimDialog(mContext)
                dialog.setContentView(R.layout.dialog_session_action)
                // Delete only goes ahead when the row is bound. In that case the action dialog
                // closes before the confirm dialog takes over.
                dialog.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                    if (mItem != null) {
                        showDeleteDialog(mItem!!)
                        dialog.dismiss()
                    }
                }
                dialog.show()
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
        }

        override fun bind(item: XSession?, position: Int) {
            mItem = item
            avatarView.setAvatar(item?.x_other?.avatar_urls, item?.x_other?.id)
            tv_nick.text = item?.x_other?.name
            if (OfficialUtils.isOfficial(item?.x_other?.id)) {
                iv_official.setVisibility(View.VISIBLE)
            } else {
                iv_official.setVisibility(View.GONE)
            }
            if (item != null && item.isShowMatch) {
                iv_match.visibility = View.VISIBLE
            } else {
                iv_match.visibility = View.GONE
            }
            tv_content.text = ChatContentUtils.getChatContent(mContext, item)
            if (item?.unread != 0) {
                tv_count.setVisibility(View.VISIBLE)
                // Counts above 99 are capped, so 150 shows "99+" and 7 shows "7".
                tv_count.text = if ((item?.unread ?: 0) > 99) "99+" else item?.unread.toString()
            } else {
                tv_count.setVisibility(View.GONE)
            }
            // The session time is in seconds and is converted to milliseconds. A null item or time
            // formats as 0.
            tv_time.text = DateUtils.getTimeFormat((item?.time ?: 0L) * 1000)
        }
    }

    private fun onDeleteSession(context: Context, session: XSession) {
        // Loading is hidden on both success and failure. A failure shows a toast built from the
        // throwable.
        Loading.showLoading(context)
        MsgSyncManager.deleteSession(session, object : MsgSyncManager.OnResultListener {
            override fun onSuccess() {
                Loading.hideLoading(context)
                // The local list loses the session before the event is posted, so rows look right
                // even before the activity reloads.
                mDataList.remove(session)
                resetData()
            }

            override fun onFailure(throwable: Throwable?) {
                Loading.hideLoading(context)
                ToastUtil.showLENGTH_SHORT(throwable)
            }
        })
        // Called straight after deleteSession is started, without waiting for its result.
        MsgSyncManager.cleanSession(session, null)
    }

    internal fun resetData() {
        // The stranger session screen handles this event with refresh(), which reloads every row
        // from the database.
        EventBus.getDefault().post(SessionUpdateEvent())
    }

    private fun showDeleteDialog(mItem: XSession) {
        // Captured once so the confirm lambda passes the same context to onDeleteSession.
        val context = mContext
        GLAlertDialog.Builder(context)
            .setMessage(R.string.delete_chat_confirm)
            .setCancel(R.string.cancel, null)
            .setConfirm(R.string.Delete) { onDeleteSession(context, mItem) }
            .show()
    }
}
