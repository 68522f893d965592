/*
 * Shows a paged list of room background themes for one `kind` and keeps it in step with the
 * refresh layout and the empty view. `getData` requests one page from `RoomApi.liveBgCoverList`.
 * It flattens the grouped response and either replaces or extends the adapter's data. It then
 * settles the refresh and load-more states. `offset` carries the paging cursor between calls.
 * `setUserVisibleHint` and `onViewCreated` share the job of logging the page-show event and
 * refreshing when the tab becomes visible.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.BgCoverJson
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.ThemeActivity
import com.global.live.ui.live.adapter.ThemeAdapter

class ThemeFragment : BaseFragment() {

    private val roomApi: RoomApi by lazy { RoomApi() }
    /**
     * Set from the fragment arguments in `onViewCreated`. It is 0 when no argument was given. It
     * chooses the theme category and the analytics tab.
     */
    var kind: Int = 0

    var adapter: ThemeAdapter? = null
    /**
     * Paging cursor taken from the last successful response. A refresh ignores it; a load-more
     * sends it back.
     */
    var offset: String? = null

    companion object {

        /**
         * Puts `kind` into the arguments bundle so the value is kept when the system recreates the
         * fragment.
         */
        fun newInstance(kind: Int): ThemeFragment {
            val fragment = ThemeFragment()
            val bundle = Bundle()
            bundle.putInt("kind", kind)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(com.global.live.room.R.layout.fragment_live_theme, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        kind = arguments?.getInt("kind", 0) ?: 0

        // The adapter gets the same `kind` as the request, so both work on one category.
        adapter = ThemeAdapter(requireActivity()).also { it.kind = kind }

        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).setAdapter(adapter)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout)?.setEnableRefresh(true)
        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout)?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })

        //设置错误点击事件
        emptyView?.setOnRefreshClick {
            // Retrying from the empty or error view always restarts from the first page.
            getData(true)
        }

        //获取数据
        getData(true)

        // Logs the show event only if the fragment is already visible when its view is built.
        // Later visibility changes are logged by `setUserVisibleHint`. A `kind` other than 0 or 1
        // sends no `tab` key.
        if (userVisibleHint && context != null) {
            val allParams = HashMap<String, Any>()
            when (kind) {
                0 -> allParams["tab"] = "basic"
                1 -> allParams["tab"] = "special"
            }
            requireContext().liveEvent("live_show", "room_themepage", allParams)
        }
    }

    fun getData(isRefresh: Boolean) {
        // The loading state appears only when nothing is listed, so a refresh over existing items
        // keeps them on screen.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        // A null offset asks for the first page.
        roomApi.liveBgCoverList(RoomInstance.instance.roomId, if (isRefresh) null else offset, kind)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                offset = it?.offset

                val list: MutableList<BgCoverJson> = mutableListOf()
                // Flattens the groups into one list and skips groups whose list is null or empty.
                // For example, groups [a,b], [], [c] give [a,b,c].
                it.list?.forEach {
                    if (!it.list.isNullOrEmpty()) {
                        it.list?.let { it1 -> list.addAll(it1) }
                    }
                }
                if (isRefresh) {
                    adapter?.data = list
                    // For every kind except 1, if the host `ThemeActivity` has no selection yet,
                    // the first theme becomes selected. The cast means this fragment must be
                    // hosted by `ThemeActivity`.
                    if (kind != 1) {
                        // Preselect the first theme when nothing is selected yet
                        if ((activity as ThemeActivity).selectId == null) {
                            if (!adapter?.data.isNullOrEmpty()) {
                                (activity as ThemeActivity).selectId = adapter!!.data[0]?.bg_cover_id
                            }
                        }
                    }
                } else {
                    adapter?.addData(list)
                }
                showEmpty()
                // Only `more == 0` ends paging. Any other value, including null, leaves load-more
                // enabled.
                if (it?.more == 0) {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).finishLoadMoreWithNoMoreData()
                } else {
                    requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).finishLoadMore()
                }
            }) {
                // On failure, an already filled list stays visible; only an empty list shows the
                // error state.
                showError()
            }
    }

    fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).finishRefresh()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showEmpty()
        } else {
            emptyView?.hideEmpty()
        }
    }


    fun showError() {
        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).finishRefresh()
        // Closes both the refresh and load-more indicators, because a failure can come from either
        // request.
        requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout).finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return requireView().findViewById<BaseSmartRefreshLoadLayout>(com.global.live.room.R.id.refreshlayout)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Redraws the items each time the tab becomes visible. `kind` 2 also refetches from
            // the first page on every show.
            adapter?.notifyDataSetChanged()
            if (kind == 2) {
                getData(true)
            }
        }
        // The `isResumed` check keeps this from logging before the view exists; `onViewCreated`
        // logs that case instead.
        if (isVisibleToUser && isResumed && context != null) {
            val allParams = HashMap<String, Any>()
            when (kind) {
                0 -> allParams["tab"] = "basic"
                1 -> allParams["tab"] = "special"
            }
            requireContext().liveEvent("live_show", "room_themepage", allParams)
        }
    }
}
