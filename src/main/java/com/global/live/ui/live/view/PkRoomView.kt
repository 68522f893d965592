/*
 * Renders a two-sided PK battle panel inside a room. setData takes a PkRoomInfoJson and hides the
 * panel when no battle is running. Otherwise it fills in the avatars, the score bar, three
 * contributor seats per side and the background art, plus the level panel and quick-gift buttons
 * for ranked battles. onClick routes taps to boosting or gifting, opening the opponent's room,
 * toggling the level panel, or opening sheets and URLs, while updateBoosted keeps the send-gift
 * button's pulse and label in line with the room's is_boosted flag. Bomb and drink effects are
 * downloaded on demand and stacked as PkBombAnimView children, mirrored by side and layout
 * direction. Most methods return early until view_pk_room_bg can be found, and initView then
 * applies whatever pkRoomInfoJson already holds.
 */
package com.global.live.ui.live.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.widget.NestedScrollView
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.ext.getScreenWidth
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GiftJson
import com.global.base.json.live.LanguageJson
import com.global.base.json.live.PkRoomInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.mic.PkCountdownView2
import com.global.live.ui.live.mic.PkProgressBarTextView
import com.global.live.ui.live.sheet.PkContributionSheet
import com.global.live.ui.live.sheet.PkSendGiftGuideSheet
import com.global.live.ui.live.sheet.RoomPkVipSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.AsynFrameLayout
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.solvevio.json.JSON
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Frame view for the PK panel. It inflates layout_pk_room through AsynFrameLayout and handles
 * clicks for its own child views.
 */
