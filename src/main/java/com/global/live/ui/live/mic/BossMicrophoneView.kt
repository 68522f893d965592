/*
 * Shows the boss seat: the occupant's avatar and coin count, and, when the occupant changes to
 * another member, a timed takeover sequence. Assigning boss_seat_info drives everything: it either
 * updates the views directly or starts showBossAniRun, which posts further runnables on this
 * view's handler at fixed delays. The runnables run scale and translation animators and Lottie
 * layers from downloaded asset files. hideBossAni is the single teardown: it removes every pending
 * runnable, cancels all animators and layers, and clears isShowBossAni. The animators are built
 * lazily and reused.
 */
package com.global.live.ui.live.mic

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.BossSeatInfoJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.LottieUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.sheet.ThroneWaitingSheet
import kotlinx.android.synthetic.main.layout_boss_microphone.view.*

class BossMicrophoneView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneView(context, attrs, defStyleAttr) {
    // Status 1 keeps the view visible and anything else hides it. While a sequence is running, or
    // when asset files are missing, the setter returns before field = value, so the stored value
    // stays the previous one.
    var boss_seat_info: BossSeatInfoJson? = null
        set(value) {
            val temp = value?.status == 1
            if (temp) {
                visibility = View.VISIBLE
                if (value?.member != null) {
                    if (isShowBossAni) return
                    // The sequence needs a previous value with a different member id. For example,
                    // a previous id of 5 and a new id of 7 animates. A first assignment (field
                    // null), or the same member again, takes the direct branch below.
                    if (field != null && value.member?.id != field?.member?.id) {
                        val dcPath = DownloaderAssets.getFilePath(context as Activity, 10042)
                        val scPath = DownloaderAssets.getFilePath(context as Activity, 10043)

                        if (dcPath != null && scPath != null) {
                            isShowBossAni = true
                            tv_room_boss_seat_gold2.text = value.coins?.toString() ?: ""
                            tv_room_boss_seat_gold2.visibility = View.INVISIBLE
                            setTranslationObjectY2()

                            // Only a previous id above zero has an old occupant to animate out.
                            // Otherwise the out-animators are nulled, so the `?.start()` calls in
                            // showBossAniRun skip them and the old coin text stays hidden.
                            if ((field?.member?.id ?: 0) > 0) {
                                tv_room_boss_seat_gold1.visibility = View.VISIBLE
                                setTranslationObjectY1()
                                setAvaOutAnimator()
                            } else {
                                translationObjectY1 = null
                                avaOutAnimator = null
                                tv_room_boss_seat_gold1.visibility = View.INVISIBLE
                            }

                            // Even with zero delay the runnable runs on a later loop pass, after
                            // field = value below, so the runnables read the new seat info.
                            postDelayed(showBossAniRun, 0)
                        } else { //an animation file is missing: show the new boss directly and fetch the missing files
                            tv_room_boss_seat_gold1.visibility = View.VISIBLE
                            tv_room_boss_seat_gold1.text = value.coins?.toString() ?: ""
                            ll_room_boss_seat_gold.visibility = View.VISIBLE
                            avatarView?.visibility = View.VISIBLE
                            avatarView?.setAvatar(value.member)
                            // The downloads pass a null callback, so nothing replays here; the
                            // sequence becomes possible on a later member change.
                            if (dcPath == null) DownloaderAssets.download(
                                context as Activity,
                                10042,
                                null
                            )
                            if (scPath == null) DownloaderAssets.download(
                                context as Activity,
                                10043,
                                null
                            )
                            //the stored seat info stays unchanged here
                            return
                        }
                    } else {
                        ll_room_boss_seat_gold.visibility = View.VISIBLE
                        tv_room_boss_seat_gold1.visibility = View.VISIBLE
                        avatarView?.visibility = View.VISIBLE
                        tv_room_boss_seat_gold1.text = value.coins?.toString() ?: ""
                        avatarView?.setAvatar(value.member)
                    }
                } else { //case nobody
                    ll_room_boss_seat_gold.visibility = View.GONE
                    avatarView?.visibility = View.INVISIBLE
                    avatarView?.setAvatar(value?.member)
                    // Cancels any sequence in progress so its pending runnables cannot show an
                    // avatar for an empty seat.
                    hideBossAni()
                }
            } else { //leave seat
                visibility = View.GONE
                hideBossAni()
            }
            field = value
        }
    // Set true when a sequence starts and cleared only by hideBossAni, which
    // hideBossAniAnimatorRun calls at 2120 ms. While true, the setter ignores new members and
    // updateData leaves the avatar alone.
    var isShowBossAni = false
    val dp14f by lazy {
        UIUtils.dpToPxF(14f)
    }
    // Offsets are counted from this runnable: the coin texts slide at 0 ms and the first Lottie
    // layer starts at 80 ms. The second layer starts at 160, the avatar pops in at 920 and the
    // third layer at 1480. The reset comes at 2120 ms.
    val showBossAniRun by lazy {
        Runnable {
            translationObjectY1?.start()
            avaOutAnimator?.start()
            //三层动画
            ll_room_boss_seat_gold.visibility = View.VISIBLE
            tv_room_boss_seat_gold2.visibility = View.VISIBLE
            translationObjectY2?.start()
            postDelayed(showBossSCRun, 80)
            postDelayed(showBossSGRun, 160)

            //头像动画
            postDelayed(showAvaInAnimatorRun, 920)

            //蒂亚拉
            postDelayed(showBossDCRun, 1480)

            //先隐藏掉动画,换上头像
            postDelayed(hideBossAniAnimatorRun, 2120)
        }
    }

