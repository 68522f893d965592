/*
 * Renders one gift cell of the gift sheet. setData binds a GiftJson either as a shop gift, with
 * name, price and plain or star artwork, or, when backPackJson is present, as a backpack entry
 * whose layout depends on its numeric type; it resets every child view first so the same cell can
 * be bound again. Taps are routed by that same type into three outcomes: ClickGiftEvent posts on
 * EventBus, wear or remove dialogs that flip privilege wear_status and post RefreshWearEvent, or a
 * confirmation that posts RefreshGiftGuizuEvent. Selection is shared with LiveGiftSheet through
 * its static curGift and curView, and the setSelected override starts or stops four endless pulse
 * animators. When the window becomes visible, a naming label is shown for four seconds, then
 * shrunk and faded by a ValueAnimator and reset; onDetachedFromWindow cancels the animators and
 * the pending runnable.
 */
package com.global.live.ui.live.width

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.animation.PathInterpolatorCompat
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.thanZero
import com.global.base.json.live.GiftJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil
import com.global.base.utils.TypeFaceInstances
import com.global.base.utils.UIUtils
import com.global.live.event.ClickGiftEvent
import com.global.live.room.R
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.live.event.RefreshGiftGuizuEvent
import com.global.live.ui.live.event.RefreshWearEvent
import com.global.live.widget.GLAlertDialog
import com.xl.basic.coreutils.log.XLLog
import kotlinx.android.synthetic.main.item_gift.view.*
import org.greenrobot.eventbus.EventBus

class LiveGiftView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs) {

    /**
     * The gift this cell currently shows. The click handler, both dialogs, refreshCnt and the
     * naming-label code all read it, so they act on the last bound or set gift.
     */
    private var mGiftJson: GiftJson? = null
    /**
     * Position received through setData and forwarded in ClickGiftEvent for shop gifts and type 1
     * backpack entries; type 8 events are posted without it.
     */
    private var index: Int = 0
    /**
     * Read only by setData, so it must be set before setData for a shop gift to get the star
     * layout instead of the plain WebP image.
     */
    private var isStarGift: Boolean = false
    /**
     * Selects badge 1, 2 or 3 over a star gift, and any other value hides the badge. setData
     * overwrites it with 0 when ext_type is 1, and that 0 stays for later binds until setStarRank
     * is called again.
     */
    private var starRank: Int = 0

