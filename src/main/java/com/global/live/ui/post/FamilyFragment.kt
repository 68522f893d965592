/*
 * Shows a family tab whose list takes one of two forms, chosen by whether the response's family_id
 * is positive. A positive id gives a vertical feed through FamilyPostAdapter: a my-family card, up
 * to three rooms, then posts. Otherwise a two-column staggered grid of families comes through
 * FamilyAdapter. getData pages through the list with offset and fills the adapter for the current
 * form, then checkBanner moves one shared header view, which holds the banner, onto that adapter.
 * After a successful refresh only one of adapter and familyAdapter is non-null, and most methods
 * branch on which one is set. The visibility callbacks pair onRefresh and onHidden to log
 * page-show and leave-duration events.
 */
package com.global.live.ui.post

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.json.family.FamilHomeDataJson
import com.global.base.json.live.LiveBannerJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.family.FamilyApi
import com.global.live.app.R
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.base.refresh.StaggeredSmartRefreshLoadLayout
import com.global.live.event.CreateFamilyEvent
import com.global.live.ui.family.adapter.FamilyAdapter
import com.global.live.ui.home.HomeBannerAdapter
import com.global.live.ui.post.adapter.FamilyPostAdapter
import com.global.live.ui.webview.SchemeUtils
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

/**
 * Implements View.OnClickListener so the ask and rank icons in the header both route to onClick.
 */
class FamilyFragment : PostBaseFragment (), View.OnClickListener {
    lateinit var cardBanner: View
    lateinit var headerView:View
    lateinit var ll_header_text:View
    lateinit var bannerView: Banner<LiveBannerJson, HomeBannerAdapter>
    /**
     * Holds the latest response, replaced on every page including load-more; checkBanner, the
     * analytics maps and the header click URLs all read it.
     */
    var familHomeDataJson:FamilHomeDataJson?=null
    /**
     * Holds the banner list currently applied to bannerView. Null means nothing is applied, so the
     * next checkBanner reapplies the banners and reattaches the header.
     */
    private var curBanner: ArrayList<LiveBannerJson>? = null

    companion object {
        fun newInstance(): FamilyFragment {
            val fragment = FamilyFragment()
            return fragment
        }

    }

    val familyApi = FamilyApi()

    var familyAdapter: FamilyAdapter? = null

