/*
 * Shows the top gift senders for one member in a pull-to-refresh list, with an empty or error view
 * when there is nothing to show. newInstance stores the member in the arguments, and onViewCreated
 * reads it back and wires the adapter, the refresh callbacks and the empty view's retry to
 * getData. getData asks accountApi.secondaryProfile for that member and hands the gift list to the
 * adapter. showEmpty or showError then ends the refresh and picks between the list and the empty
 * view. onResume and setUserVisibleHint reload through onRefresh, which fetches only while the
 * adapter holds no rows.
 */
package com.global.live.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.user.adapter.SupporterAdapter

class SupporterFragment : BaseFragment() {

    companion object {
        /**
         * The key "member" must match the one read in onViewCreated. A null member is stored as
         * null, so getData later sends a null id.
         */
        fun newInstance(member: MemberJson?): SupporterFragment {
            val fragment = SupporterFragment()
            val args = Bundle()
            args.putParcelable("member", member)
            fragment.arguments = args
            return fragment
        }
    }

    var member: MemberJson? = null
    var adapter: SupporterAdapter? = null
    private val accountApi: AccountApi by lazy {
        AccountApi()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_supporter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.member = arguments?.getParcelable("member")
        // Tapping a row opens that supporter's details. It falls back to id 0 when the row has no
        // member.
        adapter = SupporterAdapter(requireContext()) { view, item ->
            UserDetails3Activity.open(requireContext(), item.member?.id ?: 0L, 27)
        }
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        // With load-more off, the onLoadMore branch below is not reached in practice, and it would
        // repeat the same full fetch anyway.
        requireView().findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.setOnBHRefreshListener(object : OnBHRefreshListener{
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
                getData()
            }
        })
        getEmptyView()?.setOnRefreshClick {
            getData()
        }
        // If the fragment starts hidden, the first fetch waits until setUserVisibleHint reports it
        // visible while resumed.
        if (userVisibleHint) {
            getData()
        }
    }

    fun getData() {
        // The loading state shows only over an empty list, so a pull-to-refresh keeps existing
        // rows on screen.
        if (adapter?.data.isNullOrEmpty()){
            getEmptyView()?.showLoading()
        }
        accountApi.secondaryProfile(member?.id, 2)
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({
                // setData takes the whole gift_from_top_list. A null response or list still goes
                // through showEmpty, which decides from the adapter's data.
                adapter?.setData(it?.gift_from_top_list)
                showEmpty()
            },onError={
                showError()
            })
    }

    fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        // For example, a reply with zero supporters shows the "No supporters yet" message, while a
        // reply with three hides the empty view.
        if (adapter?.data.isNullOrEmpty()){
            getEmptyView()?.showEmpty(
                getString(R.string.No_supporters_yet),
                R.drawable.ic_empty_no_data_visitors
            )
        }else{
            getEmptyView()?.hideEmpty()
        }
    }

    fun showError() {
        requireView().findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishRefresh()
        // If an earlier load filled the list, a failed reload keeps those rows and hides the error
        // view.
        if (adapter?.data.isNullOrEmpty()){
            getEmptyView()?.showError()
        }else{
            getEmptyView()?.hideEmpty()
        }
    }
    
    override fun onResume() {
        super.onResume()
        if (adapter != null) {
            if (context != null) {
                onRefresh()
            }
        }
    }
    
    fun onRefresh() {
        // Reload only when the empty view is not in state 1 and nothing is shown yet
        if (!(getEmptyView()?.state == 1)) {
            // Returning to a list that already has rows does not fetch again.
            if (adapter?.data.isNullOrEmpty()){
                getData()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // While the fragment is not resumed, this skips the reload and leaves it to onResume.
            if (isResumed) {
                onRefresh()
            }
        }
    }

    override fun isNeedLec(): View? {
        return requireView().findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)
    }

    fun finishLoadMoreWithNoMoreData() {
        requireView().findViewById<BaseSmartRefreshLoadLayout?>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
    }
}
