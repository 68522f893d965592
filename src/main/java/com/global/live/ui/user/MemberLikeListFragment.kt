/*
 * Displays one page of the like list for a member, with type and target_mid fixed by the
 * newInstance arguments. getList asks DressApi.likeHistory for a page and observes the result on
 * the main thread. A refresh replaces the adapter's data, a load more appends to it, and the
 * returned offset is kept as the cursor for the next page. showEmpty and showError stop the
 * refresh layout and switch the empty view between hidden, empty and error, depending on whether
 * the adapter holds rows. The first load runs in onViewCreated if the fragment is visible then, or
 * in setUserVisibleHint once it becomes visible while resumed with no data.
 */
package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.api.dress.DressApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.user.adapter.MemberLikeListAdapter
import kotlinx.android.synthetic.main.fragment_member_like.*

class MemberLikeListFragment : BaseFragment() {

    val adapter by lazy { MemberLikeListAdapter(requireActivity()) }
    var type: Int? = null
    var target_mid: Long? = null
    val dressApi by lazy { DressApi() }
    // Paging cursor from the last response. It is null until the first load and is ignored on
    // refresh.
    var offset: Long? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_like, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing keys give 0; a missing bundle gives null.
        type = arguments?.getInt(KEY_TYPE, 0)
        target_mid = arguments?.getLong(KEY_TARGET_MID, 0)
        refreshLayout.run {
            setEnableLoadMore(true)
            setEnableRefresh(true)
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getList(true)
                }

                override fun onLoadMore() {
                    getList(false)
                }
            })
            setAdapter(adapter)
        }
        // Pages that are off screen skip this load; setUserVisibleHint fetches them later.
        if (userVisibleHint) {
            getList(true)
        }
        this@MemberLikeListFragment.getEmptyView()?.apply {
            setOnRefreshClick { getList(true) }
        }
    }

    fun getList(isRefresh: Boolean) {
        // Shows the loading state only while the list is empty, so paging over existing rows does
        // not cover them.
        if (adapter.data.isNullOrEmpty())
        this@MemberLikeListFragment.getEmptyView()?.showLoading()

        // A refresh passes a null offset to start from the first page, while load more passes the
        // saved cursor.
        dressApi.likeHistory(target_mid, type, if (isRefresh) null else offset).mainThread().compose(bindUntilEvent())
                .progressSubscribe({
                    when (isRefresh) {
                        true -> adapter.setData(it?.list)
                        false -> adapter.addData(it?.list)
                    }
                    showEmpty()
                    // A null response also resets the cursor to null.
                    offset = it?.offset
                    // Loading stays open only when the server reports more and the adapter holds
                    // at least 7 rows. For example, a first page of 5 rows with more=true still
                    // ends paging.
                    if (it != null && it.more && adapter.data.size >= 7) {
                        refreshLayout?.finishLoadMore()
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                }) {
                    // Failure path; the rows already shown are kept.
                    showError()
                }

    }

    fun showEmpty() {
        refreshLayout?.finishRefresh()
        if (!adapter.data.isNullOrEmpty()) {
            this@MemberLikeListFragment.getEmptyView()?.hideEmpty()
        } else {
            this@MemberLikeListFragment.getEmptyView()?.showEmpty()
        }
    }

    fun showError() {
        refreshLayout?.finishRefresh()
        // Stops both refresh and load-more, since either one may have started this request.
        refreshLayout?.finishLoadmoreWithError()
        if (!adapter.data.isNullOrEmpty()) {
            this@MemberLikeListFragment.getEmptyView()?.hideEmpty()
        } else {
            this@MemberLikeListFragment.getEmptyView()?.showError()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only when the fragment becomes visible while resumed and has no rows, so returning
        // to a filled tab does not reload it.
        if (isVisibleToUser && isResumed) {
            if (adapter.data.isEmpty()) {
                getList(true)
            }
        }
    }

    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_TARGET_MID = "target_mid"

        /**
         * Values are passed through the arguments bundle, which Android restores when it recreates
         * the fragment.
         */
        fun newInstance(type: Int, target_mid: Long): MemberLikeListFragment {
            val fragment = MemberLikeListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_TYPE, type)
            bundle.putLong(KEY_TARGET_MID, target_mid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }
}
