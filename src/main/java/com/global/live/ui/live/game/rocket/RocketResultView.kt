/*
 * Wraps a vertical RecyclerView driven by a RocketResultAdapter and refills it from a RocketJson.
 */
package com.global.live.ui.live.game.rocket

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.json.live.RocketJson
import com.global.live.room.R
import com.global.live.widget.fillet.RatioLayout

class RocketResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RatioLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, but first read in init, so it is created along with the view.
     */
    val adapter: RocketResultAdapter by lazy { RocketResultAdapter(context) }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rocket_result, this)
        var layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_rll_rocket).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_rll_rocket).adapter = adapter
    }

    fun setData(rocketJson: RocketJson) {
        // Order matters here. lv is set before the rows are rebuilt, and the sender is added
        // before the rank list so it comes first, which the adapter titles as the sender.
        adapter.lv = rocketJson.getLevel()
        adapter.clear()
        adapter.addData(rocketJson.getSender())
        adapter.addData(rocketJson.getRank_list())
    }
}
