/*
 * Shows a bottom sheet listing topics fetched page by page from PostApi and hands the adapter's
 * topicJson to addLister when tv_add is tapped. The constructor list seeds the adapter so it can
 * render before the first response arrives. The init block wires the pull-to-refresh callbacks and
 * then starts a first refresh itself. onPostRefresh shares the offset field across calls, so a
 * load-more continues from wherever the previous response ended.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.ToastUtil
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostTopicAddAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import android.view.View

class ChooseTopicSheet(val activity: Activity, topicJson: ArrayList<SimpleTopicJson>? = null) :
    BaseBottomSheet(activity),
    View.OnClickListener {
    val postApi = PostApi()
    /**
     * Paging cursor taken from each response; reset to 0 on every refresh.
     */
    var offset: Long = 0L
    var adapter: PostTopicAddAdapter? = null
    var addLister: ((ArrayList<SimpleTopicJson>?) -> Unit)? = null
    override fun getLayoutResId(): Int? = R.layout.sheet_choose_topic

    init {
        this.setCancelable(false)

        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }

        findViewById<TextView>(R.id.tv_add).setOnClickListener(this)

        val list = arrayListOf<SimpleTopicJson>()
        topicJson?.let { list.addAll(it) }
        adapter = PostTopicAddAdapter(context, list)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter!!)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(
            object : OnBHRefreshListener {
                override fun onRefresh() {
                    onPostRefresh(true)
                }

                override fun onLoadMore() {
                    onPostRefresh(false)
                }
            },
        )
        onPostRefresh(true)
        emptyView?.setOnRefreshClick { onPostRefresh(true) }
    }

    fun onPostRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0L
            // The loading state appears only when nothing is shown yet, so a non-empty seeded list
            // skips it.
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }
        postApi.topicList(offset).mainThread().subscribe({
            // A null offset from the server restarts paging at 0 on the next request.
            offset = it.offset ?: 0
            if (isRefresh) {
                // Placeholder entry with id -1 always sits at the top of the list
                val json = SimpleTopicJson(-1)
                // The placeholder is added only when the server list is non-null.
                it.list?.add(0, json)
                adapter?.data = it.list
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                // After the placeholder insert, a non-null list always has at least one item. The
                // empty view therefore appears only when the server list is null.
                if (it.list.isNullOrEmpty()) {
                    emptyView?.showEmpty(
                        this.resources.getString(R.string.empty),
                        R.drawable.ic_empty_no_data_notifications,
                    )
                } else {
                    emptyView?.hideEmpty()
                }
            } else {
                adapter?.addData(it.list)
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
            }
            // Load-more stays enabled only while the response says more is true; a null value
            // disables it.
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(
                it.more
                    ?: false,
            )
        }, {
            ToastUtil.showLENGTH_SHORT(it)
            if (isRefresh) {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
            } else {
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
            }
            // The error view appears only when nothing is shown, so a failed load-more keeps the
            // items already listed.
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showError()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_add) -> {
                // Passes the adapter's topicJson as it stands, possibly null, and closes the
                // sheet.
                addLister?.invoke(adapter?.topicJson)
                dismiss()
            }
        }
    }
}
