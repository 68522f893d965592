/*
 * Renders a live room's top bar: the member count, a horizontal strip of online users, an income
 * figure and, in union rooms, a per-second broadcast timer. setData is the entry point; it pushes
 * income, member count and the member list, then starts or stops the timer depending on whether
 * the current user is on mic. Member-list refreshes are throttled through lastTime,
 * isUpdateOnlineMember and refreshMembersRun, so rooms with 8 or more members repaint the list at
 * most about once every three seconds. The inner item decoration fades the strip's trailing edge
 * by drawing a gradient into an offscreen layer that it opens in onDraw and closes in onDrawOver.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.UserTopOnlineAdapter
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.ui.live.sheet.LiveContributionSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.MaxWidthRecyclerView
import com.global.live.widget.fillet.FilletTextView
import org.json.JSONObject
import java.net.URLEncoder
import java.util.HashMap

/**
 * 直播间顶部：在线人数、在线用户、收益与开播时长
 */
class LiveAnnouncementView : BaseAsynFrameLayout, View.OnClickListener {

    val dp360 = UIUtils.dpToPx(360f)
    val dp180 = UIUtils.dpToPx(180f)
    val dp80 by lazy { UIUtils.dpToPx(80f) }
    val dp120 by lazy { UIUtils.dpToPx(120f) }
    val dp240 by lazy { UIUtils.dpToPx(240f) }

    /**
     * Holds the latest list given to setOnlineMembers, and updateOnlineMembers reads it, so a
     * delayed refresh shows the newest list rather than the one present when the delay was
     * scheduled.
     */
    var online_members: ArrayList<MemberDataJson>? = null
    /**
     * The throttling check in setOnlineMembers reads this count, which is why setData stores it
     * before passing on the member list.
     */
    var member_cnt: Long = 0

    private var userTopOnlineAdapter: UserTopOnlineAdapter? = null

    // 是否展示收益
    var isShowIncome = false
    /**
     * Time of the last real list refresh. Its initial value of 0 makes the first interval huge, so
     * the first call always refreshes at once.
     */
    var lastTime = 0L

