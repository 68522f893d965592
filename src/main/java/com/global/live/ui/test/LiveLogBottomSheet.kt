/*
 * A bottom-sheet version of the live log list, shown over the given activity. Its init block
 * builds the adapter and wires up pull-to-refresh, the save switch, a clear button and a button
 * that opens LiveSendMsgBottomSheet. It then loads LiveLogUtils.list once. Switching save here
 * also writes the flag to the common preference under "api_live_log_save".
 */
package com.global.live.ui.test

import android.app.Activity
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import com.global.base.utils.LiveLogUtils
import com.global.live.background.AppInstances
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveLogAdapter
import com.global.live.widget.AppSwitch
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView

class LiveLogBottomSheet(activity: Activity) : BaseBottomSheet(activity) {

    /**
     * Assigned in init before getData reads it, so it needs no lateinit.
     */
    var adapter: LiveLogAdapter

    override fun getLayoutResId(): Int? = R.layout.sheet_live_log

    init {
        adapter = LiveLogAdapter(activity)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
            }
        })
        findViewById<AppSwitch>(R.id.switch_live_connection).setChecked(LiveLogUtils.isLiveLogSave)
        findViewById<AppSwitch>(R.id.switch_live_connection).setOnCheckedChangeListener(object : OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The isPressed check skips the setChecked call above and any other programmatic
                // change, so only a user tap changes the flag or the preference.
                if (buttonView.isPressed) {
                    LiveLogUtils.isLiveLogSave = isChecked
                    // apply() writes the preference asynchronously; the in-memory flag is already
                    // set on the line above.
                    AppInstances.getCommonPreference().edit().putBoolean("api_live_log_save", LiveLogUtils.isLiveLogSave).apply()
                }
            }
        })
        findViewById<FilletTextView>(R.id.tv_clear_log).setOnClickListener {
            // Clearing removes the stored logs and empties the adapter right away, with no pull
            // needed.
            LiveLogUtils.delete()
            adapter.clear()
        }
        findViewById<FilletTextView>(R.id.tv_send_msg).setOnClickListener {
            // A new send sheet is built on every tap.
            val bottomSheet = LiveSendMsgBottomSheet(activity)
            bottomSheet.showOption()
        }
        getData()
    }

    fun getData() {
        adapter.setData(LiveLogUtils.list)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
    }
}
