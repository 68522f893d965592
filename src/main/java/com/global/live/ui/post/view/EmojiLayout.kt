/*
 * Builds an emoji panel from a ViewPager of LiveEmojiPanelView pages, a row of tab views in
 * ll_index and a delete icon that forwards to deleteText. initEmoji runs once from init and sets
 * pageCount to 1. It then creates one tab per page, so the pager and the tab row have the same
 * count. Tapping a tab selects its page, and selecting a page highlights the tab at the same
 * index.
 */
package com.global.live.ui.post.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.global.base.json.live.EmojiTabJson
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.ui.live.view.LiveEmojiPanelView
import com.global.live.widget.WebImageView

class EmojiLayout constructor (context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var pageCount = 0
    var emojiList: ArrayList<EmojiTabJson>? = null
    /**
     * Called on each tap of the delete icon; when null, the tap does nothing.
     */
    var deleteText :(()->Unit)?=null
    init {
        inflate(context, R.layout.layout_emoji_view, this)
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            deleteText?.invoke()
        }
        initEmoji()
    }

    private fun initEmoji() {
        // The adapter is set while pageCount is still 0, and notifyDataSetChanged below runs after
        // the count is raised, so the pager picks up the new count.
        findViewById<ViewPager>(R.id.emoji_pager).adapter = EmojiPanelAdapter()
        pageCount = 1
        findViewById<LinearLayout>(R.id.ll_index).removeAllViews()
        // Index 0 gets the plain tab. Any later index takes its tab image from emojiList at i - 1,
        // because page 0 has no list entry, and it gets a 10dp left margin.
        for (i in 0 until pageCount) {
            if (i == 0) {
                val inflate = LayoutInflater.from(context).inflate(R.layout.item_emoji_tab, null)
                findViewById<LinearLayout>(R.id.ll_index).addView(inflate, ViewGroup.LayoutParams(UIUtils.dpToPx(50f), UIUtils.dpToPx(34f)))
                inflate.setOnClickListener { findViewById<ViewPager>(R.id.emoji_pager).setCurrentItem(0) }
            } else {
                val inflate = LayoutInflater.from(context).inflate(
                    R.layout.item_big_emoji_tab,
                    null
                )
                inflate.findViewById<WebImageView>(R.id.iv_emoji_tab).setImageURI(emojiList?.get(i - 1)?.tab_url)
                val layoutParams = LinearLayout.LayoutParams(UIUtils.dpToPx(50f), UIUtils.dpToPx(34f))
                layoutParams.leftMargin = UIUtils.dpToPx(10f)
                findViewById<LinearLayout>(R.id.ll_index).addView(inflate, layoutParams)
                inflate.setOnClickListener { findViewById<ViewPager>(R.id.emoji_pager).setCurrentItem(i) }
            }
        }
        findViewById<ViewPager>(R.id.emoji_pager).adapter?.notifyDataSetChanged()
        // Keeps every page alive off screen; with one page this limit is 1.
        findViewById<ViewPager>(R.id.emoji_pager).offscreenPageLimit = pageCount
        if (findViewById<LinearLayout>(R.id.ll_index).childCount > 0) {
            findViewById<LinearLayout>(R.id.ll_index).getChildAt(0).isSelected = true
        }
        findViewById<ViewPager>(R.id.emoji_pager).currentItem = 0
        findViewById<ViewPager>(R.id.emoji_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Selects only the tab whose index matches the page; page 0 selects child 0 and clears
            // all the others.
            override fun onPageSelected(position: Int) {
                val linearLayout = findViewById<LinearLayout>(R.id.ll_index)
                for (i in 0 until linearLayout.childCount) {
                    val view = linearLayout.getChildAt(i)
                    view.isSelected = position == i
                }
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    inner class EmojiPanelAdapter: PagerAdapter() {
        override fun getCount(): Int {
            return pageCount
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Each position gets a new LiveEmojiPanelView whatever its index; the view is also the key
         * object that isViewFromObject matches by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LiveEmojiPanelView(context)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

    }
}
