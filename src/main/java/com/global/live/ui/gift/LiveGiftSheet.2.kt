package com.global.live.ui.gift

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.json.live.GiftJson
import com.global.base.json.live.LiveGiftBannerJson
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.event.ClickGiftEvent
import com.global.live.room.R
import com.global.live.ui.gift.view.LuckyGiftLayout
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.LiveGiftView
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.RtlEditText
import com.global.live.widget.WebImageView
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.sheet.BottomWrapSheet
import com.global.live.widget.user.AvatarView
import com.solvevio.util.AndroidPlatformUtil
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * curView and curGift live in the companion object, so the selected cell and gift are shared by
 * every instance of this sheet and stay set after it is dismissed.
 */
class LiveGiftSheet : BottomWrapSheet(), View.OnClickListener {

    private var bannerData: LiveGiftBannerJson? = null
    private var isFirstChargeShow = false
    private var from = ""
    private var banners: Map<Long, LiveGiftBannerJson>? = null

    private var sendGiftIndex = 0
    private var isFirstSelect = false

    companion object {
        /**
         * Only one gift cell is marked selected at a time; the previous one is cleared before the
         * new one is stored.
         */
        private var curView: LiveGiftView? = null
        private var curGift: GiftJson? = null
    }

    /**
     * Used only to recolour text without an underline; clicks do nothing.
     */
    inner class ColorSpan constructor(val color: Int) : ClickableSpan() {
        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            paint.isUnderlineText = false
            paint.color = color
        }

