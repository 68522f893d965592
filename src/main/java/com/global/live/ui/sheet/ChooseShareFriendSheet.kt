/*
 * Shows a non-cancelable bottom sheet that lists friends and a group for sharing a post, loaded
 * page by page through PostApi.atList. It has two modes: a plain friend list, and a search keyed
 * by the search box text. The isSearch flag decides which loader the refresh layout's
 * pull-to-refresh and load-more call, and which one the empty view's retry calls. Each mode keeps
 * its own paging offset. Both loaders turn a response into FriendOrGroupJson rows, replacing the
 * adapter data on refresh and appending it on load-more. Change callbacks from the adapter are
 * passed up through notifyChange.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.post.FriendOrGroupJson
import com.global.base.json.post.PostJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostShareFriendAdapter
import com.global.live.widget.CleanableEditText
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

/**
 * from is used only as the "from" value of the show analytics event. notifyChange receives each
 * Long that the adapter reports.
 */
class ChooseShareFriendSheet(
    val activity: Activity,
    var data: PostJson,
    from: String = "icon",
    var notifyChange: ((Long) -> Unit)? = null
) : BaseBottomSheet(activity), View.OnClickListener {
    val postApi = PostApi()
    /**
     * Paging cursor for friend mode. It is reset to 0 on refresh, then replaced by the offset in
     * each response, or by 0 when the response has none.
     */
    var offset: Long = 0
    /**
     * Separate cursor for search mode, so a search page never continues from the friend list's
     * offset or the reverse.
     */
    var searchOffset: Long = 0
    var adapter: PostShareFriendAdapter? = null
    /**
     * Set to true only when search is tapped with non-empty text. It goes back to false when the
     * search box is cleared or when search is tapped while the box is empty.
     */
    var isSearch = false


    override fun isNeedLec(): View {
        return findViewById(R.id.refreshLayout)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_choose_at_friend
    }

    init {
        // The sheet does not close on back or outside taps. It closes only through tv_close or
        // tv_add, and onClick dismisses it for both.
        setCancelable(false)
        liveEvent(context, "show", "share_friend_list", HashMap<String, Any>().apply {
            put("from", from)
        })
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        // Clearing the search box returns the sheet to friend mode and reloads from the first
        // page.
        findViewById<CleanableEditText>(R.id.et_search).setClearListener({
            isSearch = false
            onFriendRefresh(true)
        })
        adapter = PostShareFriendAdapter(context, data).apply {

            // The adapter's callback forwards to the sheet's notifyChange, which may be null, so
            // the sheet can be built without a listener.
            this.notifyChange = {
                this@ChooseShareFriendSheet.notifyChange?.invoke(it)
            }
        }
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        // Both gestures are routed by isSearch. Refresh restarts the current mode at offset 0, and
        // load-more continues from that mode's stored offset.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(
            object : OnBHRefreshListener {
                override fun onRefresh() {
                    if (isSearch) {
                        onSearchRefresh(true)
                    } else {
                        onFriendRefresh(true)
                    }
                }

                override fun onLoadMore() {
                    if (isSearch) {
                        onSearchRefresh(false)
                    } else {
                        onFriendRefresh(false)
                    }
                }

            })
        // The friend list loads as soon as the sheet is built.
        onFriendRefresh(true)
        // Retrying from the empty or error view reloads the current mode from its first page.
        emptyView?.setOnRefreshClick {
            if (isSearch) {
                onSearchRefresh(true)
            } else {
                onFriendRefresh(true)
            }
        }

    }

    /**
     * With isRefresh true, this resets offset and replaces the adapter data. With false, it
     * appends the page that starts at the last returned offset. The loading view appears only when
     * the adapter is empty, so rows that are already shown stay visible during a refresh.
     */
    fun onFriendRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
            if (adapter?.getData().isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        // Passes null where onSearchRefresh passes the search text.
        postApi.atList(null, offset, "share")
            .mainThread()
            .subscribe({ json ->
                offset = json.offset ?: 0
                if (isRefresh) {
                    // Each list entry becomes a type 0 row. A group, if the response has one, is
                    // added last as a single type 1 row that carries family. For example, three
                    // friends plus a group give four rows.
                    adapter?.setData(mutableListOf<FriendOrGroupJson>().apply {
                        json.list?.forEach {
                            this.add(FriendOrGroupJson(it, null, null, 0))
                        }
                        json.group?.let {
                            this.add(FriendOrGroupJson(null, it, json.family, 1))
                        }
                    })
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    // The page counts as empty only when it has no list entries and no group. A
                    // response that holds just a group still hides the empty view.
                    if (json.list.isNullOrEmpty() && json.group == null) {
                        emptyView?.showEmpty(this.resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                    } else {
                        emptyView?.hideEmpty()
                    }
                } else {
                    adapter?.addData(mutableListOf<FriendOrGroupJson>().apply {
                        json.list?.forEach {
                            this.add(FriendOrGroupJson(it, null, null, 0))
                        }
                        json.group?.let {
                            this.add(FriendOrGroupJson(null, it, json.family, 1))
                        }
                    })
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
                // Load-more follows each response's more flag, and a null flag turns load-more
                // off.
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(json.more ?: false)

            }, { throwable ->
                ToastUtil.showLENGTH_SHORT(throwable)
                // On failure, this stops whichever animation the request started. The error view
                // replaces the list only when there are no rows. Otherwise the old rows stay under
                // the toast.
                if (isRefresh) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
                if (adapter?.getData().isNullOrEmpty()) {
                    emptyView?.showError()
                }
            })
    }

    /**
     * Works like onFriendRefresh but uses searchOffset. The query text is read from the search box
     * on every call, including each load-more.
     */
    fun onSearchRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            searchOffset = 0
            if (adapter?.getData().isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        postApi.atList(findViewById<CleanableEditText>(R.id.et_search).getText().toString(), searchOffset, "share")
            .mainThread()
            .subscribe({ json ->
                searchOffset = json.offset ?: 0
                if (isRefresh) {
                    adapter?.setData(mutableListOf<FriendOrGroupJson>().apply {
                        json.list?.forEach {
                            this.add(FriendOrGroupJson(it, null, null, 0))
                        }
                        json.group?.let {
                            this.add(FriendOrGroupJson(null, it, json.family, 1))
                        }
                    })
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    if (json.list.isNullOrEmpty() && json.group == null) {
                        emptyView?.showEmpty(this.resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                        // Only a refreshed search is logged, with result 0 for an empty page and 1
                        // otherwise. Load-more pages are not logged.
                        liveEvent(mActivity, "click", "share_search", HashMap<String, Any>().apply {
                            put("result", 0)
                        })
                    } else {
                        emptyView?.hideEmpty()
                        liveEvent(mActivity, "click", "share_search", HashMap<String, Any>().apply {
                            put("result", 1)
                        })
                    }
                } else {
                    adapter?.addData(mutableListOf<FriendOrGroupJson>().apply {
                        json.list?.forEach {
                            this.add(FriendOrGroupJson(it, null, null, 0))
                        }
                        json.group?.let {
                            this.add(FriendOrGroupJson(null, it, json.family, 1))
                        }
                    })
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(json.more ?: false)

            }, { throwable ->
                ToastUtil.showLENGTH_SHORT(throwable)
                if (isRefresh) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
                if (adapter?.getData().isNullOrEmpty()) {
                    emptyView?.showError()
                }
            })
    }

    /**
     * tv_add and tv_close both only dismiss the sheet. Tapping search while the box is empty falls
     * back to the friend list instead of sending an empty query.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_add)) {
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tv_close)) {
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tv_search)) {
            if (findViewById<CleanableEditText>(R.id.et_search).getText().isNullOrEmpty()) {
                isSearch = false
                onFriendRefresh(true)
            } else {
                isSearch = true
                onSearchRefresh(true)
            }
        }
    }
}
