/*
 * Shows the end-of-PK result sheet: the outcome artwork, a rank list, a reward button or follow-up
 * actions, and a points bar that animates from the score before the match to the score after it.
 * The constructor reads the result once, sets which controls are visible, and builds the needed
 * ObjectAnimators without starting them. When the base class's alpha-in animation ends, it starts
 * either the level-change chain (initAnimator1, then initAnimator2) or only the in-level fill
 * (initAnimator2), together with the rising diff-score label. The animators are kept in fields so
 * onDetachedFromWindow can cancel them.
 */
package com.global.live.ui.live.sheet

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkRoomResJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkRoomReslutAdapter
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.StretchedImageView
import com.global.live.widget.ViewConstraintWrapper
import com.global.live.widget.ViewWrapper
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import kotlin.math.abs

class PkRoomReslutSheet2(activity: Activity, pkRoomResJson: PkRoomResJson?) : BasePkRoomReslutSheet(activity,pkRoomResJson,1) {

    fun setReverse(isReverse: Boolean) {
    }

    /**
     * Fraction of the track width that a full bar fills; every bar width below is a score ratio
     * scaled by this value.
     */
    val maxWidthPercent = 0.861f

    /**
     * Wraps the bar view so ObjectAnimator can drive its "matchConstraintPercentWidth" property by
     * name; lazy, so the view is looked up on first use.
     */
    val progressBar2Wrapper by lazy {
        ViewConstraintWrapper(
            findViewById<FilletTextView>(
                R.id.tv_pk_progress_bar2
            )
        )
    }
    /**
     * Exposes the diff-score label's "marginBottom" to ObjectAnimator in the same way.
     */
    val tvDiffScoreWrapper by lazy {
        ViewWrapper(
            findViewById<FakeBoldTextView>(
                R.id.tv_diff_score
            )
        )
    }
    /**
     * Each animator stays null until its init method runs; the alpha-in listener checks which ones
     * exist to decide what to start.
     */
    var progressObjectAnimator1: ObjectAnimator? = null
    var progressObjectAnimator2: ObjectAnimator? = null
    var tvDiffScoreObjectAnimator2: ObjectAnimator? = null
    var invisToVis: ObjectAnimator? = null

    init {
        setCancelable(false)

        // Forcing color to 0 means the setReverse call below always takes its first branch and
        // passes Language2Util.isRtl().
        pkRoomResJson?.color = 0

        // The status sent is res + 1, so a missing res is reported as 1.
        liveEvent(mActivity, "show", "pk_result",hashMapOf("status" to (pkRoomResJson?.res?:0) + 1))

        // Only when the current user's mid is in reward_ids is the receive button shown, with
        // close, one-more-game and show-off all hidden.
        if(pkRoomResJson?.reward_ids?.contains(HiyaBase.mid) ==true) {
            ivSheetClose?.visibility = View.INVISIBLE
            findViewById<FilletTextView>(R.id.tv_receive).visibility = View.VISIBLE

            tvOneMoreGame?.visibility = View.GONE
            flShowOff?.visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_receive).visibility = View.VISIBLE
            liveEvent(mActivity, "show", "pk_result_reward",hashMapOf("from" to pkRoomResJson?.type))
        }else{
            findViewById<FilletTextView>(R.id.tv_receive).visibility = View.GONE
            // One-more-game is offered only for type 0 or 1, and then only when RoomInstance
            // reports isFangzhu().
            if(pkRoomResJson?.type==0||pkRoomResJson?.type==1){
                if(RoomInstance.instance.isFangzhu()){
                    tvOneMoreGame?.visibility = View.VISIBLE
                }else{
                    tvOneMoreGame?.visibility = View.GONE
                }

            }else{
                tvOneMoreGame?.visibility = View.GONE
            }

            // Only res 0 shows the show-off area; every other value, including null, hides it.
            if (pkRoomResJson?.res==0){
                showShowOff()
            }else flShowOff?.visibility = View.GONE
        }

        setReverse(if (pkRoomResJson?.color == 0) {
            Language2Util.isRtl()
        } else {
            !Language2Util.isRtl()
        })

        (findViewById<StretchedImageView>(R.id.iv_pk_room_result_bg1).layoutParams as ViewGroup.MarginLayoutParams).run {
            // The background sits a fixed share of the screen width from the top; on a 1080 px
            // wide screen this is 473 px.
            topMargin = (UIUtils.getScreenWidth() * 0.438f).toInt()
        }

