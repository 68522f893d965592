/*
 * Shows two ViewPager2 pages of visitors for a member, SeeMeFragment then MeSeeFragment, under a
 * tab indicator. open passes the member id only for another user; initView reads it back, then
 * setViewPager2 builds the pages, the tab titles in the same order, and the indicator wiring. Page
 * changes are forwarded to the indicator so its tabs follow swipes.
 */
package com.global.live.ui.me

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.ui.indicator.VisitorIndicatorAdapter
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_visited_member.*

class VisitedMemberActivity : BaseActivity() {

    companion object {
        private const val KEY_MID = "mid"
        fun open(context: Context, mid: Long? = null) {
            val intent = Intent(context, VisitedMemberActivity::class.java)
            // For the signed-in user no extra is put, so initView falls back to 0.
            if (!AccountManager.getInstance().isSelf(mid)) {
                intent.putExtra(KEY_MID, mid)
            }
            context.startActivity(intent)
        }
    }


    var mid: Long? = null
    private lateinit var navigatorAdapter:VisitorIndicatorAdapter
    private var list = mutableListOf<String>()
    private val fragments = ArrayList<Fragment>()
    override fun initView() {
        // getLongExtra yields 0 when the extra is absent, so mid is never null here.
        mid = intent.getLongExtra(KEY_MID, 0)
        setViewPager2()

    }

    override fun getLayoutResId(): Int = R.layout.activity_visited_member

    private fun setViewPager2() {
        fragments.add(SeeMeFragment.newInstance(mid))
        fragments.add(MeSeeFragment.newInstance(mid))
        viewpager.adapter = BaseFragmentPagerAdapter2(this, fragments)
        // Titles must stay index-aligned with fragments: title 0 belongs to SeeMeFragment and
        // title 1 to MeSeeFragment.
        list.add(resources.getString(R.string.Hiya_vip_visitor_seen))
        list.add(resources.getString(R.string.Hiya_vip_visitor_myseen))
        navigatorAdapter = VisitorIndicatorAdapter(list)
        navigatorAdapter.registerViewPager(viewpager)
        val navigator = CommonNavigator(this)
        navigator.setAdjustMode(true)
        navigator.adapter = navigatorAdapter
        indicator.navigator = navigator
        // Each callback passes the pager's scroll state straight to the indicator, so the
        // highlighted tab tracks the current page.
        viewpager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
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
    }

}
