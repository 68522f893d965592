/*
 * Fragment form of the same paged member-list flow, with its own layout from `getLayoutResId` and
 * loading tied to visibility. `onViewCreated` finds the refresh layout and then calls `initView`,
 * which assigns the adapter and wires the refresh callbacks. `initView` loads at once only when
 * the fragment is visible to the user. Otherwise `setUserVisibleHint` loads the first page once
 * the fragment is visible, resumed and still empty. Results go through `onSuccess`, then
 * `showEmpty` or `showError`, and the `offset`/`nextcb` cursor is kept for the next page.
 */
package com.global.live.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.UserMemberDataJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.ToastUtil
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import rx.Observable

abstract class BaseUserListFragment : BaseFragment() {

    var offset: Int? = null
    var nextcb: String? = null
    lateinit var adapter: HeaderAdapter<MemberJson>
    var refreshLayout: BaseSmartRefreshLoadLayout? = null

    val userApi by lazy { UserApi() }

    /**
     * Optional click callback taking the member and its position; null until a caller sets it.
     */
    var onItemClick: ((MemberJson, position: Int) -> Unit)? = null

    abstract fun setAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    abstract fun getLayoutResId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned before `super.onViewCreated`, so `isNeedLec` returns the layout rather than
        // null if the superclass consults it there.
        refreshLayout = view.findViewById(R.id.refreshLayout)
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    open fun initView() {
        setAdapter()
        refreshLayout?.apply {
            setEnableRefresh(true)
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList(true)
                }

                override fun onLoadMore() {
                    getList(false)
                }
            })
        }

        // Only the page currently shown to the user loads on creation; hidden pages wait for
        // `setUserVisibleHint`.
        if (userVisibleHint) {
            getList(true)
        }
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // `isResumed` is tested before `adapter`, so the `lateinit` adapter is read only after
        // `onViewCreated` has set it. The empty check stops a reload each time the user returns to
        // a page that already has rows.
        if (isVisibleToUser && isResumed && adapter.data.isEmpty()) {
            getList(true)
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }

    /**
     * Same flow as the activity: a refresh (`true`) or next page (`false`) is handed to
     * `onSuccess`, after which the empty view, the cursor and the load-more state are updated.
     */
    fun getList(isRefresh: Boolean) {
        // Only show the loading state when there is nothing listed yet
        if (adapter.data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        getObservable(isRefresh).mainThread().compose(bindUntilEvent())
            .subscribe({ datajson: UserMemberDataJson? ->
                onSuccess(datajson, isRefresh)
                showEmpty()
                offset = datajson?.offset
                nextcb = datajson?.nextcb
                // A null or false `more` ends paging; only true allows another load-more.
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
     * Ends both refresh and load-more; the error state appears only when no rows are listed.
     */
    open fun showError() {
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        if (!adapter.data.isNullOrEmpty()) getEmptyView()?.hideEmpty()
        else getEmptyView()?.showError()
    }
}
