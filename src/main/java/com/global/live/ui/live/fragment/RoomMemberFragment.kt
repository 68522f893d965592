/*
 * Shows a paged list of the room's group members, with a coin label and a join or unjoin button.
 * Pull-to-refresh, load-more and the empty view's retry all go through getList, which queries
 * RoomApi and routes the result to handleMemberList or handleMemberListError; both then settle the
 * refresh layout and the empty view. The fields offset and memberCnt carry the paging cursor and
 * the member count between calls, and the count is pushed out through flushData. updateData reads
 * RoomInstance to set the button state, which decides whether a tap opens the join sheet or the
 * unjoin confirmation.
 */
package com.global.live.ui.live.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.global.base.ext.mainThread
import com.global.base.json.live.GroupMemberDataJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseFragment
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomMemberListAdapter
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.widget.GLAlertDialog
import kotlinx.android.synthetic.main.fragment_room_member.*

class RoomMemberFragment: BaseFragment() {
    lateinit var adapter: RoomMemberListAdapter
    // Receives the member count after each successful refresh and after each removal reported by
    // the adapter.
    var flushData: ((Int) -> Unit)? = null
    private var memberCnt = 0
    private val roomApi: RoomApi by lazy { RoomApi() }
    // Paging cursor taken from the last response; a refresh sends an empty string instead of it.
    var offset: String? = null
    companion object {
        fun newInstance(): RoomMemberFragment {
            return RoomMemberFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_room_member, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before the first getList call, because getList reads adapter.data. The
        // callback only adjusts the local count without refetching, for example 10 becomes 9.
        adapter = RoomMemberListAdapter(requireContext()) {
            memberCnt -= 1
            flushData?.invoke(memberCnt)
        }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        emptyView?.setBackgroundColor(resources.getColor(R.color.transparent))
        emptyView?.setOnRefreshClick { getList(true) }
        // Initial load runs as a refresh, so it replaces the list and resets memberCnt from the
        // server.
        getList(true)
        updateData()
        tv_join_room.setOnClickListener {
            // Selected means not joined, as set in updateData, so a tap opens the join sheet;
            // otherwise it asks to unjoin.
            if (tv_join_room.isSelected) {
                val joinRoomMicSheet = JoinRoomMicSheet(requireContext() as Activity, "2")
                joinRoomMicSheet.setOnJoin {
                    updateData()
                }
                joinRoomMicSheet.showOption()
            } else {
                liveQuitGroup()
            }
        }
    }

    fun updateData() {
        RoomInstance.getInstance().roomDetailJson?.let { roomDetailJson ->
            tv_join_coin.text =
                "${roomDetailJson.room_info.ticket ?: 0} ${
                    resources.getString(
                        R.string.Coins
                    )
                }"
            // A missing group_info or a null joined flag counts as not joined.
            if (roomDetailJson.room_info.group_info?.joined == true) {
                tv_join_room.isSelected = false
                tv_join_room.setText(R.string.Joined)
            } else {
                tv_join_room.isSelected = true
                tv_join_room.setText(R.string.Join)
            }
        }
    }

    fun getList(isRefresh: Boolean) {
        // The loading state is shown only over an empty list, so refreshing a filled list keeps
        // its rows visible.
        if (adapter.data.isEmpty()) {
            emptyView?.showLoading()
        }
        roomApi.liveGroupMemberList(
            RoomInstance.getInstance().roomId,
            if (isRefresh) "" else offset
        )
            .mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .subscribe({
                handleMemberList(isRefresh, it)
            }) {
                handleMemberListError(it)
            }
    }

    private fun handleMemberList(refresh: Boolean, response: GroupMemberDataJson?) {
        // Overwritten on every response, including load-more; a null response clears the cursor.
        offset = response?.offset
        if (refresh) {
            adapter.data = response?.list
            memberCnt = response?.member_cnt ?: 0
            flushData?.invoke(response?.member_cnt ?: 0)
        } else {
            adapter.addData(response?.list)
        }
        // Any value other than 1, including a null response, ends paging. With fewer than 6 rows,
        // for example 4, the footer text is left blank.
        if (response?.more != 1) {
            if (adapter.data.size < 6) {
                adapter.setNo_more_data("")
            } else {
                adapter.setNo_more_data(requireContext().getString(R.string.no_more_data))
            }
            refreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout?.finishLoadMore()
        }
        showEmpty()
    }

    private fun handleMemberListError(throwable: Throwable) {
        ToastUtil.showLENGTH_LONG(throwable)
        showError()
    }

    private fun showEmpty() {
        refreshLayout.finishRefresh()
        // Runs after both refresh and load-more, so the empty state appears only when no rows
        // remain.
        if (!adapter.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showEmpty(
                context?.getString(R.string.There_is_no_ranking_for_the_time_being)
                , R.drawable.ic_empty_no_data_notifications
            )
        }
    }

    private fun showError() {
        refreshLayout.finishRefresh()
        // Both finish calls are made because the failed request may have been either a refresh or
        // a load-more.
        refreshLayout.finishLoadmoreWithError()
        if (!adapter.data.isNullOrEmpty()) {
            emptyView?.hideEmpty()
        } else {
            emptyView?.showError()
        }
    }

    override fun isNeedLec(): View = refreshLayout
    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun liveQuitGroup(){
        GLAlertDialog.Builder(requireContext())
            .setMessage(R.string.Sure_to_unjoin_the_room, R.string.Unjoin)
            .setConfirm(R.string.Confirm) {
                // On success, the joined flag is cleared first, then updateJoinGroup runs, and
                // then updateData redraws the button.
                RoomHeartManager.getInstance().liveQuitGroup(
                    {
                        RoomInstance.getInstance().roomJson?.group_info?.joined = false
                        RoomInstance.getInstance().updateJoinGroup()
                        updateData()
                    },
                    requireContext()
                )
            }
            .show()

    }
}
