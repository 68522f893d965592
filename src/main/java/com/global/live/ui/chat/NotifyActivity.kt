/*
 * Shows a paged list of system notifications. The pull-to-refresh layout's refresh and load-more
 * callbacks, the first load and the empty view's retry all go through refresh, which calls
 * livePushSys with the lastId cursor. A refresh clears the cursor and replaces the adapter data,
 * while a load-more appends to it. Each answer stores the next cursor in lastId for the following
 * page.
 */
package com.global.live.ui.chat

import android.content.Context
import android.content.Intent
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import android.view.View

class NotifyActivity : BaseActivity() {
    lateinit var adapter: NotifyAdapter
    var liveApi = LiveApi()
    var isRefresh = true
    /**
     * Paging cursor sent to livePushSys. When empty, it means the first page on refresh and no
     * more pages on load-more.
     */
    var lastId = ""

    override fun getLayoutResId(): Int {
        return R.layout.activity_notify
    }

    override fun initView() {
        adapter = NotifyAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    refresh(true)
                }

                override fun onLoadMore() {
                    refresh(false)
                }
            })
        refresh(true)
        emptyView?.setOnRefreshClick {
            refresh(true)
        }
        liveEvent(this, "show", "notification_page")
    }


    override fun isNeedLec(): View {
        return findViewById(R.id.refreshLayout)
    }


    fun refresh(isRefresh: Boolean) {
        if (isRefresh) {
            lastId = ""
            // The loading view shows only when nothing is listed yet, so a pull-to-refresh keeps
            // the old items visible.
            if (adapter.data?.isEmpty() == true) emptyView?.showLoading()
        } else {
            // With no cursor there is nothing further to fetch, so the load-more spinner is
            // stopped without a request.
            if (lastId.isEmpty()) {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                return
            }
        }
        liveApi.livePushSys(lastId).mainThread().subscribe({
            if (isRefresh) {
                adapter.data = it.list
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                if (it.list.isNullOrEmpty()) {
                    emptyView?.showEmpty(resources.getString(R.string.No_system_message_yet),R.drawable.ic_empty_no_data_notifications)
                } else {
                    emptyView?.hideEmpty()
                }
            } else {
                adapter.addData(it.list)
            }
            // The next page starts at the answer's offset. No further page leaves lastId empty.
            lastId = if (it.more == false) "" else it.offset?.toString() ?: ""
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
        }, {
            ToastUtil.showLENGTH_SHORT(it)
            if (isRefresh) {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
            }
            // On failure the error view replaces only an empty list; items already loaded stay on
            // screen.
            if (adapter.data?.isEmpty() == true) {
                emptyView?.showError()
            } else {
                emptyView?.hideEmpty()
            }
        })
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, NotifyActivity::class.java))
        }
    }
}
