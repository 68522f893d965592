/*
 * Wraps a SmartRefreshLayout and a RecyclerView, both inflated from one layout, in a FrameLayout,
 * and builds the list's layout manager from XML attributes. Pull-to-refresh is handled by the
 * SmartRefreshLayout. Its own load-more is switched off, and every load-more call is forwarded to
 * the HeaderAdapter. The listener and the adapter may be set in either order, because whichever
 * setter runs second hands the listener to the adapter.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.HeaderAdapter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BaseSmartRefreshLayout : FrameLayout {
    /**
     * Kept so that later listener and finish calls can reach the adapter; while it is null those
     * calls do nothing.
     */
    private var adapter: HeaderAdapter<*>? = null
    /**
     * Set to true when a refresh gesture starts and cleared by finishRefresh; this class only
     * writes it.
     */
    var isAutoRefresh = false

    private var onBHRefreshListener: OnBHRefreshListener? = null
    private var isGrid = false
    /**
     * Read only when isGrid is true. The one-argument constructor leaves isGrid false, so this 0
     * is never passed to GridLayoutManager; XML supplies 1 by default.
     */
    private var gridSpanCount = 0
    private var isLinearHorizontal = false


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The attributes must be read before init(), because init() picks the layout manager from
        // isGrid, gridSpanCount and isLinearHorizontal.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = typeArray.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        gridSpanCount = typeArray.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal =
            typeArray.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        typeArray.recycle()
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_refresh_layout, this);
        // Typed as LinearLayoutManager because GridLayoutManager extends it, which lets both
        // MoveToPosition overloads cast to it for either choice.
        val layoutManager: LinearLayoutManager
        if (isGrid) {
            layoutManager = GridLayoutManager(context, gridSpanCount);
        } else {
            layoutManager = LinearLayoutManager(context);
            layoutManager.orientation =
                if (isLinearHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL;
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager;
        findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = OVER_SCROLL_NEVER;
        findViewById<RecyclerView>(R.id.recyclerView).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        // The SmartRefreshLayout's load-more is turned off, and this class's setEnableLoadMore
        // goes to the adapter instead, so paging state lives in HeaderAdapter.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            // The flag is set before the callback so the listener can already read it as true.
            isAutoRefresh = true
            if (onBHRefreshListener != null) {
                onBHRefreshListener!!.onRefresh()
            }
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if (onBHRefreshListener != null) {
                onBHRefreshListener!!.onLoadMore()
            }
        }
        // Keeps at least 300dp of height, so the refresh area has room even with an empty list.
        minimumHeight = UIUtils.dpToPx(300.0f)
    }


    /**
     * If a listener already exists it is passed on now; otherwise setOnBHRefreshListener passes it
     * later.
     */
    fun setAdapter(adapter: HeaderAdapter<*>?) {
        this.adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        if (onBHRefreshListener != null) {
            adapter?.setOnRefreshListener(onBHRefreshListener)
        }
    }

    fun getRecyclerView(): RecyclerView {
        return findViewById(R.id.recyclerView)
    }

    /**
     * Passing null also clears the listener held by an existing adapter.
     */
    fun setOnBHRefreshListener(onBHRefreshListener: OnBHRefreshListener?) {
        this.onBHRefreshListener = onBHRefreshListener
        if (adapter != null) {
            adapter!!.setOnRefreshListener(this.onBHRefreshListener)
        }
    }

    fun finishLoadMore() {
        if (adapter != null) {
            adapter!!.finishLoadMore()
        }
    }

    fun finishRefresh() {
        // Cleared on every call, whether or not a refresh gesture set it.
        isAutoRefresh = false
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
    }

    fun autoRefresh() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    fun finishLoadMoreWithNoMoreData() {
        if (adapter != null) {
            adapter!!.finishLoadMoreWithNoMoreData()
        }
    }

    fun finishNoMoreDataEnableLoad() {
        adapter?.finishNoMoreDataEnableLoad()
    }

    fun finishLoadmoreWithError() {
        if (adapter != null) {
            adapter!!.finishLoadmoreWithError()
        }
    }

    fun setEnableLoadMore(enabled: Boolean) {
        if (adapter != null) {
            adapter!!.setEnableLoadMore(enabled)
        }
    }

    fun setNeedOnlyFooterView(need: Boolean) {
        if (adapter != null) {
            adapter!!.setNeedOnlyFooterView(need)
        }
    }

    fun setEnableRefresh(enabled: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(enabled)
    }

    fun scrollToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
    }

    /**
     * scrollToPosition first brings the item into the layout. The posted call runs after the next
     * layout pass and aligns the item to the top with offset 0. The cast throws if the layout
     * manager was replaced with one that does not extend LinearLayoutManager.
     */
    fun MoveToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        findViewById<RecyclerView>(R.id.recyclerView).post {
            val layoutManager: LinearLayoutManager =
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * Scrolls at once with no prior scrollToPosition; for example, an offset of 20 places the
     * item's top 20px below the list's top edge.
     */
    fun MoveToPosition(position: Int, offset: Int) {
        val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    fun setNoMoreData(data: String?) {
        if (adapter != null) {
            adapter!!.setNo_more_data(data)
        }
    }

    /**
     * Throws ClassCastException if the inflated layout's refresh header is not a ClassicsHeader.
     */
    fun setAccentColor(color: Int) {
        (findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).refreshHeader as ClassicsHeader).setAccentColor(color)
    }
}
