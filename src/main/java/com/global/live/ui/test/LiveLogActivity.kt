/*
 * Lists the live log entries from LiveLogUtils.list with pull-to-refresh and lets the user toggle
 * LiveLogUtils.isLiveLogSave. initView builds the adapter, wires up refresh and the switch, then
 * loads once; each pull re-reads the list. Unlike LiveLogBottomSheet, the toggle here changes only
 * the in-memory flag and writes no preference.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import com.global.base.utils.LiveLogUtils
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveLogAdapter
import com.global.live.widget.AppSwitch
import com.global.live.widget.CommonTitleView

class LiveLogActivity : BaseParent2Activity(), OnClickListener {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, LiveLogActivity::class.java))
        }
    }

    lateinit var adapter: LiveLogAdapter

    override fun getLayoutResId(): Int = R.layout.activity_live_log

    override fun initView() {
        // The adapter is assigned before getData reads it at the end of initView.
        adapter = LiveLogAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
            }
        })
        // Deleting does not refresh the adapter, so the rows change on the next pull.
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener { LiveLogUtils.delete() }
        // The switch is seeded from the current flag before its listener is attached, so this
        // setChecked does not write back.
        findViewById<AppSwitch>(R.id.switch_live_connection).setChecked(LiveLogUtils.isLiveLogSave)
        findViewById<AppSwitch>(R.id.switch_live_connection).setOnCheckedChangeListener(object :
            OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The isPressed check filters out programmatic changes, so only a user tap updates
                // the flag.
                if (buttonView.isPressed) {
                    LiveLogUtils.isLiveLogSave = isChecked
                }
            }
        })
        getData()
    }

    fun getData() {
        adapter.setData(LiveLogUtils.list)
        // This ends the spinner after each pull; on the first call from initView, no refresh is
        // active.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onClick(v: View) {
    }
}
