/*
 * A bottom sheet for choosing a song during a PK. It shows three tabbed song lists in a ViewPager2
 * kept in step with a MagicIndicator, plus a search box whose results replace the tabs in a
 * refresh list. A Runnable reposted every second redraws the choose_duration text from the room's
 * pk_song_info, and the sheet dismisses itself once that value is not positive; a room-change
 * listener re-enters that loop whenever fresh room detail arrives. Searches go through getData,
 * which pages by offset via SongApi and then fills the adapter, the empty view or the error view.
 * Cleanup depends on dismiss, which stops the timer, hides the keyboard and unregisters the room
 * listener added in init.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.indicator.SongNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.SongPkListAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.fragment.SongPkListFragment
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.CleanableEditText
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

/**
 * Implements OnEditorActionListener so the keyboard's search action runs the same query path as
 * the search button.
 */
class LiveBottomPkPickSongSheet(activity: Activity):BaseBottomSheet(activity) ,
    TextView.OnEditorActionListener{

    var commonNavigator: CommonNavigator? = null

    var adapter: SongPkListAdapter? = null
    private val songApi: SongApi by lazy { SongApi() }
    /**
     * Paging cursor for search: reset to 0 on refresh and replaced by the server's returned offset
     * after each successful page.
     */
    var offset = 0
    /**
     * Last submitted query; load-more pages reuse it rather than rereading the edit box.
     */
    var searchContent = ""
    var navigatorAdapter:SongNavigatorAdapter? = null

    /**
     * The context is cast to FragmentActivity, so building the sheet from a plain Activity throws
     * ClassCastException once this is first read.
     */
    private val pagerAdapter: SongPkAdapter by lazy {
        SongPkAdapter(
            context as FragmentActivity
        )
    }

    /**
     * Lazy, so the same Runnable instance is posted and removed each time; removeCallbacks only
     * cancels a pending run when given that identical instance.
     */
    val taskProgressRun: Runnable by lazy {
        Runnable {
            updateProgress()
        }
    }

    /**
     * When pushed room detail still has a positive choose_duration, the loop is restarted;
     * updateProgress removes any pending run first, so repeated updates never stack timers.
     */
    private val onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun updateDetail(newsDetailJson: RoomDetailJson) {
            val timeInterval = newsDetailJson.pk_song_info?.choose_duration?:0
            if (timeInterval > 0) {
                updateProgress()
            }
        }
    }

    init {
        setId(R.id.id_pk_pick_song_sheet)
        initSearchMes(activity)
        setViewPager2Mes(activity)
        setlister()

        // The two leading spaces give the span a character to replace: the icon covers index 0
        // only, leaving one space between it and the hint text.
        val builder = SpannableString("  " + resources.getText(R.string.Song_Hint))
        val url = "res:///" + R.drawable.ic_sousuo
        val span = UrlImageSpan(url, 480, R.drawable.ic_sousuo).scaleMode(11)
            .fontMetricScaleMode(21)
            .scaleImg(0.9f)
        span.imgSize(UIUtils.dpToPx(16f), UIUtils.dpToPx(16f))
        builder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<CleanableEditText>(R.id.et_search).hint = builder

        // Here a zero or missing duration only skips the timer, whereas updateProgress would
        // dismiss the sheet in that case.
        val timeInterval = RoomInstance.getInstance().roomDetailJson?.pk_song_info?.choose_duration?:0
        if (timeInterval > 0) {
            updateProgress()
        }
        findViewById<TextView>(R.id.tv_time).visibility = View.VISIBLE
        // Paired with the unregister call in dismiss; a sheet that is never dismissed stays
        // registered with RoomInstance.
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
        findViewById<ImageView>(R.id.iv_uploading).visibility = View.INVISIBLE
    }

    /**
     * Reads choose_duration again on every tick and never decrements it itself, so the shown
     * number changes only when roomDetailJson is updated. Example: a value of 30 shows the
     * pick_time string with "30" and schedules another run in 1000 ms; a value of 0 or null
     * dismisses instead.
     */
    fun updateProgress() {
        removeCallbacks(taskProgressRun)
        val timeInterval = RoomInstance.getInstance().roomDetailJson?.pk_song_info?.choose_duration?:0
        if (timeInterval > 0) {
            postDelayed(taskProgressRun,1000)
            findViewById<TextView>(R.id.tv_time).text = resources.getString(R.string.pick_time,
                RoomInstance.getInstance().roomDetailJson?.pk_song_info?.choose_duration?.toString())
        } else {
            dismiss()
        }
    }

    /**
     * Sets up the search result list. Load-more starts disabled and is turned on only after the
     * first successful response. Pull-to-refresh and the empty view's retry both restart from
     * offset 0, while load-more continues from the stored offset.
     */
    fun initSearchMes(activity: Activity) {
        adapter = SongPkListAdapter(activity, 4)
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishRefresh()
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setAccentColor(ContextCompat.getColor(context,R.color.CT_4))
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.setOnBHRefreshListener(object :  OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }

        })
        emptyView?.setOnRefreshClick { getData(true) }
        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))
    }

    /**
     * Builds the three tab titles. Every ViewPager2 scroll callback is forwarded to the
     * MagicIndicator so the tab strip follows swipes as well as taps.
     */
    fun setViewPager2Mes(activity: Activity) {
        val titles = arrayListOf<String>()
        titles.add(resources.getString(R.string.Songs))
        titles.add(resources.getString(R.string.Song_History))
        titles.add(resources.getString(R.string.Song_My))
        navigatorAdapter = SongNavigatorAdapter(titles)
        navigatorAdapter?.registerViewPager(findViewById<ViewPager2>(R.id.viewpager2))
        commonNavigator = CommonNavigator(activity)
        commonNavigator!!.isAdjustMode = true
        commonNavigator?.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.viewpager2).adapter = pagerAdapter
        findViewById<ViewPager2>(R.id.viewpager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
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
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
            }
        })
    }

    /**
     * Focus on the search box darkens its background and hides the tabs. Losing focus restores the
     * tabs and also hides the search results.
     */
    fun setlister() {
        findViewById<CleanableEditText>(R.id.et_search).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                findViewById<FilletLinearLayout>(R.id.ll_background).filletViewModel.setFillColor(resources.getColor(R.color.black))
                changVisibly(hasFocus)
            } else {
                findViewById<FilletLinearLayout>(R.id.ll_background).filletViewModel.setFillColor(resources.getColor(R.color.live_white_14))
                changVisibly(hasFocus)
            }
        }
        findViewById<CleanableEditText>(R.id.et_search).setOnEditorActionListener(this)
        findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).setOnClickListener {
            val activity = context as Activity
            LiveBottomSongPkListSheet(activity).showOption()
            dismiss()
            val data = HashMap<String, Any?>()
            data.put("mid", HiyaBase.mid)
            val pos = RoomInstance.getInstance().meMicJson?.pos
            // Logged type: mic position 1 maps to 0, no mic entry (null) maps to 2, any other
            // position maps to 1.
            val mode = if (pos == 1) 0 else if (pos == null) 2 else 1
            data.put("type",mode)
            liveEvent(context,"click","selected_button",data)
        }
        findViewById<TextView>(R.id.bt_search).setOnClickListener {
            // Empty input is ignored, so searchContent keeps its previous value.
            if (findViewById<CleanableEditText>(R.id.et_search).text.isNullOrEmpty()) return@setOnClickListener
            searchContent = findViewById<CleanableEditText>(R.id.et_search).text.toString()
            getData(true)
            changVisibly(true)
            closeKeyBoard()
            val data = HashMap<String, Any>()
            liveEvent(context,"click","search_button",data)
        }
        findViewById<ImageView>(R.id.iv_uploading).setOnClickListener {
            OpenActivity2Utils.openUploadSong(context)
            dismiss()
            val data = HashMap<String, Any>()
            // from = 0 marks this button; the upload link inside the empty or footer text logs
            // from = 1.
            data["from"] = 0
            liveEvent(context, "click", "upload_button", data)
        }
    }

    /**
     * Passing true only hides the tab area; the search list becomes visible later in getData's
     * success or error callback. Passing false hides the search list and clears the empty view.
     */
    fun changVisibly(visibly: Boolean){
        if(visibly){
            findViewById<MagicIndicator>(R.id.indicator).visibility = View.GONE
            findViewById<ViewPager2>(R.id.viewpager2).visibility = View.GONE
            findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).visibility = View.GONE
        }else{
            findViewById<MagicIndicator>(R.id.indicator).visibility = View.VISIBLE
            findViewById<ViewPager2>(R.id.viewpager2).visibility = View.VISIBLE
            findViewById<FilletLinearLayout>(R.id.ll_bt_song_list).visibility = View.VISIBLE

            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility = View.GONE
            emptyView?.hideEmpty()
        }
    }

    fun setTvSingText(singingCount:Int?){
        // A null count is shown as "0".
        val c = if(singingCount == null) "0" else singingCount.toString()
        findViewById<FilletTextView>(R.id.tv_pick_song_singing).text = c
    }

    /**
     * Finds the current page's fragment through the "f" + position tag that ViewPager2's
     * FragmentStateAdapter assigns by default. If no fragment is found, nothing refreshes. A
     * fragment of another type makes the cast throw.
     */
    fun fragmentDataChange(){
        val listdate =
        (context as FragmentActivity).supportFragmentManager.findFragmentByTag("f" + findViewById<ViewPager2>(R.id.viewpager2).currentItem) as SongPkListFragment?
        listdate?.flashData()
    }

    /**
     * Hides the soft keyboard for whichever view in the host activity holds focus; it does nothing
     * when no view has focus.
     */
    fun closeKeyBoard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = (context as Activity).currentFocus
        if (view != null) { //强制隐藏键盘
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_pick_song
    }

    /**
     * Always returns true, so every editor action is consumed, including actions other than
     * search.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (v?.text.isNullOrEmpty()) return true
            searchContent = v?.text.toString()
            getData(true)
            changVisibly(true)
            closeKeyBoard()
        }
        return true
    }

    /**
     * The loading state appears only while the list is empty, so load-more keeps the existing rows
     * on screen. The subscription is composed with bindUntilEvent from the base sheet.
     */
    fun getData(isRefresh: Boolean) {
        if (adapter?.data == null || adapter?.data?.isEmpty() == true) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        mainThread(songApi.songSearch(RoomInstance.getInstance().roomId,searchContent, offset)).compose(
            bindUntilEvent()).progressSubscribe({
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setEnableLoadMore(true)
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).setNeedOnlyFooterView(true)
            // The choose_count is written before the null check below, so the check does not guard
            // this line.
            findViewById<FilletTextView>(R.id.tv_pick_song_singing).text = it.choose_count.toString()
            if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) return@progressSubscribe
            offset = it.offset
            if (isRefresh) {
                adapter?.setData(it.list)
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishRefresh()
            } else {
                adapter?.addData(it.list)
            }
            showEmpty()
            // When the server reports no more pages, an empty list gets an empty footer, because
            // showEmpty already displays clickText in the empty view. A non-empty list gets
            // clickText as its footer instead.
            if (it.more) {
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadMore()
            } else {
                if ((adapter?.data?.size ?: 0) == 0) {
                    adapter?.setNo_more_data("")
                } else {
                    adapter?.setNo_more_data1(clickText)
                }
                findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadMoreWithNoMoreData()
            }
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility = View.VISIBLE
          }) {
            if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) return@progressSubscribe
            findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).visibility = View.VISIBLE
            showError()
        }
    }

    /**
     * Rebuilt on every read. The content is two lines, and only the upload part gets the clickable
     * colour span; lastIndexOf targets the last occurrence. Example: "No results" and "Upload"
     * give "No results\nUpload", so the span covers indices 11 to 17.
     */
    val clickText: SpannableString
        get() {
            val noSearch = resources.getString(R.string.Song_No_Search)
            val goToUpload = resources.getString(R.string.Song_Go_To_Upload)
            val content = """$noSearch
$goToUpload"""
            val builder = SpannableString(content)
            val start = content.lastIndexOf(goToUpload)
            builder.setSpan(ColorSpan(resources.getColor(R.color.CM)), start, start + goToUpload.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE )
            return builder
        }

    /**
     * Tapping the span opens the upload screen, logs from = 1 and dismisses the sheet. Drawing
     * drops the default link underline and uses the given colour.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            OpenActivity2Utils.openUploadSong(context)
            val data = HashMap<String, Any>()
            data["from"] = 1
            liveEvent(context, "click", "upload_button", data)
            this@LiveBottomPkPickSongSheet.dismiss()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }

    }


    /**
     * Finishes any running refresh, then shows the upload prompt only when the adapter holds no
     * rows.
     */
    fun showEmpty() {
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.finishRefresh()
        if (adapter?.data != null && adapter?.data?.isNotEmpty()!!) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(clickText, R.drawable.ic_empty_song)
        }
    }

    /**
     * Load-more is finished with an error. The full error view appears only when there are no
     * rows, so earlier results stay visible after a failed page.
     */
    fun showError() {
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)?.finishRefresh()
        if (findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout) == null) return
        findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout).finishLoadmoreWithError()
        if (adapter?.data != null && adapter?.data?.isNotEmpty()!!) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    /**
     * Hands the search refresh layout to the base sheet through isNeedLec.
     */
    override fun isNeedLec(): View {
        return findViewById<BaseSmartRefreshLayout>(R.id.search_refreshlayout)
    }

    /**
     * Cleanup runs after the base dismissal so that no timer tick or room update reaches this
     * sheet once it is gone.
     */
    override fun dismiss(needAnimation: Boolean,
        animationListener: Animation.AnimationListener?
    ) {
        super.dismiss(needAnimation, animationListener)
        closeKeyBoard()
        removeCallbacks(taskProgressRun)
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
    }

}
