/*
 * Shows a two-tab bottom sheet with a VIP privilege page and a VIP rank page, with titles and
 * pages added in one order that is mirrored for RTL. The MagicIndicator and ViewPager follow each
 * other through the registered pager and the page-change listener. The privilege page opens first
 * in both directions, and the "privilege_rank_tab" show event is logged on selected positions.
 * Once the sheet is attached to a window, its panel height is set from the screen height and the
 * pager is fitted inside it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.viewpager.widget.ViewPager
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.KannerPagerAdapter
import com.global.live.room.R
import com.global.live.ui.indicator.chipActivityNavigatorAdapter
import com.global.live.ui.live.view.PkPrivilegeView
import com.global.live.ui.live.view.PkVipRankView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.xl.basic.coreutils.android.ScreenUtil

class RoomPkVipSheet(activity: Activity) : BaseBottomSheet(activity) {
    private val pagerAdapter by lazy { KannerPagerAdapter<View>() }
    var navigatorAdapter: chipActivityNavigatorAdapter? = null
    var commonNavigator: CommonNavigator? = null

    init {
        id = R.id.id_pkRank_sheet

        var titles = ArrayList<String>()
        // RTL lists rank then privilege; LTR lists privilege then rank. Both the pages and the
        // start index below depend on this order.
        if (Language2Util.isRtl()) {
            titles.add(
                resources.getString(R.string.Rank)
            )
            titles.add(resources.getString(R.string.Pk_Vip_Privilege))
        } else {
            titles.add(
                resources.getString(R.string.Pk_Vip_Privilege)
            )
            titles.add(resources.getString(R.string.Rank))
        }

        navigatorAdapter = chipActivityNavigatorAdapter(titles).apply {
            this.registerViewPager(findViewById<ViewPager>(R.id.viewpager))
        }
        commonNavigator = CommonNavigator(activity).apply {
            // With adjustMode on, the two tabs share the indicator width, unlike the PK sheet.
            adjustMode = true
        }
        commonNavigator?.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Page order follows the tab titles, so it is rank, then privilege, in RTL.
        if (Language2Util.isRtl()) {
            pagerAdapter.addData(
                PkVipRankView(context)
            )
            pagerAdapter.addData(
                PkPrivilegeView(context)
            )
        } else {
            pagerAdapter.addData(
                PkPrivilegeView(context)
            )
            pagerAdapter.addData(
                PkVipRankView(context)
            )
        }
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 1
        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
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

            override fun onPageSelected(position: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
                // In RTL position 0 is the rank page, and in LTR position 1 is the rank page;
                // position 1 also matches in RTL, where it is the privilege page.
                if (position == 0 && Language2Util.isRtl()) {
                    val map = HashMap<String, Any>()
                    liveEvent(context, "show", "privilege_rank_tab", map)
                } else if (position == 1) {
                    val map = HashMap<String, Any>()
                    liveEvent(context, "show", "privilege_rank_tab", map)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }

        })
        // Index 1 in RTL and 0 in LTR both point at the privilege page, so the sheet always opens
        // on privileges.
        if (Language2Util.isRtl()) {
            findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        } else {
            findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_pk_vip
    }

    /**
     * Sizing is done here rather than in init, so the panel's layout params are read once the
     * sheet is attached to a window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ((findViewById<FilletLayout>(R.id.layout_sheet_dialog)
            .layoutParams) as FrameLayout.LayoutParams).apply {
            // The panel gets 74% of the screen height, for example 2000px gives 1480px.
            this.height = (ScreenUtil.getScreenHeight(context) * 0.74).toInt()
            findViewById<FilletLayout>(R.id.layout_sheet_dialog).layoutParams =
                this
        }
        findViewById<ViewPager>(R.id.viewpager).updateLayoutParams<FrameLayout.LayoutParams> {
            // The pager takes the panel height minus 48dp; at a density of 3 that is 1480 - 144 =
            // 1336px.
            this.height =
                ((findViewById<FilletLayout>(R.id.layout_sheet_dialog)
                    .layoutParams) as FrameLayout.LayoutParams).height - UIUtils.dpToPx(48f)
        }
    }
}
