/*
 * Builds the same inflated refresh layout and layout manager as the header-adapter variant, but
 * accepts any RecyclerView.Adapter and leaves load-more on the SmartRefreshLayout itself. Every
 * refresh and load-more call goes straight to that view. The adapter and the listener are
 * independent, and the listener is read only when a refresh or load-more fires. finishRefresh
 * stops the header only after the refresh listener has set isAutoRefresh.
 */
package com.global.live.base.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.R
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class BaseSmartRefreshLoadLayout : FrameLayout {
    /**
     * Gates finishRefresh: it is set only inside the refresh listener and cleared when
     * finishRefresh acts on it.
     */
    var isAutoRefresh = false
    private var onBHRefreshListener: OnBHRefreshListener? = null
    private var isGrid = false
    private var gridSpanCount = 0
    private var isLinearHorizontal = false


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.BaseRefreshLayout)
        isGrid = typeArray.getBoolean(R.styleable.BaseRefreshLayout_is_grid, false)
        // Defaults to 1 from XML; with the one-argument constructor it stays 0, but isGrid is then
        // false, so the value is never used.
        gridSpanCount = typeArray.getInt(R.styleable.BaseRefreshLayout_grid_span_count, 1)
        isLinearHorizontal =
            typeArray.getBoolean(R.styleable.BaseRefreshLayout_is_linear_horizontal, false)
        typeArray.recycle()
        init()
    }

    /**
     * Throws ClassCastException if the header is not a ClassicsHeader; setFooterPrimaryColor does
     * the same for a footer that is not a ClassicsFooter.
     */
    fun setPrimaryColor(color: Int) {
        (smartRefreshLayout.refreshHeader as ClassicsHeader).setPrimaryColors(color)
    }

    fun setFooterPrimaryColor(color: Int) {
        (smartRefreshLayout.refreshFooter as ClassicsFooter).setPrimaryColors(color)
    }

    fun hideFooterText() {}

    fun setAccentColor(color: Int) {
        (smartRefreshLayout.refreshHeader as ClassicsHeader).setAccentColor(color)
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_smart_refresh_layout, this);
        // Typed as the base LayoutManager, but MoveToPosition still casts to LinearLayoutManager,
        // which both branches satisfy.
        val layoutManager: RecyclerView.LayoutManager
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
        smartRefreshLayout.setEnableAutoLoadMore(true)
        smartRefreshLayout.setOnRefreshListener {
            isAutoRefresh = true
            if (onBHRefreshListener != null) {
                onBHRefreshListener!!.onRefresh()
            }
        }
        smartRefreshLayout.setOnLoadMoreListener {
            if (onBHRefreshListener != null) {
                onBHRefreshListener!!.onLoadMore()
            }
        }
    }

    /**
     * These getters look the view up on each access; smartRefreshLayout and refreshLayout return
     * the same view.
     */
    val recyclerView: RecyclerView
        get() = findViewById(R.id.recyclerView)

    val smartRefreshLayout: SmartRefreshLayout
        get() = findViewById<View>(R.id.smartRefreshLayout) as SmartRefreshLayout
    val refreshLayout: SmartRefreshLayout
        get() = findViewById(R.id.smartRefreshLayout)

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun setOnBHRefreshListener(onBHRefreshListener: OnBHRefreshListener?) {
        this.onBHRefreshListener = onBHRefreshListener
    }

    fun finishLoadMore() {
        // Arguments: no delay, success true, noMoreData false, so the footer resets and paging can
        // continue.
        smartRefreshLayout.finishLoadMore(0, true, false);
    }

    fun finishRefresh() {
        // A call with no preceding refresh gesture, such as after a first load, leaves the header
        // untouched.
        if (isAutoRefresh) {
            isAutoRefresh = false
            smartRefreshLayout.finishRefresh()
        }
    }

    fun autoRefresh() {
        smartRefreshLayout.autoRefresh()
    }

    fun finishLoadMoreWithNoMoreData() {
        smartRefreshLayout.finishLoadMoreWithNoMoreData()
    }

    fun finishLoadmoreWithError() {
        // Reports load-more as failed, so no-more-data is not set.
        smartRefreshLayout.finishLoadMore(false)
    }

    fun setEnableLoadMore(enabled: Boolean) {
        smartRefreshLayout.setEnableLoadMore(enabled)
    }

    fun setEnableRefresh(enabled: Boolean) {
        smartRefreshLayout.setEnableRefresh(enabled)
    }

    fun scrollToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
    }

    /**
     * After aligning the item to the top, stackFromEnd is switched on for plain linear managers.
     * It stays on for every later layout, so content then fills from the end; grid managers are
     * skipped.
     */
    fun MoveToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(position)
        findViewById<RecyclerView>(R.id.recyclerView).post {
            val layoutManager: LinearLayoutManager =
                findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(position, 0)
            if (layoutManager !is GridLayoutManager) layoutManager.stackFromEnd = true
        }
    }

    /**
     * Scrolls immediately, without the posted pass and without changing stackFromEnd.
     */
    fun MoveToPosition(position: Int, offset: Int) {
        val layoutManager = findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, offset)
    }
}
