/*
 * Renders one seat of a KTV room's microphone grid and turns taps on it into seat, profile and
 * seat-swap actions. initView must run first: it builds the stacked child views, and every later
 * method reaches them through safe calls, so before that they do nothing. The parent grid sets
 * parentView, micJson, songMid and the song-PK state, then calls updateData. updateData chooses
 * between an offline PK participant, an occupied seat and an empty seat. Its assignment to
 * pkSongMapJson runs updateMicIndex, which moves the view to its grid slot and fills in the seat
 * label. setKtvSwitchMic then lazily creates and toggles the seat-swap controls from parentView's
 * switchMicMid and isSwitchMic.
 */
package com.global.live.ui.live.mic

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.global.base.HiyaBase
import com.global.base.json.live.PkSongMapJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.RoomInit
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.sheet.JoinRoomMicSheet
import com.global.live.widget.fillet.FilletAutoResizeTextView
import com.global.live.widget.fillet.FilletImageView
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.fillet.RatioTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.pag.RatioPAGImageView
import com.global.live.widget.user.LiveAvatarView

import org.greenrobot.eventbus.EventBus
import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * ktv麦位
 */
class KTVMicrophoneView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppBaseMicrophoneView(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * The whole seat area reports to onClick. The swap controls created later also register this
     * view, so onClick tells the targets apart by comparing v.
     */
    init {
        setOnClickListener(this)
    }

    /**
     * Holds the pixel sizes and colours set by initView. The views created lazily in updateData,
     * updateMicIndex and setKtvSwitchMic are only built while this is non-null.
     */
    var microphoneConfig: MicrophoneConfig? = null
    var tv_scoreboard: FilletLabelTextView? = null
    var nick_container: MicrophoneNickContainer2? = null
    var localPosText: TextView? = null
    var avatarCoverView: FilletTextView? = null

    /**
     * Shared state for every seat comes from here: pk_song_info, switchMicMid, isSwitchMic, the
     * slot position table arrayP and the offsets sw2, sw4, sw32 and sw36. This class reads that
     * state but never assigns parentView.
     */
    var parentView: KTVMicrophoneParentView? = null
    /**
     * FrameLayout draws later children on top, so the order of addView calls sets the z-order. The
     * voice ring is at the bottom, then the cover ring, the avatar, the placeholders, the frame,
     * the labels, the animations, the nickname and the position text, with the mic-off icon on
     * top.
     */
    fun initView(config: MicrophoneConfig) {
        this.microphoneConfig = config
        // Fields that are assigned here but not declared in this class, such as ivLottieVoice,
        // avatarView and ivEmpty, belong to AppBaseMicrophoneView. This square has no top margin,
        // so it covers the top of the seat.
        ivLottieVoice = PAGImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(config.microphoneWidth, config.microphoneWidth).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            visibility = View.INVISIBLE
            addView(this)
        }
        // The circle grows by dp4 while its top moves up by dp2, so when dp4 is twice dp2 its 2dp
        // stroke rings the placeholder evenly. For example, emptyWidth 50 gives a 54-wide ring.
        // videoAnimStart and videoAnimStop only change the colour of this stroke.
        avatarCoverView = FilletTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                config.emptyWidth + config.dp4,
                config.emptyWidth + config.dp4
            ).apply {
                topMargin = config.emptyTop - config.dp2
                gravity = Gravity.CENTER_HORIZONTAL
            }
            filletViewModel.apply {
                radiusMatch = 1
                radiusWidth = UIUtils.dpToPxF(2f)
                strokeColor = config.live_white_30
            }
            addView(this)
        }
        avatarView = LiveAvatarView(context).apply {
            layoutParams = FrameLayout.LayoutParams(config.avatarWidth, config.avatarWidth).apply {
                topMargin = config.avatarTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        addView(avatarView)
        // Same box as ivEmpty but with a stroke. Only updateData's offline-participant branch
        // shows it.
        iv_offline_empty = FilletImageView(context).apply {
            filletViewModel.apply {
                fillColor = config.live_black_30
                strokeColor = config.live_white_30
                radiusWidth = config.dp2.toFloat()
                radiusMatch = 1
            }
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(config.emptyWidth, config.emptyWidth).apply {
                topMargin = config.emptyTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(this)
        }
        // Plain translucent circle with no stroke, in the same position as iv_offline_empty. It
        // starts GONE.
        ivEmpty = FilletImageView(context).apply {
            filletViewModel.apply {
                fillColor = config.live_black_30
                radiusMatch = 1
            }
            visibility = View.GONE
            layoutParams = FrameLayout.LayoutParams(config.emptyWidth, config.emptyWidth).apply {
                topMargin = config.emptyTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(this)
        }
        // Decoration layer over the avatar, sized by avatarCoverWidth rather than avatarWidth.
        wivAvatarExt = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                config.avatarCoverWidth,
                config.avatarCoverWidth
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = config.avatarCoverTop
            }
            visibility = View.INVISIBLE
            addView(this)
        }
        // Pill with fixed height dp16 whose width wraps the score text. updateData shows it only
        // when the room scoreboard is on, and it then takes priority over the host label and the
        // song icon.
        tv_scoreboard = FilletLabelTextView(context).apply {
            visibility = View.INVISIBLE
            gravity = Gravity.CENTER
            setMaxLines(1)
            isSelected = true
            filletViewModel.apply {
                radiusMatch = 2
                radius = UIUtils.dpToPx(4f)
                colors = config.broadColors
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
            setTextColor(ContextCompat.getColor(context, R.color.CT_1))
            setPadding(UIUtils.dpToPx(8f), 0, UIUtils.dpToPx(8f), 0)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, config.dp16).apply {
                topMargin = config.scoreboardTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(this)
        }
        // Fixed "Host" pill with a two-colour gradient. Only seat pos 1 ever turns it visible, and
        // only when neither the scoreboard nor the song icon is showing.
        tv_mic_host = FilletLabelTextView(context).apply {
            setText(R.string.Host)
            setMaxLines(1)
            setPaddingRelative(config.dp6, 0, config.dp6, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
            setTextColor(Color.WHITE)
            isSelected = true
            visibility = View.INVISIBLE
            filletViewModel.apply {
                lableMatch = 2
                radiusMatch = 1
                colors = intArrayOf(config.F23DBF, config.F26184)
            }
            addView(
                this, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, config.dp16
                ).apply {
                    topMargin = config.micHostTop
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            )
        }
        // Static marker shown on the seat whose member id equals songMid.
        iv_live_mic_song = ImageView(context).apply {
            setImageResource(R.drawable.ic_live_mic_song)
            visibility = View.INVISIBLE
            addView(this, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = config.liveMicSong
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }
        // libpag treats a repeat count of 0 as looping until stop() is called. The view has no
        // gravity or margin, so it spans the full seat width from the top-left corner.
        lottieMicSong = MyPAGView(context).apply {
            visibility = View.INVISIBLE
            setRepeatCount(0)
            addView(this, FrameLayout.LayoutParams(config.width, config.lottieMicSongHeight))
        }
        // emojiView and luckGiftGetAni share the same box, so the gift animation plays exactly
        // over the emoji area.
        emojiView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                config.emojiViewWidth, config.emojiViewWidth
            ).apply {
                topMargin = config.emojiViewTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(this)
        }
        // Same square as ivLottieVoice, starting invisible.
        ivUpMic = RatioPAGImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(config.microphoneWidth, config.microphoneWidth).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            visibility = View.INVISIBLE
            addView(this)
        }
        // A repeat count of 1 plays the gift animation once.
        luckGiftGetAni = PAGImageView(context).apply {
            setRepeatCount(1)
            visibility = View.INVISIBLE
            layoutParams = FrameLayout.LayoutParams(config.emojiViewWidth, config.emojiViewWidth).apply {
                topMargin = config.emojiViewTop
                gravity = Gravity.CENTER_HORIZONTAL
            }
            addView(this)
        }
        // Spans the seat width minus dp2 on each side, below the avatar at nickTop.
        nick_container = MicrophoneNickContainer2(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, config.dp18).apply {
                topMargin = config.nickTop
                marginStart = config.dp2
                marginEnd = config.dp2
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        addView(nick_container)
        // Shows the seat label of an empty seat. textSize is given in sp here, unlike the other
        // labels, which use pixel sizes.
        localPosText = TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
                .apply {
                    topMargin = config.ktvPositionTop
                    marginStart = config.dp2
                    marginEnd = config.dp2
                    gravity = Gravity.CENTER_HORIZONTAL
                }
            addView(this)
            textSize = 10f
            setTextColor(ContextCompat.getColor(context, R.color.live_white))
        }
        // Pinned to the left edge. updateMicIndex may shift it by sw36, and updateData shows it
        // when close_status is 1.
        ivMicOff = ImageView(context).apply {
            setImageResource(R.drawable.ic_live_mic_god_mike_off)
            addView(this, FrameLayout.LayoutParams(config.micOffWidth, config.micOffWidth).apply {
                topMargin = config.micOffTop
                gravity = Gravity.LEFT
            })
        }
    }

    /**
     * A blocked seat shows the lock icon, and any other empty seat shows the seat icon. For seats
     * other than pos 1, the label is micJson.empty as computed by updateMicIndex, falling back to
     * the raw pos. For example, pos 3 with no empty value shows "3". super.showEmpty runs last,
     * after these children are set.
     */
    override fun showEmpty() {
        if (micJson?.is_blocked == true) {
            setImageResource(R.drawable.ic_live_mic_lock)
        } else {
            setImageResource(R.drawable.ic_live_mic_god_seat)
        }
        removeAnim()
        localPosText?.visibility = View.VISIBLE
        if (micJson?.pos != 1) {
            localPosText?.text = micJson?.empty ?: micJson?.pos.toString()
        }
        nick_container?.visibility = View.INVISIBLE
        super.showEmpty()
    }

    /**
     * Returns the cover ring to the dim 30%-white stroke that initView set up.
     */
    override fun videoAnimStop() {
        avatarCoverView?.filletViewModel?.strokeColor =
            ContextCompat.getColor(context, R.color.live_white_30)
    }

    /**
     * Brightens the cover ring to full white while the video animation runs.
     */
    override fun videoAnimStart() {
        avatarCoverView?.filletViewModel?.strokeColor = ContextCompat.getColor(context, R.color.live_white)
    }

    override fun onClick(v: View?) {
        // Work continues only when isFastClick() returns true, so this check decides which taps
        // are dropped.
        if (!FastClickUtils.isFastClick()) return
        // The swap icon exists only on the user's own seat. While a swap request is pending
        // (switchMicMid > 0), a tap only shows a toast. Otherwise it flips the parent's swap mode.
        if (v == iv_ktv_switch_mic) {
            val switchMicMid = parentView?.switchMicMid ?: 0L
            if (switchMicMid > 0) {
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Applying_for_exchanging_seats_now)
            } else {
                liveEvent(context, "click", "switch_mine")
                parentView?.setSwitchMic(!(parentView?.isSwitchMic ?: false))
            }
        } else if (v == tv_ktv_switch_mic) {
            liveEvent(context, "click", "exchange_seat")
            parentView?.pkChangeMic(micJson?.member?.id)
        } else {
            // A seat with on_call == -1 is handled as an unoccupied seat. Any other seat opens the
            // profile of its member id, or 0 if it has none.
            if (micJson?.on_call == -1) {
                // If the PK map still records an owner for this position and that owner is not the
                // current user, the tap opens that user's profile. This is the departed
                // participant that updateData draws.
                val json = parentView?.pk_song_info?.pk_song_map?.get(micJson?.pos)
                if ((json?.mid ?: 0L) > 0 && !HiyaBase.isSelf(json?.mid)) {
                    EventBus.getDefault().post(ClickUserEvent(json?.mid ?: 0L, "mic"))
                } else {
                    // The branches are checked in order, and the first match wins. A manager
                    // tapping a non-host seat always gets sheet 1, so the lock check never applies
                    // to that case. A manager tapping the host seat falls through to the later
                    // checks.
                    if (!RoomInstance.instance.isInMic(HiyaBase.mid)) {
                        if (RoomInstance.instance.isManager() &&
                            micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) != true
                        ) {
                            showBottomSheet1()
                        } else if (micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true &&
                            !RoomInstance.instance.isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else if (RoomInstance.instance.roomJson?.up_mic_status == 1 && !RoomInstance.instance.isJoinGroup()) {
                            JoinRoomMicSheet(context as Activity, "4").showOption()
                        } else {
                            // Otherwise the user takes this seat. A missing pos falls back to 0.
                            RoomHeartManager.instance.liveForceUpMic(micJson?.pos ?: 0, "force")
                        }
                    } else {
                        // The user is already on mic. Non-managers are stopped by a locked seat or
                        // by the host seat, managers get sheet 2, and anyone else moves to this
                        // position, with 1 as the fallback.
                        if (!RoomInstance.instance.isManager() && micJson?.is_blocked == true) {
                            ToastUtil.showLENGTH_SHORT(R.string.Seat_locked_by_owner)
                        } else if (micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == true &&
                            !RoomInstance.instance.isManager()
                        ) {
                            ToastUtil.showLENGTH_SHORT(R.string.Sorry_you_don_have_permission)
                        } else if (RoomInstance.instance.isManager()) {
                            showBottomSheet2()
                        } else if (micJson?.is_blocked != true) {
                            changeMic(micJson?.pos ?: 1)
                        }
                    }
                }
            } else {
                EventBus.getDefault()
                    .post(ClickUserEvent(micJson?.member?.id ?: 0L, "mic"))
            }
        }

    }

    override fun updateData() {
        // Assigning pkSongMapJson runs its setter and so updateMicIndex. This comes first so that
        // micJson.empty is filled before showEmpty below reads it.
        val json = parentView?.pk_song_info?.pk_song_map?.get(micJson?.pos)
        pkSongMapJson = json
        // Four conditions must all hold: PK status 2, no member on this seat, a PK owner mid
        // greater than 0, and that mid not on any mic. For example, status 2, member null and mid
        // 42 off mic gives true, and the seat shows user 42 as having left.
        val isShowPkOffline =
            parentView?.pk_song_info?.status == 2 && micJson?.member == null && (pkSongMapJson?.mid
                ?: 0L) > 0 && !RoomInstance.instance.isInMic(pkSongMapJson?.mid ?: 0L)
        if (isShowPkOffline) {
            avatarView?.visibility = View.VISIBLE
            if (tv_ktv_mic_offline_bg == null) {
                // Created once and reused. It sits below the avatar with a dp3 gap, and its top
                // margin is only set when microphoneConfig exists.
                tv_ktv_mic_offline_bg = RatioTextView(context).apply {
                    setBackgroundResource(R.drawable.ic_ktv_mic_offline_bg)
                    mRatio = 0.258f
                    setMaxLines(1)
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
                    setText(R.string.Have_left)
                    setTextColor(microphoneConfig?.live_white_60 ?: 0)
                    addView(this, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                        marginStart = microphoneConfig?.dp3 ?: 0
                        marginEnd = microphoneConfig?.dp3 ?: 0
                        if (microphoneConfig != null) {
                            topMargin =
                                microphoneConfig!!.avatarTop + microphoneConfig!!.avatarWidth + microphoneConfig!!.dp3
                        }
                    })
                }
            }
            tv_ktv_mic_offline_bg?.visibility = View.VISIBLE

            // The departed user's avatar is drawn over the offline placeholder. The seat icon is
            // added only when that user is the current user.
            ivMicOff?.visibility = View.INVISIBLE
            avatarView?.setAvatar(pkSongMapJson?.avatar)
            nick_container?.visibility = View.INVISIBLE
            localPosText?.visibility = View.INVISIBLE
            hideEmpty()
            iv_offline_empty?.visibility = View.VISIBLE
            if (HiyaBase.isSelf(pkSongMapJson?.mid)) {
                iv_offline_empty?.setImageResource(R.drawable.ic_live_mic_god_seat)
            } else {
                iv_offline_empty?.setImageDrawable(null)
            }
        } else {
            nick_container?.visibility = View.VISIBLE
            tv_ktv_mic_offline_bg?.visibility = View.GONE
            iv_offline_empty?.visibility = View.GONE

            // A seat counts as occupied only when it has a member and on_call is not -1. Otherwise
            // it falls through to the empty layout.
            if (micJson?.member != null && micJson?.on_call != -1) {
                avatarView?.visibility = View.VISIBLE
                avatarView?.setAvatar(micJson?.member)
                hideEmpty()
                if (micJson?.close_status == 1) {
                    ivMicOff?.visibility = View.VISIBLE
                } else {
                    ivMicOff?.visibility = View.INVISIBLE
                }
                localPosText?.visibility = View.INVISIBLE
            } else {
                if (micJson?.pos == 1) {
                    nick_container?.visibility = View.INVISIBLE
                }
                showEmpty()
            }
            // micJson must be non-null when this line runs, because the !! throws otherwise. The
            // nickname data is refreshed in both the occupied and the empty case.
            nick_container?.setData(
                micJson!!,
                R.color.live_white_80
            )
        }
        checkShowMicVfc()
        // A pending touziMsgJson is shown again after every refresh.
        touziMsgJson?.let {
            showTouzi(it)
        }

        // The label slot below the avatar follows a priority: the scoreboard first, then the song
        // icon for the current singer, then the Host label on pos 1. A missing scoreboard value
        // shows as "0".
        if (micJson?.on_call != -1 && RoomInstance.instance.roomJson?.scoreboard_status == 1) {
            tv_mic_host?.visibility = View.INVISIBLE
            iv_live_mic_song?.visibility = View.INVISIBLE
            tv_scoreboard?.visibility = View.VISIBLE
            tv_scoreboard?.setText((micJson?.scoreboard ?: 0L).toString())
        } else {
            tv_scoreboard?.visibility = View.INVISIBLE
            if (songMid != null && micJson?.member?.id == songMid) {
                tv_mic_host?.visibility = View.INVISIBLE
                iv_live_mic_song?.visibility = View.VISIBLE
            } else {
                iv_live_mic_song?.visibility = View.INVISIBLE
                if (micJson?.pos == 1) {
                    tv_mic_host?.visibility = View.VISIBLE
                }
            }
        }
        if (songMid != null && micJson?.member?.id == songMid) {
            // The animation is loaded only when the view is not already visible, so repeated
            // updates do not restart it mid-loop.
            if (lottieMicSong?.visibility != View.VISIBLE) {
                lottieMicSong?.setComposition(
                    PAGFile.Load(
                        context.assets,
                        "anim/song/麦位音符动效.pag"
                    )
                )
                lottieMicSong?.visibility = View.VISIBLE
                lottieMicSong?.play()
            }
        } else {
            lottieMicSong?.visibility = View.INVISIBLE
            lottieMicSong?.stop()
        }
        // The swap controls are refreshed last, after micJson and moving_hand_pos have been
        // updated.
        setKtvSwitchMic(parentView?.isSwitchMic ?: false)
    }

    /**
     * The setter recomputes the slot and the labels only when micJson is set, so assigning it
     * before micJson has no layout effect.
     */
    var pkSongMapJson: PkSongMapJson? = null
        set(value) {
            field = value
            if (micJson != null) {
                updateMicIndex()
            }
        }
    /**
     * The grid slot the view currently sits in. It is the PK map's moved_mic when present,
     * otherwise the seat's own pos.
     */
    var moving_hand_pos: Int? = null
    fun updateMicIndex() {
        val old_pos = moving_hand_pos
        val json = parentView?.pk_song_info?.pk_song_map?.get(micJson?.pos)

        // The slot falls back to the seat pos, then to 0.
        moving_hand_pos = json?.moved_mic ?: (micJson?.pos ?: 0)
        // old_pos starts as null, so the first call always positions the view. After that, the
        // move work runs only when the slot actually changes.
        if (old_pos != moving_hand_pos) {
            // the own seat-switch state is reset once the seat moves
            if (HiyaBase.isSelf(micJson?.member?.id)) {
                parentView?.switchMicMid = null
                parentView?.setSwitchMic(false)
            }
            // arrayP is indexed by slot and each entry holds an x, y translation. A slot with no
            // entry leaves the view where it is.
            parentView?.arrayP?.get(moving_hand_pos ?: 0)?.let {
                translationX = it[0]
                translationY = it[1]
                // This is posted so that it runs after the new translation has taken effect.
                // getLocationOnScreen then reports the avatar's moved position to
                // updateMicLocation.
                post {
                    scaleX = 1f
                    scaleY = 1f
                    val location = IntArray(2)
                    avatarView?.getLocationOnScreen(location)
                    updateMicLocation(location[0].toFloat(), location[1].toFloat())
                }
            }
            // The slots split into two sides. Slots above 5, plus slot 1 in left-to-right layouts,
            // get the shifted mic-off icon and the blue Exchange text. Slots 2 to 5, plus slot 1
            // in right-to-left layouts, get the default offsets and red text. For example, slot 6
            // goes to the first side, and slot 3 or an RTL slot 1 to the second. Slot 0 matches
            // neither side and keeps its previous offsets.
            if ((moving_hand_pos ?: 0) > 5 || (!Language2Util.isRtl() && moving_hand_pos == 1)) {
                ivMicOff?.translationX = parentView?.sw36 ?: 0f
                iv_ktv_switch_mic?.translationX = -(parentView?.sw2 ?: 0f)
                tv_ktv_switch_mic?.setTextColor(blueColor)
            } else if ((moving_hand_pos ?: 0) > 1 || (Language2Util.isRtl() && moving_hand_pos == 1)) {
                ivMicOff?.translationX = 0f
                iv_ktv_switch_mic?.translationX = parentView?.sw32 ?: 0f
                tv_ktv_switch_mic?.setTextColor(redColor)
            }
        }

        if (moving_hand_pos != 1) {
            if ((parentView?.pk_song_info?.status ?: 0) > 0) {
                // seat numbers wrap around in groups of four
                val index = ((moving_hand_pos ?: 2) - 1) % 4
                // Worked values: slot 2 gives "1", slot 5 gives "4", slot 6 gives 5 % 4 = 1 and so
                // "1", and slot 9 gives 0, which becomes "4". Without an active PK the label is
                // just slot minus 1, so slot 3 shows "2". A null slot counts as 2, giving "1".
                micJson?.empty = if (index <= 0) (index + 4).toString() else index.toString()
            } else {
                micJson?.empty = ((moving_hand_pos ?: 2) - 1).toString()
            }
        }

        // The green choice dot shows only during PK status 1 on an occupied, non-host slot whose
        // PK map entry has is_choice set.
        if (moving_hand_pos != 1 &&
            parentView?.pk_song_info?.status == 1 &&
            json?.is_choice == true &&
            micJson?.member != null
        ) {
            if (iv_switch_choice == null) {
                microphoneConfig?.let { config ->
                    iv_switch_choice = FilletTextView(context).apply {
                        filletViewModel.apply {
                            fillColor = UIPxUtils.color41D95B
                            strokeColor = Color.WHITE
                            radiusWidth = UIPxUtils.dp1f
                            radiusMatch = 1
                        }
                        layoutParams = FrameLayout.LayoutParams(config.dp10, config.dp10).apply {
                            topMargin = config.avatarTop
                            gravity = Gravity.RIGHT
                            // Pushes the dot in from the right edge by the gap beside the avatar,
                            // so it sits on the avatar's top-right corner. For example, width 80
                            // and avatarWidth 60 give a margin of 10.
                            rightMargin = (config.width - config.avatarWidth) / 2
                        }
                        addView(this)
                    }
                }
            }
            iv_switch_choice?.visibility = View.VISIBLE
        } else {
            iv_switch_choice?.visibility = View.GONE
        }


    }

    /**
     * The swap-mode icon, built by setKtvSwitchMic only on the current user's own seat.
     */
    var iv_ktv_switch_mic: ImageView? = null

    /**
     * The "Exchange" label, built only on other members' seats while swap mode is on.
     */
    var tv_ktv_switch_mic: FilletAutoResizeTextView? = null

    /**
     * Resolved on first use. Red marks the slot-2-to-5 side and blue the other side, as chosen in
     * updateMicIndex.
     */
    val redColor: Int by lazy {
        ContextCompat.getColor(context, R.color.CR_F42555)
    }
    val blueColor: Int by lazy {
        ContextCompat.getColor(context, R.color.CM)
    }

    /**
     * The "Have left" label under the avatar of a departed PK participant. updateData creates it
     * on first need.
     */
    var tv_ktv_mic_offline_bg: RatioTextView? = null

    var iv_offline_empty: FilletImageView? = null
    var iv_switch_choice: FilletTextView? = null
    /**
     * The member id of the current singer. Setting it updates the song icon and animation at once,
     * without a full updateData. The icon stays hidden while the scoreboard is visible, matching
     * updateData's priority.
     */
    var songMid: Long? = null
        set(value) {
            field = value
            if (value != null && micJson?.member?.id == value) {
                if (tv_scoreboard?.visibility != View.VISIBLE) {
                    iv_live_mic_song?.visibility = View.VISIBLE
                    tv_mic_host?.visibility = View.INVISIBLE
                }
                // As in updateData, an already visible animation is left playing instead of being
                // reloaded.
                if (lottieMicSong?.visibility != View.VISIBLE) {
                    lottieMicSong?.setComposition(
                        PAGFile.Load(
                            context.assets,
                            "anim/song/麦位音符动效.pag"
                        )
                    )
                    lottieMicSong?.visibility = View.VISIBLE
                    lottieMicSong?.play()
                }
            } else {
                iv_live_mic_song?.visibility = View.INVISIBLE
                lottieMicSong?.visibility = View.INVISIBLE
                lottieMicSong?.stop()
                // Seat pos 1 gets its Host label back once it no longer holds the singer.
                if (micJson?.pos == 1) {
                    tv_mic_host?.visibility = View.VISIBLE
                }
            }
        }

    var tv_mic_host: FilletLabelTextView? = null
    var iv_live_mic_song: ImageView? = null
    var lottieMicSong: MyPAGView? = null
    /**
     * The "Applying" badge, shown only on the seat whose member is the target of the pending swap
     * request (switchMicMid).
     */
    var tv_ktv_applying_mic: FilletAutoResizeTextView? = null
    /**
     * The controls apply only while PK status is 1, on an occupied seat whose isHost returns
     * exactly false, so a null result hides everything. The user's own seat gets the swap icon.
     * Other seats show either the Applying badge for a pending request or, in swap mode, the
     * Exchange label.
     */
    fun setKtvSwitchMic(isSwitchMic: Boolean) {
        if (parentView?.pk_song_info?.status == 1 && micJson?.member != null &&
            micJson?.isHost(RoomInit.roomInstance?.roomDetailJson?.room_info?.type) == false
        ) {
            if (HiyaBase.isSelf(micJson?.member?.id)) {
                tv_ktv_switch_mic?.visibility = View.INVISIBLE
                tv_ktv_applying_mic?.visibility = View.INVISIBLE
                // True when no one else sits on a non-host seat. For example, only the user and
                // pos 1 occupied, or an empty mic list, gives true, so no swap partner exists.
                if (RoomInstance.instance.roomDetailJson?.mic_room_info?.mic_list
                        .orEmpty()
                        .all {
                            (it.member?.id ?: 0L) <= 0 ||
                                    it.pos == 1 ||
                                    it.member?.id == micJson?.member?.id
                        }
                ) {
                    iv_ktv_switch_mic?.visibility = View.GONE
                    // Swap mode is switched off when no partner remains.
                    if (isSwitchMic) parentView?.setSwitchMic(false, false)
                } else {
                    if (iv_ktv_switch_mic == null) {
                        microphoneConfig?.let { config ->
                            val padding = parentView?.sw4?.toInt() ?: 0
                            iv_ktv_switch_mic = ImageView(context).apply {
                                setPadding(padding, padding, padding, padding)
                                scaleType = ImageView.ScaleType.FIT_XY
                                layoutParams =
                                    FrameLayout.LayoutParams(
                                        config.switchMicWidth,
                                        config.switchMicWidth
                                    ).apply {
                                        topMargin = config.avatarTop
                                        gravity = Gravity.LEFT
                                    }
                                setOnClickListener(this@KTVMicrophoneView2)
                                addView(this)
                            }
                            // These are the same side offsets as updateMicIndex, so an icon
                            // created after the slot was settled still lines up with it.
                            if ((moving_hand_pos ?: 0) > 5 || (!Language2Util.isRtl() && moving_hand_pos == 1)) {
                                iv_ktv_switch_mic?.translationX =
                                    -(parentView?.sw2 ?: 0f)
                            } else if ((moving_hand_pos ?: 0) > 1 || (Language2Util.isRtl() && moving_hand_pos == 1)) {
                                iv_ktv_switch_mic?.translationX =
                                    parentView?.sw32 ?: 0f
                            }
                        }
                    }
                    iv_ktv_switch_mic?.visibility = View.VISIBLE
                    // The icon image reflects whether swap mode is currently on.
                    if (isSwitchMic) {
                        iv_ktv_switch_mic?.setImageResource(R.drawable.ic_ktv_switch_mic1)
                    } else {
                        iv_ktv_switch_mic?.setImageResource(R.drawable.ic_ktv_switch_mic2)
                    }
                }
            } else {
                iv_ktv_switch_mic?.visibility = View.GONE
                // While a request is pending, no seat offers Exchange. Only the request's target
                // seat shows the Applying badge.
                if ((parentView?.switchMicMid ?: 0L) > 0) {
                    tv_ktv_switch_mic?.visibility = View.INVISIBLE
                    if (micJson?.member?.id == parentView?.switchMicMid) {
                        if (tv_ktv_applying_mic == null) {
                            microphoneConfig?.let { config ->
                                tv_ktv_applying_mic = FilletAutoResizeTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    minWidth = config.dp46
                                    setPaddingRelative(
                                        config.dp6,
                                        0,
                                        config.dp6,
                                        0
                                    )
                                    setMaxLines(1)
                                    filletViewModel.apply {
                                        radiusMatch = 1
                                        fillColor = config.CM
                                        radiusWidth = config.dp1f
                                        strokeColor = Color.WHITE
                                    }
                                    setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
                                    setTextColor(Color.WHITE)
                                    setFakeBoldText(true)
                                    setText(R.string.Applying)
                                    setOnClickListener(this@KTVMicrophoneView2)
                                    addView(this, FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        config.dp20
                                    ).apply {
                                        gravity = Gravity.CENTER_HORIZONTAL
                                        // The badge overlaps the bottom of the avatar by dp11.
                                        topMargin =
                                            config.avatarTop + config.avatarWidth - config.dp11
                                    })
                                }
                            }
                        }
                        tv_ktv_applying_mic?.visibility = View.VISIBLE
                    } else {
                        tv_ktv_applying_mic?.visibility = View.INVISIBLE
                    }
                } else {
                    tv_ktv_applying_mic?.visibility = View.INVISIBLE
                    // With no request pending, the Exchange label follows swap mode.
                    if (isSwitchMic) {
                        if (tv_ktv_switch_mic == null) {
                            microphoneConfig?.let { config ->
                                tv_ktv_switch_mic = FilletAutoResizeTextView(context).apply {
                                    gravity = Gravity.CENTER
                                    minWidth = config.dp46
                                    setPaddingRelative(
                                        config.dp6,
                                        0,
                                        config.dp6,
                                        0
                                    )
                                    setMaxLines(1)
                                    filletViewModel.apply {
                                        radiusMatch = 1
                                        fillColor = Color.WHITE
                                    }
                                    setTextSize(TypedValue.COMPLEX_UNIT_PX, UIPxUtils.dp10f)
                                    setTextColor(config.FF2555)
                                    setFakeBoldText(true)
                                    setText(R.string.Exchange)
                                    setOnClickListener(this@KTVMicrophoneView2)
                                    addView(
                                        this, FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.WRAP_CONTENT, UIPxUtils.dp18
                                        ).apply {
                                            gravity = Gravity.CENTER_HORIZONTAL
                                            // The Exchange label overlaps the bottom of the avatar
                                            // by dp12.
                                            topMargin =
                                                config.avatarTop + config.avatarWidth - config.dp12
                                        }
                                    )
                                }
                            }
                        }
                        tv_ktv_switch_mic?.visibility = View.VISIBLE
                    } else {
                        tv_ktv_switch_mic?.visibility = View.INVISIBLE
                    }
                }
            }
        } else {
            // Outside an eligible PK seat, all three swap controls are hidden, but any that exist
            // are kept for reuse.
            iv_ktv_switch_mic?.visibility = View.GONE
            tv_ktv_switch_mic?.visibility = View.INVISIBLE
            tv_ktv_applying_mic?.visibility = View.INVISIBLE
        }

    }
}
