/*
 * Shows one paged song list for the current room, picked by the "from" argument (HOT, HISTORY or
 * MINE) that newInstance stores in the fragment's arguments. onViewCreated builds the
 * SongListAdapter, hooks its download listener so download progress and a confirmed song pick
 * reach the row holders on screen, and connects pull-to-refresh and load-more to getData. getData
 * asks SongApi.songList for a page starting at offset, then replaces or appends the adapter data,
 * updates the pick sheet's sing count and settles the refresh layout through showEmpty, showError
 * or the no-more-data path. onResume reloads the first page each time and logs a show event for
 * the list kind.
 */
package com.global.live.ui.live.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.song.SearchSongJson
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.DownLoadListener
import com.global.live.ui.live.adapter.SongListAdapter
import com.global.live.ui.live.sheet.LiveBottomPickSongSheet
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.xl.basic.coreutils.log.XLLog
import java.util.HashMap

class SongListFragment : BaseFragment() {
    var adapter: SongListAdapter? = null

    private val songApi by lazy {
        SongApi()
    }

    /**
     * Which list this fragment shows, one of HOT, HISTORY or MINE; it is passed to the adapter and
     * to every SongApi call.
     */
    var from = HOT

    /**
     * Holds the response of the latest refresh only; load-more pages do not replace it.
     */
    var searchSongJson: SearchSongJson? = null
    /**
     * Paging cursor sent to songList: set to 0 on a refresh and replaced by the server's offset
     * after each successful page.
     */
    var offset = 0

    var member: MemberJson? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(com.global.live.room.R.layout.fragment_props1, container, false)

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to HOT when there are no arguments or no "from" key.
        from = arguments?.getInt("from", HOT) ?: HOT

