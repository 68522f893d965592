/*
 * Shows a bottom sheet of rooms that are loaded page by page from BaseLiveApi.followList and
 * flattened into one adapter list. Attaching to the window, pull-to-refresh and the empty view's
 * retry all call getList(true), which restarts from the first page. Load-more calls
 * getList(false), which sends back the offset and typ cursor from the previous response. Each
 * request ends in showEmpty or showError, which close the refresh state and switch the empty view
 * on or off based on what the adapter holds.
 */
package com.global.base.home.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.home.InTheRoomAdapter
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_in_the_room.view.*

@SuppressLint("ViewConstructor")
class InTheRoomSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {
    val baseLiveApi by lazy { BaseLiveApi() }
    // Cursor from the last successful response, sent only on load-more. A refresh sends null for
    // both so the server starts over.
    var offset: Long? = null
    var typ: Int? = null
    // The adapter's callback closes the sheet.
    var adapter: InTheRoomAdapter? = InTheRoomAdapter(context) {
        dismiss()
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_in_the_room


    init {
        // The sheet is 200dp shorter than the screen. With density 3 on a 2000px-high screen, that
        // is 2000 - 600 = 1400px.
        mSheetDialog?.layoutParams?.height = UIUtils.getScreenHeight() - UIUtils.dpToPx(200F)
        iv_sheet_close.setOnClickListener(this)
        refreshLayout.setAdapter(adapter as HeaderAdapter<*>)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        emptyView?.setOnRefreshClick {
            getList(true)
        }
    }

    override fun onClick(v: View?) {
        // The close button reacts only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                iv_sheet_close -> {
                    dismiss()
                }
            }
        }
    }

    fun getList(isRefresh: Boolean) {
        // The loading state appears only while the list is empty, so rows already shown stay
        // visible during a refresh or load-more.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        baseLiveApi.followList(if (isRefresh) null else offset, if (isRefresh) null else typ)
            .mainThread().compose(bindUntilEvent()).progressSubscribe({ json ->
                this.offset = json?.offset
                this.typ = json?.typ
                // Each non-empty section adds an optional title row, then its rooms tagged with the section type
                val roomList = ArrayList<RoomJson>().apply {
                    // Sections are always added in the same order: intimacy, friend, related, then
                    // rec. Their rooms get follow_info.type 1, 2, 3 and 4. Rooms whose follow_info
                    // is null keep no type, and a section with an empty list adds nothing, not
                    // even its title.
                    json?.intimacy_list?.let {
                        if (!it.list.isNullOrEmpty()) {
                            if (!it.title.isNullOrEmpty()) {
                                add(RoomJson().apply {
                                    this.title = it.title
                                })
                            }
                            it.list?.forEach {
                                it.follow_info?.type = 1
                            }
                            addAll(it.list!!)
                        }
                    }
                    json?.friend_list?.let {
                        if (!it.list.isNullOrEmpty()) {
                            if (!it.title.isNullOrEmpty()) {
                                add(RoomJson().apply {
                                    this.title = it.title
                                })
                            }
                            it.list?.forEach {
                                it.follow_info?.type = 2
                            }
                            addAll(it.list!!)
                        }
                    }
                    json?.related_list?.let {
                        if (!it.list.isNullOrEmpty()) {
                            if (!it.title.isNullOrEmpty()) {
                                add(RoomJson().apply {
                                    this.title = it.title
                                })
                            }
                            it.list?.forEach {
                                it.follow_info?.type = 3
                            }
                            addAll(it.list!!)
                        }
                    }
                    json?.rec_list?.let {
                        if (!it.list.isNullOrEmpty()) {
                            if (!it.title.isNullOrEmpty()) {
                                add(RoomJson().apply {
                                    this.title = it.title
                                })
                            }
                            it.list?.forEach {
                                it.follow_info?.type = 4
                            }
                            addAll(it.list!!)
                        }
                    }
                }
                // A refresh scrolls to the top and replaces the data. A load-more appends this
                // page after the existing rows.
                if (isRefresh) {
                    refreshLayout.MoveToPosition(0)
                    adapter?.setData(roomList)
                } else {
                    adapter?.addData(roomList)
                }
                // A missing or false "more" ends paging. Only an explicit true keeps load-more
                // enabled.
                if (json?.more != true) {
                    finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
                // This runs after the adapter is updated, so the empty check sees this page's
                // rows.
                showEmpty()
            }, onError = {
                showError()
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Every attach refetches from the first page, discarding any earlier cursor.
        getList(true)
    }

    private fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty()
        }
    }

    private fun showError() {
        refreshLayout?.finishRefresh()
        // Both the refresh and the load-more are marked finished so neither spinner is left
        // running. The error view appears only when there are no rows to keep showing.
        refreshLayout?.finishLoadmoreWithError()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    fun finishLoadMoreWithNoMoreData() {
        // The count includes section title rows. With 3 rows the footer text is empty. With 4 or
        // more it shows the no_more_data string.
        if ((adapter?.data?.size ?: 0) < 4) {
            adapter?.setNo_more_data("")
        } else {
            adapter?.setNo_more_data(mActivity.getString(com.global.base.R.string.no_more_data))
        }
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }
}