        override fun onClick(widget: View) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickGift(event: ClickGiftEvent) {
        // A click event with no gift closes the sheet instead of changing the selection.
        if (event.giftJson == null) {
            dismiss()
            return
        }
        curView?.isSelected = false
        curView = event.view
        if (curView != null) {
            curView?.isSelected = true
        }

        event.giftJson?.run {
            riseProgress(this)

            // Every tip, lucky and banner view is hidden first so that at most one of the branches
            // below shows its own tip; float_name wins over world_gift, which wins over lucky.
            findViewById<LuckyGiftLayout>(R.id.view_lucky_gift_layout).visibility = View.GONE
            hideAllLuckIcon()
            findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gift_tip_new).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gift_tip).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
            if (!float_name.isNullOrEmpty() && blind_box != true) {
                post {
                    findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_gift_tip).visibility = View.VISIBLE
                    if (!float_name.isNullOrEmpty()) {
                        // The name part is coloured by the span, e.g. "Rose" and "gift" give "Rose
                        // gift" with indices 0 to 4 coloured.
                        val stringText = float_name + "  " + desc
                        val spannableString = SpannableString(stringText)
                        spannableString.setSpan(
                            ColorSpan(resources.getColor(R.color.CC_4)), 0, float_name?.length ?: 0,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        findViewById<UrlSpanTextView>(R.id.tv_gift_tip_text).text = spannableString
                    } else {
                        findViewById<UrlSpanTextView>(R.id.tv_gift_tip_text).text = desc ?: ""
                    }
                    if (!jump_url.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more).visibility = View.GONE
                    }

                }
            } else if (world_gift == true) {
                post {
                    findViewById<FrameLayout>(R.id.fl_tip_content).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_gift_tip_new).visibility = View.VISIBLE
                    if (!jump_url.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more_new).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_gift_tip_more_new).visibility = View.GONE
                    }
                    findViewById<WebImageView>(R.id.wiv_tip_new).setImageURI(url)
                    findViewById<MarqueeTextView>(R.id.tv_gift_tip_text_new).text = desc
                }
            } else if (lucky == true) {
                showAllLuckMemberIcon()
                checkHaveLuckyMember()
                findViewById<LuckyGiftLayout>(R.id.view_lucky_gift_layout).setData(event.giftJson, liveUserJson)
                findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.GONE
                findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.GONE
            }
            if (backPackJson != null) {
                when {
                    // For type 1 the stored send index is one less than the event index; an index
                    // of -1 leaves sendGiftIndex unchanged.
                    backPackJson?.type == 1 -> {
                        curGift = backPackJson?.gift
                        // gift_type is overwritten on the gift object taken from backPackJson, not
                        // on a new copy made here.
                        curGift?.gift_type = -1
                        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
                        if (event.index != -1) sendGiftIndex = event.index - 1
                    }
                    backPackJson?.type == 8 -> {
                        curGift = backPackJson?.gift
                        curGift?.backPackJson = backPackJson
                        curGift?.gift_type = -1
                        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
                    }
                    else -> {
                        curGift = null
                    }
                }
            } else {
                curGift = event.giftJson
                if (event.index != -1) sendGiftIndex = event.index
            }
            // Must run after curGift is set, since it looks up the banner by gift id, and before
            // the first-charge check, which reads bannerData.
            setBanner()
            if (curGift?.naming_gift == true) {
                post {

                    findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_tag).text = curGift?.naming_tag
                    if (curGift?.naming_info != null) {
                        findViewById<FrameLayout>(R.id.fl_header).visibility = View.VISIBLE
                        findViewById<AvatarView>(R.id.av_header).setAvatar(curGift?.naming_info?.avatar)
                        findViewById<LinearLayout>(R.id.ll_mes_container).gravity = Gravity.START
                    } else {
                        findViewById<FrameLayout>(R.id.fl_header).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_mes_container).gravity = Gravity.CENTER
                    }
                }
            } else {


                // The == false checks fail when lucky or blind_box is null, so such gifts never
                // show the first-charge bar.
                if (isFirstChargeShow && curGift?.lucky == false && curGift?.blind_box == false && bannerData == null) {
                    val vipLevel = curGift?.vip_level ?: 0
                    if (vipLevel == 0) {
                        findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.VISIBLE
                        findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                    } else {
                        findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                        findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<FrameLayout>(R.id.fl_name_gift_bg).visibility = View.INVISIBLE
                    findViewById<ConstraintLayout>(R.id.ll_frist_charge).visibility = View.INVISIBLE
                }
            }

            checkIsVipOrAriGift()


            // Runs after checkIsVipOrAriGift so that backpack items of type 8 always end with
            // fl_ari hidden.
            if (backPackJson?.type == 8) {
                findViewById<FrameLayout>(R.id.fl_ari).visibility = (View.GONE)
            }
            setCntData()
            val params = hashMapOf<String, Any?>()
            params["gift_id"] = curGift?.id
            params["user_position"] = if (RoomInstance.instance.isInMic()) 1 else 0
            params["from"] = from
            liveEvent(context, "live_click", "presentboard_present", params)
        }
        // Recorded for every non-null click, including backpack types that cleared curGift.
        RoomInstance.instance.clickPage = findViewById<ViewPager2>(R.id.viewpager_gift).currentItem
        RoomInstance.instance.clickIndex = event.index
    }

    private fun setBanner() {
        bannerData = banners?.get(curGift?.id)
        if (bannerData != null) {
            findViewById<FrameLayout>(R.id.fl_banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.banner).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.banner).glideLoad(bannerData!!.cover, null, 0f, 0f, 0f, 0f)
            XLLog.d("setBanner", "${bannerData!!.cover}")
            // bannerData is read when the banner is clicked, so the link comes from the last
            // setBanner call rather than from when the listener was set.
            findViewById<FrameLayout>(R.id.fl_banner).setOnClickListener {
                // The search keyboard is hidden before the link is opened.
                AndroidPlatformUtil.hideSoftInput(getContext(), findViewById<RtlEditText>(R.id.et_search))
                HiyaBase.openActivityByUrl(context, bannerData!!.link)
            }
        } else {
            if (curGift?.blind_box == true) findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
            else findViewById<FrameLayout>(R.id.fl_banner).visibility = View.GONE
        }
    }

    fun setCntData() {
        post {
            // The count buttons are rebuilt on each call; the container is cleared first so old
            // gifts' counts do not stay.
            findViewById<LinearLayout>(R.id.ll_cnt_container).removeAllViews()
            curGift?.enable_send_cnts?.forEach { cnt ->
                val item =
                    LayoutInflater.from(context).inflate(R.layout.view_gift_cnt, null).apply {
                        findViewById<TextView>(R.id.tv_cnt).text = cnt.toString()
                        // The count is kept as the view tag.
                        tag = cnt
                    }
                val params =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, UIUtils.dpToPx(26f))
                item.setOnClickListener { setCount(cnt) }
                findViewById<LinearLayout>(R.id.ll_cnt_container).addView(item, params)
            }

            // A stored count (not -1) is reused only on the first selection after isFirstSelect is
            // set; every later call resets the count to 1.
            if (RoomInstance.instance.sendCount != -1 && isFirstSelect) {
                setCount(RoomInstance.instance.sendCount)
                isFirstSelect = false
            } else {
                setCount(1)
            }
        }
    }
}
