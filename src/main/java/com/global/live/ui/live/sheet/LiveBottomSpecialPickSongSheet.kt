/*
 * Shows a paged list of songs for the current room in a bottom sheet and lets the user pick one to
 * be sung. The init block wires the adapter, the download callbacks and the refresh listeners,
 * then loads the first page. getData fetches pages by the offset the server returns, and either
 * replaces or appends rows. When the adapter reports a finished download, chooseSong is sent and
 * the visible rows are told which sid was picked. The offset and the adapter's data are shared by
 * paging, the empty view and the pick callbacks.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SearchSongJson
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.DownLoadListener
import com.global.live.ui.live.adapter.SongListAdapter
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_special_pick_song.view.*

class LiveBottomSpecialPickSongSheet(activity: Activity) : BaseBottomSheet(activity,),
    View.OnClickListener {

    private val songApi: SongApi by lazy { SongApi() }

    //偏移量
    var offset: Int = 0

    var searchSongJson: SearchSongJson? = null

    var adapter: SongListAdapter? = null

    // Order matters here: the adapter must exist before the listeners reference it, and
    // getData(true) runs last so the first response finds every view wired.
    init {
        val map = HashMap<String, Any?>()
        map["room_id"] = RoomInstance.instance.roomId
        liveEvent(context, "show", "my_list", map)
        id = R.id.id_song_special_sheet
        // MINE is also passed to songList and chooseSong, so the adapter and both requests use the
        // same list type value.
        adapter = SongListAdapter(activity, MINE)
        refreshlayout.setAdapter(adapter)
        refreshlayout.setAccentColor(ContextCompat.getColor(context!!, R.color.CT_4))

        //歌曲下载回调
        adapter?.setDownLoadListener(object : DownLoadListener {

            // Called by the adapter once a song's download finishes; pickFailCallBack is run only
            // if the chooseSong request fails, letting the adapter restore that row.
            override fun successful(item: SongSearchItemJson, pickFailCallBack: (() -> Unit)?) {
                songApi.chooseSong(
                    RoomInstance.instance.roomId,
                    item.song?.sid, MINE
                ).mainThread().compose(bindUntilEvent())
                    .progressSubscribe({
                        // findViewHolderForAdapterPosition yields null for rows that are not
                        // bound, so only on-screen holders get the picked sid, with a null sid
                        // sent as 0.
                        if (adapter?.data != null) {
                            for (i in 0..adapter!!.data.size) {
                                var holder = refreshlayout.recyclerView.findViewHolderForAdapterPosition(
                                    i
                                )
                                if (holder is SongListAdapter.Holder) {
                                    holder.successful(it.sid ?: 0)
                                }
                            }
                        }
                        // The sheet closes only when choose_count is exactly 1; any other count
                        // keeps it open and just shows the toast.
                        if (it.choose_count == 1) {
                            dismiss()
                        }
                        ToastUtil.showLENGTH_LONG(R.string.Pick_song_success)
                    }) {
                        pickFailCallBack?.invoke()
                    }

            }

            // Progress is pushed to every bound holder along with the sid, so each holder can
            // check whether the update is for its own song.
            override fun progress(precent: Float, sid: Long) {
                if (adapter?.data != null) {
                    for (i in 0..adapter!!.data.size) {
                        var holder = refreshlayout.recyclerView.findViewHolderForAdapterPosition(i)
                        if (holder is SongListAdapter.Holder) {
                            holder.progress(precent, sid)
                        }
                    }
                }
            }

            override fun error() {
                ToastUtil.showLENGTH_SHORT(R.string.Song_load_failed)
            }

        })
        refreshlayout?.apply {
            setEnableLoadMore(true)
            // The adapter is switched to footer-only mode before the refresh listener is attached.
            this@LiveBottomSpecialPickSongSheet.adapter?.setNeedOnlyFooterView(true)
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
        // Retrying from the empty view starts again from offset 0.
        emptyView?.setOnRefreshClick { getData(true) }
        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))
        getData(true)
        setOnClickListener()
    }


    // The loading view appears only when the list has no rows, so loading more pages never hides
    // rows already shown. On refresh the offset is reset, and each response stores the offset for
    // the next call. For example, a refresh sends 0, the server returns 20, and the next load-more
    // sends 20.
    fun getData(isRefresh: Boolean) {
        var isHaveData = adapter != null && adapter?.data != null && !adapter!!.data.isNullOrEmpty()
        if (!isHaveData) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        songApi.songList(
            RoomInstance.instance.roomId, offset, MINE
        ).mainThread().compose(bindUntilEvent())
            .progressSubscribe({
                // If the synthetic view lookup returns null, the callback stops before touching
                // any widget.
                if (refreshlayout == null) {
                    return@progressSubscribe
                }
                offset = it.offset
                tv_select_singing.text = it.choose_count.toString()
                if (isRefresh) {
                    // Only a refresh response is kept here; load-more responses are appended to
                    // the adapter but never stored.
                    searchSongJson = it
                    adapter?.setData(it.list)
                    refreshlayout.finishRefresh()
                } else {
                    adapter?.addData(it.list)
                }
                showEmpty()
                // When more pages remain, the footer stays able to load. On the last page, an
                // empty list gets blank footer text so only the empty view shows.
                if (it.more) {
                    refreshlayout.finishLoadMore()
                } else {
                    val size = adapter?.data?.size ?: 0
                    if (size == 0) {
                        adapter?.no_more_data = ""
                    } else {
                        adapter?.no_more_data = resources.getString(R.string.no_more_data)
                    }
                    refreshlayout.finishLoadMoreWithNoMoreData()
                }
            }) {
                if (refreshlayout == null) {
                    return@progressSubscribe
                }
                showError()
            }
    }


    fun setOnClickListener() {
        iv_uploading.setOnClickListener(this)
        ll_bt_song_list.setOnClickListener(this)
    }

    // Lets code outside getData update the same count label that each response sets.
    fun setNumChange(num: String) {
        tv_select_singing.text = num
    }


    // Shows the empty message when the adapter has no rows; otherwise it hides the empty view.
    fun showEmpty() {
        refreshlayout?.finishRefresh()

        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showEmpty(
                resources.getString(R.string.Song_Mine_Empty),
                R.drawable.ic_empty_song
            )
        } else {
            emptyView?.hideEmpty()
        }
    }

    // Ends both refresh and load-more in the error state. The full error view replaces the list
    // only when no rows are loaded.
    fun showError() {
        refreshlayout?.finishRefresh()

        if (refreshlayout == null) {
            return
        }
        refreshlayout.finishLoadmoreWithError()
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec() = refreshlayout
    override fun getLayoutResId() = R.layout.sheet_live_special_pick_song

    override fun onClick(v: View?) {
        when (v) {
            // The upload path dismisses this sheet, while the song-list path opens the other sheet
            // on top without dismissing this one.
            iv_uploading -> {
                OpenActivity2Utils.openUploadSong(context)
                val map = HashMap<String, Any?>()
                map["from"] = 0
                liveEvent(context, "click", "upload_button", map)
                dismiss()
            }
            ll_bt_song_list -> {
                // This relies on the sheet's context being an Activity.
                LiveBottomSongListSheet(context as Activity).showOption()
                val map = HashMap<String, Any?>()
                liveEvent(context, "click", "selected_button", map)
            }
        }
    }

    companion object{
        const val MINE = 2
    }


}
