/*
 * Shows the strings in the companion's pushList as a pull-to-refresh list, reusing the chat log
 * layout with its live-connection switch hidden. initView wires the adapter and listener, then
 * calls getData once. Each pull-to-refresh calls getData again, which hands the same shared list
 * back to the adapter and ends the refresh animation.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveLogAdapter
import com.global.live.widget.AppSwitch
import java.util.LinkedList

class PushLogActivity : BaseParent2Activity(), View.OnClickListener {

    companion object {

        fun open(context: Context) {
            context.startActivity(Intent(context, PushLogActivity::class.java))
        }

        /**
         * Kept in the companion, so a single list lasts for the whole process and outlives any
         * activity instance. getData shows it as it stands at that moment.
         */
        val pushList: LinkedList<String> = LinkedList()
    }


    lateinit var adapter: LiveLogAdapter
    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_log
    }

    override fun initView() {
        adapter = LiveLogAdapter(this, 3)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        // Paging is off because getData always hands over the full list.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {

            }

        })
        findViewById<AppSwitch>(R.id.switch_live_connection).visibility = View.GONE
        getData()
    }

    fun getData() {
        adapter.setData(pushList)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onClick(view: View?) {

    }
}
