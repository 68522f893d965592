/*
 * Hosts the room theme picker: four theme pages in a ViewPager with a tab indicator above them,
 * and the tab order mirrored for right-to-left languages. initView builds the titles and fragments
 * in matching order, links pager and indicator in both directions, then selects the tab requested
 * through open. A ThemeShowMineEvent later jumps straight to the mine tab. Callers always pass the
 * tab index in left-to-right order, and it is mirrored here when needed.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.global.base.utils.Language2Util
import com.global.live.base.BaseParent2Activity
import com.global.live.base.adapter.BaseFragmentPagerAdapter
import com.global.live.room.R
import com.global.live.ui.indicator.ThemeNavigatorAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ThemeShowMineEvent
import com.global.live.ui.live.fragment.ThemeCustomFragment
import com.global.live.ui.live.fragment.ThemeFragment
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

import kotlinx.android.synthetic.main.activity_live_theme.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThemeActivity : BaseParent2Activity(), View.OnClickListener {
    /**
     * Filled in initView in the same order as the tab titles, so page i always sits under title i.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Id of the room's current background cover, or null when the room JSON or its cover info is
     * missing.
     */
    var selectId: Long? = null

    override fun initView() {
        iv_left.setOnClickListener(this)
        val json = RoomInstance.getInstance().roomJson
        selectId = json?.bg_cover_info?.id
        val titles = ArrayList<String>()
        // Tab index in left-to-right order; defaults to 0, the static tab.
        val currentItem = intent.getIntExtra(INTENT_CURRENT_ITEM, 0)
        if (Language2Util.isRtl()) {
            titles.add(resources.getString(R.string.habi_theme_mine))
            titles.add(resources.getString(R.string.habi_theme_custom))
            titles.add(resources.getString(R.string.habi_theme_live))
            titles.add(resources.getString(R.string.habi_theme_static))
            // The right-to-left lists are the exact mirror of the left-to-right ones, so each
            // title stays paired with its page.
            fragments.add(ThemeFragment.newInstance(2))
            fragments.add(ThemeCustomFragment.newInstance())
            fragments.add(ThemeFragment.newInstance(1))
            fragments.add(ThemeFragment.newInstance(0))
        } else {
            titles.add(resources.getString(R.string.habi_theme_static))
            titles.add(resources.getString(R.string.habi_theme_live))
            titles.add(resources.getString(R.string.habi_theme_custom))
            titles.add(resources.getString(R.string.habi_theme_mine))
            fragments.add(ThemeFragment.newInstance(0))
            fragments.add(ThemeFragment.newInstance(1))
            fragments.add(ThemeCustomFragment.newInstance())
            fragments.add(ThemeFragment.newInstance(2))
        }
        val thmemAdapter = ThemeNavigatorAdapter(titles)
        // Lets the tabs drive the pager; the listener below covers the other direction.
        thmemAdapter.registerViewPager(viewpager)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = thmemAdapter
        indicator.navigator = commonNavigator
        viewpager.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        // A limit of 4 covers all three other pages, so no theme page is torn down while the user
        // swipes between tabs.
        viewpager.offscreenPageLimit = 4
        // Forwards every pager callback to the indicator so it can follow swipes and selection.
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                indicator.onPageScrollStateChanged(state)
            }
        })
        // Tabs are laid out in reverse order for RTL languages
        if (Language2Util.isRtl()) {
            // With four tabs, a requested index of 0 (static) becomes 4 - 0 - 1 = 3, which is
            // where the static page sits in the reversed list.
            viewpager.currentItem = titles.size - currentItem - 1
        } else {
            viewpager.currentItem = currentItem
        }
    }

    /**
     * Both indexes point at the mine page, first in the right-to-left list and last in the
     * left-to-right one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventShowMine(event: ThemeShowMineEvent) {
        if (Language2Util.isRtl()) {
            viewpager.currentItem = 0
        } else {
            viewpager.currentItem = 3
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_live_theme

    override fun onClick(v: View?) {
        if (v == iv_left) {
            onBackPressed()
        }
    }

    companion object {
        const val INTENT_CURRENT_ITEM = "currentItem"
        /**
         * currentItem is read back in initView as a left-to-right tab index.
         */
        fun open(context: Context, currentItem: Int = 0) {
            val intent = Intent(context, ThemeActivity::class.java)
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            context.startActivity(intent)
        }
    }
}
