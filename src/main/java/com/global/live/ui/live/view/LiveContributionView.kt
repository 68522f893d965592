/*
 * Shows a paged contribution ranking for the current room, with the viewer's own rank in a
 * separate row. Construction inflates the layout and wires load-more and the empty view's retry to
 * getList. It then fetches the first page immediately. getList pages with a stored offset cursor.
 * On a refresh it moves the first three entries into the adapter's top slots and puts a marker
 * item in front of the rest; on load-more it appends the page. Each response then updates the
 * footer text and the empty or error state.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.MemberDataJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.LiveContributionAdapter
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.utils.NumberUtils
import kotlinx.android.synthetic.main.layout_live_contribution_list.view.*
import org.greenrobot.eventbus.EventBus

class LiveContributionView(context: Context, val type: Int) : FrameLayout(context) {

    var adapter: LiveContributionAdapter
    private val roomApi: RoomApi by lazy {
        RoomApi()
    }

    init {
        View.inflate(context, R.layout.layout_live_contribution_list, this)
        adapter = LiveContributionAdapter(context)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        // Retrying from the empty view always restarts from the first page.
        emptyView.setOnRefreshClick { getList(true) }
        getList(true)
        ll_my_rank.setOnClickListener {
            // Posts the signed-in member id, or 0 when there is none.
            EventBus.getDefault().post(ClickUserEvent(HiyaBase.getMid() ?: 0, "contribution"))
        }
    }

    /**
     * Cursor taken from the last response and sent back on load-more. A refresh ignores it by
     * sending "" rather than clearing it. It is null until the first response arrives.
     */
    var offset: String? = null
    fun getList(isRefresh: Boolean) {
        val data = adapter.getData()
        // The loading spinner appears only when nothing is listed yet, so load-more on a filled
        // list does not cover the rows.
        if (data.isEmpty()) {
            emptyView?.showLoading()
        }
        roomApi
                .liveContributionList(RoomInstance.getInstance().roomId, if (isRefresh) "" else offset, type)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .subscribe({
                    // Overwritten on every success, even with null.
                    offset = it?.offset
                    if (isRefresh) {
                        setMyRank(it?.my_rank)
                        val newData = arrayListOf<MemberDataJson>()
                        val array = it?.list
                        val size = array?.size ?: 0
                        // Up to three leading entries go into top1..top3 and are not part of the
                        // list data; one MemberDataJson built from 1000 is put first instead.
                        // Example: 5 entries fill top1..top3 from indices 0..2, and the list
                        // becomes [marker, entry 3, entry 4]. With 0 entries the top slots keep
                        // their earlier values and the list is emptied.
                        if (size == 1) {
                            adapter.top1Data = array?.get(0)
                            newData.add(MemberDataJson(null, null, null, null, null, null, null, null, null, 1000))
                        } else if (size == 2) {
                            adapter.top1Data = array?.get(0)
                            adapter.top2Data = array?.get(1)
                            newData.add(MemberDataJson(null, null, null, null, null, null, null, null, null, 1000))
                        } else if (size == 3) {
                            adapter.top1Data = array?.get(0)
                            adapter.top2Data = array?.get(1)
                            adapter.top3Data = array?.get(2)
                            newData.add(MemberDataJson(null, null, null, null, null, null, null, null, null, 1000))
                        } else if (size > 3) {
                            adapter.top1Data = array?.get(0)
                            adapter.top2Data = array?.get(1)
                            adapter.top3Data = array?.get(2)
                            newData.add(MemberDataJson(null, null, null, null, null, null, null, null, null, 1000))
                            newData.addAll(array!!.subList(3, array.size))
                        }
                        adapter.setData(newData)
                    } else {
                        // Later pages are appended as they come, without the top-three split.
                        adapter.addData(it?.list)
                    }
                    // Only more == 1 keeps load-more open; any other value, or a null response,
                    // ends paging.
                    if (it?.more == 1) {
                        refreshLayout?.finishLoadMore()
                    } else {
                        val count = adapter.getData().size
                        // The count includes the marker row. Fewer than 6 rows leaves the footer
                        // blank; 6 or more shows the no-more-data text. Example: a refresh
                        // returning 4 entries gives marker plus 1 row, which is 2, so the footer
                        // is blank.
                        if (count >= 99) {
                            adapter.setNo_more_data(this.context.getString(R.string.no_more_data))
                        } else if (count < 6) {
                            adapter.setNo_more_data("")
                        } else {
                            adapter.setNo_more_data(this.context.getString(R.string.no_more_data))
                        }
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    }
                    showEmpty()
                }, {
                    ToastUtil.showLENGTH_LONG(it)
                    showError()
                })
    }

    /**
     * Ends the refresh animation, then hides the empty view if any row exists. After a refresh
     * with 1 to 3 entries, the marker row alone keeps the empty message hidden.
     */
    private fun showEmpty() {
        refreshLayout.finishRefresh()
        adapter.getData()?.let {
            if (it.isNotEmpty()) {
                emptyView.hideEmpty()
                return
            }
        }
        emptyView.showEmpty(context.getString(R.string.There_is_no_ranking_for_the_time_being), R.drawable.ic_empty_no_data_notifications)
    }

    /**
     * Also marks load-more as failed. Rows already shown stay visible; the error page appears only
     * when the list is empty.
     */
    private fun showError() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadmoreWithError()
        adapter.getData()?.let {
            if (it.isNotEmpty()) {
                emptyView.hideEmpty()
                return
            }
        }
        emptyView.showError()
    }

    fun setMyRank(my_rank: MemberDataJson?) {

        // A null rank hides the whole row.
        if (my_rank != null) {
            ll_my_rank.visibility = View.VISIBLE
            avatar_view.setAvatar(my_rank.member)
            tv_nick.text = my_rank.member?.name
            my_rank.contribution?.let {
                // A null or non-positive contribution shows "0"; positive values are formatted by
                // NumberUtils.getTwoStepStr.
                if (it > 0) {
                    tv_gold.text = NumberUtils.getTwoStepStr(it.toDouble())
                } else {
                    tv_gold.text = "0"
                }
            } ?: let {
                tv_gold.text = "0"
            }
            my_rank.rank?.let {
                tv_index.visibility = View.VISIBLE
                // A rank of 0 or above 99 shows "99+". A null rank leaves tv_index's text and
                // visibility as they were.
                if (it == 0 || it > 99) {
                    tv_index.text = "99+"
                } else {
                    tv_index.text = my_rank.rank.toString()
                }
            }
        } else {
            ll_my_rank.visibility = View.GONE
        }
    }

}
