/*
 * Lays out a seat panel: a host seat, six seats and one extra seat at position 3000, placed by
 * screen-width-scaled offsets, plus three heartbeat overlays and a top banner area. initGod fills
 * the offset table and builds the seats, wiring each seat's showNeedLine and hideNeedLine
 * callbacks back into this view, which fades in or hides the overlay for seats 1, 3 and 5. Setting
 * moveDateInfo drives the top banner, choosing between a KV view and a start view. On a status
 * change from 2 to 3 it also plays a two-phase announce-results animation, which later hides
 * itself and calls loadJson. The delayed runnables and lazily built animators are shared state
 * that onDetachedFromWindow cancels.
 */
package com.global.live.ui.live.mic

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.download.DownloaderAssets
import com.global.base.json.live.DatingMicInfo
import com.global.base.json.live.MicJson
import com.global.base.json.live.MoveDateInfoJson
import com.global.base.json.live.MovingChoiceMemberJson
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.mic.view.DatingTopKvView
import com.global.live.ui.live.mic.view.DatingTopStartView
import com.global.live.utils.NumberUtils
import com.global.live.widget.fillet.RatioImageView
import kotlinx.android.synthetic.main.layout_dating_microphone_parent.view.*
import java.lang.ref.WeakReference

class DatingMicrophoneParentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseMicrophoneParentView(context, attrs, defStyleAttr) {

    /**
     * One fade-in animator per heartbeat overlay, created on first show and reused; the numbering
     * follows the overlay views, so animator 2 serves seat 1, animator 1 serves seat 3 and
     * animator 3 serves seat 5.
     */
    var heartbeatObjectAnimator1: ObjectAnimator? = null
    var heartbeatObjectAnimator2: ObjectAnimator? = null
    var heartbeatObjectAnimator3: ObjectAnimator? = null
    /**
     * The two phases of the announce-results pop: phase 1 fades in while shrinking from 1.2 to 0.9
     * scale, phase 2 settles from 0.9 back to 1.
     */
    var announceResultsObjectAnimator1: ObjectAnimator? = null
    var announceResultsObjectAnimator2: ObjectAnimator? = null

    /**
     * Width of each of the six seats, 96/375 of the screen width with integer division; on a 1080
     * px wide screen, 1080 * 96 / 375 = 103680 / 375 = 276 px.
     */
    val microphoneWidth: Int by lazy {
        UIUtils.getScreenWidth() * 96 / 375
    }

    /**
     * Width of seat 3000, computed the same way from 72/375.
     */
    val microphone3000Width: Int by lazy {
        UIUtils.getScreenWidth() * 72 / 375
    }
    /**
     * The moving_choice_member of the local user's own seat, refreshed by the moveDateInfo setter;
     * null when the user has no member id above zero, or when the banner falls back to the KV
     * view.
     */
    var moving_choice_member: MovingChoiceMemberJson? = null

    /**
     * The lengths below scale a 375-unit design width to the real screen width; being lazy, each
     * reads the screen width once, at first use.
     */
    val sw11: Float by lazy {
        UIUtils.getScreenWidth() * 11f / 375
    }
    val sw17: Float by lazy {
        UIUtils.getScreenWidth() * 17f / 375
    }

    val sw56: Float by lazy {
        UIUtils.getScreenWidth() * 73f / 375
    }
    val sw72: Float by lazy {
        UIUtils.getScreenWidth() * 72f / 375
    }

    val sw108: Float by lazy {
        UIUtils.getScreenWidth() * 72f / 375
    }

    val sw138: Float by lazy {
        UIUtils.getScreenWidth() * 137f / 375
    }

    val sw207: Float by lazy {
        UIUtils.getScreenWidth() * 207f / 375
    }
    val sw221: Float by lazy {
        UIUtils.getScreenWidth() * 231f / 375
    }
    val sw268: Float by lazy {
        UIUtils.getScreenWidth() * 268f / 375
    }
    val sw280: Float by lazy {
        UIUtils.getScreenWidth() * 280f / 375
    }
    val sw315: Float by lazy {
        UIUtils.getScreenWidth() * 325f / 375
    }

    init {
        // Inflate first: the synthetic view accessors used below (microphone_host, fl_god, the
        // heartbeat views) resolve only after the layout is attached to this view.
        inflate(context, R.layout.layout_dating_microphone_parent, this)
        // The host seat data is built with the same MicJson constructor the other seats get (1 to
        // 6 and 3000), here with 1000, and on_call set to -1 before it is handed to the host view.
        val micJson = MicJson(1000)
        micJson.setOn_call(-1)
        microphone_host.setData(
            micJson
        )

        // The host gets this parent as its parentView, as every seat built in initGod does.
        microphone_host.parentView = 
            this
        

        val view1 = findViewById<RatioImageView>(R.id.iv_pic)
        DownloaderAssets.setPicInView1(view1 as ImageView, 10036)
    }

