/*
 * Shows a paged post feed inside a parent fragment, loading pages through postApi with an offset
 * cursor, adding an optional topic header, and logging how long the feed is on screen. getData
 * serves both pull-to-refresh and load-more. Its callback replaces or appends adapter data,
 * decides whether paging can continue, and updates the empty view. Visibility comes from
 * setUserVisibleHint, onHiddenChanged and resume/pause, and each change calls either onRefresh or
 * onHidden, which pair up through startTime. EventBus subscribers insert a newly sent post,
 * suppress the next return refresh, or force a refresh.
 */
package com.global.live.ui.post

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FeedJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.SendPostEvent
import com.global.live.ui.post.adapter.PostAdapter
import com.global.live.ui.post.event.NotUpdateFeedEvent
import com.global.live.ui.post.event.PostRefreshEvent
import com.global.live.ui.post.view.FeedTopLayout
import com.global.live.utils.LiveConfig
import kotlinx.android.synthetic.main.fragment_fend.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class FeedFragment : PostBaseFragment() {

    /**
     * Starts true and is seeded from the parent's isHidden in onViewCreated, then updated by
     * onHiddenChanged; onResume, onPause and postRefreshEvent act only while it is false.
     */
    var isParentHidden = true

    val roomLiveApi: RoomLiveApi by lazy { RoomLiveApi() }

    /**
     * Cleared by NotUpdateFeedEvent so the next onRefresh skips the stale-data reload; onRefresh
     * sets it back to true when it finishes.
     */
    var isReturnRefresh = true
    var headerLayout: FeedTopLayout? = null
    /**
     * Cursor from the last page; a refresh sends null to get the first page, and load-more sends
     * this value.
     */
    var offset: Long? = null
    /**
     * Set when onRefresh logs "show"; onHidden logs "leave" only while this is above zero and then
     * zeroes it, so repeated hides log once.
     */
    var startTime: Long = 0
    /**
     * Time of the last successful refresh, which onRefresh measures against refresh_duration.
     */
    var goAwayTime = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_fend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = PostAdapter(requireContext())
        adapter?.from = "discover_feed"
        adapter?.sayhi_from = "sayhi_discover_feed"

        // Once the last post is deleted, paging stops and the empty state appears.
        adapter?.delete = { _, _ ->
            if ((adapter?.data?.size ?: 0) < 1) {
                finishLoadMoreWithNoMoreData()
                showEmpty()
            }
        }
        refreshLayout.setAdapter(adapter as HeaderAdapter<FeedJson>)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        // Load-more comes only from refreshLayout, while smartRefresh handles pull-to-refresh;
        // both end in getData.
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener { getData(true) }
        emptyView?.setOnRefreshClick { getData(true) }
        emptyView?.setBackgroundColor(0)
        (emptyView?.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            UIUtils.dpToPx(99f)
        // Loads at once only if already visible; otherwise the first visibility change reaches
        // getData through onRefresh, since data is empty.
        if (userVisibleHint) {
            getData(true)
        }
        refreshLayout.getRecyclerView()
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val parentFragment = parentFragment
                    if (parentFragment != null && parentFragment is SlideHideCallback) {
                        // Dragging asks the parent to hide its publish control, and going idle
                        // asks it to show again, passing 700.
                        when (newState) {
                            RecyclerView.SCROLL_STATE_IDLE -> parentFragment.showPublic(
                                700
                            )

                            RecyclerView.SCROLL_STATE_DRAGGING -> parentFragment.hidePublic()
                        }
                    }
                }
            })

        parentFragment?.let {
            isParentHidden = parentFragment!!.isHidden
        }

    }

    fun getData(isRefresh: Boolean) {
        // The loading state is shown only when nothing is listed yet, so a reload never covers
        // existing posts.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        postApi.feedList(if (isRefresh) null else offset)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe(
                { data ->
                    offset = data.offset
                    PostUtils.initPostData(data.list)
                    // A refresh scrolls to the top, replaces the data and stamps goAwayTime;
                    // load-more only appends.
                    if (isRefresh) {
                        goAwayTime = System.currentTimeMillis()
                        refreshLayout.MoveToPosition(0)
                        adapter?.setData(data.list)
                    } else {
                        adapter?.addData(data.list)
                    }
                    // Fewer than 4 items ends paging even when the server reports more; for
                    // example, 3 items with more=true goes to no-more-data.
                    if (data.more) {
                        val list = adapter?.data?.size ?: 0
                        if (list >= 4) {
                            refreshLayout?.finishLoadMore()
                        } else {
                            finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        finishLoadMoreWithNoMoreData()
                    }
                    showEmpty()
                }) {
                showError()
            }

        // The topic header and attention-dot requests run alongside the feed request, and the
        // header is fetched only on refresh.
        if (isRefresh) {
            recommendTopicList()
        }

        postApi.attDot().mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                // The count reaches the parent only if show_dot is true, the count is above zero,
                // and the parent is a PostTabFragment.
                if (it.show_dot == true) {
                    val dot = it.dot_num
                    val parent = parentFragment
                    if ((dot ?: 0) > 0 && parent is PostTabFragment) {
                        parent.setFocusCount(dot!!)
                    }
                }
            })
    }

    /**
     * The header view is created and added once, then reused; an empty hot list removes it and
     * nulls the field, so a later non-empty list adds a fresh one.
     */
    fun recommendTopicList() {
        postApi.recommendTopicList().mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                if (!it.hot_list.isNullOrEmpty()) {
                    if (headerLayout == null) {
                        headerLayout = FeedTopLayout(requireContext())
                        headerLayout?.layoutParams =
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                        headerLayout?.let {
                            adapter?.addHeaderView(it)
                        }
                    }
                    headerLayout?.setTopic(it.hot_list!!)
                } else if (headerLayout != null) {
                    headerLayout?.let {
                        adapter?.removeHeaderView(it)
                    }
                    headerLayout = null
                }
            })
    }

    /**
     * Stops the pull-to-refresh animation, then shows the "No_Post" state only when the adapter
     * holds no data.
     */
    override fun showEmpty() {
        smartRefresh.finishRefresh()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(
                getString(R.string.No_Post),
                R.drawable.ic_empty_no_data_notifications
            )
        }
    }

    /**
     * On failure, posts already listed stay visible and load-more is marked failed; the error
     * screen appears only for an empty list.
     */
    fun showError() {
        smartRefresh.finishRefresh()
        refreshLayout.finishLoadmoreWithError()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hint changes before the adapter and context exist are ignored; becoming visible also
        // requires the fragment to be resumed.
        if (adapter != null && context != null) {
            if (isVisibleToUser && isResumed && context != null) {
                isReturnRefresh = true
                onRefresh()
            } else {
                onHidden()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isParentHidden = hidden
        // Acts only when this page is the current one, so a hidden but unselected page neither
        // refreshes nor logs.
        if (adapter != null && context != null && userVisibleHint) {
            if (!hidden) {
                isReturnRefresh = true
                onRefresh()
            } else {
                onHidden()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resume and pause count only while the page is current and not hidden, keeping the
        // "show"/"leave" events paired.
        if (adapter != null && context != null && userVisibleHint && !isParentHidden) {
            onRefresh()
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint && !isParentHidden) {
            onHidden()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun SendPostEvent(event: SendPostEvent?) {
        // A post the user just sent goes to the top of the list, which scrolls to it and clears
        // any empty view.
        event?.feed?.let {
            PostUtils.initPostData(it)
            adapter?.insertFirst(it)
            refreshLayout.MoveToPosition(0)
            showEmpty()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notUpdateFeedEvent(event: NotUpdateFeedEvent?) {
        isReturnRefresh = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun postRefreshEvent(event: PostRefreshEvent?) {
        if (userVisibleHint && isResumed && !isParentHidden) {
            refreshLayout?.MoveToPosition(0)
            // Skips when emptyView state is 1 (loading) or refreshLayout is already
            // auto-refreshing, so refreshes don't stack.
            if (emptyView?.state != 1) {
                if (refreshLayout == null || !refreshLayout.isAutoRefresh) {
                    smartRefresh?.autoRefresh()
                }
            }
        }
    }

    fun onRefresh() {
        // Empty data always reloads. With data, a reload happens only when isReturnRefresh is set
        // and the time since the last refresh exceeds refresh_duration seconds, default 120; for
        // example, 150000 ms > 120 × 1000 reloads.
        if (emptyView?.state == 1) {
            //正在刷新
        } else if (adapter?.data.isNullOrEmpty()) {
            getData(true)
        } else if (isReturnRefresh) {
            if (goAwayTime > 0) {
                val awayTime = System.currentTimeMillis() - goAwayTime
                val duration =
                    LiveConfig.liveConfig.feed_config?.refresh_duration ?: 120L
                if (awayTime > duration * 1000) {
                    getData(true)
                }
            }
        }

        // The "show" event and startTime are recorded on every call, even when no reload happens.
        isReturnRefresh = true
        startTime = System.currentTimeMillis()
        val map2 = HashMap<String, Any>()
        map2["from"] = "enter"
        liveEvent(requireContext(), "show", "discover_feed", map2)
    }

    fun onHidden() {
        if (startTime > 0) {
            val map = HashMap<String, Any>()
            map["from"] = "enter"
            // Whole seconds by integer division; for example, 90500 ms logs 90.
            map["dur_s"] = (System.currentTimeMillis() - startTime) / 1000
            liveEvent(requireContext(), "leave", "discover_feed", map)
            startTime = 0
        }
    }

    fun finishLoadMoreWithNoMoreData() {
        // Lists under 4 items get a blank footer instead of the "no_more_data" label.
        if ((adapter?.data?.size ?: 0) < 4)
            adapter?.setNo_more_data("")
        else
            adapter?.setNo_more_data(getString(R.string.no_more_data))
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }

    companion object {
        fun newInstance(): FeedFragment {
            return FeedFragment()
        }
    }
}
