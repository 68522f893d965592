package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.MsgJson
import com.global.base.utils.UIUtils
import com.global.live.api.game.GameApi
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.BulletInstance
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.google.firebase.crashlytics.FirebaseCrashlytics

class LiveBulletView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

    private var followHostJson: MsgJson? = null
    private var isDestroy = false
    var isExpand = false
    val keepCount = 200
    var msgList = arrayListOf<MsgJson>()
    var allMsgList = arrayListOf<MsgJson>()
    var recyclerView: RecyclerView
    val adapter = BulletAdapter()
    val dp14 by lazy { UIUtils.dpToPx(14f) }
    val dp22 by lazy { UIUtils.dpToPx(22f) }
    val dp7 by lazy { UIUtils.dpToPx(7f) }
    val dp10 by lazy { UIUtils.dpToPx(10f) }
    val roomApi by lazy { RoomApi() }
    val gameApi by lazy { GameApi() }
    var inScroll = false
    var unReadCount = 0
    var roomId = 0L
    var dp4 = 0
    var msgMaxWidth = 0
    var listener: InputBulletView.OnActionListener? = null
    var layoutManager: MyLinearLayoutManager? = null

    inner class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(HabiFirebaseException(e.message
                        ?: "no message"))
            }
        }
    }

    init {
        dp4 = UIUtils.dpToPx(4f)
        msgMaxWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(131f)
        allMsgList.addAll(BulletInstance.getInstance().msgList)
        msgList.addAll(BulletInstance.getInstance().msgList)
        View.inflate(context, R.layout.view_live_bullet, this)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(BulletItemDecoration())
        recyclerView.itemAnimator = DefaultItemAnimator()
        layoutManager = MyLinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        inScroll = true
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Still counts as scrolled away unless the last items are visible
                        val lastPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                        inScroll = lastPosition <= msgList.size - 2
                        if (!inScroll) {
                            unReadCount = 0
                            checkUnreadCount()
                        }
                    }
                }
            }
        })
        findViewById<TextView>(R.id.tv_unread_count).setOnClickListener {
            inScroll = false
            unReadCount = 0
            recyclerView.scrollToPosition(msgList.size - 1)
            checkUnreadCount()
        }
        DanmakuBitmapManager.getInstance().registerDownloadLoadListener(this)
        findViewById<TextView>(R.id.tv_bullet_all).isSelected = true
        findViewById<TextView>(R.id.tv_bullet_all).setOnClickListener(this@LiveBulletView)
        findViewById<TextView>(R.id.tv_bullet_chat).setOnClickListener(this@LiveBulletView)
        findViewById<TextView>(R.id.tv_bullet_gift).setOnClickListener(this@LiveBulletView)
        findViewById<ImageView>(R.id.iv_bullet_expand).setOnClickListener(this@LiveBulletView)
    }

    fun checkUnreadCount() {
        if (unReadCount > 0 && inScroll) {
            findViewById<TextView>(R.id.tv_unread_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread_count).text = resources.getString(R.string.New)
        } else {
            findViewById<TextView>(R.id.tv_unread_count).visibility = View.GONE
        }
    }

    fun setData() {
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(msgList.size - 1)
    }

    fun setData(data: ArrayList<MsgJson>, toBottom: Boolean) {
        allMsgList = data
        msgList = data
        adapter.notifyDataSetChanged()
        if (toBottom && !inScroll) {
            recyclerView.scrollToPosition(msgList.size - 1)
        }
    }

    fun clear() {
        allMsgList.clear()
        msgList.clear()
        adapter.notifyDataSetChanged()
        inScroll = false
        unReadCount = 0
        checkUnreadCount()
    }

    fun addMsg(msgJson: MsgJson, toBottom: Boolean = true) {
        if (msgJson.type == LiveAction.ACTION_ROOM_IN) {
            if (msgJson.user_type == 1 && !RoomInstance.getInstance().isHost()) {
                return
            }
        }
        allMsgList.add(msgJson)
        var addSuc = false
        if (findViewById<TextView>(R.id.tv_bullet_all).isSelected) {
            msgList.add(msgJson)
            addSuc = true
        } else {
            if (isGift(msgJson)) {
                if (findViewById<TextView>(R.id.tv_bullet_gift).isSelected) {
                    msgList.add(msgJson)
                    addSuc = true
                }
            } else if (isChat(msgJson)) {
                if (findViewById<TextView>(R.id.tv_bullet_chat).isSelected) {
                    msgList.add(msgJson)
                    addSuc = true
                }
            }
        }
        if (addSuc) {
            if (inScroll) {
                unReadCount++
                checkUnreadCount()
            }
            // Keep only the newest keepCount messages in the shown list
            if (msgList.size > keepCount) {
                msgList.removeAt(0)
                adapter.notifyItemRemoved(0)
                adapter.notifyItemInserted(keepCount - 1)
            } else {
                adapter.notifyItemInserted(msgList.size - 1)
            }
            if (toBottom && !inScroll) {
                recyclerView.scrollToPosition(msgList.size - 1)
            }
        }
    }

}