class PkRoomView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, style: Int = 0
) : AsynFrameLayout(context, attrs, style), View.OnClickListener {

    /**
     * Countdown widget created in code in initView and added to fl_pk_countdown. Its
     * pkRoomDownVisibility doubles as the flag for whether the level panel can be toggled.
     */
    var pk_countdown: PkCountdownView2? = null
    /**
     * Guide sheet currently shown over the send-gift button. It is null when none is showing, and
     * its dismiss listener clears it back to null.
     */
    var pkSendGiftGuideSheet: PkSendGiftGuideSheet? = null

    /**
     * Three contributor seats per side, created once on the first visible setData and filled in
     * rank order from each side's rank list.
     */
    var bossSeatViewLeft1: PkBossSeatView2? = null
    var bossSeatViewLeft2: PkBossSeatView2? = null
    var bossSeatViewLeft3: PkBossSeatView2? = null

    var bossSeatViewRight1: PkBossSeatView2? = null
    var bossSeatViewRight2: PkBossSeatView2? = null
    var bossSeatViewRight3: PkBossSeatView2? = null
    /**
     * Battle data last applied. setData stores it and initView re-applies it, and the click
     * handlers read gifts, rooms and scheme from it.
     */
    var pkRoomInfoJson: PkRoomInfoJson? = null

    override val layoutResId: Int
        get() = R.layout.layout_pk_room

    /**
     * Smallest share of the bar each side keeps when scores differ. With 0.1, the remaining 0.8 is
     * split in proportion to the scores.
     */
    val minPercent by lazy {
        0.1f
    }

    val roomApi by lazy {
        RoomApi()
    }

    /**
     * Seat size in pixels, used by getBossSeatView for each seat's layout params.
     */
    val dp37 by lazy {
        UIUtils.dpToPx(37f)
    }
    val dp47 by lazy {
        UIUtils.dpToPx(47f)
    }

    /**
     * Sets one-time layout state: mirroring, the countdown child, click listeners, fonts and
     * effect container sizes. It finishes by applying pkRoomInfoJson, so data assigned to that
     * field before the layout existed is shown now.
     */
    override fun initView(view: View) {
        // Mirrors one of the two stimulate images so the pair faces opposite ways for the current
        // layout direction. setReverse resets both rotations each time data is applied.
        if (Language2Util.isRtl()) {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.rotationY = 180f
        } else {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.rotationY = 180f
        }
        // The countdown view is built here rather than in XML, so it is null until initView runs
        // and every use goes through a safe call.
        pk_countdown = PkCountdownView2(context)
        findViewById<FrameLayout>(R.id.fl_pk_countdown)
            ?.addView(
                pk_countdown,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        // Every tappable child routes to this view's onClick, which tells them apart by comparing
        // against fresh findViewById lookups.
        findViewById<LinearLayout>(R.id.ll_send_gift)?.setOnClickListener(this)
        findViewById<AvatarView>(R.id.avatar_pk_right)?.setOnClickListener(this)
        pk_countdown?.setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_pk_ranking)?.setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_pk_vip)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_pk_gift_price1)?.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_pk_gift_price2)?.setOnClickListener(this)
        findViewById<View>(R.id.view_pk_room_bg)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_pk_rank)?.setOnClickListener(this)
        GlideLoader.loadImg(findViewById(R.id.iv_pk_room_bg), R.drawable.ic_pk_room_bg)
        findViewById<FakeBoldTextView>(R.id.tv_pk_rank)?.typeface =
            TypeFaceInstances.getInstances().getTypeface(3)
        findViewById<FakeBoldTextView>(R.id.tv_pk_points)?.typeface =
            TypeFaceInstances.getInstances().getTypeface(3)
        // The bomb area is two thirds of the screen width tall and pushed down by 44% of that
        // height. For example, on a 1080 px wide screen that gives a height of 720 and a top
        // margin of 316.
        findViewById<FrameLayout>(R.id.fl_bomb)?.layoutParams?.height =
            (getScreenWidth() * (2f / 3f)).toInt()
        (findViewById<FrameLayout>(R.id.fl_bomb).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            (findViewById<FrameLayout>(R.id.fl_bomb).layoutParams.height * 0.44f).toInt()
        // The drinks area is a square of the full screen width.
        findViewById<FrameLayout>(R.id.fl_drinks)?.layoutParams?.height  =
            (getScreenWidth() * 1f).toInt()

        // Both buff overlays span the full screen width, so each side's animation covers the whole
        // panel width.
        findViewById<ImageView>(R.id.iv_pk_buff_left)?.layoutParams?.width = getScreenWidth()
        findViewById<ImageView>(R.id.iv_pk_buff_right)?.layoutParams?.width = getScreenWidth()
        
        setData(pkRoomInfoJson)
    }

    /**
     * Plays the bomb effect on the side given by isMe. It uses the local asset file if present and
     * downloads it otherwise, then plays it in onComplete only when a path is returned. A download
     * error is ignored.
     */
    fun showBomb(isMe: Boolean) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        // Caps the stacked effects: nothing new starts once fl_bomb already holds more than five
        // children.
        if (findViewById<FrameLayout>(R.id.fl_bomb)?.childCount?:0 > 5) return
        // The context is cast to Activity here, so this view must be hosted directly by an
        // Activity context.
        val filePath = DownloaderAssets.getFilePath(context as Activity, 10029)
        if (filePath == null) {
            DownloaderAssets.download(context as Activity, 10029, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    if (path != null) {
                        playVideo(isMe, path)
                    }
                }

                override fun onError() {}
            })
        } else {
            playVideo(isMe, filePath)
        }
    }

    /**
     * Adds one full-size animation view to fl_bomb and starts it from the given file path. Nothing
     * plays when the room has effects turned off.
     */
    fun playVideo(isMe: Boolean, path: String) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        if (RoomInstance.getInstance().isEffectClose()) return
        val pkBombAnimView = PkBombAnimView(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        pkBombAnimView.play(path)
        // Mirror rule for the effect. The view is unrotated when isMe is true in left-to-right
        // layouts, or when isMe is false in right-to-left layouts. In the other two cases it is
        // flipped 180 degrees, so the effect always lands on the intended side.
        if (isMe && !Language2Util.isRtl() || !isMe && Language2Util.isRtl()) {
            pkBombAnimView.rotationY = 0f
        } else {
            pkBombAnimView.rotationY = 180f
        }
        findViewById<FrameLayout>(R.id.fl_bomb)?.addView(pkBombAnimView, lp)
    }

    /**
     * Same flow as showBomb, but for the drinks asset and the fl_drinks container, with the same
     * cap of more than five children.
     */
    fun showDrinks(isMe: Boolean) {
        if (findViewById<FrameLayout>(R.id.fl_drinks) == null) return
        if (findViewById<FrameLayout>(R.id.fl_drinks)?.childCount?:0 > 5) return
        val filePath = DownloaderAssets.getFilePath(context as Activity, 10030)
        if (filePath == null) {
            DownloaderAssets.download(context as Activity, 10030, object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String?) {
                    if (path != null) {
                        playDrinkVideo(isMe, path)
                    }
                }

                override fun onError() {}
            })
        } else {
            playDrinkVideo(isMe, filePath)
        }
    }

    /**
     * Drinks counterpart of playVideo. It uses the same mirror rule and the same effects-off
     * check, and adds to fl_drinks instead.
     */
    fun playDrinkVideo(isMe: Boolean, path: String) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        if (RoomInstance.getInstance().isEffectClose()) return
        if (findViewById<FrameLayout>(R.id.fl_drinks) == null) return
        val pkBombAnimView = PkBombAnimView(context)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        pkBombAnimView.play(path)
        if (isMe && !Language2Util.isRtl() || !isMe && Language2Util.isRtl()) {
            pkBombAnimView.rotationY = 0f
        } else {
            pkBombAnimView.rotationY = 180f
        }
        findViewById<FrameLayout>(R.id.fl_drinks)
            ?.addView(pkBombAnimView, lp)
    }

    /**
     * Dispatches clicks by matching the clicked view against each child. The countdown branch
     * compares against the pk_countdown field, and the background and rank-row branch shares one
     * handler.
     */
    override fun onClick(v: View?) {
        // Only clicks for which isFastClick() returns true go further; others are dropped.
        if (!FastClickUtils.isFastClick()) return
        when (v) {
            findViewById<LinearLayout>(R.id.ll_send_gift) -> {
                val map: HashMap<String, Any?> = HashMap()
                // Boost state comes from the room-wide detail data, not from pkRoomInfoJson, so it
                // stays the same across setData calls.
                val isBoosted = RoomInstance.getInstance().roomDetailJson?.pk?.is_boosted == true
                if (isBoosted) {
                    // 个人送礼
                    EventBus.getDefault().post(ClickUserGiftEvent(0, ""))
                    map["type"] = "coins"
                } else {
                    // Before boosting, the button requests a free boost for this battle. On
                    // success it sets the shared is_boosted flag and calls updateBoosted, which
                    // stops the pulse and turns the label back to Send_Gift. The call is bound to
                    // the context lifecycle and shows progress while it runs.
                    roomApi.pkBoost(RoomInstance.getInstance().roomId, pkRoomInfoJson?.id)
                        .compose(RxLifecycleUtil.bindUntilEvent(context))
                        .mainThread()
                        .progressSubscribe({
                            RoomInstance.getInstance().roomDetailJson?.pk?.is_boosted = true
                            updateBoosted()
                        }, context)
                    map["type"] = "free"
                }
                // Analytics record whether the tap sent coins or used the free boost, plus the
                // battle type.
                map["from"] = pkRoomInfoJson?.type
                liveEvent(context, "click", "send_gift", map)
            }

            // click pk right avatar open PK room
            findViewById<AvatarView>(R.id.avatar_pk_right) -> {
                // Requires at least two battle entries. The opponent's room_id falls back to 0
                // when missing.
                if ((pkRoomInfoJson?.pk_info_list?.size ?: 0) > 1) {
                    OpenRoomUtils.openRoom(
                        context,
                        pkRoomInfoJson?.pk_info_list!![1].room_id?:0L
                    )
                }
            }

            // The countdown toggles the level panel, but only in ranked battles, where setData
            // made pkRoomDownVisibility VISIBLE.
            pk_countdown -> {
                val pKInfo: HashMap<String, Any?> = HashMap()
                if (pk_countdown?.pkRoomDownVisibility == VISIBLE) {
                    // The panel is open when iv_pk_room_bg is visible. Closing it sets
                    // isPkRoomShowLevel, which stops later setData calls from reopening it.
                    if (findViewById<WebImageView>(R.id.iv_pk_room_bg)?.visibility == VISIBLE) {
                        pKInfo["status"] = "close"
                        RoomViewInstance.getInstance().isPkRoomShowLevel = true
                        hidePkRoomBg()
                    } else {
                        pKInfo["status"] = "open"
                        showPkRoomBg()
                    }
                    liveEvent(context, "click", "qualifying_time", pKInfo)
                }
            }

            // Opens the season ranking page from the live config URL.
            findViewById<FilletLabelTextView>(R.id.tv_pk_ranking) -> {
                liveEvent(context, "click", "qualifying_time_rank")
                HiyaBase.openActivityByUrl(
                    context,
                    LiveConfig.getLiveConfig().web_url_config?.season_room_pk_url
                )
            }

            findViewById<FilletLabelTextView>(R.id.tv_pk_vip) -> {
                RoomPkVipSheet(context as Activity).showOption()
                val map: HashMap<String, Any?> = HashMap()
                liveEvent(context, "click", "pk_panel_privilege", map)
            }

            // Quick gift 1 is sent to the owner of the first battle entry, with the matching
            // description looked up by the gift id as a string key. openGift decides whether the
            // description dialog comes first.
            findViewById<FrameLayout>(R.id.fl_pk_gift_price1) -> {
                if (pkRoomInfoJson?.pk_gift_list?.isNotEmpty() == true) {
                    openGift(
                        pkRoomInfoJson!!.pk_gift_list?.get(0)!!,
                        pkRoomInfoJson!!.pk_info_list!![0].room_owner?.mid,
                        pkRoomInfoJson!!.pk_gift_desc_map?.get(
                            pkRoomInfoJson!!
                                .pk_gift_list?.get(0)!!.id
                                .toString()
                        )
                    )
                }
            }

            // Quick gift 2 needs at least two gifts in the list and targets the same first-entry
            // owner as gift 1.
            findViewById<FrameLayout>(R.id.fl_pk_gift_price2) -> {
                if (pkRoomInfoJson?.pk_gift_list?.size ?: 0 > 1) {
                    openGift(
                        pkRoomInfoJson!!.pk_gift_list?.get(1)!!,
                        pkRoomInfoJson!!.pk_info_list!![0].room_owner?.mid,
                        pkRoomInfoJson!!.pk_gift_desc_map?.get(
                            pkRoomInfoJson!!
                                .pk_gift_list?.get(1)!!.id.toString()
                        )
                    )
                }
            }

            // Type 2 battles with a non-empty scheme open that scheme and return. All other cases
            // show the contribution sheet.
            findViewById<View>(R.id.view_pk_room_bg), findViewById<LinearLayout>(R.id.ll_pk_rank) -> {
                if (pkRoomInfoJson != null && pkRoomInfoJson!!.type == 2 && (pkRoomInfoJson?.scheme?.length
                        ?: 0) > 0
                ) {
                    HiyaBase.openActivityByUrl(context, pkRoomInfoJson?.scheme)
                    return
                }
                PkContributionSheet(context as Activity).showOption()
            }
        }
    }

    /**
     * Applies battle data and reports what happened to visibility. It returns null when the layout
     * is not present, the new visibility when it changed, and -1 when it stayed the same. The
     * panel hides when data is null, the countdown is zero or less, there are fewer than two
     * entries, or is_in_match is true. Otherwise it shows and fills every part.
     */
    fun setData(data: PkRoomInfoJson?): Int? {
        // This return comes before the field assignment below, so data passed while the layout is
        // absent is not kept.
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return null

        // Captured before any change so the return value can tell whether this call flipped the
        // panel's visibility.
        val oldVisibility = visibility
        pkRoomInfoJson = data

        if (data == null || ((data.count_down ?: 0L) <= 0L) || (data.pk_info_list?.size
                ?: 0) <= 1 || data.is_in_match == true
        ) {
            // Hide path. It releases running effects and clears images only when the panel was not
            // already GONE. It also resets the send-gift button, the guide and the level panel,
            // clears the backgrounds and buff images, and re-runs updateBoosted.
            releaseAnim()
            if (visibility != GONE) {
                visibility = GONE
                GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_center), R.drawable.ic_progress_bar_center)
                GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_stimulate_left), null as String?)
                GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_stimulate_right), null as String?)
            }
            hideSendGiftGuide()
            animScaleX?.cancel()
            animScaleY?.cancel()
            findViewById<ImageView>(R.id.iv_send_gift)?.visibility = GONE
            findViewById<FakeBoldTextView>(R.id.tv_send_gift)?.setText(R.string.Send_Gift)
            if (findViewById<WebImageView>(R.id.iv_pk_room_bg)?.visibility == VISIBLE) hidePkRoomBg()
            // Outside a battle, the level flag is set to whether the room type is TYPE_SING.
            RoomViewInstance.getInstance().isPkRoomShowLevel =
                RoomInstance.getInstance().type == RoomInstance.TYPE_SING
            findViewById<ImageView>(R.id.iv_pk_buff_left)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_pk_buff_right)?.setImageDrawable(null)
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_pk_room_left_bg)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_pk_room_right_bg)?.setImageDrawable(null)
            updateBoosted()
            // Example: a panel that was VISIBLE and is now hidden returns GONE, while a second
            // call with null data returns -1.
            return if (oldVisibility != visibility) visibility else -1
        }

        val left = data.pk_info_list!![0]
        val right = data.pk_info_list!![1]
        // Forces the left entry's color to 0, which the check below reads to pick the blue-left
        // palette.
        left.color = 0
        // Images for the bar center and the stimulate glows load only on the transition to
        // VISIBLE, not on every update.
        if (visibility != VISIBLE) {
            visibility = VISIBLE
            GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_center), R.drawable.ic_progress_bar_center)
            GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_stimulate_left), R.drawable.ic_progress_bar_stimulate)
            GlideLoader.loadWebP(findViewById(R.id.wiv_progress_bar_stimulate_right), R.drawable.ic_progress_bar_stimulate)
        }

        // Seats are created a single time, and bossSeatViewLeft3 stands for all six. Left seats
        // are added as 3, 2, 1 and right seats as 1, 2, 3, so rank 1 is the last child of the left
        // row and the first child of the right row, mirroring the rows around the middle.
        if (bossSeatViewLeft3 == null) {
            bossSeatViewLeft3 = getBossSeatView()
            bossSeatViewLeft2 = getBossSeatView()
            bossSeatViewLeft1 = getBossSeatView()
            findViewById<LinearLayout>(R.id.ll_bossSeatViewLeft)?.addView(bossSeatViewLeft3)
            findViewById<LinearLayout>(R.id.ll_bossSeatViewLeft)?.addView(bossSeatViewLeft2)
            findViewById<LinearLayout>(R.id.ll_bossSeatViewLeft)?.addView(bossSeatViewLeft1)

            bossSeatViewRight1 = getBossSeatView()
            bossSeatViewRight2 = getBossSeatView()
            bossSeatViewRight3 = getBossSeatView()
            findViewById<LinearLayout>(R.id.ll_bossSeatViewRight)?.addView(bossSeatViewRight1)
            findViewById<LinearLayout>(R.id.ll_bossSeatViewRight)?.addView(bossSeatViewRight2)
            findViewById<LinearLayout>(R.id.ll_bossSeatViewRight)?.addView(bossSeatViewRight3)
        }

        // With color 0 the left side uses the blue set and the right side the red set, and
        // setReverse gets the layout direction so right-to-left layouts flip the art. The other
        // branch swaps the colors and passes the opposite direction.
        if (left.color != null && left.color == 0) {
            setReverse(Language2Util.isRtl())
            GlideLoader.loadImg(findViewById(R.id.iv_pk_room_left_bg), R.drawable.ic_pk_mic_blue_bg2)
            GlideLoader.loadImg(findViewById(R.id.iv_pk_room_right_bg), R.drawable.ic_pk_mic_red_bg2)

            GlideLoader.loadImg(findViewById(R.id.iv_progress_bar_left), R.drawable.ic_progress_bar_blue)
            GlideLoader.loadImg(findViewById(R.id.iv_progress_bar_right), R.drawable.ic_progress_bar_red)

            findViewById<ImageView>(R.id.iv_bar_left_arrow1)?.setImageResource(R.drawable.ic_progress_bar_blue_arrow)
            findViewById<ImageView>(R.id.iv_bar_left_arrow2)?.setImageResource(R.drawable.ic_progress_bar_blue_arrow2)
            findViewById<ImageView>(R.id.iv_bar_right_arrow1)?.setImageResource(R.drawable.ic_progress_bar_red_arrow)
            findViewById<ImageView>(R.id.iv_bar_right_arrow2)?.setImageResource(R.drawable.ic_progress_bar_red_arrow2)
            // Each seat gets the artwork for its side, and the boolean tells the seat which side
            // art it is showing.
            bossSeatViewLeft1?.setImageResource(R.drawable.ic_boss_seat_left1, false)
            bossSeatViewLeft2?.setImageResource(R.drawable.ic_boss_seat_left2, false)
            bossSeatViewLeft3?.setImageResource(R.drawable.ic_boss_seat_left3, false)
            bossSeatViewRight1?.setImageResource(R.drawable.ic_boss_seat_right1, true)
            bossSeatViewRight2?.setImageResource(R.drawable.ic_boss_seat_right2, true)
            bossSeatViewRight3?.setImageResource(R.drawable.ic_boss_seat_right3, true)
            // A positive medical_buff_count_down on the left entry shows the left buff animation.
            // It uses the local file when available and otherwise downloads it and loads the
            // returned path. A zero or missing value clears the image.
            if ((left.medical_buff_count_down ?: 0) > 0) {
                val filePath =
                    DownloaderAssets.getFilePath(context as Activity, 10020)
                if (filePath == null) {
                    DownloaderAssets.download(
                        context as Activity,
                        10020,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                GlideLoader.loadWebPFitXY(
                                    findViewById<ImageView>(R.id.iv_pk_buff_left),
                                    path
                                )
                            }

                            override fun onError() {}
                        })
                } else {
                    GlideLoader.loadWebPFitXY(
                        findViewById<ImageView>(R.id.iv_pk_buff_left),
                        DownloaderAssets.getFilePath(context as Activity, 10020)
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_pk_buff_left).setImageDrawable(null)
            }

            // Same buff handling for the right entry, using its own asset and the right overlay.
            if ((right.medical_buff_count_down ?: 0) > 0) {
                val filePath =
                    DownloaderAssets.getFilePath(context as Activity, 10021)
                if (filePath == null) {
                    DownloaderAssets.download(
                        context as Activity,
                        10021,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                GlideLoader.loadWebPFitXY(
                                    findViewById<ImageView>(R.id.iv_pk_buff_right),
                                    path
                                )
                            }

                            override fun onError() {}
                        })
                } else {
                    GlideLoader.loadWebPFitXY(
                        findViewById<ImageView>(R.id.iv_pk_buff_right),
                        DownloaderAssets.getFilePath(context as Activity, 10021)
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_pk_buff_right)?.setImageDrawable(null)
            }
        } else {
            // Swapped palette: red on the left and blue on the right, with reversal inverted
            // relative to the layout direction. Seat art is swapped the same way.
            setReverse(!Language2Util.isRtl())
            GlideLoader.loadImg(findViewById(R.id.iv_pk_room_left_bg), R.drawable.ic_pk_mic_red_bg2)
            GlideLoader.loadImg(findViewById(R.id.iv_pk_room_right_bg), R.drawable.ic_pk_mic_blue_bg2)

            GlideLoader.loadImg(findViewById(R.id.iv_progress_bar_left), R.drawable.ic_progress_bar_red)
            GlideLoader.loadImg(findViewById(R.id.iv_progress_bar_right), R.drawable.ic_progress_bar_blue)

            findViewById<ImageView>(R.id.iv_bar_left_arrow1)?.setImageResource(R.drawable.ic_progress_bar_red_arrow)
            findViewById<ImageView>(R.id.iv_bar_left_arrow2)?.setImageResource(R.drawable.ic_progress_bar_red_arrow2)
            findViewById<ImageView>(R.id.iv_bar_right_arrow1)?.setImageResource(R.drawable.ic_progress_bar_blue_arrow)
            findViewById<ImageView>(R.id.iv_bar_right_arrow2)?.setImageResource(R.drawable.ic_progress_bar_blue_arrow2)
            bossSeatViewLeft1?.setImageResource(R.drawable.ic_boss_seat_right1, true)
            bossSeatViewLeft2?.setImageResource(R.drawable.ic_boss_seat_right2, true)
            bossSeatViewLeft3?.setImageResource(R.drawable.ic_boss_seat_right3, true)
            bossSeatViewRight1?.setImageResource(R.drawable.ic_boss_seat_left1, false)
            bossSeatViewRight2?.setImageResource(R.drawable.ic_boss_seat_left2, false)
            bossSeatViewRight3?.setImageResource(R.drawable.ic_boss_seat_left3, false)
            // Buff handling here matches the first branch. Buff images follow the entry, not the
            // color.
            if ((left.medical_buff_count_down ?: 0) > 0) {
                val filePath =
                    DownloaderAssets.getFilePath(context as Activity, 10020)
                if (filePath == null) {
                    DownloaderAssets.download(
                        context as Activity,
                        10020,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                GlideLoader.loadWebPFitXY(
                                    findViewById<ImageView>(R.id.iv_pk_buff_left),
                                    path
                                )
                            }

                            override fun onError() {}
                        })
                } else {
                    GlideLoader.loadWebPFitXY(
                        findViewById<ImageView>(R.id.iv_pk_buff_left),
                        DownloaderAssets.getFilePath(context as Activity, 10020)
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_pk_buff_left).setImageDrawable(null)
            }

            if ((right.medical_buff_count_down ?: 0) > 0) {
                val filePath =
                    DownloaderAssets.getFilePath(context as Activity, 10021)
                if (filePath == null) {
                    DownloaderAssets.download(
                        context as Activity,
                        10021,
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String?) {
                                GlideLoader.loadWebPFitXY(
                                    findViewById<ImageView>(R.id.iv_pk_buff_right),
                                    path
                                )
                            }

                            override fun onError() {}
                        })
                } else {
                    GlideLoader.loadWebPFitXY(
                        findViewById<ImageView>(R.id.iv_pk_buff_right),
                        DownloaderAssets.getFilePath(context as Activity, 10021)
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_pk_buff_right).setImageDrawable(null)
            }
        }

        // Type 2 battles with a non-empty background show one remote image across the panel. The
        // per-side backgrounds become INVISIBLE, so they keep their space. In all other cases the
        // shared image is hidden and cleared, and the side images return.
        if (data.type == 2 && !(data.background?.length ?: 0 <= 0)) {
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_pk_room_left_bg)?.visibility = INVISIBLE
            findViewById<ImageView>(R.id.iv_pk_room_right_bg)?.visibility = INVISIBLE
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.setImageURI(data.background)
        } else {
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.visibility = GONE
            findViewById<ImageView>(R.id.iv_pk_room_left_bg)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.iv_pk_room_right_bg)?.visibility = VISIBLE
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.setImageDrawable(null)

        }
        findViewById<AvatarView>(R.id.avatar_pk_left)?.setAvatar(left.room_owner?.avatar)
        findViewById<AvatarView>(R.id.avatar_pk_right)?.setAvatar(right.room_owner?.avatar)
        // A missing countdown is passed as 0.
        pk_countdown?.setData(data.count_down ?: 0)
        findViewById<PkProgressBarTextView>(R.id.tv_progress_bar_left)?.setData(left.score)
        findViewById<PkProgressBarTextView>(R.id.tv_progress_bar_right)?.setData(
            right.score
        )
        // Seats fill from each side's rank list in order. Any seat beyond the list size gets null,
        // so shorter lists empty the trailing seats. For example, a left rank list of two fills
        // seats 1 and 2 and clears seat 3.
        if ((left.rank?.size ?: 0) > 0) bossSeatViewLeft1?.setData(left.rank!![0])
        else bossSeatViewLeft1?.setData(null)
        if ((left.rank?.size ?: 0) > 1) bossSeatViewLeft2?.setData(left.rank!![1])
        else bossSeatViewLeft2?.setData(null)

        if ((left.rank?.size ?: 0) > 2) bossSeatViewLeft3?.setData(left.rank!![2])
        else bossSeatViewLeft3?.setData(null)

        if ((right.rank?.size ?: 0) > 0) bossSeatViewRight1?.setData(right.rank!![0])
        else bossSeatViewRight1?.setData(null)
        if ((right.rank?.size ?: 0) > 1) bossSeatViewRight2?.setData(right.rank!![1])
        else bossSeatViewRight2?.setData(null)

        if ((right.rank?.size ?: 0) > 2) bossSeatViewRight3?.setData(right.rank!![2])
        else bossSeatViewRight3?.setData(null)

        // Equal scores, including both zero, split the bar 50/50 and hide both glows. Taking this
        // branch first also avoids dividing by a zero total below.
        if ((left.score ?: 0) == (right.score ?: 0)) {
            (findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)?.layoutParams as ConstraintLayout.LayoutParams)
                .matchConstraintPercentWidth = 0.5f
            (findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)?.layoutParams as ConstraintLayout.LayoutParams)
                .matchConstraintPercentWidth = 0.5f
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.visibility = GONE
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.visibility = GONE
        } else {
            // Example: scores of 300 and 100 give p = 0.75, so the left share is 0.1 + 0.75 × 0.8
            // = 0.7 and the right share is 0.3. A score of 0 against 50 gives a left share of 0.1.
            val p = (left.score ?: 0).toFloat() / ((left.score ?: 0) + (right.score ?: 0))
            val leftPercent = minPercent + p * (1 - minPercent * 2)
            (findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)?.layoutParams as ConstraintLayout.LayoutParams)
                .matchConstraintPercentWidth = leftPercent
            (findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)?.layoutParams as ConstraintLayout.LayoutParams)
                .matchConstraintPercentWidth = 1 - leftPercent
            // The glow shows only on a clearly leading side. When p is below one third the right
            // glow shows, above two thirds the left glow shows, and in between neither does. With
            // p = 0.75 only the left glow is visible.
            if (p < 1f / 3f) {
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.visibility = GONE
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.visibility = VISIBLE
            } else if (p > 2f / 3f) {
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.visibility = VISIBLE
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.visibility = GONE
            } else {
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.visibility = GONE
                findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.visibility = GONE
            }
        }
        // The layout params above were changed in place rather than reassigned, so the new percent
        // widths only take effect after a layout request.
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_left)?.requestLayout()
        findViewById<FrameLayout>(R.id.fl_pk_progress_bar_right)?.requestLayout()

        val type = data.type
        // Only type 1 battles with level info get the level panel and the quick gifts. Every other
        // case hides the panel and makes the countdown toggle unavailable.
        if (left.pk_level != null && type == 1) {
            val pkRoomLevelInfo = left.pk_level
            pk_countdown?.pkRoomDownVisibility = VISIBLE
            findViewById<WebImageView>(R.id.wiv_rank_icon)?.setImageURI(pkRoomLevelInfo?.level_icon)
            // Ranks from 1 to 999 show as numbers; anything else, including 0 or missing, shows
            // "999+". For example, 1500 shows "999+".
            if ((pkRoomLevelInfo?.pk_rank ?: 0L) in 1L..999L) {
                findViewById<FakeBoldTextView>(R.id.tv_pk_rank)?.text =
                    pkRoomLevelInfo?.pk_rank?.toString() ?: "999+"
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_pk_rank)?.text = "999+"
            }
            // Points above zero are formatted by NumberUtils.getTwoStepStr; zero or missing shows
            // "0".
            if ((pkRoomLevelInfo?.pk_score ?: 0L) > 0) {
                findViewById<FakeBoldTextView>(R.id.tv_pk_points)?.text =
                    NumberUtils.getTwoStepStr((pkRoomLevelInfo?.pk_score ?: 0L).toDouble())
            } else {
                findViewById<FakeBoldTextView>(R.id.tv_pk_points)?.text = "0"
            }

            findViewById<FakeBoldTextView>(R.id.tv_points_for_this_victory)?.text =
                context.getString(
                    R.string.points_for_this_victory,
                    pkRoomLevelInfo?.diff_score?.toString() ?: "0"
                )
            // Opens the level panel automatically unless the user closed it earlier or the room
            // type set the flag.
            if (!RoomViewInstance.getInstance().isPkRoomShowLevel) showPkRoomBg()

            // With at least one gift, frame 1 shows its cost and icon, and frame 2 shows only when
            // a second gift exists. With exactly one gift, frame 2 keeps whatever visibility it
            // had before. With no gifts, both frames become INVISIBLE.
            if (data.pk_gift_list != null && data.pk_gift_list!!.isNotEmpty()) {
                findViewById<FrameLayout>(R.id.fl_pk_gift_price1)?.visibility = VISIBLE
                val giftJson1 = data.pk_gift_list?.get(0)
                findViewById<FilletTextView>(R.id.tv_pk_gift_price1)?.text =
                    giftJson1!!.cost.toString()
                findViewById<WebImageView>(R.id.pk_gift_icon1)?.setImageURI(
                    giftJson1.thumb_url
                )
                if (data.pk_gift_list?.size ?: 0 > 1) {
                    findViewById<FrameLayout>(R.id.fl_pk_gift_price2)?.visibility = VISIBLE
                    val giftJson2 = data.pk_gift_list?.get(1)
                    findViewById<FilletTextView>(R.id.tv_pk_gift_price2)?.text =
                        giftJson2!!.cost.toString()
                    findViewById<WebImageView>(R.id.pk_gift_icon2)?.setImageURI(
                        giftJson2.thumb_url
                    )
                }
            } else {
                findViewById<FrameLayout>(R.id.fl_pk_gift_price1)?.visibility = INVISIBLE
                findViewById<FrameLayout>(R.id.fl_pk_gift_price2)?.visibility = INVISIBLE
            }
        } else {
            hidePkRoomBg()
            pk_countdown?.pkRoomDownVisibility = GONE
            // Same TYPE_SING rule as on the hide path.
            RoomViewInstance.getInstance().isPkRoomShowLevel =
                RoomInstance.getInstance().type == RoomInstance.TYPE_SING
        }
        // The frame image comes from the left entry only.
        findViewById<WebImageView>(R.id.wiv_pk_progress_bar)?.setImageURI(left.pk_frame_url)
        // Runs on every visible update so the send-gift button follows the room's current boost
        // state.
        updateBoosted()
        return if (oldVisibility != visibility) visibility else -1
    }

    /**
     * Calls release on every PkBombAnimView in both effect containers. The views stay attached,
     * and only their playback is released.
     */
    private fun releaseAnim() {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return

        if (findViewById<FrameLayout>(R.id.fl_bomb)?.childCount?:0 > 0) {
            (0 until findViewById<FrameLayout>(R.id.fl_bomb).childCount).forEach {
                val childAt = findViewById<FrameLayout>(R.id.fl_bomb).getChildAt(it)
                if (childAt is PkBombAnimView) {
                    childAt.release()
                }
            }
        }
        if (findViewById<FrameLayout>(R.id.fl_drinks)?.childCount?:0 > 0) {
            (0 until findViewById<FrameLayout>(R.id.fl_drinks).childCount).forEach {
                val childAt = findViewById<FrameLayout>(R.id.fl_drinks).getChildAt(it)
                if (childAt is PkBombAnimView) {
                    childAt.release()
                }
            }
        }
    }

    /**
     * Pulse animators for the send-gift button. They are created the first time the button is
     * shown unboosted and then reused; they are cancelled when the state turns boosted, on the
     * hide path and on detach.
     */
    var animScaleX: ObjectAnimator? = null
    var animScaleY: ObjectAnimator? = null

    /**
     * Two states. When boosted, the icon is hidden, the pulse stops and the label reads Send_Gift,
     * and this only acts if the icon was visible. When not boosted, the icon shows, the label
     * reads support and an endless pulse runs, started only when the icon was GONE, so repeated
     * calls don't restart it.
     */
    fun updateBoosted() {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        val isBoosted = RoomInstance.getInstance().roomDetailJson?.pk?.is_boosted == true
        if (isBoosted) {
            val visibility = findViewById<ImageView>(R.id.iv_send_gift)?.visibility
            if (visibility != null && visibility == VISIBLE) {
                animScaleX?.cancel()
                animScaleY?.cancel()
                findViewById<ImageView>(R.id.iv_send_gift)?.visibility = GONE
                findViewById<FakeBoldTextView>(R.id.tv_send_gift)?.setText(R.string.Send_Gift)
            }
        } else {
            if (findViewById<ImageView>(R.id.iv_send_gift).visibility == GONE) {
                if (animScaleX == null) {
                    // Scales the button from 1.0 to 0.9 and back over 1000 ms, repeating forever.
                    // The same cubic-bezier easing is applied to both axes so they stay in step.
                    animScaleX = ObjectAnimator.ofFloat(
                        findViewById<LinearLayout>(R.id.ll_send_gift),
                        "scaleX",
                        1.0f, 0.9f, 1.0f
                    )
                    animScaleY = ObjectAnimator.ofFloat(
                        findViewById<LinearLayout>(R.id.ll_send_gift),
                        "scaleY",
                        1.0f, 0.9f, 1.0f
                    )
                    animScaleX?.interpolator = PathInterpolatorCompat.create(
                        0.48f,
                        0.04f,
                        0.52f,
                        0.96f
                    )
                    animScaleX?.duration = 1000
                    animScaleX?.repeatCount = ValueAnimator.INFINITE
                    animScaleY?.interpolator = PathInterpolatorCompat.create(
                        0.48f,
                        0.04f,
                        0.52f,
                        0.96f
                    )
                    animScaleY?.duration = 1000
                    animScaleY?.repeatCount = ValueAnimator.INFINITE
                }
                animScaleX?.start()
                animScaleY?.start()
                findViewById<ImageView>(R.id.iv_send_gift)?.visibility = VISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_send_gift)?.setText(R.string.support)
            }

            // The guide appears at most once per install. It needs the panel visible, no sheet
            // already open and the stored flag below 1, and it is marked shown right after it
            // opens.
            if (visibility == VISIBLE && pkSendGiftGuideSheet == null
                && AppInstances.getCommonPreference().getInt(
                    "key_show_pk_send_gift",
                    -1
                ) < 1
            ) {
                // Deferred with post so the guide and the flag write run after the current call
                // returns, rather than in the middle of setData.
                post {
                    showSendGiftGuide()
                    AppInstances.getCommonPreference().edit()
                        .putInt("key_show_pk_send_gift", 1)
                        .apply()
                }
            }
        }
    }

    /**
     * Opens the guide sheet once and anchors it under the send-gift label. The dismiss listener
     * clears the field, so a later call can show it again.
     */
    fun showSendGiftGuide() {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        if (pkSendGiftGuideSheet == null) {
            pkSendGiftGuideSheet = PkSendGiftGuideSheet(context as Activity).apply {
                showInOption()
            }
            val pos = IntArray(2)
            findViewById<FakeBoldTextView>(R.id.tv_send_gift)?.getLocationOnScreen(pos)
            // Margins are measured from the right edge and from the top of the screen. For
            // example, on a 1080 px screen at 3x density, with the label at x = 800 and 120 wide,
            // the right margin is 1080 − 21 − 800 − 120 = 139, and the top margin is the label's y
            // plus 57.
            pkSendGiftGuideSheet?.setSendGiftGuideMargin(
                UIUtils.getScreenWidth() - UIUtils.dpToPx(7f) - pos[0] - findViewById<FakeBoldTextView>(R.id.tv_send_gift).measuredWidth,
                pos[1] + UIUtils.dpToPx(19f)
            )
            pkSendGiftGuideSheet?.setOnSheetDismissListener(object :
                BaseParentSheet.OnSheetDismissListener {
                override fun dismiss() {
                    pkSendGiftGuideSheet = null
                }

                override fun cancel() {}
                override fun startDismiss() {}
            })
        }
    }

    /**
     * Does nothing when no guide is showing. The field is cleared by the dismiss listener, not
     * here.
     */
    fun hideSendGiftGuide() {
        pkSendGiftGuideSheet?.dismiss()
    }

    /**
     * true flips the side images horizontally by 180 degrees, and false restores them. The two
     * stimulate glows always get opposite rotations so they face each other.
     */
    fun setReverse(isReverse: Boolean) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        if (isReverse) {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.rotationY = 180f
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right).rotationY = 0f
            findViewById<ImageView>(R.id.iv_pk_room_left_bg)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_pk_room_right_bg)?.rotationY = 180f

            findViewById<ImageView>(R.id.iv_progress_bar_left)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_progress_bar_right)?.rotationY = 180f

            findViewById<ImageView>(R.id.iv_bar_left_arrow1)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_bar_left_arrow2)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_bar_right_arrow1)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_bar_right_arrow2)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_pk_buff_left).rotationY = 180f
            findViewById<ImageView>(R.id.iv_pk_buff_right).rotationY = 180f
            findViewById<WebImageView>(R.id.wiv_pk_room_bg).rotationY = 180f
        } else {
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_left)?.rotationY = 0f
            findViewById<ImageView>(R.id.wiv_progress_bar_stimulate_right)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_pk_room_left_bg)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_pk_room_right_bg)?.rotationY = 0f

            findViewById<ImageView>(R.id.iv_progress_bar_left)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_progress_bar_right)?.rotationY = 0f

            findViewById<ImageView>(R.id.iv_bar_left_arrow1)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_bar_left_arrow2)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_bar_right_arrow1)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_bar_right_arrow2)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_pk_buff_left)?.rotationY = 0f
            findViewById<ImageView>(R.id.iv_pk_buff_right)?.rotationY = 0f
            findViewById<WebImageView>(R.id.wiv_pk_room_bg)?.rotationY = 0f
        }
    }

    /**
     * Closes the level panel. Its image and the rank scroll view hide together, and the countdown
     * arrow returns to 0 degrees. onClick reads iv_pk_room_bg visibility to know the panel is
     * closed.
     */
    fun hidePkRoomBg() {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        pk_countdown?.setPkRoomDownRotation(0f)
        findViewById<WebImageView>(R.id.iv_pk_room_bg)?.visibility = GONE
        findViewById<NestedScrollView>(R.id.scrollView_pk_rank)?.visibility = GONE
    }

    /**
     * Opens the level panel and turns the countdown arrow 180 degrees.
     */
    fun showPkRoomBg() {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        pk_countdown?.setPkRoomDownRotation(180f)
        findViewById<WebImageView>(R.id.iv_pk_room_bg)?.visibility = VISIBLE
        findViewById<NestedScrollView>(R.id.scrollView_pk_rank)?.visibility = VISIBLE
    }

    /**
     * Logs the tap, then sends directly when the gift has no description. A gift with a
     * description shows it once per gift id in a non-cancellable dialog whose confirm button sends
     * the gift. The id is marked as shown before the dialog appears, so later taps send straight
     * away.
     */
    fun openGift(giftJson: GiftJson, mid: Long?, gift_desc: LanguageJson?) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        val map: HashMap<String, Any?> = HashMap()
        map["gid"] = giftJson.id
        liveEvent(context, "click", "pk_panel_icon", map)
        val jsonObject = getJsonObject()
        val id = giftJson.id.toString()
        if (gift_desc == null) {
            sendGift(giftJson, mid)
        } else if (jsonObject.optInt(id, -1) <= 0) {
            jsonObject.put(id, 1)
            AppInstances.getCommonPreference().edit()
                .putString("key_pk_room_send_gift_show_desc", jsonObject.toString())
                .apply()
            GLAlertDialog.Builder(context)
                .setMessage(
                    Language2Util.getStrByLanguage(gift_desc)
                )
                .setCancelable(false)
                .setConfirm(R.string.Use_Now) { sendGift(giftJson, mid) }.show()
        } else {
            sendGift(giftJson, mid)
        }
    }

    /**
     * Sends one unit of the gift to the single target mid in the current room, tagged "pk". The
     * response status picks the outcome: 1 records a send event, 2 shows a low-balance toast and
     * opens the wallet with recharge_num, 3 and 4 show their own messages, and any other status
     * does nothing.
     */
    fun sendGift(giftJson: GiftJson, mid: Long?) {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return
        val targets = JSONArray()
        targets.put(mid)
        roomApi.sendGift(
            targets,
            RoomInstance.getInstance().roomId, giftJson.id, 1, 0, false, null, "pk"
        ).mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .progressSubscribe({
                when (it.status) {
                    1 -> AdjustEventTracker.sendGift()
                    2 -> {
                        ToastUtil.showLENGTH_SHORT(R.string.Insufficient_balance)
                        HiyaBase.openWallet(
                            context,
                            "room_gift_notenough",
                            it.recharge_num
                        )
                    }
                    3 -> ToastUtil.showLENGTH_LONG_CENTER(
                        R.string.Give_individual_gifts_The_gift_is_currently_unavailable
                    )
                    4 -> ToastUtil.showLENGTH_SHORT(R.string.faild_send_backpack)
                    else -> {}
                }
            }, context)
    }

    /**
     * Loads the map of gift ids whose description was already shown. A missing or empty preference
     * gives a new empty object, as does a parse that yields null.
     */
    fun getJsonObject(): JSONObject {
        var jsonObject: JSONObject? = null
        val string = AppInstances.getCommonPreference()
            .getString("key_pk_room_send_gift_show_desc", null)
        if (string == null || string.isEmpty()) {
            jsonObject = JSONObject()
        } else {
            jsonObject = JSON.parseObject(string) ?: JSONObject()
        }
        return jsonObject
    }

    /**
     * Finds the seat currently holding the contributor mid. isMe = 2 skips the left seats, isMe =
     * 1 skips the right seats, and any other value searches both, left first. It returns null when
     * no seat matches or the layout is absent.
     */
    fun getVipMicView(mid: Long, isMe: Int = 0): View? {
        if (findViewById<View>(R.id.view_pk_room_bg) == null) return null
        if (isMe != 2 && ((bossSeatViewLeft1?.pkContributorInfo?.mid == mid))) return bossSeatViewLeft1
        if (isMe != 2 && ((bossSeatViewLeft2?.pkContributorInfo?.mid == mid))) return bossSeatViewLeft2
        if (isMe != 2 && ((bossSeatViewLeft3?.pkContributorInfo?.mid == mid))) return bossSeatViewLeft3
        if (isMe != 1 && ((bossSeatViewRight1?.pkContributorInfo?.mid == mid))) return bossSeatViewRight1
        if (isMe != 1 && ((bossSeatViewRight2?.pkContributorInfo?.mid == mid))) return bossSeatViewRight2
        if (isMe != 1 && ((bossSeatViewRight3?.pkContributorInfo?.mid == mid))) return bossSeatViewRight3
        return null
    }

    /**
     * Left and right owner avatars, offered as anchor views the same way getVipMicView offers
     * seats.
     */
    val vipMicLeft: View?
        get() = findViewById<AvatarView>(R.id.avatar_pk_left)

    val vipMicRight: View?
        get() = findViewById<AvatarView>(R.id.avatar_pk_right)

    /**
     * Builds one seat sized 37 by 47 dp, ready to be added to a seat row.
     */
    fun getBossSeatView(): PkBossSeatView2 {
        val bossSeatView2 = PkBossSeatView2(context)
        val layoutParams = ViewGroup.MarginLayoutParams(dp37, dp47)
        bossSeatView2.layoutParams = layoutParams
        return bossSeatView2
    }

    /**
     * The pulse repeats forever, so it is cancelled here before the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        animScaleX?.cancel()
        animScaleY?.cancel()
        super.onDetachedFromWindow()
    }
}