        adapter = SongListAdapter(requireActivity(), from)
        // Only the hot list shows the song library entry, which opens the sing-use screen; the
        // other lists hide it.
        if (from == HOT) {
            requireView().findViewById<FrameLayout>(com.global.live.room.R.id.fl_song_library)
                .visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(com.global.live.room.R.id.fl_song_library)
                .setOnClickListener {
                    OpenActivity2Utils.openSingUse(requireContext())
                }
        } else {
            requireView().findViewById<FrameLayout>(com.global.live.room.R.id.fl_song_library)
                .visibility = View.GONE
        }
        adapter?.setDownLoadListener(object : DownLoadListener {
            // Runs once a song's download finishes: it asks the server to choose that song for the
            // current room, tells the rows on screen the chosen sid on success, and calls
            // pickFailCallBack on error.
            override fun successful(item: SongSearchItemJson, pickFailCallBack: (() -> Unit)?) {
                songApi.chooseSong(RoomInstance.getInstance().roomId, item.song?.sid, from)
                    .mainThread()
                    .compose(bindUntilEvent())
                    .progressSubscribe({
                        adapter?.data?.apply {
                            // findViewHolderForAdapterPosition returns null for rows that are not
                            // currently laid out, so only holders on screen get the update.
                            for (i in 0..adapter!!.data!!.size) {
                                val holder =
                                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                                        ?.getRecyclerView()?.findViewHolderForAdapterPosition(i)
                                if (holder != null && holder is SongListAdapter.Holder) {
                                    holder.successful(it.sid ?: 0L)
                                }
                            }
                        }
                        XLLog.d("SongListFragment", "选歌完成")
                        // When choose_count is 1 the pick-song sheet, if it is found, is dismissed
                        // after the pick.
                        if (it.choose_count == 1) {
                            val sheet =
                                BaseParentSheet.getSheetView(context as Activity, R.id.id_pick_song_sheet) as? LiveBottomPickSongSheet?
                            sheet?.dismiss()
                        }
                        ToastUtil.showLENGTH_LONG(com.global.live.room.R.string.Pick_song_success)
                    }, onError = {
                        pickFailCallBack?.invoke()
                    })
            }

            // Passes each progress value and its sid on to every Holder on screen.
            override fun progress(precent: Float, sid: Long) {
                adapter?.data?.apply {
                    for (i in 0..adapter!!.data!!.size) {
                        val holder =
                            requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                                ?.getRecyclerView()?.findViewHolderForAdapterPosition(i)
                        if (holder != null && holder is SongListAdapter.Holder) {
                            holder.progress(precent, sid)
                        }
                    }
                }
            }

            override fun error() {
                ToastUtil.showLENGTH_SHORT(com.global.live.room.R.string.Song_load_failed)
            }

        })
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
            .setAccentColor(ContextCompat.getColor(requireContext(), R.color.CT_4))
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).setAdapter(adapter!!)

        // Turns on load-more and clears any refresh state left from before the first load.
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)?.run {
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

        // The retry action on the empty or error view reloads the first page.
        emptyView?.setOnRefreshClick {
            getData(true)
        }

        // A fully transparent background keeps the empty view from covering what lies behind it.
        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))

    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume resets offset and replaces the adapter data with the first
        // page.
        getData(true)
        val map = HashMap<String, Any?>()
        map["room_id"] = RoomInstance.getInstance().roomId
        when (from) {
            HOT -> requireContext().liveEvent("show", "hot_list", map)
            HISTORY -> requireContext().liveEvent("show", "history_list", map)
            MINE -> requireContext().liveEvent("show", "my_list", map)
        }
    }

    /**
     * Reloads the first page only while offset is below 16: with offset 10 the list reloads, while
     * with offset 20 the call does nothing.
     */
    fun flashData() {
        if (offset < 16) {
            getData(true)
        }
    }

    fun getData(isRefresh: Boolean) {
        // The loading state appears only when the list is empty, so rows that are already shown
        // stay visible during a refresh or load-more.
        if (adapter?.data.isNullOrEmpty()) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }
        songApi.songList(RoomInstance.getInstance().roomId, offset, from)
            .mainThread().compose(bindUntilEvent())
            .progressSubscribe({
                // Stops if the refresh layout can no longer be found in the view.
                if (requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout) == null) {
                    return@progressSubscribe
                }

                // The sheet lookup may fail, and the safe call then skips the sing-count update.
                val sheet = BaseParentSheet.getSheetView(context as Activity, R.id.id_pick_song_sheet) as? LiveBottomPickSongSheet?

                sheet?.setTvSingText(it.choose_count)

                // The server's offset is stored after both a refresh and a load-more, so the next
                // load-more continues from it.
                offset = it.offset
                // A refresh replaces the adapter data and ends the pull animation, while load-more
                // appends the new page to the existing rows.
                if (isRefresh) {
                    searchSongJson = it
                    adapter?.data = it.list
                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                        .finishRefresh()
                } else {
                    adapter?.addData(it.list)
                }

                showEmpty()

                // With more pages left the footer just stops loading; otherwise the layout is
                // marked as having no more data.
                if (it.more) {
                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                        .finishLoadMore()
                } else {
                    // The footer text is blank for an empty list and the no_more_data string
                    // otherwise, so for example 0 rows give "" and 12 rows give the message.
                    if (adapter?.data?.size ?: 0 == 0) {
                        adapter?.no_more_data = ""
                    } else {
                        adapter?.no_more_data = resources.getString(com.global.live.room.R.string.no_more_data)
                    }
                    requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
                        .finishLoadMoreWithNoMoreData()
                }
            }, onError = {
                if (requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout) == null) {
                    return@progressSubscribe
                }

                showError()
            })

    }

    /**
     * Ends the refresh, then either hides the empty view when rows exist or shows the message and
     * image chosen for this list kind.
     */
    fun showEmpty() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            when (from) {
                HOT -> emptyView?.showEmpty(
                    resources.getString(com.global.live.room.R.string.Song_Mine_Empty),
                    R.drawable.ic_no_find_song
                )
                HISTORY -> emptyView?.showEmpty(
                    resources.getString(com.global.live.room.R.string.Song_History_Empty),
                    R.drawable.ic_empty_song
                )

                MINE -> emptyView?.showEmpty(
                    resources.getString(com.global.live.room.R.string.Song_Mine_Empty),
                    R.drawable.ic_no_find_song
                )
            }

        }
    }

    /**
     * Ends the refresh and marks load-more as failed; existing rows stay visible, and only an
     * empty list shows the error state, whose retry is wired in onViewCreated.
     */
    fun showError() {
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
        if (requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout) == null) {
            return
        }
        requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout).finishLoadmoreWithError()
        if (!adapter?.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    companion object {
        /**
         * The list kinds; onResume also maps them to the event names hot_list, history_list and
         * my_list.
         */
        const val HOT = 0
        const val HISTORY = 1
        const val MINE = 2

        /**
         * Stores from in the arguments under "from", the same key onViewCreated reads back.
         */
        fun newInstance(from: Int): SongListFragment {
            val fragment = SongListFragment()
            val bundle = Bundle()
            bundle.putInt("from", from)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Hands the refresh layout to the base class through isNeedLec.
     */
    override fun isNeedLec(): View? {
        return requireView().findViewById<BaseSmartRefreshLayout>(R.id.refreshlayout)
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
