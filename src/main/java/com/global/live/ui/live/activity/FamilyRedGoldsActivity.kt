/*
 * Shows a red packet's claim details: a header with the result for the current user, the opened
 * count and the coins handed out, above a paged list of rows. The activity starts through open
 * with a room id. initView wires two refresh layouts: smartRefreshLayout handles only
 * pull-to-refresh, and refreshLayout handles only load-more, and both call getList. getList
 * fetches a page with the stored offset cursor, onSuccess fills the header on refresh and replaces
 * or appends rows, and then showEmpty or showError ends the refresh state and updates the empty
 * view. setHeader sizes the header image after the first layout, then stretches it as the refresh
 * header or footer moves and fades the header as the app bar collapses.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RedPacketInfoJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.adapter.FamilyRedGoldsAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.ViewWrapper
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener

import kotlinx.android.synthetic.main.activity_family_red_golds.*

class FamilyRedGoldsActivity : BaseParent2Activity() {

    // Status bar height in pixels, added to the image height and used as the title's top margin.
    private var extraHeight: Int = 0
    // Resting height of iv_top, which is the header height plus 88dp plus the status bar; pull
    // offsets are added to it or taken from it.
    private var imgMaxHeight: Int = 0
    // Measured ll_header height, set once after the first layout; while it is 0 the alpha
    // listener's guard fails, so no fading happens.
    private var topHeight: Int = 0
    private var llHeaderWrapper: ViewWrapper? = null
    private var topWrapper: ViewWrapper? = null
    private var ivTopWrapper: ViewWrapper? = null
    // Last refreshed response; once it is non-null, later loads skip the loading view and errors
    // keep the page instead of showing the error view.
    var redPacketInfoJson: RedPacketInfoJson? = null
    var roomId: Long = 0
    lateinit var adapter: FamilyRedGoldsAdapter
    // Paging cursor from the last response, sent only for load-more.
    var offset: String? = null

    private val roomApi: RoomApi by lazy { RoomApi() }

    companion object {
        @JvmStatic
        fun open(context: Context, roomId: Long) {
            val intent = Intent(context, FamilyRedGoldsActivity::class.java)
            // The key must match the one read in initView; if the extra is missing, the room id
            // falls back to 0.
            intent.putExtra("roomId", roomId)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // The status bar is made transparent only on Lollipop and Lollipop MR1, before
        // super.onCreate runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        if (isFullScreen()) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_family_red_golds
    }

    override fun isNeedLec(): View {
        return findViewById(R.id.titleView)
    }


    override fun initView() {
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        adapter = FamilyRedGoldsAdapter(this)
        refreshLayout?.setAdapter(adapter)
        // refreshLayout is kept to load-more only; pull-to-refresh comes from smartRefreshLayout
        // below.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(true)
        // With this and load-more disabled further down, smartRefreshLayout never triggers paging
        // itself.
        smartRefreshLayout.finishLoadMoreWithNoMoreData()
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener { getList(true) }
        // The room id is read before the first getList, which needs it.
        roomId = intent.getLongExtra("roomId", 0);
        getList(true);
        emptyView?.setOnRefreshClick { getList(true) }
        setHeader()
    }

    fun getList(isRefresh: Boolean) {
        // The loading indicator appears only before the first successful refresh.
        if (redPacketInfoJson == null) {
            emptyView?.showLoading()
        }
        // A refresh sends a null offset to start from the first page; load-more sends the stored
        // cursor.
        roomApi.cofferRedPacketetail(roomId, if (isRefresh) null else offset).mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ json: RedPacketInfoJson? ->
                onSuccess(json, isRefresh)
                // showEmpty runs after onSuccess so that it checks the updated adapter data.
                showEmpty()
                offset = json?.offset
                if (json?.more != 1) {
                    // With fewer than six rows the end text is blank, so 4 rows show nothing while
                    // 6 rows show the no-more-data string.
                    if (adapter.data.size < 6) {
                        adapter.setNo_more_data("")
                    } else {
                        adapter.setNo_more_data(getString(R.string.no_more_data))
                    }
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout?.finishLoadMore()
                }
            }) {
                // On failure the error is shown as a toast, then both layouts are reset.
                ToastUtil.showLENGTH_LONG(it)
                showError()
            }
    }

    fun onSuccess(datajson: RedPacketInfoJson?, isRefresh: Boolean) {
        if (isRefresh) {
            redPacketInfoJson = datajson
            // If has_recv is true, the coins and family name fill ll_success; otherwise ll_failed
            // replaces it with the family name.
            if (datajson?.result?.has_recv == true) {
                findViewById<FakeBoldTextView>(R.id.tv_you_get).text =
                    datajson.result?.recv_coins.toString()
                findViewById<FakeBoldTextView>(R.id.tv_nick).text =
                    datajson.red_packet_info?.family?.name
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_nick_failed).text =
                    datajson?.red_packet_info?.family?.name
                findViewById<LinearLayout>(R.id.ll_success).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_failed).visibility = View.VISIBLE
            }
            findViewById<FakeBoldTextView>(R.id.tv_opened).text =
                resources.getString(R.string.Opened) + " " + datajson?.red_packet_info?.receive_number + "/" + datajson?.red_packet_info?.number

            // Coins claimed are coins minus remain_coins, with null counted as 0; for example,
            // 1000 with 250 remaining gives "750", shown next to "/1000".
            findViewById<FakeBoldTextView>(R.id.tv_recv_coins).text =
                ((datajson?.red_packet_info?.coins ?: 0) - (datajson?.red_packet_info?.remain_coins
                    ?: 0))
                    .toString()
            findViewById<FakeBoldTextView>(R.id.tv_total_coins).text =
                "/" + datajson?.red_packet_info?.coins

        }
        // Rows replace the adapter data on refresh and are appended on load-more; a null list
        // leaves the adapter unchanged.
        datajson?.result?.list?.apply {
            if (isRefresh)
                adapter.data = datajson?.result?.list!!
            else {
                adapter.addData(datajson?.result?.list!!)
            }
        }
    }


    fun showError() {
        // Both layouts are finished because either the pull or the load-more gesture may have
        // started this request.
        smartRefreshLayout.finishRefresh()
        refreshLayout?.finishLoadmoreWithError()
        // The error view appears only when nothing has loaded yet.
        if (redPacketInfoJson != null) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    fun showEmpty() {
        emptyView?.hideEmpty()
        smartRefreshLayout.finishRefresh()
        // empty_view is a different view from emptyView; it shows the no-data message whenever the
        // adapter holds no rows.
        if (adapter.data?.isNotEmpty() == true) {
            empty_view?.hideEmpty()
        } else {
            empty_view?.showEmpty(
                getString(R.string.no_more_data),
                R.drawable.ic_empty_no_data_notifications
            )
        }
    }

    fun setHeader() {
        llHeaderWrapper = ViewWrapper(ll_header)
        topWrapper = ViewWrapper(view_appbar_top)
        ivTopWrapper = ViewWrapper(iv_top)
        ll_header.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the sizes are computed from the first
                // layout only.
                ll_header.viewTreeObserver.removeGlobalOnLayoutListener(this)
                topHeight = ll_header.measuredHeight
                // For example, a 300px header, 88dp equal to 264px at 3x density, and a 72px
                // status bar give 636px.
                imgMaxHeight = topHeight + UIUtils.dpToPx(88f) + extraHeight
                ivTopWrapper?.setTrueHeight(imgMaxHeight)
                topWrapper?.setTrueHeight(topHeight)
            }
        })
        (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = extraHeight

        smartRefreshLayout.setOnMultiListener(object : SimpleMultiListener() {
            override fun onHeaderMoving(
                header: RefreshHeader?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                headerHeight: Int,
                maxDragHeight: Int
            ) {
                super.onHeaderMoving(
                    header,
                    isDragging,
                    percent,
                    offset,
                    headerHeight,
                    maxDragHeight
                )
                // Pulling down by offset grows the image and moves the header down by the same
                // amount, so the image keeps covering the space behind it.
                ivTopWrapper?.setTrueHeight(imgMaxHeight + offset)
                llHeaderWrapper?.setMarginTop(offset)
            }

            override fun onFooterMoving(
                footer: RefreshFooter?,
                isDragging: Boolean,
                percent: Float,
                offset: Int,
                footerHeight: Int,
                maxDragHeight: Int
            ) {
                super.onFooterMoving(
                    footer,
                    isDragging,
                    percent,
                    offset,
                    footerHeight,
                    maxDragHeight
                )
                // A footer pull shrinks the image by the footer offset.
                ivTopWrapper?.setTrueHeight(imgMaxHeight - offset)
            }

        })

        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            // Fade the header out as the app bar collapses
            if (topHeight + verticalOffset > 0) {
                // verticalOffset runs from 0 down to negative values as the bar collapses; with
                // topHeight 300 and offset -150, alpha is 0.5. Once the sum reaches 0 the guard
                // stops updates, and the last alpha stays.
                ll_header.alpha = (verticalOffset + topHeight).toFloat() / topHeight
            }
        })
        // Touches on root are also sent to ll_header; returning false lets root go on with its
        // normal handling.
        root.setOnTouchListener { _, event ->
            ll_header.dispatchTouchEvent(event)
            false
        }

    }

}
