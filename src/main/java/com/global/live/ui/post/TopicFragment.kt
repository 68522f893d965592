/*
 * Shows a paged list of posts for one topic, fetched from postApi.topicFeedList using the topic id
 * and sort read from the fragment arguments. Pull-to-refresh, load-more and the empty view's retry
 * button all go through getData, which keeps the server's offset for the next page and then calls
 * showEmpty or showError to swap between the list and the EmptyView. A SendPostEvent puts a new
 * post at the top when the post lists this topic. onResume loads the first page only while the
 * list is empty. Views are looked up on each use, so these methods need the fragment's view to
 * exist.
 */
package com.global.live.ui.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FeedJson
import com.global.live.app.R
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.SendPostEvent
import com.global.live.ui.post.adapter.PostAdapter
import com.global.live.widget.EmptyView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicFragment : PostBaseFragment() {

    companion object {
        /**
         * A null tid is stored as 0, so onViewCreated reads 0 back rather than null.
         */
        fun newInstance(tid: Long?, sort: Int): TopicFragment {
            val fragment = TopicFragment()
            fragment.arguments = Bundle().apply {
                putLong(KEY_TID, tid ?: 0)
                putInt(KEY_SORT, sort)
            }
            return fragment
        }

        const val KEY_TID = "tid"
        const val KEY_SORT = "sort"
    }

    var tid: Long? = null

    var sort: Int? = null

    var offset: Long? = null

    /**
     * Resizes the empty view right away when the view exists; if it does not exist yet,
     * onViewCreated applies the stored value later.
     */
    var minHeight: Int = 0
        set(value) {
            field = value
            view?.findViewById<EmptyView>(R.id.empty_view)?.layoutParams?.height = value
            view?.findViewById<EmptyView>(R.id.empty_view)?.requestLayout()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_fend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments both values fall back to 0.
        tid = arguments?.getLong(KEY_TID, 0) ?: 0L
        sort = arguments?.getInt(KEY_SORT, 0) ?: 0
        adapter = PostAdapter(requireContext())
        adapter?.from = "tag_detail_page"
        adapter?.topic_id = tid
        // Any nonzero sort picks the "_new" tag and 0 picks the "_hot" tag.
        if(sort != 0){
            adapter?.sayhi_from = "sayhi_topic_discover_new"
        }else{
            adapter?.sayhi_from = "sayhi_topic_discover_hot"
        }
        adapter?.delete = { _: FeedJson?, _: Int ->
            val size = adapter?.data?.size ?: 0
            if (size < 1) {
                finishLoadMoreWithNoMoreData()
                showEmpty()
            }
        }
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)!!.setAdapter(adapter as HeaderAdapter<FeedJson>)
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true)
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        requireView().findViewById<EmptyView>(R.id.empty_view)?.setOnRefreshClick { getData(true) }
        // Only a host activity that implements SlideHideCallback reacts. Dragging calls
        // hidePublic, and coming to rest calls showPublic(700).
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val activity = activity
                if (activity != null && activity is SlideHideCallback) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> (activity as SlideHideCallback?)?.showPublic(700)
                        RecyclerView.SCROLL_STATE_DRAGGING -> (activity as SlideHideCallback?)?.hidePublic()
                    }
                }
            }
        })
        // Covers a minHeight that was set before the view existed, when the setter could not find
        // the empty view.
        if (minHeight > 0) {
            requireView().findViewById<EmptyView>(R.id.empty_view)?.layoutParams?.height = minHeight
            requireView().findViewById<EmptyView>(R.id.empty_view)?.requestLayout()
        }
    }

    fun getData(isRefresh: Boolean) {
        // The loading state appears only while the list is empty, so a refresh of a filled list
        // keeps its items on screen.
        val flag = adapter?.data?.isNotEmpty() == true
        if (!flag) {
            requireView().findViewById<NestedScrollView>(R.id.emptyViewScrollView)?.visibility = View.VISIBLE
            requireView().findViewById<EmptyView>(R.id.empty_view)?.showLoading()
        }
        // A refresh sends a null offset to ask for the first page. Load-more sends the offset
        // saved from the previous response.
        val observable = postApi.topicFeedList(tid, sort, if (isRefresh) null else offset)
            .mainThread()
            .compose(bindUntilEvent())
        observable.progressSubscribe({ t ->
            offset = t?.offset
            PostUtils.initPostData(t!!.list)
            // A refresh scrolls to the top and replaces the data. Load-more appends to it.
            if (isRefresh) {
                requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)?.MoveToPosition(0)
                adapter?.setData(t.list)
            } else {
                adapter?.addData(t.list)
            }
            // The server saying more does not alone keep load-more open, because at least 4 items
            // are also needed. For example, 3 items with more = true end as no more data, with a
            // blank footer.
            if (t.more) {
                val size = adapter?.data?.size ?: 0
                if (size >= 4) {
                    requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)?.finishLoadMore()
                } else {
                    finishLoadMoreWithNoMoreData()
                }
            } else {
                finishLoadMoreWithNoMoreData()
            }
            // Always runs after a successful page, so the empty view and the activity's refresh
            // state are updated.
            showEmpty()

        }) { showError() }
    }

    override fun showEmpty() {
        val activity = activity
        // Ends the host activity's refresh only if it implements RefreshCallback.
        if (activity != null && activity is RefreshCallback) (activity as RefreshCallback?)?.finishRefresh()
        val flag = adapter?.data?.isNotEmpty() == true
        if (flag) {
            requireView().findViewById<NestedScrollView>(R.id.emptyViewScrollView)?.visibility = View.GONE
            requireView().findViewById<EmptyView>(R.id.empty_view)?.hideEmpty()
        } else {
            requireView().findViewById<NestedScrollView>(R.id.emptyViewScrollView)?.visibility = View.VISIBLE
            requireView().findViewById<EmptyView>(R.id.empty_view)?.showEmpty(
                getString(R.string.No_Post),
                R.drawable.ic_empty_no_data_notifications
            )
        }
    }

    fun showError() {
        val activity = activity
        if (activity != null && activity is RefreshCallback) (activity as RefreshCallback?)?.finishRefresh()
        // Load-more ends with an error. Existing items stay visible, and an empty list shows the
        // error state in the EmptyView instead.
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        val flag = adapter?.data?.isNotEmpty() == true
        if (flag) {
            requireView().findViewById<NestedScrollView>(R.id.emptyViewScrollView)?.visibility = View.GONE
            requireView().findViewById<EmptyView>(R.id.empty_view)?.hideEmpty()
        } else {
            requireView().findViewById<EmptyView>(R.id.empty_view)?.showError()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until an adapter exists and the fragment is attached to a context.
        if (adapter != null && context != null) {
            onRefresh()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun SendPostEvent(event: SendPostEvent?) {
        // Ignored when there is no feed or the fragment is not marked visible to the user.
        if (event?.feed == null || !userVisibleHint) {
            return
        }
        // The post is inserted only if one of its topics has an id equal to tid.
        val contains = event?.feed?.post?.topic_list?.any { it.id == tid } == true
        if (contains) {
            PostUtils.initPostData(event?.feed!!)
            adapter?.insertFirst(event?.feed)
            requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)!!.MoveToPosition(0)
            showEmpty()
        }
    }

    fun onRefresh() {
        // Returns without loading when emptyView's state is 1. Otherwise it fetches the first page
        // only if the list has no items.
        if (emptyView?.state == 1) {
            return
        }
        val flag = adapter?.data?.isNotEmpty() == true
        if (!flag) {
            getData(true)
        }
    }

    /**
     * Footer text depends on the list size: under 4 items it is an empty string, otherwise the
     * no_more_data text. For example, 2 items give "" and 10 items give the message.
     */
    fun finishLoadMoreWithNoMoreData() {
        val size = adapter?.data?.size ?: 0
        if (size < 4) {
            adapter?.setNo_more_data("")
        } else {
            adapter?.setNo_more_data(getString(R.string.no_more_data))
        }
        requireView().findViewById<BaseLoadLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
    }
}
