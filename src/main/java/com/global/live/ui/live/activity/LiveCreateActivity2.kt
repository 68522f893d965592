/*
 * Shows a two-page pager for creating a room, with a chat page at index 0 and a game page at index
 * 1, above two selector cards and a Go button. While the pager scrolls, the scroll fraction drives
 * setOffsetSum, which cross-fades, scales and shifts the cards. When the pager settles, the Go
 * button pops in with animatorGo. The selected page is saved in preferences and becomes the start
 * page next time. Go calls create() on the current page. Any OpenRoomEvent closes the screen.
 */
package com.global.live.ui.live.activity

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.compat.statusbar.StatusBarCompat
import com.android.compat.statusbar.StatusBarHeightUtil
import com.global.base.json.live.RoomTypesJson
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.base.BaseParent2Activity
import com.global.live.base.adapter.BaseFragmentPagerAdapter2
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.OpenRoomEvent
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.ViewWrapper
import com.global.live.widget.fillet.FilletLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale
import kotlin.math.floor

class LiveCreateActivity2 : BaseParent2Activity(), View.OnClickListener {

    var roomTypesJson: RoomTypesJson? = null

    /**
     * Status bar height in pixels, used as the title bar's top margin so the title sits below the
     * status bar.
     */
    private val extraHeight: Int by lazy {
        StatusBarHeightUtil.getStatusBarHeight(this)
    }
    /**
     * Order matters: onClick and the "game" start case use index 0 for chat and index 1 for game.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_create_live2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only on API 21 and 22 is the status bar colour set to transparent here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, Color.TRANSPARENT)
        }
        // Window flags are applied before super.onCreate, which inflates the layout.
        if (isFullScreen()) {
            setFullScreenFlag(window)
        }
        super.onCreate(savedInstanceState)
        StatusBarCompat.setLightStatusBar(window, false)
    }

    override fun initView() {
        roomTypesJson = intent?.getParcelableExtra("roomTypesJson")
        val lp = findViewById<CommonTitleView>(R.id.titleView).layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = extraHeight
        fragments.add(
            LiveCreateChatFragment.newInstance(
                roomTypesJson
            )
        )
        fragments.add(
            LiveCreateGameFragment.newInstance(
                roomTypesJson
            )
        )
        findViewById<ViewPager2>(R.id.viewPager).adapter = BaseFragmentPagerAdapter2(this, fragments)
        findViewById<FilletLayout>(R.id.fl_create_chat).setOnClickListener(this)
        findViewById<FilletLayout>(R.id.fl_create_game).setOnClickListener(this)
        findViewById<AutoResizeTextView>(R.id.tv_bottom_go).setOnClickListener(this)
        // The entry with room_type 2 titles the chat card and the TYPE_GAME entry titles the game
        // card; a later entry of the same type overwrites an earlier one.
        roomTypesJson?.list?.let {
            for (json in it) {
                if (json.room_type != null && json.room_type == 2) {
                    findViewById<FakeBoldTextView>(R.id.tv_create_chat).text = json.title
                } else if (json.room_type != null && json.room_type == RoomInstance.TYPE_GAME) {
                    findViewById<FakeBoldTextView>(R.id.tv_create_game).text = json.title
                }
            }
        }
        // A non-empty page saved by onPageSelected overrides the default passed in the intent;
        // this does nothing when roomTypesJson is null.
        val roomType = AppInstances.getCommonPreference().getString("key_create_type", null)
        if (roomType?.isNotEmpty() == true) {
            roomTypesJson?.default = roomType
        }

        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // An offset of exactly 0 or 1 means the pager is at rest on a page, so the Go
                // button animates back in.
                if (positionOffset == 0f || positionOffset == 1f) {
                    showBottomGo()
                } else {
                    // Mid-scroll the Go button is hidden, and only the fractional part of the
                    // scroll drives the cards. For example, position 0 with offset 0.3 gives
                    // positionSum 0.3 and offsetSum 0.3.
                    animatorGo.cancel()
                    findViewById<AutoResizeTextView>(R.id.tv_bottom_go).scaleX = 0f
                    findViewById<AutoResizeTextView>(R.id.tv_bottom_go).scaleY = 0f
                    val positionSum = position + positionOffset
                    var offsetSum = positionSum - floor(positionSum.toDouble()).toInt()
                    setOffsetSum(offsetSum)
                }
            }

            override fun onPageSelected(position: Int) {
                // Saves "chat" or "game" so the next visit opens on the same page, then logs the
                // page.
                val fragment: Fragment = fragments[position]
                if (fragment is LiveCreateChatFragment) {
                    AppInstances.getCommonPreference().edit().putString("key_create_type", "chat").apply()
                } else if (fragment is LiveCreateGameFragment) {
                    AppInstances.getCommonPreference().edit().putString("key_create_type", "game").apply()
                }
                showType(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
        // Jumps to the game page without animation and sets the cards directly, so they match the
        // start page before any scroll callback runs.
        if ("game" == roomTypesJson?.default) {
            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
            setOffsetSum(1f)
        } else {
            setOffsetSum(0f)
        }
        findViewById<AutoResizeTextView>(R.id.tv_bottom_go).text = getString(R.string.Go).uppercase(Locale.getDefault())
    }

    override fun onClick(v: View?) {
        if (v === findViewById<View>(R.id.fl_create_chat)) {
            findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
        } else if (v === findViewById<View>(R.id.fl_create_game)) {
            findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        } else if (v === findViewById<View>(R.id.tv_bottom_go)) {
            // Go delegates creation to the fragment on the current page.
            val currentItem = fragments[findViewById<ViewPager2>(R.id.viewPager).currentItem]
            if (currentItem is LiveCreateChatFragment) {
                currentItem.create()
            } else if (currentItem is LiveCreateGameFragment) {
                currentItem.create()
            }
        }
    }

    /**
     * Logs type 1 for the chat page and 2 for the game page.
     */
    fun showType(position: Int) {
        val map: HashMap<String, Any> = HashMap<String, Any>()
        map["type"] = position + 1
        liveEvent(this, "room_create", "show", map)
    }

