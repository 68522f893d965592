/*
 * Shows one paged song list for a room's PK song pick, chosen by the from code (HOT, HISTORY or
 * MINE) that newInstance stores and onViewCreated reads back. onViewCreated builds the adapter and
 * routes pull-to-refresh, load-more and the empty view's retry into getData. getData asks SongApi
 * for a page at the current offset, then replaces or appends the adapter rows and updates the pick
 * sheet's count. It finishes through showEmpty or showError. The offset field is shared paging
 * state: each response supplies the next value, and a refresh resets it to zero.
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
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.SongPkListAdapter
import com.global.live.ui.live.sheet.LiveBottomPkPickSongSheet
import com.global.live.utils.OpenActivity2Utils
import com.global.live.widget.bottomSheet.BaseParentSheet

import java.util.HashMap

class SongPkListFragment : BaseFragment() {
    var from = 0
    private val songApi by lazy { SongApi() }
    var adapter: SongPkListAdapter? = null
    var member: MemberJson? = null
    var searchSongJson: SearchSongJson? = null

    var fl_song_library: FrameLayout? = null
    var refreshlayout: BaseSmartRefreshLayout? = null
    /**
     * Paging cursor sent to songList; overwritten with json.offset after each successful page and
     * reset to 0 on refresh.
     */
    var offset = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_props1, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fl_song_library = view.findViewById(R.id.fl_song_library)
        refreshlayout = view.findViewById(R.id.refreshlayout)
        val arguments: Bundle? = arguments
        // A missing bundle or key yields 0, which equals HOT, so a fragment built without
        // newInstance acts as the hot list.
        from = arguments?.getInt(FROM, 0) ?: 0
        adapter = SongPkListAdapter(requireActivity(), from)
        // Only the HOT tab shows the song-library entry that opens the singing screen.
        if (from == HOT) {
            fl_song_library?.visibility = View.VISIBLE
            fl_song_library?.setOnClickListener { OpenActivity2Utils.openSingUse(requireContext()) }
        } else {
            fl_song_library?.visibility = View.GONE
        }
        refreshlayout?.setAccentColor(ContextCompat.getColor(requireContext(), R.color.CT_4))
        refreshlayout?.setAdapter(adapter)
        refreshlayout?.setEnableLoadMore(true)
        refreshlayout?.setNeedOnlyFooterView(true)
        refreshlayout?.finishRefresh()
        refreshlayout?.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        emptyView?.setOnRefreshClick {
            getData(true)
        }

        emptyView?.setBackgroundColor(Color.parseColor("#00000000"))

    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from offset 0, so coming back to this fragment replaces the list
        // with its first page.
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
     * Reloads from the start only while offset is below 16. For example, offset 10 triggers a
     * refresh and offset 20 does nothing, so deeper pages the user scrolled to are kept.
     */
    fun flashData() {
        if (offset < 16) {
            getData(true)
        }
    }


    fun getData(isRefresh: Boolean) {
        // The loading state is shown only when the list has no rows, so refreshing a filled list
        // keeps its rows visible.
        val hasData = adapter != null && adapter!!.data != null && !adapter!!.data.isEmpty()
        if (!hasData) {
            emptyView?.showLoading()
        }
        if (isRefresh) {
            offset = 0
        }

        songApi.songList(RoomInstance.getInstance().roomId, offset, from).mainThread()
            .compose(bindUntilEvent()).progressSubscribe({ json ->
            if (refreshlayout == null) {
                return@progressSubscribe
            }
            // Finds the pick-song sheet in the host activity by id and, when present, shows the
            // server's choose_count on it.
            var sheet= BaseParentSheet.getSheetView(getContext() as Activity, R.id.id_pk_pick_song_sheet) as LiveBottomPkPickSongSheet?

                sheet?.setTvSingText(json.choose_count)
            // The next page starts at the offset the server returns, not at a locally computed
            // position.
            this.offset = json.offset
            if (isRefresh) {
                // Only refresh responses are stored here, so searchSongJson holds the first page's
                // response rather than the latest one.
                this.searchSongJson = json
                adapter?.setData(json.list)
                refreshlayout?.finishRefresh()
            } else {
                adapter?.addData(json.list)
            }


            // showEmpty also calls finishRefresh, so both refresh and load-more responses end the
            // refresh indicator.
            showEmpty()

            if (json.more) {
                refreshlayout?.finishLoadMore()
            } else {
                // Evaluates as (size ?: 0) == 0. An empty list gets a blank footer, because the
                // empty view covers it, and a non-empty list gets the no-more-data text.
                if (adapter?.data?.size ?: 0 == 0) {
                    adapter?.no_more_data = ""
                } else {
                    adapter?.no_more_data = resources.getString(R.string.no_more_data)
                }
                refreshlayout?.finishLoadMoreWithNoMoreData()
            }
        }) {
            if (refreshlayout == null) {
                return@progressSubscribe
            }
            showError()
        }
    }

    /**
     * HOT and MINE share the same empty text and image, and HISTORY has its own. For any other
     * from value the empty view is left unchanged.
     */
    fun showEmpty() {
        refreshlayout?.finishRefresh()
        if (adapter == null || adapter?.data == null
            || adapter!!.data.isEmpty()
        ) {
            when (from) {
                HOT -> emptyView?.showEmpty(
                    resources.getString(R.string.Song_Mine_Empty),
                    R.drawable.ic_no_find_song
                )
                HISTORY -> emptyView?.showEmpty(
                    resources.getString(R.string.Song_History_Empty),
                    R.drawable.ic_empty_song
                )
                MINE -> emptyView?.showEmpty(
                    resources.getString(R.string.Song_Mine_Empty),
                    R.drawable.ic_no_find_song
                )
            }
        } else {
            emptyView?.hideEmpty()
        }
    }

    /**
     * Marks load-more as failed. The full-screen error appears only when there are no rows;
     * otherwise the loaded rows stay and the empty view is hidden.
     */
    fun showError() {
        refreshlayout?.finishRefresh()
        if (refreshlayout == null) {
            return
        }
        refreshlayout?.finishLoadmoreWithError()
        if (adapter == null || adapter?.data == null
            || adapter!!.data.isEmpty()
        ) {
            emptyView?.showError()
        } else {
            emptyView?.hideEmpty()
        }
    }

    override fun isNeedLec(): View? {
        return refreshlayout
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Tab codes sent as the from parameter to songList and also used to choose the adapter
         * mode, the empty message and the analytics list name.
         */
        const val HOT = 0
        const val HISTORY = 1
        const val MINE = 2

        private const val FROM = "from"

        /**
         * Stores from under FROM in the arguments, which onViewCreated reads when the view is
         * built.
         */
        fun newInstance(from: Int): SongPkListFragment {
            val fragment = SongPkListFragment()
            val args = Bundle()
            args.putInt(FROM, from)
            fragment.arguments = args
            return fragment
        }

    }

}