    /**
     * Created on the first access, which is the task-banner request in initView.
     */
    val baseLiveApi: BaseLiveApi by lazy { BaseLiveApi() }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    /**
     * Receives the content view, attaches it, then wires the click targets, the online-user strip
     * and the task banner.
     */
    override fun initView(contentView: View) {
        addView(contentView)

        // 在线人数、收益查看
        val tvUserCount = findViewById<FilletTextView>(R.id.tv_user_count)
        val fllLiveTopUserIncome = findViewById<LinearLayout>(R.id.fll_live_top_user_income)
        tvUserCount.setOnClickListener(this)
        fllLiveTopUserIncome.setOnClickListener(this)

        // 设置在线用户列表
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        userTopOnlineAdapter = UserTopOnlineAdapter(context)
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).layoutManager = linearLayoutManager
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).adapter = userTopOnlineAdapter
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).isNestedScrollingEnabled = false
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).addItemDecoration(ItemDecoration())
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).setMaxWidth(UIUtils.dpToPx(150f))
        // The scroll event below fires only when the adapter holds more than this many items.
        maxOnlineCount = 5
        findViewById<MaxWidthRecyclerView>(R.id.rv_online_user).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 滑动在线用户列表后，统计首个可见人员位置
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动停止
                    if (userTopOnlineAdapter != null) {
                        val itemCount = userTopOnlineAdapter?.data?.size ?: 0
                        if (itemCount > maxOnlineCount) {
                            // The header count is subtracted so that pos is an index into the data
                            // list; for example, first visible position 3 with one header gives
                            // pos 2.
                            val firstPosition = userTopOnlineAdapter!!.findFirstVisibleItemPosition(recyclerView.layoutManager)
                            val pos = firstPosition - userTopOnlineAdapter!!.headViewCount
                            // An event is logged only when the idle position differs from the last
                            // one recorded. Because onlineUserPos starts at 0, settling back on
                            // the first item is not reported the first time.
                            if (onlineUserPos != pos) {
                                val map: HashMap<String, Any?> = HashMap()
                                map.put("pos", pos)
                                liveEvent(context, "live_online_exposed", "scroll", map)
                            }
                            onlineUserPos = pos
                        }
                    }
                }
            }
        })

        // 任务中心
        baseLiveApi.anchor_puttask_get_entrance_data().mainThread().subscribe({ chatBannerJson ->
            if (chatBannerJson?.is_whitelist == true) {
                // The banner and its spacer are shown only when is_whitelist is true; false or
                // null hides both. If the request fails, the empty error handler leaves them as
                // the layout defines.
                findViewById<View>(R.id.view_task_margin).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_task_banner).visibility = View.VISIBLE
                //设置监听
                findViewById<LinearLayout>(R.id.ll_task_banner).setOnClickListener {
                        var otherInfo = JSONObject()
                        otherInfo.put("host_id", HiyaBase.getId())
                        otherInfo.put("page_type", 2)
                        // The JSON is URL-encoded as UTF-8 so its quotes and braces survive as a
                        // single query value appended to task_url.
                        val taskUrl = chatBannerJson?.task_url + "&fullscreen=1&other_info=" + URLEncoder.encode(otherInfo.toString(), "UTF-8")
                        HiyaBase.openActivityByUrl(context, taskUrl)
                }
            } else {
                findViewById<LinearLayout>(R.id.ll_task_banner).visibility = View.GONE
                findViewById<View>(R.id.view_task_margin).visibility = View.GONE
            }
        }, {})
    }

    override fun onClick(v: View?) {
        // The sheets open only when FastClickUtils.isFastClick() returns true; otherwise the click
        // is ignored.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<FilletTextView>(R.id.tv_user_count) -> {
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException here.
                    HabiOnlineSheet(context as Activity).showOption()
                }
                findViewById<LinearLayout>(R.id.fll_live_top_user_income) -> {
                    LiveContributionSheet(context as Activity).showOption()
                }
            }
        }
    }

    /**
     * Returns the member-count view, the same one that opens the online sheet.
     */
    fun getMoreView(): View = findViewById<FilletTextView>(R.id.tv_user_count)

    /**
     * onDraw runs before the items are drawn and onDrawOver runs after them. A layer saved in the
     * first and restored in the second therefore holds exactly the items, which the DST_IN
     * gradient then fades.
     */
    inner class ItemDecoration: RecyclerView.ItemDecoration() {
        // 是否第一次绘制
        var recycleViewFirstDraw = true
        // 作用 PorterDuffXfermode 显示两个图形重叠的部分
        val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        val paint = Paint()
        // Width of the faded band, in pixels.
        private var topGradientWidth = UIUtils.dpToPx(4f).toFloat()
        // The save count returned by saveLayer in onDraw; onDrawOver restores to it, so onDraw
        // must run before onDrawOver in every frame.
        private var layerId = 0

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(c, parent, state)
            paint.xfermode = mXfermode

            // 添加边缘渐变显示
            if (Language2Util.isRtl()) {
                // In RTL the gradient runs from transparent at x=0 to opaque black at 4dp. Under
                // DST_IN, item pixels in that band keep only the gradient's alpha, which fades the
                // left edge.
                val linearGradient =
                    LinearGradient(0f, 0f, topGradientWidth, 0f, intArrayOf(0, -0x1000000), null, Shader.TileMode.CLAMP)
                paint.shader = linearGradient
                c.drawRect(0f, 0f, topGradientWidth, parent.bottom.toFloat(), paint)
            } else {
                // In LTR it is mirrored: opaque at width minus 4dp and fully transparent at the
                // right edge.
                val linearGradient =
                    LinearGradient((parent.width - topGradientWidth), 0f, parent.width.toFloat(), 0f, intArrayOf(
                            -0x1000000, 0), null, Shader.TileMode.CLAMP)
                paint.shader = linearGradient
                c.drawRect((parent.width - topGradientWidth), 0f, parent.width.toFloat(), parent.bottom.toFloat(), paint)
            }

            // The xfermode is cleared because this same paint is passed to saveLayer in the next
            // onDraw, where DST_IN would change how the layer is composited.
            paint.xfermode = null
            c.restoreToCount(layerId)
            // Requests one extra redraw after the very first pass only; later passes skip it.
            if (recycleViewFirstDraw) {
                recycleViewFirstDraw = false
                parent.postInvalidate()
            }
        }

        // 在recycleView内制造一个新的Layer
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val layerRect = RectF(0f, 0f, parent.width.toFloat(), parent.height.toFloat())
            // From API 21 the two-argument saveLayer is used; older levels pass ALL_SAVE_FLAG
            // explicitly.
            layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                c.saveLayer(layerRect, paint)
            } else {
                c.saveLayer(layerRect, paint, Canvas.ALL_SAVE_FLAG)
            }
        }
    }

    fun setData(roomDetailJson: RoomDetailJson?){
        // Nothing is updated while the income container can't be found in the hierarchy.
        if (findViewById<LinearLayout>(R.id.fll_live_top_user_income) == null) return
        updateRoomType()
        setIncome(roomDetailJson?.room_info?.income)

        if (findViewById<LinearLayout>(R.id.fll_live_top_user_income).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.fll_live_top_user_income).visibility = View.VISIBLE
        }

        setMemberCnt(roomDetailJson?.room_info?.member_cnt)
        setOnlineMembers(roomDetailJson?.online_members)

        // 公会房间显示开播时长
        if (LiveConfig.getLiveConfig().is_union == 1) {
            // The timer is only managed when the live config marks the room as a union room.
            val timeView = findViewById<TextView>(R.id.tv_broadcast_time)
            // GONE means the timer isn't running, so it starts only if the user is on mic. If the
            // timer is visible and the user is still on mic, nothing changes and the ticks
            // continue.
            if (timeView != null && timeView.visibility == View.GONE) {
                if (RoomInstance.instance.isInMic()) {
                    if (RoomInstance.instance.oldBroadcastTime > 0L) {
                        // The elapsed time is derived from the start time kept in RoomInstance, so
                        // a new view resumes the count; for example, a start 125,000 ms ago gives
                        // 125 seconds.
                        broadcastTime = ((System.currentTimeMillis() - RoomInstance.instance.oldBroadcastTime) / 1000).toInt()
                    } else {
                        broadcastTime = 0
                        // On the first start, the current time is recorded as the shared start
                        // point.
                        RoomInstance.instance.oldBroadcastTime = System.currentTimeMillis()
                    }
                    findViewById<TextView>(R.id.tv_broadcast_time)?.text = NumberUtils.getCountdownString(broadcastTime)
                    findViewById<TextView>(R.id.tv_broadcast_time)?.visibility= View.VISIBLE
                    postDelayed(broadcastTimeRunnable, 1000)
                }
            } else if (!RoomInstance.instance.isInMic()) {
                // If the timer is visible but the user has left the mic, the count and the shared
                // start are reset, the view is hidden and the ticks stop.
                broadcastTime = 0
                RoomInstance.instance.oldBroadcastTime = 0
                findViewById<TextView>(R.id.tv_broadcast_time)?.visibility= View.GONE
                removeCallbacks(broadcastTimeRunnable)
            }
        }
    }

    fun updateRoomType(){

    }

    val broadcastTimeRunnable: Runnable by lazy {
        // Each run removes itself before re-posting, so at most one tick stays queued; every tick
        // adds one second. The lazy initializer lets this refer to the runnable itself.
        object : Runnable {
            override fun run() {
                removeCallbacks(this)
                broadcastTime++
                findViewById<TextView>(R.id.tv_broadcast_time)?.text = NumberUtils.getCountdownString(broadcastTime)
                postDelayed(this, 1000L)
            }
        }
    }

    private var broadcastTime = 0

    /**
     * True while a delayed refresh is pending. During that time, setOnlineMembers only replaces
     * online_members.
     */
    var isUpdateOnlineMember = false

    // 当前房间在线人数
    fun setMemberCnt(memberCnt: Long?) {
        // A null count is stored as 0. It is stored even when the view is missing, so the throttle
        // still sees it.
        this.member_cnt = memberCnt ?: 0
        if (findViewById<LinearLayout>(R.id.fll_live_top_user_income) == null) return
        findViewById<FilletTextView>(R.id.tv_user_count).text = member_cnt.toString()
    }

    private var maxOnlineCount = 0

    // 更新在线用户列表
    // 如果人数比较少 直接更新在线用户列表
    fun setOnlineMembers(onlineMembers: ArrayList<MemberDataJson>?) {
        if (findViewById<LinearLayout>(R.id.fll_live_top_user_income) == null) return
        online_members = onlineMembers
        if (!isUpdateOnlineMember) {
            val timeInterval = System.currentTimeMillis() - lastTime
            // With fewer than 8 members, or more than 3000 ms since the last refresh, the list
            // updates immediately; for example, a member_cnt of 5 never delays.
            if (member_cnt >= 8 && timeInterval <= 3000) {
                // 本次更新时间到上次更新时间间隔小于3S,延时刷新
                isUpdateOnlineMember = true
                // The delay is the time remaining until 3 s after the last refresh. For example,
                // 1200 ms after the last refresh, the next one runs 1800 ms later.
                postDelayed(refreshMembersRun, 3000 - timeInterval)
            } else {
                // 更新在线用户列表
                removeCallbacks(refreshMembersRun)
                updateOnlineMembers()
            }
        }
    }

    /**
     * removeCallbacks matches by identity, so if this var were reassigned, a refresh already
     * posted with the old value could no longer be cancelled.
     */
    var refreshMembersRun = Runnable {
        updateOnlineMembers()
    }

    fun updateOnlineMembers() {
        // The stamp is set here rather than when the refresh is scheduled, so the 3 s window
        // counts from the last real repaint.
        lastTime = System.currentTimeMillis()
        if(!online_members.isNullOrEmpty()){
            userTopOnlineAdapter?.data = online_members
        }else{
            // A null or empty list clears the strip instead of assigning an empty list.
            userTopOnlineAdapter?.clear()
        }
        // Clearing the flag lets the next setOnlineMembers schedule or apply a refresh again.
        isUpdateOnlineMember = false
    }

    var onSheetShowListener: OnSheetShowListener? = null

    interface OnSheetShowListener {
        fun onSheetShow()
        fun onSheetDismiss()
    }

    /**
     * 收益
     */
    fun setIncome(income: Long? = null) {
        // A null income is shown as 0, formatted by NumberUtils.getTwoStepStr.
        if (findViewById<LinearLayout>(R.id.fll_live_top_user_income) == null) return
        findViewById<LinearLayout>(R.id.fll_live_top_user_income).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_live_top_user_income).text = NumberUtils.getTwoStepStr((income ?: 0).toDouble())
    }

    /**
     * The last first-visible data index that was logged by the scroll listener.
     */
    private var onlineUserPos = 0

    override fun onDetachedFromWindow() {
        // Stops the per-second ticks; the start time in RoomInstance is not cleared here.
        removeCallbacks(broadcastTimeRunnable)
        super.onDetachedFromWindow()
    }
}
