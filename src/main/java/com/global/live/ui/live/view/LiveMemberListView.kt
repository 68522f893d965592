/*
 * Shows the current room's member list, with paging, pull-to-refresh and a search by user id.
 * Construction inflates the layout, wires the adapter, the refresh listener and the click
 * handlers, then loads the first page. getList pages through the room's members with an offset
 * cursor, and getSearch replaces the rows with at most one matching member. Both bump requestSeq,
 * and a list response is ignored if another request started after it. The three show helpers end
 * the refresh animation and switch between the rows, an empty page and an error page.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.json.live.GroupMemberDataJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomMemberDataJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomMemberListAdapter
import com.global.live.ui.live.sheet.LiveTipsSheet
import com.solvevio.util.AndroidPlatformUtil
import kotlinx.android.synthetic.main.layout_live_member_list.view.*
import rx.Observable

class LiveMemberListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Cursor from the last list response. It is sent on load-more, and an empty string is sent
     * instead on refresh.
     */
    var offset: String? = null
    /**
     * Member count shown in the header. It is set from member_cnt on refresh and lowered by the
     * adapter callback.
     */
    private var memberCnt = 0
    /**
     * Raised by every list or search request. List callbacks compare it with the value they
     * captured.
     */
    private var requestSeq = 0
    private val roomApi by lazy { RoomApi() }

    var adapter: RoomMemberListAdapter

    init {
        inflate(context, R.layout.layout_live_member_list, this)
        et_search.setHint(R.string.user_id)
        // The adapter's callback lowers the shown count by one, so 10 becomes 9. Nothing stops it
        // from going below zero.
        adapter = RoomMemberListAdapter(context) {
            memberCnt--
            tv_member_list_member.text = memberCnt.toString()
        }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onLoadMore() {
                getList(false)
            }

            // Pull-to-refresh repeats the search while the box holds text. Otherwise it reloads
            // the first page.
            override fun onRefresh() {
                if (!et_search.text.isNullOrEmpty()) {
                    getSearch(et_search.text.toString())
                } else {
                    getList(true)
                }
            }
        })
        emptyView.setOnRefreshClick {
            getList(true)
        }
        iv_member_list_question.setOnClickListener(this)
        bt_search.setOnClickListener(this)
        // The first load starts during construction, so RoomInstance's roomId is read at that
        // moment.
        getList(true)
        et_search.setOnEditorActionListener(this)
    }


    fun getList(isRefresh: Boolean) {
        // The loading state appears only when no rows are shown, so a load-more keeps the current
        // rows visible.
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        val seq = ++requestSeq
        roomApi.liveGroupMemberList(RoomInstance.instance.roomId, if (isRefresh) "" else offset)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent<GroupMemberDataJson?>(context) as Observable.Transformer<in GroupMemberDataJson?, out GroupMemberDataJson?>)
                .subscribe({
                    // A newer list or search request has started since this one, so this response
                    // is dropped.
                    if (seq != requestSeq) return@subscribe
                    offset = it?.offset
                    if (isRefresh) {
                        // Refresh replaces the rows and the count. Load-more only appends rows and
                        // leaves the count unchanged.
                        adapter.data = it?.list
                        memberCnt = it?.member_cnt ?: 0
                        tv_member_list_member.text = memberCnt.toString()
                    } else {
                        adapter.addData(it?.list)
                    }
                    // Any value other than 1, including a null response, ends paging. With fewer
                    // than 6 rows, for example 4, the footer text is blank. With 20 rows it shows
                    // the no-more-data string.
                    if (it?.more != 1) {
                        if (adapter.data.size < 6) {
                            adapter.setNo_more_data("")
                        } else {
                            adapter.setNo_more_data(context.getString(R.string.no_more_data))
                        }
                        refreshLayout?.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout?.finishLoadMore()
                    }
                    showEmpty()
                }, {
                    if (seq != requestSeq) return@subscribe
                    ToastUtil.showLENGTH_LONG(it)
                    showError()
                })
    }

    fun getSearch(searchId: String){
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        // Raising the counter makes any list response still in flight be discarded when it
        // arrives.
        requestSeq++
        roomApi.liveGroupSearch(RoomInstance.instance.roomId, searchId)
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent<RoomMemberDataJson?>(context) as Observable.Transformer<in RoomMemberDataJson?, out RoomMemberDataJson?>)
                .subscribe({
                    // A search yields a single member. A missing member clears the rows, and the
                    // no-result page then shows.
                    if (it?.join_member_st != null) {
                        adapter.data = listOf(it?.join_member_st)
                    } else {
                        adapter.data = null
                    }
                    // Search results do not page, so load-more is closed.
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                    showSearchEmpty()
                }, {
                    ToastUtil.showLENGTH_LONG(it)
                    showError()
                })
    }

    fun updateDetail(newsDetailJson: RoomDetailJson) {}


    private fun showEmpty() {
        refreshLayout.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            emptyView.showEmpty(context.getString(R.string.There_is_no_ranking_for_the_time_being), R.drawable.ic_empty_no_data_notifications)
        } else {
            emptyView.hideEmpty()
        }
    }

    private fun showSearchEmpty() {
        refreshLayout.finishRefresh()
        if (adapter.data.isNullOrEmpty()) {
            emptyView.showEmpty(context.getString(R.string.No_Result), R.drawable.ic_empty_no_data_visitors)
        } else {
            emptyView.hideEmpty()
        }
    }

    /**
     * Ends both refresh and load-more. The error page shows only when there are no rows, so
     * existing rows stay on screen.
     */
    private fun showError() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadmoreWithError()
        if (adapter.data.isNullOrEmpty()) {
            emptyView.showError()
        } else {
            emptyView.hideEmpty()
        }
    }

    /**
     * Returns true for every editor action, so non-search actions are consumed too.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if(!v?.text.isNullOrEmpty()){
                getSearch(v?.text.toString())
                AndroidPlatformUtil.hideSoftInput(context as Activity)
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        // Clicks are handled only when isFastClick returns true.
        if (FastClickUtils.isFastClick()) {
            if(v == iv_member_list_question){
                LiveTipsSheet(context as Activity).showOption()
            }else if(v == bt_search) {
                if(!et_search.text.isNullOrEmpty()){
                    getSearch(et_search.text.toString())
                    AndroidPlatformUtil.hideSoftInput(context as Activity)
                }else{
                    // Searching with an empty box clears the rows and shows the no-result page.
                    adapter.data = null
                    showSearchEmpty()
                }

            }
        }
    }
}
