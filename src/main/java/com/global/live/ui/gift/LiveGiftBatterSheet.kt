/*
 * Shows a combo-send overlay for one gift request: each tap, or each 300 ms tick while held, sends
 * the stored request JSON through RoomLiveApi and advances an on-screen count built from digit
 * images. startCountdownAnim raises the count, loads a level-specific PAG ripple when the count
 * hits one of three thresholds, restarts the circle view's animator and pops the number. sendGift
 * allows one request in flight through isReturn and stops for good through isFailed, so holding
 * never stacks calls. dismiss posts a ComboShowGiftSheetEvent, reports the max count, clears the
 * circle's handlers, cancels animators and runnables via destroy, then plays the shrink-and-spin
 * exit before performDismiss.
 */
package com.global.live.ui.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.json.live.GiftJson
import com.global.base.json.live.SendGiftResult
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.event.ComboGiftEvent
import com.global.live.event.ComboShowGiftSheetEvent
import com.global.live.room.R
import com.global.live.room.utils.LiveUtils
import com.global.live.ui.gift.view.RoomGiftDoubleHitCircleView
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.StretchedRtlImageView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.pag.MyPAGView
import com.xl.basic.coreutils.log.XLLog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.libpag.PAGFile

/**
 * data is the send-gift request body reused unchanged for every send; it also supplies to_mids,
 * gift_id, is_bag and cnt.
 */
class LiveGiftBatterSheet constructor(activity: Activity, val data: JSONObject) : BaseParentSheet(activity) {
    val roomLiveApi = RoomLiveApi()

    var mAlphaInAnimation: Animation
    var mAlphaOutAnimation: Animation

    /**
     * Shared 167 ms duration for the count container's shrink and pop animations.
     */
    val animatorDuration = 167L
    /**
     * Lazily built shrink of the count container to zero; startCountdownAnim checks whether it is
     * running, or whether the container's scale is off 1, to decide which pop to play.
     */
    val hideCountAnimator: ObjectAnimator by lazy {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
        ObjectAnimator.ofPropertyValuesHolder(findViewById<LinearLayout>(R.id.ll_gift_batter_count), scaleX, scaleY)
            .apply {
                duration = animatorDuration
            }
    }
    /**
     * showNumAnimator is rebuilt on every count change; showCountAnimator is only read and
     * cancelled here, so the check in startCountdownAnim passes while it stays null.
     */
    var showNumAnimator: ObjectAnimator? = null
    var showCountAnimator: ObjectAnimator? = null

    /**
     * isReturn is false while a send request is pending; isFailed latches on the first non-1
     * status and blocks every later send.
     */
    var isReturn = true
    var isFailed = false
    var count: Int = 0
    /**
     * curLevel stores the last ripple level loaded, so hitting the same threshold again does not
     * reload the PAG file; curFrom picks the source string posted on dismiss.
     */
    var curLevel = 0
    var curFrom = ""
    val dp12 by lazy { UIUtils.dpToPx(12f) }
    /**
     * Entry: the sheet dialog scales from 0 through a 1.1 overshoot to 1 while rotating from -120
     * to 0 degrees over 167 ms.
     */
    val animatorStart: ObjectAnimator by lazy {
        val scaleX = PropertyValuesHolder.ofFloat(
            "scaleX",
            0f,
            0.275f,
            0.550f,
            0.835f,
            1.1f,
            1f
        )
        val scaleY = PropertyValuesHolder.ofFloat(
            "scaleY",
            0f,
            0.275f,
            0.550f,
            0.835f,
            1.1f,
            1f
        )
        val rotation =
            PropertyValuesHolder.ofFloat("rotation", -120f, 0f)

        ObjectAnimator.ofPropertyValuesHolder(
            mSheetDialog,
            scaleX,
            scaleY,
            rotation
        )
            .apply {
                duration = 167L
            }
    }
    /**
     * Exit: the exact reverse of animatorStart; dismiss adds a listener that calls performDismiss
     * when it ends.
     */
    val animatorStop: ObjectAnimator by lazy {
        val scaleX = PropertyValuesHolder.ofFloat(
            "scaleX",
            1f, 1.1f, 0.835f, 0.550f, 0.275f, 0f
        )
        val scaleY = PropertyValuesHolder.ofFloat(
            "scaleY",
            1f, 1.1f, 0.835f, 0.550f, 0.275f, 0f
        )
        val rotation =
            PropertyValuesHolder.ofFloat("rotation", 0f, -120f)
        ObjectAnimator.ofPropertyValuesHolder(
            mSheetDialog,
            scaleX,
            scaleY,
            rotation
        ).apply {
            duration = 167L
        }
    }
    var giftJson: GiftJson? = null
    /**
     * Default counts at which ripple levels 1, 2 and 3 begin; init may replace them from the combo
     * config.
     */
    var lv1Min = 10
    var lv2Min = 30
    var lv3Min = 50
    /**
     * Recipient reported on dismiss; it stays 0 unless the request names exactly one mid.
     */
    var curMid = 0L
    var animLevelScaleX: ObjectAnimator? = null
    var animLevelScaleY: ObjectAnimator? = null
    var animLevelAlpha: ObjectAnimator? = null
    /**
     * Host hooks: long-press start and stop, a tap that receives the count before it is raised,
     * and every send response whatever its status.
     */
    var onClickLongStart: (() -> Unit)? = null
    var onClickLongStop: (() -> Unit)? = null
    var onDoubleClick: ((Int) -> Unit)? = null
    var onSendGiftSuccess: ((SendGiftResult) -> Unit)? = null
    var isGiftSheetDismiss: Boolean = false

