/*
 * Shows a paged, pull-to-refresh rank list for the current room in PkWealthAdapter. Setting type,
 * the refresh and load-more callbacks, and the empty view's retry all call getList, which requests
 * a page from RoomApi.pkRank. The view is its own RxLifecycle provider. It emits CREATE when
 * attached and DESTROY when detached, so requests bound with bindUntilEvent are dropped once it
 * leaves the window. offset carries the paging cursor between calls: a refresh sends null and
 * replaces the list, while load-more sends the cursor and appends.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkRankDataJson
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkWealthAdapter
import com.global.live.api.room.RoomApi
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.LifecycleTransformer
import com.trello.rxlifecycle.RxLifecycle
import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.android.RxLifecycleAndroid
import kotlinx.android.synthetic.main.layout_pk_wealth_rank.view.*

import rx.Observable
import rx.subjects.BehaviorSubject

class PkWealthRankView : FrameLayout, LifecycleProvider<ActivityEvent> {
    /**
     * Built from this view's context on first access, which is the setAdapter call in init.
     */
    val adapter: PkWealthAdapter by lazy(PkWealthRankViewAdapter(context))
    val roomApi: RoomApi by lazy(PkWealthRankViewRoomApi)
    /**
     * Paging cursor from the latest response; it stays null until one arrives.
     */
    var offset: Int? = null
    var type: Int = 0
        set(value) {
            field = value
            getList(true)
            adapter.type = field
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pk_wealth_rank, this)
        rankRefreshLayout.setAdapter(adapter)
        rankRefreshLayout.setEnableRefresh(true)
        rankRefreshLayout.setEnableLoadMore(true)
        rankRefreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        rankEmptyView?.setOnRefreshClick {
            getList(true)
        }
    }

    fun getList(isRefresh: Boolean) {
        // The loading state appears only when no rows are shown, so a refresh over existing rows
        // keeps them visible.
        if (adapter.data.isEmpty()) {
            rankEmptyView?.showLoading()
        }
        roomApi.pkRank(RoomInstance.getInstance().roomId, type, if (isRefresh) null else offset).mainThread()
                .compose(bindUntilEvent<PkRankDataJson>())
                .progressSubscribe({
                    // Assigned on both branches, so a response without an offset clears the cursor
                    // for the next load-more.
                    offset = it?.offset
                    if (isRefresh) {
                        // Scrolls to the top before the list is replaced, so a refresh starts at
                        // the first row.
                        rankRefreshLayout.MoveToPosition(0)
                        adapter.data = it?.rank
                    } else {
                        adapter.addData(it?.rank)
                    }
                    // Load-more stays enabled only if the server reports more and at least 8 rows
                    // are held; for example, more=true with 5 rows ends paging.
                    if (it?.more == true && (adapter.data?.size ?: 0) >= 8) {
                        rankRefreshLayout?.finishLoadMore()
                        showEmpty()
                    } else {
                        rankRefreshLayout?.finishLoadMoreWithNoMoreData()
                        showEmpty()
                    }
                }, onError = {
                    showError()
                })
    }

    private fun showEmpty() {
        rankRefreshLayout?.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            rankEmptyView?.showEmpty()
        } else {
            rankEmptyView?.hideEmpty()
        }
    }

    /**
     * Ends both refresh and load-more in error, and shows the error page only when no rows remain
     * to display.
     */
    private fun showError() {
        rankRefreshLayout?.finishRefresh()
        rankRefreshLayout?.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            rankEmptyView?.showError()
        } else {
            rankEmptyView?.hideEmpty()
        }
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    /**
     * A BehaviorSubject replays the latest event to new subscribers, so a binding made while
     * attached sees CREATE.
     */
    private val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()

    override fun lifecycle(): Observable<ActivityEvent> {
        return lifecycleSubject.asObservable()
    }

    /**
     * Convenience binding that releases requests when the view emits DESTROY on detach.
     */
    fun <T> bindUntilEvent(): LifecycleTransformer<T> {
        return bindUntilEvent(ActivityEvent.DESTROY)
    }

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reattaching emits CREATE again, although requests already bound earlier do not resume.
        lifecycleSubject.onNext(ActivityEvent.CREATE)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
    }
}
