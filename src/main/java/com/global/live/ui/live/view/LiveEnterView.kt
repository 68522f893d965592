/*
 * Shows a queue of room-entry effects for members, one at a time: a welcome bar slides in from one
 * screen edge, holds, then slides out, sometimes together with a large vehicle animation from
 * LiveAnimView or downloaded APNG overlays. Callers add entries with onEnter, which pushes onto
 * the front of msgList, and must call checkQueue, which takes the oldest entry from the back only
 * while isEnd is true. animEnter picks the path: a big_car_url hands off to live_anim_view and
 * waits for its onAnimStart callback, a car_url is downloaded first, and anything else starts the
 * bar at once. startEnterAnim then fills either the CP layout or the common layout, and both end
 * in transAnimStart, which chains the slide-in, a delayed runnable and the slide-out. onAnimEnd,
 * onError and destroy set isEnd back to true; in ShopBagActivity and WebActivity, onAnimEnd
 * replays the current member while isStop is false.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.FileLoader
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.json.account.MemberJson
import com.global.base.json.live.CpMsgJson
import com.global.base.utils.FileUtil
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.room.R as RoomR
import com.global.live.common.HiyaProfilerPlugin
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.ShopBagActivity
import com.global.live.ui.user.PrivilegeActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.WebActivity
import com.global.live.utils.RtlUtils
import com.global.live.widget.RtlImageView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import com.xl.basic.coreutils.log.XLLog

import java.util.LinkedList

import org.libpag.PAGImageView

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Implements LiveAnimView.OnAnimListener so that live_anim_view can report the start, end,
 * download and error of the large vehicle animation back to this view, which then drives the bar
 * and the queue.
 */
class LiveEnterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), LiveAnimView.OnAnimListener {
    val view_bg: View
    val live_anim_view: LiveAnimView
    val ll_enter: FrameLayout
    val iv_apng: ImageView
    val iv_content_apng: ImageView
    val wiv_bg: WebImageView
    val fl_common: FrameLayout
    val fl_cp: FrameLayout
    val iv_enter_bg: RtlImageView
    val tv_relation_name: TextView
    val tv_relation_type: TextView
    val tv_member_name: TextView
    val tv_cp_enter: TextView
    val iv_lizi: ImageView
    val avatar_view_member: LiveAvatarView
    val avatar_view_relation_member: LiveAvatarView
    val iv_avatar_bg: ImageView
    val ll_cp_nick: LinearLayout
    val ll_content: LinearLayout
    val avatar_view_enter: LiveAvatarView
    val iv_avatar_apng: ImageView
    val fl_avatar: FrameLayout
    val tv_enter: TextView
    val iv_enter_bg_new: PAGImageView
    val iv_avatar_bg_new: PAGImageView
    /**
     * Holds the APNG shown in iv_lizi on the CP path below level 5. It is replaced on each such
     * entry and limited to three loops.
     */
    var apngBgDrawable: APNGDrawable? = null
    /**
     * Created lazily on the first common entry and inserted into ll_content by startCommonAnim,
     * together with userGenderAndVipLayout, so both stay null until then.
     */
    var tv_nick: UserGradeTextLayout? = null
    var userGenderAndVipLayout: UserGenderAndVipLayout? = null
    /**
     * onEnter adds at the front and checkQueue reads from the back, so entries play in arrival
     * order.
     */
    private val msgList: LinkedList<MemberJson> = LinkedList<MemberJson>()
    /**
     * The entry now playing. Many steps read the vfx data from here rather than from their
     * parameter. destroy sets it to null, which makes animEnter return at once.
     */
    private var curMember: MemberJson? = null
    private var animOne: ObjectAnimator? = null
    private var animThree: ObjectAnimator? = null
    /**
     * Read only in onAnimEnd. While false, shop and web screens loop the current entry there.
     */
    private var isStop = false
    /**
     * Screen width in pixels, so the bar starts just off the right edge and endPos, its negation,
     * is just off the left edge. Example: on a 1080 px wide screen, start is 1080 and end is
     * -1080; init swaps both signs for RTL, giving -1080 and 1080.
     */
    private var startPos = UIUtils.getScreenWidth().toFloat()
    private var endPos = -startPos
    /**
     * True while no entry is playing. It is the only gate checkQueue uses.
     */
    private var isEnd = true
    /**
     * Does nothing when the queue is empty or an entry is still running, so the owner can call it
     * freely whenever a new entry might start.
     */
    fun checkQueue() {
        val memberJson = msgList.peekLast()
        if (memberJson != null && isEnd) {
            // Cleared before animEnter runs so that a second call made while this entry is
            // starting cannot launch another entry.
            isEnd = false
            curMember = memberJson
            animEnter(memberJson)
            // Removed only after animEnter returns, and whatever the outcome, so a failed download
            // still consumes the entry.
            msgList.pollLast()
        }
    }

