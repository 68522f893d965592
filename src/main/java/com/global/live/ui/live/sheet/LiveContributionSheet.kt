/*
 * Shows the room contribution ranking as a bottom sheet with two pages, one per ranking period,
 * sized to 74% of the screen height. The two tab TextViews, the ViewPager and its page change
 * listener share one mapping from tab to page index, which flips under RTL. Tab clicks only move
 * the pager, and the listener alone moves the selected background. Under RTL the sheet opens on
 * index 1, and the close icon dismisses it.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.base.adapter.KannerPagerAdapter
import com.global.live.room.R
import com.global.live.ui.live.view.LiveContributionView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet

class LiveContributionSheet(activity: Activity) : BaseBottomSheet(activity) {

    /**
     * Created lazily on its first use in init, which adds both pages before the pager is given
     * this adapter.
     */
    private val pagerAdapter: KannerPagerAdapter<LiveContributionView> by lazy {
        KannerPagerAdapter()
    }

    var from : String? = ""

    init {
        // The safe call skips sizing when the dialog is null. For example, a 2000 px tall screen
        // gives a height of 1480 px, truncated by toInt.
        mSheetDialog?.let { dialog ->
            dialog.layoutParams.height =
                (UIUtils.getScreenHeight() * 0.74f).toInt()
        }

        // Pages are added day (type 0) first, reversed under RTL so that the day tab's page 1 shows
        // the day list. The tab clicks, the highlight and the initial item below all assume index 0
        // and index 1.
        pagerAdapter.addData(LiveContributionView(activity, if (Language2Util.isRtl()) 1 else 0))
        pagerAdapter.addData(LiveContributionView(activity, if (Language2Util.isRtl()) 0 else 1))

        // This must match the page order above: LTR sends the day tab to index 0, and RTL sends it
        // to index 1.
        findViewById<TextView>(R.id.tv_rank_day).setOnClickListener {
            if (Language2Util.isRtl()){
                findViewById<ViewPager>(R.id.viewpager).currentItem = 1
            }else findViewById<ViewPager>(R.id.viewpager).currentItem = 0

        }

        // This mirrors the day tab, so the week tab sends LTR to index 1 and RTL to index 0.
        findViewById<TextView>(R.id.tv_rank_week)
            .setOnClickListener {
                if (Language2Util.isRtl()){
                    findViewById<ViewPager>(R.id.viewpager).currentItem = 0
                }else findViewById<ViewPager>(R.id.viewpager).currentItem = 1

            }

        findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // The page showing the day list gets the selected drawable and the other tab is
            // cleared by passing 0. ViewPager calls this only when the page changes, not for the
            // page it starts on.
            override fun onPageSelected(position: Int) {
                if (Language2Util.isRtl()){
                    if (position == 1){
                        findViewById<TextView>(R.id.tv_rank_day).setBackgroundResource(R.drawable.bg_room_rank_title_select)
                        findViewById<TextView>(R.id.tv_rank_week).setBackgroundResource(0)
                    }else{
                        findViewById<TextView>(R.id.tv_rank_day).setBackgroundResource(0)
                        findViewById<TextView>(R.id.tv_rank_week).setBackgroundResource(R.drawable.bg_room_rank_title_select)
                    }
                }else{
                    if (position == 0){
                        findViewById<TextView>(R.id.tv_rank_day).setBackgroundResource(R.drawable.bg_room_rank_title_select)
                        findViewById<TextView>(R.id.tv_rank_week).setBackgroundResource(0)
                    }else{
                        findViewById<TextView>(R.id.tv_rank_day).setBackgroundResource(0)
                        findViewById<TextView>(R.id.tv_rank_week).setBackgroundResource(R.drawable.bg_room_rank_title_select)
                    }
                }



            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // This runs after the listener is registered, so moving from 0 to 1 fires onPageSelected
        // and highlights the day tab under RTL.
        if (Language2Util.isRtl()){
            findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        }

        // Dismissal happens only when FastClickUtils.isFastClick() returns true for this click.
        findViewById<ImageView>(R.id.iv_sheet_close).setOnClickListener {
            if (FastClickUtils.isFastClick()){
                dismiss()
            }

        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_contribution_list
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * The span draws its text bold and without the default link underline.
     */
    inner class ColorSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.isFakeBoldText = true
        }

        override fun onClick(widget: View) {

        }

    }
}
