/*
 * Plays a gift that flies from the sender's mic to each receiver. anim stores the message, then
 * animCenter picks a start point and calls animView once per target. animView adds a view to
 * fl_gift_container that moves and grows for two seconds. It then either plays a downloaded PAG
 * result on the receiver's mic or removes itself. aniViewList holds the running flies, and
 * isAnimDone turns true once the last one finishes, so callers can check it before starting
 * another gift.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.glideLoad
import com.global.base.json.account.MemberJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.bean.UserLocation
import com.global.live.widget.BaseAsynFrameLayout
import org.libpag.PAGImageView

/**
 * VIP gift anim view, flies the gift from the sender's mic to the mic of every receiver.
 */
class LiveGiftAirCenterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseAsynFrameLayout(context, attrs) {
    /**
     * The end listeners read it again when each fly finishes, to get the thumb and
     * interaction_url.
     */
    var curMsgJson: GiftMsgJson? = null

    //true when no fly anim is running
    var isAnimDone = false

    //views of the running fly anims
    var aniViewList: ArrayList<View>

    override fun initView(view: View) {
        addView(view)
    }

    private fun animCenter() {
        findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
        val pos = IntArray(2)
        // Stays -1 when the sender is off mic or unknown; animView then uses it as the mic index
        // for the RTL width lookup.
        var sPos = -1
        val member = curMsgJson?.member
        if (member != null) {
            sPos = RoomInstance.getInstance().getMicIndex(member.id)
            // A sender who is off mic starts from the "more" spot, shifted 13dp up and left. In a
            // game room there is no such spot, so pos stays at (0, 0).
            if (sPos == -1) {
                if (!RoomInstance.getInstance().isGameRoom) {
                    pos[0] =
                        RoomViewInstance.getInstance().moreLocation.x - UIUtils.dpToPx(13f)
                    pos[1] =
                        RoomViewInstance.getInstance().moreLocation.y - UIUtils.dpToPx(13f)
                }
            } else {
                pos[0] = RoomViewInstance.getInstance().micVoiceLocation[sPos]?.x ?: 0
                pos[1] = RoomViewInstance.getInstance().micVoiceLocation[sPos]?.y ?: 0
            }
        } else {
            pos[0] = RoomViewInstance.getInstance().moreLocation.x - UIUtils.dpToPx(13f)
            pos[1] = RoomViewInstance.getInstance().moreLocation.y - UIUtils.dpToPx(13f)
        }

        curMsgJson?.to_members?.let {
            for (memberJson in it) {
                animView(pos, sPos, memberJson)
            }
        }
        // Receivers not listed in to_members share one extra fly to the "more" spot. For example,
        // to_members_num 10 with 3 listed gives 3 flies plus 1.
        if ((curMsgJson?.to_members_num ?: 0) > (curMsgJson?.to_members?.size ?: 0)) {
            animView(pos, sPos, null)
        }
    }

