/*
 * Shows the paged list of users currently in the live room, fetched from RoomApi with an offset
 * cursor into a RoomOnlineAdapter inside a pull-to-refresh layout. onViewCreated builds the
 * adapter, wires refresh and load-more to getList, then starts the first load, so getList runs
 * only after the adapter exists. A refresh replaces the list and reports the member count through
 * flushData. Load-more first merges members already shown via removeMember, then appends the rest.
 * showEmpty and showError end the refresh state and switch the empty view depending on whether the
 * adapter holds rows.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.RoomOnlineDataJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomOnlineAdapter

/**
 * 直播间在线用户列表
 */
class OnlineRoomFragment(var pos: Int = -1) : BaseFragment() {

    /**
     * Receives member_cnt after each successful refresh, or 0 when the response is null; load-more
     * never calls it.
     */
    var flushData: ((count: Int) -> Unit)? = null
    lateinit var adapter: RoomOnlineAdapter

    /**
     * Cursor from the last response; refresh requests send an empty string instead, so only
     * load-more passes it on.
     */
    var offset: String? = null

    private val roomApi: RoomApi by lazy { RoomApi() }

    companion object {

        /**
         * A null pos becomes -1, the same default the constructor uses.
         */
        fun newInstance(pos: Int?): OnlineRoomFragment {
            return OnlineRoomFragment(pos ?: -1)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_online_room, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be assigned before getList runs, because getList reads adapter.data and an
        // unassigned lateinit would throw.
        adapter = RoomOnlineAdapter(requireContext(), pos, false, true)

        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
            .setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList(isRefresh = true)
                }

                override fun onLoadMore() {
                    getList(isRefresh = false)
                }
            })
        getEmptyView()?.setBackgroundColor(resources.getColor(R.color.transparent))
        getEmptyView()?.setOnRefreshClick {
            getList(isRefresh = true)
        }
        getList(isRefresh = true)
    }

    fun getList(isRefresh: Boolean) {
        // The loading view appears only when no rows are shown yet; otherwise the list stays
        // visible during the request.
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        roomApi.liveOnlineUserList(
            RoomInstance.getInstance().roomId, if (isRefresh) "" else offset
        ).mainThread().compose(bindUntilEvent()).subscribe({
            // Overwritten on refresh too, so the next load-more continues from the page just
            // received.
            offset = it?.offset
            val more = it?.more == 1
            if (isRefresh) {
                val newData = ArrayList<MemberDataJson>()
                if (it != null && !it.list.isNullOrEmpty()) {
                    newData.addAll(it.list)
                }
                adapter.setData(newData)
                flushData?.invoke(it?.member_cnt ?: 0)
                showEmpty()
            } else {
                if (it != null && !it.list.isNullOrEmpty()) {
                    val mainList = adapter.data
                    // Removes members already listed from the incoming page and updates their rows
                    // in place, so addData appends only new ids.
                    removeMember(mainList, it!!)
                    adapter.addData(it.list)
                }
            }

            if (!more) {
                // The footer text depends on the list size: 200 or more shows the top-200 notice,
                // 7 to 199 shows no-more-data, and fewer than 7 shows nothing. For example, 150
                // rows gives no-more-data.
                adapter.setNo_more_data(
                    if (adapter.data?.size!! >= 200) {
                        getContext()?.getString(R.string.Only_show_the_top_200_here)
                    } else {
                        if (adapter.data?.size!! >= 7) {
                            getContext()?.getString(R.string.no_more_data)
                        } else {
                            ""
                        }
                    }
                )
                requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishLoadMoreWithNoMoreData()
            } else {
                requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishLoadMore()
            }

        }, {
            // On failure offset keeps its previous value, so a retried load-more asks for the same
            // page again.
            ToastUtil.showLENGTH_LONG(it)
            showError()
        })
    }

    private fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showEmpty()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    private fun showError() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    /**
     * For each incoming item, the first entry in mainList with the same member id is replaced by
     * that item, and the item is removed from data.list. Example: shown [A,B] and incoming [B',C]
     * leave mainList [A,B'] and data.list [C]. Cost grows with the product of the two list sizes.
     */
    fun removeMember(mainList: MutableList<MemberDataJson?>, data: RoomOnlineDataJson) {
        val iterator = data.list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            for (index in mainList.indices) {
                if (mainList[index]?.member?.id == item?.member?.id) {
                    mainList[index] = item
                    iterator.remove()
                    break
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        liveEvent(requireContext(), "show", "room_list")
    }

    /**
     * Hands the refresh layout to the base class as the view it requests through isNeedLec.
     */
    override fun isNeedLec(): View {
        return requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