    /**
     * Paging cursor: null until the first request, reset to 0 on refresh and then replaced by the
     * server's offset after each response.
     */
    var offset: Long? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh restarts from offset 0, while load-more continues from the stored
        // offset.
        this.view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)?.setOnBHRefreshListener(object : OnBHRefreshListener{
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        emptyView?.setOnRefreshClick {
            getData(true)
        }
        emptyView?.setBackgroundColor(Color.TRANSPARENT)

        // Loads now only if the tab is already visible; otherwise setUserVisibleHint starts the
        // first load once the tab is visible and the view exists.
        if(userVisibleHint) {
            getData(true)
        }
        // The header is inflated once and reused; the two modes move it between adapters with
        // remove/add instead of inflating it again.
        headerView= LayoutInflater.from(context).inflate(R.layout.view_family_home_header, null, false)
        headerView.apply {
            bannerView = findViewById(R.id.banner)
            bannerView.setAdapter(HomeBannerAdapter(ArrayList()))
            bannerView.setIndicator(CircleIndicator(context))
            ll_header_text=findViewById(R.id.ll_header_text)
            cardBanner=findViewById(R.id.card_banner)
            headerView.findViewById<View>(R.id.iv_header_ask).setOnClickListener(this@FamilyFragment)
            headerView.findViewById<View>(R.id.iv_header_rank).setOnClickListener(this@FamilyFragment)
            //设置banner的宽高比
            val layoutParams = cardBanner.layoutParams
            // The banner card spans the screen width minus 32dp and keeps a 343:100 ratio. On a
            // 1080px screen at density 3 it is 984px wide and 984*100/343 = 286px tall.
            layoutParams?.width = UIUtils.getScreenWidth()- UIUtils.dpToPx(32f)
            if (layoutParams != null) {
                layoutParams.height = (layoutParams.width * 100 / 343f).toInt()
            }
            cardBanner.layoutParams = layoutParams
        }

        if (parentFragment != null) {
            // With no parent, isParentHidden stays true, so onResume and onPause log nothing until
            // onHiddenChanged(false) arrives.
            isParentHidden = parentFragment?.isHidden ?: true
        }
    }

    fun getData(isRefresh: Boolean){
        if(isRefresh){
            // Re-enables load-more, because an earlier finishLoadMoreWithNoMoreData leaves it
            // stopped.
            offset = 0
            view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.setEnableLoadMore(true)
        }
        mainThread(familyApi.familyTab(offset))
            .subscribe({ data ->
                val familyDataJson = data

                // The response can arrive after the view is gone; in that case nothing is touched.
                if(view?.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout) == null) return@subscribe

                familHomeDataJson=familyDataJson
                emptyView?.hideEmpty()

                offset = familyDataJson.offset

                // A null or non-positive family_id selects the not-joined grid mode.
                var isSelfUser = familyDataJson.family?.family_id.thanZero()//是否有加入家族

                if(isSelfUser){//已加入家族
                    PostUtils.initPostData(familyDataJson.feed_list as? MutableList<FeedJson>)
                    if(isRefresh) {
                        val layoutManager = LinearLayoutManager(requireContext())
                        layoutManager.orientation = RecyclerView.VERTICAL
                        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!
                            .getRecyclerView().layoutManager = layoutManager
                        // Coming from grid mode, the header is detached from the old adapter and
                        // curBanner is cleared, so checkBanner attaches the header to the new
                        // adapter.
                        if (familyAdapter != null) {
                            familyAdapter?.removeHeaderView(headerView)
                            curBanner = null
                        }
                        familyAdapter = null
                        if (adapter == null) {
                            adapter = FamilyPostAdapter(requireContext())
                        }
                        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.setAdapter(adapter)
                        // Builds the refreshed feed from rows told apart by layoutType, with each
                        // row's payload in ext: a title, the my-family card, a title, rooms at
                        // indices 0 to 2 only, then optionally a posts title and the posts.
                        val list = arrayListOf<FeedJson>()
                        val feedJson1 = FeedJson()
                        feedJson1.layoutType = R.layout.item_family_home_title
                        feedJson1.ext = resources.getString(R.string.My_family)
                        list.add(feedJson1)

                        val feedJson2 = FeedJson()
                        feedJson2.layoutType = R.layout.item_my_family
                        // Copies group_enter_info onto the family object so the my-family row
                        // receives both through its single ext value.
                        familyDataJson.family?.group_enter_info=familyDataJson.group_enter_info
                        feedJson2.ext = familyDataJson.family
                        list.add(feedJson2)

                        val feedJson3 = FeedJson()
                        feedJson3.layoutType = R.layout.item_family_home_title
                        feedJson3.ext = resources.getString(R.string.Family_rooms)
                        list.add(feedJson3)

                        familyDataJson.list?.forEachIndexed { index, familyHomeItemJson ->
                            if(index<=2) {
                                val feedJsonItem = FeedJson()
                                feedJsonItem.layoutType = R.layout.item_family_home_room
                                feedJsonItem.ext = familyHomeItemJson
                                list.add(feedJsonItem)
                            }
                        }

                        // The posts title and the feed rows are added only when isNNNEmpty holds
                        // for feed_list; load-more applies the same check before appending.
                        if(familyDataJson?.feed_list.isNNNEmpty()) {
                            val feedJson4 = FeedJson()
                            feedJson4.layoutType = R.layout.item_family_home_title
                            feedJson4.ext = resources.getString(R.string.Family_Posts)
                            list.add(feedJson4)

                            list.addAll(familyDataJson?.feed_list!!)
                        }

                        adapter?.setData(list)
                        setBg()
                    }else{
                        if(familyDataJson?.feed_list.isNNNEmpty()){
                            adapter?.addData(familyDataJson?.feed_list!!)
                        }
                    }
                }else{//未加入家族
                    if(isRefresh) {
                        // Not joined: families are shown in a two-column vertical staggered grid.
                        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!
                            .getRecyclerView().layoutManager = layoutManager
                        // Leaving the feed mode, the header is detached from the post adapter and
                        // curBanner is cleared so checkBanner reattaches it to familyAdapter.
                        if (adapter != null) {
                            adapter?.removeHeaderView(headerView)
                            curBanner = null
                        }
                        adapter = null
                        if (familyAdapter == null) {
                            familyAdapter = FamilyAdapter(requireContext(), "discover_family")
                        }
                        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!
                            .setAdapter(familyAdapter)
                        familyAdapter?.setData(familyDataJson.family_list)
                        setBg()
                    }else{
                        // Load-more in grid mode appends the next family_list page.
                        familyAdapter?.addData(familyDataJson.family_list)
                    }
                }

                // Runs on every page, but returns early when the banner list has not changed.
                checkBanner()

                if (!isRefresh) {
                    view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishLoadMore()
                } else {
                    view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishRefresh()
                }
                // Only an explicit false stops further paging; a null more leaves load-more
                // enabled.
                if (familyDataJson.more == false) {
                    view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData()
                }
            },
                {
                    // On failure both spinners stop, the error view appears only if both adapters
                    // are empty, and the error is toasted.
                    showError()
                    ToastUtil.showLENGTH_SHORT(it)
                })
    }

    /**
     * Delivered on the main thread. A full refresh lets a newly created family switch the tab into
     * the joined feed layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createFamilyEvent(event: CreateFamilyEvent){
        if(view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout) != null){
            getData(true)
        }
    }

    private fun checkBanner(){
        // Skips work when curBanner has the same size and contains every new banner by equality,
        // so the same banners in a different order cause no rebuild.
        if(curBanner?.size==familHomeDataJson?.banners?.size && familHomeDataJson?.banners!=null && curBanner?.containsAll(familHomeDataJson?.banners!!) == true) return
        // In joined mode familyAdapter is null, so the header's text row is hidden.
        if(familyAdapter==null){
            ll_header_text.visibility=View.GONE
        }
        if(familHomeDataJson?.banners!=null && familHomeDataJson?.banners!!.isNotEmpty()){
            cardBanner.visibility = View.VISIBLE
            bannerView.setDatas(familHomeDataJson?.banners!!)
            curBanner = familHomeDataJson?.banners!!
            // The header is removed before it is added, so repeated calls never attach it twice.
            if(adapter!=null){
                adapter?.removeHeaderView(headerView)
                adapter?.addHeaderView(headerView)
            }else{
                familyAdapter?.removeHeaderView(headerView)
                familyAdapter?.addHeaderView(headerView)
            }
        }else {
            // With no banners the card is hidden. In feed mode the whole header is dropped, while
            // in grid mode the header stays attached without the card.
            cardBanner.visibility = View.GONE
            curBanner =null
            if(adapter!=null){
                adapter?.removeHeaderView(headerView)
            }else{
                familyAdapter?.removeHeaderView(headerView)
                familyAdapter?.addHeaderView(headerView)
            }
        }
    }

    /**
     * Passes true to PostTabFragment when grid mode is active and false in feed mode.
     */
    private fun setBg(){
        if(parentFragment is PostTabFragment) {
            if (familyAdapter != null) (parentFragment as PostTabFragment).setBg(true)
            else (parentFragment as PostTabFragment).setBg(false)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Starts the deferred first load when onViewCreated skipped it because the tab was not
        // visible yet.
        if (isVisibleToUser && view != null && adapter == null && familyAdapter == null) {
            getData(true)
        }

        // Because && binds tighter than ||, this returns when no adapter exists yet or when the
        // fragment has no context.
        if (adapter == null && familyAdapter == null || context == null) {
            return
        }
        if (isVisibleToUser && isResumed && context != null) {
            onRefresh()
        } else {
            onHidden()
        }
    }

    /**
     * Starts true and is then set from this fragment's own hidden flag in onHiddenChanged.
     */
    var isParentHidden=true
    override fun onHiddenChanged(hidden:Boolean) {
        super.onHiddenChanged(hidden)

        this.isParentHidden=hidden

        if (adapter == null && familyAdapter == null || context == null) {
            return
        }
        if (userVisibleHint) {
            if (!hidden) {
                onRefresh()
            } else {
                onHidden()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (adapter == null && familyAdapter == null || context == null) {
            return
        }
        // Logs the page show only when this is the visible tab and it is not hidden; setBg
        // re-sends the mode to the parent.
        if (userVisibleHint && !isParentHidden) {
            onRefresh()
            setBg()
        }
    }

    override fun onPause() {
        super.onPause()
        if (userVisibleHint && !isParentHidden) {
            onHidden()
        }
    }

    /**
     * Zero means no page session is open. onHidden logs only while it is positive and then resets
     * it, so repeated hides log once.
     */
    var startTime:Long=0
    private fun onRefresh(){
        startTime=System.currentTimeMillis()
        val map = HashMap<String, Any>()
        map["from"] = "discover_family"
        // The family_id falls back to 0 before any response; join_status is 1 only for a positive
        // id.
        map["family_id"] = familHomeDataJson?.family?.family_id?:0L
        map["join_status"] = if(familHomeDataJson?.family?.family_id.thanZero()) 1 else 0
        liveEvent(requireContext(), "show_page", "family_recommend", map)
    }

    private fun onHidden(){
        if(startTime>0){
            val map = HashMap<String, Any>()
            map["family_id"] = familHomeDataJson?.family?.family_id?:0L
            // Whole seconds by integer division: a 12500 ms stay logs 12.
            map["dur_s"] = (System.currentTimeMillis()-startTime)/1000
            liveEvent(requireContext(), "leave", "discover_family", map)
            startTime=0
        }
    }

    override fun showEmpty() {
        if(view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout) == null) return
        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishRefresh()
        // The empty view appears only when both adapters have no data; otherwise the existing rows
        // stay visible.
        if (adapter?.data.isNullOrEmpty() && familyAdapter?.data.isNullOrEmpty()) {
            emptyView?.showEmpty(
                getString(R.string.empty),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            emptyView?.hideEmpty()
        }
    }

    fun showError() {
        if(view?.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout) == null) return
        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishRefresh()
        // Ends both the refresh and load-more indicators, since the failed request may have been
        // either one.
        view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)!!.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty() && familyAdapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return view!!.findViewById<StaggeredSmartRefreshLoadLayout>(R.id.refreshLayout)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_header_ask->{//帮助页面
                // Opens help_url from the most recent response.
                SchemeUtils.openActivityByUrl(requireContext(), familHomeDataJson?.help_url)
                val map = HashMap<String, Any>()
                map["from"] = 1
                // Role -1 logs type 2, role 1 logs type 1, and any other value, including null,
                // logs 0.
                val type = AccountManager.getInstance().account.userInfo.family?.role
                map["type"] = if(type==-1){
                    2
                }else if(type==1){
                    1
                }else 0
                liveEvent(requireContext(), "click", "question_icon", map)
            }
            R.id.iv_header_rank->{//排行
                SchemeUtils.openActivityByUrl(requireContext(), familHomeDataJson?.rank_url)
            }
        }
    }

}
