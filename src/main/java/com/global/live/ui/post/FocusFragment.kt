/*
 * Loads a paged list of posts from postApi.focusList into a PostAdapter shown in refreshLayout.
 * smartRefresh supplies pull-to-refresh and refreshLayout handles load-more. getData serves both
 * paths: a refresh sends a null offset and replaces the data, while load-more sends the stored
 * offset and appends. Both end in showEmpty or showError, which settle the empty view and stop the
 * indicators. When a refresh reports new items, a banner widens in, a placeholder grows beneath
 * it, and closeNew collapses both after three seconds. Visibility callbacks call onRefresh and
 * onHidden to log show and leave events and to re-fetch stale data, and event-bus subscribers
 * insert sent posts or trigger refreshes.
 */
package com.global.live.ui.post

import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.RecyclerView

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.SendPostEvent
import com.global.live.ui.post.adapter.PostAdapter
import com.global.live.ui.post.event.NotUpdateFeedEvent
import com.global.live.ui.post.event.PostRefreshEvent
import com.global.live.utils.LiveConfig

import kotlinx.android.synthetic.main.fragment_focus.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FocusFragment : PostBaseFragment() {
    /**
     * Cursor from the last response, sent only on load-more; a refresh ignores it and sends null
     * for the first page.
     */
    var offset: Long? = null
    /**
     * Start of the current shown period in ms; 0 means no open period, so onHidden logs a leave
     * event at most once per onRefresh.
     */
    var startTime = 0L
    val roomLiveApi by lazy { RoomLiveApi() }
    /**
     * Kept as one instance so removeCallbacks can cancel a pending close before it is posted
     * again; a new lambda each time would not match.
     */
    val closeNew = Runnable {
        closeNewAnimation()
    }
    /**
     * Copied from json.atts; showEmpty shows No_new_dyn when it is above zero and No_report_user
     * otherwise.
     */
    var focusMember = 0
    /**
     * Set on every successful refresh, not on leaving; 0 means there has been no refresh, so
     * onRefresh skips the staleness check.
     */
    var goAwayTime: Long = 0
    /**
     * When false, the next onRefresh skips the staleness re-fetch; onRefresh sets it back to true,
     * so a NotUpdateFeedEvent suppresses only one pass.
     */
    var isReturnRefresh = true
    /**
     * Read from the parent once in onViewCreated, because onHiddenChanged fires only on a change.
     */
    var isParentHidden = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_focus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PostAdapter(requireContext())
        adapter?.from = "follow_feed"
        adapter?.sayhi_from = "sayhi_follow_feed"
        // If a deletion leaves the list empty, load-more is closed and the empty state is shown.
        adapter?.delete = { _, _ ->
            if ((adapter?.data?.size ?: 0) < 1) {
                finishLoadMoreWithNoMoreData()
                showEmpty()
            }
        }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })

        // smartRefresh only pulls to refresh; paging is left to refreshLayout's listener.
        smartRefresh.setEnableLoadMore(false)
        smartRefresh.setOnRefreshListener {
            // A manual pull drops a banner that is still showing and cancels its pending close, so
            // closeNewAnimation does not run on a view that is already gone.
            if (tv_new_count.visibility == View.VISIBLE) {
                tv_new_count.removeCallbacks(closeNew)
                tv_new_count.visibility = View.GONE
            }
            getData(true)
        }
        emptyView?.setOnRefreshClick { getData(true) }
        emptyView?.setBackgroundColor(Color.TRANSPARENT)
        // Fetches at once only if already visible; otherwise onRefresh fetches later, because the
        // data is still empty.
        if (userVisibleHint) {
            getData(true)
        }
        refreshLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // While dragging, the parent's hidePublic is called; once idle, showPublic(700L)
                // is called. Any scroll state change also hides the placeholder.
                if (parentFragment != null && parentFragment is SlideHideCallback) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> (parentFragment as SlideHideCallback).hidePublic()
                        RecyclerView.SCROLL_STATE_IDLE -> (parentFragment as SlideHideCallback).showPublic(700L)
                    }
                }
                if (view_placeholder.visibility == View.VISIBLE) {
                    view_placeholder.visibility = View.GONE
                }
            }
        })
        smartRefresh.setReboundInterpolator(LinearInterpolator())
        smartRefresh.setHeaderTriggerRate(0.5f)
        parentFragment?.let {
            isParentHidden = it.isHidden
        }
    }

    fun getData(isRefresh: Boolean) {
        // The loading view appears only when there is nothing to show; existing items stay on
        // screen during the request.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        postApi.focusList(if (isRefresh) null else offset, from = "main_feed")
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe(onNext = { json ->
                    offset = json?.offset
                    PostUtils.initPostData(json.list)
                    if (isRefresh) {
                        // Starts the staleness clock that onRefresh measures from.
                        goAwayTime = System.currentTimeMillis()
                        refreshLayout.MoveToPosition(0)
                        adapter?.data = json.list
                    } else {
                        adapter?.addData(json.list)
                    }
                    if (json?.more == true) {
                        // Even when more is true, fewer than 4 items closes paging. For example, 3
                        // items with more=true end with no more data and a blank footer.
                        if ((adapter?.data?.size ?: 0) >= 4) {
                            refreshLayout?.finishLoadMore()
                        } else {
                            finishLoadMoreWithNoMoreData()
                        }
                    } else {
                        finishLoadMoreWithNoMoreData()
                    }
                    focusMember = json.atts
                    showEmpty()
                    if (isRefresh && json.dot_num > 0) {
                        tv_new_count.removeCallbacks(closeNew)
                        tv_new_count.text = getString(R.string.New_dyn, json.dot_num.toString())
                        showNewAnimation()
                        view_placeholder.postDelayed({ showPlaceHolderAnimation() }, 200)
                        tv_new_count.postDelayed(closeNew, 3000)
                    }
                }, onError = {
                    showError()
                })
    }

    /**
     * Always ends the pull refresh, even when the list has items.
     */
    override fun showEmpty() {
        smartRefresh.finishRefresh()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(getString(if (focusMember > 0) R.string.No_new_dyn else R.string.No_report_user), R.drawable.ic_empty_no_data_notifications)
        }
    }

    /**
     * Ends both indicators; the error view appears only when the list is empty, so loaded items
     * stay visible.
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
        // Runs only once the adapter exists and the fragment is attached. Being visible while not
        // resumed also falls to onHidden.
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
        // The hidden flag is recorded every time, but refresh and leave logging happen only when
        // this page is the visible one.
        isParentHidden = hidden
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
        // onResume and onPause test the same conditions, so show and leave events bracket the time
        // in the foreground.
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


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Re-posts the close that onStop cleared while the banner was still shown.
        if (tv_new_count?.visibility == View.VISIBLE) {
            tv_new_count.removeCallbacks(closeNew)
            tv_new_count.postDelayed(closeNew, 3000)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the banner close while stopped; onStart posts it again.
        tv_new_count?.removeCallbacks(closeNew)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun SendPostEvent(sendPostEvent: SendPostEvent?) {
        if (sendPostEvent?.feed != null) {
            PostUtils.initPostData(sendPostEvent.feed!!)
            // The new post goes on top and the list scrolls to it; showEmpty then hides the empty
            // view now that there is data.
            adapter?.insertFirst(sendPostEvent.feed)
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
            view_placeholder.visibility = View.GONE
            refreshLayout?.MoveToPosition(0)
            // state 1: the empty view is already loading
            if (emptyView?.state != 1 && refreshLayout?.isAutoRefresh != true) {
                smartRefresh?.autoRefresh()
            }
        }
    }

    fun onRefresh() {
        // state 1: the empty view is already loading
        if (emptyView?.state != 1) {
            // An empty list is always fetched, regardless of isReturnRefresh or elapsed time.
            if (adapter?.data.isNullOrEmpty()) {
                getData(true)
            } else if (isReturnRefresh) {
                if (goAwayTime > 0) {
                    // With refresh_duration 30, the limit is 30000 ms, so 45000 ms since the last
                    // refresh triggers a fetch. Exactly 30000 ms does not, because the comparison
                    // is strict.
                    val millis = System.currentTimeMillis() - goAwayTime
                    // refresh_duration is given in seconds
                    if ((LiveConfig.liveConfig.feed_config?.refresh_duration
                                    ?: 120L) * 1000L < millis) {
                        getData(true)
                    }
                }
            }
        }
        // Runs even when the fetch was skipped, so every onRefresh opens a new shown period.
        isReturnRefresh = true
        startTime = System.currentTimeMillis()
        liveEvent(requireContext(), "show", "follow_feed", HashMap<String, Any>())
    }

    fun onHidden() {
        if (startTime > 0) {
            val map = HashMap<String, Any?>()
            // Whole seconds, truncated: 2500 ms is logged as 2.
            map["dur_s"] = (System.currentTimeMillis() - startTime) / 1000L
            liveEvent(requireContext(), "leave", "follow_feed", map)
            startTime = 0
        }
    }

    fun finishLoadMoreWithNoMoreData() {
        // With fewer than 4 items, the footer text is blanked; otherwise it shows the no_more_data
        // string.
        if ((adapter?.data?.size ?: 0) < 4) {
            adapter?.no_more_data = ""
        } else {
            adapter?.no_more_data = getString(R.string.no_more_data)
        }
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }

    fun showNewAnimation() {
        // Width goes from 0 to smartRefresh's width over 500 ms. The view is made visible right
        // after start, so it grows from zero. Each frame checks for a view that has been
        // destroyed.
        val valueAnimator = ValueAnimator.ofInt(0, smartRefresh.width).setDuration(500)
        valueAnimator.addUpdateListener {
            if (tv_new_count != null) {
                val layoutParams = tv_new_count.layoutParams
                layoutParams.width = it.animatedValue as Int
                tv_new_count.requestLayout()
            }
        }
        valueAnimator.start()
        tv_new_count.visibility = View.VISIBLE
    }

    fun showPlaceHolderAnimation() {
        if (view_placeholder == null) {
            return
        }
        // Height goes from 0 to 32 dp over 300 ms at a constant rate.
        val valueAnimator = ValueAnimator.ofInt(0, UIUtils.dpToPx(32f)).setDuration(300)
        valueAnimator.addUpdateListener {
            if (view_placeholder != null) {
                val layoutParams = view_placeholder.layoutParams
                layoutParams.height = it.animatedValue as Int
                view_placeholder.requestLayout()
            }
        }
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.start()
        view_placeholder.visibility = View.VISIBLE
    }

    fun closeNewAnimation() {
        if (view_placeholder == null) {
            return
        }
        // The banner fades out while moving up 32 pixels, not dp, over 300 ms; when the move ends,
        // both the banner and the placeholder are set to GONE.
        view_placeholder.translationY = 0f
        val alphaAnimation = AlphaAnimation(1f, 0f)
        val translateAnimation = TranslateAnimation(0f, 0f, 0f, -32f)
        translateAnimation.duration = 300
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(alphaAnimation)
        animationSet.addAnimation(translateAnimation)
        animationSet.duration = 300
        tv_new_count.startAnimation(animationSet)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if (view_placeholder != null) {
                    tv_new_count.visibility = View.GONE
                    view_placeholder.visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })


        // The placeholder is shrunk from 32 dp to 0 alongside the fade only if scrolling has not
        // already hidden it.
        if (view_placeholder.visibility != View.GONE) {
            val valueAnimator1 = ValueAnimator.ofInt(UIUtils.dpToPx(32f), 0).setDuration(300)
            valueAnimator1.addUpdateListener {
                if (view_placeholder != null) {
                    val layoutParams = view_placeholder.layoutParams
                    layoutParams.height = it.animatedValue as Int
                    view_placeholder.requestLayout()
                }
            }
            valueAnimator1.start()
        }
    }

    companion object {
        fun newInstance(): FocusFragment {
            return FocusFragment()
        }
    }
}
