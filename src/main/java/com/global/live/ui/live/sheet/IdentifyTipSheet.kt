/*
 * Shows a centred sheet that lists the special identities from the live config in a three-column
 * grid, with a confirm button that closes it. All setup runs once in the init block: it reads the
 * list, sets up the RecyclerView, attaches the adapter and then hands the list to the adapter.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.live.app.R
import com.global.live.ui.user.adapter.IdentifyAdapter
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView

class IdentifyTipSheet(activity: Activity) : BaseCenterSheet(activity) {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_identify_tip
    }

    init {
        val list = LiveConfig.getLiveConfig().special_identity_list
        // Three equal columns fill row by row from the top, so seven identities take three rows
        // (3, 3, 1).
        val layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_content).overScrollMode = View.OVER_SCROLL_NEVER
        // The grid items cannot take focus.
        findViewById<RecyclerView>(R.id.rv_content).descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        val adapter = IdentifyAdapter(activity)
        findViewById<RecyclerView>(R.id.rv_content).adapter = adapter
        adapter.setData(list)
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener { dismiss() }
    }
}
