package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.MsgJson
import com.global.base.json.live.TurntableInfoJson
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.game.turntable.TurntableCreateSheet
import com.global.live.ui.live.game.turntable.TurntableGameSheet
import com.global.live.ui.live.game.turntable.TurntableGameUtils
import com.global.live.ui.live.width.InputBulletView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.draw.DragViewUtil
import com.global.live.widget.pag.MyPAGView
import kotlin.math.roundToInt
import org.libpag.PAGFile

abstract class BaseLiveContentView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppBaseLiveContentView(context, attrs, defStyleAttr), View.OnClickListener,
    InputBulletView.OnActionListener, LiveAnnouncementView.OnSheetShowListener {
    //背景音乐
    private var fl_bgm: View? = null
    private var iv_bgm: MyPAGView? = null
    private var turntableGameSheet: TurntableGameSheet? = null
    private var turntableCreateSheet: TurntableCreateSheet? = null
    /**
     * Must be assigned before the sheet show and dismiss callbacks run.
     */
    private lateinit var inputBulletView: InputBulletView
    /**
     * Must be assigned before updateudioMixingState first shows music.
     */
    private lateinit var fl_drag: ViewGroup

    fun showTurntableGameSheet(isCreate: Boolean = false) {
        if (turntableGameSheet == null) {
            // Only one of the game and create sheets is kept open at a time.
            turntableCreateSheet?.dismiss()
            val sheetView = BaseParentSheet.getSheetView(
                context as Activity,
                R.id.id_sheet_turntable_game_victory
            )
            // Neither sheet opens while the victory sheet is still showing.
            if (sheetView != null && !sheetView.isDismiss) return
            if (isCreate) {
                turntableGameSheet = TurntableGameSheet(context as Activity).apply {
                    showInOption()
                }
            } else {
                RoomInstance.getInstance().turntableInfo?.apply {
                    // && binds tighter than ||. Status 0 or 2 always opens the sheet; status 3
                    // opens it only when showVictorySheet returns false.
                    if (status == 0
                        || status == 2
                        || status == 3 && !TurntableGameUtils.showVictorySheet(
                            context as Activity,
                            this
                        )
                    ) {
                        turntableGameSheet = TurntableGameSheet(context as Activity).apply {
                            showInOption()
                        }
                    }
                }
            }
            turntableGameSheet?.apply {
                setOnSheetShowCreateListener(object : TurntableGameSheet.OnSheetShowCreateListener {
                    override fun showCreateSheet() {
                        showTurntableCreateSheet()
                    }
                })
                setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                    override fun startDismiss() {}
                    override fun cancel() {}
                    override fun dismiss() {
                        // Clearing the reference lets a later call create a new sheet.
                        setTurntableGameSheet(null)
                    }
                })
            }
        }
    }

    fun updateudioMixingState(audioMixingState: Int) {
        val state = audioMixingState == 1
        // The indicator is hidden when audioMixingState is anything other than 1, and always in
        // sing rooms.
        if (!state || RoomInstance.getInstance().type == RoomInstance.TYPE_SING) {
            fl_bgm?.visibility = View.INVISIBLE
            iv_bgm?.stop()
        } else {
            // The music view is created the first time music starts playing
            if (fl_bgm == null) {
                fl_bgm = View.inflate(context, R.layout.layout_live_fl_bgm, null)
                iv_bgm = fl_bgm?.findViewById(R.id.iv_bgm)
                // It starts invisible so the visibility check below starts the animation on first
                // use.
                fl_bgm?.visibility = View.INVISIBLE
                fl_drag.addView(fl_bgm, FrameLayout.LayoutParams(-2, -2).apply {
                    topMargin = UIUtils.dpToPx(178f)
                })
                fl_bgm?.setOnClickListener(this)
                // Posted so dragging is attached after the view has been laid out.
                fl_bgm?.post { DragViewUtil.drag(fl_bgm!!, 150L) }
            }
            // The animation restarts only when the view turns visible, not on every repeated state
            // update.
            if (fl_bgm?.visibility != View.VISIBLE) {
                fl_bgm?.visibility = View.VISIBLE
                val file = PAGFile.Load(context.assets, "anim/live/bgm_music.pag")
                iv_bgm?.apply {
                    setComposition(file)
                    // In PAG a repeat count of 0 loops the animation forever.
                    setRepeatCount(0)
                    play()
                }
            }
        }
    }

    fun showTurntableCreateSheet() {
        // Only managers can open the create sheet, and only one instance is kept.
        if (turntableCreateSheet == null && RoomInstance.getInstance().isManager()) {
            val sheetView = BaseParentSheet.getSheetView(
                context as Activity,
                R.id.id_sheet_turntable_game_victory
            )
            if (sheetView != null && !sheetView.isDismiss) return
            turntableCreateSheet = TurntableCreateSheet(context as Activity).apply {
                showInOption()
            }
            turntableCreateSheet?.apply {
                setOnSheetDismissListener(object : BaseParentSheet.OnSheetDismissListener {
                    override fun startDismiss() {}
                    override fun cancel() {}
                    override fun dismiss() {
                        setTurntableCreateSheet(null)
                    }
                })
            }
        }
    }

    fun startAward() {
        // Outside status 3 any pending playback is cancelled and reset.
        if (RoomInstance.getInstance().turntableInfo?.status != 3) {
            removeCallbacks(showBulletRunnable)
            bulletTurntableIndex = 0
            bulletTurntableInfoJson = null
        } else if (bulletTurntableInfoJson == null
            && RoomInstance.getInstance().turntableInfo != null
            && RoomInstance.getInstance().turntableInfo?.status == 3
            && RoomInstance.getInstance().turntableUpdateTime > 0
        ) {
            // Snapshot of the room info. Playback keeps using it even if the room's info changes
            // later.
            bulletTurntableInfoJson = RoomInstance.getInstance().turntableInfo

            removeCallbacks(showBulletRunnable)
            bulletTurntableInfoJson?.apply {
                // Progress of the spin in ms. It is the server's elapsed time plus the local time
                // since turntableUpdateTime was recorded.
                val time = (elapsed_mil_sec ?: 0L) + System.currentTimeMillis() -
                        RoomInstance.getInstance().turntableUpdateTime
                // Playback is over once time has passed the countdown plus one animation per
                // loser, which is (join_users size - 2) animations. Nothing is scheduled then.
                if (time - TurntableGameUtils.countdownTime -
                    TurntableGameUtils.allAnimatorTime * ((join_users?.size ?: 0) - 2) >= 0
                ) {
                    bulletTurntableIndex = 0
                    bulletTurntableInfoJson = null
                } else if (time > TurntableGameUtils.countdownTime) {
                    // Mid-spin: wait for the end of the current animation slot. Example with
                    // countdownTime 3000, allAnimatorTime 2000 and time 8000: 5000 % 2000 = 1000,
                    // so the delay is 1000 and the index is round(6000 / 2000) - 1 = 2.
                    val delayMillis = TurntableGameUtils.allAnimatorTime - (time -
                            TurntableGameUtils.countdownTime) %
                            TurntableGameUtils.allAnimatorTime
                    bulletTurntableIndex = ((time -
                            TurntableGameUtils.countdownTime + delayMillis)
                            .toFloat() / TurntableGameUtils.allAnimatorTime).roundToInt() - 1
                    var dm = delayMillis
                    if (bulletTurntableIndex < 0) {
                        bulletTurntableIndex = 0
                        dm += TurntableGameUtils.allAnimatorTime
                    }
                    RoomHeartManager.getInstance().mHandler.postDelayed(showBulletRunnable, dm)
                } else {
                    bulletTurntableIndex = 0
                    // Still counting down: wait for the rest of the countdown plus one full
                    // animation.
                    val delayMillis = TurntableGameUtils.allAnimatorTime +
                            TurntableGameUtils.countdownTime - time
                    RoomHeartManager.getInstance().mHandler.postDelayed(showBulletRunnable, delayMillis)
                }
            }
        }
    }

    private var bulletTurntableIndex = 0
    private var bulletTurntableInfoJson: TurntableInfoJson? = null
    private val showBulletRunnable = Runnable { showBullet() }

    private fun showBullet() {
        // Drops any pending run, so only one playback step is queued at a time.
        removeCallbacks(showBulletRunnable)
        // Index 0 means there is no playback in progress.
        if (bulletTurntableIndex <= 0) return
        bulletTurntableInfoJson?.apply {
            if (status == 3) {
                val size = result?.lose_user?.size ?: 0
                // Past the last slot: post the final loser message, then reset.
                if (bulletTurntableIndex > size - 1) {
                    MsgJson().apply {
                        msg = context.getString(R.string.is_out_from_Funny_Roulette,
                            result?.lose_user!![size - 1].name
                        )
                        type = LiveAction.ACTION_SYSTEM_MSG
                    }.apply {
                        liveBulletView.addMsg(this)
                    }
                    bulletTurntableIndex = 0
                    bulletTurntableInfoJson = null
                } else if (bulletTurntableIndex == size - 1) {
                    if (turntableGameSheet == null) {
                        if (BaseParentSheet.getSheetView(
                                context as Activity,
                                R.id.id_sheet_turntable_game_victory
                            ) == null
                        ) {
                            if (result?.win_user != null) {
                                TurntableGameUtils.showVictorySheet(
                                    context as Activity, result?.win_user!!, rewards, mode
                                )
                            }
                        }
                    }
                    bulletTurntableIndex += 1
                    postDelayed(showBulletRunnable, TurntableGameUtils.victoryAnimatorTime)
                } else {
                    MsgJson().apply {
                        msg = context.getString(R.string.is_out_from_Funny_Roulette,
                            result?.lose_user!![bulletTurntableIndex].name
                        )
                        type = LiveAction.ACTION_SYSTEM_MSG
                    }.apply {
                        liveBulletView.addMsg(this)
                    }
                    bulletTurntableIndex += 1
                    // The step before the victory slot waits animatorTime + stayTime rather than a
                    // full allAnimatorTime.
                    if (bulletTurntableIndex == size - 1) {
                        postDelayed(
                            showBulletRunnable,
                            TurntableGameUtils.animatorTime +
                                    TurntableGameUtils.stayTime
                        )
                    } else {
                        postDelayed(showBulletRunnable, TurntableGameUtils.allAnimatorTime)
                    }
                }
            }
        }
    }

    //更新排行榜显示的状态
    fun updateScoreboardStatus(onNext: () -> Unit) {
        // Toggles the value: 1 becomes 0, and anything else, including null, becomes 1.
        val status =
            if (RoomInstance.getInstance().roomJson?.scoreboard_status == 1) 0 else 1
        roomApi
            .updateScoreboardStatus(roomDetailJson?.room_info?.room_id, status)
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .mainThread()
            .progressSubscribe({
                // The local status changes only after the request succeeds.
                RoomInstance.getInstance().roomJson?.scoreboard_status = status
                onNext()
            }, context)
    }

    override fun onSheetShow() {
        // Bullet input actions are ignored while an announcement sheet is showing.
        inputBulletView.setListener(null)
    }

    override fun onSheetDismiss() {
        inputBulletView.setListener(this)
    }
}