    private val bottomWidth: Float by lazy {
        // Width of the bottom area as a fixed fraction of the screen width.
        UIUtils.getScreenWidth() * 0.8293333f
    }
    private val dpf50: Float by lazy {
        UIUtils.dpToPxF(50f)
    }
    private val bottomEnd: Float by lazy {
        // Largest side margin a card gets. For example, a 1080 px screen at 3 px per dp gives
        // about 895.7 / 2 - 150 ≈ 297.8 px.
        bottomWidth / 2 - dpf50
    }
    /**
     * Scales the Go button from 0 up to 1.3, then settles at 1.0 over 250 ms. It is cancelled and
     * restarted on each scroll, so it is created once and reused.
     */
    val animatorGo: ObjectAnimator by lazy {
        val propertyValuesHolderX = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 0.275f, 0.550f, 0.835f, 1.150f, 1.300f, 1.150f, 1.000f)
        val propertyValuesHolderY = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 0.275f, 0.550f, 0.835f, 1.150f, 1.300f, 1.150f, 1.000f)
        val objectAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById<AutoResizeTextView>(R.id.tv_bottom_go), propertyValuesHolderX, propertyValuesHolderY)
        objectAnimator.duration = 250
        objectAnimator
    }

    /**
     * The wrappers let setOffsetSum change a card's margins.
     */
    private val fl_create_chat_wrapper: ViewWrapper by lazy {
        ViewWrapper(findViewById<FilletLayout>(R.id.fl_create_chat))
    }
    private val fl_create_game_wrapper: ViewWrapper by lazy {
        ViewWrapper(findViewById<FilletLayout>(R.id.fl_create_game))
    }

    /**
     * offsetSum runs from 0 (chat selected) to 1 (game selected). At 0 the chat card has scale 1,
     * its title and shadow are opaque, its image is hidden, and its start margin is bottomEnd. The
     * game card is at half scale with no margin. At 0.5 both cards have scale 0.75 and margins of
     * half bottomEnd.
     */
    fun setOffsetSum(offsetSum: Float) {
        val s = 1.0f - (offsetSum / 2) // 1.0 - 0.5
        val b = 0.5f + (offsetSum / 2) // 0.5 - 1.0

        findViewById<ImageView>(R.id.iv_create_chat).alpha = offsetSum
        findViewById<FilletLayout>(R.id.fl_create_chat).scaleX = s
        findViewById<FilletLayout>(R.id.fl_create_chat).scaleY = s
        findViewById<ImageView>(R.id.iv_create_game).alpha = 1 - offsetSum
        findViewById<FilletLayout>(R.id.fl_create_game).scaleX = b
        findViewById<FilletLayout>(R.id.fl_create_game).scaleY = b
        findViewById<FakeBoldTextView>(R.id.tv_create_chat).alpha = 1 - offsetSum
        findViewById<FakeBoldTextView>(R.id.tv_create_game).alpha = offsetSum
        findViewById<ImageView>(R.id.iv_create_shadow_chat).alpha = 1 - offsetSum
        findViewById<ImageView>(R.id.iv_create_shadow_game).alpha = offsetSum

        // In right-to-left layouts the margins move to the mirrored sides so the cards shift the
        // other way.
        if (Language2Util.isRtl()) {
            fl_create_chat_wrapper.setMarginRight((bottomEnd * (1 - offsetSum)).toInt())
            fl_create_game_wrapper.setMarginLeft((bottomEnd * offsetSum).toInt())
        } else {
            fl_create_chat_wrapper.setMarginLeft((bottomEnd * (1 - offsetSum)).toInt())
            fl_create_game_wrapper.setMarginRight((bottomEnd * offsetSum).toInt())
        }
    }

    fun showBottomGo() {
        animatorGo.start()
    }

    /**
     * Any OpenRoomEvent, even a null one, finishes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shopEvent(event: OpenRoomEvent?) {
        finish()
    }

    override fun needHideSoft(): Boolean {
        return true
    }

    companion object {

        @JvmStatic
        fun open(context: Context, roomTypesJson: RoomTypesJson) {
            val intent = Intent(context, LiveCreateActivity2::class.java)
            intent.putExtra("roomTypesJson", roomTypesJson)
            context.startActivity(intent)
        }
    }
}
