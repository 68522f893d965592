/*
 * Shows a bottom sheet with one page for each of rocket levels 1 to 3, taken from a single
 * RocketDetailJson, and opens it on the page for cur_level. All setup runs in init: it sets the
 * click listeners, the top image, the page list, the pager position and an exposure event. Swiping
 * is turned off, so pages change only through the level icons. The page-change callback then calls
 * setSmallIcon to keep the marker and the top image in step with the page. A send-gift tap on an
 * unlit page closes the sheet through the adapter's disClick.
 */
package com.global.live.ui.live.game.rocket

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.json.live.RocketDetailJson
import com.global.base.json.live.RocketJson
import com.global.base.utils.FastClickUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.StretchedImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.RatioTextView

class RocketUnlitSheet(val activity: Activity, val rocketDetailJson: RocketDetailJson) : BaseBottomSheet(activity),
    View.OnClickListener {

    private val adapter: RocketUnlitAdapter by lazy {
        RocketUnlitAdapter(activity)
    }


    override fun getLayoutResId(): Int? {
        return R.layout.sheet_rocket_unlit
    }

    init {
        findViewById<ImageView>(R.id.iv_rocket_unit_report).setOnClickListener(this)
        findViewById<RatioTextView>(R.id.rl_top_margin_left).setOnClickListener(this)
        findViewById<RatioTextView>(R.id.rl_top_margin_right).setOnClickListener(this)

        findViewById<StretchedImageView>(R.id.iv_rocket_lv1).setOnClickListener(this)
        findViewById<StretchedImageView>(R.id.iv_rocket_lv2).setOnClickListener(this)
        findViewById<StretchedImageView>(R.id.iv_rocket_lv3).setOnClickListener(this)
        // A null cur_level counts as level 1. Values outside 1 to 3 leave the top image as the
        // layout set it.
        when (rocketDetailJson.cur_level ?: 1) {
            1 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv1)
            }
            2 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv2)
            }
            3 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv3)
            }
        }


        val list = ArrayList<RocketJson>()
        // Each level object gets its level number before it is added to the list. All three levels
        // must be non-null, because the !! calls throw if lv1, lv2 or lv3 is missing.
        rocketDetailJson.lv1?.level = 1
        rocketDetailJson.lv2?.level = 2
        rocketDetailJson.lv3?.level = 3
        list.add(rocketDetailJson.lv1!!)
        list.add(rocketDetailJson.lv2!!)
        list.add(rocketDetailJson.lv3!!)
        adapter.data = list
        // Unlit pages call this after a send-gift tap, so that tap closes the sheet.
        adapter.disClick = {
            dismiss()
        }
        findViewById<ViewPager2>(R.id.viewpager).adapter = adapter
        // Pages are zero-based, so cur_level 2 opens page 1, with no animation.
        findViewById<ViewPager2>(R.id.viewpager).setCurrentItem((rocketDetailJson.cur_level ?: 1) - 1, false)
        findViewById<ViewPager2>(R.id.viewpager).isUserInputEnabled = false
        // Sets the marker for the opening page directly, because the callback below is registered
        // only after that page was chosen.
        setSmallIcon((rocketDetailJson.cur_level ?: 1) - 1)
        findViewById<ViewPager2>(R.id.viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setSmallIcon(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })


        // Logs an exposure event with the current room id each time a sheet is built.
        val map = HashMap<String, Any?>()
        map.put("room_id", RoomInstance.getInstance().roomId)
        context.liveEvent("live_expose", "rocket", map)
    }


    override fun onClick(v: View?) {
        // A click goes on only when isFastClick() returns true. Any other result drops it.
        if (!FastClickUtils.isFastClick()) {
            return
        }
        if (v == findViewById<ImageView>(R.id.iv_rocket_unit_report)) {
            // The URL is read through a null-safe chain, so a missing web_url_config passes null
            // to openActivityByUrl.
            HiyaBase.openActivityByUrl(activity, LiveConfig.getLiveConfig().web_url_config?.rocket_url)
        } else if (v == findViewById<RatioTextView>(R.id.rl_top_margin_left) || v == findViewById<RatioTextView>(R.id.rl_top_margin_right)) {
            dismiss()
        } else if (v == findViewById<StretchedImageView>(R.id.iv_rocket_lv1)) {
            // With swiping off, icon taps are the only way to change pages. A jump to a different
            // page fires onPageSelected, which updates the marker.
            findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(0, false)
        } else if (v == findViewById<StretchedImageView>(R.id.iv_rocket_lv2)) {
            findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(1, false)
        } else if (v == findViewById<StretchedImageView>(R.id.iv_rocket_lv3)) {
            findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(2, false)
        }
    }

    /**
     * Shows only the marker for the given zero-based page and sets the top image to that level.
     * For example, pos 2 shows iv_rocket_lv3_un and ic_rocket_lv3. Any pos outside 0 to 2 changes
     * nothing.
     */
    fun setSmallIcon(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv1_un).setVisibility(View.VISIBLE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv2_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv3_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv1)
            }
            1 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv1_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv2_un).setVisibility(View.VISIBLE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv3_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv2)
            }
            2 -> {
                findViewById<StretchedImageView>(R.id.iv_rocket_lv1_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv2_un).setVisibility(View.GONE)
                findViewById<StretchedImageView>(R.id.iv_rocket_lv3_un).setVisibility(View.VISIBLE)
                findViewById<StretchedImageView>(R.id.iv_rocket_unlit_top).setImageResource(R.drawable.ic_rocket_lv3)
            }
        }
    }
}
