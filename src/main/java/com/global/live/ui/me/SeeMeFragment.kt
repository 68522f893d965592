/*
 * Shows a paged list of members who visited a profile, loaded from UserApi.myVisitors with a
 * server cursor. onViewCreated sets up the refresh layout: pull-to-refresh and the empty view's
 * retry call getList(true), and load-more calls getList(false). getList sends the request and
 * hands the result on the main thread to onVisitorsLoaded or onVisitorsFailed. Those two methods
 * fill the adapter, toggle the empty view and end the refresh or load-more state. nextcb carries
 * the cursor from one response to the next load-more, and mid must be set through newInstance
 * before the first load.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.global.base.ext.mainThread
import com.global.base.json.VisitorsJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.VisitedMemberAdapter

import kotlinx.android.synthetic.main.fragment_see_me.*

class SeeMeFragment : BaseFragment(), View.OnClickListener {
    // Member whose visitors are requested, passed straight to myVisitors; it stays null unless
    // newInstance was given a value.
    var mid: Long? = null
    var adapter: VisitedMemberAdapter? = null
    val userApi: UserApi = UserApi()
    // Paging cursor from the latest response, sent only on load-more; a refresh sends null
    // instead, so the first page comes back.
    var nextcb: String? = null
    // Reset to 0 on refresh and overwritten with the offset of every successful response.
    var offset : Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_see_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        adapter = VisitedMemberAdapter(requireContext())
        // The non-null assertion holds because the adapter was assigned on the line above.
        refreshLayout.setAdapter(adapter!!)
        emptyView?.setOnRefreshClick {
            getList(true)
        }
        // The first load runs as a refresh, so it starts without a cursor and the empty view is
        // updated.
        getList(true)
    }

    override fun isNeedLec(): View {
        return fl_fresh
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh){
            offset = 0
        }
        // The arguments are the cursor (null on refresh), the member id and a fixed 0.
        userApi.myVisitors(
            if (isRefresh) null else nextcb, mid, 0
        ).mainThread()
            .subscribe({
                // Both handlers touch views, so a response that arrives after the fragment's view
                // is gone is dropped.
                if (view != null) onVisitorsLoaded(isRefresh, it)
            }, {
                if (view != null) onVisitorsFailed(isRefresh,it)
            })
    }

    private fun onVisitorsLoaded(isRefresh: Boolean, data: VisitorsJson?) {
        // The adapter flag comes from is_visible and falls back to false when the response or the
        // field is null.
        adapter?.isVip = data?.is_visible ?: false
        nextcb = data?.nextcb
        if (adapter?.isVip == true) {
            refreshLayout.setPadding(0, 0, 0, 0)
        } else {
            // While the flag is false, 150 dp of bottom padding is kept under the list.
            refreshLayout.setPadding(0, 0, 0, UIUtils.dpToPx(150f))
        }
        nextcb = data?.nextcb
        if (isRefresh) {
            // A refresh replaces the whole stealth map, copied into a mutable map so later pages
            // can put entries into it.
            adapter?.isVisibleMap = data?.stealth_map?.toMutableMap() ?: mutableMapOf()
            adapter?.data = data?.list
            // A null list counts as empty. For example, list = null shows the "no one has been
            // here" placeholder.
            val isNullOrEmpty = data?.list.isNullOrEmpty()
            if (isNullOrEmpty){
                emptyView?.showEmpty(
                    resources.getString(R.string.No_one_been_here_yet),
                    R.drawable.ic_empty_no_data_notifications
                )
            }else{
                emptyView?.hideEmpty()
            }
        } else {
            // Merge the stealth flags of the new page into the existing map
            data?.stealth_map?.iterator()?.let {
                while (it.hasNext()){
                    val next = it.next()
                    // A key already present is overwritten by the new page's value. If
                    // isVisibleMap is null, nothing is stored.
                    adapter?.isVisibleMap?.put(next.key, next.value)
                }
            }
            // A load-more page is appended after the existing rows rather than replacing them.
            adapter?.addData(data?.list)
        }
        offset = data?.offset
        if (isRefresh) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
        // Only more == true keeps paging open. false or a missing value (null) both mark the list
        // as having no more data.
        if (data?.more != true) {
            refreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout?.finishLoadMore()
        }
    }

    private fun onVisitorsFailed(isRefresh: Boolean, it: Throwable) {
        // The error is shown as a short toast, and the rows already loaded are kept.
        ToastUtil.showLENGTH_SHORT(it)
        if (isRefresh) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
        // The error state appears only when the adapter holds an empty list. If its data is null,
        // isEmpty() yields null, so hideEmpty runs instead.
        if (adapter?.data?.isEmpty() == true){
            getEmptyView()?.showError()
        }else{
            getEmptyView()?.hideEmpty()
        }
    }

    override fun onClick(v: View) {

    }

    override fun onResume() {
        super.onResume()
        // An analytics "show" event for the visitor page is sent on every resume, not only on the
        // first display.
        liveEvent(requireContext(), "show","visitor_page")
    }

    companion object {
        /**
         * mid is assigned directly on the new instance rather than passed through fragment
         * arguments.
         */
        fun newInstance(mid: Long?): SeeMeFragment {
            val args = SeeMeFragment()
            args.mid = mid
            return args
        }
    }
}
