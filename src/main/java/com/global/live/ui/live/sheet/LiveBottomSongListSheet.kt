/*
 * Shows the current room's song list in a bottom sheet, loaded page by page through SongApi with
 * an offset cursor. The init block wires the refresh layout's pull-to-refresh and load-more
 * callbacks to getData and loads the first page immediately. On success, getData saves the offset
 * the server returned, then replaces or appends the adapter rows and updates the footer and the
 * empty view. Failures go to showError, and an empty list shows a hint with a colored Search link
 * that closes the sheet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SearchSongJson
import com.global.live.api.song.SongApi
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.SongListAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_song_list.view.*

class LiveBottomSongListSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {
    var adapter: SongListAdapter? = null
    var searchSongJson: SearchSongJson? = null
    // Paging cursor passed to songList. It is reset to 0 on refresh and replaced by the offset
    // each successful response returns, so load-more resumes where the server says.
    var offset = 0

    private val songApi: SongApi by lazy {
        SongApi()
    }

    init {
        setId(R.id.id_song_list_sheet)
        // SONGLIST (3) is used both as the adapter's type and as the list type requested from
        // songList.
        adapter = SongListAdapter(activity, SONGLIST)
        refreshlayout.setAdapter(adapter)
        refreshlayout?.run {
            setEnableLoadMore(true)
            setNeedOnlyFooterView(true)
            finishRefresh()
            setOnBHRefreshListener(object : OnBHRefreshListener {
                override fun onRefresh() {
                    getData(true)
                }

                override fun onLoadMore() {
                    getData(false)
                }

            })
        }
        getEmptyView()?.setOnRefreshClick { getData(true) }
        getEmptyView()?.setBackgroundColor(Color.parseColor("#00000000"))

        getData(true)

        setOnClickListener()
    }

    fun getData(isRefresh: Boolean) {
        // The loading indicator appears only when no rows are shown, so loading more pages never
        // covers an existing list.
        if (adapter?.data.isNullOrEmpty()) {
            getEmptyView()?.showLoading()
        }
        if (isRefresh)
            offset = 0
        songApi.songList(RoomInstance.instance.roomId, offset, SONGLIST)
                .mainThread()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    // If refreshlayout is null when the response arrives, the result is dropped
                    // without touching the UI.
                    refreshlayout ?: return@progressSubscribe
                    offset = it.offset
                    // A refresh replaces the rows and keeps the whole response in searchSongJson.
                    // Loading more only appends the new rows.
                    if (isRefresh) {
                        this.searchSongJson = it
                        this.adapter?.setData(it.list)
                        refreshlayout?.finishRefresh()
                    } else
                        adapter?.addData(it.list)
                    showEmpty()
                    // For example, when more is false the footer switches to no-more-data, so no
                    // further pages are requested.
                    if (it.more)
                        refreshlayout?.finishLoadMore()
                    else
                        refreshlayout?.finishLoadMoreWithNoMoreData()
                }) {
                    refreshlayout ?: return@progressSubscribe
                    showError()
                }
    }

    fun setOnClickListener() {
        iv_back.setOnClickListener(this)
        iv_close.setOnClickListener(this)
    }

    fun showEmpty() {
        refreshlayout.finishRefresh()
        if (adapter?.data.isNullOrEmpty()) {
            getEmptyView()?.showEmpty(getClickText(), R.drawable.ic_empty_song)
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    // Empty hint whose trailing "Search" text is colored and dismisses the sheet when clicked
    fun getClickText(): SpannableString {
        var s: SpannableString
        val str = (resources.getString(R.string.Song_History_Empty) + "\n" + resources.getString(R.string.Search)) as CharSequence
        s = SpannableString(str)

        val keyWord = resources.getString(R.string.Search)
        // lastIndexOf picks the appended Search text even if the same word appears in the hint.
        // For example, a 20-character hint gives start 21 and end 27 for a 6-character word.
        val start = str.lastIndexOf(keyWord)
        val end = s.length
        val span = ColorSpan(resources.getColor(R.color.CM))

        s.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return s
    }

    fun showError() {
        refreshlayout.finishRefresh()
        refreshlayout ?: return
        // Ends load-more in its error state. The empty view then shows the error only when there
        // are no rows.
        refreshlayout?.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            getEmptyView()?.showError()
        } else {
            getEmptyView()?.hideEmpty()
        }
    }

    fun changeCloseBotton() {
        // Swaps the back arrow for the close icon. onClick dismisses the sheet for either one.
        iv_back.visibility = View.GONE
        iv_close.visibility = View.VISIBLE
    }

    override fun isNeedLec(): View? {
        return refreshlayout
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_song_list
    }

    override fun onClick(v: View?) {
        if (v == iv_back) {
            dismiss()
        } else if (v == iv_close) {
            dismiss()
        }
    }

    inner class ColorSpan(val color: Int) : ClickableSpan() {

        override fun onClick(widget: View) {
            dismiss()
        }

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            // Keeps the default link styling from super but removes the underline and applies the
            // given color.
            paint.isUnderlineText = false
            paint.color = color
        }
    }

    companion object {
        const val SONGLIST = 3
    }
}
