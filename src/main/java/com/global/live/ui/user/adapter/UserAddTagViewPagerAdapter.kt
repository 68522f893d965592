/*
 * Shows one pager page per impression tab, each filled with that tab's tags fetched through
 * UserApi and cached in dataMap by tab_id, while loadingMap tracks each tab's fetch state.
 * Holder.bind reads the cache and then shows the spinner, shows the change button, or starts
 * getData. A successful fetch calls notifyDataSetChanged, so bind runs again and renders the list
 * through updateTag. updateTag fills a FlowLayout starting at a rotating offset, and the
 * FlowLayout's count callback stores where the next "change" batch begins. Tapping a tag calls
 * onAdd or onRemove, depending on whether userAddTagSheet reports it as selected.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.ImpressionJson
import com.global.base.json.live.ImpressionTabJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.api.user.UserApi
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.user.sheet.UserAddTagSheet
import com.global.live.utils.OpenPerfectUserUtils
import com.global.live.widget.FlowLayout
import com.global.live.widget.fillet.FilletTextView

import java.lang.ref.WeakReference

class UserAddTagViewPagerAdapter(
    context: Context,
    val userAddTagSheet: UserAddTagSheet,
    val onAdd: ((ImpressionJson) -> Unit)? = null,
    val onRemove: ((ImpressionJson) -> Unit)? = null
) : HeaderAdapter<ImpressionTabJson>(context) {

    private val userApi by lazy { UserApi() }
    private val ct2 by lazy { ContextCompat.getColor(mContext, R.color.CT_2) }
    private val cg by lazy { ContextCompat.getColor(mContext, R.color.CG) }
    val dp4 by lazy { UIUtils.dpToPx(4f) }
    /**
     * Cached tag list per tab_id. An empty or missing entry makes bind show the loading or change
     * state instead of tags.
     */
    val dataMap = ArrayMap<Int, List<ImpressionJson>>()

    /**
     * Offset in the tab's list where the next "change" batch starts, written by the FlowLayout
     * count callback in updateTag.
     */
    val dataIndexMap = ArrayMap<Int?, Int?>()
    /**
     * Offset of the batch currently shown, so a rebind redraws the same tags instead of advancing.
     */
    val dataOldMap = ArrayMap<Int?, Int?>()

    // Load state per tab: 1 loading, 0 loaded, 2 loaded but empty, -1 failed
    val loadingMap = ArrayMap<Int?, Int>()
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ImpressionTabJson> {
        return Holder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_add_tag_viewpager, parent, false)
        )
    }


    override fun onBindAdapterViewHolder(holder: BaseViewHolder<ImpressionTabJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    /**
     * Every page uses the same layout, so there is one view type.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    /**
     * Setting state 1 first lets bind skip starting a second request for a tab that is already
     * loading. The request is tied to the sheet's lifecycle through bindUntilEvent.
     */
    fun getData(item: ImpressionTabJson, onError: (() -> Unit)? = null) {
        loadingMap[item.tab_id] = 1
        val observable = userApi
            .impressionList(item.tab_id)
            .mainThread()
            .compose(userAddTagSheet.bindUntilEvent())
        observable.progressSubscribe({
            dataMap[item.tab_id] = it?.list
            if (it?.list.isNullOrEmpty()) {
                loadingMap[item.tab_id] = 2
            } else {
                loadingMap[item.tab_id] = 0
            }
            // Rebinds every page, not only this tab's page, so whichever holder shows item.tab_id
            // picks up the new list or empty state.
            notifyDataSetChanged()
        },  onError = {
            loadingMap[item.tab_id] = -1
            onError?.invoke()


        })
    }

    inner class Holder(itemView: View) : BaseViewHolder<ImpressionTabJson>(itemView), View.OnClickListener {
        private var mItem: ImpressionTabJson? = null

        init {
            itemView.findViewById<LinearLayout>(R.id.ll_change).setOnClickListener(this)
        }

        override fun bind(item: ImpressionTabJson?, position: Int) {
            mItem = item
            if (item != null) {
                val list = dataMap[item.tab_id]
                itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.GONE
                if (list.isNullOrEmpty()) {
                    itemView.findViewById<FlowLayout>(R.id.fl_tag).removeAllViews()
                    // State 2 means the fetch succeeded with no tags. isChange is set so
                    // onViewAttachedToWindow keeps the change button visible after reattaching.
                    if (loadingMap[item.tab_id] == 2) {
                        itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                        itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
                        mItem?.isChange = true
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.VISIBLE
                        // A fetch starts for state 0 (set by onPageSelected), -1 or no entry, but
                        // never while state 1 is in flight.
                        if (loadingMap[item.tab_id] != 1) {
                            val weakReference = WeakReference(itemView)
                            getData(item) {
                                weakReference.get()?.apply {
                                    // The holder may have been rebound to another tab before the
                                    // error arrives, so the view is only touched if it still shows
                                    // the same tab_id.
                                    if (mItem?.tab_id == item.tab_id) {
                                        findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
                                        findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                                    }
                                }

                            }

                        }

                    }

                } else {
                    itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                    // Redraws from the stored offset, so the notifyDataSetChanged call that
                    // follows another tab's fetch does not change this page's batch.
                    updateTag(list, dataOldMap[mItem?.tab_id] ?: 0)
                }


            }

        }

        /**
         * A reattached page gets its spinner and change-button visibility back from the cached
         * list, loadingMap and the item's isChange flag.
         */
        override fun onViewAttachedToWindow() {
            super.onViewAttachedToWindow()
            if (mItem != null) {
                val list = dataMap[mItem?.tab_id]
                if (list.isNullOrEmpty()) {
                    if (loadingMap[mItem?.tab_id] == 2) {
                        itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                    } else {
                        itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.VISIBLE
                    }
                } else {
                    itemView.findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                }
                if (mItem?.isChange == true) {
                    itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.GONE

                }

            }
        }

        override fun onClick(v: View?) {
            when (v) {
                itemView.findViewById<LinearLayout>(R.id.ll_change) -> {
                    if (mItem != null) {
                        val list = dataMap[mItem?.tab_id]
                        if (!list.isNullOrEmpty()) {
                            // Starts at the offset that the last layout pass stored, so each press
                            // shows the tags that did not fit before.
                            val index = dataIndexMap[mItem?.tab_id] ?: 0
                            updateTag(list, index)

                        } else {
                            // An empty cache here means the earlier fetch failed or returned
                            // nothing, so the press retries the request.
                            val weakReference = WeakReference(itemView)
                            val item = mItem!!
                            getData(item) {
                                weakReference.get()?.apply {
                                    if (mItem?.tab_id == item.tab_id) {
                                        findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE
                                        findViewById<FrameLayout>(R.id.loadingProgressBar).visibility = View.GONE
                                    }
                                }

                            }

                        }
                    }


                }
            }
        }

        /**
         * Example: with 50 tags, index 40 and a FlowLayout that reports fitting 20 views, the next
         * offset is (40+20)%50 = 10, which wraps around to the start. If count reaches the list
         * size, every tag fits, so the change button is hidden and isChange is cleared.
         */
        fun updateTag(list: List<ImpressionJson>?, index: Int) {
            if (!list.isNullOrEmpty()) {
                itemView.findViewById<FlowLayout>(R.id.fl_tag).removeAllViews()
                itemView.findViewById<FlowLayout>(R.id.fl_tag).setCountChangeListener { count ->
                    dataIndexMap[mItem?.tab_id] = (index + count) % list.size
                    if (list.size <= count) {
                        mItem?.isChange = false
                        itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.GONE
                    } else {
                        mItem?.isChange = true
                        itemView.findViewById<LinearLayout>(R.id.ll_change).visibility = View.VISIBLE

                    }
                }
                dataOldMap[mItem?.tab_id] = index
                // Inflates at most 31 views (0..30 inclusive) when the list is longer than 30, and
                // otherwise one view per tag.
                for (i in if (list.size > 30) 0..30 else 0..list.size - 1) {
                    // The modulo wraps a batch that starts mid-list back to the beginning.
                    val item = list[(index + i) % list.size]
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_user_add_tag_v1, null)
                    val tvAddTag = view.findViewById<FilletTextView>(R.id.tv_add_tag)
                    // This shadows the offset parameter. It holds the tag's position in the
                    // sheet's selection, and null or a negative value means unselected.
                    val index = userAddTagSheet.getSelectIndex(item)
                    if (index != null && index >= 0) {
                        // Selected tags cycle through the palette arrays by selection position,
                        // and unselected tags get the CG fill and CT_2 text colors.
                        tvAddTag.filletViewModel.setFillColor(OpenPerfectUserUtils.tagTextBgColcor[(index) % OpenPerfectUserUtils.tagTextBgColcor.size])
                        tvAddTag.setTextColor(OpenPerfectUserUtils.tagTextTColcor[(index) % OpenPerfectUserUtils.tagTextTColcor.size])
                    } else {
                        tvAddTag.filletViewModel.setFillColor(cg)
                        tvAddTag.setTextColor(ct2)
                    }
                    tvAddTag.text = item.words ?: ""
                    (tvAddTag.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = dp4
                        bottomMargin = dp4
                        marginStart = dp4
                        marginEnd = dp4
                    }
                    // The action uses the selection state captured at render time: an unselected
                    // tag calls onAdd and a selected one calls onRemove.
                    view.setOnClickListener {
                        if (FastClickUtils.isFastClick()) {
                            if ((index ?: -1) < 0) {
                                onAdd?.invoke(item)
                            } else {
                                onRemove?.invoke(item)
                            }
                        }
                    }
                    itemView.findViewById<FlowLayout>(R.id.fl_tag).addView(view)
                }
            }
        }
    }


    /**
     * For a page whose fetch failed (-1) or came back empty (2), resets the state to 0 and rebinds
     * it. bind then finds an empty cache with a state other than 1 or 2, so it shows the spinner
     * and fetches again. The size check ignores positions past the data.
     */
    fun onPageSelected(position: Int) {
        if (this.data.size > position ) {
            if ((loadingMap[this.data[position]?.tab_id] == -1 || loadingMap[this.data[position]?.tab_id] == 2)) {
                loadingMap[this.data[position]?.tab_id] = 0
                notifyItemChanged(position)

            }
        }
    }
}
