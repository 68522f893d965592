/*
 * Shows a bottom sheet of members that the user can pick for @-mentions, and returns the picked
 * list through finishLister when the add button is tapped. The plain friend list and a keyword
 * search are two paged sources that feed one adapter, each with its own cursor (offset and
 * searchOffset). isSearch decides which source pull-to-refresh, load-more and the empty view's
 * retry button call. A refresh starts from cursor 0 and replaces the adapter data, while load-more
 * appends and stays enabled only while the server reports more. Analytics events tagged with from
 * are sent when the sheet shows, when search is clicked and on each first page of search results.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostAtFriendAdapter
import com.global.live.widget.CleanableEditText
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class ChooseAtFriendSheet(
    val activity: Activity,
    selectList: java.util.ArrayList<MemberJson>? = null,
    var from: String = "post_edit"
) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Gets the adapter's selected members when the add button is tapped, just before the sheet
     * closes, or an empty list if there is no adapter.
     */
    var finishLister: ((java.util.ArrayList<MemberJson>) -> Unit)? = null
    // 当前没有点完成按钮情况下隐藏流程
    var dismissListener: (()-> Unit)? = null
    var adapter: PostAtFriendAdapter? = null
    /**
     * Paging cursor for the friend list; set to 0 on refresh and replaced by the server's offset
     * (0 when absent) after each successful page.
     */
    var offset = 0L

    val postApi = PostApi()

    /**
     * Decides which source pull-to-refresh, load-more and the retry button use. The search
     * button and the clear button change it.
     */
    var isSearch = false

    /**
     * Same cursor as offset but for search results; the two never share a value.
     */
    var searchOffset = 0L

    init {
        val ext = HashMap<String, Any>()
        ext["from"] = from
        liveEvent(mActivity, "show", "friend_list", ext)
        // Back presses and outside touches do not cancel the sheet, so the buttons below are the
        // way out.
        setCancelable(false)
        val mTvClose: TextView = findViewById(R.id.tv_close)
        mTvClose.setOnClickListener(this)
        val mTvAdd: TextView = findViewById(R.id.tv_add)
        mTvAdd.setOnClickListener(this)
        val mTvSearch: TextView = findViewById(R.id.tv_search)
        mTvSearch.setOnClickListener(this)
        val etSearch: CleanableEditText = findViewById(R.id.et_search)
        // Clearing the box leaves search mode and reloads the friend list from the first page.
        etSearch.setClearListener {
            isSearch = false
            onFriendRefresh(true)
        }
        // The adapter gets its own list filled from selectList, so changes to that list do not
        // land in the caller's list object.
        val selectFriends: java.util.ArrayList<MemberJson> = java.util.ArrayList()
        selectList?.let {
            selectFriends.addAll(it)
        }
        adapter = PostAtFriendAdapter(context, selectFriends)
        val refreshLayout: BaseSmartRefreshLoadLayout = findViewById(R.id.refreshLayout)
        refreshLayout.setAdapter(adapter)
        refreshLayout.setOnBHRefreshListener(object :OnBHRefreshListener{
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

        // First page of the friend list, loaded as soon as the sheet is built.
        onFriendRefresh(true)
        emptyView?.setOnRefreshClick {
            if (isSearch) {
                onSearchRefresh(true)
            } else {
                onFriendRefresh(true)
            }
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_choose_at_friend
    }

    /**
     * Loads one page of the friend list; on refresh the loading view shows only when the adapter
     * is empty, so rows already shown stay visible during a pull-to-refresh.
     */
    fun onFriendRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        postApi.atList(offset = offset, type = "publish").mainThread().subscribe({
            val refreshLayout: BaseSmartRefreshLoadLayout = findViewById(R.id.refreshLayout)
            offset = it.offset ?: 0
            if (isRefresh) {
                // A refresh passes the response id to the adapter and swaps in the whole list, and
                // the empty view depends only on this first page.
                adapter?.searchId = it.id ?: 0
                adapter?.data = it.list
                refreshLayout.finishRefresh()
                if (it.list.isNullOrEmpty()) {
                    emptyView?.showEmpty(resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                } else {
                    emptyView?.hideEmpty()
                }
            } else {
                adapter?.addData(it.list)
                refreshLayout.finishLoadMore()
            }
            // A missing more flag counts as false and turns load-more off.
            refreshLayout.setEnableLoadMore(it.more ?: false)
        }, {
            ToastUtil.showLENGTH_SHORT(it)
            val refreshLayout: BaseSmartRefreshLoadLayout = findViewById(R.id.refreshLayout)
            if (isRefresh) {
                refreshLayout.finishRefresh()
            } else {
                refreshLayout.finishLoadMore()
            }
            // The error view appears only when nothing is shown; a failed load-more over existing
            // rows only shows a toast.
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showError()
            }
        })
    }

    /**
     * Pages through search results like onFriendRefresh, but the box text is read on every call,
     * so load-more sends whatever is typed then, not necessarily the keyword of the first page.
     */
    fun onSearchRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            searchOffset = 0
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        val mEtSearch: CleanableEditText = findViewById(R.id.et_search)
        postApi.atList(mEtSearch.text.toString(), searchOffset, "publish")
            .mainThread().subscribe({
                val refreshLayout: BaseSmartRefreshLoadLayout = findViewById(R.id.refreshLayout)
                searchOffset = it.offset ?: 0
                if (isRefresh) {
                    adapter?.searchId = it.id ?: 0
                    adapter?.data = it.list
                    refreshLayout.finishRefresh()
                    if (it.list.isNullOrEmpty()) {
                        emptyView?.showEmpty(
                            resources.getString(R.string.empty),
                            R.drawable.ic_empty_no_data_notifications
                        )
                        // search_success is sent only for a first page, with result 0 for no hits
                        // and 1 otherwise.
                        val ext = HashMap<String, Any>()
                        ext["from"] = from
                        ext["result"] = 0
                        liveEvent(mActivity, "click", "search_success", ext)
                    } else {
                        emptyView?.hideEmpty()
                        val ext = HashMap<String, Any>()
                        ext["from"] = from
                        ext["result"] = 1
                        liveEvent(mActivity, "click", "search_success", ext)
                    }
                } else {
                    adapter?.addData(it.list)
                    refreshLayout.finishLoadMore()
                }
                // As in the friend list, a missing more flag disables load-more.
                refreshLayout.setEnableLoadMore(it.more ?: false)
            }, {
                ToastUtil.showLENGTH_SHORT(it)
                val refreshLayout: BaseSmartRefreshLoadLayout = findViewById(R.id.refreshLayout)
                if (isRefresh) {
                    refreshLayout.finishRefresh()
                } else {
                    refreshLayout.finishLoadMore()
                }
                if (adapter?.data.isNullOrEmpty()) {
                    emptyView?.showError()
                }
            })
    }

    /**
     * Each click looks the buttons up again and compares them by identity with the clicked view.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_add)) {
            // The selection is delivered first and the sheet is dismissed afterwards.
            finishLister?.invoke(adapter?.selectAtFriend ?: ArrayList())
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tv_close)) {
            // The close path dismisses first and then calls dismissListener; the add path never
            // calls it.
            dismiss()
            dismissListener?.invoke()
        } else if (v == findViewById<TextView>(R.id.tv_search)) {
            val mEtSearch: CleanableEditText = findViewById(R.id.et_search)
            // A blank box turns the search button into a friend-list refresh; for example, empty
            // text sets isSearch to false and reloads from offset 0.
            isSearch = mEtSearch.text?.isNotEmpty() == true
            if (isSearch) {
                onSearchRefresh(true)
            } else {
                onFriendRefresh(true)
            }
            val ext = HashMap<String, Any>()
            ext["from"] = from
            liveEvent(mActivity, "click", "friend_search", ext)
        }
    }

    /**
     * Returns the refresh layout to the base sheet.
     */
    override fun isNeedLec(): View {
        return findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }
}
