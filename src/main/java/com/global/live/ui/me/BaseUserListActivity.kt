/*
 * Base screen that loads a paged list of members into a `HeaderAdapter` inside a refresh layout.
 * Subclasses create the adapter in `setAdapter` and supply the request in `getObservable`.
 * Pull-to-refresh, load-more and the empty view's retry all go through `getList`. `getList` passes
 * each response to `onSuccess`, then updates the empty view and stores the paging cursor.
 * `setAdapter` must run before any `getList` call because `adapter` is `lateinit`.
 */
package com.global.live.ui.me

import android.view.View
import com.global.base.ext.mainThread
import com.global.base.json.UserMemberDataJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import rx.Observable

abstract class BaseUserListActivity : BaseActivity() {

    /**
     * Paging cursor from the last successful response; each success overwrites it, with null when
     * the response lacks the value.
     */
    var offset: Int? = null
    var nextcb: String? = null
    lateinit var adapter: HeaderAdapter<MemberJson>
    var refreshLayout: BaseSmartRefreshLoadLayout? = null
    val userApi by lazy { UserApi() }

    override fun initView() {
        // Runs first so the `lateinit` adapter is assigned before any refresh callback can reach
        // `getList`.
        setAdapter()
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })

        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
    }

    abstract fun setAdapter()

    override fun isNeedLec(): View? {
        return findViewById(R.id.refreshLayout)
    }

    fun getList(isRefresh: Boolean) {
        // Only show the loading state when there is nothing listed yet
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        getObservable(isRefresh).mainThread().compose(bindUntilEvent())
            .subscribe({ datajson: UserMemberDataJson? ->
                onSuccess(datajson, isRefresh)
                // Runs after `onSuccess` so it sees the rows just added; a refresh that returns an
                // empty list leaves the adapter empty and shows the empty view.
                showEmpty()
                offset = datajson?.offset
                nextcb = datajson?.nextcb
                // A null response or a null or false `more` ends paging with no more data; only
                // `more == true` leaves load-more open.
                if (datajson?.more != true) refreshLayout?.finishLoadMoreWithNoMoreData()
                else refreshLayout?.finishLoadMore()
            }) { e: Throwable ->
                ToastUtil.showLENGTH_LONG(e)
                onError(e)
               showError()
            }
    }

    abstract fun getObservable(isRefresh: Boolean): Observable<UserMemberDataJson>

    open fun onError(e: Throwable) {

    }

    abstract fun onSuccess(datajson: UserMemberDataJson?, isRefresh: Boolean)

    open fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showEmpty()
    }

    /**
     * Ends both refresh and load-more, and shows the error state only when there are no rows, so
     * rows already listed stay visible after a failed page.
     */
    open fun showError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (!adapter.data.isNullOrEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showError()
    }
}
