/*
 * Shows the detail screen for one red packet, chosen by the "rid" intent extra: the viewer's own
 * result, the sender, how many packets were opened, coins claimed, and a paged list of claims.
 * initView hooks two refresh layouts to getList: smartRefreshLayout for pull-to-refresh and
 * refreshLayout for load-more. getList fetches a page through RoomApi using the saved offset
 * cursor, then hands it to onSuccess to fill the header and adapter, and updates the empty, error
 * and load-more states. setHeader measures the header once after layout, then stretches the top
 * image as the pull header or footer moves and fades the header as the app bar collapses.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.RedPacketInfoJson
import com.global.base.json.live.RedPacketJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RedGoldsAdapter
import com.global.live.widget.ViewWrapper
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import kotlinx.android.synthetic.main.activity_live_red_golds.*

class LiveRedGoldsActivity : BaseParent2Activity(), View.OnClickListener {

    private var llHeaderWrapper: ViewWrapper? = null
    // Stays 0 until the first global layout of ll_header; the app bar fade checks it so it never
    // divides by zero.
    private var topHeight = 0
    private var topWrapper: ViewWrapper? = null
    private var ivTopWrapper: ViewWrapper? = null
    // Status bar height, set in initView before setHeader reads it. It becomes the title's top
    // margin and is added to the image height.
    private var extraHeight = 0
    // Resting height of the top image; pull offsets are added to it or taken from it.
    private var imgMaxHeight = 0
    private val roomApi by lazy { RoomApi() }
    lateinit var adapter: RedGoldsAdapter

    var redPacketJson: RedPacketJson? = null
    var rid = 0L
    // Paging cursor from the last successful response; a refresh sends null instead to start again
    // from the first page.
    var offset: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API 21 and 22 is the status bar colour set, to 0 (fully transparent).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, 0)
        }
        if (isFullScreen) setFullScreenFlag(window)
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)
    }

    override fun getLayoutResId(): Int = R.layout.activity_live_red_golds

    override fun initView() {

        // Must run before setHeader, which uses this value for the title margin and image height.
        extraHeight = StatusBarHeightUtil.getStatusBarHeight(this)
        adapter = RedGoldsAdapter(this)
        refreshLayout?.setAdapter(adapter)
        // This layout handles load-more only; pull-to-refresh belongs to smartRefreshLayout, set
        // up below.
        refreshLayout.let {
            it.setEnableRefresh(false)
            it.setEnableLoadMore(true)
        }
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
        smartRefreshLayout.setOnRefreshListener {
            getList(true)
        }
        // Falls back to 0 when the extra is missing.
        rid = intent.getLongExtra("rid", 0L)
        getList(true)

        empty_view.setOnRefreshClick {
            getList(true)
        }

        this.setHeader()

    }

    fun getList(isRefresh: Boolean) {
        // The loading view appears only while nothing is listed, so paging never covers rows
        // already shown.
        if (adapter.data.isNullOrEmpty()) {
            this.getEmptyView()?.showLoading()
        }
        val req = if (isRefresh) {
            roomApi.liveRedPacketInfo(RoomInstance.instance.roomId, rid, null)
        } else {
            roomApi.liveRedPacketInfo(RoomInstance.instance.roomId, rid, offset)
        }
        mainThread(req).compose(
            this.bindUntilEvent()
        )
            .subscribe({
                // onSuccess runs first so that showEmpty checks the new adapter contents; the
                // cursor is saved afterwards.
                this.onSuccess(it, isRefresh)
                showEmpty()
                offset = it?.offset
                if (it?.more == 1) {
                    refreshLayout.finishLoadMore()
                } else {
                    // With fewer than 6 rows the no-more footer text is blank, for example 4
                    // claims show no footer text, while 6 or more show the string.
                    if (adapter.data.size < 6) {
                        adapter.no_more_data = ""
                    } else {
                        adapter.no_more_data = getString(R.string.no_more_data)
                    }
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }, {
                // The offset is left unchanged, so the next load-more asks again for the same
                // page.
                ToastUtil.showLENGTH_LONG(it)
                this.showError()
            })
    }

    // The header fields are filled only on a refresh; list rows replace the adapter data on a
    // refresh and are appended on load-more.
    fun onSuccess(datajson: RedPacketInfoJson?, isRefresh: Boolean) {
        if (isRefresh) {
            redPacketJson = datajson?.red_packet_info
            // The success branch does not set visibility; only the failed branch hides ll_success
            // and shows ll_failed.
            if (datajson?.result?.has_recv == true) {
                tv_you_get.text = datajson.result?.recv_coins.toString()
                avatar_view.setAvatar(datajson.red_packet_info?.sender_member)
                tv_nick.text = datajson.red_packet_info?.sender_member?.name
                avatar_view.setOnClickListener(this)
                tv_nick.setOnClickListener(this)
            } else {
                avatar_view_failed.setAvatar(datajson?.red_packet_info?.sender_member)
                tv_nick_failed.text = datajson?.red_packet_info?.sender_member?.name
                ll_success.visibility = View.INVISIBLE
                ll_failed.visibility = View.VISIBLE
                avatar_view_failed.setOnClickListener(this)
                tv_nick_failed.setOnClickListener(this)
            }
            tv_opened.text =
                "${resources.getString(R.string.Opened)} ${datajson?.red_packet_info?.receive_number}/${datajson?.red_packet_info?.number}"
            // Claimed coins are total minus remaining, with null read as 0: 100 coins with 30
            // remaining shows "70" and then "/100".
            tv_recv_coins.text = "${(datajson?.red_packet_info?.coins
                ?: 0) - (datajson?.red_packet_info?.remain_coins ?: 0)}"
            tv_total_coins.text = "/${datajson?.red_packet_info?.coins}"
        }
        // A null list leaves the adapter untouched.
        datajson?.result?.list?.let {
            if (isRefresh) {
                adapter.setData(it)
            } else {
                adapter.addData(it)
            }
        }
        
    }

    // Ends both refresh indicators. The error view is shown only when nothing is loaded, so rows
    // already listed stay visible.
    fun showError() {


        smartRefreshLayout.finishRefresh()

        this.refreshLayout?.finishLoadmoreWithError()

        if (adapter.data.isNullOrEmpty()) {
            empty_view?.showError()
        } else {
            empty_view?.hideEmpty()
        }
    }

    fun showEmpty() {

        smartRefreshLayout.finishRefresh()

        if (adapter.data.isNullOrEmpty()) {
            empty_view?.showEmpty(
                getString(R.string.no_more_data),
                R.drawable.ic_empty_no_data_notifications
            )
        } else {
            empty_view?.hideEmpty()
        }
    }


    fun setHeader() {
        llHeaderWrapper = ViewWrapper(ll_header)
        topWrapper = ViewWrapper(view_appbar_top)
        ivTopWrapper = ViewWrapper(iv_top)
        // The listener removes itself on its first call, so the header is measured once.
        ll_header.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    ll_header.viewTreeObserver.removeGlobalOnLayoutListener(this)
                    topHeight = ll_header.measuredHeight
                    // For example, a 300px header, 88dp at density 2 (176px) and a 50px status bar
                    // give 526px.
                    imgMaxHeight = topHeight + UIUtils.dpToPx(88f) + extraHeight
                    ivTopWrapper?.trueHeight = imgMaxHeight
                    topWrapper?.trueHeight = topHeight
                }
            })
        val layoutParams = titleView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = extraHeight
        smartRefreshLayout.setOnMultiListener(object : SimpleMultiListener() {
            override fun onHeaderMoving(
                header: RefreshHeader,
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
                // The header offset grows while pulling down, so the image lengthens and the
                // header block is pushed down by the same amount.
                ivTopWrapper?.trueHeight = imgMaxHeight + offset
                llHeaderWrapper?.marginTop = offset
            }

            override fun onFooterMoving(
                footer: RefreshFooter,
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
                // Pulling up the footer shortens the image by the footer offset.
                ivTopWrapper?.trueHeight = imgMaxHeight - offset
            }
        })
        // Fade the header out as the app bar collapses
        (appbar as AppBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (topHeight + verticalOffset > 0) {
                // verticalOffset runs from 0 toward -topHeight: with 300 and -150, alpha is 0.5.
                // Once fully collapsed the guard fails and alpha keeps its last value.
                ll_header.alpha = (verticalOffset + topHeight).toFloat() / topHeight
            }
        })
        // Each touch on root is also sent to ll_header. Returning false leaves the event
        // unconsumed by root.
        root.setOnTouchListener { v, event ->
            ll_header.dispatchTouchEvent(event)
            return@setOnTouchListener false
        }
    }



    // All four avatar and name views share this handler and open the sender's profile, passing 0
    // if the sender is unknown.
    override fun onClick(v: View?) {
        HiyaBase.openUserActivity(this, redPacketJson?.sender_member?.id ?: 0L, 8)
    }

    companion object {
        @JvmStatic
        fun open(context: Context, rid: Long) {
            // The "rid" key must match the one read in initView.
            val inten = Intent(context, LiveRedGoldsActivity::class.java)
            inten.putExtra("rid", rid)
            context.startActivity(inten)
        }
    }
}
