/*
 * Bottom sheet at half screen height holding a two-page ViewPager2: page 0 is the contribution
 * rank and page 1 the anchor rank, per the file's own comments. Two header images jump the pager
 * to their page. Every page selection, from a swipe or a tap, goes through setSmallIcon, which
 * restyles the two headers and sends a "show" analytics event. The adapter receives its pages as
 * the integers 0 and 1 before it is attached, so their insertion order is the page order.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View

import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.adapter.PkWealthRankAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

import androidx.viewpager2.widget.ViewPager2

import java.util.HashMap

/**
 * PK贡献榜
 */
class PkContributionSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener {

    private val adapter: PkWealthRankAdapter by lazy {
        PkWealthRankAdapter(activity)
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_pk_contribution

    init {
        // Height is half the screen, e.g. a 2000 px screen gives 1000 px.
        mSheetDialog?.layoutParams?.height = (UIUtils.getScreenHeight() * 0.5f).toInt()
        adapter.addData(0)
        adapter.addData(1)
        findViewById<ViewPager2>(R.id.viewpager).adapter = adapter
        // With only two pages, a limit of 2 keeps both pages built while either is shown.
        findViewById<ViewPager2>(R.id.viewpager).offscreenPageLimit = 2
        findViewById<ViewPager2>(R.id.viewpager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Routes swipe and programmatic page changes alike to setSmallIcon, so header
                // styling and analytics stay tied to the visible page.
                override fun onPageSelected(position: Int) {
                    setSmallIcon(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        findViewById<StretchedImageView>(R.id.iv_pk_wealth_rank).setOnClickListener(this)
        findViewById<StretchedImageView>(R.id.iv_pk_charm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Clicks act only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            // The clicked view is matched against the two header images looked up again by id.
            when (v) {
                findViewById<StretchedImageView>(R.id.iv_pk_wealth_rank) -> {
                    // The guard skips re-setting the page that is already current.
                    if (findViewById<ViewPager2>(R.id.viewpager).currentItem != 0)
                        findViewById<ViewPager2>(R.id.viewpager).currentItem = 0
                }
                findViewById<StretchedImageView>(R.id.iv_pk_charm) -> {
                    if (findViewById<ViewPager2>(R.id.viewpager).currentItem != 1)
                        findViewById<ViewPager2>(R.id.viewpager).currentItem = 1
                }
            }

        }
    }

    /**
     * The selected header gets its highlighted image, text size 18 and full alpha. The other gets
     * size 16 and alpha 0.59, so exactly one header looks active.
     */
    fun setSmallIcon(pos: Int) {
        if (pos == 0) {//贡献榜
            findViewById<StretchedImageView>(R.id.iv_pk_wealth_rank).setImageResource(R.drawable.ic_pk_contribution2)
            findViewById<StretchedImageView>(R.id.iv_pk_charm).setImageResource(R.drawable.ic_pk_anchor1)
            findViewById<FakeBoldTextView>(R.id.tv_pk_wealth_rank).textSize = 18f
            findViewById<FakeBoldTextView>(R.id.tv_pk_wealth_rank).alpha = 1f
            findViewById<com.global.live.widget.AutoResizeTextView>(R.id.tv_pk_charm).textSize = 16f
            findViewById<com.global.live.widget.AutoResizeTextView>(R.id.tv_pk_charm).alpha = 0.59f

        } else {//主播榜
            findViewById<StretchedImageView>(R.id.iv_pk_wealth_rank).setImageResource(R.drawable.ic_pk_contribution1)
            findViewById<StretchedImageView>(R.id.iv_pk_charm).setImageResource(R.drawable.ic_pk_anchor2)
            findViewById<FakeBoldTextView>(R.id.tv_pk_wealth_rank).textSize = 16f
            findViewById<FakeBoldTextView>(R.id.tv_pk_wealth_rank).alpha = 0.59f
            findViewById<com.global.live.widget.AutoResizeTextView>(R.id.tv_pk_charm).textSize = 18f
            findViewById<com.global.live.widget.AutoResizeTextView>(R.id.tv_pk_charm).alpha = 1f
        }

        val map = HashMap<String, Any>()
        // The event's page value is 1-based: position 0 reports 1, position 1 reports 2.
        map["page"] = pos + 1
        liveEvent(mActivity, "show", "rank_receive_send", map)
    }
}
