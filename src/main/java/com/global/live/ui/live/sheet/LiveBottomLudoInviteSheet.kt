/*
 * Shows a bottom sheet with a tab indicator over a `ViewPager2` for inviting players: an Online
 * tab plus a Friend tab when `invite_online` is true, otherwise the Friend tab alone.
 * `setViewPager2Mes` builds the tab titles, connects the navigator adapter to the pager, and
 * forwards every page callback to the `MagicIndicator` so the tabs follow swipes.
 * `fragmentDataChange` finds the fragment for the current page and asks it to refresh.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.global.live.app.R
import com.global.live.ui.indicator.LudoInviteNavigatorAdapter
import com.global.live.ui.live.fragment.SongListFragment
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

class LiveBottomLudoInviteSheet(activity: Activity,private val invite_online: Boolean) :
    BaseBottomSheet(activity) {

    /**
     * Both fields are declared above `init`. If they came after it, their `= null` initializers
     * would run later and erase what `setViewPager2Mes` assigns.
     */
    var commonNavigator: CommonNavigator? = null

    var navigatorAdapter: LudoInviteNavigatorAdapter? = null

    fun setViewPager2Mes(activity: Activity) {
        val inviteTexts = mutableListOf<String>()
        // Online is added first only when `invite_online` is true, so position 0 is Online in that
        // case and Friend otherwise.
        if (invite_online) inviteTexts.add(resources.getString(R.string.Online))
        inviteTexts.add(resources.getString(R.string.Friend))
        navigatorAdapter = LudoInviteNavigatorAdapter(inviteTexts)
        navigatorAdapter?.registerViewPager(findViewById(R.id.viewpager2))
        commonNavigator = CommonNavigator(activity)
        commonNavigator?.isAdjustMode = true
        commonNavigator?.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // With at most two pages, a limit of 1 keeps the neighbouring page alive, so both pages
        // stay created.
        findViewById<ViewPager2>(R.id.viewpager2).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.viewpager2).adapter = pagerAdapter
        findViewById<ViewPager2>(R.id.viewpager2).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(position)
            }
        })
    }

    /**
     * This delegate must be declared before the `init` block, because `init` reads it through
     * `setViewPager2Mes`. Declared later, the delegate would not yet exist when `init` runs.
     */
    private val pagerAdapter by lazy {
        if (invite_online) {
            // Passes 2 or 1, matching the number of tab titles built in `setViewPager2Mes`.
            OnlineAdapter(context as FragmentActivity,2)
        } else {
            OnlineAdapter(context as FragmentActivity,1)
        }
    }

    init {
        setViewPager2Mes(activity)
    }

    /**
     * May only be called when the current page's fragment exists and is a `SongListFragment`,
     * because the cast below requires both.
     */
    fun fragmentDataChange() {
        // ViewPager2 tags its fragments "f" + item position
        val fragment: Fragment? = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(
            "f" + findViewById<ViewPager2>(R.id.viewpager2).currentItem
        )
        (fragment as SongListFragment).flashData()
    }


    override fun getLayoutResId(): Int? {
       return R.layout.sheet_live_ludo_invite
    }

}