    init {
        // The synthetic view references used below, and in the animator property initializers,
        // resolve against this inflated layout, so inflation has to come first.
        inflate(context, R.layout.item_gift, this)

        if (Language2Util.isRtl()) {
            iv_naming_gift_bg.setImageResource(R.drawable.ic_name_gift_gift_view_rtl)
        } else {
            iv_naming_gift_bg.setImageResource(R.drawable.ic_name_gift_gift_view)
        }

        // Root taps are dispatched on backPackJson.type. Types 3 to 7 and 9 ask to wear or remove.
        // Type 1 and shop gifts (no backPackJson) post ClickGiftEvent with index. Type 8 posts
        // without index when can_send is true and otherwise asks through showGuizuDialog. Any
        // other type, such as -1, does nothing on a root tap.
        setOnClickListener {
            if (mGiftJson?.backPackJson != null && (mGiftJson?.backPackJson?.type == 3 || mGiftJson?.backPackJson?.type == 4 || mGiftJson?.backPackJson?.type == 5 || mGiftJson?.backPackJson?.type == 6 || mGiftJson?.backPackJson?.type == 7 || mGiftJson?.backPackJson?.type == 9)) {

                // A wear_status of 1 leads to the remove prompt with action "cancel"; any other
                // value, null included, leads to the wear prompt with action "wear".
                if (mGiftJson?.backPackJson?.privilege?.wear_status == 1) {
                    showWearDialog(
                        resources.getString(R.string.do_you_remove), "cancel"
                    )
                } else {
                    showWearDialog(
                        resources.getString(R.string.do_you_wear), "wear"
                    )
                }
            } else if (mGiftJson?.backPackJson?.type == 1) {
                EventBus.getDefault().post(
                    ClickGiftEvent(
                        this, mGiftJson, index
                    )
                )
            } else if (mGiftJson?.backPackJson?.type == 8) {
                if (mGiftJson?.backPackJson?.gift?.can_send == true) {
                    EventBus.getDefault().post(
                        ClickGiftEvent(
                            this, mGiftJson
                        )
                    )
                } else {
                    // The name falls back to an empty string when the backpack gift or its name is
                    // null.
                    showGuizuDialog("${mGiftJson?.backPackJson?.gift?.name ?: ""}")
                }
            } else if (mGiftJson?.backPackJson == null) {
                EventBus.getDefault().post(
                    ClickGiftEvent(
                        this, mGiftJson, index
                    )
                )
            }
        }
        // These buttons live in the type -1 layout. Each one posts a ClickGiftEvent carrying only
        // this view before opening the shop: the bag button passes 0 and the shop button passes 1.
        ll_backpack_bag.setOnClickListener {
            EventBus.getDefault().post(
                ClickGiftEvent(
                    this
                )
            )
            HiyaBase.openShopActivity(context, "room", 0)
        }
        ll_backpack_shop.setOnClickListener {
            EventBus.getDefault().post(ClickGiftEvent(this))
            HiyaBase.openShopActivity(context, "room", 1)
        }
        fl_share.filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#D5FFD7"), ColorUtils.parseColor("#D9D8FD"),
                ColorUtils.parseColor("#FFFBD9")
            )
        )
    }

    fun getMGiftJson(): GiftJson? {
        return mGiftJson
    }

    /**
     * Replaces the bound gift without touching any view, so the next click, dialog or
     * checkIsNameGift uses the new value while the screen still shows the old one.
     */
    fun setMGiftJson(mGiftJson: GiftJson?) {
        this.mGiftJson = mGiftJson
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so these run after
     * inflation and wiv_gift already exists. Each pulse scales from 1 down to 0.88 and back once
     * per second and repeats until cancelled; setSelected starts and cancels all four together.
     */
    private val animScaleX = ObjectAnimator.ofFloat(wiv_gift, "scaleX", 1f, 0.88f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
        duration = 1000
        repeatCount = ObjectAnimator.INFINITE
    }
    private val animScaleY = ObjectAnimator.ofFloat(wiv_gift, "scaleY", 1f, 0.88f, 1f).apply {
        interpolator = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
        duration = 1000
        repeatCount = ObjectAnimator.INFINITE
    }

    fun getAnimScaleX(): ObjectAnimator {
        return animScaleX
    }

    fun getAnimScaleY(): ObjectAnimator {
        return animScaleY
    }

    fun getAnimScaleStarX(): ObjectAnimator {
        return animScaleStarX
    }

    fun getAnimScaleStarY(): ObjectAnimator {
        return animScaleStarY
    }

    /**
     * The same one-second pulse, applied to fl_gift_star, runs alongside the wiv_gift pair
     * whenever the cell is selected.
     */
    private val animScaleStarX = ObjectAnimator.ofFloat(fl_gift_star, "scaleX", 1f, 0.88f, 1f)
        .apply {
            interpolator = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }
    private val animScaleStarY = ObjectAnimator.ofFloat(fl_gift_star, "scaleY", 1f, 0.88f, 1f)
        .apply {
            interpolator = PathInterpolatorCompat.create(0.48f, 0.04f, 0.52f, 0.96f)
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }

    fun isStarGift(): Boolean {
        return isStarGift
    }

    fun setStarGift(isStarGift: Boolean) {
        this.isStarGift = isStarGift
    }

    fun getStarRank(): Int {
        return starRank
    }

    fun setStarRank(starRank: Int) {
        this.starRank = starRank
    }

    fun getIndex(): Int {
        return index
    }

    fun setIndex(index: Int) {
        this.index = index
    }

    /**
     * Binds the cell. Selection is computed first by matching LiveGiftSheet.curGift on both id and
     * star_mid, so two gifts sharing an id but differing in star_mid are not both selected.
     * Assigning isSelected goes through the setSelected override, which starts or stops the pulse.
     */
    fun setData(giftJson: GiftJson, index: Int, curGift: GiftJson?) {
        if (giftJson.backPackJson != null) {
            // Backpack entries only change selection while LiveGiftSheet.isBag is true; otherwise
            // this cell keeps whatever selection it had before.
            if (LiveGiftSheet.isBag){
                isSelected =
                    LiveGiftSheet.curGift?.id == giftJson.backPackJson?.gift?.id && LiveGiftSheet.curGift?.star_mid == giftJson.backPackJson?.gift?.star_mid
            }
        } else {
            XLLog.d("viewpager_gift", "setdata--${giftJson.id} -- ${LiveGiftSheet.curGift?.id}")
            isSelected = LiveGiftSheet.curGift?.id == giftJson.id && LiveGiftSheet.curGift?.star_mid == giftJson.star_mid
        }


        if (isSelected) {
            XLLog.d("viewpager_gift", "selectIddddd--${LiveGiftSheet.curGift?.star_mid} -- ${giftJson.star_mid}")
        }
        if (isSelected) {
            LiveGiftSheet.curView = this
        }
        // Everything from here resets views that an earlier bind may have changed. Tip icons are
        // removed because setGiftType and criticalType only append, and setWebImage(null) clears
        // the old image before any new url is loaded.
        ll_tip_container.removeAllViews()
        this.mGiftJson = giftJson
        this.index = index

        iv_free.visibility = View.INVISIBLE
        fl_share.visibility = View.INVISIBLE
        tv_weared.visibility = View.INVISIBLE
        ll_price.visibility = View.INVISIBLE
        ll_backpack_gift.visibility = View.INVISIBLE
        tv_backpack_time.visibility = View.INVISIBLE
        gift_view.visibility = View.VISIBLE
        ll_backpack_view.visibility = View.INVISIBLE
        ll_backpack_gift_time.visibility = View.INVISIBLE
        tv_backpack_count.visibility = View.INVISIBLE
        fl_giftable.visibility = View.GONE
        setWebImage(null)
        // Backpack layout: wiv_gift is the image here, and the star layers and badge are hidden
        // whatever isStarGift says.
        if (giftJson.backPackJson != null) {
            fl_backpack.visibility = View.VISIBLE
            wiv_gift.visibility = View.VISIBLE
            wiv_gift_cover.visibility = View.GONE
            wiv_gift_star.visibility = View.GONE
            iv_gift_top.visibility = View.GONE
            when (giftJson.backPackJson?.type) {
                1 -> {
                    ll_backpack_gift.visibility = View.VISIBLE
                    tv_backpack_count.visibility = View.VISIBLE
                    // The tag records the url that setWebImage is expected to show; setWebImage
                    // compares against it to drop results that arrive late.
                    wiv_gift.tag = giftJson.backPackJson?.gift?.url
                    setWebImage(giftJson.backPackJson?.gift?.url)
                    tv_backpack_name.text = giftJson.backPackJson?.gift?.name
                    // Elvis binds tighter than >, so a null remain_cnt compares as 0. Counts above
                    // 999 show as 999+: 1500 shows 999+, while 999 shows 999.
                    tv_backpack_count.text = if (giftJson.backPackJson?.gift?.remain_cnt ?: 0 > 999) {
                        "999+"
                    } else {
                        "${giftJson.backPackJson?.gift?.remain_cnt}"
                    }
                    if (HiyaBase.isRtl_2()) {
                        tv_backpack_count.setBackgroundResource(R.drawable.bg_bag_gift_cnt_rtl)
                    } else {
                        tv_backpack_count.setBackgroundResource(R.drawable.bg_bag_gift_cnt)
                    }
                    setGiftType(giftJson.backPackJson?.gift)
                    // A null cost counts as 0, so backpack gifts without a cost also get the free
                    // badge; a tag_desc further down hides it again.
                    if (giftJson.backPackJson?.gift?.cost ?: 0L == 0L) {
                        iv_free.visibility = View.VISIBLE

                        if (Language2Util.isRtl()) {
                            iv_free.setImageResource(R.drawable.ic_free)
                        } else {
                            iv_free.setImageResource(R.drawable.ic_free)
                        }
                    }
                    // expire_duration is in seconds. Above one day it shows whole days plus one,
                    // so 90000 s gives 90000 / 86400 + 1 = 2 days. One day or less is truncated to
                    // hours, so 86400 s shows 24 hours and 3000 s shows 0 hours.
                    if (giftJson.backPackJson?.gift?.expire_duration.thanZero()) {
                        ll_backpack_gift_time.visibility = View.VISIBLE
                        if ((giftJson.backPackJson?.gift?.expire_duration ?: 0L) > 60 * 60 * 24) {
                            tv_backpack_gift_time.text = resources.getString(
                                R.string.days,
                                "${(giftJson.backPackJson?.gift?.expire_duration ?: 0L) / (60 * 60 * 24) + 1}"
                            )
                        } else {
                            tv_backpack_gift_time.text = "${(giftJson.backPackJson?.gift?.expire_duration
                                ?: 0L) / (60 * 60)} ${resources.getString(R.string.hours)}"
                        }
                    }
                }
                8 -> {
                    ll_backpack_gift.visibility = View.VISIBLE
                    tv_backpack_count.visibility = View.VISIBLE
                    wiv_gift.tag = giftJson.backPackJson?.gift?.url
                    setWebImage(giftJson.backPackJson?.gift?.url)
                    tv_backpack_name.text = giftJson.backPackJson?.gift?.name
                    tv_backpack_count.text =
                        StringBuilder().append("x").append("${giftJson.backPackJson?.gift?.remain_cnt}")
                            .toString()
                    tv_backpack_count.typeface =
                        TypeFaceInstances.getInstances().getTypeface(Typeface.BOLD)
                    // Type 8 uses the same day and hour rule as type 1.
                    if (giftJson.backPackJson?.gift?.expire_duration.thanZero()) {
                        ll_backpack_gift_time.visibility = View.VISIBLE
                        if ((giftJson.backPackJson?.gift?.expire_duration ?: 0L) > 60 * 60 * 24) {
                            tv_backpack_gift_time.text = resources.getString(
                                R.string.days,
                                "${(giftJson.backPackJson?.gift?.expire_duration ?: 0L) / (60 * 60 * 24) + 1}"
                            )
                        } else {
                            tv_backpack_gift_time.text = "${(giftJson.backPackJson?.gift?.expire_duration
                                ?: 0L) / (60 * 60)} ${resources.getString(R.string.hours)}"
                        }
                    }
                    // fl_giftable was hidden during the reset, so only type 8 entries whose
                    // can_send is true show it.
                    val equipable = giftJson.backPackJson?.gift?.can_send == true
                    if (equipable) {
                        fl_giftable.visibility = View.VISIBLE
                    }
                }
                // Types 3 to 7 show the remaining time of a privilege instead of a count, and use
                // backpack_icon as the image.
                3, 4, 5, 6, 7 -> {
                    tv_backpack_time.visibility = View.VISIBLE
                    wiv_gift.tag = giftJson.backPackJson?.privilege?.backpack_icon
                    setWebImage(giftJson.backPackJson?.privilege?.backpack_icon)

                    if ((giftJson.backPackJson?.privilege?.wear_status == 1)) {
                        tv_weared.visibility = View.VISIBLE
                    }
                    // expiry time (seconds) of the privilege matching the backpack type
                    val et = when (giftJson.backPackJson?.type) {
                        3 -> {
                            giftJson.backPackJson?.privilege?.vfx?.et?.toLong()
                        }
                        4 -> {
                            giftJson.backPackJson?.privilege?.avatar?.et?.toLong()
                        }
                        5 -> {
                            giftJson.backPackJson?.privilege?.profile?.et?.toLong()
                        }
                        6 -> {
                            giftJson.backPackJson?.privilege?.dmk_bubble?.et
                        }
                        else -> {
                            // Inside this branch the else can only be type 7. Types 3 to 5 convert
                            // et with toLong, while 6 and 7 use it as is; a null at any step falls
                            // back to 0, which shows Will_expire_soon.
                            giftJson.backPackJson?.privilege?.voice_print?.et
                        }
                    } ?: 0L
                    // et is compared in seconds against the clock, and the remaining time follows
                    // the expire_duration rule: an et 100000 s ahead shows 100000 / 86400 + 1 = 2
                    // days. An et at or before now shows Will_expire_soon.
                    if (et > System.currentTimeMillis() / 1000) {
                        val currentTime = et - System.currentTimeMillis() / 1000
                        if (currentTime > 60 * 60 * 24) {
                            tv_backpack_time.text = resources.getString(
                                R.string.days, "${currentTime / (60 * 60 * 24) + 1}"
                            )
                        } else {
                            tv_backpack_time.text =
                                "${currentTime / (60 * 60)} ${resources.getString(R.string.hours)}"
                        }
                    } else {
                        tv_backpack_time.text = resources.getString(R.string.Will_expire_soon)
                    }
                }
                // Type 9 follows the same expiry rule but reads on_mic_vfx.
                9 -> {
                    tv_backpack_time.visibility = View.VISIBLE
                    wiv_gift.tag = giftJson.backPackJson?.privilege?.backpack_icon
                    setWebImage(giftJson.backPackJson?.privilege?.backpack_icon)
                    if (giftJson.backPackJson?.privilege?.wear_status == 1) {
                        tv_weared.visibility = View.VISIBLE
                    }
                    val et = giftJson.backPackJson?.privilege?.let {
                        it.on_mic_vfx?.et
                    } ?: 0L
                    if (et > System.currentTimeMillis() / 1000) {
                        val currentTime = et - System.currentTimeMillis() / 1000
                        if (currentTime > 60 * 60 * 24) {
                            tv_backpack_time.text = resources.getString(
                                R.string.days, "${currentTime / (60 * 60 * 24) + 1}"
                            )
                        } else {
                            tv_backpack_time.text =
                                "${currentTime / (60 * 60)} ${resources.getString(R.string.hours)}"
                        }
                    } else {
                        tv_backpack_time.text = resources.getString(R.string.Will_expire_soon)
                    }
                }
                -1 -> {
                    // Type -1 replaces the gift area with ll_backpack_view. The cast picks the
                    // String overload, so the old image is cleared before the local drawable is
                    // set.
                    wiv_gift.setImageURI(null as String?)
                    wiv_gift.setImageResource(R.drawable.ic_live_backpack_shop)
                    ll_backpack_view.visibility = View.VISIBLE
                    gift_view.visibility = View.GONE
                }
            }
            // The share frame with the giver's avatar applies to any backpack type whose privilege
            // has a from_avatar passing isNNNEmpty, not only to privilege types.
            if (giftJson.backPackJson?.privilege?.from_avatar != null && isNNNEmpty(giftJson.backPackJson?.privilege?.from_avatar)) {
                av_share.setAvatar(giftJson.backPackJson?.privilege?.from_avatar)
                fl_share.visibility = View.VISIBLE
            } else {
                fl_share.visibility = View.INVISIBLE
            }
        } else {
            // Shop gift layout: name and price replace the backpack block.
            fl_backpack.visibility = View.INVISIBLE
            ll_price.visibility = View.VISIBLE
            tv_name.text = giftJson.name
            tv_price.text = giftJson.cost.toString()

            // Star gifts hide wiv_gift and load url circle-cropped into wiv_gift_star, with
            // thumb_url as the cover; wiv_gift's tag is not set on this path.
            if (isStarGift) {
                wiv_gift.visibility = View.INVISIBLE
                wiv_gift_cover.visibility = View.VISIBLE
                wiv_gift_star.visibility = View.VISIBLE
                wiv_gift_star.glideLoad(giftJson.url, null, CircleCrop())

                wiv_gift_cover.glideLoad(giftJson.thumb_url)

                // An ext_type of 1 forces the badge off and also clears starRank for later binds.
                if (giftJson.ext_type == 1) {
                    starRank = 0
                }

                when (starRank) {
                    1 -> {
                        iv_gift_top.visibility = View.VISIBLE
                        iv_gift_top.setImageResource(R.drawable.ic_habi_gift_star_1)
                    }
                    2 -> {
                        iv_gift_top.visibility = View.VISIBLE
                        iv_gift_top.setImageResource(R.drawable.ic_habi_gift_star_2)
                    }
                    3 -> {
                        iv_gift_top.visibility = View.VISIBLE
                        iv_gift_top.setImageResource(R.drawable.ic_habi_gift_star_3)
                    }
                    else -> {
                        iv_gift_top.visibility = View.GONE
                    }
                }
            } else {
                wiv_gift_cover.visibility = View.GONE
                iv_gift_top.visibility = View.GONE
                wiv_gift.visibility = View.VISIBLE
                wiv_gift_star.visibility = View.GONE
                wiv_gift.tag = giftJson.url
                setWebImage(giftJson.url)
            }

            // Shop gifts take their tip icons from themselves. Among backpack entries only type 1
            // gets icons, from its inner gift.
            setGiftType(giftJson)
        }

        // The gift's own tag_desc is applied first, then the backpack gift's tag_desc overrides
        // it. The else-if keeps the first result when only the outer text passes isNNNEmpty.
        // Whichever text is shown, the free badge is hidden.
        if (isNNNEmpty(giftJson.tag_desc)) {
            tv_gift_desc.visibility = View.VISIBLE
            tv_gift_desc.text = giftJson.tag_desc
            iv_free.visibility = View.INVISIBLE
        } else {
            tv_gift_desc.visibility = View.GONE
        }
        if (isNNNEmpty(giftJson.backPackJson?.gift?.tag_desc)) {
            tv_gift_desc.visibility = View.VISIBLE
            tv_gift_desc.text = giftJson.backPackJson?.gift?.tag_desc
            iv_free.visibility = View.INVISIBLE
        } else if (!isNNNEmpty(giftJson.tag_desc)) {
            tv_gift_desc.visibility = View.GONE
        }

    }

    /**
     * Loads url as WebP into wiv_gift. Callers set wiv_gift.tag to the same url first. A load that
     * finishes after the cell was rebound finds a different tag, and returning true tells Glide
     * the result is handled, so the stale drawable is never set. Failures return false and get
     * Glide's normal handling.
     */
    fun setWebImage(url: String?) {
        GlideLoader.loadWebP(
            wiv_gift,
            url,
            object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                // skip results that arrive after the view was rebound to another url
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable?>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    return wiv_gift.tag != url
                }
            })
    }

    /**
     * Appends the critical icon for blind-box gifts without clearing the container, so each call
     * adds one more icon until setData clears them.
     */
    fun criticalType() {
        if (mGiftJson?.blind_box == true) {
            addTipToContainer(R.drawable.ic_live_gift_critical)
        }
    }

    /**
     * Appends tip icons in a fixed order: sound, relation, blind box, weekly, special, lucky,
     * world badge, world, vip, ari. The sound check passes only for a non-null, non-empty sound. A
     * null gift adds nothing.
     */
    private fun setGiftType(gift: GiftJson?) {
        if (gift != null && gift.sound?.length != null && (if (gift.sound != null)
                gift.sound!!.length
            else
                0) > 0
        ) {
            addTipToContainer(R.drawable.ic_live_gift_video)
        }
        // relation_type 2 and 3 share the friend icon; other values add none.
        if (gift?.relation_type == 1) {
            addTipToContainer(R.drawable.ic_gift_cp)
        } else if (gift?.relation_type == 2) {
            addTipToContainer(R.drawable.ic_gift_friend)
        } else if (gift?.relation_type == 3) {
            addTipToContainer(R.drawable.ic_gift_friend)
        }

        if (gift?.blind_box == true) {
            addTipToContainer(R.drawable.ic_gift_box)
        }
        if (gift?.weekly_gift == true) {
            addTipToContainer(R.drawable.ic_gift_week_star)
        }
        if (gift?.special_gift == true) {
            addTipToContainer(R.drawable.ic_gift_special)
        }
        if (gift?.lucky == true) {
            addTipToContainer(R.drawable.ic_gift_luck)
        }
        if (gift?.world_gift == true) {
            addTipToContainer(R.drawable.ic_gift_world_badge)
        }

        // isChatView is an optional hook. When it is unset the cell counts as not in a chat view,
        // so the world icon is allowed.
        val isChatView = HiyaBase.isChatView?.invoke(context) ?: false
        if (!isChatView && gift?.world == true) {
            addTipToContainer(R.drawable.ic_live_gift_world)
        }
        // A vip-locked gift shows only the lock icon, even when vip_level is above zero.
        if (gift?.vip_lock == true) {
            addTipToContainer(R.drawable.ic_vip_gift_lock)
        } else if (gift?.vip_level.thanZero()) {
            addTipToContainer(R.drawable.ic_vip_gift_vip)
        }
        if (gift?.is_ari_gift == true) {
            addTipToContainer(R.drawable.ic_ari_gift)
        }
    }

    /**
     * Each icon gets wrap-content size and a 2 dp end margin, which falls on the left in
     * right-to-left layouts.
     */
    private fun addTipToContainer(res: Int) {
        ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = UIUtils.dpToPx(2f)
            }
            setImageResource(res)
            this@LiveGiftView.ll_tip_container.addView(this)
        }
    }

    /**
     * Updates the shown count. Type 1 stores cnt into remain_cnt and shows it as x plus the
     * number. Type 8 shows its existing remain_cnt again and ignores cnt. Other entries are left
     * unchanged.
     */
    fun refreshCnt(cnt: Int = 0) {
        if (mGiftJson?.backPackJson != null && mGiftJson?.backPackJson?.type == 1) {
            mGiftJson?.backPackJson?.gift?.remain_cnt = cnt
            tv_backpack_count.text =
                StringBuilder().append("x").append("${mGiftJson?.backPackJson?.gift?.remain_cnt}")
                    .toString()
        } else if (mGiftJson?.backPackJson != null && mGiftJson?.backPackJson?.type == 8) {
            tv_backpack_count.text =
                StringBuilder().append("x").append("${mGiftJson?.backPackJson?.gift?.remain_cnt}")
                    .toString()
        }
    }

    /**
     * Only confirm acts. It flips wear_status (1 becomes 0, anything else becomes 1), shows or
     * hides the worn label according to action rather than the new status, and posts
     * RefreshWearEvent with privilege_id, action and from_mid. Cancelling changes nothing.
     */
    fun showWearDialog(text: String, action: String) {

        val builder = GLAlertDialog.Builder(context)
        builder.setMessage(text).setCancel(R.string.no, null).setConfirm(R.string.yes) {
            if (mGiftJson?.backPackJson?.privilege?.wear_status == 1) {
                mGiftJson?.backPackJson?.privilege?.wear_status = 0
            } else {
                mGiftJson?.backPackJson?.privilege?.wear_status = 1
            }
            if ("wear" == action) {
                tv_weared.visibility = View.VISIBLE
            } else {
                tv_weared.visibility = View.INVISIBLE
            }
            EventBus.getDefault().post(
                RefreshWearEvent(
                    mGiftJson?.backPackJson?.privilege?.privilege_id,
                    action,
                    mGiftJson?.backPackJson?.privilege?.from_mid
                )
            )
        }.show()
    }

    /**
     * Confirming shows a success toast and posts RefreshGiftGuizuEvent with the backpack gift; no
     * local field or view changes here.
     */
    fun showGuizuDialog(text: String) {
        val builder = GLAlertDialog.Builder(context)
        builder.setMessage(
            resources.getString(
                R.string.Hiya_noble_card_activate, text
            )
        ).setCancel(R.string.cancel, null).setConfirm(R.string.Confirm) {
            ToastUtil.showLENGTH_SHORT(R.string.success)
            EventBus.getDefault().post(
                RefreshGiftGuizuEvent(
                    mGiftJson?.backPackJson?.gift
                )
            )
        }.show()
    }

    /**
     * True from the moment a naming label is shown until resetNameGift or detach; checkIsNameGift
     * reads it so the hide runnable is not posted twice.
     */
    private var isNameGiftAni = false

    fun isNameGiftAni(): Boolean {
        return isNameGiftAni
    }

    fun setNameGiftAni(isNameGiftAni: Boolean) {
        this.isNameGiftAni = isNameGiftAni
    }

    /**
     * Holds the shrink animator from the last nameGiftOutRun. Each run replaces it, and
     * onDetachedFromWindow cancels it.
     */
    private var va: ValueAnimator? = null

    fun getVa(): ValueAnimator? {
        return va
    }

    fun setVa(va: ValueAnimator?) {
        this.va = va
    }

    /**
     * Milliseconds the naming label stays before nameGiftOutRun starts.
     */
    private val nameGiftWaitTime = 4000L

    fun getNameGiftWaitTime(): Long {
        return nameGiftWaitTime
    }

    /**
     * Width of fl_name_gift captured when a shrink starts, which resetNameGift restores. It stays
     * 0 until the first run, so resetNameGift leaves the width alone before then.
     */
    private var maxWidth = 0

    fun getMaxWidth(): Int {
        return maxWidth
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    // shrinks the naming label to half its width while fading it out
    private val nameGiftOutRun: Runnable by lazy {
        // Alpha falls linearly as the width goes from maxWidth to maxWidth / 2. With maxWidth 200,
        // width 150 gives (300 - 200) / 200 = 0.5 and width 100 gives 0. The animation lasts 520
        // ms and ends in resetNameGift. Because the property is lazy, one Runnable instance serves
        // every post and removeCallbacks, so removal matches.
        Runnable {
            maxWidth = fl_name_gift.width
            va = ValueAnimator.ofInt(maxWidth, maxWidth / 2)
            va?.addUpdateListener {
                fl_name_gift.layoutParams.width = it.animatedValue as Int
                fl_name_gift.alpha = ((it.animatedValue as Int) * 2 - maxWidth).toFloat() / maxWidth
                fl_name_gift.requestLayout()
            }
            va?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    resetNameGift()
                }
            })
            va?.duration = 520
            va?.start()
        }
    }

    @JvmName("nameGiftOutRunnable")
    fun getNameGiftOutRun(): Runnable {
        return nameGiftOutRun
    }

    /**
     * The naming label is checked again each time the window becomes visible; isNameGiftAni stops
     * a label that is already counting down from being restarted.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            checkIsNameGift()
        }
    }

    /**
     * Undoes checkIsNameGift: hides the label, restores width and alpha, and shows tv_name again,
     * plus ll_backpack_gift for backpack gifts with naming_info. Clearing isNameGiftAni lets the
     * next visible window show the label again.
     */
    fun resetNameGift() {
        fl_name_gift.visibility = View.INVISIBLE
        if (maxWidth > 0) {
            fl_name_gift.layoutParams.width = maxWidth
        }
        fl_name_gift.alpha = 1f
        isNameGiftAni = false
        tv_name.visibility = View.VISIBLE
        if (mGiftJson?.backPackJson?.gift?.naming_info != null) {
            ll_backpack_gift.visibility = View.VISIBLE
        }
    }

    /**
     * Cases in order. A label still running for a gift that is no longer a naming gift is
     * cancelled and reset. A running label, or a gift that is not a naming gift, stops here.
     * Otherwise the label is filled from naming_info or the backpack gift's naming_info, and the
     * shrink is posted 4000 ms later. With no naming_info at either level, the label is hidden.
     */
    fun checkIsNameGift() {
        if (isNameGiftAni && !(mGiftJson?.naming_gift == true || mGiftJson?.backPackJson?.gift?.naming_gift == true)) {
            // removeCallbacks runs on the same view the runnable was posted to, so the pending
            // shrink is dropped.
            findViewById<FrameLayout>(R.id.fl_name_gift).removeCallbacks(nameGiftOutRun)
            resetNameGift()
            return
        }
        if (isNameGiftAni || (mGiftJson?.naming_gift == true || mGiftJson?.backPackJson?.gift?.naming_gift == true).not()) {
            return
        }
        if (mGiftJson?.naming_info != null) {
            isNameGiftAni = true
            findViewById<FrameLayout>(R.id.fl_name_gift).postDelayed(
                nameGiftOutRun, nameGiftWaitTime
            )
            av_name_gift.setAvatar(mGiftJson?.naming_info?.avatar)
            tv_name_gift_name.text = mGiftJson?.naming_info?.name
            fl_name_gift.visibility = View.VISIBLE
            tv_name.visibility = View.INVISIBLE
        } else if (mGiftJson?.backPackJson?.gift?.naming_info != null) {
            isNameGiftAni = true
            findViewById<FrameLayout>(R.id.fl_name_gift).postDelayed(
                nameGiftOutRun, nameGiftWaitTime
            )
            av_name_gift.setAvatar(mGiftJson?.backPackJson?.gift?.naming_info?.avatar)
            tv_name_gift_name.text = mGiftJson?.backPackJson?.gift?.naming_info?.name
            fl_name_gift.visibility = View.VISIBLE
            ll_backpack_gift.visibility = View.INVISIBLE
        } else {
            fl_name_gift.visibility = View.GONE
            if (mGiftJson?.backPackJson != null) {
                ll_backpack_gift.visibility = View.VISIBLE
            } else {
                tv_name.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Selecting an already selected cell returns early, so a running pulse is not restarted.
     * Deselecting cancels all four animators and sets scale back to 1, because cancel leaves a
     * view at its current animated scale.
     */
    override fun setSelected(selected: Boolean) {
        if (isSelected && selected) {
            return
        }
        if (selected) {
            view_bg.visibility = View.VISIBLE
            animScaleX.start()
            animScaleY.start()
            animScaleStarX.start()
            animScaleStarY.start()
        } else {
            view_bg.visibility = View.INVISIBLE
            animScaleX.cancel()
            animScaleY.cancel()
            wiv_gift.scaleX = 1f
            wiv_gift.scaleY = 1f
            animScaleStarX.cancel()
            animScaleStarY.cancel()
            fl_gift_star.scaleX = 1f
            fl_gift_star.scaleY = 1f
        }
        super.setSelected(selected)
    }

    /**
     * Cancels everything this cell started. Cancelling a running va also delivers onAnimationEnd,
     * which calls resetNameGift. Clearing isNameGiftAni lets a reattached cell show the label
     * again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animScaleX.cancel()
        animScaleY.cancel()
        animScaleStarX.cancel()
        animScaleStarY.cancel()
        findViewById<FrameLayout>(R.id.fl_name_gift).removeCallbacks(nameGiftOutRun)
        isNameGiftAni = false
        if (va != null) {
            va!!.cancel()
        }
    }
}
