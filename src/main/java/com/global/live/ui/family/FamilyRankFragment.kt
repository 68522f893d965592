/*
 * Shows a family's member ranking: the first three members go into a header with avatar, name,
 * gold and level, and the rest go into a paged list. getData drives everything, and it needs
 * onViewCreated to have run first because the header views are bound there. A refresh requests the
 * first page, rebuilds the header, replaces the list rows and stores the response in
 * familHomeDataJson. A load-more request continues from the stored offset and numbers the new rows
 * after the last one. A host context that implements LoadingCallback is told when a refresh
 * starts, when data arrives and when it fails.
 */
package com.global.live.ui.family

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.family.FamilHomeDataJson
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.family.adapter.FamilyRankAdapter
import com.global.live.ui.family.width.FamilyLevelView
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.user.AvatarView
import kotlinx.android.synthetic.main.fragment_topic_fend.*

class FamilyRankFragment : BaseFragment(){
    val familyApi = FamilyApi()
    // Set from the arguments in onViewCreated, where a missing value becomes 0.
    var family_id: Long? = null
    var adapter: FamilyRankAdapter? = null
    // Inflated once and reused on every refresh. It and the lateinit views below are read in
    // getData, so calling getData before onViewCreated throws.
    lateinit var headerView:View
    lateinit var  avatar_2:AvatarView
    lateinit var  tv_name_2:TextView
    lateinit var  ll_name_2:View
    lateinit var  tv_coin_2:TextView
    lateinit var  ll_coin_2:View
    lateinit var  avatar_1:AvatarView
    lateinit var  tv_name_1:TextView
    lateinit var  ll_name_1:View
    lateinit var  tv_coin_1:TextView
    lateinit var  ll_coin_1:View
    lateinit var  avatar_3:AvatarView
    lateinit var  tv_name_3:TextView
    lateinit var  ll_name_3:View
    lateinit var  tv_coin_3:TextView
    lateinit var  ll_coin_3:View
    lateinit var  familyLevelView1:FamilyLevelView
    lateinit var  familyLevelView2:FamilyLevelView
    lateinit var  familyLevelView3:FamilyLevelView
    // The last refresh response. While it is null or has an empty list, getData shows the loading
    // placeholder and onRefresh starts a load.
    var familHomeDataJson: FamilHomeDataJson? = null
    // The setter resizes empty_view at once if it exists. A value set before the view exists is
    // applied in onViewCreated instead.
    var minHeight:Int = 0
    set(value) {
        field = value
        empty_view?.layoutParams?.height = field
        empty_view?.requestLayout()
    }
    // Paging cursor taken from the latest response. A refresh sends null and a load-more sends
    // this value.
    var offset: Long? = null
    // True only when a layout manager exists and the first visible position is 0, meaning the list
    // is at its top. The cast assumes a LinearLayoutManager.
    fun isRefresh(): Boolean {

        return refreshLayout?.recyclerView?.layoutManager != null && (refreshLayout?.recyclerView?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() < 1
    }

    companion object {
        /**
         * A null id is stored as 0L.
         */
        fun newInstance(family_id: Long?): FamilyRankFragment {
            return FamilyRankFragment().apply {
                arguments = Bundle().apply {
                    putLong("family_id", family_id ?: 0L)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_fend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        family_id = arguments?.getLong("family_id", 0) ?: 0L
        adapter = FamilyRankAdapter(requireContext())
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(true)
        // A pull-down refresh restarts from the first page, and load-more continues from offset.
        refreshLayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        empty_view?.setOnRefreshClick{
            getData(true)
        }
        // A minHeight set before the view existed could not reach empty_view, so it is applied
        // here.
        if(minHeight > 0) {
            empty_view?.layoutParams?.height = minHeight
            empty_view?.requestLayout()
        }
        // Inflated without a parent, so it has no layout params until getData assigns MATCH_PARENT
        // by WRAP_CONTENT.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_family_rank_header, null, false)
        avatar_2 = headerView.findViewById(R.id.avatar_2)
        tv_name_2 = headerView.findViewById(R.id.tv_name_2)
        ll_name_2 = headerView.findViewById(R.id.ll_name_2)
        tv_coin_2 = headerView.findViewById(R.id.tv_coin_2)
        ll_coin_2 = headerView.findViewById(R.id.ll_coin_2)
        avatar_1 = headerView.findViewById(R.id.avatar_1)
        tv_name_1 = headerView.findViewById(R.id.tv_name_1)
        ll_name_1 = headerView.findViewById(R.id.ll_name_1)
        tv_coin_1 = headerView.findViewById(R.id.tv_coin_1)
        ll_coin_1 = headerView.findViewById(R.id.ll_coin_1)
        avatar_3 = headerView.findViewById(R.id.avatar_3)
        tv_name_3 = headerView.findViewById(R.id.tv_name_3)
        ll_name_3 = headerView.findViewById(R.id.ll_name_3)
        tv_coin_3 = headerView.findViewById(R.id.tv_coin_3)
        ll_coin_3 = headerView.findViewById(R.id.ll_coin_3)
        familyLevelView1 = headerView.findViewById(R.id.familyLevelView1)
        familyLevelView2 = headerView.findViewById(R.id.familyLevelView2)
        familyLevelView3 = headerView.findViewById(R.id.familyLevelView3)
        // After the first layout pass, pins the recyclerView's height to refreshLayout's measured
        // height. The listener removes itself, so this runs once.
        refreshLayout.viewTreeObserver.addOnGlobalLayoutListener(object:ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                refreshLayout.viewTreeObserver.removeGlobalOnLayoutListener(this)
                refreshLayout.recyclerView.layoutParams.height = refreshLayout.measuredHeight
                refreshLayout.recyclerView.requestLayout()
            }
        })
    }

    fun getData(isRefresh: Boolean) {
        // The placeholder is shown only when nothing has loaded yet, so a refresh with data on
        // screen keeps the list visible.
        if (familHomeDataJson == null || familHomeDataJson?.list.isNullOrEmpty()){
            emptyViewScrollView?.visibility = View.VISIBLE
            empty_view?.showLoading()
        }
        if (isRefresh && context is LoadingCallback) (context as LoadingCallback).loading()
        familyApi.homepage(family_id, if (isRefresh) null else offset, 1)
            .mainThread()
            .compose(bindUntilEvent())
            .subscribe({
                // Updated for both refresh and load-more responses.
                offset = it?.offset
                if (isRefresh) {
                    familHomeDataJson = it
                    if (context is LoadingCallback) (context as LoadingCallback).setData(it)
                    val list = arrayListOf<MemberJson>()
                    // The top three are shown in the header; the rest go into the list with their rank
                    if (it.list?.size ?: 0 > 3) {
                        it.list?.forEachIndexed { index, topMemberJson ->
                            if (index >= 3 && topMemberJson.member != null) {
                                topMemberJson.member?.extra = (index + 1).toLong()
                                list.add(topMemberJson.member!!)
                            }
                        }
                    }
                    // Each header slot is filled only if the list reaches it. An empty slot hides
                    // its name and coin rows with INVISIBLE, which keeps their space, and clears
                    // its avatar.
                    if (it.list != null && it.list?.isNotEmpty() == true) {
                        avatar_1.setAvatar(it.list?.get(0)?.member)
                        tv_name_1.text = it.list?.get(0)?.member?.name
                        tv_coin_1.text = it.list?.get(0)?.member?.gold.toString()
                        familyLevelView1.setData(it.list?.get(0)?.member?.level_info)
                        ll_name_1.visibility = View.VISIBLE
                        ll_coin_1.visibility = View.VISIBLE
                        if (it.list?.size ?: 0 > 1) {
                            avatar_2.setAvatar(it.list?.get(1)?.member)
                            tv_name_2.text = it.list?.get(1)?.member?.name
                            tv_coin_2.text = it.list?.get(1)?.member?.gold.toString()
                            familyLevelView2.setData(it.list?.get(1)?.member?.level_info)
                            ll_name_2.visibility = View.VISIBLE
                            ll_coin_2.visibility = View.VISIBLE
                            if (it.list?.size ?: 0 > 2) {
                                avatar_3.setAvatar(it.list?.get(2)?.member)
                                tv_name_3.text = it.list?.get(2)?.member?.name
                                tv_coin_3.text = it.list?.get(2)?.member?.gold.toString()
                                familyLevelView3.setData(it.list?.get(2)?.member?.level_info)
                                ll_name_3.visibility = View.VISIBLE
                                ll_coin_3.visibility = View.VISIBLE
                            } else {
                                ll_name_3.visibility = View.INVISIBLE
                                ll_coin_3.visibility = View.INVISIBLE
                                avatar_3.setAvatar("")
                            }
                        } else {
                            ll_name_2.visibility = View.INVISIBLE
                            ll_coin_2.visibility = View.INVISIBLE
                            avatar_2.setAvatar("")
                            ll_name_3.visibility = View.INVISIBLE
                            ll_coin_3.visibility = View.INVISIBLE
                            avatar_3.setAvatar("")
                        }
                        // Each listener captures this response and is replaced on the next
                        // non-empty refresh. A missing member id becomes 0.
                        avatar_1.setOnClickListener { _ ->
                            if (it.list?.size ?: 0 > 0) {
                                UserDetails3Activity.open(context!!, it.list?.get(0)?.member?.id ?: 0L, 19)
                            }
                        }
                        avatar_2.setOnClickListener { _ ->
                            if (it.list?.size ?: 0 > 1) {
                                UserDetails3Activity.open(requireContext(), it.list?.get(1)?.member?.id ?: 0L, 19)
                            }
                        }
                        avatar_3.setOnClickListener { _ ->
                            if (it.list?.size ?: 0 > 2) {
                                UserDetails3Activity.open(requireContext(), it.list?.get(2)?.member?.id ?: 0L, 19)
                            }
                        }
                    }else{
                        ll_name_1.visibility = View.INVISIBLE
                        ll_coin_1.visibility = View.INVISIBLE
                        ll_name_2.visibility = View.INVISIBLE
                        ll_coin_2.visibility = View.INVISIBLE
                        ll_name_3.visibility = View.INVISIBLE
                        ll_coin_3.visibility = View.INVISIBLE
                        avatar_1.setAvatar("")
                        avatar_2.setAvatar("")
                        avatar_3.setAvatar("")
                    }
                    // Removing before adding keeps repeated refreshes from attaching the header
                    // twice.
                    adapter?.removeHeaderView(headerView)
                    if (headerView.layoutParams == null) {
                        headerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                    adapter?.addHeaderView(headerView)
                    // Replaces all rows, so rows from earlier pages are dropped on refresh.
                    adapter?.setData(list)
                    empty_view?.hideEmpty()
                    emptyViewScrollView?.visibility = View.GONE
                } else {
                    // Runs only when the adapter already has rows, because ranks continue from the
                    // last row's extra. Example: if the last extra is 10 and the page has 3
                    // entries, they get 11, 12 and 13. A null member still uses up a number.
                    if (adapter?.data != null && !adapter?.data.isNullOrEmpty()) {
                        val data = arrayListOf<MemberJson>()

                        // A null extra on the last row makes numbering restart from 1.
                        var offset = adapter!!.data[adapter!!.data.size - 1]!!.extra ?: 0L
                        it.list?.forEach { item ->
                            offset+=1
                            if (item.member != null) {
                                item.member?.extra = offset
                                data.add(item.member!!)
                            }
                        }
                        adapter?.addData(data)
                    }

                }
                // Load-more stays enabled only when the server reports more and at least 8 rows
                // are loaded. Otherwise the no-more-data footer is shown.
                if (it?.more == true && (adapter?.data?.size ?: 0) >= 8) refreshLayout?.finishLoadMore()
                else finishLoadMoreWithNoMoreData()
            }, {
                // Every failure updates the placeholder, but LoadingCallback hears only about
                // failed refreshes.
                showError()
                if (isRefresh && context is LoadingCallback) (context as LoadingCallback).loadError(it)
            })
    }

    fun showEmpty() {

    }

    // Ends the load-more state with an error. If rows are already shown the placeholder is hidden,
    // and otherwise empty_view shows its error state, whose refresh click calls getData(true).
    fun showError() {
        refreshLayout?.finishLoadmoreWithError()
        if (adapter?.data != null && !adapter?.data.isNullOrEmpty()){
            emptyViewScrollView?.visibility = View.GONE
            empty_view?.hideEmpty()
        }else{
            empty_view?.showError()
        }
    }

    // The adapter is non-null only after onViewCreated, so the host is asked to reload only once
    // the view is set up.
    override fun onResume() {
        super.onResume()
        if (adapter != null && context != null) {
            if(context is LoadingCallback)(context as LoadingCallback).getData()
        }
    }
    // Loads the first page only when nothing has loaded yet and emptyView's state is not 1.
    fun onRefresh() {
        if (emptyView?.state != 1 && (familHomeDataJson == null || familHomeDataJson?.list.isNullOrEmpty())) getData(true)
    }

    // With fewer than 4 rows the footer text is blank, and otherwise it shows the no_more_data
    // string. refreshLayout is then marked as having no more data.
    fun finishLoadMoreWithNoMoreData(){
        if((adapter?.data?.size ?: 0) < 4)adapter?.setNo_more_data("")
        else adapter?.setNo_more_data(getString(R.string.no_more_data))
        refreshLayout?.finishLoadMoreWithNoMoreData()
    }
}
