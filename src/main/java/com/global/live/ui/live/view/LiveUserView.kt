/*
 * Renders the top bar of a live room (cover image, lock badge, level, room ID, title and a
 * broadcast animation) and routes taps on its buttons to the announcement sheet, closing, sharing,
 * following and the room detail screen. setData is the entry point: it stores the RoomDetailJson,
 * fills the views, then calls showInPublish, which resizes the title area and hands the text to
 * setContentOnTitle. Most methods return early while fl_live_user_top cannot be found, so calls
 * made before the layout exists only store state, and initView reapplies that stored data. Room,
 * role and follow state are read from the RoomInstance singleton rather than kept here.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.json.EmptyJson
import com.global.base.json.game.IsOfficeGameJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.utils.DrawTextUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.game.GameApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.RoomDetailActivity
import com.global.live.ui.live.sheet.AnnouncementSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.AsynFrameLayout
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.pag.MyPAGFrameLayout

import org.libpag.PAGFile

/**
 * Inflates view_live_top_user through AsynFrameLayout and acts as the click listener for every
 * tappable child of the bar.
 */
class LiveUserView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AsynFrameLayout(context, attrs), View.OnClickListener {
    override val layoutResId: Int
        get() = R.layout.view_live_top_user

    override fun initView(view: View) {
        // Default title width cap, in pixels, used while no broadcast is showing: half the screen
        // minus 79dp. For example, on a 1080px-wide screen where 79dp is 237px, the cap is 540 -
        // 237 = 303px.
        titleMaxWidht = UIUtils.getScreenWidth() / 2 - UIUtils.dpToPx(79f)
        findViewById<View>(R.id.iv_live_announce)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_live_close)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_live_share)?.setOnClickListener(this)
        findViewById<View>(R.id.iv_live_add_group)?.setOnClickListener(this)
        findViewById<View>(R.id.fl_live_user_top)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_room_id)?.setOnClickListener(this)
        findViewById<View>(R.id.tv_room_id)?.setOnLongClickListener { v ->
            TBUtils.copyTxt(RoomInstance.getInstance().roomJson?.new_show_id
                    ?: RoomInstance.getInstance().roomJson?.show_id?.toString() ?: "")
            ToastUtil.showLENGTH_LONG_CENTER(R.string.copied)
            // Returning true consumes the long press, so releasing does not also fire onClick,
            // which would copy the ID again.
            true
        }
        // setData returns early while fl_live_user_top is absent, so data stored before this point
        // is applied here, together with the current room mute state.
        roomDetailJson?.let {
            setData(it)
            setVoiceOff(RoomInstance.getInstance().isRoomMute)
        }
        // The broadcast animation is only loaded here. showInPublish later decides whether it is
        // visible and starts playback.
        findViewById<MyPAGFrameLayout>(R.id.iv_publisher).getView().setComposition(PAGFile.Load(context.assets, "anim/broadcast.pag"))
        findViewById<MyPAGFrameLayout>(R.id.iv_publisher).getView().setRepeatCount(0)
    }

    override fun onClick(v: View?) {
        // The click proceeds only when isFastClick returns true, so rapid repeated taps are
        // dropped before any branch runs.
        if (!FastClickUtils.isFastClick()) return
        if (v == findViewById<View>(R.id.iv_live_announce)) {
            val roomDetailJson = RoomInstance.getInstance().roomDetailJson
            if (roomDetailJson != null) {
                // The full announcement sheet opens for the owner (isFangzhu) or when the
                // announcement has a title or content. Anyone else gets the sheet built with the
                // extra true flag.
                if (RoomInstance.getInstance().isFangzhu() || !roomDetailJson.anchor_announcements?.title.isNullOrEmpty() || !roomDetailJson.anchor_announcements?.content.isNullOrEmpty()) {
                    // This cast throws if the view was inflated with a non-Activity context.
                    val activity = context as Activity
                    val announcementSheet = AnnouncementSheet(activity)
                    announcementSheet.setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                        override fun startDismiss() {}
                        override fun cancel() {}
                        override fun dismiss() {
                            onSheetShowListener?.onSheetDismiss()
                        }
                    })
                    announcementSheet.showOption()
                    // onSheetShow fires after the sheet is shown, and the dismiss callback above
                    // pairs it with onSheetDismiss so the listener can track whether the sheet is
                    // open.
                    onSheetShowListener?.onSheetShow()
                } else {
                    (context as Activity?)?.let { activity -> AnnouncementSheet(activity, true).showOption() }
                }
            }
        } else if (v == findViewById<View>(R.id.iv_live_close)) {
            // Back press is routed to the host Activity, so closing follows whatever that
            // Activity's back handling does.
            if (context is Activity) {
                (context as Activity?)?.onBackPressed()
            }
        } else if (v == findViewById<View>(R.id.iv_live_share)) {
            // Any exception in this block is swallowed, so a failure at one step silently skips
            // the remaining analytics and tracking calls.
            try {
                liveEvent(context, "click", "chat_room_share")
                val activity = context as Activity
                val roomDetailJson = RoomInstance.getInstance().roomDetailJson
                HiyaBase.showShareGroupSheet(activity, roomDetailJson?.share_url, RoomInstance.getInstance().roomId, "room")
                val property = HashMap<String, Any?>()
                // host_id is recorded as null when the room has no host member.
                property["host_id"] = RoomInstance.getInstance().host?.member?.id
                liveEvent(context, "live_click", "share", property)
                AdjustEventTracker.sendLiveShare()
            } catch (e: Exception) {
            }
        } else if (v == findViewById<View>(R.id.iv_live_add_group)) {
            followRoom()
        } else if (v == findViewById<View>(R.id.fl_live_user_top)) {
            showRoomInformationSheet()
        } else if (v == findViewById<View>(R.id.tv_room_id)) {
            TBUtils.copyTxt(RoomInstance.getInstance().roomJson?.new_show_id
                    ?: RoomInstance.getInstance().roomJson?.show_id?.toString() ?: "", R.string.copied)
        }
    }

    private fun followRoom() {
        // On success the shared roomJson is marked as following, so a later updateFollowGroup
        // keeps the follow button hidden.
        RoomLiveApi().follow(RoomInstance.getInstance().roomId, 1).mainThread().progressSubscribe({ json: EmptyJson? ->
            ToastUtil.showLENGTH_SHORT(R.string.followed_successfully)
            RoomInstance.getInstance().roomJson?.group_info?.following = true
            findViewById<ImageView>(R.id.iv_live_add_group).visibility = View.GONE
        })
    }

    fun showRoomInformationSheet() {
        // The request is bound to the context's lifecycle. An official game room shows a toast
        // instead of opening RoomDetailActivity, and a failure shows the throwable's text.
        GameApi().is_offical_game_room().compose(RxLifecycleUtil.bindUntilEvent<IsOfficeGameJson>(context)).mainThread().progressSubscribe({ json: IsOfficeGameJson? ->
            if (json != null && json.is_official_room == true) {
                ToastUtil.showLENGTH_SHORT(R.string.is_office_room)
            } else {
                RoomDetailActivity.open(context)
            }
        }, false) { throwable -> ToastUtil.showLENGTH_SHORT(throwable.toString()) }
    }

    /**
     * Toggles the broadcast state. When shown, the animation plays, the title cap shrinks and the
     * title displays content. When hidden, the stored room title is restored.
     */
    fun showInPublish(needShow: Boolean, content: String? = null) {
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
        // Mirrors the animation for right-to-left layouts. Nothing here resets the rotation.
        if (Language2Util.isRtl()) {
            findViewById<MyPAGFrameLayout>(R.id.iv_publisher)?.rotationY = 180f
        }
        if (needShow) {
            findViewById<MyPAGFrameLayout>(R.id.iv_publisher)?.visibility = View.VISIBLE
            findViewById<MyPAGFrameLayout>(R.id.iv_publisher).getView().play()
        } else {
            findViewById<MyPAGFrameLayout>(R.id.iv_publisher)?.visibility = View.GONE
        }
        if (needShow) {
            // The cap is 26dp narrower than the default to leave room for the visible animation,
            // e.g. 303px becomes 225px when 26dp is 78px.
            titleMaxWidht = UIUtils.getScreenWidth() / 2 - UIUtils.dpToPx(105f)
            (findViewById<LinearLayout>(R.id.ll_room_name)?.layoutParams as LinearLayout.LayoutParams).apply {
                setMarginStart(UIUtils.dpToPx(3f))
            }.let {
                findViewById<LinearLayout>(R.id.ll_room_name)?.layoutParams = it
            }
            // While broadcasting, the title shows the broadcast description rather than the room
            // title.
            setContentOnTitle(content)
            (findViewById<LinearLayout>(R.id.ll_room_id)?.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = UIUtils.dpToPx(1f)
            }.let {
                findViewById<LinearLayout>(R.id.ll_room_id)?.layoutParams = it
            }

        } else {
            // Restores the cap computed in initView.
            titleMaxWidht = UIUtils.getScreenWidth() / 2 - UIUtils.dpToPx(79f)
            (findViewById<LinearLayout>(R.id.ll_room_name)?.layoutParams as LinearLayout.LayoutParams).apply {
                setMarginStart(UIUtils.dpToPx(6f))
            }.let {
                findViewById<LinearLayout>(R.id.ll_room_name)?.layoutParams = it
            }
            // Reads titleContent, which setData assigns before calling this method.
            setContentOnTitle(titleContent)
            (findViewById<LinearLayout>(R.id.ll_room_id)?.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = UIUtils.dpToPx(0f)
            }.let {
                findViewById<LinearLayout>(R.id.ll_room_id)?.layoutParams = it
            }
        }


    }

    /**
     * The room title saved by setData, so it can be restored after a broadcast ends.
     */
    private var titleContent: String? = null
    /**
     * The last data passed to setData, kept so initView can apply it once the layout exists.
     */
    var roomDetailJson: RoomDetailJson? = null

    fun setData(roomDetailJson: RoomDetailJson?) {
        // The data is stored before the inflation check so it survives an early return.
        this.roomDetailJson = roomDetailJson
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
        if (roomDetailJson?.room_info?.has_password == true) {
            // INVISIBLE keeps the lock's space in the layout, so the row does not shift between
            // locked and open rooms.
            findViewById<FrameLayout>(R.id.fl_lock).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.fl_lock).visibility = View.INVISIBLE
        }
        val imageUrl = roomDetailJson?.room_info?.cover
        // Uses the room cover when present and otherwise falls back to the host's low-resolution
        // avatar, both with 12dp rounded corners.
        if (!imageUrl.isNullOrEmpty()) {
            val iv_profile = findViewById<ImageView>(R.id.iv_profile)
            iv_profile?.glideLoad(imageUrl, null, RoundedCorners(UIUtils.dpToPx(12f)))
        } else {
            val iv_profile = findViewById<ImageView>(R.id.iv_profile)

            iv_profile?.glideLoad(roomDetailJson?.room_info?.member?.avatar_urls?.lowResolution,
                    null, RoundedCorners(UIUtils.dpToPx(12f)))
        }
        updateJoinGroup()
        updateFollowGroup()
        // A missing level shows as "LV0".
        findViewById<TextView>(R.id.level_view).text = "LV" + (roomDetailJson?.room_info?.room_exp?.level ?: 0)
        val specialIcon = roomDetailJson?.room_info?.special_icon
        // Rooms with a special icon get the icon, bold text and color CB. In RTL the label follows
        // the ID, e.g. "123:ID" instead of "ID:123".
        if (!specialIcon.isNullOrEmpty()) {
            val showID = roomDetailJson?.room_info?.new_show_id ?: roomDetailJson?.room_info?.show_id
                    ?: ""
            if (Language2Util.isRtl()) {
                findViewById<FakeBoldTextView>(R.id.tv_room_id)?.text = "$showID:ID"
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_room_id)?.text = "ID:$showID"
            }
            findViewById<ImageView>(R.id.iv_live_user_id)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_live_user_id)?.glideLoad(specialIcon)
            findViewById<FakeBoldTextView>(R.id.tv_room_id)?.setFakeBoldText(1)
            findViewById<FakeBoldTextView>(R.id.tv_room_id)?.setTextColorRes(R.color.CB)
        } else {
            // Without a special icon the ID uses the localized room_id label, a colon, and a 40%
            // white color.
            findViewById<FakeBoldTextView>(R.id.tv_room_id)?.text = context.getString(R.string.room_id) + ":" + (roomDetailJson?.room_info?.new_show_id
                    ?: roomDetailJson?.room_info?.show_id ?: "")
            findViewById<FakeBoldTextView>(R.id.tv_room_id)?.setFakeBoldText(0)
            findViewById<FakeBoldTextView>(R.id.tv_room_id)?.setTextColorRes(R.color.live_white_40)
            findViewById<ImageView>(R.id.iv_live_user_id)?.visibility = View.GONE
        }
        // Must run before showInPublish, because its hidden branch displays titleContent.
        titleContent = roomDetailJson?.room_info?.title
        // A non-null broadcast turns the broadcast state on with its description; otherwise it is
        // turned off.
        roomDetailJson?.broadcast?.let {
            showInPublish(true, it.desc)
        } ?: showInPublish(false)


    }

    /**
     * 设置 标题内容
     */
    fun setContentOnTitle(content: String? = null) {
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
        // Skips re-measuring when the text is unchanged.
        if (findViewById<MarqueeTextView>(R.id.tv_title)?.text != content) {
            findViewById<MarqueeTextView>(R.id.tv_title)?.text = content
            val width = DrawTextUtils.getTextWidth(findViewById<MarqueeTextView>(R.id.tv_title)?.paint, content).toInt();
            // Clamps the measured width to the cap. For example, with a cap of 303, text 200px
            // wide gets 201 and text 400px wide gets 303.
            val greatWidth = if (width > titleMaxWidht) titleMaxWidht else width + 1;
            findViewById<MarqueeTextView>(R.id.tv_title)?.layoutParams?.width = greatWidth;
            findViewById<MarqueeTextView>(R.id.tv_title)?.requestLayout()
        }
    }

    fun updateJoinGroup() {
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
    }

    fun updateFollowGroup() {
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
        // Managers and users already following never see the follow button.
        if (RoomInstance.getInstance().isManager() || RoomInstance.getInstance().roomJson?.group_info?.following == true) {
            findViewById<ImageView>(R.id.iv_live_add_group)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_live_add_group)?.visibility = View.VISIBLE
        }
    }

    fun isPermissionUpdateType(): Boolean {
        // The owner always qualifies. Managers qualify only when can_manager_change_type is true
        // in LiveConfig.
        return RoomInstance.getInstance().isFangzhu() || (LiveConfig.liveConfig.can_manager_change_type == true && RoomInstance.getInstance().isManager())
    }

    fun setVoiceOff(isRoomMute: Boolean) {
        if (findViewById<View>(R.id.fl_live_user_top) == null) return
    }

    /**
     * Notified when the announcement sheet opens and when it is dismissed.
     */
    var onSheetShowListener: LiveAnnouncementView.OnSheetShowListener? = null
    var onBottomClick: View.OnClickListener? = null
    /**
     * Pixel cap for the title width. It is written by initView and showInPublish and read by
     * setContentOnTitle.
     */
    private var titleMaxWidht = 0
    val roomApi: RoomApi by lazy { RoomApi() }
}
