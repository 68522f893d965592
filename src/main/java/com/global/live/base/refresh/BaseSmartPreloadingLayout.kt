/*
 * Puts a RecyclerView inside a SmartRefreshLayout and exposes its refresh and load-more controls.
 * The layout manager is chosen from XML attributes as a grid, vertical list or horizontal list,
 * and the adapter goes straight to the RecyclerView. When SmartRefreshLayout asks for more data,
 * the registered listener's onLoadMore is called. Callers then end the load with one of the finish
 * methods.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BaseSmartPreloadingLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Read before init, which builds the layout manager from them; the span count is 1 if the
        // attribute is unset.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = array.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        gridSpanCount = array.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal = array.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        array.recycle()
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_layout, this)
        val layoutManager: RecyclerView.LayoutManager
        if (isGrid) {
            layoutManager = GridLayoutManager(context, gridSpanCount)
        } else {
            layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = if (isLinearHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.overScrollMode = OVER_SCROLL_NEVER
        recyclerView.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        // The listener is read when the event fires, so it may be registered after init; if none
        // is set, the event is ignored.
        smartRefreshLayout.setOnLoadMoreListener { if (mRefreshListener != null) mRefreshListener!!.onLoadMore() }
    }

    private var isGrid = false
    private var gridSpanCount: Int = 0
    val smartRefreshLayout: SmartRefreshLayout
        get() = findViewById(R.id.smartRefreshLayout)

    var isAutoRefresh = false
    val recyclerView: RecyclerView
        get() = findViewById(R.id.recyclerView)


    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        recyclerView.adapter = adapter
    }

    private var mRefreshListener: OnBHRefreshListener? = null

    fun setOnBHRefreshListener(onBHRefreshListener: OnBHRefreshListener?) {
        mRefreshListener = onBHRefreshListener
    }

    private var isLinearHorizontal: Boolean = false

    fun finishLoadMore() {
        // The arguments are delay 0 ms, success true and noMoreData false, so loading ends at once
        // and load-more stays available.
        smartRefreshLayout.finishLoadMore(0, true, false)
    }

    fun finishRefresh() {
        // Resets the public isAutoRefresh flag each time a refresh ends.
        isAutoRefresh = false
        smartRefreshLayout.finishRefresh() //传入false表示刷新失败
    }

    fun autoRefresh() {
        smartRefreshLayout.autoRefresh()
    }

    fun finishLoadMoreWithNoMoreData() {
        smartRefreshLayout.finishLoadMoreWithNoMoreData()
    }

    fun finishLoadmoreWithError() {
        // Ends the load as a failure; load-more is not marked as used up.
        smartRefreshLayout.finishLoadMore(false)
    }

    fun setEnableLoadMore(enable: Boolean) {
        smartRefreshLayout.setEnableLoadMore(enable)
    }

    fun setEnableRefresh(isEnable: Boolean) {
        smartRefreshLayout.setEnableRefresh(isEnable)
    }

    fun scrollToPosition(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    fun MoveToPosition(n: Int) {
        recyclerView.scrollToPosition(n)
        recyclerView.post {
            // The cast holds for both choices made in init, since GridLayoutManager extends
            // LinearLayoutManager. The post lets the first scroll lay out before the offset is
            // applied.
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
            linearLayoutManager!!.scrollToPositionWithOffset(n, 0)
            // Keeps later layouts anchored to the top edge.
            linearLayoutManager.stackFromEnd = false
        }
    }

    fun MoveToPosition(n: Int, offset: Int) {
        // Same two-step scroll as the one-argument version, with the offset in pixels from the
        // start edge; for example, 40 puts item n 40px below the top.
        recyclerView.scrollToPosition(n)
        recyclerView.post {
            val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
            linearLayoutManager!!.scrollToPositionWithOffset(n, offset)
            linearLayoutManager.stackFromEnd = false
        }
    }

}
