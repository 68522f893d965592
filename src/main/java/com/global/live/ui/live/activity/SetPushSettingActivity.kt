/*
 * Builds its screen in code: a vertical LinearLayout inside a ScrollView, filled from the settings
 * list that RoomApi returns. show clears the container and adds, for each group, an optional title
 * and a RecyclerView whose adapter depends on the group's style. Both adapters get show as their
 * callback, so whatever list they hand back replaces the whole screen. open is the entry point and
 * starts the activity with a plain intent.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.SettingListJson
import com.global.base.utils.UIUtils
import com.global.live.api.room.RoomApi
import com.global.live.base.BaseActivity
import com.global.live.ui.live.adapter.DetailPushSettingLineAdapter
import com.global.live.ui.live.adapter.QuickPushSettingAdapter

/**
 * Settings → Push: the push settings the server lists, group by group. Every change answers with
 * the whole list again, which is then redrawn.
 */
class SetPushSettingActivity : BaseActivity() {
    /**
     * Created on first use, by the request in initView.
     */
    private val roomApi by lazy { RoomApi() }
    private lateinit var container: LinearLayout

    override fun initView() {
        container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(ScrollView(this).apply { addView(container) })
        // app_out 1: the settings of notifications shown in the notification bar.
        roomApi.getPushInformSetting(1).mainThread().compose(bindUntilEvent())
            .progressSubscribe({ show(it) }, this)
    }

    private fun show(json: SettingListJson?) {
        // Removing everything first makes each call rebuild the screen instead of adding a second
        // copy of the groups.
        container.removeAllViews()
        val padding = UIUtils.dpToPx(16f)
        // A null json or a null setting_item_list leaves the screen empty.
        json?.setting_item_list?.forEach { group ->
            if (!group.title.isNullOrEmpty()) {
                // Groups with no title get no header.
                container.addView(TextView(this).apply {
                    text = group.title
                    setPadding(padding, padding, padding, 0)
                })
            }
            val list = RecyclerView(this)
            // The outer ScrollView does the scrolling; with nested scrolling off, the list does
            // not scroll on its own inside it.
            list.isNestedScrollingEnabled = false
            // Style 0 lays the group out as a horizontal row of QuickPushSettingAdapter items; any
            // other style gives a vertical list of DetailPushSettingLineAdapter lines.
            if (group.style == 0) {
                list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                list.adapter = QuickPushSettingAdapter(this) { show(it) }.apply { setData(group.list) }
            } else {
                list.layoutManager = LinearLayoutManager(this)
                list.adapter = DetailPushSettingLineAdapter(this) { show(it) }.apply { setData(group.list) }
            }
            container.addView(list)
        }
    }

    companion object {
        /**
         * Needs only a Context; no extras are passed.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, SetPushSettingActivity::class.java))
        }
    }
}