    //上层动画
    val showBossSCRun by lazy {
        Runnable {
            // The path is looked up again when the runnable runs; a null or empty path skips this
            // layer without stopping the rest.
            val sc = DownloaderAssets.getFilePath(context as Activity, 10043)
            if (!sc.isNullOrEmpty()) {
                boss_shangceng.visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(boss_shangceng, sc, true)
            }
        }
    }

    //蒂亚拉
    val showBossDCRun by lazy {
        Runnable {
            val dc = DownloaderAssets.getFilePath(context as Activity, 10042)
            if (!dc.isNullOrEmpty()) {
                boss_diceng.visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(boss_diceng, dc, true)
            }
        }
    }
    val showBossSGRun by lazy {
        Runnable {
            // The setter does not check this asset, so this layer alone can be missing while the
            // sequence plays.
            val sg = DownloaderAssets.getFilePath(context as Activity, 10044)
            if (!sg.isNullOrEmpty()) {
                boss_saoguang.visibility = View.VISIBLE
                LottieUtils.startLottieAnimation(boss_saoguang, sg, true)
            }
        }
    }

    //头像动画
    val showAvaInAnimatorRun by lazy {
        Runnable {
            // By 920 ms the 640 ms out-animation has shrunk the old avatar to scale 0, so the new
            // member is set before it scales back in.
            avatarView?.setAvatar(boss_seat_info?.member)
            setAvaInAnimator()
            avaInAnimator?.start()
        }
    }

    //停止动画
    val hideBossAniAnimatorRun by lazy {
        Runnable {
            // hideBossAni clears the flag first, so later setter calls and updateData behave
            // normally again. The lines after it then put the final coin and avatar state in
            // place.
            hideBossAni()
            if (boss_seat_info?.member != null) {
                ll_room_boss_seat_gold.visibility = View.VISIBLE
                tv_room_boss_seat_gold1.text = boss_seat_info?.coins?.toString() ?: ""
                tv_room_boss_seat_gold1.translationY = 0f
                tv_room_boss_seat_gold1.visibility = View.VISIBLE
                tv_room_boss_seat_gold2.visibility = View.INVISIBLE
            } else {
                ll_room_boss_seat_gold.visibility = View.GONE
            }
            avatarView?.visibility = View.VISIBLE
            avatarView?.setAvatar(boss_seat_info?.member)
        }
    }
    // These four animators are created on first need and reused. A null one is skipped by the
    // `?.start()` and `?.cancel()` calls.
    var translationObjectY1: ObjectAnimator? = null
    var translationObjectY2: ObjectAnimator? = null
    var avaOutAnimator: ObjectAnimator? = null //头像消失动画
    var avaInAnimator: ObjectAnimator? = null //头像进入动画
    override fun getLayoutResId(): Int {
        return R.layout.layout_boss_microphone
    }

    override fun videoAnimStart() {

    }

    override fun videoAnimStop() {
    }

