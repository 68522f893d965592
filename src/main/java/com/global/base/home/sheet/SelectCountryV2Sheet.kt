/*
 * Lists the country tabs from TabData.country_tab as SelectKindView chips in a flow layout and
 * mirrors the taps into the shared TabData.select_country list. The first chip is the fallback:
 * tapping it makes it the only selection, and removing the last selected chip reselects it through
 * selectFirst. Every tap that selects a chip leaves the list holding just that chip.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.home.SelectKindView
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.utils.TabData
import com.global.live.widget.FlowLayout
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class SelectCountryV2Sheet(activity: Activity,var topOffset:Int) : BaseCenterSheet(activity) {

    val dp8 by lazy {
        UIUtils.dpToPx(8F)
    }

    init {
        findViewById<View>(R.id.dim_view2).layoutParams.height=topOffset
        TabData.country_tab?.list?.let { list ->
            list.forEachIndexed { index, json ->
                val selectView = SelectKindView(context)
                // The -2 values are WRAP_CONTENT for width and height. Each chip gets an 8 dp
                // margin on its top, bottom and start.
                selectView.layoutParams = ViewGroup.MarginLayoutParams(-2, -2).apply {
                    topMargin=dp8
                    bottomMargin = dp8
                    marginStart = dp8
                }
                // A chip starts out selected when its item is already in TabData.select_country. A
                // null list starts every chip unselected.
                selectView.setData(json, TabData.select_country?.contains(json) ?: false)
                selectView.setOnClickListener {
                    if (FastClickUtils.isFastClick()) {
                        // Tapping chip 0 rebuilds the selection even if it is already selected. It
                        // clears the list, adds only this item and logs a country click with the
                        // user's mid and the chip's kind_id.
                        if (0 == index) {
                            TabData.select_country?.clear()
                            TabData.select_country?.add(json)
                            unSelectAll()
                            selectView.setData(json, true)
                            context.liveEvent("click", "country", HashMap<String, Any?>().apply {
                                this["mid"] = HiyaBase.mid
                                this["type"] = json.kind_id
                            })
                        } else {
                            // Example: if the list holds only chip 3's item, tapping chip 3
                            // removes it; the list is now empty, so selectFirst marks chip 0 and
                            // adds its item. Tapping chip 5 instead replaces the list with chip
                            // 5's item.
                            if (TabData.select_country?.contains(json) == true) {
                                TabData.select_country?.remove(json)
                                selectView.setData(json, false)
                                // fall back to the first item when nothing is left selected
                                TabData.select_country?.let {
                                    if (TabData.select_country?.isEmpty()==true) {
                                        selectFirst()
                                    }
                                }
                            } else {
                                TabData.select_country?.clear()
                                TabData.select_country?.add(json)
                                unSelectAll()
                                selectView.setData(json, true)
                                context.liveEvent("click", "country", HashMap<String, Any?>().apply {
                                    this["mid"] = HiyaBase.mid
                                    this["type"] = json.kind_id
                                })
                            }
                        }
                    }
                }

                findViewById<FlowLayout>(R.id.flow_countries).addView(selectView)

            }
        }
        // When dark_mode_ab is 1, the root gets the light country background. Any other value
        // keeps the layout's default.
        if (TabData.dark_mode_ab==1){
            findViewById<LinearLayout>(R.id.layout_sheet_dialog).setBackgroundResource(R.drawable.bg_select_country_light)
        }
    }

    fun unSelectAll() {
        findViewById<FlowLayout>(R.id.flow_countries).run {
            for (index in 0 until childCount) {
                // The cast throws if any child is not a SelectKindView.
                val childView = getChildAt(index) as SelectKindView
                childView.setKindSelect(false)
            }
        }
    }

    fun unSelectFirst() {
        findViewById<FlowLayout>(R.id.flow_countries).run {
            if (childCount > 0) {
                val childView = getChildAt(0) as SelectKindView
                childView.setKindSelect(false)
                // If the first chip's item appears more than once in the list, the last matching
                // index wins, so only one copy is removed.
                var deletePosition = -1
                TabData.select_country?.forEachIndexed { index, kindJson ->
                    if (childView.kindJson == kindJson) {
                        deletePosition = index
                    }
                }
                if (deletePosition != -1) {
                    TabData.select_country?.removeAt(deletePosition)
                }

            }
        }
    }

    fun selectFirst() {
        findViewById<FlowLayout>(R.id.flow_countries).run {
            if (childCount > 0) {
                val childView = getChildAt(0) as SelectKindView
                childView.setKindSelect(true)
                // The item is added without checking for a copy already in the list. The click
                // handler calls selectFirst only after the list has become empty.
                childView.kindJson?.let {
                    TabData.select_country?.add(it)
                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.sheet_select_home_kind
}
