/*
 * Shows a paged friend list for one type inside a pull-to-refresh layout, fetched through UserApi
 * and rendered by FriendsAdapter. newInstance stores the type before the fragment is attached.
 * onViewCreated wires the layout, adapter and empty view, then starts the first load for type 0,
 * while type 1 reloads on every onResume. getList is the only fetch path: a refresh replaces the
 * adapter data, and a load-more appends from the offset the server last returned.
 */
package com.global.live.ui.me

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.FriendsAdapter
import com.global.live.app.R

class FriendsFragment : BaseFragment() {
    /**
     * Set through newInstance; it selects the list the server returns, and a null is passed to the
     * adapter as 0.
     */
    var type: Int? = null
    /**
     * Server cursor: reset to 0 on refresh, replaced by each successful response's offset and sent
     * with the next load-more.
     */
    var offset: Int? = null
    var adapter: FriendsAdapter? = null
    val userApi: UserApi = UserApi()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_me_see, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        adapter = FriendsAdapter(requireContext())
        adapter?.setUserApi(userApi)
        adapter?.setType(type ?: 0)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        getEmptyView()?.setBackgroundColor(Color.TRANSPARENT)
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
        // type 0 loads once here; type 1 reloads in onResume
        if (type == 0) {
            getList(true)
        }
    }

    override fun isNeedLec(): View {
        return requireView().findViewById<FrameLayout>(R.id.fl_fresh)
    }

    override fun onResume() {
        super.onResume()
        if (type == 1) {
            getList(true)
        }
    }

    companion object {
        fun newInstance(type: Int? = 0): FriendsFragment {
            val fragment = FriendsFragment()
            fragment.type = type
            return fragment
        }
    }

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        // A refresh always sends 0; a load-more sends the stored cursor, e.g. a first page
        // answering offset 20 makes the next request ask from 20.
        userApi.userFriendList(type, if (isRefresh) 0 else offset).mainThread()
            .subscribe({
                // Drops the result once the view is gone, because the steps below call
                // requireView, which throws without a view.
                if (view == null) return@subscribe
                if (isRefresh) {
                    adapter?.setData(it?.list)
                    if (it?.list?.isNotEmpty() == true) {
                        getEmptyView()?.hideEmpty()
                    } else {
                        // Type 1 gets the friend-specific empty text; every other type gets the
                        // generic one.
                        if (type != null && type == 1) {
                            getEmptyView()?.showEmpty(resources.getString(R.string.hiya_friend_list_empty_text), R.drawable.ic_empty_no_data_notifications)
                        } else {
                            getEmptyView()?.showEmpty(resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                        }
                    }
                } else {
                    adapter?.addData(it?.list)
                }
                offset = it?.offset
                if (isRefresh) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // When more is false, paging is marked finished; otherwise load-more stays open,
                // and this finishLoadMore also runs after a refresh.
                if (it?.more == false) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }, {
                // The toast comes before the view check, so it appears even after the view is
                // gone.
                ToastUtil.showLENGTH_SHORT(it)
                if (view == null) return@subscribe
                if (isRefresh) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishRefresh()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
                // The error state replaces the list only when nothing is loaded; items already
                // shown stay, and the empty view is hidden.
                if (adapter?.data?.isEmpty() == true) {
                    getEmptyView()?.showError()
                } else {
                    getEmptyView()?.hideEmpty()
                }
            })
    }
}
