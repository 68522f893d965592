/*
 * Shows a paged list of visitors loaded with userApi.myVisitors into a VisitedMemberAdapter held
 * by the refresh layout. The first load, pull-to-refresh and the empty view's retry all call
 * getList(true), which sends no cursor and replaces the adapter's data. Load-more calls
 * getList(false), which sends the saved nextcb cursor and appends. Each response updates nextcb,
 * the adapter's VIP flag and its per-user visibility map, then ends the refresh or load animation.
 * mid is sent with every request and is set through newInstance.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.global.base.ext.mainThread
import com.global.base.json.VisitorsJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.me.adapter.VisitedMemberAdapter

import kotlinx.android.synthetic.main.fragment_me_see.*

class MeSeeFragment : BaseFragment(), View.OnClickListener {

    // Created in onViewCreated, so it is null until then and every use goes through ?.
    var adapter: VisitedMemberAdapter? = null
    val userApi = UserApi()
    // Member id sent with every myVisitors request; only newInstance assigns it.
    var mid: Long? = null
    // Paging cursor from the latest response; sent only on load-more, since refresh passes null to
    // start from the first page.
    var nextcb: String? = null
    var offset: Int? = null
    var isFirst = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_me_see, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                // Load-more is enabled again on each refresh, so paging can restart after a
                // previous last page.
                refreshLayout?.setEnableLoadMore(true)
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        // The adapter must exist before setAdapter and before the first getList, which writes its
        // fields.
        adapter = VisitedMemberAdapter(requireContext())
        adapter?.useType = 1

        refreshLayout?.setAdapter(adapter as RecyclerView.Adapter<*>)
        emptyView?.setOnRefreshClick {
            getList(true)
        }
        getList(true)
    }

    override fun isNeedLec(): View? = fl_fresh

    fun getList(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
        }
        isFirst = false
        userApi.myVisitors(
            if (isRefresh) null else nextcb, mid, 1
        )
            .mainThread().subscribe({ json: VisitorsJson? ->
                if (view == null) return@subscribe
                // True only when is_visible is exactly true; a null json or a null field gives
                // false.
                adapter?.isVip = json?.is_visible == true
                nextcb = json?.nextcb
                if (isRefresh) {
                    // A refresh replaces the whole map, and falls back to an empty map when the
                    // response has none.
                    adapter?.isVisibleMap =
                        json?.stealth_map?.toMutableMap() ?: mutableMapOf()
                    adapter?.setData(json?.list)
                    // A null json or a null list counts as no data, so the empty state is shown.
                    val isData = json?.list?.isNotEmpty() == true
                    if (isData) {
                        emptyView?.hideEmpty()
                    } else emptyView?.showEmpty(
                        resources.getString(R.string.Hiya_vip_no_interested),
                        R.drawable.ic_empty_no_data_notifications
                    )
                } else {
                    // Load-more merges the new entries, so a user id that appears again takes the
                    // newer value.
                    json?.stealth_map?.forEach { (userId, isOpen) ->
                        adapter?.isVisibleMap?.put(userId, isOpen)
                    }
                    adapter?.addData(json?.list)
                }
                offset = json?.offset
                if (isRefresh) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                // Only an explicit false ends paging; a null json or a null more flag leaves
                // loading enabled.
                if (json?.more == false) {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else refreshLayout?.finishLoadMore()
            }, { tr: Throwable ->
                ToastUtil.showLENGTH_SHORT(tr)
                if (isRefresh) {
                    refreshLayout?.finishRefresh()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                // On failure the error view appears only when nothing is loaded; items already in
                // the list stay visible.
                val isEmpty = adapter?.data?.isEmpty() == true
                if (isEmpty) {
                    emptyView?.showError()
                } else emptyView?.hideEmpty()
            })
    }

    override fun onResume() {
        super.onResume()
        // Logs the show event on every resume, not only the first.
        requireContext().liveEvent("show", "my_seen")
    }

    companion object {
        /**
         * Use this factory so that mid is set before the fragment is attached.
         */
        fun newInstance(mid: Long?): MeSeeFragment {
            val fragment = MeSeeFragment()
            fragment.mid = mid
            return fragment
        }
    }

    override fun onClick(v: View) {
    }
}
