/*
 * Bottom sheet that lists HomePagerJson entries in a two-column grid through MoreGameAdapter,
 * under a title that falls back to the More_Games string when topic is null. When
 * TabData.dark_mode_ab is 1, it switches to the light close icon, a white fill and the CT_1 title
 * color. Picking an item through the adapter's onClick callback dismisses the sheet, and so does
 * the close icon.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.global.base.home.MoreGameAdapter
import com.global.base.json.live.HomePagerJson
import com.global.live.analytics.liveEvent
import com.global.live.utils.TabData
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLinearLayout

class MoreGamesSheet(activity: Activity, val list: ArrayList<HomePagerJson>, val topic: String? = null) : BaseBottomSheet(activity) {

    init {
        findViewById<ImageView>(R.id.iv_game_sheet_close).setOnClickListener {
            dismiss()
        }
        if(TabData.dark_mode_ab==1){
            findViewById<ImageView>(R.id.iv_game_sheet_close).setImageResource(R.drawable.iv_game_sheet_close_light)
            findViewById<FilletLinearLayout>(R.id.layout_sheet_dialog).filletViewModel.setFillColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_topic).setTextColor(resources.getColor(R.color.CT_1))
        }
        findViewById<TextView>(R.id.tv_topic).text = topic ?: resources.getString(R.string.More_Games)
        val mAdapter = MoreGameAdapter(activity)
        val gridLayoutManager = GridLayoutManager(activity, 2)
        findViewById<RecyclerView>(R.id.recycler_view_game).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler_view_game).layoutManager = gridLayoutManager
        // The list is handed to the adapter as given; onClick is set afterwards, which is enough
        // because taps only come once the sheet is shown.
        mAdapter.setData(list)
        mAdapter.onClick = {
            dismiss()
        }
        // Logged once per construction, not each time the sheet is shown.
        liveEvent(context, "show", "ludo_mode_choose")
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_more_games
    }

}
