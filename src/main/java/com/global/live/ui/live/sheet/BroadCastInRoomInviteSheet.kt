/*
 * Shows a non-cancellable invitation card for a live room, filled from a
 * BroadCastInRoomInviteJson, with a Go button that counts down and closes the card on its own. The
 * init block binds the views, builds the tag chips, logs a show event and starts the avatar
 * animation. Attaching to the window starts the countdown, which re-posts the shared runnable
 * every second through updateTime. Tapping Go or the card opens the room and logs a click. The
 * close icon, the timer and the layout's own dismiss callback all go through the overridden
 * dismiss, which cancels the runnable and stops the animation before closing.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.global.base.json.live.BroadCastInRoomInviteJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.utils.OpenRoomUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StrokeUpConstraintLayout
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView
import org.libpag.PAGFile

class BroadCastInRoomInviteSheet(activity: Activity, val data: BroadCastInRoomInviteJson) : BaseParentSheet(activity),
        View.OnClickListener {
    var mAlphaInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_in)
    var mAlphaOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.top_dialog_out)

    val dp9 by lazy { UIUtils.dpToPx(9f) }
    val dp5 by lazy { UIUtils.dpToPx(5f) }
    val dp20 by lazy { UIUtils.dpToPx(20f) }

    /**
     * Seconds shown on the Go button; updateTime lowers it by one per tick, and when it is already
     * 1 it dismisses instead of lowering it.
     */
    var time = 5

    /**
     * Shared by onAttachedToWindow, updateTime and dismiss, so removeCallbacks in dismiss cancels
     * whichever tick is pending.
     */
    val runnable = Runnable {
        updateTime()
    }

    init {
        isCancelable = false
        findViewById<ImageView>(R.id.iv_sheet_close).apply { setOnClickListener(this@BroadCastInRoomInviteSheet) }
        findViewById<FilletTextView>(R.id.tv_sheet_go).setOnClickListener(this)
        findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog)?.setOnClickListener(this)
        // Lets the layout close the sheet itself; the lambda routes through the overridden
        // dismiss, so the timer and animation are stopped on this path too.
        findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog)?.dismiss = { dismiss() }

        findViewById<WebImageView>(R.id.iv_sheet_broad_cast_bg).setImageResource(R.drawable.ic_sheet_broad_cast_bg)
        findViewById<WebImageView>(R.id.iv_sheet_broad_cast_end).setImageURI(data.bg_img)
        findViewById<FakeBoldTextView>(R.id.tv_sheet_title).text = data.title ?: ""
        findViewById<AvatarView>(R.id.sheetAvatar).setAvatar(data.member?.avatar_urls)
        findViewById<FakeBoldTextView>(R.id.tv_sheet_name).text = data.member?.name ?: ""
        findViewById<UserGenderAndVipLayout>(R.id.sheetUserGenderAndVipLayout).setGender(data.member)
        findViewById<UserGenderAndVipLayout>(R.id.sheetUserGenderAndVipLayout).updateView()
        // When there are fewer than two impressions, a joined-days chip is put first; with a null
        // list and null joined_days the row shows just that chip, with 0 days.
        val impressions = data.impressions ?: arrayListOf()
        if (impressions.size < 2) impressions.add(0, context.getString(R.string.Joined_for_days, (data.joined_days
                        ?: 0).toString()))
        // Cleared before adding, so the row holds only chips built from this data.
        findViewById<LinearLayout>(R.id.ll_user_tag).removeAllViews()
        impressions.forEachIndexed { i, s ->
            if (i == 2) return@forEachIndexed
            val tvTag = FilletTextView(activity)
            // Each chip is capped at half the screen width minus 20dp, and longer text ends in an
            // ellipsis; for example, a 1080px screen at 3x density gives (1080 - 60) / 2 = 510px.
            tvTag.maxWidth = (UIUtils.getScreenWidth() - dp20) / 2
            tvTag.maxLines = 1
            tvTag.ellipsize = TextUtils.TruncateAt.END
            tvTag.textSize = 12f
            tvTag.filletViewModel.setFillColor(ContextCompat.getColor(activity, R.color.live_white_20))
            tvTag.filletViewModel.radiusMatch = 1
            tvTag.setTextColor(ContextCompat.getColor(activity, R.color.CB))
            tvTag.setPadding(dp9, 0, dp9, 0)
            tvTag.gravity = Gravity.CENTER
            tvTag.text = s
            val height = UIUtils.dpToPx(22f)
            val linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
            linearLayoutParams.marginStart = dp5
            linearLayoutParams.marginEnd = dp5
            findViewById<LinearLayout>(R.id.ll_user_tag).addView(tvTag, linearLayoutParams)
        }

        // The label starts at Go (5s) before any tick; updateTime rewrites it in the same format.
        findViewById<FilletTextView>(R.id.tv_sheet_go).text = mActivity.getString(R.string.Go) + " ($time" + "s)"
        val map = hashMapOf<String, Any?>()
        map["user_o_mid"] = data.member?.id
        liveEvent(context, "show", "watching_invite_popup", map)
        findViewById<MyPAGView>(R.id.sheetLottieAnimation).setComposition(PAGFile.Load(context.assets, "anim/live/头像波纹动画.pag"))
        findViewById<MyPAGView>(R.id.sheetLottieAnimation).setRepeatCount(0)
        findViewById<MyPAGView>(R.id.sheetLottieAnimation).setScaleMode(1)
        findViewById<MyPAGView>(R.id.sheetLottieAnimation).play()
    }

    // Counts the Go button down once per second and dismisses the sheet when it reaches the end.
    fun updateTime() {
        // Trace: the first tick at 1.5s shows 4, then 3, 2 and 1 follow one second apart. The tick
        // at 5.5s finds 1 and dismisses without posting again, which ends the loop.
        if (time == 1) {
            // isDismiss keeps the timer from closing a sheet that has already been closed.
            if (!isDismiss) dismiss()
        } else {
            time -= 1
            findViewById<FilletTextView>(R.id.tv_sheet_go).text = mActivity.getString(R.string.Go) + " ($time" + "s)"
            postDelayed(runnable, 1000L)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_broad_cast_in_room_invite
    }

    /**
     * The flags and cleanup run before the animation check, so a repeated call during the out
     * animation still leaves the timer cancelled. When animate is set and a dialog exists,
     * performDismiss waits for the out animation to end; otherwise it runs at once.
     */
    override fun dismiss(animate: Boolean, mAnimationListener: Animation.AnimationListener?) {
        removeCallbacks(runnable)
        findViewById<MyPAGView>(R.id.sheetLottieAnimation).stop()
        isDismiss = true
        findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog).isDismiss = true
        if (animate && mSheetDialog != null) {
            // Returns early while an out animation is already playing, so the listener is not
            // replaced and performDismiss runs once.
            if (animationPerforming) {
                return
            }
            onSheetDismissListener?.startDismiss()

            mAlphaOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // animationPerforming is set at start and cleared at end, which brackets the
                    // window in which further calls return early.
                    animationPerforming = true
                    mAnimationListener?.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation) {
                    animationPerforming = false
                    performDismiss()
                    mAnimationListener?.onAnimationEnd(animation)
                }

                override fun onAnimationRepeat(animation: Animation) {
                    mAnimationListener?.onAnimationRepeat(animation)
                }
            })
            findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog)?.startAnimation(mAlphaOutAnimation)
        } else {
            performDismiss()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first tick comes 1.5s after attaching; later ticks come 1s apart.
        postDelayed(runnable, 1500L)
    }

    override fun showOptionAnimation() {
        findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog)?.startAnimation(mAlphaInAnimation)
    }

    override fun onClick(v: View?) {
        // Clicks take effect only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(R.id.iv_sheet_close)) {
                dismiss()
            } else if (v == findViewById<FilletTextView>(R.id.tv_sheet_go) || v == findViewById<StrokeUpConstraintLayout>(R.id.layout_sheet_dialog)) {
                // Tapping Go or anywhere on the card opens the room. A missing room_id falls back
                // to 0 and a missing friend_from to an empty string, and the sheet closes from the
                // callback that OpenRoomUtils runs.
                OpenRoomUtils.openRoom(mActivity, data.room_id ?: 0L, data.friend_from ?: "") {
                    dismiss()
                }
                // The click event is logged right after the openRoom call, whether or not its
                // callback has run yet.
                val map = hashMapOf<String, Any?>()
                map["user_o_mid"] = data.member?.id
                liveEvent(context, "click", "watching_invite_popup", map)
            }
        }
    }


}
