/*
 * Shows one family's rooms in a pull-to-refresh list, loading pages from FamilyApi.homepage for
 * the family_id that newInstance stores in the arguments and onViewCreated reads back.
 * Pull-to-refresh, load-more and the empty view's retry button all call getData. getData either
 * replaces or extends the adapter's data, keeps the paging offset, and then sets the load-more
 * footer and the empty view. When the hosting context implements LoadingCallback, it is told when
 * a refresh starts, when data arrives and when a refresh fails.
 */
package com.global.live.ui.family

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.ext.mainThread
import com.global.base.json.family.FamilHomeDataJson
import com.global.base.json.family.FamilHomeItemJson
import com.global.base.utils.ToastUtil
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.live.activity.RoomsList1Adapter
import com.global.live.ui.post.RefreshCallback
import kotlinx.android.synthetic.main.fragment_topic_fend.*

class FamilyRoomFragment() : BaseFragment() {
    // True when the first visible row is at position 0, or -1 when nothing is shown; false before
    // the list and its layout manager exist.
    fun isRefresh(): Boolean {
        val recyclerView = refreshLayout?.recyclerView
        val linearLayoutManager = (if (refreshLayout != null && recyclerView != null) recyclerView.layoutManager else null) ?: return false
        return (linearLayoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < 1
    }

    var family_id : Long? = 0
    var adapter: RoomsList1Adapter? = null
    // The setter only reaches empty_view once the view exists, so onViewCreated applies a value
    // that was set earlier.
    var minHeight : Int = 0
        set(value) {
            field = value
            empty_view?.layoutParams?.height = value
            empty_view?.requestLayout()
        }

    companion object {
        /**
         * A null id is stored as 0.
         */
        fun newInstance(family_id: Long?): FamilyRoomFragment {
            val fragment = FamilyRoomFragment()
            val args=Bundle()
            args?.putLong("family_id",family_id?:0)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_topic_fend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when no arguments were passed.
        family_id =arguments?.getLong("family_id",0) ?: 0
        adapter = RoomsList1Adapter(requireContext())
        adapter?.from = "family_list_room"
        refreshLayout.setAdapter(adapter as HeaderAdapter<FamilHomeItemJson>?)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout?.setOnBHRefreshListener(object :OnBHRefreshListener{
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        empty_view?.setOnRefreshClick { getData(true) }
        // Reapplies a minHeight that was set before the view was created.
        if (minHeight>0){
            empty_view?.layoutParams?.height = minHeight
            empty_view?.requestLayout()
        }
        //获取rv的高度
        refreshLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes this run once, fixing the list's height at the
                // refresh layout's first measured height.
                refreshLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                refreshLayout.recyclerView.layoutParams.height =refreshLayout.measuredHeight
                refreshLayout.recyclerView.requestLayout()
            }
        })
    }


    // A refresh sends a null offset to request the first page. Load-more sends the offset from the
    // previous response.
    fun getData(isRefresh: Boolean) {
        // The full-screen loading state appears only while the list has nothing to show, so a list
        // that is already filled stays visible.
        if (adapter == null || adapter?.data == null || adapter?.data?.isEmpty()==true) {
            emptyViewScrollView?.visibility = View.VISIBLE
            empty_view?.showLoading()
        }
        (context as? LoadingCallback)?.takeIf { isRefresh }?.loading()
        familyApi
            .homepage(family_id, if (isRefresh) null else offset,0).mainThread()
            .compose(bindUntilEvent())
            .subscribe({ familHomeDataJson: FamilHomeDataJson ->
                offset = familHomeDataJson?.offset
                // A refresh scrolls to the top and replaces the data, while load-more appends the
                // new items to the existing list.
                if (isRefresh) {
                    (context as? LoadingCallback)?.setData(familHomeDataJson)
                    refreshLayout.MoveToPosition(0)
                    adapter?.setData(familHomeDataJson.list)
                } else {
                    familHomeDataJson.list?.let {
                        adapter?.data?.addAll(it)
                    }
                }
                // Paging continues only when the server reports more and at least 8 items are
                // loaded; for example, more=true with 5 items ends paging.
                if (familHomeDataJson?.more == true) {
                    if ((adapter?.data?.size ?: 0) >= 8) {
                        refreshLayout?.finishLoadMore()
                    } else {
                        finishLoadMoreWithNoMoreData()
                    }
                } else {
                    finishLoadMoreWithNoMoreData()
                }
                // Runs after every successful response, so an empty first page shows the empty
                // message.
                showEmpty()
            }, {
                showError()
                ToastUtil.showLENGTH_SHORT(it)
                (context as? LoadingCallback)?.takeIf { isRefresh }?.loadError(it)
            } )
    }

    // Null until the first response arrives, so the first request always has no offset.
    var offset: Long? = null
    val familyApi: FamilyApi = FamilyApi()

    // Hides the empty view when rows exist; otherwise shows the no-members text and image.
    fun showEmpty() {
        if (adapter?.data?.isNotEmpty() == true) {
            emptyViewScrollView.visibility = View.GONE
            empty_view?.hideEmpty()
        } else {
            empty_view?.showEmpty(getString(R.string.No_one_in_family),R.drawable.ic_empty_no_data_notifications)
        }
    }

    // Ends the activity's refresh and marks load-more as failed. Rows that are already loaded stay
    // visible, and the error view appears only when the list is empty.
    fun showError() {
        (activity as? RefreshCallback)?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (adapter?.data?.isNotEmpty() == true) {
            emptyViewScrollView?.visibility = View.GONE
            empty_view?.hideEmpty()
        } else {
            empty_view?.showError()
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter is non-null only after onViewCreated, so the host reloads only once the view
        // has been set up.
        if (adapter != null && context != null && context is LoadingCallback) {
            (context as LoadingCallback).getData()
        }
    }


    fun onRefresh() {
        // Fetches only when the list is empty and emptyView's state is not 1.
        if (emptyView?.state != 1 && (adapter == null || adapter?.data == null || adapter?.data?.isEmpty()!! )) {
            getData(true)
        }
    }

    // With fewer than 4 items the footer text is blank; for example, 3 rooms show no "no more
    // data" line.
    fun finishLoadMoreWithNoMoreData(){
        if ((adapter?.data?.size ?: 0) < 4) {
            adapter?.no_more_data = ""
        } else {
            adapter?.no_more_data = getString(R.string.no_more_data)
        }
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }
}
