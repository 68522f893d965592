/*
 * Shows a paged list of the VIP members online in the current room, loaded from RoomApi with an
 * offset cursor. It also shows a banner that opens the VIP homepage and is hidden when the
 * response's vip_level is above zero. The refresh layout drives getList: a pull-to-refresh sends
 * an empty offset and replaces the adapter's rows, while load-more sends the stored offset and
 * appends only members not already listed. On each refresh, flushData reports the counts to
 * whoever set it, and pos survives recreation through the saved-instance bundle.
 */
package com.global.live.ui.live.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.RoomOnlineDataJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomOnlineAdapter
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper

/**
 * pos is handed to RoomOnlineAdapter; newInstance maps a null position to -1.
 */
class OnlineVipFragment(var pos: Int = -1) : BaseFragment() {
    companion object {
        fun newInstance(pos: Int?) = OnlineVipFragment(pos ?: -1)
    }

    private val roomApi: RoomApi by lazy {
        RoomApi()
    }

    /**
     * Cursor taken from the latest response; only load-more sends it, while a refresh sends an
     * empty string instead.
     */
    var offset: String? = null
    lateinit var adapter: RoomOnlineAdapter

    /**
     * Called only on refresh with the first page's vip_list size and member_cnt plus
     * aristocracy_cnt, treating nulls as 0.
     */
    var flushData:((tVisitorCount: Int,tOnlineCount: Int)-> Unit)?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment starts with pos at its default of -1, so the saved value replaces
        // it here.
        savedInstanceState?.let { pos = it.getInt("pos", pos) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pos", pos)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_online_vip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<View>(R.id.fl_open_vip).setOnClickListener {
            // The other_info query parameter tags the opened page as reached from the online list.
            HiyaBase.openActivityByUrl(
                requireContext(),
                SchemeURIWrapper.addQueryParameterDecodeValue(
                    LiveConfig.getLiveConfig().vip_config?.vip_homepage_url,
                    "other_info",
                    "{\"from\":\"online_list\"}"
                )
            )
        }
        // getList reads adapter.data, so the adapter must be set up before the first getList call
        // below.
        adapter = RoomOnlineAdapter(requireContext(), pos, false, true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setOnBHRefreshListener(object :
            OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        getList(true)
    }

    fun getList(isRefresh: Boolean) {
        // The loading view appears only when no rows are shown yet, so refreshing a filled list
        // keeps its rows visible.
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        roomApi.liveOnlineUserList(RoomInstance.getInstance().roomId, if (isRefresh) "" else offset).mainThread().compose(bindUntilEvent())
            .subscribe({
                emptyView?.hideEmpty()
                offset = it?.offset
                // The 60dp bottom margin keeps the last rows clear of the banner, and it drops to
                // 0 when the banner is hidden.
                if ((it?.vip_level?:0) > 0) {
                    requireView().findViewById<View>(R.id.fl_open_vip).visibility = View.GONE
                    (requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                        UIUtils.dpToPx(0F)
                } else {
                    requireView().findViewById<View>(R.id.fl_open_vip).visibility = View.VISIBLE
                    (requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).layoutParams as FrameLayout.LayoutParams).bottomMargin =
                        UIUtils.dpToPx(60F)
                }
                if (isRefresh) {
                    val mainList: MutableList<MemberDataJson> = ArrayList<MemberDataJson>()
                    if (!it?.vip_list.isNullOrEmpty()) {
                        mainList.addAll(it?.vip_list!!)
                    }
                    // For example, 3 VIP entries with member_cnt 10 and aristocracy_cnt 2 report
                    // (3, 12).
                    flushData?.invoke(it?.vip_list?.size?:0,(it?.member_cnt?:0)+(it?.aristocracy_cnt?:0))
                    adapter.setData(mainList)
                    showEmpty()
                } else {
                    // removeMember updates adapter.data in place and strips repeats from vip_list,
                    // so a member seen again replaces their old row instead of appearing twice.
                    if (!it?.vip_list.isNullOrEmpty()) {
                        val mainList = adapter.data
                        removeMember(mainList, it!!)
                        adapter.addData(it.vip_list)
                    }
                }
                // A null response also counts as having no more pages. With 250 rows the footer
                // shows the top-200 notice, with 5 rows it shows nothing, and with 50 rows it
                // shows the plain no-more-data text.
                if (it?.more !=1) {
                    if (adapter.data.size >= 200) {
                        adapter.no_more_data = context?.getString(R.string.Only_show_the_top_200_here)
                    } else if (adapter.data.size < 7) {
                        adapter.no_more_data = ""
                    }else {
                        adapter.no_more_data = context?.getString(R.string.no_more_data)
                    }
                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                }else {
                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                }
            }) {
                // On failure the error is shown as a toast, the loader is hidden, and both refresh
                // and load-more finish with an error.
                ToastUtil.showLENGTH_LONG(it)
                emptyView?.hideEmpty()
                showError()
            }
    }
    /**
     * Ends the refresh animation and shows the empty placeholder only when the adapter holds no
     * rows.
     */
    private fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.fl_empty_vip).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.fl_empty_vip).visibility = View.VISIBLE
        }
    }

    private fun showError() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (!adapter.data.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.fl_empty_vip).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.fl_empty_vip).visibility = View.VISIBLE
        }
    }

    // Replaces members already shown with their new entries and drops them from the new page.
    fun removeMember(
        mainList: MutableList<MemberDataJson>,
        data: RoomOnlineDataJson,
    ) {
        // Going through an explicit iterator lets matched entries be removed from vip_list during
        // the loop, and break means only the first old row with that id is replaced.
        val iterator = data.vip_list.iterator()
        while (iterator.hasNext()) {
            val newMember = iterator.next()
            for (i in 0 until mainList.size) {
                val oldMember = mainList[i]
                if (oldMember?.member?.id == newMember?.member?.id) {
                    mainList[i] = newMember
                    iterator.remove()
                    break
                }
            }
        }
    }

    override fun isNeedLec(): View {
        return requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }

    override fun onResume() {
        super.onResume()
        // Logs a show event for vip_list each time the fragment resumes, not only on first
        // display.
        liveEvent(requireContext(),"show","vip_list")
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
