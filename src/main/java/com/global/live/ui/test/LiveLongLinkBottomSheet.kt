/*
 * Bottom sheet that lists the shared `LiveLogUtils.longLinkList` lines and manages live log
 * saving. `getData` fills the adapter on creation, on pull-to-refresh and whenever the filter
 * toggle changes. With `isSxYc` set, it shows only short windows around lines containing "连接中". A
 * switch persists whether live logs are saved, and a clear button deletes the logs and empties the
 * list.
 */
package com.global.live.ui.test

import android.app.Activity
import com.global.base.utils.LiveLogUtils
import com.global.live.background.AppInstances
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveLongLinkAdapter
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_long_link.view.*

class LiveLongLinkBottomSheet(activity: Activity) : BaseBottomSheet(activity) {

    var adapter = LiveLongLinkAdapter(activity)
    // Chooses in `getData` between the full list and the filtered windows; toggled by `tv_sx_yc`.
    var isSxYc = false
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_long_link
    }

    init {
        refreshLayout.setAdapter(adapter)
        // Loading more is disabled, so only refresh reloads the list.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnBHRefreshListener(object : OnBHRefreshListener {

            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
            }

        })
        getData()
        switch_live_connection.setChecked(LiveLogUtils.isLiveLogSave)
        switch_live_connection.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                LiveLogUtils.isLiveLogSave = isChecked
                AppInstances.getCommonPreference().edit()
                    .putBoolean("api_live_log_save", LiveLogUtils.isLiveLogSave).apply()
            }
        }
        tv_clear_log.setOnClickListener {
            // Deletes the stored logs and also empties the adapter so the list updates without a
            // reload.
            LiveLogUtils.delete()
            adapter.clear()
        }
        tv_sx_yc.setOnClickListener {
            if (isSxYc) {
                tv_sx_yc.text = "赛选异常"
                isSxYc = false
            } else {
                tv_sx_yc.text = "取消赛选"
                isSxYc = true
            }
            getData()
        }
    }

    fun getData() {
        if (isSxYc) {//赛选异常：取"连接中"所在行及其前3条、后2条数据
            val list = arrayListOf<String>()
            LiveLogUtils.longLinkList.forEachIndexed { index, s ->
                if (s.contains("连接中")) {
                    val start = if (index - 3 >= 0) index - 3 else 0
                    val end = if (index + 3 > LiveLogUtils.longLinkList.size) {
                        LiveLogUtils.longLinkList.size
                    } else {
                        index + 3
                    }
                    // Windows of nearby matches overlap and repeat lines; the empty string
                    // separates each window.
                    list.addAll(LiveLogUtils.longLinkList.subList(start, end))
                    list.add("")
                }
            }
            adapter.setData(list)
        } else {
            adapter.setData(LiveLogUtils.longLinkList)
        }
        // Called on every path, including the initial load, to end any refresh indicator.
        refreshLayout.finishRefresh()
    }
}
