/*
 * Shows a user's rooms in two tabs, joined rooms and followed rooms, which share one adapter and
 * one refresh layout. loadType (0 joined, 1 followed) decides which loader the refresh, load-more
 * and empty-view retry handlers call. Each loader asks for a first page with a null offset, or for
 * the next page with that tab's saved offset. It drops the response if the tab changed while the
 * request was in flight. showEmpty and showError end the refresh and pick the empty-view state
 * from the adapter data.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.json.live.RoomJson
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.user.event.UserRoomEvent

import kotlinx.android.synthetic.main.activity_rooms.*

import org.greenrobot.eventbus.EventBus

class RoomsActivity : BaseActivity(), View.OnClickListener {

    companion object {
        const val KEY_ID = "id"

        /**
         * @param userId 用户 ID
         */
        fun open(context: Context, userId: Long = 0) {
            val intent = Intent(context, RoomsActivity::class.java)
            // The default 0 is passed as is; initView reads it back with 0 as its fallback.
            intent.putExtra(KEY_ID, userId)
            context.startActivity(intent)
        }
    }

    private val liveApi: LiveApi by lazy { LiveApi() }
    lateinit var adapter: RoomsListAdapter
    /**
     * 0 is the joined tab and 1 the followed tab; any other value makes the refresh and retry
     * handlers do nothing.
     */
    var loadType = 0
    var myRoomHolder: BaseViewHolder<RoomJson>? = null
    /**
     * Next-page cursors returned by the server are kept per tab so paging in one tab never uses
     * the other's cursor; a first-page load ignores the cursor and then overwrites it.
     */
    var offsetJoin: String? = null
    var offsetFollow: String? = null
    var id: Long = 0L //用户 ID

    override fun initView() {
        id = intent.getLongExtra(KEY_ID, 0)
        adapter = RoomsListAdapter(this)
        adapter.from = "room_profile_list"
        // The holder is made with view type 0 but placed outside the list, so "my room" sits above
        // the rows instead of in them; it is bound later with position -1.
        myRoomHolder = adapter.onCreateAdapterViewHolder(fl_my_room_container, 0)
        fl_my_room_container.addView(myRoomHolder?.itemView)
        this.getJoinList(true)
        setFreshLayout()
        tv_header_topic_join.setOnClickListener(this)
        tv_header_topic_follow.setOnClickListener(this)
    }

    fun setFreshLayout() {
        refreshLayout?.let { refresh ->
            refresh.setEnableRefresh(true)
            refresh.setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    when (loadType) {
                        0 -> getJoinList(true)
                        1 -> getFollowList(true)
                    }
                }

                override fun onLoadMore() {
                    when (loadType) {
                        0 -> getJoinList(false)
                        1 -> getFollowList(false)
                    }
                }
            })
        }
        emptyView?.setOnRefreshClick {
            when (loadType) {
                0 -> getJoinList(true)
                1 -> getFollowList(true)
            }
        }
        refreshLayout?.setAdapter(adapter)
    }

    /**
     * 加入房间列表
     */
    fun getJoinList(isFirst: Boolean) {
        // The loading state shows only when the list is empty, so a refresh over existing rows
        // keeps them visible; with null data the check is false and nothing is shown.
        if (adapter.data?.isEmpty() == true) {
            emptyView?.showLoading()
        }
        val offset = if (isFirst) null else offsetJoin
        liveApi.joinRoomList(offset, id).mainThread()
            .compose(bindUntilEvent())
            .subscribe({ roomListJson ->
                if (loadType != 0) return@subscribe
                // The guard above drops stale responses: if the user taps the followed tab while a
                // joined request is pending, loadType is already 1 and the late joined page is
                // discarded instead of replacing the followed rows.
                adapter.loadType = loadType
                if (isFirst) {
                    titleView.setTitleMsg(getString(R.string.rooms))
                    // The room count is posted only when the profile belongs to the signed-in
                    // user.
                    if (AccountManager.getInstance().isSelf(id)) {
                        EventBus.getDefault().post(UserRoomEvent(RoomInstance.getInstance().roomId, null, roomListJson?.total ?: 0L))
                    }
                    if (roomListJson?.my_room != null) {
                        ll_header_room.visibility = View.VISIBLE
                        fl_my_room_container.visibility = View.VISIBLE
                        myRoomHolder?.bind(roomListJson.my_room, -1)
                    } else {
                        ll_header_room.visibility = View.GONE
                        fl_my_room_container.visibility = View.GONE
                    }
                    // A first page replaces the rows, while later pages are appended by addData
                    // below.
                    adapter.data = roomListJson?.list
                    showEmpty()
                } else {
                    adapter.addData(roomListJson?.list)
                }
                offsetJoin = roomListJson?.offset
                // Only more == 1 keeps load-more enabled; a null response or any other value ends
                // paging with no more data.
                if (roomListJson?.more != 1) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }, { error: Throwable? ->
                ToastUtil.showLENGTH_LONG(error)
                showError()
            })
    }

    /**
     * 关注房间列表
     */
    fun getFollowList(isFirst: Boolean) {
        if (adapter.data?.isEmpty() == true) {
            emptyView?.showLoading()
        }
        val offset = if (isFirst) null else offsetFollow
        liveApi.following(offset, id).mainThread()
            .compose(bindUntilEvent())
            .subscribe({ roomListJson ->
                if (loadType != 1) return@subscribe
                adapter.loadType = loadType
                if (isFirst) {
                    // Followed pages neither set the title nor touch the "my room" header, so the
                    // header keeps whatever the last joined load showed.
                    adapter.data = roomListJson?.list
                    showEmpty()
                } else {
                    adapter.addData(roomListJson?.list)
                }
                offsetFollow = roomListJson?.offset
                if (roomListJson?.more != 1) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }, { error: Throwable? ->
                ToastUtil.showLENGTH_LONG(error)
                showError()
            })
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_rooms
    }

    fun showError() {
        refreshLayout?.finishRefresh()
        // Both refresh and load-more are ended so neither spinner stays stuck; the error view
        // replaces the list only when there are no rows to keep.
        refreshLayout?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showError()
        }
    }

    fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            emptyView?.showEmpty(getString(R.string.no_more_data), R.drawable.ic_empty_no_data_notifications)
        } else {
            emptyView?.hideEmpty()
        }
    }

    fun freshList(type: Int) {
        // loadType is set before the request starts so the response guard accepts it; the old
        // tab's rows stay until the new first page replaces them.
        loadType = type
        when (type) {
            0 -> {
                // CT_1 marks the selected tab and CT_20 the other one.
                tv_header_topic_join.setTextColor(ContextCompat.getColor(this@RoomsActivity, R.color.CT_1))
                tv_header_topic_follow.setTextColor(ContextCompat.getColor(this@RoomsActivity, R.color.CT_20))
                getJoinList(true)
            }
            1 -> {
                tv_header_topic_join.setTextColor(ContextCompat.getColor(this@RoomsActivity, R.color.CT_20))
                tv_header_topic_follow.setTextColor(ContextCompat.getColor(this@RoomsActivity, R.color.CT_1))
                getFollowList(true)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The clicked view is matched by comparing it to the two header views.
            tv_header_topic_join -> freshList(0)
            tv_header_topic_follow -> freshList(1)
        }
    }
}
