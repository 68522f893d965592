/*
 * Builds a live-room bottom sheet for picking songs, with two modes: a three-tab pager of song
 * lists and a search result list. Focusing the search box calls changVisibly to hide the tabs.
 * Submitting a query from the button or the keyboard stores it in SearchContent and runs paged
 * songSearch calls, with offset carrying the server's paging position between pages. The search
 * adapter's download listener reports progress to the holders on screen and, once a song is ready,
 * calls chooseSong. Empty and failed searches show an upload prompt or an error through emptyView,
 * depending on whether any results are already listed.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.indicator.SongNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.DownLoadListener
import com.global.live.ui.live.adapter.SongListAdapter
import com.global.live.ui.live.fragment.SongListFragment
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.xl.basic.coreutils.log.XLLog

class LiveBottomPickSongSheet(activity: Activity) : BaseBottomSheet(activity), OnEditorActionListener {

    var adapter: SongListAdapter? = null
    /**
     * Built lazily on first use in setViewPager2Mes; the cast throws if the sheet was created from
     * an activity that is not a FragmentActivity.
     */
    private val pagerAdapter: SongAdapter by lazy {
        SongAdapter(context as FragmentActivity)
    }

    /**
     * Holds the last submitted query, not the live box text, so a load-more request repeats the
     * original search even if the user has edited the box since.
     */
    var SearchContent = ""

    private val songApi: SongApi by lazy { SongApi() }

    var commonNavigator: CommonNavigator? = null
    var navigatorAdapter: SongNavigatorAdapter? = null

    /**
     * The search adapter and its listeners are wired before the tab pager. The hint is built last,
     * once the views exist.
     */
    init {
        id = R.id.id_pick_song_sheet
        initSearchMes(activity)
        setViewPager2Mes(activity)
        setlister()
        setBlurred()
        // The two leading spaces give the image span a character to replace at index 0, and the
        // second space remains as a gap between the icon and the hint text.
        val ss = SpannableString("  " + resources.getText(R.string.Song_Hint))
        val imgId = "res:///" + R.drawable.ic_sousuo
        val span = UrlImageSpan(imgId, 480, R.drawable.ic_sousuo)
            .scaleMode(11).fontMetricScaleMode(21).scaleImg(0.9f)
        // Fixes the icon at 16dp square, converted to pixels for the current screen density.
        span.imgSize(UIUtils.dpToPx(16f), UIUtils.dpToPx(16f))
        ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        findViewById<CleanableEditText>(R.id.et_search).hint = ss
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_pick_song
    }

    fun initSearchMes(activity: Activity) {
        adapter = SongListAdapter(activity, 4)
        setAdapterMes()
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setAdapter(adapter)
        // Load-more stays off until the first successful search enables it, so the list cannot
        // request a next page before a query exists.
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishRefresh()
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setAccentColor(
            ContextCompat.getColor(
                context!!,
                R.color.CT_4
            )
        )
        // Pull-to-refresh restarts the search from offset 0, and load-more continues from the
        // stored offset, both with the current SearchContent.
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.setOnBHRefreshListener(
            object : OnBHRefreshListener {
                override fun onRefresh() {
                    getData(true)
                }

                override fun onLoadMore() {
                    getData(false)
                }

            })
        // Retry from the empty or error view reruns the current query from the first page.
        emptyView?.setOnRefreshClick {
            getData(true)
        }

        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))
    }

    fun setAdapterMes() {
        adapter?.setDownLoadListener(object : DownLoadListener {
            override fun error() {
                ToastUtil.showLENGTH_SHORT(R.string.Song_load_failed)
            }

            // Walks the adapter positions and passes the percentage and song id to each holder
            // currently laid out. Positions without a bound holder give null and are skipped by
            // the safe cast.
            override fun progress(precent: Float, sid: Long) {
                if (adapter?.data == null) return
                for (i in 0..adapter?.data!!.size) {
                    (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.getRecyclerView()?.findViewHolderForAdapterPosition(
                        i
                    ) as? SongListAdapter.Holder)?.progress(precent, sid)
                }
            }

            // Once a song is ready, it is chosen for the current room. On success, every laid-out
            // holder is told the returned sid, and on failure the adapter's callback is run so the
            // adapter can react.
            override fun successful(item: SongSearchItemJson, pickFailCallBack: (() -> Unit)?) {
                songApi.chooseSong(
                    RoomInstance.getInstance().roomId, item.song?.sid, 3
                )
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        if (adapter?.data != null)
                            for (i in 0..adapter?.data!!.size) {
                                (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.getRecyclerView()?.findViewHolderForAdapterPosition(
                                    i
                                ) as? SongListAdapter.Holder)?.successful(
                                    it.sid ?: 0L
                                )
                            }
                        XLLog.d("SongListFragment", "选歌完成")
                        // A null choose_count compares unequal to 1, so the sheet stays open in
                        // that case.
                        if (it.choose_count?.toInt() == 1) {
                            dismiss()
                        }
                        ToastUtil.showLENGTH_LONG(R.string.Pick_song_success)
                    }) {
                        pickFailCallBack?.invoke()
                    }
            }
        })
    }

    /**
     * The three titles map by position to the pager pages, so their order must match the pages
     * served by pagerAdapter.
     */
    fun setViewPager2Mes(activity: Activity) {
        val list = arrayListOf<String>()
        list.add(resources.getString(R.string.Songs))
        list.add(resources.getString(R.string.Song_History))
        list.add(resources.getString(R.string.Song_My))
        navigatorAdapter = SongNavigatorAdapter(list)
        navigatorAdapter?.registerViewPager(findViewById<ViewPager2>(R.id.viewpager2))
        commonNavigator = CommonNavigator(activity)
        commonNavigator?.adjustMode = true
        commonNavigator?.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Keeps one page on each side of the current page alive, so switching to a neighbouring
        // tab does not rebuild it.
        findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.viewpager2).adapter = pagerAdapter
        // Scroll state, offset and selection are forwarded to the indicator by hand, so the tab
        // strip follows swipes as well as taps.
        findViewById<ViewPager2>(R.id.viewpager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                    position, positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
            }
        })
    }

    fun setlister() {
        // Focus alone switches modes. Gaining focus darkens the box background and hides the tabs,
        // even before any query is entered. Losing focus restores the tabs and hides the search
        // results.
        findViewById<CleanableEditText>(R.id.et_search).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<FilletLinearLayout>(R.id.ll_background).filletViewModel.setFillColor(
                    resources.getColor(R.color.black)
                )
                changVisibly(hasFocus)
            } else {
                findViewById<FilletLinearLayout>(R.id.ll_background).filletViewModel.setFillColor(
                    resources.getColor(R.color.live_white_14)
                )
                changVisibly(hasFocus)
            }
        }
        findViewById<CleanableEditText>(R.id.et_search).setOnEditorActionListener(this)
        findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).setOnClickListener {
            LiveBottomSongListSheet(context as Activity).showOption()
            val map = java.util.HashMap<String, Any>()
            liveEvent(context, "click", "selected_button", map)
        }
        // Empty or null text is ignored. Otherwise this follows the same steps as the keyboard
        // search action and also logs a click event.
        findViewById<TextView>(R.id.bt_search).setOnClickListener {
            if (findViewById<CleanableEditText>(R.id.et_search).text.isNullOrEmpty()) {
                return@setOnClickListener
            }
            SearchContent = findViewById<CleanableEditText>(R.id.et_search).text.toString()
            getData(true)
            changVisibly(true)
            closeKeyBoard()
            val map = java.util.HashMap<String, Any>()
            liveEvent(context, "click", "search_button", map)
        }
        // Logs from=0 here, while the upload link in the empty-result text logs from=1, which
        // separates the two entry points.
        findViewById<ImageView>(R.id.iv_uploading).setOnClickListener {
            OpenActivity2Utils.openUploadSong(context)
            this.dismiss()
            val map = java.util.HashMap<String, Any>()
            map["from"] = 0
            liveEvent(context, "click", "upload_button", map)
        }
    }

    /**
     * Passing true does not show search_refreshlayout; it becomes visible only when getData gets a
     * response. Passing false hides the results and clears the empty view.
     */
    fun changVisibly(getFocus: Boolean) {
        if (getFocus) {
            findViewById<MagicIndicator>(R.id.indicator).visibility = View.GONE
            findViewById<ViewPager2>(R.id.viewpager2).visibility = View.GONE
            findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).visibility = View.GONE
        } else {
            findViewById<MagicIndicator>(R.id.indicator).visibility = View.VISIBLE
            findViewById<ViewPager2>(R.id.viewpager2).visibility = View.VISIBLE
            findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).visibility = View.VISIBLE
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility = View.GONE
            emptyView?.hideEmpty()
        }
    }

    /**
     * A null count is shown as "0".
     */
    fun setTvSingText(text: Int?) {
        findViewById<FilletTextView>(R.id.tv_pick_song_singing).text = text?.toString() ?: "0"
    }

    /**
     * Finds the current tab's fragment by the tag "f" plus the page index. If no fragment is found
     * under that tag, nothing is refreshed.
     */
    fun fragmentDataChange() {
        val appCompatActivity = context as FragmentActivity
        val fragment =
            appCompatActivity.supportFragmentManager.findFragmentByTag("f${findViewById<ViewPager2>(R.id.viewpager2).currentItem}")
        (fragment as SongListFragment?)?.flashData()
    }

    /**
     * Does nothing when the activity has no focused view, because the focused view's window token
     * is needed to hide the keyboard.
     */
    fun closeKeyBoard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        (context as Activity).currentFocus?.let {
            imm.hideSoftInputFromWindow(
                it.windowToken, 0
            )
        }
    }

    /**
     * Hands the search result layout to the base sheet.
     */
    override fun isNeedLec(): View? {
        return findViewById<View>(R.id.search_refreshlayout)
    }

    /**
     * Returns true for every action id, so non-search keyboard actions are consumed and do
     * nothing. An empty query is swallowed without searching, and unlike the button, no click
     * event is logged here.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v?.text.isNullOrEmpty()) return true
            SearchContent = (v?.text ?: null).toString()
            getData(true)
            changVisibly(true)
            closeKeyBoard()
        }
        return true
    }

    /**
     * Paging cursor: set to 0 on refresh, then replaced by the server's offset after each
     * response. For example, a refresh sends 0, a response carrying 20 stores 20, and the next
     * load-more sends 20.
     */
    var offset = 0
    fun getData(isRefresh: Boolean) {
        // The loading view covers the list only when nothing is listed yet, so paging through
        // existing results leaves them visible.
        if (!(adapter?.data != null && !adapter?.data.isNullOrEmpty())) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        songApi.songSearch(
            RoomInstance.getInstance().roomId, SearchContent, offset
        ).mainThread().compose(bindUntilEvent()).progressSubscribe({
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setEnableLoadMore(true)
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setNeedOnlyFooterView(
                true
            )
            // Each response also updates the counter badge with the room's choose count.
            findViewById<FilletTextView>(R.id.tv_pick_song_singing).text =
                it.choose_count.toString()
            if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) {
                return@progressSubscribe
            }
            offset = it.offset
            // A refresh replaces the list, while a load-more appends the new page to it.
            if (isRefresh) {
                adapter?.data = it.list
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishRefresh()
            } else {
                adapter?.addData(it.list)
            }
            showEmpty()
            // When the server reports no more pages, an empty result clears the footer text, and a
            // non-empty one shows the clickable upload prompt as the footer.
            if (it.more) {
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadMore()
            } else {
                val size = adapter?.data?.size ?: 0
                if (size == 0)
                    adapter?.no_more_data = ""
                else {
                    adapter?.setNo_more_data1(getClickText())
                }
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadMoreWithNoMoreData()
            }
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility = View.VISIBLE
        }) {
            if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) {
                return@progressSubscribe
            }
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility =
                View.VISIBLE
            showError()
        }
    }

    /**
     * Joins the no-results message and the upload prompt with a line break, then colours and makes
     * clickable only the prompt. For example, with the texts "A" and "B", the text is "A\nB" and
     * the span covers 2 to 3. lastIndexOf places the span on the trailing copy even if the first
     * text also contains the prompt.
     */
    fun getClickText(): SpannableString {
        val text = resources.getString(R.string.Song_No_Search) + "\n" + resources.getString(
            R.string.Song_Go_To_Upload
        )
        val spannableString = SpannableString(text)
        val colorSpan = ColorSpan(resources.getColor(R.color.CM))
        val startGPS = text.lastIndexOf(resources.getString(R.string.Song_Go_To_Upload))
        val endGPS = spannableString.length
        spannableString.setSpan(
            colorSpan,
            startGPS,
            endGPS,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * Clickable upload link: opens the upload screen, logs from=1 and dismisses the enclosing
     * sheet. updateDrawState removes the default underline and applies the given colour.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            OpenActivity2Utils.openUploadSong(context)
            val map = HashMap<String, Any>()
            map["from"] = 1
            liveEvent(context, "click", "upload_button", map)
            this@LiveBottomPickSongSheet.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }


    /**
     * Ends any running refresh, then shows the upload prompt with the empty-song icon only when
     * the adapter has no results.
     */
    fun showEmpty() {
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.finishRefresh()
        if (adapter != null && !adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(getClickText(), R.drawable.ic_empty_song)
        }
    }

    /**
     * Marks load-more as failed. The full error view appears only when no results are listed, so a
     * failed later page keeps the results already shown.
     */
    fun showError() {
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.finishRefresh()
        if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) {
            return
        }
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadmoreWithError()
        if (adapter != null && !adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    /**
     * Hides the keyboard after the base dismiss, so a raised keyboard does not outlive the sheet.
     */
    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
        closeKeyBoard()
    }

    fun setBlurred() {
    }
}
