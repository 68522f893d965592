/*
 * Plays room-entry effects one at a time for members taken from EffectManager's enter queue.
 * onEnter and addMsg filter and queue entries; checkQueue takes one when isEnd is true and passes
 * it to animEnter. animEnter picks one of three paths: a big vehicle played by LiveAnimView, whose
 * onAnimStart callback starts the bar; a downloaded small vehicle; or the bar alone. The bar
 * (ll_enter) slides in with animOne, holds for a time derived from vfx.time through runnable, and
 * slides out with animThree; pair entries use fl_cp and others use fl_common. onAnimEnd, onError
 * and destroy clear the effect views and reset isEnd and EffectManager.isEnterStart, so a later
 * checkQueue can start the next entry.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.FileLoader
import com.global.base.download.DownloaderAssets
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MemberJson
import com.global.base.json.live.CpMsgJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.FileUtil
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.live.common.HiyaConstants
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.room.R
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.BaseAsynFrameLayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import com.xl.basic.coreutils.log.XLLog

import org.libpag.PAGImageView

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Frame that shows one entry effect at a time. It registers itself as LiveAnimView's
 * OnAnimListener, so big-vehicle playback reports start, end and error back here.
 */
class RoomEnterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseAsynFrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    /**
     * Member whose entry is playing. checkQueue sets it just before animEnter, which reads the
     * vehicle fields from it; onAnimStart hands it to startEnterAnim. destroy nulls it, which
     * makes animEnter return at once.
     */
    private var curMember: MemberJson? = null
    /**
     * Particle APNG shown in iv_lizi for pair entries below relation level 5. It is replaced on
     * each such entry and loops 3 times.
     */
    var apngBgDrawable: APNGDrawable? = null
    /**
     * Created by the first startCommonAnim and kept for later entries. It stays null until a
     * non-pair entry has played.
     */
    var tv_nick: UserGradeTextLayout? = null
    /**
     * Slides ll_enter from startPos to 0 in 400 ms. Its end schedules runnable, which runs
     * animThree. transAnimStart builds a new one for each entry, and destroy cancels it.
     */
    private var animOne: ObjectAnimator? = null
    /**
     * Slides ll_enter from 0 to endPos in 400 ms. Its end listener decides whether the bar or a
     * vehicle finishes the entry.
     */
    private var animThree: ObjectAnimator? = null
    /**
     * Screen width in pixels, so the bar starts just past the right edge. For example, with a 1080
     * px width it slides in from 1080 and out to -1080. initView negates both ends for RTL, giving
     * -1080 and 1080.
     */
    private var startPos = UIUtils.getScreenWidth().toFloat()

    /**
     * Derived from startPos when the view is built, so the two always stay opposite. initView
     * flips both of them together.
     */
    private var endPos = -startPos
    /**
     * True while no entry effect is running. checkQueue starts the next entry only while this is
     * true. transAnimStart and the vehicle branches of animEnter clear it; onAnimEnd, onError,
     * destroy and a finished vehicle download set it again.
     */
    private var isEnd = true
    private var isStop = false
    /**
     * Badge row created together with tv_nick in startCommonAnim. Both are inserted at index 0 of
     * ll_content, so this row ends up in front of the nickname.
     */
    var userGenderAndVipLayout: UserGenderAndVipLayout? = null

    /**
     * Clears the small-vehicle image in iv_apng when this callback fires, so a previous frame is
     * not left showing.
     */
    override fun onDownload() {
        findViewById<ImageView>(R.id.iv_apng).setImageDrawable(null)
    }

    /**
     * Receives the inflated layout and adds it as a child. Every findViewById in this class
     * depends on that. It also sets up the nested LiveAnimView with its own layout. setAdd(true)
     * is what checkQueue, onEnter and destroy test through isAdd, so all three do nothing until
     * this has run.
     */
    override fun initView(view: View) {
        addView(view)
        findViewById<LiveAnimView>(R.id.live_anim_view).initView(
            View.inflate(
                context, R.layout.view_live_anim, null
            )
        )
        setAdd(true)
        (findViewById<ImageView>(R.id.iv_apng).layoutParams as FrameLayout.LayoutParams).apply {
            width = UIUtils.getScreenWidth()
            height = (UIUtils.getScreenWidth() / 2.5f).toInt()
            bottomMargin = (UIUtils.getScreenHeight() / 11f).toInt()
        }

        // In RTL the slide direction is reversed and the three image views are mirrored, so the
        // art faces the direction of motion.
        if (Language2Util.isRtl()) {
            startPos = -startPos
            endPos = -endPos
            findViewById<ImageView>(R.id.iv_apng)?.rotationY = 180f
            findViewById<ImageView>(R.id.iv_content_apng)?.rotationY = 180f
            findViewById<WebImageView>(R.id.wiv_bg)?.rotationY = 180f
        }
    }

    /**
     * Starts the last queued entry, but only when no effect is running. The entry is polled only
     * after animEnter has been called, so while isEnd is false it stays in the queue. Nothing
     * happens before initView, with an empty queue, or while an effect is playing. Something else
     * must call this again to advance the queue.
     */
    fun checkQueue() {
        if (!isAdd()) return
        val enterJson = EffectManager.instance.enterList.peekLast()
        if (enterJson != null && isEnd) {
            curMember = enterJson
            animEnter(enterJson)
            EffectManager.instance.enterList.pollLast()
        }
    }

    private fun animEnter(enter: MemberJson?) {
        XLLog.d("animEnter", "start")
        if (curMember == null) {
            return
        }
        // The bar is placed off screen before it is made visible, so it never appears at its
        // resting position before sliding in.
        findViewById<View>(R.id.ll_enter)?.translationX = startPos

        findViewById<ViewGroup>(R.id.ll_enter)?.visibility = View.VISIBLE

        // At effect level 3, a set hd_car_url (as judged by isNNNEmpty) is written into
        // big_car_url on the member object itself. That sends the entry down the big-vehicle
        // branch below.
        if (HiyaConstants.EFFECT_LEVEL == 3) {
            val hdCarUrl = curMember?.live_privilege?.vfx?.hd_car_url
            if (hdCarUrl.isNNNEmpty()) {
                curMember?.live_privilege?.vfx?.big_car_url =
                    curMember?.live_privilege?.vfx?.hd_car_url
            }
        }

        // Big vehicle: LiveAnimView plays it, and the bar is not started here. The bar starts from
        // onAnimStart once playback begins, and onAnimEnd or onError releases the queue.
        if (!curMember?.live_privilege?.vfx?.big_car_url.isNullOrEmpty()) {
            isEnd = false
            findViewById<LiveAnimView>(R.id.live_anim_view).onAnimListener = this
            findViewById<LiveAnimView>(R.id.live_anim_view).anim(
                curMember?.live_privilege?.vfx?.type,
                curMember?.live_privilege?.vfx?.big_car_url,
                curMember?.live_privilege?.vfx?.sound,
                1,
                curMember?.live_privilege?.vfx?.show_effect_avatar,
                curMember?.live_privilege?.vfx?.avatar_location,
                enter,
                curMember?.live_privilege?.vfx?.svga_avatar_key,
            )

            // Logs a profiler action named after the entry action and the vfx id, for example
            // "<HP_ACTION_ENTER>_42".
            HiyaProfilerPlugin.addAction(
                "${HiyaProfilerPlugin.HP_ACTION_ENTER}_" + curMember?.live_privilege?.vfx?.id
            )
        } else if (!curMember?.live_privilege?.vfx?.car_url.isNullOrEmpty()) {
            // Small vehicle: the bar starts only once the asset is downloaded and the file exists.
            // onError completes without a value, so a failed download starts nothing and sets
            // isEnd again.
            isEnd = false
            // Set only when a path arrives. The completion handler uses it to tell a failed
            // download apart from a successful one.
            var loaded = false
            // Wraps the callback-based download in an Observable. It runs on the io scheduler,
            // delivers on the main thread and is bound to the context's lifecycle.
            Observable.unsafeCreate(Observable.OnSubscribe<String> { subscriber ->
                SVGAUtil.loadAssetFromURL(context,
                    curMember?.live_privilege?.vfx?.car_url ?: "",
                    object : SVGAUtil.OnDownloadComplete {
                        override fun onComplete(path: String) {
                            subscriber.onNext(path)
                            subscriber.onCompleted()
                        }

                        override fun onError() {
                            subscriber.onCompleted()
                        }
                    })
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .subscribe({ filePath ->
                    loaded = true
                    // isEnd is released before the bar starts. transAnimStart clears it again when
                    // the bar runs; if the file is missing, it stays true so the next entry can
                    // play.
                    isEnd = true
                    if (!FileUtil.exists(filePath)) {
                        return@subscribe
                    }

                    // Starts the bar, which for a non-pair entry also starts animApng. That APNG's
                    // end is what finishes this entry.
                    startEnterAnim(enter)
                    enterVisible()
                }, { isEnd = true }, { if (!loaded) isEnd = true })
            HiyaProfilerPlugin.addAction(
                "${HiyaProfilerPlugin.HP_ACTION_ENTER}_" + curMember?.live_privilege?.vfx?.id
            )
            return
        } else {
            // No vehicle at all: the bar plays alone, and animThree's end finishes the entry.
            enterVisible()
            startEnterAnim(enter)
        }

    }

    /**
     * An extra value of 1 selects the pair layout; any other value, or a null member, uses the
     * common layout.
     */
    private fun startEnterAnim(enter: MemberJson?) {
        if (enter?.extra == 1L) {//cp
            startCpAnim(enter)
        } else {
            startCommonAnim(enter)
        }
    }

    /**
     * Fills the pair layout for two related members and starts the slide. If ext is not a
     * CpMsgJson, only the visibility changes below happen: no slide runs and isEnd is not cleared
     * here.
     */
    private fun startCpAnim(enter: MemberJson?) {
        // show_join_bar must be exactly true to show the bar. Null or false leaves it INVISIBLE,
        // which still keeps its space in the layout.
        if (enter?.live_privilege?.vfx?.show_join_bar == true) {
            findViewById<View>(R.id.ll_enter)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.ll_enter)?.visibility = View.INVISIBLE
        }
        findViewById<View>(R.id.fl_common)?.visibility = View.INVISIBLE
        findViewById<View>(R.id.fl_cp)?.visibility = View.VISIBLE

        if (enter?.ext is CpMsgJson) {
            val cp: CpMsgJson? = enter?.ext as? CpMsgJson

            // In RTL the relation name is shown alone; otherwise "'s" is appended. For example,
            // "Sam" becomes "Sam's".
            if (Language2Util.isRtl()) {
                findViewById<TextView>(R.id.tv_relation_name)?.text =
                    cp?.relation_member?.name
            } else {
                findViewById<TextView>(R.id.tv_relation_name)?.text =
                    cp?.relation_member?.name + "'s"
            }

            findViewById<TextView>(R.id.tv_member_name)?.text = enter?.name
            findViewById<LiveAvatarView>(R.id.avatar_view_member)
                ?.setAvatar(enter)
            findViewById<LiveAvatarView>(R.id.avatar_view_relation_member)
                ?.setAvatar(cp?.relation_member)

            // The views are reused between entries, so all four backgrounds are hidden first. Each
            // level then shows only what it enables, and levels above 9 show none of them.
            findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.GONE
            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.GONE
            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.visibility = View.GONE

            // Relation level 5 and above share white text, the CP label and a 20 dp top margin for
            // the names. Each level from 5 to 9 then picks its own background and avatar
            // decoration.
            if ((cp?.relation_level ?: 0) >= 5) {
                findViewById<TextView>(R.id.tv_relation_name)?.setTextColor(resources.getColor(R.color.live_white))
                findViewById<TextView>(R.id.tv_member_name)?.setTextColor(resources.getColor(R.color.live_white))
                findViewById<TextView>(R.id.tv_relation_type)?.text = resources.getString(R.string.CP)
                val layoutParams =
                    findViewById<LinearLayout>(R.id.ll_cp_nick).layoutParams as FrameLayout.LayoutParams
                layoutParams.topMargin = UIUtils.dpToPx(20f)
                when (cp?.relation_level) {
                    5 -> {
                        findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE

                        findViewById<RtlImageView>(R.id.iv_enter_bg)?.setImageResource(R.drawable.ic_cp_lv_5_bg)
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.setImageResource(R.drawable.ic_cp_lv_5_icon)
                    }
                    6 -> {
                        findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
                        findViewById<RtlImageView>(R.id.iv_enter_bg)?.setImageResource(R.drawable.ic_cp_lv_6_bg)
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.setImageResource(R.drawable.ic_cp_lv_6_icon)
                    }
                    7 -> {
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.iv_avatar_bg)?.setImageResource(R.drawable.ic_cp_lv_7_icon)
                        // Level 7 uses a static avatar icon and a PAG background when the asset
                        // path is available, otherwise the static level 7 background.
                        var path =
                            DownloaderAssets.getFilePath(
                                context as Activity,
                                10086L
                            )
                        if (path != null) {
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.visibility = View.VISIBLE
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.setPath(path)
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.play()
                        } else {
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.VISIBLE
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.setImageResource(R.drawable.ic_cp_lv_7_bg)
                        }
                    }
                    // Level 8 tries PAG assets for both the avatar decoration and the background.
                    // Each one falls back separately to a static image, and the avatar fallback
                    // reuses the level 7 icon.
                    8 -> {
                        var path =
                            DownloaderAssets.getFilePath(
                                context as Activity,
                                10087L
                            )
                        if (path != null) {
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.visibility = View.VISIBLE
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.setPath(path)
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.play()
                        } else {
                            findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_avatar_bg)?.setImageResource(R.drawable.ic_cp_lv_7_icon)
                        }

                        path =
                            DownloaderAssets.getFilePath(
                                context as Activity,
                                10088L
                            )
                        if (path != null) {
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.visibility = View.VISIBLE
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.setPath(path)
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.play()
                        } else {
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.VISIBLE
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.setImageResource(R.drawable.ic_cp_lv_8_bg)
                        }
                    }
                    // Level 9 follows the same pattern as level 8, with its own asset ids and its
                    // own static background.
                    9 -> {
                        var path =
                            DownloaderAssets.getFilePath(
                                context as Activity,
                                10089L
                            )
                        if (path != null) {
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.visibility = View.VISIBLE
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.setPath(path)
                            findViewById<PAGImageView>(R.id.iv_avatar_bg_new)?.play()
                        } else {
                            findViewById<ImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_avatar_bg)?.setImageResource(R.drawable.ic_cp_lv_7_icon)
                        }

                        path =
                            DownloaderAssets.getFilePath(
                                context as Activity,
                                10090L
                            )
                        if (path != null) {
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.visibility = View.VISIBLE
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.setPath(path)
                            findViewById<PAGImageView>(R.id.iv_enter_bg_new)?.play()
                        } else {
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.visibility = View.VISIBLE
                            findViewById<RtlImageView>(R.id.iv_enter_bg)?.setImageResource(R.drawable.ic_cp_lv_9_bg)
                        }
                    }
                }
            } else {
                // Below level 5, a relation type of 10 gets the CP style with a 20 dp margin.
                // Every other type gets the Friend style with a 24 dp margin. These lookups are
                // not null-safe, so the views must exist in the layout.
                findViewById<RtlImageView>(R.id.iv_enter_bg).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_avatar_bg).visibility = View.VISIBLE

                if (cp?.relation_type == 10) {
                    findViewById<TextView>(R.id.tv_relation_name)?.setTextColor(resources.getColor(R.color.CC_13))
                    findViewById<TextView>(R.id.tv_member_name)?.setTextColor(resources.getColor(R.color.CC_13))
                    findViewById<RtlImageView>(R.id.iv_enter_bg).setImageResource(R.drawable.ic_enter_cp)
                    findViewById<TextView>(R.id.tv_relation_type).text = resources.getString(R.string.CP)
                    DownloaderAssets.setPicInView(findViewById<ImageView>(R.id.iv_avatar_bg), 10022L)

                    // The ending particle APNG is limited to 3 loops, so it stops on its own while
                    // the bar is still holding.
                    apngBgDrawable = APNGDrawable.fromResource(context, R.drawable.ic_enter_cp_end)
                    apngBgDrawable?.setLoopLimit(3)
                    findViewById<ImageView>(R.id.iv_lizi).scaleType = ImageView.ScaleType.CENTER_CROP
                    findViewById<ImageView>(R.id.iv_lizi).setImageDrawable(apngBgDrawable)

                    val layoutParams = findViewById<LinearLayout>(R.id.ll_cp_nick).layoutParams
                            as FrameLayout.LayoutParams
                    layoutParams.topMargin = UIUtils.dpToPx(20f)
                } else {
                    findViewById<TextView>(R.id.tv_relation_name)?.setTextColor(resources.getColor(R.color.CC_14))
                    findViewById<TextView>(R.id.tv_member_name)?.setTextColor(resources.getColor(R.color.CC_14))
                    findViewById<RtlImageView>(R.id.iv_enter_bg).setImageResource(R.drawable.ic_enter_friend)
                    findViewById<TextView>(R.id.tv_relation_type).text = resources.getString(R.string.Friend)
                    GlideLoader.loadWebP(findViewById<ImageView>(R.id.iv_avatar_bg), R.drawable.ic_enter_friend_avatar)

                    apngBgDrawable =
                        APNGDrawable.fromResource(context, R.drawable.ic_enter_friend_end)
                    apngBgDrawable?.setLoopLimit(3)
                    findViewById<ImageView>(R.id.iv_lizi).scaleType = ImageView.ScaleType.CENTER_CROP
                    findViewById<ImageView>(R.id.iv_lizi).setImageDrawable(apngBgDrawable)
                    val layoutParams = findViewById<LinearLayout>(R.id.ll_cp_nick).layoutParams
                            as FrameLayout.LayoutParams
                    layoutParams.topMargin = UIUtils.dpToPx(24f)
                }
            }

            // Starts the slide. animThree's end always calls onAnimEnd for a pair entry, whatever
            // vehicle it has.
            transAnimStart(enter)
        }
    }

    /**
     * Fills the common layout, starts the slide, then starts the vehicle, avatar and light APNG
     * downloads, which fill their views when they arrive.
     */
    private fun startCommonAnim(enter: MemberJson?) {
        // Built once per view. Both children are inserted at index 0, so the final order is badge
        // row, nickname, then the layout's own children.
        if (tv_nick == null) {
            tv_nick = UserGradeTextLayout(context)
            tv_nick?.setFakeBoldText(2)
            tv_nick?.includeFontPadding = false
            tv_nick?.textSzie = UIPxUtils.dp14f
            tv_nick?.maxLines = 1
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            params.marginStart = UIPxUtils.dp2
            findViewById<LinearLayout>(R.id.ll_content)?.addView(tv_nick, 0, params)

            userGenderAndVipLayout = UserGenderAndVipLayout(context)
            val paramsVip =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            paramsVip.marginStart = UIPxUtils.dp2
            findViewById<LinearLayout>(R.id.ll_content)?.addView(userGenderAndVipLayout, 0, paramsVip)
        }

        if (enter?.live_privilege?.vfx?.show_join_bar == true) {
            findViewById<View>(R.id.ll_enter)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.ll_enter)?.visibility = View.INVISIBLE
        }
        findViewById<View>(R.id.fl_common)?.visibility = View.VISIBLE
        findViewById<View>(R.id.fl_cp)?.visibility = View.INVISIBLE

        tv_nick?.setNick(
            enter?.name,
            enter?.live_privilege?.profile,
            R.color.CC_3
        )
        // The welcome text is chosen from wel_msg_map by the current language.
        findViewById<TextView>(R.id.tv_enter).text =
            Language2Util.getStrByLanguage(enter?.live_privilege?.vfx?.wel_msg_map)
        findViewById<WebImageView>(R.id.wiv_bg).setImageURI(
            enter?.live_privilege?.vfx?.bg_url
        )

        // With an avatar, the content gets a 17 dp start margin next to the avatar frame. Without
        // one, the frame is GONE and the margin drops to 7 dp.
        if (enter?.live_privilege?.vfx?.show_avatar == true) {
            findViewById<View>(R.id.fl_avatar)?.visibility = View.VISIBLE
            (findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = UIUtils.dpToPx(17f)
                findViewById<LinearLayout>(R.id.ll_content)?.layoutParams = this
            }
            findViewById<LiveAvatarView>(R.id.avatar_view_enter)?.setAvatar(enter)
        } else {
            findViewById<View>(R.id.fl_avatar)?.visibility = View.GONE
            (findViewById<LinearLayout>(R.id.ll_content).layoutParams as FrameLayout.LayoutParams).apply {
                marginStart = UIUtils.dpToPx(7f)
                findViewById<LinearLayout>(R.id.ll_content)?.layoutParams = this
            }
        }


        // Nickname width is 220 dp minus the welcome text width minus 15 dp, capped at 120 dp. For
        // example, at density 3 with a 150 px welcome text: 660 - (150 + 45) = 465, which is
        // capped to 360 px.
        val encoreTextPaint: TextPaint = findViewById<TextView>(R.id.tv_enter).paint
        var maxWidth = (UIUtils.dpToPx(220f)
                - (encoreTextPaint.measureText(
            Language2Util.getStrByLanguage(enter?.live_privilege?.vfx?.wel_msg_map) ?: ""
        ) + UIUtils.dpToPx(15f)))

        if (!enter?.live_privilege?.vfx?.car_url.isNullOrEmpty()) {
            maxWidth = UIUtils.dpToPx(220f) - (encoreTextPaint.measureText(
                Language2Util.getStrByLanguage(
                    enter?.live_privilege?.vfx?.wel_msg_map
                ) ?: ""
            ) + UIUtils.dpToPx(15f))
        }
        if (maxWidth > UIUtils.dpToPx(120f)) {
            maxWidth = UIUtils.dpToPx(120f).toFloat()
        }
        // All badges are set first, then updateView applies them in one pass.
        userGenderAndVipLayout?.setAristocracy(enter?.aristocracy)
        userGenderAndVipLayout?.setRaXunzhangContainer(enter?.live_privilege)
        userGenderAndVipLayout?.setVipXunzhangContainer(enter?.live_privilege)
        userGenderAndVipLayout?.setXunzhangContainer(enter?.live_privilege)
        userGenderAndVipLayout?.setWealthLevel(enter?.wealth_level)
        userGenderAndVipLayout?.setNewUser(enter?.is_new_user)
        userGenderAndVipLayout?.updateView()
        tv_nick?.maxWidth = maxWidth.toInt()

        // The slide starts before the downloads. The vehicle APNG may therefore appear after the
        // bar is already moving, or not at all if the download fails.
        transAnimStart(enter)
        // With a small vehicle, animThree does not end the entry; the end callback of the car APNG
        // does.
        if (!curMember?.live_privilege?.vfx?.car_url.isNullOrEmpty()) {
            animApng()
        }
        if (!curMember?.live_privilege?.vfx?.avatar_url.isNullOrEmpty() && curMember?.live_privilege?.vfx?.show_avatar == true) {
            animAvatarApng()
        }
        if (!curMember?.live_privilege?.vfx?.light_url.isNullOrEmpty()) {
            animBgApng()
        }
    }

    /**
     * Hold time is taken from vfx.time in seconds, defaulting to 3000 ms. The 800 ms for the two
     * 400 ms slides is then subtracted. For example, time 5 gives 4200 ms of hold, so 5000 ms in
     * total; a missing, zero or negative time gives 2200. A negative result also falls back to
     * 2200.
     */
    private fun transAnimStart(enter: MemberJson?) {
        var uiTime = 3000

        if ((enter?.live_privilege?.vfx?.time ?: 0) > 0) {
            uiTime = (enter?.live_privilege?.vfx?.time ?: 3) * 1000
        }

        uiTime -= 800
        if (uiTime < 0) {
            uiTime = 2200
        }

        // Marks the effect as running, both here and in EffectManager, before any animation
        // starts.
        isEnd = false
        EffectManager.instance.isEnterStart = true

        animOne = ObjectAnimator.ofFloat(
            findViewById<View>(R.id.ll_enter),
            "translationX",
            startPos, 0f
        )
        animOne?.duration = 400
        animThree = ObjectAnimator.ofFloat(
            findViewById<View>(R.id.ll_enter),
            "translationX",
            0f, endPos
        )
        animThree?.duration = 400
        animOne?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The hold is a delayed post of runnable, so destroy can remove it before
                // animThree runs.
                postDelayed(runnable, uiTime.toLong())
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })

        animThree?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // Pair entries always end here. Common entries end here only when they have neither a
            // big nor a small vehicle; otherwise the vehicle's own end callback finishes them.
            override fun onAnimationEnd(animation: Animator) {
                if (enter?.extra == 1L) {
                    onAnimEnd()
                    return
                }

                if (curMember?.live_privilege?.vfx?.big_car_url.isNullOrEmpty() && curMember?.live_privilege?.vfx?.car_url.isNullOrEmpty()) {
                    onAnimEnd()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })

        animOne?.start()
    }

    /**
     * Downloads light_url and plays it in iv_content_apng, limited to 3 loops. It is bound to the
     * lifecycle. A missing file or an error leaves the view unchanged, and its callbacks add
     * nothing beyond super.
     */
    private fun animBgApng() {
        Observable.unsafeCreate(Observable.OnSubscribe<String> { subscriber ->
            SVGAUtil.loadAssetFromURL(context,
                curMember?.live_privilege?.vfx?.light_url ?: "",
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        subscriber.onCompleted()
                    }
                })
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .subscribe({ filePath ->
                if (!FileUtil.exists(filePath)) {
                    return@subscribe
                }

                val loader = FileLoader(filePath)
                val d = APNGDrawable(loader)
                findViewById<ImageView>(R.id.iv_content_apng).scaleType = ImageView.ScaleType.FIT_CENTER
                findViewById<ImageView>(R.id.iv_content_apng).setImageDrawable(d)
                d.setLoopLimit(3)

                d.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationStart(drawable: Drawable) {
                        super.onAnimationStart(drawable)
                    }

                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                    }
                })

            }, {})
    }

    /**
     * Downloads avatar_url and plays it in iv_avatar_apng, limited to 3 loops. This chain is not
     * composed with RxLifecycleUtil, and a missing file or an error leaves the view unchanged.
     */
    private fun animAvatarApng() {
        Observable.unsafeCreate(Observable.OnSubscribe<String> { subscriber ->
            SVGAUtil.loadAssetFromURL(context,
                curMember?.live_privilege?.vfx?.avatar_url ?: "",
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        subscriber.onCompleted()
                    }
                })
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filePath ->
                if (!FileUtil.exists(filePath)) {
                    return@subscribe
                }

                val loader = FileLoader(filePath)
                val d = APNGDrawable(loader)
                findViewById<ImageView>(R.id.iv_avatar_apng).scaleType = ImageView.ScaleType.FIT_CENTER
                findViewById<ImageView>(R.id.iv_avatar_apng).setImageDrawable(d)
                d.setLoopLimit(3)

                d.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationStart(drawable: Drawable) {
                        super.onAnimationStart(drawable)
                    }

                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                    }
                })

            }, {})
    }

    /**
     * Downloads car_url and plays it once in iv_apng. If the file is missing or the download
     * fails, nothing is shown and this method does not call onAnimEnd.
     */
    private fun animApng() {
        Observable.unsafeCreate(Observable.OnSubscribe<String> { subscriber ->
            SVGAUtil.loadAssetFromURL(context,
                curMember?.live_privilege?.vfx?.car_url ?: "",
                object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        subscriber.onCompleted()
                    }
                })
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ filePath ->
                if (!FileUtil.exists(filePath)) {
                    return@subscribe
                }

                val loader = FileLoader(filePath)
                val d = APNGDrawable(loader)
                findViewById<ImageView>(R.id.iv_apng).scaleType = ImageView.ScaleType.CENTER_CROP
                findViewById<ImageView>(R.id.iv_apng).setImageDrawable(d)
                d.setLoopLimit(1)

                // The car animation finishing ends the whole enter effect
                d.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable) {
                        super.onAnimationEnd(drawable)
                        onAnimEnd()
                    }
                })

            }, {})
    }

    /**
     * Queues the entry of a room-in message. The pair details read from the same data ride along
     * in the member's ext for startCpAnim.
     */
    fun addMsg(msgJson: MsgJson, cpMsgJson: CpMsgJson?) {
        // A message without a member is dropped. ext is set only when the pair data names a
        // relation member; otherwise the member's ext is left as it was.
        val member = msgJson.member ?: return
        if (cpMsgJson?.relation_member != null) member.ext = cpMsgJson
        onEnter(member)
    }

    /**
     * Queues the entry unless the view is not initialised, effects are stopped, the room is
     * cleared, effects are closed or a game is open. It only adds to EffectManager's queue;
     * starting playback is left to checkQueue.
     */
    fun onEnter(enter: MemberJson) {
        if (!isAdd()) return
        if (HiyaConstants.IS_STOP_EFFECT) return
        if (RoomInstance.instance.isRoomClear) return
        if (RoomInstance.instance.isEffectClose()) return
        if (RoomInstance.instance.isGameOpen) return
        EffectManager.instance.addEnterMsg(enter)
    }

    /**
     * Called by LiveAnimView when the big vehicle starts. The bar is started on the main thread
     * through post.
     */
    override fun onAnimStart() {
        post {
            enterVisible()
            startEnterAnim(curMember)
        }
    }

    /**
     * Ends the entry. The flags are reset at once, while clearing the APNG views and releasing
     * LiveAnimView is posted, so that clearing runs after the current callback returns.
     */
    override fun onAnimEnd() {
        post {
            findViewById<ImageView>(R.id.iv_apng)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_avatar_apng)?.setImageDrawable(null)
            findViewById<ImageView>(R.id.iv_content_apng)?.setImageDrawable(null)
            findViewById<LiveAnimView>(R.id.live_anim_view)?.release()
        }
        isEnd = true
        EffectManager.instance.isEnterStart = false
    }

    private fun enterVisible() {

    }

    override fun onDownloadEnd() {

    }

    /**
     * Big-vehicle failure. Resetting both flags through post lets the queue move on without
     * showing the bar.
     */
    override fun onError() {
        post {
            isEnd = true
            EffectManager.instance.isEnterStart = false
        }
    }

    /**
     * Kept as a field so that the same instance can be passed to postDelayed and to
     * removeCallbacks.
     */
    private val runnable = Runnable {
        animThree?.start()
    }

    /**
     * Stops everything and empties EffectManager's shared enter queue, so entries queued before
     * this call are lost. Cancelling the slides does not call onAnimEnd, because their cancel
     * listeners are empty, so both flags are reset here directly. Does nothing before initView.
     */
    fun destroy() {
        if (!isAdd()) return
        EffectManager.instance.enterList.clear()
        curMember = null
        animOne?.cancel()
        animThree?.cancel()
        findViewById<ImageView>(R.id.iv_apng)?.setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_avatar_apng)?.setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_content_apng)?.setImageDrawable(null)
        findViewById<LiveAnimView>(R.id.live_anim_view)?.release()
        removeCallbacks(runnable)
        isEnd = true
        EffectManager.instance.isEnterStart = false
    }
}
