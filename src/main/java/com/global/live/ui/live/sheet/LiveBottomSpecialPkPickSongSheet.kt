/*
 * Shows the current user's own songs for a special PK as a paged list with pull-to-refresh and
 * load-more. The init block logs a show event, wires the adapter, the refresh listener and the
 * empty-view retry, then starts the first load. getData fetches a page from SongApi, advances the
 * shared offset, writes the chosen count, and replaces or appends rows; showEmpty and showError
 * then pick the empty-view and footer state from the adapter's row count. Clicks either open the
 * upload screen and dismiss, or open LiveBottomSongPkListSheet and log a stat.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SearchSongJson
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.SongPkListAdapter
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.EmptyView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class LiveBottomSpecialPkPickSongSheet(activity: Activity) : BaseBottomSheet(
    activity
), View.OnClickListener {
    override fun isNeedLec(): View? {
        return findViewById(R.id.refreshlayout)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_special_pk_pick_song
    }

    var searchSongJson: SearchSongJson? = null

    /**
     * Paging cursor: reset to 0 on refresh, then replaced by the offset the server returns, so the
     * next load-more continues from the server's position rather than a locally counted one.
     */
    var offset = 0

    private val songApi: SongApi by lazy { SongApi() }

    var adapter: SongPkListAdapter? = null

    /**
     * isRefresh true restarts at offset 0 and replaces the rows; false appends the next page. The
     * loading indicator appears only while the adapter has no rows, so loading more into a filled
     * list does not cover it.
     */
    fun getData(isRefresh: Boolean) {
        if (adapter == null || adapter!!.data == null || adapter!!.data.isEmpty()) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        songApi.songList(
            RoomInstance.getInstance().roomId, offset, MINE
        ).mainThread().compose(bindUntilEvent())
            .progressSubscribe({ baseListResp ->
                if (findViewById<View?>(R.id.refreshlayout) == null) return@progressSubscribe
                // The check above drops the response once the refresh layout can no longer be
                // found, so a late reply does not touch a torn-down view.
                offset = baseListResp.offset
                findViewById<FilletTextView>(R.id.tv_select_singing).text =
                    baseListResp.choose_count.toString()
                // Only a refresh stores the whole response in searchSongJson and ends the
                // pull-refresh animation.
                if (isRefresh) {
                    searchSongJson = baseListResp
                    adapter?.setData(baseListResp.list)
                    findViewById<BaseSmartRefreshLayout>(
                        R.id.refreshlayout
                    ).finishRefresh()
                } else {
                    adapter?.addData(baseListResp.list)
                }
                showEmpty()
                // With more pages the footer is reset for another load; otherwise load-more is
                // closed for good.
                if (baseListResp.more) {
                    findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishLoadMore()
                } else {
                    // The no_more_data label is set only when rows exist. An empty result sets an
                    // empty string instead, leaving the empty view as the only message. For
                    // example, two pages of 20 with more false gives size 40, so the label is set.
                    val size = if (adapter == null || adapter!!.data == null) 0 else adapter!!.data.size
                    if (size == 0) {
                        adapter?.no_more_data = ""
                    } else {
                        adapter?.no_more_data = resources.getString(R.string.no_more_data)
                    }
                    findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishLoadMoreWithNoMoreData()
                }
            }, false) { _ ->
                if (findViewById<View?>(R.id.refreshlayout) == null) return@progressSubscribe
                // Failures go through the same view guard before updating the UI.
                showError()
            }
    }

    fun setOnClickListener() {
        findViewById<ImageView>(
            R.id.iv_uploading
        ).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.ll_bt_song_list).setOnClickListener(this)
    }

    /**
     * Overwrites the same counter that getData fills from choose_count.
     */
    fun setNumChange(num: String) {
        findViewById<FilletTextView>(R.id.tv_select_singing).text = num
    }

    /**
     * Decides from the adapter's rows after they are set or appended, so an empty refresh shows
     * the empty image and any rows hide it.
     */
    fun showEmpty() {
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.finishRefresh()
        if (adapter == null || adapter!!.data == null || adapter!!.data.isEmpty()) {
            emptyView?.showEmpty(
                resources.getString(R.string.Song_Mine_Empty),
                R.drawable.ic_empty_song
            )
        } else {
            emptyView?.hideEmpty()
        }
    }

    /**
     * Existing rows stay visible on failure; the full error view appears only when the list is
     * empty.
     */
    fun showError() {
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.finishRefresh()
        if (findViewById<View?>(R.id.refreshlayout) == null) return
        findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishLoadmoreWithError()
        if (adapter == null || adapter!!.data == null || adapter!!.data.isEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    /**
     * Views are matched by identity against the looked-up views.
     */
    override fun onClick(v: View?) {
        if (v === findViewById<View>(R.id.iv_uploading)) {
            OpenActivity2Utils.openUploadSong(context)
            val map = HashMap<String, Any>()
            map["from"] = 0
            liveEvent(context, "click", "upload_button", map)
            dismiss()
        } else if (v === findViewById<View>(R.id.ll_bt_song_list)) {
            // The sheet is built from an Activity, so its context can open the next sheet.
            val activity = context as Activity
            val liveBottomSongPkListSheet = LiveBottomSongPkListSheet(activity)
            liveBottomSongPkListSheet.showOption()
            val map = HashMap<String, Any?>()
            map["mid"] = HiyaBase.getMid()
            val meMicJson = RoomInstance.getInstance().meMicJson
            // Stat type derived from the current user's mic position
            map["type"] = when (meMicJson?.pos) {
                // Example: pos 1 gives 0; a missing mic entry or a null pos gives 2; any other
                // position gives 1.
                1 -> {
                    0
                }

                null -> {
                    2
                }

                else -> {
                    1
                }
            }
            liveEvent(context, "click", "selected_button", map)
        }
    }

    companion object {
        /**
         * The same value is passed to the API and the adapter, so the request and the row layout
         * use one list type.
         */
        const val MINE = 2
    }

    /**
     * The adapter and listeners are set before getData(true), because the response callback writes
     * through adapter?. and would drop rows if adapter were still null.
     */
    init {
        val map = HashMap<String, Any?>()
        map["room_id"] = RoomInstance.getInstance().roomId
        liveEvent(context, "show", "my_list", map)
        setId(R.id.id_song_pk_special_sheet)
        adapter = SongPkListAdapter(activity, MINE)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).setAccentColor(
            ContextCompat.getColor(
                context, R.color.CT_4
            )
        )
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.setEnableLoadMore(true)
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.setNeedOnlyFooterView(true)
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.finishRefresh()
        findViewById<BaseSmartRefreshLayout?>(
            R.id.refreshlayout
        )?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })

        emptyView?.setOnRefreshClick { getData(true) }
        // A fully transparent background lets the sheet show through the empty view.
        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))
        getData(true)
        setOnClickListener()
        // INVISIBLE hides the upload icon while keeping its layout space.
        findViewById<ImageView>(R.id.iv_uploading).visibility = View.INVISIBLE
    }
}