    private fun animView(
        location: IntArray,
        sPos: Int,
        memberJson: MemberJson?
    ) {
        var ePos = -1
        val userLocation = if (memberJson != null) {
            ePos = RoomInstance.getInstance().getMicIndex(memberJson.id)
            if (ePos == -1) {
                if (!RoomInstance.getInstance().isGameRoom) {
                    UserLocation(
                        RoomViewInstance.getInstance().moreLocation.x - UIUtils.dpToPx(13f),
                        RoomViewInstance.getInstance().moreLocation.y - UIUtils.dpToPx(13f)
                    )
                } else {
                    null
                }
            } else {
                RoomViewInstance.getInstance().micVoiceLocation[ePos]
            }
        } else { //is to more
            UserLocation(
                RoomViewInstance.getInstance().moreLocation.x - UIUtils.dpToPx(13f),
                RoomViewInstance.getInstance().moreLocation.y - UIUtils.dpToPx(13f)
            )
        }
        // A receiver off mic in a game room has no target, so it gets no fly; the container is
        // hidden and the view reports done only when no other fly is running.
        if (userLocation == null) {
            if (aniViewList.isEmpty()) {
                findViewById<FrameLayout>(R.id.fl_gift_container).visibility = View.INVISIBLE
                isAnimDone = true
            }
            return
        }
        // The fly is a square sized to the receiver's mic width, or 30dp when no width is stored
        // for ePos.
        val giftSize = RoomViewInstance.getInstance().micVoiceWidth[ePos] ?: UIUtils.dpToPx(30f)
        val view = LayoutInflater.from(context).inflate(R.layout.view_vip_gift_anim_item, null)
        aniViewList.add(view)
        isAnimDone = false
        val para =
            FrameLayout.LayoutParams(giftSize, giftSize)
        // The start y is the sender's location minus the status bar height. The cast needs context
        // to be an Activity.
        para.topMargin = location[1] - UIUtils.getStatusBarHeight(context as Activity)
        var start = location[0]
        // In RTL, marginStart counts from the right edge, so it becomes the screen width minus x
        // minus the sender's mic width. For example, 1080 - 100 - 60 = 920.
        if (HiyaBase.isRtl()) {
            start =
                UIUtils.getScreenWidth() - location[0] - (RoomViewInstance.getInstance().micVoiceWidth[sPos]
                    ?: 0)
        }
        para.marginStart = start

        findViewById<FrameLayout>(R.id.fl_gift_container).addView(view, para)
        findViewById<FrameLayout>(R.id.fl_gift_container).visibility = View.VISIBLE
        val pivGiftResult = view.findViewById<PAGImageView>(R.id.piv_gift_result)
        val ivGift = view.findViewById<ImageView>(R.id.iv_gift)
        ivGift.glideLoad(
            curMsgJson?.thumbUrl
        )
        // The translations are the offset from start to target, so the view ends on the receiver.
        // All four animators run 2000 ms together.
        val animX = ObjectAnimator.ofFloat(
            view, "translationX", 0f,
            (userLocation.x - location[0]).toFloat()
        )
        animX.duration = 2000
        animX.start()
        val animY = ObjectAnimator.ofFloat(
            view, "translationY", 0f,
            (userLocation.y - location[1]).toFloat()
        )
        animY.duration = 2000
        animY.start()
        val animZoomX = ObjectAnimator.ofFloat(
            ivGift,
            "scaleX",
            0f, 1f
        )
        animZoomX.duration = 2000
        animZoomX.start()
        val animZoomY = ObjectAnimator.ofFloat(
            ivGift,
            "scaleY",
            0f, 1f
        )
        animZoomY.duration = 2000
        animZoomY.start()
        // The listener sits only on animZoomY; it shares its duration with the other three, so its
        // end marks the end of the whole fly.
        animZoomY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                ivGift.visibility = View.INVISIBLE
                val interaction_url = curMsgJson?.gift?.interaction_url
                // A result animation plays only when the gift has an interaction_url and the
                // receiver is on a mic. Flies to the "more" spot or to off-mic receivers always
                // take the plain removal path.
                if (!interaction_url.isNullOrEmpty() && ePos != -1) { //has result anim
                    UseLoadResource.loadResourceFromUrl(
                        interaction_url, "pag",
                        object : SVGAUtil.OnDownloadComplete {
                            override fun onComplete(path: String) {
                                pivGiftResult.setPath(path)
                                pivGiftResult.play()
                            }

                            override fun onError() {
                                // If the download fails, this fly is dropped the same way as one
                                // without a result animation. The container is cleared only when
                                // no other fly remains.
                                aniViewList.remove(view)
                                if (aniViewList.size < 1) {
                                    findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
                                    isAnimDone = true
                                }
                            }
                        }
                    )
                } else { //no result anim
                    aniViewList.remove(view)
                    if (aniViewList.size < 1) {
                        findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
                        isAnimDone = true
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // When a result animation ends, it clears every tracked fly and the whole container, not
        // only its own view.
        pivGiftResult.setRepeatCount(1)
        pivGiftResult.addListener(object : PAGImageView.PAGImageViewListener {
            override fun onAnimationStart(pagView: PAGImageView) {}

            override fun onAnimationEnd(pagView: PAGImageView) {
                aniViewList.clear()
                findViewById<FrameLayout>(R.id.fl_gift_container).removeAllViews()
                isAnimDone = true
            }

            override fun onAnimationCancel(pagView: PAGImageView) {}
            override fun onAnimationUpdate(pagView: PAGImageView) {}
            override fun onAnimationRepeat(pagView: PAGImageView) {}
        })
    }

    fun combo(giftMsgJson: GiftMsgJson) {
        if (RoomInstance.getInstance().isEffectClose()) {
            return
        }
    }

    /**
     * Returns without playing when room effects are closed. Otherwise isAnimDone is marked busy
     * before the flies are built; animView sets it back to true if no target gets a fly.
     */
    fun anim(giftMsgJson: GiftMsgJson) {
        if (RoomInstance.getInstance().isEffectClose()) {
            return
        }
        isAnimDone = false
        curMsgJson = giftMsgJson
        animCenter()
    }

    init{
        // The layout is inflated here only on the main thread; no other thread inflates it in this
        // class.
        if (Looper.getMainLooper().thread ===
            Thread.currentThread()
        ) {
            val view =
                inflate(context, R.layout.view_gift_air_center_anim, null)
            initView(view)
        }
        // The view starts out idle with no flies, so the first anim call is not blocked.
        isAnimDone = true
        aniViewList = ArrayList()
    }
}
