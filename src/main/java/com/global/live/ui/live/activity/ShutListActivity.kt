/*
 * Shows a paged list of the members muted in the current room and lets the user lift a mute.
 * initView wires the refresh layout so that pull-to-refresh and load-more both go through getList.
 * getList asks RoomApi for a page using the stored offset cursor, passes the reply to onSuccess
 * and then to showEmpty. Unmuting goes through liveShutUp, which removes a row only after the
 * request succeeds. Whether the empty view shows loading, empty or error, or is hidden, depends on
 * the adapter's data.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.BaseDataJson3
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ShutUpItemJson
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.ShutListAdapter

class ShutListActivity : BaseParent2Activity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ShutListActivity::class.java))
        }
    }


    lateinit var adapter: ShutListAdapter

    /**
     * Cursor from the last page. It is sent only on load-more; a refresh always passes null to
     * start from the first page.
     */
    var offset: String? = null

    private val roomApi by lazy {
        RoomApi()
    }

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // The row callback passes the member and its adapter position straight to liveShutUp.
        adapter = ShutListAdapter(this) { item, position ->
            liveShutUp(item, position)
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.apply {
            setEnableRefresh(true)
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList(true)
                }

                override fun onLoadMore() {
                    getList(false)
                }
            })
        }
        // The first page is requested before the adapter is attached below; the reply arrives
        // later on the main thread.
        getList(true)
        getEmptyView()?.setBackgroundColor(0)
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.setAdapter(adapter)
    }


    fun getList(isRefresh: Boolean) {
        // The loading view shows only when nothing is listed yet, so a refresh over existing rows
        // keeps them visible.
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        roomApi.shutUpList(
            RoomInstance.getInstance().roomId,
            if (isRefresh) null else offset
        )
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                onSuccess(it, isRefresh)
                showEmpty()
                // The cursor is stored after the data is applied. When more is anything but true,
                // including a null reply, further load-more is closed.
                offset = it?.offset
                if (it?.more != true) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }, {
                ToastUtil.showLENGTH_LONG(it)
                showError()
            })
    }

    override fun getLayoutResId(): Int = R.layout.activity_shut_list

    /**
     * 解禁
     */
    fun liveShutUp(item: MemberJson, position: Int) {
        roomApi.liveShutUp(
            item.id, "remove", RoomInstance.getInstance().roomId ?: 0
        ).mainThread()
            .progressSubscribe({
                // The list may change while the request runs. The position is bounds-checked and
                // the row's member id is compared with item.id before removal; a shifted row is
                // left alone.
                if (adapter.data.size > position) {
                    if (adapter.data[position]?.member_st?.id == item.id) {
                        adapter.remove(position)
                        showEmpty()
                    }
                }
            }, this)
    }

    /**
     * A refresh replaces the adapter data and load-more appends to it; a null reply passes a null
     * list.
     */
    fun onSuccess(datajson: BaseDataJson3<ShutUpItemJson>?, isRefresh: Boolean) {
        if (isRefresh) {
            adapter.setData(datajson?.list)
        } else {
            adapter.addData(datajson?.list)
        }
    }

    fun showError() {
        // Both indicators are finished because the failed request may have been either a refresh
        // or a load-more.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    fun showEmpty() {
        // Runs after each successful page and after each removal, so removing the last row
        // switches to the empty view.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showEmpty(
                getString(R.string.no_more_data),
                R.drawable.ic_empty_no_data_blocked
            )
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }
}
