/*
 * Shows the recommended-user list held in LiveConstants.recAttListJson, with pull-to-refresh and
 * load-more turned off. Rows can be followed one at a time through RecAttAdapter. A "follow all"
 * button sends every listed member id in a single request and closes the screen when it succeeds.
 * open starts the screen with no extras, so the list must already be stored in LiveConstants.
 */
package com.global.live.ui.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.utils.ToastUtil
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.room.utils.LiveConstants
import com.global.live.utils.adjust.AdjustEventUtils
import com.global.live.widget.CommonTitleView
import org.json.JSONArray

class RecAttListActivity : BaseActivity() {

    lateinit var adapter: RecAttAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_rec_list
    }

    override fun initView() {
        findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(R.string.Recommended_users)
        adapter = RecAttAdapter(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableRefresh(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        val newsierJson = LiveConstants.recAttListJson
        // A null or empty list leaves the adapter without data.
        if (!newsierJson?.list.isNullOrEmpty()) {
            adapter.setData(LiveConstants.recAttListJson?.list)
        }
        findViewById<TextView>(R.id.tv_follow_all).setOnClickListener {
            // The ids come straight from the shared list, not from the adapter. Example: three
            // members give a JSONArray of three ids, and a member without an id adds a null entry.
            LiveApi().liveAddAtts(JSONArray().also {
                LiveConstants.recAttListJson?.list?.forEach { j ->
                    it.put(j.member?.id)
                }
            }, "newsier_module").mainThread().subscribe({
                // On success the user sees a toast, a follow event is sent through
                // AdjustEventUtils, and the screen closes.
                ToastUtil.showLENGTH_LONG(R.string.followed_successfully)
                AdjustEventUtils.sendFollow()
                finish()
            }, {
                // On failure only a short toast is shown and the screen stays open, so the user
                // can try again.
                ToastUtil.showLENGTH_SHORT(it)
            })
        }
    }

    override fun isNeedLec(): View = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout)

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, RecAttListActivity::class.java))
        }

    }

}