    override fun updateData() {
        if (micJson == null) return
        checkShowMicVfc()
        if (avatarView?.visibility == View.VISIBLE) {
            // The avatar is refreshed only when the mic's member has the same id as the one
            // already shown and no sequence is running, so a mid-sequence avatar is not
            // overwritten.
            if (!isShowBossAni && (avatarView?.memberJson?.id == (micJson?.member)?.id)) {
                avatarView?.setAvatar(micJson?.member)
            }
            hideEmpty()
            // The mic-off icon reflects close_status only while the avatar is visible; value 1
            // shows it.
            if (micJson?.close_status == 1) {
                ivMicOff?.visibility = View.VISIBLE
            } else {
                ivMicOff?.visibility = View.INVISIBLE
            }
        }
        if (touziMsgJson != null) {
            showTouzi(touziMsgJson!!)
        }
    }

    override fun showEmpty() {
        // The mic-off icon is hidden before the base class shows the empty state.
        removeAnim()
        ivMicOff?.visibility = View.INVISIBLE
        super.showEmpty()
    }

    init {
        // The sheet opens only when FastClickUtils.isFastClick returns true.
        rl_boss.setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                ThroneWaitingSheet(context as Activity).showOption()
            }
        }
    }


    // Lifts the old coin text from 0 to -14 dp over 520 ms. Its target view is fixed, so building
    // it once is enough.
    fun setTranslationObjectY1() {
        if (translationObjectY1 == null) {
            translationObjectY1 = ObjectAnimator.ofFloat(
                tv_room_boss_seat_gold1,
                "translationY",
                0f,
                -dp14f
            ).setDuration(520)
        }
    }

    // Moves the new coin text up from 14 dp below to its rest position over 520 ms, in step with
    // the old text rising out.
    fun setTranslationObjectY2() {
        if (translationObjectY2 == null) {
            translationObjectY2 =
                ObjectAnimator.ofFloat(tv_room_boss_seat_gold2, "translationY", dp14f, 0f)
                    .setDuration(520)
            translationObjectY2?.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // Hands the new value back to gold1 at rest and hides gold2. The Android animator
                // also calls onAnimationEnd after cancel(), so hideBossAni reaches this reset too.
                override fun onAnimationEnd(animation: Animator) {
                    tv_room_boss_seat_gold1.text = boss_seat_info?.coins?.toString() ?: ""
                    tv_room_boss_seat_gold1.translationY = 0f
                    tv_room_boss_seat_gold1.visibility = View.VISIBLE
                    tv_room_boss_seat_gold2.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
        }
    }

    fun setAvaOutAnimator() {
        if (avaOutAnimator == null) {
            // Shrinks the avatar from full size to nothing over 640 ms, leaving it at scale 0
            // until the in-animation or hideBossAni resets it.
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)
            avaOutAnimator =
                ObjectAnimator.ofPropertyValuesHolder(avatarView, scaleX, scaleY)
                    .setDuration(640)
        }
    }

    fun setAvaInAnimator() {
        if (avaInAnimator == null) {
            // The seven keyframes are spread evenly over 1040 ms, about 173 ms per step: the
            // avatar grows past full size to 1.53, then settles through 1.25, 0.97 and 1.05 to 1.
            val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 0.765f, 1.53f, 1.25f, 0.97f, 1.05f, 1f)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 0.765f, 1.53f, 1.25f, 0.97f, 1.05f, 1f)
            avaInAnimator =
                ObjectAnimator.ofPropertyValuesHolder(avatarView, scaleX, scaleY)
                    .setDuration(1040)
        }
    }

    fun hideBossAni() {
        isShowBossAni = false
        // Referencing the lazy runnables here creates them if needed; removeCallbacks drops only
        // posts made through this view.
        removeCallbacks(showBossAniRun)
        removeCallbacks(showBossSCRun)
        removeCallbacks(showBossDCRun)
        removeCallbacks(showBossSGRun)
        removeCallbacks(showAvaInAnimatorRun)
        removeCallbacks(hideBossAniAnimatorRun)
        translationObjectY1?.cancel()
        translationObjectY2?.cancel()
        avaOutAnimator?.cancel()
        avaInAnimator?.cancel()
        // Cancelling leaves the avatar at whatever scale it had reached, so it is restored to full
        // size explicitly.
        avatarView?.scaleX = 1f
        avatarView?.scaleY = 1f
        boss_shangceng.visibility = View.GONE
        boss_saoguang.visibility = View.GONE
        boss_diceng.visibility = View.GONE

        boss_shangceng.cancelAnimation()
        boss_saoguang.cancelAnimation()
        boss_diceng.cancelAnimation()
    }
}
