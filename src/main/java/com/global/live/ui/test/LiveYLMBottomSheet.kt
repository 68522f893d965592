/*
 * Shows the room's YlmJson list in a bottom sheet and keeps adding new entries while the sheet is
 * on screen. The list is loaded once from RoomInstance. After that, room change callbacks either
 * refresh the adapter or queue new items in cacleYlm, and updateRunnable moves that queue to the
 * top of the list once a second. The listener is registered on attach. On detach it is
 * unregistered and the pending runnable is removed, so no updates arrive after the sheet leaves
 * the window.
 */
package com.global.live.ui.test

import android.app.Activity
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.base.json.YlmJson
import com.global.live.ui.test.adapter.LiveYLMAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_ynm.view.*

class LiveYLMBottomSheet(activity: Activity) : BaseBottomSheet(activity) {

    var adapter = LiveYLMAdapter(activity)

    // Holds the entries received since the last flush, newest first; it is filled and drained only
    // from work posted to the view's thread.
    val cacleYlm = ArrayList<YlmJson>()

    //更新数据
    val updateRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // Drops any other pending copy of this runnable so only one flush loop stays
                // scheduled before it reposts itself below.
                removeCallbacks(this)
                adapter.addFrontData(cacleYlm)
                // Jumps to the top only when the reader is near it: a last visible position of 3
                // scrolls up, while 12 leaves the position alone.
                if (adapter.findLastVisibleItemPosition(refreshLayout.getRecyclerView().layoutManager) < 5) {
                    refreshLayout.scrollToPosition(0)
                }
                postDelayed(this, 1000)
                cacleYlm.clear()
            }
        }
    }

    init {
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {

            }
        })

        getData()

        postDelayed(updateRunnable, 1000)
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_ynm
    }

    fun getData() {
        adapter.data = RoomInstance.getInstance().ylmList
        refreshLayout.finishRefresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RoomInstance.getInstance().registerOnChangedListener(onRoomChangedListener)
    }

    private val onRoomChangedListener = object : BaseRoomInstance.OnRoomChangedListener() {
        override fun ynmChange(ylmJson: YlmJson, isUpdate: Boolean) {

            post {
                if (isUpdate) {
                    adapter.notifyDataSetChanged()
                } else {
                    // New entries are queued at index 0 instead of going to the adapter at once,
                    // so a burst of them is shown in a single flush per second.
                    cacleYlm.add(0, ylmJson)
                }
            }
            super.ynmChange(ylmJson, isUpdate)
        }
    }

    override fun onDetachedFromWindow() {
        RoomInstance.getInstance().unregisterOnChangedListener(onRoomChangedListener)
        removeCallbacks(updateRunnable)
        super.onDetachedFromWindow()
    }
}
