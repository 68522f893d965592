/*
 * Wraps a horizontal RecyclerView of recommended rooms in a FrameLayout. Callers assign data, and
 * the setter forwards the list to a RecommendRoomHeaderAdapter built with the same from tag.
 */
package com.global.base.home

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.global.base.json.live.RoomJson

class RecommendRoomHeaderLayout @JvmOverloads constructor(
    val from: String,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * from is a constructor property, so it is already set when this initializer runs before init.
     */
    val adapter = RecommendRoomHeaderAdapter(context, from)

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_room_header, this)

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvRecommend).also {
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.overScrollMode = View.OVER_SCROLL_NEVER
            // With nested scrolling off, this horizontal list does not dispatch nested scroll
            // events to a scrolling parent.
            it.isNestedScrollingEnabled = false
        }
    }

    /**
     * The setter passes null straight to the adapter, and the field keeps the last list assigned.
     */
    var data: List<RoomJson>? = null
        set(value) {
            field = value
            adapter.setData(value)
        }

}
