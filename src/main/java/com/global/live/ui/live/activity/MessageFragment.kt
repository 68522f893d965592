/*
 * Shows one tab of paged notifications in a pull-to-refresh list, loading pages from LiveApi into
 * a NotifyAdapter. The tab value is set by newInstance and then passed to the adapter, to each
 * request and to each analytics event. Calling show() starts the first load; after that, refresh
 * and load-more gestures trigger loads. offset carries the server cursor from page to page, and
 * each response also sets the hosting activity's badge and can switch off load-more.
 */
package com.global.live.ui.live.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.global.base.ext.mainThread
import com.global.base.json.live.NotifyDataJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.chat.NotifyAdapter
import com.global.live.ui.post.PostCreateActivity
import kotlinx.android.synthetic.main.fragment_member_like.*

class MessageFragment : BaseFragment() {

    // Cursor returned by the last successful response; while it is still null, the request sends
    // 0.
    var offset: Long? = null
    // Hosting activity, set in onViewCreated; it supplies the "from" value for analytics and
    // receives the unread badge count.
    var activity: MessageActivity? = null
    var adapter: NotifyAdapter? = null
    // Copied into the adapter only once, in onViewCreated, so a change made after that point does
    // not reach the adapter.
    var tab = 0
    val liveApi = LiveApi()
    var isFirst = true
    var handler = Handler(Looper.getMainLooper())
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_member_like, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity = requireActivity() as MessageActivity?

        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // A refresh switches load-more back on, because an earlier last page may have
                // switched it off.
                refreshLayout.setEnableLoadMore(true)
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        adapter = NotifyAdapter(requireContext()).also {
            it.tab = tab
        }
        refreshLayout.setAdapter(adapter)
        emptyView?.setOnRefreshClick {
            getList(true)
        }
        // Logs the click, then opens post creation with a "from" tag chosen by the tab: tab 1 gets
        // the post tag and every other tab gets the follow tag.
        emptyView?.setOnBtnClick {
            val map = HashMap<String, Any?>()
            map["tab"] = tab
            liveEvent("click", "nothing_hint_btn", map)
            if (tab == 1) {
                PostCreateActivity.open(
                    requireContext(),
                    from = "notification_post"
                )
            } else {
                PostCreateActivity.open(
                    requireContext(),
                    from = "notification_follow"
                )
            }
        }
    }

    val emptyText: String
        get() = resources.getString(R.string.No_post_notification)

    val btnText: String
        get() = resources.getString(R.string.Go_post)

    override fun isNeedLec(): View {
        return refreshLayout
    }

    // Loads only while isFirst is still set, which lasts until the first getList run; the show
    // event is logged on every call.
    fun show() {
        if (isFirst) {
            getList(true)
        }
        val map = HashMap<String, Any?>()
        map["from"] = activity?.from
        map["tab"] = tab
        liveEvent("show", "notification", map)
    }

    // The work runs 50 ms later on the main-looper handler; isRefresh decides whether the page
    // replaces the list or is appended to it.
    fun getList(isRefresh: Boolean) {
        handler.postDelayed(Runnable {

            if (isRefresh) {
                offset = 0
            }

            // The loading view appears only when the adapter has no items, so a refresh leaves the
            // items already shown in place.
            var hasData = adapter != null && adapter?.getData() != null && adapter?.getData()
                ?.isNotEmpty() == true
            if (!hasData) {
                emptyView?.showLoading()
            }
            // Cleared before the response arrives, so show() does not load again even if this
            // request fails.
            isFirst = false
            liveApi.livePushSysV2(offset ?: 0, tab)
                .mainThread()
                .subscribe({ list: NotifyDataJson ->
                    if (isRefresh) {
                        adapter?.data = list.list
                        if (list.list?.isNotEmpty() == true) {
                            emptyView?.hideEmpty()
                        } else {
                            emptyView?.showBtnEmpty(
                                emptyText,
                                R.drawable.ic_empty_no_data_notifications,
                                btnText
                            )
                        }
                    } else {
                        adapter?.addData(list.list)
                    }
                    // For example, a page that returns offset 20 makes the next load-more request
                    // send 20.
                    offset = list.offset
                    activity?.setBadge(list.unread)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // Only an explicit false turns off load-more; a null value leaves it on.
                    if (list.more == false) {
                        refreshLayout?.setEnableLoadMore(false)
                    }
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    // On failure, the error view appears only when the list is empty; otherwise
                    // the items already shown stay visible.
                    if (adapter?.data?.isEmpty() == true) {
                        emptyView?.showError()
                    } else {
                        emptyView?.hideEmpty()
                    }
                })
        }, 50)
    }

    companion object {


        fun newInstance(tab: Int): MessageFragment {
            val fragment = MessageFragment()
            fragment.tab = tab
            return fragment
        }
    }
}
