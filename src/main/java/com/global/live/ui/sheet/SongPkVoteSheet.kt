/*
 * Shows a centered sheet for a two-singer song PK with a red and a blue side, their total, gift
 * and vote scores, optional singing scores, and buttons to send a gift or a vote. Before stage 6
 * it plays an entry sequence from posted runnables and repeats a background pulse every second
 * until setScore delivers a stage-6 update, which cancels everything and posts the result
 * sequence. A sheet already at stage 6 when shown jumps straight to the final frame. The result
 * sequence compares total scores, enlarges and shifts the winner, plays the win, fail or draw
 * effect fetched by loadSongEffort, spins a light behind the winner and dismisses after five
 * seconds. Vote state is shared through the room's pk_song_info.vote_mids list, which setSendVote
 * reads and a successful vote extends.
 */
package com.global.live.ui.sheet

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.addClickScale
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkSongMsgJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.LottieUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.SafeLottieAnimationView
import com.global.live.widget.SingerLevelView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import org.greenrobot.eventbus.EventBus

/**
 * pkSongMsgJson is mutable because setScore replaces it on each update. setData, the click
 * handlers and the result runnables all read the current value when they run.
 */
class SongPkVoteSheet(activity: Activity, var pkSongMsgJson: PkSongMsgJson?) :
    BaseCenterSheet(activity), View.OnClickListener {
    /**
     * Every animator the sheet starts is kept in one of these fields so cancelAnim can stop it.
     * Each new run replaces the reference in its field.
     */
    var animatorSetRed: AnimatorSet? = null
    var animatorSetBlue: AnimatorSet? = null
    var animAlphaRed: ObjectAnimator? = null
    var animAlphaBlue: ObjectAnimator? = null
    var animAlphaVote: ObjectAnimator? = null
    var animAlphaNum: ObjectAnimator? = null
    var animLight: ObjectAnimator? = null
    var animLightAlpha: ObjectAnimator? = null
    var animNextAlpha: ObjectAnimator? = null
    var animSuccessScaleX: ObjectAnimator? = null
    var animSuccessScaleY: ObjectAnimator? = null
    var animFailedScaleX: ObjectAnimator? = null
    var animFailedScaleY: ObjectAnimator? = null
    var animSuccessTransX: ObjectAnimator? = null
    var animFailedTransX: ObjectAnimator? = null
    var animAlphaBgRed: ObjectAnimator? = null
    var animAlphaBgBlue: ObjectAnimator? = null
    var animBgRedScaleX: ObjectAnimator? = null
    var animBgRedScaleY: ObjectAnimator? = null
    var animBgBlueScaleX: ObjectAnimator? = null
    var animBgBlueScaleY: ObjectAnimator? = null

    /**
     * These hold the file locations returned by the downloads started in loadSongEffort. They stay
     * null until a download completes, and an onError leaves them unchanged.
     */
    var songDrawUrl: String? = null
    var songWinUrl: String? = null
    var songFailUrl: String? = null
    /**
     * The API client is created only on the first vote click.
     */
    val songApi: SongApi by lazy { SongApi() }

    /**
     * Team values passed to the private showVoteAnim. They choose which delayed runnable later
     * hides the vote image.
     */
    companion object {
        const val BLUE: Int = 1
        const val RED: Int = 0
    }

    /**
     * The effect downloads start at construction so they can finish before the result sequence
     * needs them.
     */
    init {
        loadSongEffort()
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_song_pk_vote
    }

    /**
     * Chooses between two paths from the current stage. At stage 6 the result is drawn directly
     * with no entry animation and no click listeners. At any other stage the animated entry runs
     * and the four action buttons become active.
     */
    override fun showOption(
        rootView: ViewGroup?, isTop: Boolean,
        isShowNav: Boolean
    ): Boolean {
        // At stage 6, setData fills the views before setResult reads the totals to size and place
        // the two panels.
        if (pkSongMsgJson?.stage == 6) {
            setData()
            setResult()
        } else {
            // showAnim runs before setData and is only the first step of a timed sequence. Its
            // title and number steps arrive later, at 250 ms and 1000 ms.
            showAnim()
            setData()
            findViewById<LinearLayout>(R.id.ll_red_gift).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_blue_gift).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_red_vote).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_blue_vote).setOnClickListener(this)
            findViewById<LinearLayout>(R.id.ll_red_gift).addClickScale()
            findViewById<LinearLayout>(R.id.ll_blue_gift).addClickScale()
            findViewById<LinearLayout>(R.id.ll_red_vote).addClickScale()
            findViewById<LinearLayout>(R.id.ll_blue_vote).addClickScale()
            // This auto-dismisses after 18 s if no stage-6 update comes. cancelAnim, called from
            // setScore at stage 6, removes it, and the result sequence then posts its own
            // five-second dismissal.
            postDelayed(runnableLast, 18 * 1000L)
        }
        return super.showOption(rootView, isTop, isShowNav)
    }

    /**
     * Receives a new PK message while the sheet is open and always refreshes the texts. Only a
     * stage-6 message cancels the running animations and pending runnables, including the 18 s
     * dismissal and the one-second pulse loop, and then posts the result sequence.
     */
    fun setScore(pkSongMsgJson: PkSongMsgJson?) {
        this.pkSongMsgJson = pkSongMsgJson
        setData()
        if (pkSongMsgJson?.stage == 6) {
            cancelAnim()
            post(runnableResult)
        }
    }

    /**
     * Starts three asynchronous resource downloads for the draw, win and fail effects, which
     * runnableResultAction passes to playEffect. The first is looked up through getResourceData,
     * and the other two go through loadResource1 with a numeric id.
     */
    fun loadSongEffort() {
        UseLoadResource.loadResource(
            UseLoadResource.getResourceData(10002L),
            object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(url: String?) {
                    songDrawUrl = url
                }

                override fun onError() {
                }

            })
        // The callback parameter is named path here but is stored in a field named as a URL. It is
        // still passed to playEffect in the same way as the others.
        UseLoadResource.loadResource1(10007, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(path: String?) {
                songWinUrl = path
            }

            override fun onError() {

            }

        })
        UseLoadResource.loadResource1(10008, object : SVGAUtil.OnDownloadComplete {
            override fun onComplete(path: String?) {
                songFailUrl = path
            }

            override fun onError() {

            }

        })
    }

    /**
     * Copies everything from pkSongMsgJson into the views and may run many times, once at show and
     * once per setScore. Any missing nested value falls back to 0, an empty string or null.
     */
    fun setData() {
        // Scores arrive as whole numbers and are divided by 100 as a double before formatting. For
        // example, total_score 12345 becomes 123.45 before NumberUtils.getTwoStepStr formats it,
        // and a null score shows the result for 0.
        findViewById<TextView>(R.id.tv_score_red).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L) / 100.toDouble())
        findViewById<TextView>(R.id.tv_score_blue).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L) / 100.toDouble())
        findViewById<AvatarView>(R.id.avatar_view_red).setAvatar(pkSongMsgJson?.current_pair?.red_info?.avatar)
        findViewById<AvatarView>(R.id.avatar_view_blue).setAvatar(pkSongMsgJson?.current_pair?.blue_info?.avatar)
        findViewById<TextView>(R.id.tv_name_red).text =
            pkSongMsgJson?.current_pair?.red_info?.name
        findViewById<TextView>(R.id.tv_name_blue).text =
            pkSongMsgJson?.current_pair?.blue_info?.name
        // Both level views are updated only when the red side carries sing_level_info. Each view
        // is then hidden when its own stars value is exactly 0.
        if (pkSongMsgJson?.current_pair?.red_info?.sing_level_info != null) {
            findViewById<SingerLevelView>(R.id.fl_red_level).visibility =
                if (pkSongMsgJson?.current_pair?.red_info?.sing_level_info?.stars == 0L) View.GONE else View.VISIBLE
            findViewById<SingerLevelView>(R.id.fl_blue_level).visibility =
                if (pkSongMsgJson?.current_pair?.blue_info?.sing_level_info?.stars == 0L) View.GONE else View.VISIBLE
            findViewById<SingerLevelView>(R.id.fl_red_level).setData(pkSongMsgJson?.current_pair?.red_info?.sing_level_info)
            findViewById<SingerLevelView>(R.id.fl_blue_level).setData(pkSongMsgJson?.current_pair?.blue_info?.sing_level_info)
        }

        // Gift and vote scores use the same divide-by-100 scaling as the totals.
        findViewById<TextView>(R.id.tv_red_gift_score).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.red_info?.gift_score?:0L )/100.toDouble())
        findViewById<TextView>(R.id.tv_red_vote_score).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.red_info?.vote_score?:0L) / 100.toDouble())
        findViewById<TextView>(R.id.tv_blue_gift_score).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.blue_info?.gift_score?:0L) / 100.toDouble())
        findViewById<TextView>(R.id.tv_blue_vote_score).text =
            NumberUtils.getTwoStepStr((pkSongMsgJson?.current_pair?.blue_info?.vote_score?:0L) / 100.toDouble())

        // Runs on every refresh so the vote buttons match the shared vote_mids list after each
        // update.
        setSendVote()

        // When the signed-in user is one of the singers, that side's gift and vote row is made
        // INVISIBLE, which keeps its layout space. Nothing in this class makes it visible again.
        if (pkSongMsgJson?.current_pair?.red_info?.mid == HiyaBase.mid) {
            findViewById<LinearLayout>(R.id.ll_red_action).visibility = View.INVISIBLE
        }
        if (pkSongMsgJson?.current_pair?.blue_info?.mid == HiyaBase.mid) {
            findViewById<LinearLayout>(R.id.ll_blue_action).visibility = View.INVISIBLE
        }

        // When is_show_sing_score is true, both singing-score rows and the hint line are shown.
        // Otherwise all three become INVISIBLE, and the per-side blocks below are skipped.
        if (pkSongMsgJson?.is_show_sing_score == true) {
            // In RTL layouts the hint icon is placed at the end position with the relative
            // drawable setter.
            if (Language2Util.isRtl()){
                findViewById<FilletTextView>(R.id.tv_song_pk_vote_doubt).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    R.drawable.ic_song_pk_vote_doubt, 0
                )
            }

            findViewById<LinearLayout>(R.id.fl_score_of_singing_red).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fl_score_of_singing_blue).visibility = View.VISIBLE
            findViewById<FilletTextView>(R.id.tv_song_pk_vote_doubt).visibility = View.VISIBLE
            // score_ratio is formatted into the hint string, and a null ratio becomes an empty
            // string.
            findViewById<FilletTextView>(R.id.tv_song_pk_vote_doubt).text =
                mActivity.getString(R.string.gifts_votes_singing, pkSongMsgJson?.score_ratio ?: "")


            // A side whose song supports scoring shows its sing_score at 11sp on one background. A
            // side without support hides the number, shrinks the caption to 10sp, switches to a
            // second background and shows the unsupported text. The blue side applies the same
            // rule with its own fallback background.
            if (pkSongMsgJson?.current_pair?.red_info?.is_support_score == true) {
                findViewById<LinearLayout>(R.id.fl_score_of_singing_red).setBackgroundResource(R.drawable.ic_song_pk_vote_red_text_bg)
                findViewById<TextView>(R.id.tv_red_singing).text =
                    NumberUtils.getTwoStepStr(pkSongMsgJson?.current_pair?.red_info?.sing_score ?: 0.0)
                findViewById<TextView>(R.id.tv_red_singing).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_red_singing_desc).textSize = 11F

            } else {
                findViewById<TextView>(R.id.tv_red_singing_desc).textSize = 10F
                findViewById<TextView>(R.id.tv_red_singing).visibility = View.GONE
                findViewById<LinearLayout>(R.id.fl_score_of_singing_red).setBackgroundResource(R.drawable.ic_song_pk_vote_red_text_bg2)
                findViewById<TextView>(R.id.tv_red_singing_desc).setText(R.string.Song_doesn_support_rating)
            }

            if (pkSongMsgJson?.current_pair?.blue_info?.is_support_score == true) {
                findViewById<LinearLayout>(R.id.fl_score_of_singing_blue).setBackgroundResource(R.drawable.ic_song_pk_vote_red_text_bg)
                findViewById<TextView>(R.id.tv_blue_singing).text =
                    NumberUtils.getTwoStepStr(pkSongMsgJson?.current_pair?.blue_info?.sing_score ?: 0.0)
                findViewById<TextView>(R.id.tv_blue_singing).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_blue_singing_desc).textSize = 11F
            } else {
                findViewById<TextView>(R.id.tv_blue_singing_desc).textSize = 10F
                findViewById<TextView>(R.id.tv_blue_singing).visibility = View.GONE
                findViewById<LinearLayout>(R.id.fl_score_of_singing_blue).setBackgroundResource(R.drawable.ic_song_pk_vote_red_text_bg3)
                findViewById<TextView>(R.id.tv_blue_singing_desc).setText(R.string.Song_doesn_support_rating)

            }


        } else {
            findViewById<LinearLayout>(R.id.fl_score_of_singing_red).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.fl_score_of_singing_blue).visibility = View.INVISIBLE
            findViewById<FilletTextView>(R.id.tv_song_pk_vote_doubt).visibility = View.INVISIBLE

        }
    }

    /**
     * Draws the finished result without animating toward it. It is used only when the sheet opens
     * already at stage 6.
     */
    private fun setResult() {
        var filePath =
            DownloaderAssets.getFilePath(context as Activity, 10056)
        // The top animation is started and then forced to progress 1 so it shows its last frame
        // immediately. A missing file leaves it untouched.
        if (!filePath.isNullOrEmpty()) {
            LottieUtils.startLottieAnimation(
                findViewById(R.id.lottie_top),
                filePath,
                true
            )
            findViewById<SafeLottieAnimationView>(R.id.lottie_top).setProgress(1f)
        }
        findViewById<LinearLayout>(R.id.ll_score_red).alpha = 1f
        findViewById<LinearLayout>(R.id.ll_score_blue).alpha = 1f
        // This sets the end state of the entry sequence directly: scores fully visible, vote area
        // hidden and the number animation hidden.
        findViewById<FrameLayout>(R.id.fl_vote).alpha = 0f
        findViewById<SafeLottieAnimationView>(R.id.lottie_num).visibility = View.INVISIBLE
        // On equal totals, including both missing and so 0, no panel is resized or moved, no light
        // is shown and the sheet dismisses after 5 s.
        if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) == ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) {
            postDelayed(runnableLast, 5000L)
            return
        }
        // The winner is red only when red's total is strictly greater, otherwise blue. For
        // example, red 300 and blue 200 make red the winner.
        val layoutPlay: FrameLayout = findViewById(
            if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) > ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) R.id.ll_red_anim else R.id.ll_blue_anim
        )
        // The loser uses the opposite strict comparison, so the two picks differ whenever the
        // totals differ. Ties have already returned above.
        val layoutGone: FrameLayout = findViewById(
            if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) < ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) R.id.ll_red_anim else R.id.ll_blue_anim
        )
        // These values equal the end values of the animated scales in runnableResultAction, so
        // both paths end in the same layout.
        layoutPlay.scaleX = 1.1f
        layoutPlay.scaleY = 1.1f
        layoutGone.scaleX = 0.9f
        layoutGone.scaleY = 0.9f
        // Both panels shift by needTransX in the same direction, positive when red wins and
        // negative when blue wins. For example, on a 1080 px wide screen with 6 dp equal to 18 px,
        // the shift is (540 + 18) × 0.1 / 2 = 27.9 px.
        if (layoutPlay == findViewById<FrameLayout>(R.id.ll_red_anim)) {
            layoutPlay.translationX = needTransX
            layoutGone.translationX = needTransX
        } else {
            layoutPlay.translationX = -needTransX
            layoutGone.translationX = -needTransX
        }
        // The light step is posted with no delay because no scale animation has to finish first.
        // It also posts the five-second dismissal.
        post(runnableLight)
    }
    //需要左右移动距离 = (宽度/2  + 中间间隔6dp ) * 比例 0.1 / 2
    val needTransX: Float = (UIUtils.getScreenWidth() / 2f + UIUtils.dpToPxF(6f)) * 0.1f / 2f

    override fun dismiss(animate: Boolean, listener: Animation.AnimationListener?) {
        super.dismiss(animate, listener)
    }

    /**
     * Each click is matched by comparing the clicked view with the four button views found again
     * by id. Gift clicks post a ClickUserGiftEvent for that side's mid, or 0 when missing, and do
     * not touch the sheet's own state.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<LinearLayout>(R.id.ll_red_gift)) {
            liveEvent(context, "click", "song_pk_send_gift", hashMapOf<String, Any>("from" to 2))
            EventBus.getDefault().post(
                ClickUserGiftEvent(pkSongMsgJson?.current_pair?.red_info?.mid?:0L, "song_pk")
            )
        } else if (v == findViewById<LinearLayout>(R.id.ll_blue_gift)) {
            liveEvent(context, "click", "song_pk_send_gift", hashMapOf<String, Any>("from" to 2))
            EventBus.getDefault().post(
                ClickUserGiftEvent(pkSongMsgJson?.current_pair?.blue_info?.mid?:0L, "song_pk")
            )
        } else if (v == findViewById<LinearLayout>(R.id.ll_red_vote)) {
            // The vote button's selected flag, set only by setSendVote, blocks a second vote for
            // the same singer. An unselected button logs an event and calls pkSongVote with the
            // room id and the singer's mid.
            if (!findViewById<LinearLayout>(R.id.ll_red_vote).isSelected) {
                liveEvent(context, "click", "song_pk_send_vote", hashMapOf<String, Any>("from" to 2))
                // The call is observed on the main thread and bound to the context's lifecycle
                // through RxLifecycleUtil. The success block then touches views and the shared
                // room object.
                songApi.pkSongVote(
                    RoomInstance.getInstance().roomId,
                    pkSongMsgJson?.current_pair?.red_info?.mid
                ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                    // The success block first records the vote in the room-wide vote_mids list.
                    // Then setSendVote reads that list, flips the button to its selected look, and
                    // the vote image is shown briefly. If roomDetailJson or vote_mids is null,
                    // nothing is recorded and the button stays unselected.
                    RoomInstance.getInstance().roomDetailJson?.pk_song_info?.vote_mids?.add(
                        pkSongMsgJson?.current_pair?.red_info?.mid?:0L
                    )
                    setSendVote()
                    showVoteAnim(findViewById<View>(R.id.iv_anim_vote_red) as ImageView, RED)
                }, context)
            }
        } else if (v == findViewById<LinearLayout>(R.id.ll_blue_vote)) {
            if (!findViewById<LinearLayout>(R.id.ll_blue_vote).isSelected) {
                liveEvent(context, "click", "song_pk_send_vote", hashMapOf<String, Any>("from" to 2))
                songApi.pkSongVote(
                    RoomInstance.getInstance().roomId,
                    pkSongMsgJson?.current_pair?.blue_info?.mid
                ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                    RoomInstance.getInstance().roomDetailJson?.pk_song_info?.vote_mids?.add(
                        pkSongMsgJson?.current_pair?.blue_info?.mid?:0L
                    )
                    setSendVote()
                    showVoteAnim(findViewById<View>(R.id.iv_anim_vote_blue) as ImageView, BLUE)
                }, context)
            }
        }
    }

    /**
     * A public entry that plays the vote image for whichever side has this mid. The mid is checked
     * against red first, then blue, and a mid matching neither does nothing. The return value is
     * false in every case.
     */
    fun showVoteAnim(mid: Long?): Boolean {
        if (mid == pkSongMsgJson?.current_pair?.red_info?.mid) {
            showVoteAnim(findViewById<View>(R.id.iv_anim_vote_red) as ImageView, RED)
        } else if (mid == pkSongMsgJson?.current_pair?.blue_info?.mid) {
            showVoteAnim(findViewById<View>(R.id.iv_anim_vote_blue) as ImageView, BLUE)
        }
        return false
    }

    /**
     * These runnables hide the vote images. The private showVoteAnim posts them 1.5 s after
     * showing an image, and cancelAnim removes them.
     */
    val runnableBlueVoteAnim = Runnable {
        findViewById<ImageView>(R.id.iv_anim_vote_blue).visibility = View.INVISIBLE
    }
    val runnableRedVoteAnim = Runnable {
        findViewById<ImageView>(R.id.iv_anim_vote_red).visibility = View.INVISIBLE
    }

    /**
     * Shows the downloaded vote animation over the given image view and hides it after 1500 ms. If
     * the file path is null, nothing is shown and no hide is scheduled.
     */
    private fun showVoteAnim(imageView: ImageView, team: Int) {
        var path =
            DownloaderAssets.getFilePath(
                context as Activity,
                10050L
            )
        if (path!=null){
            imageView.visibility = View.VISIBLE
            GlideLoader.loadWebPFitXY(imageView, path)
            // team selects the matching hide runnable, so RED hides the red image and any other
            // value hides the blue one.
            if (team == RED) {
                postDelayed(runnableRedVoteAnim, 1500L)
            } else {
                postDelayed(runnableBlueVoteAnim, 1500L)
            }
        }
    }

    /**
     * These runnables are fields so the same instances can be posted and later removed by
     * cancelAnim. A lambda created at each call could not be removed.
     */
    val runnableTitle = Runnable {
        runnableTitleAction()
    }
    val runnableNum = Runnable {
        runnableNumAction()
    }
    val runnableResult = Runnable {
        runnableResultAction()
    }
    val runnableLight = Runnable {
        runnableLightAction()
    }
    /**
     * Dismisses the sheet when run. It is posted after 18 s in the entry path and after 5 s at the
     * end of every result path.
     */
    val runnableLast = Runnable {
        dismiss()
    }

    fun setClickSongEffort(){

    }

    /**
     * This is the entry step at 250 ms, which plays the top animation from the start if its file
     * is present.
     */
    private fun runnableTitleAction() {
        var filePath =
            DownloaderAssets.getFilePath(context as Activity, 10051)
        if (!filePath.isNullOrEmpty()) {
            LottieUtils.startLottieAnimation(
                findViewById(R.id.lottie_top),
                filePath,
                true
            )
        }
    }

    /**
     * This is the entry step at 1000 ms. It plays the number animation when its file exists,
     * starts the repeating background pulse, and fades both score rows and the vote area from 0 to
     * 1 over 200 ms, undoing the zero alpha set in showAnim.
     */
    private fun runnableNumAction() {
        var filePath =
            DownloaderAssets.getFilePath(context as Activity, 10052L)
        if (filePath != null && filePath.isNotEmpty()) {
            LottieUtils.startLottieAnimation(
                findViewById(R.id.lottie_num),
                filePath,
                true
            )
        }
        // The pulse starts through post rather than a direct run. From then on it reposts itself
        // until removeCallbacks stops it.
        post(runnableBgAnim)
        animAlphaRed =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_score_red), "alpha", 0f, 1f)
        animAlphaRed?.interpolator = LinearInterpolator()
        animAlphaRed?.duration = 200L
        animAlphaRed?.start()
        animAlphaBlue =
            ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.ll_score_blue), "alpha", 0f, 1f)
        animAlphaBlue?.interpolator = LinearInterpolator()
        animAlphaBlue?.duration = 200L
        animAlphaBlue?.start()
        animAlphaVote =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_vote), "alpha", 0f, 1f)
        animAlphaVote?.interpolator = LinearInterpolator()
        animAlphaVote?.duration = 200L
        animAlphaVote?.start()
    }

    /**
     * An anonymous object rather than a lambda so run can repost this same instance. Each pass
     * fades both backgrounds from 0.8 to 0 and scales them from 1 to 1.2 over 800 ms, then posts
     * itself again after 1000 ms, leaving 200 ms idle between pulses.
     */
    private val runnableBgAnim = object : Runnable {
        override fun run() {
            animAlphaBgRed = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_red),
                "alpha",
                0.8f,
                0f
            )
            animAlphaBgRed?.interpolator = LinearInterpolator()
            animAlphaBgRed?.duration = 800L
            animAlphaBgRed?.start()

            animAlphaBgBlue = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_blue),
                "alpha",
                0.8f,
                0f
            )
            animAlphaBgBlue?.interpolator = LinearInterpolator()
            animAlphaBgBlue?.duration = 800L
            animAlphaBgBlue?.start()

            animBgRedScaleX = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_red),
                "scaleX",
                1f,
                1.2f
            )
            animBgRedScaleX?.interpolator = LinearInterpolator()
            animBgRedScaleX?.duration = 800L
            animBgRedScaleX?.start()
            animBgRedScaleY = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_red),
                "scaleY",
                1f,
                1.2f
            )
            animBgRedScaleY?.interpolator = LinearInterpolator()
            animBgRedScaleY?.duration = 800L
            animBgRedScaleY?.start()


            animBgBlueScaleX = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_blue),
                "scaleX",
                1f,
                1.2f
            )
            animBgBlueScaleX?.interpolator = LinearInterpolator()
            animBgBlueScaleX?.duration = 800L
            animBgBlueScaleX?.start()
            animBgBlueScaleY = ObjectAnimator.ofFloat(
                findViewById<FrameLayout>(R.id.fl_bg_anim_blue),
                "scaleY",
                1f,
                1.2f
            )
            animBgBlueScaleY?.interpolator = LinearInterpolator()
            animBgBlueScaleY?.duration = 800L
            animBgBlueScaleY?.start()
            // Only removeCallbacks in runnableResultAction or cancelAnim ends this loop. Without
            // them, it keeps running for as long as the handler does.
            postDelayed(this, 1000L)
        }
    }

    /**
     * This is the animated result step posted by setScore at stage 6. It stops the pulse, plays
     * the top result animation, fades the number and vote areas from 1 to 0 over 400 ms, and then
     * decides between the draw and win branches.
     */
    private fun runnableResultAction() {
        // removeCallbacks drops only the pending repost. Animators from the last pulse run to
        // their 800 ms end unless cancelAnim has already stopped them.
        removeCallbacks(runnableBgAnim)
        val filePath =
            DownloaderAssets.getFilePath(context as Activity, 10056)
        if (!filePath.isNullOrEmpty()) {
            LottieUtils.startLottieAnimation(
                findViewById(R.id.lottie_top),
                filePath,
                true
            )
        }

        animAlphaNum =
            ObjectAnimator.ofFloat(findViewById<SafeLottieAnimationView>(R.id.lottie_num), "alpha", 1f, 0f)
        animAlphaNum?.interpolator = LinearInterpolator()
        animAlphaNum?.duration = 400L
        animAlphaNum?.start()
        animAlphaVote =
            ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.fl_vote), "alpha", 1f, 0f)
        animAlphaVote?.interpolator = LinearInterpolator()
        animAlphaVote?.duration = 400L
        animAlphaVote?.start()
        // Both views are looked up before the tie check and are used only when the totals differ.
        // On a tie both lookups would return the blue panel.
        val layoutPlay: FrameLayout = findViewById(
            if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) > ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) R.id.ll_red_anim else R.id.ll_blue_anim
        )
        val layoutGone: FrameLayout = findViewById(
            if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) < ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) R.id.ll_red_anim else R.id.ll_blue_anim
        )
        // On equal totals the draw effect plays, the panels stay as they are, no light is shown,
        // and the sheet dismisses after 5 s.
        if (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) == ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L))) {
            postDelayed(runnableLast, 5000L)
            RoomInstance.getInstance().playEffect(songDrawUrl)
            return
        }
        // The effect depends on the viewer. The red singer hears win or fail by isRedWin, the blue
        // singer hears the reverse, and any other user hears the draw effect even when there is a
        // winner.
        val isRedWin = (((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L)) > ((pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L)))
        if (HiyaBase.isSelf(pkSongMsgJson?.current_pair?.red_info?.mid)) {
            if (isRedWin) {
                RoomInstance.getInstance().playEffect(songWinUrl)
            } else {
                RoomInstance.getInstance().playEffect(songFailUrl)
            }
        } else if (HiyaBase.isSelf(pkSongMsgJson?.current_pair?.blue_info?.mid)) {
            if (isRedWin) {
                RoomInstance.getInstance().playEffect(songFailUrl)
            } else {
                RoomInstance.getInstance().playEffect(songWinUrl)
            }
        } else {
            RoomInstance.getInstance().playEffect(songDrawUrl)
        }
        // Over 400 ms the winner grows from 1 to 1.1 and the loser shrinks from 1 to 0.9. These
        // are the same end values setResult applies directly.
        animSuccessScaleX = ObjectAnimator.ofFloat(layoutPlay, "scaleX", 1f, 1.1f)
        animSuccessScaleX?.interpolator = LinearInterpolator()
        animSuccessScaleX?.duration = 400L
        animSuccessScaleX?.start()
        animSuccessScaleY = ObjectAnimator.ofFloat(layoutPlay, "scaleY", 1f, 1.1f)
        animSuccessScaleY?.interpolator = LinearInterpolator()
        animSuccessScaleY?.duration = 400L
        animSuccessScaleY?.start()

        animFailedScaleX = ObjectAnimator.ofFloat(layoutGone, "scaleX", 1f, 0.9f)
        animFailedScaleX?.interpolator = LinearInterpolator()
        animFailedScaleX?.duration = 400L
        animFailedScaleX?.start()
        animFailedScaleY = ObjectAnimator.ofFloat(layoutGone, "scaleY", 1f, 0.9f)
        animFailedScaleY?.interpolator = LinearInterpolator()
        animFailedScaleY?.duration = 400L
        animFailedScaleY?.start()

        // Both panels move from 0 to the same signed offset, positive when red wins and negative
        // when blue wins, matching setResult.
        val translationX = if (layoutPlay == findViewById<FrameLayout>(R.id.ll_red_anim)) {
            needTransX
        } else {
            -needTransX
        }
        animSuccessTransX = ObjectAnimator.ofFloat(
            layoutPlay,
            "translationX",
            0F,
            translationX
        )
        animSuccessTransX?.interpolator = LinearInterpolator()
        animSuccessTransX?.duration = 400L
        animSuccessTransX?.start()
        animFailedTransX = ObjectAnimator.ofFloat(
            layoutGone,
            "translationX",
            0F,
            translationX
        )
        animFailedTransX?.interpolator = LinearInterpolator()
        animFailedTransX?.duration = 400L
        animFailedTransX?.start()
        // The light step waits the same 400 ms as the scale and move animations so it starts once
        // they end.
        postDelayed(runnableLight, 400L)
    }

    /**
     * This is the final result step, shared by the animated and direct paths. It sets white circle
     * backgrounds behind both avatars, fades in the next-PK text and fades in the winner's light,
     * which rotates 360° every 8 s and repeats forever until cancelled. Then it posts the
     * five-second dismissal.
     */
    private fun runnableLightAction() {
        findViewById<FrameLayout>(R.id.fl_avatar_red).setBackgroundResource(R.drawable.bg_circle_white)
        findViewById<FrameLayout>(R.id.fl_avatar_blue).setBackgroundResource(R.drawable.bg_circle_white)

        animNextAlpha =
            ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_next_pk), "alpha", 0f, 1f)
        animNextAlpha?.interpolator = LinearInterpolator()
        animNextAlpha?.duration = 200L
        animNextAlpha?.start()
        // Red's light is used only when red's total is strictly greater, otherwise blue's. Both
        // callers reach this step only when the totals differ.
        val imageView =
            if ((pkSongMsgJson?.current_pair?.red_info?.total_score?:0L) > (pkSongMsgJson?.current_pair?.blue_info?.total_score?:0L)) findViewById<View>(R.id.iv_light_red) as ImageView else findViewById<View>(R.id.iv_light_blue) as ImageView
        animLight = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f)
        animLight?.interpolator = LinearInterpolator()
        animLight?.repeatCount = ObjectAnimator.INFINITE
        animLight?.duration = 8000L
        animLight?.start()
        animLightAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f)
        animLightAlpha?.interpolator = LinearInterpolator()
        animLightAlpha?.duration = 200L
        animLightAlpha?.start()
        postDelayed(runnableLast, 5000L)
    }

    /**
     * Slides the red panel in from half a screen width to the left and settles it with a shrinking
     * bounce. It overshoots 35, 12 and 4 dp to the left, returning to 0 each time. The seven steps
     * take 240+200+160+120+120+80+80 = 1000 ms in total.
     */
    fun setRedAnimatorAndPlay() {
        animatorSetRed = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.getScreenWidth() / 2f,
            0f
        )
        animator1.duration = 240L
        val animator2 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(35f)
        )
        animator2.duration = 200L
        val animator3 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(35f),
            0f
        )
        animator3.duration = 160L
        val animator4 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(12f)
        )
        animator4.duration = 120L
        val animator5 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(12f),
            0f
        )
        animator5.duration = 120L
        val animator6 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            0f,
            -UIUtils.dpToPxF(4f)
        )
        animator6.duration = 80L
        val animator7 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_red),
            "translationX",
            -UIUtils.dpToPxF(4f),
            0f
        )
        animator7.duration = 80L
        animatorSetRed?.playSequentially(
            animator1,
            animator2,
            animator3,
            animator4,
            animator5,
            animator6,
            animator7
        )
        animatorSetRed?.start()
        // The listener is attached after start, and every callback body is empty.
        animatorSetRed?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    /**
     * This mirrors the red entry with positive offsets. The blue panel starts half a screen width
     * to the right and bounces 35, 12 and 4 dp rightward over the same 1000 ms.
     */
    fun setBlueAnimatorAndPlay() {
        animatorSetBlue = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            UIUtils.getScreenWidth() / 2f,
            0f
        )
        animator1.duration = 240L
        val animator2 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            0f,
            UIUtils.dpToPxF(35f)
        )
        animator2.duration = 200L
        val animator3 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            UIUtils.dpToPxF(35f),
            0f
        )
        animator3.duration = 160L
        val animator4 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            0f,
            UIUtils.dpToPxF(12f)
        )
        animator4.duration = 120L
        val animator5 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            UIUtils.dpToPxF(12f),
            0f
        )
        animator5.duration = 120L
        val animator6 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            0f,
            UIUtils.dpToPxF(4f)
        )
        animator6.duration = 80L
        val animator7 = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.ll_blue),
            "translationX",
            UIUtils.dpToPxF(4f),
            0f
        )
        animator7.duration = 80L
        animatorSetBlue?.playSequentially(
            animator1,
            animator2,
            animator3,
            animator4,
            animator5,
            animator6,
            animator7
        )
        animatorSetBlue?.start()
    }

    /**
     * Marks each side's vote button as used when that singer's mid is in the room's vote_mids
     * list. It sets the selected flag, dims the label to 0.6 and swaps the icon and background. It
     * never clears these, so a button stays selected once marked.
     */
    fun setSendVote() {
        // A missing mid is looked up as 0.
        val red_mid = pkSongMsgJson?.current_pair?.red_info?.mid?:0L
        val red_sended =
            RoomInstance.getInstance().roomDetailJson?.pk_song_info?.vote_mids?.contains(red_mid)
                ?: false
        if (red_sended) {
            findViewById<LinearLayout>(R.id.ll_red_vote).isSelected = true
            findViewById<TextView>(R.id.tv_red_vote).alpha = 0.6F
            findViewById<ImageView>(R.id.iv_red_vote).setImageResource(R.drawable.ic_ktv_send_vote1)
            findViewById<LinearLayout>(R.id.ll_red_vote).setBackgroundResource(R.drawable.ic_song_pk_vote_btn_bg)
        }
        val blue_mid = pkSongMsgJson?.current_pair?.blue_info?.mid?:0L
        val blue_sended =
            RoomInstance.getInstance().roomDetailJson?.pk_song_info?.vote_mids?.contains(blue_mid)
                ?: false
        if (blue_sended) {
            findViewById<LinearLayout>(R.id.ll_blue_vote).isSelected = true
            findViewById<TextView>(R.id.tv_blue_vote).alpha = 0.6F
            findViewById<ImageView>(R.id.iv_blue_vote).setImageResource(R.drawable.ic_ktv_send_vote1)
            findViewById<LinearLayout>(R.id.ll_blue_vote).setBackgroundResource(R.drawable.ic_song_pk_vote_btn_bg)
        }
    }

    /**
     * Starts the entry sequence. The score rows and vote area go to alpha 0 so runnableNum can
     * fade them in, both panels start their one-second slide, and the title and number steps are
     * scheduled at 250 ms and 1000 ms.
     */
    private fun showAnim() {
        findViewById<LinearLayout>(R.id.ll_score_red).alpha = 0f
        findViewById<LinearLayout>(R.id.ll_score_blue).alpha = 0f
        findViewById<FrameLayout>(R.id.fl_vote).alpha = 0f
        setRedAnimatorAndPlay()
        setBlueAnimatorAndPlay()
        postDelayed(runnableTitle, 250L)
        postDelayed(runnableNum, 1000L)
    }

    /**
     * super.performDismiss runs first. cancelAnim then stops every animator and pending runnable,
     * so nothing posted by this sheet runs after it is dismissed.
     */
    override fun performDismiss() {
        super.performDismiss()
        cancelAnim()
    }

    /**
     * Cancels every animator field, null-safe for ones never created, and removes every runnable
     * this class posts. This includes the self-reposting pulse and the dismissal. setScore also
     * calls it before the result sequence, so the 18 s dismissal is dropped there.
     */
    private fun cancelAnim() {
        animatorSetRed?.cancel()
        animatorSetBlue?.cancel()
        animAlphaRed?.cancel()
        animAlphaBlue?.cancel()
        animAlphaVote?.cancel()
        animAlphaNum?.cancel()
        animLight?.cancel()
        animLightAlpha?.cancel()
        animNextAlpha?.cancel()
        animSuccessScaleX?.cancel()
        animSuccessScaleY?.cancel()
        animFailedScaleX?.cancel()
        animFailedScaleY?.cancel()
        animSuccessTransX?.cancel()
        animFailedTransX?.cancel()
        animAlphaBgRed?.cancel()
        animAlphaBgBlue?.cancel()
        animBgRedScaleX?.cancel()
        animBgRedScaleY?.cancel()
        animBgBlueScaleX?.cancel()
        animBgBlueScaleY?.cancel()
        removeCallbacks(runnableLast)
        removeCallbacks(runnableLight)
        removeCallbacks(runnableResult)
        removeCallbacks(runnableTitle)
        removeCallbacks(runnableNum)
        removeCallbacks(runnableBgAnim)
        removeCallbacks(runnableRedVoteAnim)
        removeCallbacks(runnableBlueVoteAnim)

    }

}
