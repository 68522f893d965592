/*
 * Shows the current room's online users in a paged list with pull-to-refresh. getData asks LiveApi
 * for one page: a refresh rebuilds the list as an aristocracy header and its members, then a
 * member header and its members, while load-more merges the page into the rows already shown. The
 * offset from each response is sent with the next load-more. The more flag decides how the footer
 * ends, and showEmpty and showError stop the refresh animations and switch the empty view based on
 * whether the adapter holds any rows.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.RoomOnlineDataJson
import com.global.base.utils.ToastUtil
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomOnlineAdapter

class RoomOnlineFragment : BaseFragment() {
    var adapter: RoomOnlineAdapter? = null
    private val liveApi by lazy { LiveApi() }
    /**
     * Paging cursor from the last response. A refresh sends "" instead, so paging starts over.
     */
    var offset: String? = null
    var member: MemberJson? = null

    /**
     * One shared header object is reused across pages. Because it is always the same instance, the
     * contains check on load-more can find it, and its count can be changed in place.
     */
    val titleMemberData = MemberDataJson(titleType = 2, member_cnt = 0)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_online, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = RoomOnlineAdapter(requireContext(), -1, true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).setAdapter(adapter)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)?.apply {
            setEnableLoadMore(true)
            setNeedOnlyFooterView(true)
            finishRefresh()
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getData(true)
                }

                override fun onLoadMore() {
                    getData(false)
                }
            })
        }
        getEmptyView()?.let { emptyView -> emptyView.setOnRefreshClick { getData(true) } }
        getData(true)
    }

    fun getData(isRefresh: Boolean) {
        // The loading state appears only while the adapter has no rows, so rows already shown stay
        // visible during a refetch.
        if (adapter?.data!!.isEmpty()) getEmptyView()?.showLoading()
        liveApi.liveOnlineUserList(
            RoomInstance.getInstance().roomId,
            if (isRefresh) "" else offset
        ).mainThread().compose(this.bindUntilEvent()).subscribe({ json ->
            offset = json?.offset
            // A refresh replaces all rows, and each section is added only when its list is
            // non-empty. For example, 2 aristocracy and 3 members give 7 rows: header, 2, header,
            // 3.
            if (isRefresh) {
                val list = ArrayList<MemberDataJson>()
                json?.let { model ->
                    model.aristocracy_list?.apply {
                        if (isNotEmpty()) {
                            list.add(
                                MemberDataJson(
                                    titleType = 1,
                                    member_cnt = model.aristocracy_cnt
                                )
                            )
                            list.addAll(this)
                        }
                    }
                    model.list?.apply {
                        if (isNotEmpty()) {
                            titleMemberData.member_cnt = model.member_cnt
                            list.add(titleMemberData)
                            list.addAll(this)
                        }
                    }
                }
                adapter?.setData(list)
                showEmpty()
            } else {
                json?.let { model ->
                    if (!model.list.isNullOrEmpty()) {
                        // Adds the member header if the first page had no regular members, such as
                        // a page holding only aristocracy rows.
                        if (!adapter?.data!!.contains(titleMemberData))
                            adapter?.addData(titleMemberData)
                        titleMemberData.member_cnt = model.member_cnt
                        // Existing rows are updated in place, and those entries are removed from
                        // model.list, so the next call appends only new members.
                        removeMember(adapter?.data!!, model)
                        adapter?.addData(model.list)
                    }
                }
            }
            // Also true when json is null, which ends paging.
            if (json?.more != 1) {
                // The list is capped at 200 entries
                if (adapter?.data!!.size >= 200) {
                    adapter?.setNo_more_data(resources.getString(R.string.Only_show_the_top_200_here))
                } else {
                    // With fewer than 7 rows the footer text is left blank.
                    if (adapter!!.data.size < 7) {
                        adapter?.setNo_more_data("")
                    } else {
                        adapter?.setNo_more_data(resources.getString(R.string.no_more_data))
                    }
                }
                // The footer is stopped in both branches; otherwise the load-more indicator would
                // keep spinning.
                requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                    ?.finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                    ?.finishLoadMore()
            }
        }, { exception: Throwable? ->
            ToastUtil.showLENGTH_LONG(exception)
            showError()
        }
        )
    }

    fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        val hasData = adapter?.data?.isNotEmpty() == true
        if (hasData) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showEmpty()
        }
    }

    fun showError() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)?.finishRefresh()
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
            ?.finishLoadmoreWithError()
        // After a failed load-more the error screen appears only if there are no rows; rows
        // already shown are kept.
        val hasData = adapter?.data?.isNotEmpty() == true
        if (!hasData) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    // Members already in the list are replaced in place and dropped from the incoming page
    fun removeMember(mainList: MutableList<MemberDataJson>, data: RoomOnlineDataJson) {
        // The size is captured first, so incoming rows are compared only with rows already in the
        // list, not with each other. For example, with existing A,B and an incoming page B,C, row
        // B is replaced and the page shrinks to C.
        val count = mainList.size
        val iterator = data.list.iterator()
        while (iterator.hasNext()) {
            val json = iterator.next()
            for (i in 0..<count) {
                if (mainList[i]?.member?.id == json?.member?.id) {
                    // The incoming row takes the existing row's position, so its order in the list
                    // is kept.
                    mainList[i] = json
                    iterator.remove()
                    break
                }
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        super.onViewAttachedToWindow(v)
        // Each time the view is attached to the window, the first page is fetched again.
        getData(true)
    }

    /**
     * Gives the base class the refresh layout.
     */
    override fun isNeedLec(): View? {
        return requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
