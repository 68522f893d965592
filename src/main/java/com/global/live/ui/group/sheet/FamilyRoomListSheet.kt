/*
 * Shows a family's rooms in a tall bottom sheet and loads them page by page from
 * FamilyApi.homepage. The first page is requested when the sheet is attached to a window. The
 * refresh layout's pull-to-refresh and load-more gestures, and the empty view's retry, also call
 * getList. offset carries the cursor from one response to the next request. showEmpty, showError
 * and finishLoadMoreWithNoMoreData set the refresh layout and the empty view to match the
 * adapter's rows.
 */
package com.global.live.ui.group.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.group.adapter.FamilyRoomAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class FamilyRoomListSheet : BaseBottomSheet, View.OnClickListener {

    /**
     * Cursor from the last successful response. Refresh requests send null instead, so they
     * restart from the first page.
     */
    var offset: Long? = null
    var family_id: Long? = null

    val familyApi: FamilyApi = FamilyApi()

    var adapter: FamilyRoomAdapter? = null

    constructor(activity: Activity, family_id: Long? = null) : super(activity) {
        this.family_id = family_id
        adapter = FamilyRoomAdapter(context)
        adapter?.from = "group_chat_list"
        // The sheet fills the screen height minus 92dp.
        mSheetDialog?.layoutParams?.height =
            UIUtils.getScreenHeight() - UIUtils.dpToPx(92.0f)
        getEmptyView()?.setOnRefreshClick {
            getList(
                true
            )
        }
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setOnBHRefreshListener(object :
            OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_family_room_list
    override fun isNeedLec(): View? = findViewById(R.id.refreshLayout)


    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v === findViewById<ImageView>(R.id.iv_sheet_close)) {
                dismiss()
            }
        }
    }

    fun getList(isRefresh: Boolean) {
        // The full-sheet loading state shows only while the list has no rows, so refreshes and
        // page loads keep existing rows visible.
        if (adapter?.getData()?.isNotEmpty() != true) {
            getEmptyView()?.showLoading()
        }
        familyApi.homepage(family_id, if (isRefresh) null else offset, 0L)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                {
                    this.offset = it?.offset
                    if (isRefresh) {
                        // A refresh scrolls to the top and replaces the rows; a page load appends
                        // them.
                        findViewById<BaseSmartRefreshLayout?>(R.id.refreshLayout)?.MoveToPosition(0)
                        adapter?.setData(it?.list)
                    } else {
                        adapter?.addData(it?.list)
                    }
                    // Load more stays open only when the server reports more and the list holds at
                    // least 8 rows. For example, a first page of 5 rows with more = true still
                    // ends paging.
                    if (it?.more == true) {
                        if ((adapter?.getData()?.size ?: 0) >= 8) {
                            findViewById<BaseSmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadMore()
                        } else {
                            finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        finishLoadMoreWithNoMoreData()
                    }
                    showEmpty()
                }
            ) {
                showError()
            }

    }

    /**
     * Each attach to a window reloads the list from the first page.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getList(true)
    }

    private fun showEmpty() {
        findViewById<BaseSmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
        if (adapter?.getData()?.isNotEmpty() == true) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showEmpty()
        }
    }

    private fun showError() {
        findViewById<BaseSmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh()
        // Both refresh and load-more are ended so neither spinner keeps running. Existing rows
        // stay shown, and the error state appears only over an empty list.
        findViewById<BaseSmartRefreshLayout?>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (adapter?.getData()?.isNotEmpty() == true) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showError()
        }
    }

    fun finishLoadMoreWithNoMoreData() {
        // With fewer than 4 rows the footer text is blank, so 3 rows show no end-of-list message;
        // 4 or more rows show the no_more_data string.
        if ((adapter?.getData()?.size ?: 0) < 4) {
            adapter?.setNo_more_data("")
        } else {
            adapter?.setNo_more_data(mActivity.getString(R.string.no_more_data))
        }
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
    }
}
