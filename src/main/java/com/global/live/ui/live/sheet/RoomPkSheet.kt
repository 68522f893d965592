/*
 * Builds a bottom sheet with one or two PK tabs: a rank page is always shown, and an entertainment
 * page (RoomRandomPkView) is added only when RoomInstance reports isFangzhu(). The title list, the
 * MagicIndicator and the ViewPager pages are all filled in one mirrored order, so tab index and
 * page index line up in both LTR and RTL. Each child view reports its accept-invite toggle through
 * a callback into acceptPK. On every page change, that shared flag is pushed back into the
 * selected page's toggle. The constructor argument num picks the opening tab and is sent as "from"
 * with each analytics event.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.base.adapter.KannerPagerAdapter
import com.global.live.room.R
import com.global.live.ui.indicator.PkNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.PkRankView
import com.global.live.ui.live.view.RoomRandomPkView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class RoomPkSheet(activity: Activity, num: Int) : BaseBottomSheet(activity) {
    /**
     * Shared accept-invite state, written by either page's callback and read back whenever a page
     * is selected, so both pages show the same toggle value.
     */
    var acceptPK = false
    private val pagerAdapter by lazy { KannerPagerAdapter<View>() }
    var navigatorAdapter: PkNavigatorAdapter? = null
    var commonNavigator: CommonNavigator? = null

    init {
        id = R.id.id_pkRank_sheet

        // Tab order is reversed for RTL layouts
        val titles = ArrayList<String>()
        if (Language2Util.isRtl()) {
            // When isFangzhu() is false, the list has only the rank title, and the pager below
            // gets only the rank page.
            if (RoomInstance.instance.isFangzhu()) {
                titles.add(resources.getString(R.string.pk_entertainment))
            }
            titles.add(
                resources.getString(R.string.Pk_rank)
            )
        } else {
            titles.add(
                resources.getString(R.string.Pk_rank)
            )
            if (RoomInstance.instance.isFangzhu()) {
                titles.add(resources.getString(R.string.pk_entertainment))
            }
        }

        // Registering the ViewPager lets a tab tap move the pager, while the page-change listener
        // below keeps the indicator in step with swipes.
        navigatorAdapter = PkNavigatorAdapter(titles).apply {
            this.registerViewPager(findViewById<ViewPager>(R.id.viewpager))
        }
        commonNavigator = CommonNavigator(activity).apply {
            // With adjustMode off, tabs keep their own widths instead of being stretched across
            // the indicator; the 8dp edge padding is set after the start page is chosen.
            adjustMode = false
        }
        commonNavigator?.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // Pages follow the title order: rank first, then the random view, reversed for RTL; the
        // random view exists only when isFangzhu() is true.
        if (Language2Util.isRtl() && RoomInstance.instance.isFangzhu()) {
            pagerAdapter.addData(
                RoomRandomPkView(context, { dismiss() }, { acceptPK = it })
            )
        }
        pagerAdapter.addData(
            PkRankView(context, { dismiss() }, { acceptPK = it })
        )
        if (!Language2Util.isRtl() && RoomInstance.instance.isFangzhu()) {
            pagerAdapter.addData(
                RoomRandomPkView(context, { dismiss() }, { acceptPK = it })
            )
        }
        // With at most two pages, a limit of 1 keeps the neighbouring page attached rather than
        // rebuilt on each swipe.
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
                // Both the page list and the selected position use the same mirrored order, so the
                // index lands on the page whose tab was chosen.
                val view = pagerAdapter.views[position]
                val mapArg = HashMap<String, Any>()
                mapArg["from"] = num
                // This logs the same event as the constructor, with the same num, each time a page
                // is selected.
                liveEvent(context, "show", "cross_pk_kind", mapArg)
                if (view is RoomRandomPkView) {
                    view.findViewById<ImageView>(R.id.im_accept_invite).isSelected = acceptPK
                    liveEvent(
                        context, "click", "cross_entertainment_pk"
                    )
                } else {
                    (view as PkRankView).findViewById<ImageView>(R.id.im_accept_invite).isSelected =
                        acceptPK

                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }

        })
        // num 0 opens the entertainment page and num 1 the rank page in both directions, for
        // example LTR with num 0 gives 1 - 0 = 1, the second page. With a single page, ViewPager
        // clamps the item to 0.
        if (Language2Util.isRtl()) {
            findViewById<ViewPager>(R.id.viewpager).currentItem = num
            commonNavigator?.leftPadding = UIUtils.dpToPx(8f)
        } else {
            findViewById<ViewPager>(R.id.viewpager).currentItem = 1 - num
            commonNavigator?.rightPadding = UIUtils.dpToPx(8f)
        }

        val map = HashMap<String, Any>()
        map["from"] = num
        liveEvent(context, "show", "cross_pk_kind", map)
        setViewClick()

    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_pk_all
    }

    /**
     * Context is cast to Activity, which holds because it comes from the constructor's activity.
     * This sheet is dismissed after the VIP sheet is shown.
     */
    fun setViewClick() {
        findViewById<LinearLayout>(R.id.ll_learn_more).setOnClickListener {
            val map = HashMap<String, Any>()
            liveEvent(context, "click", "learn_more_button", map)
            RoomPkVipSheet(context as Activity).showOption()
            dismiss()
        }
    }
}
