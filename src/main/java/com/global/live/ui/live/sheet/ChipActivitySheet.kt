/*
 * Builds a bottom sheet of tabs: one optional weekly-card page, then one web page for each benefit
 * returned by the benefit-list request. Nothing is built until that request succeeds; the titles,
 * indicator and pager are all set up inside its success callback, so the pager stays empty before
 * then. Titles and pages are built from the same flag and the same list, which keeps each tab
 * index equal to its page index. The page-change listener forwards scroll state to the indicator
 * and logs a "welfare_item" click for each selected page. Selecting the weekly card can also log a
 * "buynow_weeklycard" show event.
 */
package com.global.live.ui.live.sheet

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.base.adapter.KannerPagerAdapter
import com.global.live.ui.indicator.chipActivityNavigatorAdapter
import com.global.live.ui.live.ChipActivityViewPager
import com.global.live.ui.live.view.BenefitWebView
import com.global.live.ui.live.view.WeeklyCardView
import com.global.live.utils.RtlUtils
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class ChipActivitySheet @SuppressLint("InflateParams") constructor(
    activity: Activity,
    val from: String = "activity"
) :
    BaseBottomSheet(activity) {
    private val liveApi by lazy { LiveApi() }
    /**
     * Holds the pages in tab order. onPageSelected and setZeroViewPoint index into its views list,
     * so it is filled before the adapter and listener are attached.
     */
    val pagerAdapter by lazy { KannerPagerAdapter<View>() }
    /**
     * Stays null until the benefit list arrives; the navigator below is assigned in the same
     * callback.
     */
    var navigatorAdapter: chipActivityNavigatorAdapter? = null
    var commonNavigator: CommonNavigator? = null
    /**
     * Always true as written, so the weekly card is always the extra first tab. Both the title
     * list and the page list check this flag, so they stay the same length.
     */
    val weeks = true

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_chip_activity
    }

    init {
        setId(R.id.id_chip_activity_sheet)
        liveApi.benefitList()
            .mainThread()
            .compose(bindUntilEvent())
            .progressSubscribe({ benefitList ->
                val names = mutableListOf<String>()
                if (weeks) {
                    names.add(resources.getString(R.string.Weekly_card))
                }
                // A null list adds no benefit tabs, and a null name becomes an empty title so the
                // title count still matches the page count. With benefits A and B, names are
                // [Weekly, A, B], or [B, A, Weekly] in RTL.
                benefitList.list?.forEach { benefit ->
                    names.add(benefit.name ?: "")
                }
                // In RTL the tab titles are reversed, and the pages below are reversed to match.
                if (RtlUtils.isRtl()) {
                    names.reverse()
                }
                //init Indicator
                navigatorAdapter = chipActivityNavigatorAdapter(names)
                // Links the title adapter to the pager before the navigator is created and handed
                // to the indicator.
                navigatorAdapter?.registerViewPager(findViewById<ChipActivityViewPager>(R.id.viewpager))
                commonNavigator = CommonNavigator(activity)
                commonNavigator?.adapter = navigatorAdapter
                findViewById<MagicIndicator>(R.id.indicator).navigator =
                    commonNavigator
                //init ViewPager
                val pages = mutableListOf<View>()
                if (weeks) {
                    // Pages go in the same order as the names: weekly card first, then benefits in
                    // list order (both reversed in RTL), so page index equals tab index.
                    pages.add(WeeklyCardView(context))
                }
                benefitList.list?.forEach {
                    pages.add(BenefitWebView(context, it));
                }
                if (RtlUtils.isRtl()) {
                    pages.reverse()
                }
                pages.forEach { pagerAdapter.addData(it) }
                // The limit equals the page count, so every page is kept alive when switching
                // tabs. With 3 pages the limit is 3.
                findViewById<ChipActivityViewPager>(R.id.viewpager).offscreenPageLimit =
                    pagerAdapter.count
                findViewById<ChipActivityViewPager>(R.id.viewpager).adapter = pagerAdapter
                findViewById<ChipActivityViewPager>(R.id.viewpager).setScroll(false)
                findViewById<ChipActivityViewPager>(R.id.viewpager).addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                        findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                            position,
                            positionOffset,
                            positionOffsetPixels
                        )
                    }

                    // The indicator is updated first, then a click is logged. The weekly card logs
                    // "weekly_card" as its source. A BenefitWebView logs its data's from value,
                    // which may be null. Any other view logs an empty map.
                    override fun onPageSelected(position: Int) {
                        findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
                        if (pagerAdapter.views[position] is WeeklyCardView) {
                            setWeeklyCardPoint(position)
                            liveEvent(
                                context,
                                "click",
                                "welfare_item",
                                hashMapOf<String, Any?>(Pair("from", "weekly_card"))
                            )
                        } else {
                            val map = hashMapOf<String, Any?>()
                            if (pagerAdapter.views[position] is BenefitWebView){
                                map["from"] = (pagerAdapter.views[position] as BenefitWebView).data?.from
                            }
                            liveEvent(
                                context,
                                "click",
                                "welfare_item",
                                map
                            )
                        }

                    }

                    override fun onPageScrollStateChanged(state: Int) {
                        findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
                    }
                })
                if (RtlUtils.isRtl()) {
                    findViewById<ChipActivityViewPager>(R.id.viewpager).currentItem =
                        findViewById<ChipActivityViewPager>(R.id.viewpager).adapter?.count!!
                    setZeroViewPoint()
                } else {
                    findViewById<ChipActivityViewPager>(R.id.viewpager).currentItem = 0
                    setZeroViewPoint()
                }
            })
    }

    /**
     * Fires the weekly-card show check for the page at index 0, and only when that page is a
     * WeeklyCardView.
     */
    fun setZeroViewPoint() {
        if (pagerAdapter.views[0] is WeeklyCardView) {
            setWeeklyCardPoint(0)
        }
    }

    /**
     * The position must hold a WeeklyCardView. The show event is logged only when is_buy is
     * exactly false; null data or a null is_buy logs nothing.
     */
    fun setWeeklyCardPoint(position: Int) {
        if ((pagerAdapter.views[position] as WeeklyCardView).data?.is_buy == false) {
            liveEvent(
                context,
                "show",
                "buynow_weeklycard",
                hashMapOf<String, Any?>()
            )
        }
    }
}