    init {
        mAlphaInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in2)
        mAlphaOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out2)

        // A tap sends one gift; onDoubleClick gets the old count because startCountdownAnim raises
        // it inside sendGift.
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClick {
            if (!isDismiss) {
                onDoubleClick?.invoke(count)
                sendGift()
            }
        }

        // Holding starts the repeating runnable after 100 ms; removing it first keeps only one
        // chain scheduled.
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClickLongStart {
            if (!isDismiss) {
                onClickLongStart?.invoke()
                removeCallbacks(runnable)
                postDelayed(runnable, 100)
            }
        }

        // Releasing only stops the chain; a request already pending still completes and updates
        // isReturn.
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClickLongStop {
            if (!isDismiss) {
                onClickLongStop?.invoke()
                removeCallbacks(runnable)
            }
        }

        // The circle view's end signal closes the sheet with the animated exit.
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnDoubleHitEnd {
            if (!isDismiss) {
                dismiss()
            }
        }
        // The level 1 ripple is loaded up front so the first sends have an effect before any
        // threshold is reached; hideEndLottieRunnable later hides and stops it.
        findViewById<MyPAGView>(R.id.iv_send_lottie).composition = PAGFile.Load(
            context.assets,
            "anim/live/1等级波纹.pag"
        )

        findViewById<MyPAGView>(R.id.iv_send_lottie).setRepeatCount(0)

        //获取本地配置设置不同连击的连击数键值
        LiveConfig.liveConfig.gift_combo_cfg?.run {
            // Indices 1 to 3 are read, so the list needs more than three entries; index 0 is
            // ignored, and a three-entry list keeps 10, 30 and 50.
            if (size > 3) {
                lv1Min = this[1]?.min ?: 10
                lv2Min = this[2]?.min ?: 30
                lv3Min = this[3]?.min ?: 50
            }
        }

        // A single recipient sets curMid; several recipients leave it 0.
        val to_mids = data.optJSONArray("to_mids")
        if (to_mids.length() == 1) {
            curMid = to_mids.optLong(0)
        }
    }

    fun startCountdownAnim(
        count: Int = this.count + 1,
        isStart: Boolean = false,
        duration: Long = 6000,
        result: SendGiftResult? = null
    ) {
        //连击框需要自适应完整展示数字
        if (count > 999 && this.count <= 999) {
            findViewById<LinearLayout>(R.id.ll_gift_batter_count).layoutParams.width =
                LinearLayout.LayoutParams.WRAP_CONTENT
            findViewById<LinearLayout>(R.id.ll_gift_batter_count).requestLayout()
        }
        this.count = count
        // The digit row is rebuilt from scratch on every call.
        findViewById<LinearLayout>(R.id.ll_gift_batter_num).removeAllViews()

        //加载不同连击数的特效
        if (count == lv1Min) {
            if (curLevel != 1) {
                findViewById<MyPAGView>(R.id.iv_send_lottie).composition = PAGFile.Load(
                    context.assets,
                    "anim/live/1等级波纹.pag"
                )
                findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).levelUp(1)
                curLevel = 1
            }
        } else if (count == lv2Min) {
            if (curLevel != 2) {
                findViewById<MyPAGView>(R.id.iv_send_lottie).composition = PAGFile.Load(
                    context.assets,
                    "anim/live/2等级波纹.pag"
                )
                findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).levelUp(2)
                curLevel = 2
            }
        } else if (count == lv3Min) {
            if (curLevel != 3) {
                findViewById<MyPAGView>(R.id.iv_send_lottie).composition = PAGFile.Load(
                    context.assets,
                    "anim/live/3等级波纹.pag"
                )
                findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).levelUp(3)
                curLevel = 3
            }
        }
        // getLevel reads this.count, already updated above, so a count of 30 passes level 2 to the
        // circle view.
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).startAnimator(
            duration,
            getLevel()
        )

        // isStart true skips the vibration for this increment.
        if (!isStart) {
            vibrate()
        }
        //点击发送时显示动画
        if (showCountAnimator?.isStarted != true) {
            val curScaleX = findViewById<LinearLayout>(R.id.ll_gift_batter_count).scaleX
            if (hideCountAnimator.isStarted || curScaleX != 1f) {
                hideCountAnimator.cancel()
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", curScaleX, 1.5f, 1f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", curScaleX, 1.5f, 1f)
                showNumAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_gift_batter_count),
                    scaleX,
                    scaleY
                )
                showNumAnimator?.duration = animatorDuration
                showNumAnimator?.start()
            } else {
                showNumAnimator?.cancel()
                val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f, 1.25f, 1f)
                val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f, 1.25f, 1f)
                showNumAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<LinearLayout>(R.id.ll_gift_batter_num),
                    scaleX,
                    scaleY
                )
                showNumAnimator?.duration = animatorDuration
                showNumAnimator?.start()
            }
        }

        findViewById<MyPAGView>(R.id.iv_send_lottie).visibility = View.VISIBLE
        findViewById<MyPAGView>(R.id.iv_send_lottie).play()

        //逐位添加连击数字图片
        if (count > 0) {
            count.toString().forEach {
                val iv = ImageView(mActivity)
                iv.setImageResource(LiveUtils.getImg(NumberUtils.parseInt(it.toString())))
                findViewById<LinearLayout>(R.id.ll_gift_batter_num)
                    .addView(iv, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ))
            }
        }

        // Re-posting the 840 ms timer means the ripple hides only after 840 ms with no further
        // increment.
        removeCallbacks(hideNumRunnable)
        removeCallbacks(hideEndLottieRunnable)
        postDelayed(hideEndLottieRunnable, 840)
    }

    //隐藏动画任务
    private val hideNumRunnable = Runnable {
        hideCountAnimator.start()
    }

    //隐藏连击停止动画
    private val hideEndLottieRunnable = Runnable {
        findViewById<MyPAGView>(R.id.iv_send_lottie).visibility = View.INVISIBLE
        findViewById<MyPAGView>(R.id.iv_send_lottie).stop()
    }

    //根据当前连击数计算波纹等级
    private fun getLevel(): Int {
        // With default thresholds: 9 gives 0, 10 gives 1, 49 gives 2, and 50 or more gives 3.
        return if (count >= lv3Min) 3 else if (count >= lv2Min) 2 else if (count >= lv1Min) 1 else 0
    }

    fun vibrate() {
        // A half-second vibration; on API 26 and later -1 is VibrationEffect.DEFAULT_AMPLITUDE.
        // Any exception is swallowed, so a missing service or permission only skips the vibration.
        try {
            val vibrator =
                context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            val canVibrator: Boolean = vibrator.hasVibrator()
            if (canVibrator) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(500, -1))
                } else {
                    vibrator.vibrate(500)
                }

            }
        } catch (e: Exception) {
        }
    }

    var isFirst = true

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        // The event is posted only once a send has been attempted (isFirst cleared); its source is
        // information_card when curFrom says so, otherwise batter.
        if (!isFirst) {
            XLLog.d("ComboShowGiftSheetEvent", "$curMid----$curFrom")
            if (curFrom == "information_card") {
                EventBus.getDefault().post(ComboShowGiftSheetEvent(false, curMid, curFrom))
            } else {
                EventBus.getDefault().post(ComboShowGiftSheetEvent(false, curMid, "batter"))
            }
        }
        // gift_number is count times cnt; for example 12 taps with cnt 5 reports 60.
        if (count > 1) { //连击大于1时，上报盘头关闭
            val map = hashMapOf<String, Any>(
                "max" to count,
                "gift_id" to data.optLong("gift_id"),
                "is_bag" to data.optInt("is_bag"),
                "gift_number" to count * data.optLong("cnt")
            )
            liveEvent(mActivity, "click", "combo_gift_max", map)
        }
        // isDismiss is set and the circle's handlers are cleared before the exit, so taps during
        // the animation do nothing; destroy then cancels everything before the count shrink
        // restarts.
        isDismiss = true
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClick(null)
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClickLongStart(null)
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnClickLongStop(null)
        findViewById<RoomGiftDoubleHitCircleView>(R.id.layout_sheet_dialog).setOnDoubleHitEnd(null)
        destroy()
        hideCountAnimator.start()
        if (animate && this.mSheetDialog != null) {
            // A dismiss that arrives while an animation is running is ignored here, although the
            // state above has already been torn down.
            if (animationPerforming) {
                return
            }
            onSheetDismissListener?.startDismiss()
            // performDismiss runs only when animatorStop finishes, and the caller's listener is
            // then told with a null animation.
            animatorStop.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    performDismiss()
                    listener?.onAnimationEnd(null)
                }
            })
            // 添加遮罩的消失动画
            val iv_gift_batter_masking =
                findViewById<StretchedRtlImageView>(R.id.iv_gift_batter_masking)
            iv_gift_batter_masking?.startAnimation(mAlphaOutAnimation)
            animatorStop.start()
        } else {
            performDismiss()
        }
    }

    /**
     * The dark mask fades in while the dialog spins into place.
     */
    override fun showOptionAnimation() {
        val iv_gift_batter_masking =
            findViewById<StretchedRtlImageView>(R.id.iv_gift_batter_masking)
        iv_gift_batter_masking?.startAnimation(mAlphaInAnimation)
        animatorStart.start()
    }

    /**
     * Stops the ripple and the number animations and their pending timers, but leaves the handlers
     * and the held-send chain alone.
     */
    fun cancelAnimator() {
        removeCallbacks(hideNumRunnable)
        removeCallbacks(hideEndLottieRunnable)
        findViewById<MyPAGView>(R.id.iv_send_lottie).stop()
        showNumAnimator?.cancel()
        hideCountAnimator.cancel()
    }

    /**
     * Also removes the held-send runnable, so no sends are scheduled after a dismiss or a detach.
     */
    fun destroy() {
        cancelAnimator()
        removeCallbacks(runnable)
        animatorStart.cancel()
        animatorStop.cancel()
        showCountAnimator?.cancel()
        animLevelScaleX?.cancel()
        animLevelScaleY?.cancel()
        animLevelAlpha?.cancel()
    }

    override fun onDetachedFromWindow() {
        destroy()
        super.onDetachedFromWindow()
    }

    /**
     * Re-posts itself every 300 ms while held; sendGift drops ticks while a request is pending, so
     * the real send rate is limited by response time.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            sendGift()
            postDelayed(this, 300)
        }
    }

    fun sendGift() {
        // ComboGiftEvent is posted on the first attempt, even if the sheet has already failed or a
        // request is pending.
        if (isFirst) {
            EventBus.getDefault().post(ComboGiftEvent())
            isFirst = false
        }
        if (isFailed) {
            return
        }
        if (!isReturn) {
            return
        }

        // The count goes up before the response arrives, so a rejected send still shows the higher
        // number.
        startCountdownAnim()
        isReturn = false
        roomLiveApi.sendGift(data).mainThread().compose(bindUntilEvent())
            .subscribe({ result ->
                isReturn = true
                // Any status other than 1 marks the sheet failed and closes it; status 2 offers a
                // recharge dialog that opens the wallet with a room or chat source tag depending
                // on the host; 3 and 4 show toasts.
                if (result.status != 1) {
                    isFailed = true
                    dismiss()
                }
                when (result.status) {
                    2 -> GLAlertDialog.Builder(context)
                        .setMessage(resources.getString(R.string.no_balance))
                        .setCancel(R.string.cancel)
                        .setConfirm(R.string.Recharge) { _ ->
                            if (context is BaseLiveRoomActivity) {
                                HiyaBase.openWallet(
                                    context,
                                    "room_gift_notenough",
                                    result.recharge_num)
                            } else if (HiyaBase.isChatActivity(context)) {
                                HiyaBase.openWallet(
                                    context,
                                    "chat_gift_notenough",
                                    result.recharge_num)
                            }
                        }.show()
                    3 -> {
                        ToastUtil.showLENGTH_LONG_CENTER(
                            R.string.Give_individual_gifts_The_gift_is_currently_unavailable
                        )
                    }
                    4 -> {
                        ToastUtil.showLENGTH_SHORT(
                            resources.getString(R.string.faild_send_backpack)
                        )
                    }
                }
                // Called for every response, including failed statuses.
                onSendGiftSuccess?.invoke(result)
            }, {
                // A request error only frees the gate without setting isFailed, so a held press
                // retries on the next tick.
                isReturn = true
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen closes the sheet at once, without the exit animation.
        if (!isDismiss) dismiss(false, null)
    }

    override fun performDismiss() {
        // The root content view is removed before the base class teardown runs.
        BaseParentSheet.removeRootContentView2(mActivity)
        super.performDismiss()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_gift_batter
    }
}