        // Each of res 0, 1 and 2 picks its own resource id. A cached file path is loaded straight
        // away; otherwise the file is downloaded and loaded on completion. A null path on
        // completion and download errors leave the image empty, and any other res loads nothing.
        when (pkRoomResJson?.res) {
            0 -> {
                UseLoadResource.getFilePath(10025L)?.let {
                    GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                }?:kotlin.run {
                    UseLoadResource.loadResource1(10025L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(data: String?) {
                            data?.let {
                                GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                            }
                        }
                        override fun onError() {

                        }
                    })
                }
            }
            1 -> {
                UseLoadResource.getFilePath(10027L)?.let {
                    GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                }?:kotlin.run {
                    UseLoadResource.loadResource1(10027L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(data: String?) {
                            data?.let {
                                GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                            }
                        }
                        override fun onError() {

                        }
                    })
                }
            }
            2 -> {
                UseLoadResource.getFilePath(10028L)?.let {
                    GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                }?:kotlin.run {
                    UseLoadResource.loadResource1(10028L,object : SVGAUtil.OnDownloadComplete{
                        override fun onComplete(data: String?) {
                            data?.let {
                                GlideLoader.loadWebP(findViewById(R.id.iv_pk_room_result),it)
                            }
                        }
                        override fun onError() {

                        }
                    })
                }
            }
        }

        val adapter = PkRoomReslutAdapter(context)
        adapter.setData(pkRoomResJson?.rank)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rankRecyclerView).run {
            setLayoutManager(layoutManager)
            setAdapter(adapter)
        }

        // The placeholder shows when the rank list is null or has no entries.
        val empty = adapter.data.isNullOrEmpty()
        if (empty) {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        }

        findViewById<FilletTextView>(R.id.tv_receive).run {
            setOnClickListener(this@PkRoomReslutSheet2)
        }

        // Missing levels fall back to score 0 out of top score 1, so the ratios below never divide
        // by a null top score.
        val after_score = pkRoomResJson?.after_pk_level?.pk_score ?: 0
        val after_top_score = pkRoomResJson?.after_pk_level?.top_score ?: 1
        val before_score = pkRoomResJson?.before_pk_level?.pk_score ?: 0
        val before_top_score = pkRoomResJson?.before_pk_level?.top_score ?: 1

        // Bar widths are score / top score × 0.861; for example 50 of 100 gives 0.4305 of the
        // track.
        val startProgress = before_score * maxWidthPercent / before_top_score
        val endProgress = after_score * maxWidthPercent / after_top_score

        findViewById<WebImageView>(R.id.wiv_rank_icon2).setImageURI(pkRoomResJson?.after_pk_level?.level_icon)
        val diffScore = pkRoomResJson?.before_pk_level?.diff_score?:0
        // The sign comes from the value and the digits from abs, so -12 shows "-12" and 0 shows
        // "+0".
        findViewById<FakeBoldTextView>(R.id.tv_diff_score).text = (if (diffScore < 0) {
            "-"
        } else {
            "+"
        }) + abs(diffScore)

        // Same level before and after: no icon flip, only the bar moves within the level.
        if (pkRoomResJson?.after_pk_level?.pk_level_int == pkRoomResJson?.before_pk_level?.pk_level_int) {
            setInteral(after_top_score, after_score)

            findViewById<WebImageView>(R.id.wiv_rank_icon1).visibility = View.GONE
            findViewById<WebImageView>(R.id.wiv_rank_icon2).alpha = 1f
            // Animate only if the score changed; otherwise the bar is set straight to its final
            // width, and the end marker and diff label are hidden.
            if (pkRoomResJson?.before_pk_level?.pk_score != pkRoomResJson?.after_pk_level?.pk_score) {
                initDiffScoreAnimator()
                initAnimator2(startProgress, endProgress)
            } else {
                progressBar2Wrapper.setMatchConstraintPercentWidth(endProgress)
                findViewById<StretchedImageView>(R.id.iv_rocket_unit_progress_end).visibility = View.INVISIBLE
                findViewById<FakeBoldTextView>(R.id.tv_diff_score).visibility = View.INVISIBLE
            }
        } else {

            // Level changed: the old icon starts fully visible over a transparent new icon, and
            // the points text shows before-level values until the flip finishes.
            findViewById<WebImageView>(R.id.wiv_rank_icon1).setImageURI(pkRoomResJson?.before_pk_level?.level_icon)
            findViewById<WebImageView>(R.id.wiv_rank_icon1).visibility = View.VISIBLE
            findViewById<WebImageView>(R.id.wiv_rank_icon1).alpha = 1f
            findViewById<WebImageView>(R.id.wiv_rank_icon2).alpha = 0f
            setInteral(
                pkRoomResJson?.before_pk_level?.top_score?:0,
                pkRoomResJson?.before_pk_level?.pk_score?:0
            )
            initDiffScoreAnimator()
            initAnimator1(
                startProgress,
                endProgress,
                if ((pkRoomResJson?.after_pk_level?.pk_level_int ?: 0) > (pkRoomResJson?.before_pk_level?.pk_level_int ?: 0)) 1 else 2,
            )
        }

        mAlphaInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                // Animators start only while the base class's animationPerforming is false. A
                // non-null progressObjectAnimator1 marks the level-change case, where the bar
                // drain or fill runs at the same time as the icon flip.
                if (!animationPerforming) {
                    if(progressObjectAnimator1!=null){
                        progressObjectAnimator1?.start()
                        invisToVis?.start()
                    }else if(progressObjectAnimator2!=null){
                        progressObjectAnimator2?.start()
                    }
                    tvDiffScoreObjectAnimator2?.start()
                }
            }

            override fun onAnimationStart(p0: Animation?) {
            }
        })
    }

    override fun getLayoutResId() = R.layout.sheet_pk_room_result2

    override fun onClick(v: View?) {
        // Clicks are handled only when FastClickUtils.isFastClick() returns true; other views go
        // to the base class.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<FilletTextView>(R.id.tv_receive) -> {
                    // Reward request result: the sheet is dismissed first, then a gift sheet opens
                    // only if either reward list has items. The last argument is 1 when
                    // reward_list has items, otherwise 2.
                    roomApi.pkReward(
                        pkRoomResJson?.id
                    )
                        .mainThread()
                        .compose(this@PkRoomReslutSheet2.bindUntilEvent())
                        .progressSubscribe({
                            this@PkRoomReslutSheet2.dismiss()

                            if ((it?.reward_list?.isNotEmpty() == true) || (it?.level_up_reward?.isNotEmpty() == true)) {
                                PkRoomReslutGiftSheet(
                                    activity,
                                    it,
                                    1,
                                    pkRoomResJson,
                                    if (it?.reward_list?.isNotEmpty() == true) 1 else 2
                                ).showOption()
                            }
                        }, mActivity)
                    // Logged when the request is sent, whatever its result.
                    liveEvent(mActivity, "click", "pk_result_reward",hashMapOf("from" to pkRoomResJson?.type))
                }
                else -> {
                    return super.onClick(v)
                }
            }
        }
    }


    /**
     * Sets up the first phase of a level change: the bar, in the before-level color, runs from its
     * start width to the end of the old level, while the rank icon rotates in. Nothing starts
     * here; the alpha-in listener starts both.
     */
    fun initAnimator1(startProgress: Float, endProgress: Float, upgrade: Int) {


        findViewById<FilletTextView>(R.id.tv_pk_progress_bar2).filletViewModel.setFillColor(
            ColorUtils.parseColor(
                pkRoomResJson?.before_pk_level?.score_color ?: "#CA745C"
            )
        )
        progressBar2Wrapper.setMatchConstraintPercentWidth(startProgress)
        // The icon container turns about its vertical axis from -90° (edge-on) to 0° over 1200 ms.
        invisToVis = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.fl_rank_icon),
            "rotationY",
            -90f, 0f
        ).setDuration(1200)

        // For a level-up the bar fills to 0.861; otherwise it drains to 0. Example: 80 of 100
        // before gives 0.689 → 0.861.
        progressObjectAnimator1 = ObjectAnimator.ofFloat(
            progressBar2Wrapper,
            "matchConstraintPercentWidth",
            startProgress,
            (if (upgrade == 1) maxWidthPercent else 0f)
        ).setDuration(600)

        // When the flip finishes, the new icon replaces the old one for good and the points text
        // switches to after-level values.
        invisToVis?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<WebImageView>(R.id.wiv_rank_icon1).visibility = View.GONE
                findViewById<WebImageView>(R.id.wiv_rank_icon2).alpha = 1f
                setInteral(
                    pkRoomResJson?.after_pk_level?.top_score?:0,
                    pkRoomResJson?.after_pk_level?.pk_score?:0
                    )
            }
        })
        // Cross-fade the two rank icons while the rotation passes from -60 to -30 degrees
        invisToVis?.addUpdateListener {
            if (it.animatedValue as Float > -60f &&
                (it.animatedValue as Float) < -30
            ) {
               // The angle maps linearly onto 0..1; at -45° progress is (−45 + 60) / 30 = 0.5, so
               // both icons are at half alpha.
               val progress = (it.animatedValue as Float + 60f)/30f
                findViewById<WebImageView>(R.id.wiv_rank_icon1).alpha = 1-progress
                findViewById<WebImageView>(R.id.wiv_rank_icon2).alpha = progress

            }else if(it.animatedValue as Float >= -30f){
                findViewById<WebImageView>(R.id.wiv_rank_icon1).alpha = 0f
                findViewById<WebImageView>(R.id.wiv_rank_icon2).alpha = 1f
            }
        }

        progressObjectAnimator1?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {

                // The second phase starts from the opposite end of the track: from 0 after a
                // level-up, from 0.861 after a drop. Example: 20 of 100 after a level-up animates
                // 0 → 0.172.
                if (!animationPerforming) {
                    initAnimator2(
                        if (upgrade == 1) 0f else maxWidthPercent,
                        endProgress
                    )
                    progressObjectAnimator2?.start()
                }

            }
        })
    }

    /**
     * Builds the bar fill within one level, in the after-level color, and snaps the bar to its
     * start width at once so no stale width shows before the animation runs.
     */
    fun initAnimator2(
        startProgress: Float,
        endProgress: Float
    ) {
        findViewById<FilletTextView>(R.id.tv_pk_progress_bar2).filletViewModel.setFillColor(
            ColorUtils.parseColor(
                pkRoomResJson?.after_pk_level?.score_color ?: "#CA745C"
            )
        )
        progressBar2Wrapper.setMatchConstraintPercentWidth(startProgress)
        // 600 ms, matching the first phase. When it ends, the end marker is hidden.
        progressObjectAnimator2 = ObjectAnimator.ofFloat(
            progressBar2Wrapper,
            "matchConstraintPercentWidth",
            startProgress,
            endProgress
        ).setDuration(600).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                   findViewById<StretchedImageView>(R.id.iv_rocket_unit_progress_end).visibility = View.INVISIBLE

                }
            })
        }
    }

    fun initDiffScoreAnimator() {
        // The label rises from 15 dp below its anchor to 24 dp above it over 1000 ms.
        tvDiffScoreObjectAnimator2 = ObjectAnimator.ofInt(
            tvDiffScoreWrapper,
            "marginBottom",
            -UIUtils.dpToPx(15f),
            UIUtils.dpToPx(24f)
        ).setDuration(1000)
        progressObjectAnimator2?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
            findViewById<FakeBoldTextView>(R.id.tv_diff_score).visibility = View.INVISIBLE
        }
        })
    }

    /**
     * Writes "Points:score/top" in LTR and "Points:top/score" in RTL; 30 of 100 shows as
     * "Points:30/100" or "Points:100/30".
     */
    fun setInteral(top_score:Long,pk_score:Long){
        if(Language2Util.isRtl()) {
            findViewById<FakeBoldTextView>(R.id.tv_integral).text =
                activity.getString(R.string.Points) + ":" + top_score + "/" + pk_score
        }else{
            findViewById<FakeBoldTextView>(R.id.tv_integral).text =
                activity.getString(R.string.Points) + ":" + pk_score + "/" + top_score
        }
    }


    /**
     * Cancels the running flip and bar animators before the view goes, so their end listeners do
     * not keep starting later phases.
     */
    override fun onDetachedFromWindow() {
        invisToVis?.cancel()
        progressObjectAnimator1?.cancel()
        progressObjectAnimator2?.cancel()

        super.onDetachedFromWindow()
    }
}
