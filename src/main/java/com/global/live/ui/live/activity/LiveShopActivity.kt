/*
 * Shows three titled tabs in a ViewPager, with a MagicIndicator tab strip above it. initView reads
 * the extras written by open and logs a show event when opened from "my". It builds the titles in
 * reverse order for right-to-left layouts and mirrors the starting index to match. Page changes
 * are relayed to the indicator by hand. A preview overlay holding a LiveEnterView can be closed by
 * the user, and that view is also destroyed with the activity.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.android.compat.statusbar.StatusBarCompat
import com.global.base.json.account.MemberJson
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.ui.indicator.PaddingNavigatorAdapter
import com.global.live.ui.live.event.ClickShopEvent
import com.global.live.ui.live.view.LiveEnterView
import com.global.live.utils.RtlUtils
import com.global.live.widget.indicator.MagicIndicator
import com.global.live.widget.indicator.buildins.commonnavigator.CommonNavigator
import com.global.live.widget.pag.MyPAGView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveShopActivity : BaseActivity() {
    var from: String? = ""
    /**
     * Defaults to 0 and is overwritten in initView from the isShowBuy extra.
     */
    var isShowBuy = 0
    var member: MemberJson? = null
    override fun getLayoutResId(): Int = R.layout.activity_live_shop

    override fun initView() {
        StatusBarCompat.setLightStatusBar(window, false)
        // The keys read here are literal strings equal to the companion constants and to the
        // "from" key in open. Renaming a key in one place needs the same change in the other.
        from = intent.getStringExtra("from")
        isShowBuy = intent.getIntExtra("isShowBuy", 0)
        member = intent.getParcelableExtra("memberJson")
        if (from == "my") {
            val map = HashMap<String, String>()
            map["from"] = "profile"
            // Only opening from "my" logs the equip_show event, tagged with from=profile.
            this.liveEvent("equip_show", "dress_page", map)
        }
        // This is the logical tab index, counted in left-to-right order. It defaults to 0 when the
        // extra is absent.
        var currentItem = intent.getIntExtra(INTENT_CURRENT_ITEM, 0)
        var titles = ArrayList<String>()
        // In right-to-left layouts the list is stored reversed, so index 0 holds Bubble instead of
        // Cars.
        if (RtlUtils.isRtl()) {
            titles.add(resources.getString(R.string.Bubble))
            titles.add(resources.getString(R.string.Frames))
            titles.add(resources.getString(R.string.Cars))
        } else {
            titles.add(resources.getString(R.string.Cars))
            titles.add(resources.getString(R.string.Frames))
            titles.add(resources.getString(R.string.Bubble))
        }

        // Only the upper bound is clamped, so a requested index of 5 becomes 2 with three titles.
        if (currentItem >= titles.size) {
            currentItem = titles.size - 1
        }
        val navigatorAdapter = PaddingNavigatorAdapter(titles)
        navigatorAdapter.registerViewPager(findViewById(R.id.viewpager))
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = navigatorAdapter
        findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // The indicator is not tied to the pager by itself, so each of the three pager callbacks
        // is forwarded to it.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(i: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageSelected(i)
            }

            override fun onPageScrollStateChanged(i: Int) {
                findViewById<MagicIndicator>(R.id.indicator).onPageScrollStateChanged(i)
            }
        })
        // Closing the preview hides the overlay, resets the root background to the CB color, and
        // destroys the enter view.
        findViewById<View>(R.id.iv_close).setOnClickListener {
            findViewById<View>(R.id.fl_preview).visibility = View.GONE
            findViewById<View>(R.id.rootView).setBackgroundResource(R.color.CB)
            findViewById<LiveEnterView>(R.id.live_enter_view).destroy()
        }
        // An empty listener makes the overlay consume taps so they do not fall through to the
        // views beneath it.
        findViewById<View>(R.id.fl_preview).setOnClickListener {}
        // A limit of 5 is above the three tabs, so every page stays alive while the user swipes.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 5

        // The start index is mirrored for right-to-left layouts. With 3 titles, index 0 maps to
        // page 2, which is Cars in both directions.
        if (RtlUtils.isRtl()) {
            findViewById<ViewPager>(R.id.viewpager).currentItem = titles.size - currentItem - 1
        } else {
            findViewById<ViewPager>(R.id.viewpager).currentItem = currentItem
        }


    }

    fun showLoading() {
        findViewById<MyPAGView>(R.id.imageProgress).visibility = View.VISIBLE
        findViewById<MyPAGView>(R.id.imageProgress).play()
    }

    fun hideLoading() {
        // INVISIBLE keeps the spinner's layout space, unlike GONE.
        findViewById<MyPAGView>(R.id.imageProgress).visibility = View.INVISIBLE

    }

    /**
     * EventBus delivers ClickShopEvent to this method on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: ClickShopEvent) {

    }

    override fun onDestroy() {
        super.onDestroy()
        // The enter view is destroyed after super.onDestroy, regardless of whether the close
        // button already did so.
        findViewById<LiveEnterView>(R.id.live_enter_view).destroy()
    }

    companion object {
        const val INTENT_CURRENT_ITEM = "currentItem"
        const val INTENT_SHOW_BUY = "isShowBuy"
        const val INTENT_MEMBER_JSON = "memberJson"
        /**
         * Every parameter has a default, so callers may pass only a context.
         */
        fun open(context: Context, from: String? = "", currentItem: Int = 0, isShowBuy: Int = 0, member: MemberJson? = null) {
            val intent = Intent(context, LiveShopActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra(INTENT_CURRENT_ITEM, currentItem)
            intent.putExtra(INTENT_SHOW_BUY, isShowBuy)
            // The cast picks the Parcelable overload of putExtra, and a null member is stored as a
            // null extra.
            intent.putExtra(INTENT_MEMBER_JSON, member as Parcelable?)
            context.startActivity(intent)
        }
    }
}