    override fun getHost(): BaseMicrophoneView? {
        return microphone_host
    }

    /**
     * This layout has no boss seat, so getBossAvatar always yields null as well.
     */
    override fun getBoss(): BaseMicrophoneView? {
        return null
    }

    override fun getHostAvatar(): View? {
        return getHost()?.findViewById<View>(R.id.rl_avatar)
    }

    override fun getBossAvatar(): View? {
        return getBoss()?.findViewById<View>(R.id.rl_avatar)
    }

    /**
     * Rebuilds the seat table: fills arrayP with each seat's offsets, resizes the host, then
     * creates six seats and seat 3000. mic_cnt only gates whether the six seats are built; its
     * value does not change their count.
     */
    override fun initGod(mic_cnt: Int?) {
        // x/y offsets of each seat, mirrored horizontally for RTL layouts
        if (Language2Util.isRtl()) {
            // Only the x offset changes sign; every y offset matches the other branch.
            arrayP[1] = floatArrayOf(-sw72, sw138)
            arrayP[2] = floatArrayOf(-sw207, sw138)
            arrayP[3] = floatArrayOf(-sw11, sw221)
            arrayP[4] = floatArrayOf(-sw268, sw221)
            arrayP[5] = floatArrayOf(-sw72, sw315)
            arrayP[6] = floatArrayOf(-sw207, sw315)
            arrayP[3000] = floatArrayOf(-sw280, sw56)
        } else {
            arrayP[1] = floatArrayOf(sw72, sw138)
            arrayP[2] = floatArrayOf(sw207, sw138)
            arrayP[3] = floatArrayOf(sw11, sw221)
            arrayP[4] = floatArrayOf(sw268, sw221)
            arrayP[5] = floatArrayOf(sw72, sw315)
            arrayP[6] = floatArrayOf(sw207, sw315)
            arrayP[3000] = floatArrayOf(sw280, sw56)
        }
        godViews.clear()
        addAllMic()
        mic_cnt?.apply {
            // Each seat gets its position as MicJson(i), the fixed seat width, and TOP|START
            // gravity so it starts at the container's top-start corner.
            for (i in 1..6) {
                val microphoneView = DatingMicrophoneView(context)
                microphoneView.parentView = this@DatingMicrophoneParentView
                val layoutParams = FrameLayout.LayoutParams(
                    microphoneWidth,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.TOP or Gravity.START
                microphoneView.setLayoutParams(layoutParams)
                godViews.add(microphoneView)
                microphoneView.setData(
                    MicJson(i)
                )
                fl_god.addView(microphoneView)
                // Seats report their heartbeat state through these callbacks; only positions 1, 3
                // and 5 have an overlay, and showNeedLine and hideNeedLine ignore every other
                // position.
                microphoneView.showNeedLine = { pos, datingMicInfo ->
                    showNeedLine(
                        pos,
                        datingMicInfo
                    )
                }
                microphoneView.hideNeedLine = {
                    hideNeedLine(it)
                }
            }
        }

        // Seat 3000 is built even when mic_cnt is null, and is tracked in newViews, separate from
        // godViews.
        newViews.clear()
        val microphoneView = DatingMicrophoneView3(context)
        microphoneView.parentView = this@DatingMicrophoneParentView
        val layoutParams = FrameLayout.LayoutParams(
            microphone3000Width,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.TOP or Gravity.START
        microphoneView.setLayoutParams(layoutParams)
        microphoneView.showNeedLine = { pos, datingMicInfo ->
            showNeedLine(
                pos,
                datingMicInfo
            )
        }
        microphoneView.hideNeedLine = { hideNeedLine(it) }
        microphoneView.setData(
            MicJson(3000)
        )
        fl_god.addView(microphoneView)
        newViews.add(microphoneView)

    }

    /**
     * Sizes and positions only the host seat; its layout params must be
     * ConstraintLayout.LayoutParams, or the cast throws.
     */
    fun addAllMic() {
        microphone_host?.apply {
            val layoutParams = getLayoutParams() as ConstraintLayout.LayoutParams
            val anInt = sw108.toInt()
            layoutParams.width = anInt
            val anInt1 = sw17.toInt()
            layoutParams.marginStart = anInt1
            layoutParams.topMargin = sw56.toInt()
            setLayoutParams(layoutParams)
            setStrokeColor(
                context.getResources().getColor(R.color.CC_58)
            )
        }

    }

    /**
     * Pushes a refresh to every seat of the matching type and to the host; the type checks skip
     * any other view held in the lists.
     */
    fun updateDating() {
        for (microphoneView in godViews) {
            if (microphoneView is DatingMicrophoneView) {
                microphoneView.updateDating()
            }
        }
        for (microphoneView in newViews) {
            if (microphoneView is DatingMicrophoneView3) {
                microphoneView.updateDating()
            }
        }
        microphone_host.updateDating()
    }

    /**
     * Shows or refreshes the heartbeat overlay next to seat 1, 3 or 5. The number shown is the
     * seat's own moving_value plus that of its chosen member, with a missing value counted as 0;
     * for example 120 and a null member value give 120.
     */
    fun showNeedLine(pos: Int, datingMicInfo: DatingMicInfo) {
        val l = (datingMicInfo.moving_value ?: 0L) +
                (datingMicInfo.moving_choice_member?.moving_value ?: 0L)
        when (pos) {
            1 -> {
                // The fade and image load happen only on the hidden-to-visible change; a repeat
                // call while the overlay is visible only updates the number.
                if ((rl_heartbeat_webp2.visibility == View.VISIBLE).not()) {
                    if (heartbeatObjectAnimator2 == null) {
                        heartbeatObjectAnimator2 = ObjectAnimator.ofFloat(
                            rl_heartbeat_webp2,
                            "alpha",
                            0.0f,
                            1f
                        )
                        heartbeatObjectAnimator2?.setDuration(300)
                    }

                    heartbeatObjectAnimator2?.start()
                    rl_heartbeat_webp2?.setVisibility(View.VISIBLE)
                    // Seats 1 and 5 use the same asset id, seat 3 uses another.
                    loadWebP(iv_heartbeat_webp2, 10049)
                }

                tv_heartbeat_webp2.setText(NumberUtils.getOneStepStr2(l.toDouble()))

            }

            3 -> {
                if ((rl_heartbeat_webp1.visibility == View.VISIBLE).not()) {
                    if (heartbeatObjectAnimator1 == null) {
                        heartbeatObjectAnimator1 = ObjectAnimator.ofFloat(
                            rl_heartbeat_webp1,
                            "alpha",
                            0.0f,
                            1f
                        )
                        heartbeatObjectAnimator1?.setDuration(300)
                    }

                    heartbeatObjectAnimator1?.start()
                    rl_heartbeat_webp1?.setVisibility(View.VISIBLE)

                    loadWebP(iv_heartbeat_webp1, 10048)
                }

                tv_heartbeat_webp1.setText(NumberUtils.getOneStepStr2(l.toDouble()))

            }

            5 -> {
                if ((rl_heartbeat_webp3.visibility == View.VISIBLE).not()) {
                    if (heartbeatObjectAnimator3 == null) {
                        heartbeatObjectAnimator3= ObjectAnimator.ofFloat(
                            rl_heartbeat_webp3,
                            "alpha",
                            0.0f,
                            1f
                        )
                        heartbeatObjectAnimator3?.setDuration(300)
                    }

                    heartbeatObjectAnimator3?.start()
                    rl_heartbeat_webp3?.setVisibility(View.VISIBLE)

                    loadWebP(iv_heartbeat_webp3, 10049)
                }

                tv_heartbeat_webp3.setText(NumberUtils.getOneStepStr2(l.toDouble()))

            }
            else -> {

            }
        }
    }

    /**
     * Undoes showNeedLine with the same seat-to-overlay mapping: stops a running fade, hides with
     * INVISIBLE so the layout keeps its space, and drops the image so the next show loads it
     * again.
     */
    fun hideNeedLine(pos: Int) {
        when (pos) {
            1 -> {
                if (rl_heartbeat_webp2.visibility == View.VISIBLE) {
                    heartbeatObjectAnimator2?.cancel()
                    rl_heartbeat_webp2.visibility = View.INVISIBLE
                    iv_heartbeat_webp2?.setImageDrawable(null)
                }
            }
            3 -> {
                if (rl_heartbeat_webp1.visibility == View.VISIBLE) {
                    heartbeatObjectAnimator1?.cancel()
                    rl_heartbeat_webp1.visibility = View.INVISIBLE
                    iv_heartbeat_webp1?.setImageDrawable(null)
                }
            }
            5 -> {
                if (rl_heartbeat_webp3.visibility == View.VISIBLE) {
                    heartbeatObjectAnimator3?.cancel()
                    rl_heartbeat_webp3.visibility = View.INVISIBLE
                    iv_heartbeat_webp3?.setImageDrawable(null)
                }
            }
        }
    }

    /**
     * Only a real change runs the setter body, and only a change to false calls updateDating, so
     * the seats refresh once after the announcement flag clears.
     */
    var isAni = false
        set(value) {
            if (field != value) {
                field = value
                if (!value) {
                    updateDating()
                }
            }
        }
    /**
     * Drives the banner and the announcement from each new room info. The announcement check
     * compares the old value (field) with the new one before field is replaced, so it fires only
     * on an enabled update that moves status from 2 to 3.
     */
    var moveDateInfo: MoveDateInfoJson? = null
        set(value) {

            if (value?.enable == true) {
                if (field?.status == 2) {
                    if (value.status == 3) {
                        isAni = true
                        if (announceResultsObjectAnimator1 == null) {
                            val scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.9f)
                            val scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.9f)
                            val alpha1 = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                            announceResultsObjectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(
                                datingAnnounceResultsView,
                                scaleX1, scaleY1, alpha1
                            ).setDuration(200)
                        }
                        // Alpha is reset to 0 and the view made visible before the animator
                        // starts, so every replay begins transparent. Phase 2 is posted at 200 ms,
                        // as phase 1 ends, and the view is hidden at 3000 ms.
                        datingAnnounceResultsView.alpha = 0f
                        datingAnnounceResultsView.visibility = View.VISIBLE
                        announceResultsObjectAnimator1?.start()
                        postDelayed(startAnnounceResultsRun2, 200)
                        postDelayed(hideAnnounceResultsRun, 3000)
                    }
                }
            }

            // From here on the new value is read through field.
            field = value
            if (field?.enable == true) {
                val status = field?.status ?: -1
                // A missing status becomes -1, so it and any negative status skip to the KV-view
                // fallback below.
                if (status >= 0) {
                    if (field?.status == 0
                        && (RoomInstance.getInstance() as BaseRoomInstance).isManager().not()
                    ) {
                        // Before the start, non-managers only get the KV view below
                    } else {

                        // The local user's seat is looked up by meMicJson.pos in dating_mic_info;
                        // a member id that is missing, 0 or negative counts as no seat.
                        val meMicJson = RoomInstance.getInstance().meMicJson
                        moving_choice_member =
                            if ((meMicJson?.member?.id ?: 0) > 0) {
                                (meMicJson?.let {
                                    field?.dating_mic_info?.get(
                                        it.pos
                                    )?.moving_choice_member
                                })
                            } else null

                        // Once a start view exists it is kept even if status returns to 0. At
                        // status 0 without one, the KV view is shown first and swapped for the
                        // start view after 2000 ms by startDatingTopStartView; the null checks
                        // stop a repeated update from rebuilding the banner or posting the swap
                        // again.
                        if (field?.status != 0 || datingTopStartView != null) {
                            if (datingTopStartView == null) {
                                datingTopKvView = null
                                fl_dating_top.removeAllViews()
                                datingTopStartView = DatingTopStartView(context)
                                fl_dating_top.addView(datingTopStartView)

                                // The start view is already present, so a pending delayed swap is
                                // dropped.
                                removeCallbacks(startDatingTopStartView)
                            }
                        } else {
                            if (datingTopKvView == null) {
                                fl_dating_top.removeAllViews()
                                datingTopKvView = DatingTopKvView(context)
                                fl_dating_top.addView(datingTopKvView)
                                postDelayed(startDatingTopStartView, 2000)
                            }
                        }

                        datingTopStartView?.apply {
                            moveDateInfo = field
                        }
                        // Returning skips the fallback below, which would otherwise replace the
                        // banner and clear moving_choice_member.
                        return
                    }
                }
                // Fallback for a status below 0, or status 0 seen by a non-manager: show only the
                // KV view and cancel any pending swap to the start view.
                if (datingTopKvView == null) {
                    datingTopStartView = null
                    fl_dating_top.removeAllViews()
                    datingTopKvView = DatingTopKvView(context)
                    fl_dating_top.addView(datingTopKvView)
                }
                moving_choice_member = null
                removeCallbacks(startDatingTopStartView)

            } else {
                // A disabled or null info clears the banner area entirely.
                datingTopKvView = null
                datingTopStartView = null
                fl_dating_top.removeAllViews()
                removeCallbacks(startDatingTopStartView)
            }


        }

