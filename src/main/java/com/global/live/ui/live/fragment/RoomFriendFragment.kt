/*
 * Shows a paged list of friends, with groups on the first page, in a pull-to-refresh list backed
 * by RoomFriendAdapter. getData requests a page from UserApi.attentionMyFriend, starting at 0 on
 * refresh or at the stored offset on load-more. handleData then rebuilds or appends the adapter
 * rows and sets the footer text, while handleError shows a toast and the error state. The offset
 * from each response is kept in the fragment and feeds the next load-more request.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.group.RecentlyChatListJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.adapter.RoomFriendAdapter
import kotlinx.android.synthetic.main.fragment_online.*

class RoomFriendFragment : BaseFragment() {

    var adapter: RoomFriendAdapter? = null
    // Set from the last response and becomes 0 when the response or its offset is null.
    var offset = 0
    private val userApi: UserApi by lazy { UserApi() }
    var member: MemberJson? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RoomFriendAdapter(requireContext())
        refreshlayout.setAdapter(adapter)
        refreshlayout?.let {
            it.setEnableLoadMore(true)
            it.setNeedOnlyFooterView(true)
            it.finishRefresh()
            it.setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getData(true)
                }

                override fun onLoadMore() {
                    getData(false)
                }
            })
        }
        emptyView?.setOnRefreshClick {
            getData(true)
        }
        getData(true)
    }

    fun getData(isRefresh: Boolean) {
        // The adapter must already exist, so getData only works after onViewCreated. The loading
        // indicator shows only when there are no rows yet, so existing rows stay visible during a
        // refresh.
        if (adapter?.data!!.isEmpty()) {
            emptyView?.showLoading()
        }
        userApi.attentionMyFriend(null, if (isRefresh) 0 else offset)
            .mainThread()
            .compose(bindUntilEvent<RecentlyChatListJson>())
            .subscribe( { json -> handleData(isRefresh, json) }, { e -> handleError(e) })
    }

    private fun handleData(isRefresh: Boolean, json: RecentlyChatListJson?) {
        // A missing offset resets paging, so the next load-more starts again from 0.
        offset = json?.offset?.toInt() ?: 0
        if (isRefresh) {
            // A refresh replaces all rows, with groups first and then members. Groups are wrapped
            // as the second constructor argument.
            val list = ArrayList<ShareMemberAndGroup>()
            for (bean in json?.group_list ?: emptyList())
                list.add(ShareMemberAndGroup(null,bean))
            for (bean in json?.list ?: emptyList())
                list.add(ShareMemberAndGroup(bean))
            adapter?.setData(list)
            showEmpty()
        } else {
            // Load-more appends members only, and any group_list in later pages is ignored.
            if (json != null && !json.list.isNullOrEmpty()) {
                val list = ArrayList<ShareMemberAndGroup>()
                for (bean in json?.list ?: emptyList())
                    list.add(ShareMemberAndGroup(bean))
                adapter?.addData(list)
            }
        }
        // When there is no more data, the footer depends on the row count. For example, 230 rows
        // gives the top-200 notice, 5 rows gives empty text, and 50 rows gives the no-more-data
        // text.
        if (json?.more != true) {
            if (adapter!!.data.size >= 200) {
                adapter!!.no_more_data = resources.getString(R.string.Only_show_the_top_200_here)
            } else if (adapter!!.data.size < 7) {
                adapter!!.no_more_data = ""
            } else {
                adapter!!.no_more_data = resources.getString(R.string.no_more_data)
            }
            refreshlayout?.finishLoadMoreWithNoMoreData()
        } else {
            refreshlayout?.finishLoadMore()
        }
    }

    private fun handleError(e: Throwable) {
        ToastUtil.showLENGTH_LONG(e)
        showError()
    }

    fun showEmpty() {
        refreshlayout?.finishRefresh()
        // The empty view is hidden whenever the adapter holds any row.
        if (adapter != null && !adapter?.getData().isNullOrEmpty()) emptyView?.hideEmpty()
        else emptyView?.showEmpty()
    }

    fun showError() {
        refreshlayout?.finishRefresh()
        // Both refresh and load-more are ended, because the failure may come from either kind of
        // request.
        refreshlayout?.finishLoadmoreWithError()
        if (adapter != null && !adapter?.data.isNullOrEmpty()) emptyView?.hideEmpty()
        else emptyView?.showError()
    }

    // Reloads from offset 0 on every attach, on top of the load in onViewCreated.
    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        getData(true)
    }
    override fun isNeedLec(): View? = refreshlayout

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
