/*
 * Shows the chat log entries from LiveLogUtils.chatList in a pull-to-refresh list with load-more
 * turned off. initView wires up the adapter and the refresh listener, then calls getData once.
 * Each later pull calls getData again to re-read the list.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import com.global.base.utils.LiveLogUtils
import com.global.live.base.BaseParent2Activity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveLogAdapter
import com.global.live.widget.CommonTitleView

class ChatLogActivity : BaseParent2Activity(), OnClickListener {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ChatLogActivity::class.java))
        }
    }

    lateinit var adapter: LiveLogAdapter

    override fun getLayoutResId(): Int = R.layout.activity_chat_log

    override fun initView() {
        // The adapter has to exist before getData runs, because getData calls setData on this
        // lateinit field.
        adapter = LiveLogAdapter(this, 2)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
            }
        })
        // Deleting does not touch the adapter, so the shown rows change only on the next getData.
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener { LiveLogUtils.delete() }
        getData()
    }

    fun getData() {
        adapter.setData(LiveLogUtils.chatList)
        // This ends the pull spinner; the first call from initView runs it even though no refresh
        // is active.
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
    }

    override fun onClick(v: View) {

    }
}
