/*
 * Shows a non-cancelable centered birthday card for a VIP member, filled from a
 * VipBirthdayGiftJson with greeting texts, avatar, MID, an image loaded from download_url and up
 * to two gift slots. The show-gift PAG animation plays first, and near its end the shake animation
 * starts. Tapping the click area plays the break animation, which clears the earlier animations
 * and reveals the star, while the opened-gift layout fades in 1240 ms later. The share button
 * swaps to a share panel whose save, post and share actions capture fcl_share into a bitmap, save
 * it to the gallery and act on the returned uri.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.ext.progressSubscribe
import com.global.base.home.VipBirthdayGiftView
import com.global.base.json.live.VipBirthdayGiftJson
import com.global.base.utils.CaptureUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelConstraintLayout
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView

import org.libpag.PAGView

import rx.android.schedulers.AndroidSchedulers

/**
 * data may be null, and every field read falls back to null or empty text; endCallback runs only
 * from the two close buttons.
 */
class VipBirthdayGiftSheet constructor(
    activity: Activity,
    data: VipBirthdayGiftJson?,
    val endCallback: (() -> Unit)? = null
) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Holds the latest fade-in made by showGift, replaced on each call.
     */
    var alphaAnimation: AlphaAnimation? = null

    init {
        // Back and outside presses do not dismiss the sheet, so leaving through the close buttons
        // is what triggers endCallback.
        isCancelable = false
        findViewById<MyPAGView>(R.id.pag_show_gift).addListener(object : PAGView.PAGViewListener {
            override fun onAnimationUpdate(p0: PAGView?) {
                // A null progress counts as 0.0. The isPlaying check keeps each update past 90%
                // from restarting a shake that is already running, and the shake starts from 5% of
                // its length.
                if ((p0?.progress ?: 0.0) > 0.9 && !findViewById<MyPAGView>(R.id.pag_shake).isPlaying) {
                    findViewById<MyPAGView>(R.id.pag_shake).visibility = View.VISIBLE
                    findViewById<MyPAGView>(R.id.pag_shake).setProgress(0.05)
                    findViewById<MyPAGView>(R.id.pag_shake).play()
                }
            }

            override fun onAnimationStart(p0: PAGView?) {}
            override fun onAnimationEnd(p0: PAGView?) {
                // Hiding the finished gift animation leaves the shake and the click area in view.
                findViewById<MyPAGView>(R.id.pag_show_gift).visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(p0: PAGView?) {
            }

            override fun onAnimationRepeat(p0: PAGView?) {
            }
        })
        findViewById<MyPAGView>(R.id.pag_break_gift).addListener(object : PAGView.PAGViewListener {
            override fun onAnimationUpdate(p0: PAGView?) {}
            override fun onAnimationStart(p0: PAGView?) {
                // Breaking the gift clears the shake, stops and hides the show-gift animation, and
                // hides the click area so it cannot start the break again.
                findViewById<MyPAGView>(R.id.pag_shake).visibility = View.INVISIBLE
                findViewById<MyPAGView>(R.id.pag_show_gift).stop()
                findViewById<MyPAGView>(R.id.pag_show_gift).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_click_area).visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(p0: PAGView?) {
                // The star appears only once the break animation has finished.
                findViewById<MyPAGView>(R.id.pag_star).visibility = View.VISIBLE
            }

            override fun onAnimationCancel(p0: PAGView?) {}
            override fun onAnimationRepeat(p0: PAGView?) {}
        })
        findViewById<FakeBoldTextView>(R.id.tv_topic).text =
            resources.getString(R.string.Hiya_vip_birthday_dear, data?.member?.name)
        // A missing day or count becomes empty text, and its colored span then has zero length.
        val day = data?.member?.day?.toString() ?: ""
        val times = data?.member?.birthday_times?.toString() ?: ""
        val string = resources.getString(R.string.Hiya_vip_birthday_together, day, times)
        // Each span colors the spot where its number was placed in the text, found by formatting
        // the same template with a marker in that number's slot.
        val dayStart = resources.getString(R.string.Hiya_vip_birthday_together, "\uE000", times).indexOf("\uE000")
        val timesStart = resources.getString(R.string.Hiya_vip_birthday_together, day, "\uE000").indexOf("\uE000")
        val str = SpannableString(string).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.CC_71)),
                dayStart,
                dayStart + day.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.CC_71)),
                timesStart,
                timesStart + times.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        findViewById<TextView>(R.id.tv_mes).text = str
        findViewById<AvatarView>(R.id.av_header).setAvatar(data?.member?.avatar)
        findViewById<FakeBoldTextView>(R.id.tv_member_name).text = data?.member?.name
        findViewById<FakeBoldTextView>(R.id.tv_mid).text = "MID: ${data?.member?.mid}"
        findViewById<ImageView>(R.id.iv_scan).glideLoad(data?.download_url)
        // gift_1 needs at least one gift and gift_2 needs two, so with one gift only gift_1 gets
        // data and gift_2 is set to null.
        if ((data?.gifts?.size ?: 0) > 0) findViewById<VipBirthdayGiftView>(R.id.gift_1)
            .setData(data?.gifts?.getOrNull(0)) else {
            findViewById<VipBirthdayGiftView>(R.id.gift_1).setData(null)
        }
        if ((data?.gifts?.size ?: 0) > 1) findViewById<VipBirthdayGiftView>(R.id.gift_2)
            .setData(data?.gifts?.getOrNull(1)) else {
            findViewById<VipBirthdayGiftView>(R.id.gift_2).setData(null)
        }
        setClick()
        // In right-to-left layouts the topic image is swapped for its mirrored resource.
        if (HiyaBase.isRtl_2) findViewById<ImageView>(R.id.iv_topic).setImageResource(R.drawable.ic_vip_birthday_share_topic_rtl)
    }

    override fun getLayoutResId() = R.layout.sheet_vip_birthday_gift

    /**
     * Every clickable view shares the single onClick handler below.
     */
    private fun setClick() {
        findViewById<View>(R.id.view_click_area).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_share).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_share).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_share_new).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_save).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.fl_share_friend).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            // v is compared against each view looked up by id, and a view that matches no branch
            // does nothing.
            when (v) {
                findViewById<ImageView>(R.id.iv_close), findViewById<ImageView>(R.id.iv_close_share) -> {
                    dismiss()
                    // The sheet is dismissed before the caller's callback runs.
                    endCallback?.invoke()
                }
                findViewById<FakeBoldTextView>(R.id.tv_share) -> {
                    // Opening the share panel hides the break, star and opened-gift views.
                    findViewById<MyPAGView>(R.id.pag_break_gift).visibility = View.INVISIBLE
                    findViewById<MyPAGView>(R.id.pag_star).visibility = View.INVISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_open_show_gift).visibility = View.INVISIBLE
                    findViewById<LinearLayout>(R.id.cl_share_view).visibility = View.VISIBLE
                }
                findViewById<View>(R.id.view_click_area) -> {
                    findViewById<MyPAGView>(R.id.pag_break_gift).visibility = View.VISIBLE
                    findViewById<MyPAGView>(R.id.pag_break_gift).play()
                    // The opened-gift layout fades in 1240 ms after the break animation starts.
                    findViewById<ConstraintLayout>(R.id.cl_open_show_gift).postDelayed(showRunnable, 1240)
                }
                findViewById<LinearLayout>(R.id.fl_save) -> {
                    saveToFile(0)
                }
                findViewById<LinearLayout>(R.id.fl_share_new) -> {
                    saveToFile(1)
                }
                findViewById<LinearLayout>(R.id.fl_share_friend) -> {
                    saveToFile(2)
                }
            }
        }
    }

    /**
     * One Runnable instance is reused for every delayed post of showGift.
     */
    val showRunnable = Runnable { showGift() }

    fun showGift() {
        // Each call builds a fresh fade from fully transparent to opaque over 400 ms.
        alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation?.duration = 400
        findViewById<ConstraintLayout>(R.id.cl_open_show_gift).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_open_show_gift).startAnimation(alphaAnimation)
    }

    // type: 0 = save only, 1 = open post creation, 2 = share to other apps
    fun saveToFile(type: Int) {
        // Captures the share card as a bitmap, and when the capture returns null nothing further
        // happens.
        val bitmap = CaptureUtils.captureView1(findViewById<FilletLabelConstraintLayout>(R.id.fcl_share))
        if (bitmap != null) {
            // Results are observed on the main thread because the success and failure handlers
            // show toasts and start activities.
            CaptureUtils.saveToGallery(context, bitmap).observeOn(AndroidSchedulers.mainThread())
                ?.progressSubscribe({ uri ->
                    when (type) {
                        0 -> ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Saved_successfully))
                        // If openPostCreateActivity is null, this branch does nothing.
                        1 -> HiyaBase.openPostCreateActivity?.invoke(context, uri)
                        2 -> share(uri)
                    }
                }, false, {
                    // On failure the loading indicator is closed and a centered failure toast is
                    // shown.
                    Loading.dismiss(context)
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                })
        }
    }

    fun share(uri: Uri) {
        try {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.type = "image/*"
            context.startActivity(Intent.createChooser(shareIntent, ""))
        } catch (e: Exception) {
            // sharing failures are ignored
        }
    }
}