    /**
     * Second announcement phase, posted 200 ms after the first; its animator is built once and
     * reused.
     */
    val startAnnounceResultsRun2: Runnable = Runnable {
        if (announceResultsObjectAnimator2 == null) {
            val scaleX2 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1f)
            val scaleY2 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1f)
            announceResultsObjectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(
                datingAnnounceResultsView,
                scaleX2, scaleY2
            ).setDuration(200)
        }
        announceResultsObjectAnimator2?.start()
    }

    /**
     * Ends the announcement at 3000 ms and passes the carousel asset to the seats through
     * loadJson.
     */
    val hideAnnounceResultsRun = Runnable {
        datingAnnounceResultsView.visibility = View.INVISIBLE
        loadJson()
    }

    /**
     * Swaps the KV banner for the start view and gives it the moveDateInfo current when the
     * runnable runs, not the one from when it was posted.
     */
    val startDatingTopStartView: Runnable = Runnable {
        datingTopKvView = null
        fl_dating_top.removeAllViews()
        datingTopStartView = DatingTopStartView(context)
        fl_dating_top.addView(datingTopStartView)
        datingTopStartView?.apply {
            moveDateInfo = this@DatingMicrophoneParentView.moveDateInfo
        }
    }
    var datingTopStartView: DatingTopStartView? = null
    var datingTopKvView: DatingTopKvView? = null
    /**
     * Asset ids with a download in flight; true blocks a second request for the same id until the
     * first completes or fails.
     */
    val loadMap = ArrayMap<Long, Boolean>()

    /**
     * Loads an animated image asset into imageView, from the local file when present, otherwise by
     * downloading it once. The view's context must be an Activity, or the casts throw.
     */
    fun loadWebP(imageView: ImageView, assetsId: Long) {
        val filePath = DownloaderAssets.getFilePath(context as Activity, assetsId)
        // Weak references let the download callback run without keeping this view or the image
        // view alive.
        val weakA: WeakReference<ImageView> = WeakReference<ImageView>(imageView)
        val weakV: WeakReference<DatingMicrophoneParentView> =
            WeakReference<DatingMicrophoneParentView>(
                this
            )
        if (filePath == null) {
            if (loadMap[assetsId] == true) {
                return
            }
            loadMap[assetsId] = true
            DownloaderAssets.download(
                context as Activity,
                assetsId,
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                        weakV.get()?.run {
                            loadMap[assetsId] = false
                            weakA.get()?.run {
                                // The image is applied only if its overlay container is still
                                // visible, so a hideNeedLine during the download leaves it empty.
                                if ((parent as View).visibility == View.VISIBLE) {
                                    GlideLoader.loadWebPFitXY(this, path)
                                }
                            }
                        }
                    }

                    // Clearing the flag on error lets a later call request the download again.
                    override fun onError() {
                        loadMap[assetsId] = false
                    }
                })
        } else {
            GlideLoader.loadWebPFitXY(imageView, filePath)
        }
    }

    /**
     * Hands every seat the carousel asset path. When the file is not yet local, a download starts
     * and the seats receive the null path from this call; the download's callbacks do nothing.
     */
    fun loadJson() {
        val filePath = DownloaderAssets.getFilePath(context as Activity, 10047)
        if (filePath == null) {
            DownloaderAssets.download(
                context as Activity,
                10047,
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String?) {
                    }

                    override fun onError() {
                    }
                })
        }
        for (microphoneView in godViews) {
            if (microphoneView is DatingMicrophoneView) {
                microphoneView.showAvatarCarousel(filePath)
            }

        }
        for (microphoneView in newViews) {
            if (microphoneView is DatingMicrophoneView3) {
                microphoneView.showAvatarCarousel(filePath)
            }

        }

    }

    /**
     * Seat offsets keyed by position (1 to 6 and 3000), each an x/y pair filled by initGod.
     */
    var arrayP = HashMap<Int, FloatArray>()

    /**
     * Cancels every animator and posted runnable so none of them runs against a detached view;
     * super is called last.
     */
    override fun onDetachedFromWindow() {
        heartbeatObjectAnimator1?.cancel()
        heartbeatObjectAnimator2?.cancel()
        heartbeatObjectAnimator3?.cancel()
        announceResultsObjectAnimator1?.cancel()
        announceResultsObjectAnimator2?.cancel()
        removeCallbacks(startAnnounceResultsRun2)
        removeCallbacks(hideAnnounceResultsRun)
        removeCallbacks(startDatingTopStartView)

        super.onDetachedFromWindow()
    }
}
