/*
 * Shows the notification list for one tab of MessageActivity, paged by a numeric offset. The host
 * creates it through newInstance and calls show. show starts the first load only once, guarded by
 * isFirst, and logs a show event with the activity's from value and the tab. getList calls
 * livePushSysV2 with the offset and tab, then replaces or appends the adapter data. It also
 * updates the host's badge with the unread count and turns off load-more when the server reports
 * no more pages.
 */
package com.global.live.ui.live.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.live.NotifyJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.chat.SystemNotifyAdapter

class SystemMessageFragment : BaseFragment() {
    /**
     * 消息中心页面
     */
    var messageActivity: MessageActivity? = null

    /**
     * 消息中心页面列表适配器
     */
    var adapter: SystemNotifyAdapter? = null

    /**
     * 下一页数据的位置
     */
    var offset: Long? = null

    /**
     * 对应页面
     */
    var tab = 0

    val liveApi = LiveApi()

    /**
     * 是否是第一次发起请求
     */
    var isFirst = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_like, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any other activity.
        messageActivity  = requireActivity() as MessageActivity
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setEnableLoadMore(true)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setEnableRefresh(true)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    // A refresh turns load-more back on, since a final page may have switched it
                    // off.
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        .setEnableLoadMore(true)
                    getList(true)
                }

                override fun onLoadMore() {
                    getList(false)
                }
            })
        adapter = SystemNotifyAdapter(requireContext())
        // tab must already be set by newInstance, because it is copied to the adapter only here.
        adapter?.tab = tab
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setAdapter(adapter)
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            // A refresh restarts from 0; load-more sends the offset stored from the previous
            // reply.
            offset = 0L
        }
        val data: List<NotifyJson?>? = adapter?.data
        //如果适配器是null或者列表数据是null或空的 显示加载中页面
        if (adapter == null || data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        // The flag clears on any request, even one that fails, so show never repeats the first
        // load.
        isFirst = false
        liveApi.livePushSysV2(offset ?: 0, tab)
            .mainThread()
            .subscribe({ json ->
                if (view == null) return@subscribe
                // Only a refresh decides between the empty view and the list; load-more leaves the
                // empty view as it is.
                if (isRefresh) {
                    adapter?.setData(json.list)
                    if (json.list.isNullOrEmpty()) {
                        getEmptyView()?.showEmpty(
                            getEmptyText(),
                            R.drawable.ic_empty_no_data_notifications
                        )
                    } else {
                        getEmptyView()?.hideEmpty()
                    }
                } else {
                    adapter?.addData(json.list)
                }
                offset = json?.offset
                // Each reply, refresh or load-more, pushes its unread count to the host's badge.
                messageActivity?.setBadge(json.unread)
                if (isRefresh) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
                // Only an explicit false closes paging; a null more keeps load-more enabled.
                if (json.more == false) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        ?.setEnableLoadMore(false)
                }
            }, {
                // The toast shows even when the view is already gone; only the view updates below
                // are skipped.
                ToastUtil.showLENGTH_SHORT(it)
                if (view == null) return@subscribe
                if (isRefresh) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        ?.finishRefresh()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
                        ?.finishLoadMore()
                }
                // With a null adapter the check is false, so the empty view is hidden rather than
                // showing an error.
                if (adapter?.data?.isEmpty() == true) {
                    getEmptyView()?.showError()
                } else {
                    getEmptyView()?.hideEmpty()
                }
            })
    }

    fun show() {
        // Later calls only log the event; reloading is left to pull-to-refresh.
        if (isFirst) {
            getList(true)
        }
        liveEvent("show", "notification", hashMapOf<String, Any?>().also {
            it["from"] = messageActivity?.from
            it["tab"] = tab
        })
    }

    override fun isNeedLec(): View? =
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)

    fun getEmptyText(): String {
        return resources.getString(R.string.no_data_in_notifaction)
    }

    companion object {
        /**
         * The tab is set on the new instance before it is attached, so onViewCreated can pass it
         * on to the adapter.
         */
        fun newInstance(tab: Int) = SystemMessageFragment().also {
            it.tab = tab
        }
    }
}
