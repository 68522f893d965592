/*
 * Shows a topic list loaded page by page from an offset cursor. initView logs a show event with
 * the launching source, connects pull-to-refresh and load-more to onPostRefresh, and starts the
 * first load. onPostRefresh requests the page at the current offset and on success either replaces
 * the adapter data (refresh) or appends it (load more). The offset field is the shared paging
 * state: it is reset on refresh and replaced by each response's offset.
 */
package com.global.live.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.json.post.SimpleTopicJson
import com.global.base.json.post.TopicListJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.post.adapter.PostTopicAdapter
import com.global.live.widget.EmptyView

class PostTopicListActivity : BaseActivity() {

    companion object {
        /**
         * Puts the source under the "from" extra, which initView reads back for the analytics
         * event.
         */
        fun open(context: Context, from: String) {
            val intent = Intent(context, PostTopicListActivity::class.java)
            intent.putExtra("from", from)
            context.startActivity(intent)

        }
    }

    val postApi: PostApi = PostApi()
    var adapter: PostTopicAdapter? = null
    /**
     * Paging cursor passed to topicList; 0 requests the first page.
     */
    var offset: Long = 0L

    override fun getLayoutResId(): Int {
        return R.layout.activity_post_topic
    }

    override fun initView() {
        val from = intent.getStringExtra("from")
        val params = HashMap<String, String?>()
        params["from"] = from
        liveEvent("show", "tag_list", params)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        adapter = PostTopicAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() = onPostRefresh(true)
            override fun onLoadMore() = onPostRefresh(false)
        })
        // The first load runs as a refresh, so offset starts at 0 and the loading state shows
        // while the adapter is empty.
        onPostRefresh(true)
        // Retrying from the empty or error view repeats a full refresh.
        emptyView?.setOnRefreshClick{ onPostRefresh(true) }
    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
    }

    fun onPostRefresh(isRefresh: Boolean) {
        if (isRefresh) {
            offset = 0L
            // A pull-to-refresh over existing items keeps them visible instead of showing the
            // loading state.
            if (adapter?.data.isNullOrEmpty()) {
                emptyView?.showLoading()
            }
        }

        // The request uses offset as it is at call time, and the success handler overwrites it
        // with json.offset, or 0 when that is absent.
        postApi.topicList(offset)
            .mainThread()
            .subscribe({ json: TopicListJson ->
                offset = json.offset ?: 0L
                if (isRefresh) {
                    // Placeholder item with id -1 shown at the top of the list
                    val item = SimpleTopicJson(-1)
                    // When json.list is null no placeholder is added and setData receives null.
                    json.list?.add(0, item)
                    adapter?.setData(json.list)
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                    if (!json.list.isNullOrEmpty()) {
                        emptyView?.hideEmpty()
                    } else {
                        emptyView?.showEmpty(resources.getString(R.string.empty), R.drawable.ic_empty_no_data_notifications)
                    }
                } else {
                    adapter?.addData(json.list)
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()

                }
                // Load more stays enabled only when more is explicitly true; a null more counts as
                // false.
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(json.more ?: false)

                // A null more disables load more without adding the end marker. For example, a
                // refresh whose response has more = false shows the -1 item first and the -2 item
                // last.
                if (json.more == false) {
                    // Placeholder item with id -2 marking the end of the list
                    val item = SimpleTopicJson(-2)
                    adapter?.addData(item)
                }

            }, { e: Throwable ->
                ToastUtil.showLENGTH_SHORT(e)
                if (isRefresh) {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                } else {
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
                // The error view appears only when nothing is listed; otherwise the existing items
                // stay and only the toast shows.
                if (adapter?.data.isNullOrEmpty()) {
                    emptyView?.showError()
                }
            })
    }
}
