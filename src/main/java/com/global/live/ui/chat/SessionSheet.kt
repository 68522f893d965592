/*
 * Shows a bottom sheet of chat sessions with two tabs. Tab 0 loads `XMessageDB.loadSessions(1)` on
 * an IO thread and shows the list as it comes back. Tab 1 loads `loadSessions(1001)` on the
 * calling thread and narrows it by `curSelectType`. Every `refresh` also asks `LiveApi` for
 * mission mids and copies their `mission_type`/`select_type` onto sessions whose `x_other.id`
 * equals a `mid`. Refreshes come from showing the sheet, pull-to-refresh, EventBus events, tab
 * switches and `onChatSheetDismiss`, and they all share `curSelectTab`, `curSelectType` and
 * `midData`. The EventBus subscription exists only while the view is attached to a window.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.ext.mainThread
import com.global.base.json.live.MissionMidJson
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.push.event.SessionUpdateEvent
import com.global.live.ui.auth.event.LoginEvent
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout

import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Handles clicks for the two tab titles, the filter toggle, its popup and the four filter options
 * in one `onClick`.
 */
class SessionSheet(val activity: Activity) : BaseBottomSheet(activity),
    View.OnClickListener {
    var adapter: SessionAdapter? = null
    val liveApi = LiveApi()
    /**
     * 0 selects the `loadSessions(1)` list and 1 the filtered `loadSessions(1001)` list; any other
     * value makes `refresh` only fetch mission mids.
     */
    var curSelectTab = 0
    /**
     * Replaced whole by each successful mission response and may become null, in which case both
     * merge loops do nothing.
     */
    var midData: ArrayList<MissionMidJson>? = arrayListOf()
    /**
     * 0 means no filter; 1 to 3 keep only sessions with that `select_type` and pick the matching
     * filter icon.
     */
    var curSelectType: Int = 0

    override fun getLayoutResId() = R.layout.sheet_session
    override fun performDismiss() {
        super.performDismiss()
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        // Passes the current value of `onSessionClick`, so a callback assigned after this call
        // reaches the adapter only on the next `showOption`.
        adapter?.setOnSessionClick(onSessionClick)
        // The `== true` comparison treats a null `is_chat_job` as false, which leaves the tab row
        // in its layout default.
        if (LiveConfig.getLiveConfig().is_chat_job == true) {
            findViewById<FrameLayout>(R.id.fl_title).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_tab).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_title).visibility = View.VISIBLE
        }
        // Starts a session sync, then `refresh` reads whatever the local database already holds.
        MsgSyncManager.getInstance().syncSession(1)
        refresh()

        return super.showOption(rootView, isTop, isShowNav)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check stops a second register when the view is attached again, which EventBus would
        // reject for an already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    init {
        setId(R.id.id_session_sheet)
        findViewById<FilletLayout>(R.id.layout_sheet_dialog)
            .layoutParams.let {
                // Height is 47.5% of the screen plus 104 dp; for example, a 2000 px screen gives
                // 950 px plus `dpToPx(104f)`.
                it.height = UIUtils.getScreenHeight().times(0.475f).toInt() + UIUtils.dpToPx(104f)
            }
        adapter = SessionAdapter(context)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)
            .setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    MsgSyncManager.getInstance().syncSession(1)
                    refresh()
                    // Stops the spinner at once; on tab 0 the rows arrive later from the IO load.
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
                }

                override fun onLoadMore() {
                    // No paging exists, so load-more is ended at once.
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishLoadMore()
                }
            })
        findViewById<TextView>(R.id.tv_normal).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_job).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_filter).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_received).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_ing).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_reply).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_all).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ll_pop).setOnClickListener(this)
    }

    private fun filterBySelect() {
        // Mission values are merged into the fresh rows first, because the filter below reads
        // `select_type`.
        val list = XMessageDB.loadSessions(1001)
        list.forEach { session ->
            midData?.forEach {
                if (session.x_other?.id == it.mid) {
                    session.mission_type = it.mission_type ?: 0
                    session.select_type = it.select_type ?: 0
                }
            }
        }
        val sortList = arrayListOf<XSession?>()
        // With type 0 every row, null ones included, is kept. With type 2 only rows whose
        // `select_type` is 2 stay, and null rows drop out because `null == 2` is false.
        if (curSelectType == 0) {
            sortList.addAll(list)
        } else {
            list.forEach {
                if (it?.select_type == curSelectType) {
                    sortList.add(it)
                }
            }
        }
        // Defaults to icon shown and text hidden; case 0 flips them back. A type outside 0..3
        // keeps the previous icon image.
        findViewById<ImageView>(R.id.iv_filter).visibility = View.VISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_filter).visibility = View.INVISIBLE
        when(curSelectType) {
            0 -> {
                findViewById<ImageView>(R.id.iv_filter).visibility = View.INVISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_filter).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.ic_chat_filter_received)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.ic_chat_filter_ing)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_filter).setImageResource(R.drawable.ic_chat_filter_reply)
            }
        }
        adapter?.setData(sortList)
        // A null adapter or null data also counts as empty here and shows the empty view.
        val isShowEmpty = adapter?.data.isNullOrEmpty()
        if (!isShowEmpty) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showEmpty(context.resources.getString(R.string.empty),
                R.drawable.ic_empty_no_data_notifications)
        }
        // Copies the mission values onto the adapter's rows again before the redraw.
        setMissionMidData()
        adapter?.notifyDataSetChanged()
    }


    fun refresh() {
        // Tab 0 always hides the empty view, even for an empty list, and never applies
        // `curSelectType`.
        if (curSelectTab == 0) {
            // Emits one list and completes; the subscription is not kept, so a result can still
            // arrive after the sheet closes.
            Observable.unsafeCreate(Observable.OnSubscribe<List<XSession>> { sub ->
                val list = XMessageDB.loadSessions(1)
                sub.onNext(list)
                sub.onCompleted()
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    adapter?.setData(list as LinkedList<XSession>)
                    getEmptyView()?.hideEmpty()
                }
        } else if (curSelectTab == 1) {
            filterBySelect()
            BadgeManager.reload()
        }
        // Runs for both tabs. The merge only touches rows the adapter holds when the response
        // arrives, so a tab 0 list set afterwards keeps the types its rows were loaded with.
        checkMissionMids()
    }

    private fun checkMissionMids() {
        // Errors go to the empty lambda, so `midData` and the shown rows stay as they were.
        mainThread(liveApi.liveMissionSessionV2())
            .subscribe({
                midData = it?.mids
                setMissionMidData()
                adapter?.notifyDataSetChanged()
            }) {}
    }

    private fun setMissionMidData() {
        // Compares every row with every mid; a row matched by several mids ends with the last
        // match's values, and a missing type becomes 0.
        adapter?.data?.forEach {
            midData?.forEach { midJson ->
                if (it?.x_other?.id == midJson.mid) {
                    it?.mission_type = midJson.mission_type ?: 0
                    it?.select_type = midJson.select_type ?: 0
                }
            }
        }
    }

    /**
     * Invoked by the adapter when a row is tapped; it must be set before `showOption` to be passed
     * along.
     */
    var onSessionClick: ((session: XSession?) -> Unit)? = null

    /**
     * The MAIN thread mode is needed because the tab 1 path of `refresh` touches views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sessionUpdate(event: SessionUpdateEvent?) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun groupInsert(event: GroupMsgInsertEvent) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginStateChange(event: LoginEvent?) {
    }

    fun onChatSheetDismiss() {
        // With a logged-in account the list is synced and reloaded. Otherwise the rows are cleared
        // and nothing is fetched.
        if (AccountManager.getInstance().isLogin) {
            MsgSyncManager.getInstance().syncSession(1)
            refresh()
        } else {
            adapter?.clear()
        }
    }

    override fun onClick(v: View?) {
        // Any click other than the filter toggle closes the popup, including tab and option
        // clicks.
        if (v != findViewById<LinearLayout>(R.id.ll_filter)) {
            findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
        }
        when (v) {
            findViewById<TextView>(R.id.tv_normal) -> {
                // Tapping the tab that is already selected does nothing, which avoids a needless
                // reload.
                if (!findViewById<TextView>(R.id.tv_normal).isSelected) {
                    setNormalTab()
                }
            }
            findViewById<TextView>(R.id.tv_job) -> {
                if (!findViewById<TextView>(R.id.tv_job).isSelected) {
                    setJobTab()
                }
            }
            findViewById<LinearLayout>(R.id.ll_filter) -> {
                // The filter control toggles the popup between shown and hidden.
                if (findViewById<FrameLayout>(R.id.ll_pop).visibility == View.VISIBLE) {
                    findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.ll_pop).visibility = View.VISIBLE
                }
            }
            findViewById<FrameLayout>(R.id.ll_pop) -> {
                findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.fl_all) -> {
                findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
                // Each option closes the popup, stores its type and rebuilds the tab 1 list
                // straight from the database.
                curSelectType = 0
                filterBySelect()
            }
            findViewById<FrameLayout>(R.id.fl_received) -> {
                findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
                curSelectType = 1
                filterBySelect()
            }
            findViewById<FrameLayout>(R.id.fl_ing) -> {
                findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
                curSelectType = 2
                filterBySelect()
            }
            findViewById<FrameLayout>(R.id.fl_reply) -> {
                findViewById<FrameLayout>(R.id.ll_pop).visibility = View.GONE
                curSelectType = 3
                filterBySelect()
            }
        }
    }

    /**
     * Bolds and enlarges the normal tab, dims the other, reloads, then hides the filter as
     * INVISIBLE so it keeps its layout space.
     */
    private fun setNormalTab() {
        findViewById<TextView>(R.id.tv_normal).isSelected = true
        findViewById<TextView>(R.id.tv_normal).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.CT_1))
        findViewById<TextView>(R.id.tv_normal).setTextSize(18f)
        findViewById<TextView>(R.id.tv_job).isSelected = false
        findViewById<TextView>(R.id.tv_job).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_job).setTextColor(resources.getColor(R.color.CT_4))
        findViewById<TextView>(R.id.tv_job).setTextSize(14f)
        curSelectTab = 0
        refresh()
        findViewById<LinearLayout>(R.id.ll_filter).visibility = View.INVISIBLE
    }

    private fun setJobTab() {
        findViewById<TextView>(R.id.tv_job).isSelected = true
        findViewById<TextView>(R.id.tv_job).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_job).setTextColor(resources.getColor(R.color.CT_1))
        findViewById<TextView>(R.id.tv_job).setTextSize(18f)
        findViewById<TextView>(R.id.tv_normal).isSelected = false
        findViewById<TextView>(R.id.tv_normal).typeface = Typeface.DEFAULT
        findViewById<TextView>(R.id.tv_normal).setTextColor(resources.getColor(R.color.CT_4))
        findViewById<TextView>(R.id.tv_normal).setTextSize(14f)
        curSelectTab = 1
        // The filter is reset before `refresh`, so the tab opens showing every session with the
        // text label instead of an icon.
        curSelectType = 0
        findViewById<ImageView>(R.id.iv_filter).visibility = View.INVISIBLE
        findViewById<FakeBoldTextView>(R.id.tv_filter).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_filter).visibility = View.VISIBLE
        refresh()
    }

}
