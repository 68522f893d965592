/*
 * Bottom sheet that lists the users who sent gifts to a post, loaded page by page from
 * PostApi.giftUserList with the post's fid and an offset returned by the server. init wires the
 * close button, the adapter, the refresh and load-more listeners, and the empty-view retry to
 * getList. onAttachedToWindow starts the first load. getList replaces the rows on refresh or
 * appends them on load-more, ends load-more either normally or with a no-more-data footer, and
 * updates the empty view, while failures go to showError. The offset field carries the paging
 * position between calls.
 */
package com.global.live.ui.post.sheet

import android.app.Activity
import android.view.View
import android.view.View.OnClickListener
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.GiftUserDataJson
import com.global.base.json.post.PostJson
import com.global.base.utils.UIUtils
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostGiftAdapter
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

/**
 * 动态礼物列表sheet界面
 */

class PostGiftListSheet(val activity: Activity, val postJson: PostJson? = null) : BaseBottomSheet(activity), OnClickListener {

    val postApi = PostApi()
    /**
     * Paging cursor from the last successful response, and only load-more requests send it.
     */
    var offset: Long? = null
    var adapter: PostGiftAdapter? = null

    init {
        findViewById<RtlImageView>(R.id.iv_sheet_close).setOnClickListener(this)
        adapter = PostGiftAdapter(activity)
        adapter?.postJson = postJson
        // Sets the sheet height to the screen width.
        mSheetDialog?.layoutParams?.height = UIUtils.getScreenWidth()
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.setAdapter(adapter)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        // Retry from the empty view starts again from the first page.
        getEmptyView()?.setOnRefreshClick { getList(true) }
    }

    override fun getLayoutResId() = R.layout.sheet_post_gift_list

    override fun onClick(v: View?) {
        if (v == findViewById<RtlImageView>(R.id.iv_sheet_close)) {
            dismiss()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach to a window reloads from the first page.
        getList(true)
    }


    /**
     * 获取默认列表
     *
     * @param isRefresh true:刷新，false:加载更多
     */
    fun getList(isRefresh: Boolean) {
        // The loading state is shown only when there are no rows yet, so a refresh over existing
        // rows leaves them visible.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        // A refresh sends a null offset so the list starts from the beginning, and load-more sends
        // the stored offset.
        postApi.giftUserList(postJson?.fid, if (isRefresh) null else offset).mainThread().compose(bindUntilEvent())
            .progressSubscribe({ json: GiftUserDataJson? ->
                offset = json?.offset
                if (isRefresh) {
                    // Scrolls back to the top before the rows are replaced.
                    findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.MoveToPosition(0)
                    adapter?.setData(json?.gift_user_list)
                } else {
                    adapter?.addData(json?.gift_user_list)
                }
                // The server's more flag keeps paging open only when at least 8 rows are loaded.
                // For example, more=true with 10 rows calls finishLoadMore, but more=true with 5
                // rows is handled as no more data.
                if (json?.more == true) {
                    if ((adapter?.data?.size
                            ?: 0) >= 8
                    ) findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore() else {
                        finishLoadMoreWithNoMoreData()
                    }
                } else finishLoadMoreWithNoMoreData()
                // Also ends the refresh animation and picks the empty or content state.
                showEmpty()
            }) {
                // Error callback of progressSubscribe.
                showError()
            }
    }

    /**
     * 显示空页面
     */
    private fun showEmpty() {
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // Comparing to true makes a null adapter or null data count as no rows.
        val isData = adapter?.data?.isNotEmpty() == true
        if (isData) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty()
        }
    }

    /**
     * 显示错误页面
     */
    private fun showError() {
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        // Ends both the refresh and the load-more states, because either request may have failed.
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        val isData = adapter?.data?.isNotEmpty() == true
        if (isData) {
            emptyView?.hideEmpty()
        } else {
            // The error page is shown only when no rows exist, and rows that are already loaded
            // stay visible.
            emptyView?.showError()
        }
    }

    /**
     * 没有更多数据
     */
    fun finishLoadMoreWithNoMoreData() {
        val count = adapter?.data?.size ?: 0
        // The footer text depends on the row count: with 3 rows it is empty, and with 4 or more it
        // is the localized no-more-data string.
        if (count < 4) {
            adapter?.setNo_more_data("")
        } else {
            adapter?.setNo_more_data(mActivity.getString(R.string.no_more_data))
        }
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
    }

    override fun isNeedLec(): View {
        return findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }
}