    /**
     * The parameter is passed through to the bar animation, while the vehicle URLs are read from
     * curMember. The caller sets both to the same entry, and onAnimEnd replays with curMember
     * itself.
     */
    private fun animEnter(memberJson: MemberJson?) {
        XLLog.d("animEnter", "start")
        if (curMember == null) {
            return
        }
        val context = context
        if (context is ShopBagActivity) {
            // 资源未下载完成时先显示加载
            if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.car_url)
                && !SVGAUtil.isExist(curMember?.live_privilege?.vfx?.car_url)
            ) {
                (getContext() as ShopBagActivity).showLoading()
            } else if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.big_car_url)
                && !SVGAUtil.isExist(curMember?.live_privilege?.vfx?.big_car_url)
            ) {
                (getContext() as ShopBagActivity).showLoading()
            }
        }
        // The bar is parked at the off-screen start position and made visible before any branch
        // runs, so the slide-in of every path begins from the edge.
        ll_enter.setTranslationX(startPos)
        ll_enter.setVisibility(View.VISIBLE)
        // Priority order: big_car_url wins over car_url, and with neither set the bar starts
        // without waiting for any download.
        if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.big_car_url)) {
            // The listener must be set before anim, because the bar is not started here.
            // onAnimStart starts it for curMember once the vehicle animation begins.
            live_anim_view.onAnimListener = this
            live_anim_view.anim(
                curMember?.live_privilege?.vfx?.type,
                curMember?.live_privilege?.vfx?.big_car_url,
                curMember?.live_privilege?.vfx?.sound,
                1,
                curMember?.live_privilege?.vfx?.show_effect_avatar,
                curMember?.live_privilege?.vfx?.avatar_location,
                memberJson,
                curMember?.live_privilege?.vfx?.svga_avatar_key
            )
            // Logs a profiler action tagged with the vfx id. The car_url branch logs the same
            // action below.
            HiyaProfilerPlugin.addAction(
                "${HiyaProfilerPlugin.HP_ACTION_ENTER}_" + curMember?.live_privilege?.vfx?.id
            )
        } else if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.car_url)) {
            // The download runs on an IO thread and its result is delivered on the main thread,
            // bound to the context's lifecycle. On a download error, onCompleted is sent without
            // onNext, so the success callback never runs; that is why onError itself resets isEnd
            // and hides the loading.
            Observable.unsafeCreate<String> { subscriber ->
                SVGAUtil.loadAssetFromURL(context, curMember?.live_privilege?.vfx?.car_url ?: "", object : SVGAUtil.OnDownloadComplete {
                    override fun onComplete(path: String) {
                        subscriber.onNext(path)
                        subscriber.onCompleted()
                    }

                    override fun onError() {
                        if (context is ShopBagActivity) {
                            context.hideLoading()
                        }
                        isEnd = true
                        subscriber.onCompleted()
                    }
                })
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .subscribe(object : Action1<String?> {
                    override fun call(path: String?) {
                        // A reported path with no file behind it unblocks the queue without
                        // showing anything.
                        if (!FileUtil.exists(path)) {
                            isEnd = true
                            return
                        }
                        if (context is ShopBagActivity) {
                            context.hideLoading()
                        }
                        startEnterAnim(memberJson)
                        enterVisible()
                    }
                }, object : Action1<Throwable> {
                    // Any stream error also unblocks the queue, so the next checkQueue call can
                    // start another entry.
                    override fun call(throwable: Throwable) {
                        isEnd = true
                        if (context is ShopBagActivity) {
                            context.hideLoading()
                        }
                    }
                })
            HiyaProfilerPlugin.addAction("${HiyaProfilerPlugin.HP_ACTION_ENTER}_" + curMember?.live_privilege?.vfx?.id)
        } else {
            // No vehicle to wait for: the overlay is shown when the context needs it, and the bar
            // starts right away.
            enterVisible()
            startEnterAnim(memberJson)
        }
    }

    /**
     * extra == 1L marks a CP entry. Any other value, including null, takes the common layout.
     */
    private fun startEnterAnim(memberJson: MemberJson?) {
        if (memberJson?.extra == 1L) {
            startCpAnim(memberJson)
        } else {
            startCommonAnim(memberJson)
        }
    }

    /**
     * Acts only in UserDetails3Activity and PrivilegeActivity. There the whole view and its
     * background become visible, and a tap on the background ends the entry early through
     * onAnimEnd. Other contexts are left unchanged.
     */
    private fun enterVisible() {
        if (context is UserDetails3Activity || context is PrivilegeActivity) {
            visibility = View.VISIBLE
            view_bg.visibility = View.VISIBLE
            view_bg.setOnClickListener(OnClickListener { onAnimEnd() })
        }
    }

    /*
         CP加入房间动画检查是否需要更高等级动画或者资源
     */
    private fun startCpAnim(memberJson: MemberJson?) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout when show_join_bar is not
        // true. fl_cp replaces fl_common for this entry.
        ll_enter.visibility = if (memberJson?.live_privilege?.vfx?.show_join_bar == true) View.VISIBLE else View.INVISIBLE
        fl_common.visibility = View.INVISIBLE
        fl_cp.visibility = View.VISIBLE
        // Only a CpMsgJson ext fills the CP layout. Otherwise the entry ends at once, and the bar
        // stays parked off-screen.
        val ext: Any? = memberJson?.ext
        if (ext is CpMsgJson) {
            val cpMsgJson = ext
            // RTL shows the partner's name alone, while LTR appends a possessive. Example: "Ann"
            // becomes "Ann's".
            if (Language2Util.isRtl()) {
                tv_relation_name.text = cpMsgJson.relation_member?.name
            } else {
                tv_relation_name.text = cpMsgJson.relation_member?.name + "'s"
            }
            tv_member_name.text = memberJson?.name
            avatar_view_member.setAvatar(memberJson)
            avatar_view_relation_member.setAvatar(cpMsgJson.relation_member)
            // All four background views are hidden first, and each level branch then reveals only
            // the ones it uses, so images from an earlier entry do not show through.
            iv_enter_bg.setVisibility(View.GONE)
            iv_enter_bg_new.visibility = View.GONE
            iv_avatar_bg.visibility = View.GONE
            iv_avatar_bg_new.visibility = View.GONE
            if ((cpMsgJson.relation_level ?: 0) >= 5) { //cp 5级以上 需要新动画
                tv_relation_name.setTextColor(resources.getColor(RoomR.color.live_white))
                tv_member_name.setTextColor(resources.getColor(RoomR.color.live_white))
                tv_relation_type.text = resources.getString(RoomR.string.CP)
                // The top margin is changed on the existing params object. It is not set back
                // through setLayoutParams.
                val layoutParams = ll_cp_nick.layoutParams as LayoutParams
                layoutParams.topMargin = UIUtils.dpToPx(20f)
                // Levels 5 and 6 use static drawables. Levels 7, 8 and 9 look up downloaded assets
                // by fixed ids and fall back to static drawables when getFilePath returns null. A
                // level above 9 matches no branch, so only the texts and colours change and all
                // four background views stay hidden.
                when (cpMsgJson.relation_level) {
                    5 -> {
                        iv_enter_bg.setVisibility(View.VISIBLE)
                        iv_avatar_bg.visibility = View.VISIBLE
                        iv_enter_bg.setImageResource(RoomR.drawable.ic_cp_lv_5_bg)
                        iv_avatar_bg.setImageResource(RoomR.drawable.ic_cp_lv_5_icon)
                    }
                    6 -> {
                        iv_enter_bg.setVisibility(View.VISIBLE)
                        iv_avatar_bg.visibility = View.VISIBLE
                        iv_enter_bg.setImageResource(RoomR.drawable.ic_cp_lv_6_bg)
                        iv_avatar_bg.setImageResource(RoomR.drawable.ic_cp_lv_6_icon)
                    }
                    7 -> {
                        iv_avatar_bg.visibility = View.VISIBLE
                        iv_avatar_bg.setImageResource(RoomR.drawable.ic_cp_lv_7_icon)
                        // The cast requires the view's context to be an Activity. Any other
                        // context throws here.
                        val mp4Path = DownloaderAssets.getFilePath(context as Activity, 10086)
                        if (mp4Path != null) {
                            iv_enter_bg_new.visibility = View.VISIBLE
                            iv_enter_bg_new.setPath(mp4Path)
                            iv_enter_bg_new.play()
                        } else {
                            iv_enter_bg.setVisibility(View.VISIBLE)
                            iv_enter_bg.setImageResource(R.drawable.ic_cp_lv_6_bg)
                        }
                    }
                    8 -> {
                        // Level 8 and level 9 look up the avatar frame and the bar background
                        // separately. Each falls back on its own, so one can play an animated file
                        // while the other shows a static image.
                        val mp4Path8 = DownloaderAssets.getFilePath(context as Activity, 10087)
                        if (mp4Path8 != null) {
                            iv_avatar_bg_new.visibility = View.VISIBLE
                            iv_avatar_bg_new.setPath(mp4Path8)
                            iv_avatar_bg_new.play()
                        } else {
                            iv_avatar_bg.visibility = View.VISIBLE
                            iv_avatar_bg.setImageResource(RoomR.drawable.ic_cp_lv_7_icon)
                        }
                        val mpPath8 = DownloaderAssets.getFilePath(context as Activity, 10088)
                        if (mpPath8 != null) {
                            iv_enter_bg_new.visibility = View.VISIBLE
                            iv_enter_bg_new.setPath(mpPath8)
                            iv_enter_bg_new.play()
                        } else {
                            iv_enter_bg.setVisibility(View.VISIBLE)
                            iv_enter_bg.setImageResource(R.drawable.ic_cp_lv_6_bg)
                        }
                    }
                    9 -> {
                        val mp4Path9 = DownloaderAssets.getFilePath(context as Activity, 10089)
                        if (mp4Path9 != null) {
                            iv_avatar_bg_new.visibility = View.VISIBLE
                            iv_avatar_bg_new.setPath(mp4Path9)
                            iv_avatar_bg_new.play()
                        } else {
                            iv_avatar_bg.visibility = View.VISIBLE
                            iv_avatar_bg.setImageResource(RoomR.drawable.ic_cp_lv_7_icon)
                        }
                        val mpPath9 = DownloaderAssets.getFilePath(context as Activity, 10090)
                        if (mpPath9 != null) {
                            iv_enter_bg_new.visibility = View.VISIBLE
                            iv_enter_bg_new.setPath(mpPath9)
                            iv_enter_bg_new.play()
                        } else {
                            iv_enter_bg.setVisibility(View.VISIBLE)
                            iv_enter_bg.setImageResource(R.drawable.ic_cp_lv_6_bg)
                        }
                    }
                }
            } else { // cp5级以下
                // Below level 5, relation_type 10 gets the CP style and every other type gets the
                // Friend style. Both play a three-loop APNG in iv_lizi and differ in colours,
                // images and nickname top margin (20 dp versus 24 dp).
                iv_enter_bg.setVisibility(View.VISIBLE)
                iv_avatar_bg.visibility = View.VISIBLE
                if (cpMsgJson.relation_type == 10) {
                    tv_relation_name.setTextColor(resources.getColor(RoomR.color.CC_13))
                    tv_member_name.setTextColor(resources.getColor(RoomR.color.CC_13))
                    iv_enter_bg.setImageResource(RoomR.drawable.ic_enter_cp)
                    tv_relation_type.text = resources.getString(RoomR.string.CP)
                    DownloaderAssets.setPicInView(iv_avatar_bg, 10022)
                    apngBgDrawable = APNGDrawable.fromResource(context, RoomR.drawable.ic_enter_cp_end)
                    apngBgDrawable?.setLoopLimit(3)
                    iv_lizi.scaleType = ImageView.ScaleType.CENTER_CROP
                    iv_lizi.setImageDrawable(apngBgDrawable)
                    val layoutParams = ll_cp_nick.layoutParams as LayoutParams
                    layoutParams.topMargin = UIUtils.dpToPx(20f)
                } else {
                    tv_relation_name.setTextColor(resources.getColor(RoomR.color.CC_14))
                    tv_member_name.setTextColor(resources.getColor(RoomR.color.CC_14))
                    iv_enter_bg.setImageResource(RoomR.drawable.ic_enter_friend)
                    tv_relation_type.text = resources.getString(RoomR.string.Friend)
                    GlideLoader.loadWebP(iv_avatar_bg, RoomR.drawable.ic_enter_friend_avatar)
                    apngBgDrawable = APNGDrawable.fromResource(context, RoomR.drawable.ic_enter_friend_end)
                    apngBgDrawable?.setLoopLimit(3)
                    iv_lizi.scaleType = ImageView.ScaleType.CENTER_CROP
                    iv_lizi.setImageDrawable(apngBgDrawable)
                    val layoutParams = ll_cp_nick.layoutParams as LayoutParams
                    layoutParams.topMargin = UIUtils.dpToPx(24f)
                }
            }
            // Reached for every CP entry with a CpMsgJson, at any level. Its slide-out then ends
            // the entry, because CP entries call onAnimEnd there.
            transAnimStart(memberJson)
        } else {
            isEnd = true
        }
    }

    /**
     * Kept as a field so that destroy can remove the pending slide-out with removeCallbacks.
     */
    private val runnable = Runnable { animThree?.start() }
    private fun startCommonAnim(memberJson: MemberJson?) {
        // The nickname and badge views are built once per LiveEnterView and reused by every later
        // common entry.
        if (tv_nick == null) {
            val context = context
            tv_nick = UserGradeTextLayout(context)
            tv_nick?.setFakeBoldText(2)
            tv_nick?.includeFontPadding = false
            tv_nick?.textSzie = UIPxUtils.dp14f
            tv_nick?.maxLines = 1
            var layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = UIPxUtils.dp2
            // Both views are inserted at index 0, so userGenderAndVipLayout, added second, ends up
            // before tv_nick in ll_content.
            ll_content.addView(tv_nick, 0, layoutParams)
            userGenderAndVipLayout = UserGenderAndVipLayout(context)
            layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.marginStart = UIPxUtils.dp2
            ll_content.addView(userGenderAndVipLayout, 0, layoutParams)
        }
        ll_enter.visibility = if (memberJson?.live_privilege?.vfx?.show_join_bar == true) View.VISIBLE else View.INVISIBLE
        fl_common.visibility = View.VISIBLE
        fl_cp.visibility = View.INVISIBLE
        // The nickname uses the member's profile privilege, with R.color.CC_3 passed as the colour
        // argument.
        tv_nick?.setNick(memberJson?.name, memberJson?.live_privilege?.profile, R.color.CC_3)
        tv_enter.text = RtlUtils.getStrByLanguage(memberJson?.live_privilege?.vfx?.wel_msg_map)
        wiv_bg.setImageURI(memberJson?.live_privilege?.vfx?.bg_url)
        // With an avatar, the content is pushed 17 dp in to clear it; without one, it sits 7 dp
        // in.
        if (memberJson?.live_privilege?.vfx?.show_avatar == true) {
            fl_avatar.visibility = View.VISIBLE
            var layoutParams = ll_content.layoutParams as LayoutParams
            layoutParams.marginStart = UIUtils.dpToPx(17f)
            ll_content.layoutParams = layoutParams
            avatar_view_enter.setAvatar(memberJson)
        } else {
            fl_avatar.visibility = View.GONE
            var layoutParams = ll_content.layoutParams as LayoutParams
            layoutParams.marginStart = UIUtils.dpToPx(7f)
            ll_content.layoutParams = layoutParams
        }
        val paint = tv_enter.paint
        val constant_220 = UIUtils.dpToPx(220f).toFloat()

        // 昵称可用宽度 = 220dp - 欢迎语宽度，最多120dp
        val wordWidth = paint.measureText(RtlUtils.getStrByLanguage(memberJson?.live_privilege?.vfx?.wel_msg_map) ?: "") + UIUtils.dpToPx(15f)
        // Worked example at 3 px per dp: 220 dp is 660 px. A 300 px welcome text plus 15 dp (45
        // px) gives 345 px, which leaves 315 px for the nickname, under the 120 dp (360 px) cap. A
        // 100 px welcome text would leave 515 px, which the cap cuts to 360 px.
        var nickWidth = constant_220 - wordWidth
        if (!TextUtils.isEmpty(memberJson?.live_privilege?.vfx?.car_url)) {
            nickWidth = constant_220 - wordWidth
        }
        if (nickWidth > UIUtils.dpToPx(120f)) {
            nickWidth = UIUtils.dpToPx(120f).toFloat()
        }
        userGenderAndVipLayout?.setAristocracy(memberJson?.aristocracy)
        userGenderAndVipLayout?.setVipXunzhangContainer(memberJson?.live_privilege)
        userGenderAndVipLayout?.setWealthLevel(memberJson?.wealth_level)
        userGenderAndVipLayout?.setNewUser(memberJson?.is_new_user)
        userGenderAndVipLayout?.updateView()
        // Applied after the badges are updated, so the nickname width is limited to the value
        // computed above.
        tv_nick?.maxWidth = nickWidth.toInt()
        // The slide starts before any APNG overlay has loaded. Each overlay appears whenever its
        // own download finishes.
        transAnimStart(memberJson)
        // For a car_url entry, this APNG ends the entry: the slide-out listener skips onAnimEnd
        // when car_url is set, and animApng calls it when its single loop finishes.
        if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.car_url)) {
            animApng()
        }
        // The avatar overlay needs both an avatar_url and show_avatar set to true.
        if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.avatar_url)) {
            if (curMember?.live_privilege?.vfx?.show_avatar == true) {
                animAvatarApng()
            }
        }
        if (!TextUtils.isEmpty(curMember?.live_privilege?.vfx?.light_url)) {
            animBgApng()
        }
    }

    private fun transAnimStart(memberJson: MemberJson?) {
        // Hold time in milliseconds is vfx.time seconds minus the two 400 ms slides. Examples:
        // time 5 gives 5000 - 800 = 4200 ms; a missing or zero time gives 3000 - 800 = 2200 ms;
        // time 1 gives 200 ms. The 2200 fallback applies only if the product comes out negative,
        // as on Int overflow.
        var time = 3000
        if ((memberJson?.live_privilege?.vfx?.time ?: 0) > 0) {
            time = (memberJson?.live_privilege?.vfx?.time ?: 3) * 1000
        }
        time -= 800
        if (time < 0) {
            time = 2200
        }
        // This blocks checkQueue until onAnimEnd, onError or destroy sets isEnd back to true. A CP
        // entry whose ext is not a CpMsgJson never gets here; it sets isEnd back to true so the
        // next entry may start at once.
        isEnd = false
        // New animators are built for each entry. The slide-in moves from startPos to 0 in 400 ms;
        // when it ends, runnable is posted after the hold, and it starts the 400 ms slide-out from
        // 0 to endPos.
        animOne = ObjectAnimator.ofFloat(ll_enter, "translationX", startPos, 0f)
        animOne?.setDuration(400)
        animThree = ObjectAnimator.ofFloat(ll_enter, "translationX", 0f, endPos)
        animThree?.setDuration(400)
        animOne?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                postDelayed(runnable, time.toLong())
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animThree?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The slide-out ends the entry only for CP entries and for entries with neither
            // vehicle URL. A big_car_url entry waits for live_anim_view's onAnimEnd, and a car_url
            // entry waits for animApng's drawable to finish.
            override fun onAnimationEnd(animation: Animator) {
                if (memberJson?.extra == 1L) {
                    onAnimEnd()
                    return
                }
                val bigCarUrl = curMember?.live_privilege?.vfx?.big_car_url
                if (TextUtils.isEmpty(bigCarUrl)) {
                    val carUrl = curMember?.live_privilege?.vfx?.car_url
                    if (TextUtils.isEmpty(carUrl)) {
                        onAnimEnd()
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animOne?.start()
    }

    /**
     * Downloads light_url and plays it in iv_content_apng for three loops. It has no effect on
     * isEnd, and both a failed download and a stream error are silently ignored. The subscription
     * is bound to the context lifecycle.
     */
    private fun animBgApng() {
        Observable.unsafeCreate { subscriber: Subscriber<in String?> ->
            SVGAUtil.loadAssetFromURL(
                context,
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
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycleUtil.bindUntilEvent(context))
            .subscribe(object : Action1<String?> {
                override fun call(path: String?) {
                    if (!FileUtil.exists(path)) {
                        return
                    }
                    val loader = FileLoader(path)
                    val drawable = APNGDrawable(loader)
                    iv_content_apng.scaleType = ImageView.ScaleType.FIT_CENTER
                    iv_content_apng.setImageDrawable(drawable)
                    drawable.setLoopLimit(3)
                    drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(drawable)
                        }

                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(drawable)
                        }
                    })
                }
            }, object : Action1<Throwable?> {
                override fun call(throwable: Throwable?) {}
            })
    }

    /**
     * Downloads avatar_url and plays it over the avatar in iv_avatar_apng for three loops. As with
     * the light overlay, failures are ignored and the queue state is not touched.
     */
    private fun animAvatarApng() {
        Observable.unsafeCreate { subscriber: Subscriber<in String?> ->
            SVGAUtil.loadAssetFromURL(
                context,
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
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<String?> {
                override fun call(path: String?) {
                    if (!FileUtil.exists(path)) {
                        return
                    }
                    val loader = FileLoader(path)
                    val drawable = APNGDrawable(loader)
                    iv_avatar_apng.scaleType = ImageView.ScaleType.FIT_CENTER
                    iv_avatar_apng.setImageDrawable(drawable)
                    drawable.setLoopLimit(3)
                    drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(drawable)
                        }

                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(drawable)
                        }
                    })
                }
            }, object : Action1<Throwable?> {
                override fun call(throwable: Throwable?) {}
            })
    }

    /**
     * Downloads car_url again after animEnter's own download has succeeded, then plays it in
     * iv_apng.
     */
    private fun animApng() {
        Observable.unsafeCreate { subscriber: Subscriber<in String?> ->
            SVGAUtil.loadAssetFromURL(
                context,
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
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Action1<String?> {
                override fun call(path: String?) {
                    if (!FileUtil.exists(path)) {
                        return
                    }
                    val loader = FileLoader(path)
                    val drawable = APNGDrawable(loader)
                    iv_apng.scaleType = ImageView.ScaleType.CENTER_CROP
                    iv_apng.setImageDrawable(drawable)
                    // A single loop, so onAnimationEnd fires after one play and ends the entry
                    // through onAnimEnd.
                    drawable.setLoopLimit(1)
                    drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(drawable)
                            // In the profile and privilege screens, the overlay is revealed only
                            // once the car animation actually starts, matching what enterVisible
                            // does on the other paths.
                            if (context is UserDetails3Activity
                                || context is PrivilegeActivity
                            ) {
                                visibility = View.VISIBLE
                                view_bg.visibility = View.VISIBLE
                                view_bg.setOnClickListener(OnClickListener { onAnimEnd() })
                            }
                        }

                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(drawable)
                            // Qualified so that it calls the view's onAnimEnd, not the callback's
                            // own onAnimationEnd.
                            this@LiveEnterView.onAnimEnd()
                        }
                    })
                }
            }, object : Action1<Throwable?> {
                override fun call(throwable: Throwable?) {}
            })
    }

    /**
     * Only enqueues the entry; nothing plays until checkQueue is called. In a live room, entries
     * are dropped while the room is cleared or effects are closed. Outside a live room, every
     * entry is queued.
     */
    fun onEnter(memberJson: MemberJson) {
        if (HiyaBase.isLiveRoom(context) && RoomInstance.getInstance().isRoomClear) return
        if (HiyaBase.isLiveRoom(context) && RoomInstance.getInstance().isEffectClose()) return
        msgList.addFirst(memberJson)
    }

    /**
     * Resets the view so it can be reused. Order matters: cancelling a running animator fires its
     * onAnimationEnd, and for animOne that posts runnable again, so removeCallbacks must come
     * after the cancels. curMember is already null by then, so a replay posted by onAnimEnd
     * returns early in animEnter.
     */
    fun destroy() {
        msgList.clear()
        curMember = null
        if (animOne != null) {
            animOne!!.cancel()
        }
        if (animThree != null) {
            animThree!!.cancel()
        }
        iv_apng.setImageDrawable(null)
        iv_avatar_apng.setImageDrawable(null)
        iv_content_apng.setImageDrawable(null)
        live_anim_view.release()
        removeCallbacks(runnable)
        isEnd = true
    }

    /**
     * Runs when the vehicle animation begins. Posting moves the work onto the view's message queue
     * before the bar starts for curMember and any shop loading is hidden.
     */
    override fun onAnimStart() {
        post(Runnable {
            enterVisible()
            val context = context
            if (context is ShopBagActivity) {
                context.hideLoading()
            }
            startEnterAnim(curMember)
        })
    }

    /**
     * isEnd is set at once, outside the posted block, so checkQueue may start the next entry
     * before the cleanup runs. In ShopBagActivity or WebActivity, the same curMember plays again
     * while isStop is false; elsewhere the overlays are cleared and live_anim_view is released.
     */
    override fun onAnimEnd() {
        post(Runnable {
            val context = context
            if (context is UserDetails3Activity || getContext() is PrivilegeActivity) {
                visibility = View.INVISIBLE
            }
            if (!isStop && (getContext() is ShopBagActivity || getContext() is WebActivity)) {
                animEnter(curMember)
            } else {
                iv_apng.setImageDrawable(null)
                iv_avatar_apng.setImageDrawable(null)
                iv_content_apng.setImageDrawable(null)
                live_anim_view.release()
            }
        })
        isEnd = true
    }

    /**
     * Clears the car APNG when live_anim_view reports it is downloading.
     */
    override fun onDownload() {
        iv_apng.setImageDrawable(null)
    }

    /**
     * Hides the shop loading when the vehicle download finishes, whatever the outcome.
     */
    override fun onDownloadEnd() {
        post(Runnable {
            val context = context
            if (context is ShopBagActivity) {
                context.hideLoading()
            }
        })
    }

    /**
     * Unlike onAnimEnd, isEnd is reset inside the posted block here. In the profile and privilege
     * screens, the dim background is hidden as well.
     */
    override fun onError() {
        post(Runnable {
            isEnd = true
            val context = context
            if (context is UserDetails3Activity || getContext() is PrivilegeActivity) {
                view_bg.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Runs after the field initialisers, so startPos already holds the screen width when the RTL
     * flip negates it. All views come from view_live_enter, so every findViewById above needs a
     * matching id in that layout.
     */
    init {
        inflate(context, R.layout.view_live_enter, this)
        view_bg = findViewById(R.id.view_bg)
        live_anim_view = findViewById(R.id.live_anim_view)
        ll_enter = findViewById(R.id.ll_enter)
        iv_apng = findViewById(R.id.iv_apng)
        iv_content_apng = findViewById(R.id.iv_content_apng)
        wiv_bg = findViewById(R.id.wiv_bg)
        fl_common = findViewById(R.id.fl_common)
        fl_cp = findViewById(R.id.fl_cp)
        iv_enter_bg = findViewById(R.id.iv_enter_bg)
        tv_relation_name = findViewById(R.id.tv_relation_name)
        tv_relation_type = findViewById(R.id.tv_relation_type)
        tv_member_name = findViewById(R.id.tv_member_name)
        tv_cp_enter = findViewById(R.id.tv_cp_enter)
        iv_lizi = findViewById(R.id.iv_lizi)
        avatar_view_member = findViewById(R.id.avatar_view_member)
        avatar_view_relation_member = findViewById(R.id.avatar_view_relation_member)
        iv_avatar_bg = findViewById(R.id.iv_avatar_bg)
        ll_cp_nick = findViewById(R.id.ll_cp_nick)
        ll_content = findViewById(R.id.ll_content)
        avatar_view_enter = findViewById(R.id.avatar_view_enter)
        iv_avatar_apng = findViewById(R.id.iv_avatar_apng)
        fl_avatar = findViewById(R.id.fl_avatar)
        tv_enter = findViewById(R.id.tv_enter)
        iv_enter_bg_new = findViewById(R.id.iv_enter_bg_new)
        iv_avatar_bg_new = findViewById(R.id.iv_avatar_bg_new)
        var layoutParams = iv_apng.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = UIUtils.getScreenWidth()
        // iv_apng spans the screen width, with a height of width / 2.5 and a bottom margin of
        // screen height / 11. Example: on a 1080 x 2340 screen this is 1080 x 432 px with a 212 px
        // margin.
        layoutParams.height = (UIUtils.getScreenWidth() / 2.5f).toInt()
        layoutParams.bottomMargin = (UIUtils.getScreenHeight() / 11.0f).toInt()
        // In RTL the bar enters from the left and leaves to the right, and the car, light and
        // background images are mirrored with rotationY.
        if (RtlUtils.isRtl()) {
            startPos = -startPos
            endPos = -endPos
            iv_apng.rotationY = 180f
            iv_content_apng.rotationY = 180f
            wiv_bg.rotationY = 180f
        }
        // In the shop preview, the bar is moved 200 dp down from the top.
        if (context is ShopBagActivity) {
            layoutParams = ll_enter.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = UIUtils.dpToPx(200f)
            ll_enter.layoutParams = layoutParams
        }
    }
}
