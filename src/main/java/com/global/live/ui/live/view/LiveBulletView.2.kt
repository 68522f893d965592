package com.global.live.ui.live.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.BulletInstance
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

@SuppressLint("NotifyDataSetChanged")
class LiveBulletView : FrameLayout, DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {
    private var roomId: Long = 0
    var isDestroy = false
    private var layoutManager: MyLinearLayoutManager? = null
    private var isExpand = false
    private lateinit var recyclerView: RecyclerView
    private val adapter: BulletAdapter
    var followHostJson: MsgJson? = null
    private lateinit var msgList: ArrayList<MsgJson>
    private lateinit var allMsgList: ArrayList<MsgJson>

    /**
     * Exceptions from onLayoutChildren are recorded to Crashlytics and not rethrown, so a layout
     * failure does not end the app.
     */
    inner class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(
                    HabiFirebaseException(
                        e.message ?: "no message"
                    )
                )
            }
        }
    }

    // Merges a repeated gift into its message among the last 10 entries of the visible list
    fun giftRepeat(giftMsgJson: GiftMsgJson) {
        var isLucky: Boolean
        var data: MsgJson? = null
        var cnt = -1
        if (findViewById<TextView>(R.id.tv_bullet_gift).isSelected || findViewById<TextView>(R.id.tv_bullet_all).isSelected) {//gift or all tab selected: msgList is the shown list
            var i = msgList.size - 1
            var max = 0
            // Only the newest 10 entries are scanned; max counts the visited entries. An older
            // matching message is not merged, and cnt stays -1 when nothing matches, which the
            // range check below rejects.
            while (i > -1) {
                max++
                if (max > 10) {
                    break
                }
                val element = msgList[i]
                if (element.giftMsgJson == giftMsgJson) {
                    cnt = i
                    break
                }
                i--
            }
            if (cnt < msgList.size && cnt >= 0) {
                val json = msgList[cnt]
                val eq_member = json.giftMsgJson?.member == giftMsgJson.member
                val eq_gift = json.giftMsgJson?.gift_id == giftMsgJson.gift_id
                var eq_to_member = true
                // The first recipients are compared only when both messages have one. If either
                // to_members list is empty, eq_to_member stays true.
                if ((json.giftMsgJson?.to_members?.size ?: 0) > 0 && (giftMsgJson.to_members?.size
                        ?: 0) > 0
                ) {
                    eq_to_member = json.giftMsgJson?.to_members?.get(0) == giftMsgJson.to_members?.get(0)
                }
                if (eq_member && eq_gift && eq_to_member) {
                    // Counts accumulate, e.g. a stored cnt of 3 plus an incoming cnt of 2 becomes
                    // 5. lucky is overwritten with the newest value.
                    json.giftMsgJson?.cnt = (json.giftMsgJson?.cnt ?: 0) + giftMsgJson.cnt
                    json.giftMsgJson?.lucky = giftMsgJson.lucky
                    isLucky = false
                    if ((json.giftMsgJson?.to_members?.size ?: 0) > 0) {
                        // Only cash-back items for the first recipient add to total_rate. The
                        // incoming cash_back_list replaces the stored one only when at least one
                        // item matched.
                        giftMsgJson.cash_back_list?.forEach { item ->
                            if (item.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                                json.giftMsgJson?.total_rate =
                                    (json.giftMsgJson?.total_rate ?: 0) + item.rate
                                isLucky = true
                            }
                        }
                    }
                    if (isLucky) {
                        json.giftMsgJson?.cash_back_list = giftMsgJson.cash_back_list
                    }
                    data = json
                }
            }
        } else {
            // On the chat tab only allMsgList is updated. data stays null, so no row is rebound;
            // isChat excludes gift bullets from that tab.
            var i = allMsgList.size - 1
            var max = 0
            while (i > -1) {
                max++
                if (max > 10) {
                    break
                }
                val element = allMsgList[i]
                if (element.giftMsgJson == giftMsgJson) {
                    cnt = i
                    break
                }
                i--
            }
            if (cnt < allMsgList.size && cnt >= 0) {
                val json = allMsgList[cnt]
                val eq_member = json.giftMsgJson?.member == giftMsgJson.member
                val eq_gift = json.giftMsgJson?.gift_id == giftMsgJson.gift_id
                var eq_to_member = true
                if ((json.giftMsgJson?.to_members?.size ?: 0) > 0 && (giftMsgJson.to_members?.size
                        ?: 0) > 0
                ) {
                    eq_to_member = json.giftMsgJson?.to_members?.get(0) == giftMsgJson.to_members?.get(0)
                }
                if (eq_member && eq_gift && eq_to_member) {
                    json.giftMsgJson?.cnt = (json.giftMsgJson?.cnt ?: 0) + giftMsgJson.cnt
                    json.giftMsgJson?.lucky = giftMsgJson.lucky
                    isLucky = false
                    if ((json.giftMsgJson?.to_members?.size ?: 0) > 0) {
                        giftMsgJson.cash_back_list?.forEach { item ->
                            if (item.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                                json.giftMsgJson?.total_rate =
                                    (json.giftMsgJson?.total_rate ?: 0) + item.rate
                                isLucky = true
                            }
                        }
                    }
                    if (isLucky) {
                        json.giftMsgJson?.cash_back_list = giftMsgJson.cash_back_list
                    }
                }
            }
        }
        data?.let {
            // findViewByPosition returns null when the row is not laid out, so only an on-screen
            // row is rebound at once. An off-screen row shows the merged totals when it is next
            // bound. cnt indexes msgList here.
            val holder = layoutManager?.findViewByPosition(cnt)
            holder?.findViewById<LiveMsgView>(R.id.live_msg_view)
                ?.setData(it)
        }
    }


    fun setNeedGroup(need: Boolean) {
        adapter.setNeedGroup(need)
    }

    fun addFollowHost(msgJson: MsgJson) {
        // The earlier follow-host message is removed from msgList first, so msgList holds at most
        // one at a time.
        followHostJson?.let {
            msgList.remove(it)
            adapter.notifyDataSetChanged()
        }
        this.followHostJson = msgJson
        addMsg(msgJson)
    }

    fun romoveFollowHost(uid: Long) {
        if (null == followHostJson) return
        // The message is removed only when uid matches its member id; otherwise nothing changes.
        if (uid == followHostJson?.member?.id) {
            msgList.remove(followHostJson!!)
            adapter.notifyDataSetChanged()
            followHostJson = null
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroy()
    }

    fun destroy() {
        // destroy runs at most once even though onDetachedFromWindow also calls it.
        if (isDestroy) return
        isDestroy = true
        DanmakuBitmapManager.getInstance().unregisterDownloadLoadListener(this)

        // The shared list is always cleared, but it is refilled only while still joined to this
        // view's room, so other rooms never receive these messages.
        BulletInstance.getInstance().msgList.clear()
        if (RoomInstance.getInstance().isJoin() && roomId == RoomInstance.getInstance().roomId) {
            BulletInstance.getInstance().msgList.addAll(msgList)
        }
    }

    override fun onFinish() {
        // The refresh is posted so the adapter is notified on the view's UI thread, not in the
        // listener callback.
        post { adapter.notifyDataSetChanged() }
    }

    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.tv_bullet_all) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_all).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = true
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = false
                    // The old size is captured before clearing so the removal notice matches what
                    // the adapter last showed. The insert notice follows addAll, then the view
                    // scrolls to the newest item at the end.
                    val temp = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp)
                    msgList.addAll(allMsgList)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<TextView>(R.id.tv_bullet_chat) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_chat).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = true
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = false
                    val temp = allMsgList.filter { (isChat(it)) }
                    val temp1 = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp1)
                    msgList.addAll(temp)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<TextView>(R.id.tv_bullet_gift) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_gift).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = true
                    val temp = allMsgList.filter { isGift(it) }
                    val temp1 = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp1)
                    msgList.addAll(temp)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<ImageView>(R.id.iv_bullet_expand) -> {
                if (isExpand) {
                    isExpand = false
                    findViewById<ImageView>(R.id.iv_bullet_expand).setImageResource(R.drawable.ic_habi_bullet_expand)

                    // p1 and p2 are the same params object. Collapsing anchors below fl_microphone
                    // with a 4dp top margin.
                    val p1 = (layoutParams as ConstraintLayout.LayoutParams)

                    p1.topToBottom = R.id.fl_microphone
                    val p2 = (layoutParams as ConstraintLayout.LayoutParams)

                    p2.topMargin = UIUtils.dpToPx(4f)

                    requestLayout()
                    // The scroll is posted so it runs after the relayout triggered by
                    // requestLayout, using the new height.
                    post {
                        recyclerView.scrollToPosition(msgList.size - 1)
                    }
                    findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.drawable.bg_gradient_bullet)
                } else {
                    isExpand = true
                    findViewById<ImageView>(R.id.iv_bullet_expand).setImageResource(R.drawable.ic_habi_bullet_close)
                    val p1 = (layoutParams as ConstraintLayout.LayoutParams)

                    // Expanding anchors below liveAnnouncementView. When a game is open, the top
                    // margin becomes the screen width; otherwise the current margin is kept.
                    p1.topToBottom = R.id.liveAnnouncementView
                    if (RoomInstance.getInstance().isGameOpen()) {
                        val p2 = (layoutParams as ConstraintLayout.LayoutParams)
                        p2.topMargin = UIUtils.getScreenWidth()
                    }

                    requestLayout()

                    post {
                        recyclerView.scrollToPosition(msgList.size - 1)
                    }
                    findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.drawable.bg_gradient_bullet_expand)
                }
            }
            else -> {

            }
        }
    }
    /**
     * These types make up the chat tab; gift bullets belong to the gift tab through isGift.
     */
    private fun isChat(msgJson: MsgJson): Boolean {
       return msgJson.type == LiveAction.ACTION_BULLET || msgJson.type == LiveAction.ACTION_EMOJI || msgJson.type == LiveAction.ACTION_GAME_TOUZI || msgJson.type == LiveAction.ACTION_GAME_SHUZI || msgJson.type == LiveAction.ACTION_IMG_BULLET
    }
    private fun isGift(msgJson: MsgJson):Boolean{
        return msgJson.type == LiveAction.ACTION_GIFT_BULLET
    }
}
