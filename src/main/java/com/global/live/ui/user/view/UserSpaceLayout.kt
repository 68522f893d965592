/*
 * Shows a user's bio, tags and voice intro inside a profile screen, and handles taps on them.
 * setData stores the MemberJson and refreshes each section from it. onClick then reads that same
 * stored member: on one's own profile, taps open edit sheets whose results are written back into
 * it, and on another user's profile a voice tap toggles playback through ChatVoiceProxy. isPlay
 * and cancelLottie keep the voice button's icon and duration text in step with playback, including
 * when the view is detached.
 */
package com.global.live.ui.user.view

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.global.base.json.account.MemberJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.ui.chat.recorder.AudioPart
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.user.sheet.ChangeBioSheet
import com.global.live.ui.user.sheet.ChangeVoiceSheet
import com.global.live.utils.UserDetailsStat
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.common.ImageTextSpan
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletLinearLayout

class UserSpaceLayout : FrameLayout, View.OnClickListener {

    /**
     * The member currently shown; setBio, onClick and cancelLottie all read it, and the edit
     * sheets write into it.
     */
    var memberJson: MemberJson? = null
    /**
     * True while a voice clip started here is playing; it is cleared on stop, error, finish and
     * detach.
     */
    var isPlay = false
    var uid: Long? = null
    var from: Int? = -1
    /**
     * Created here and replaced with a fresh proxy each time playback starts, so stop calls go to
     * the latest one.
     */
    private lateinit var chatVoiceProxy: ChatVoiceProxy


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Inflating with this as the parent is what lets the findViewById calls below find the
        // layout's child views.
        LayoutInflater.from(context).inflate(R.layout.layout_user_space, this)
        findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).filletViewModel.setColors(
            intArrayOf(
                ColorUtils.parseColor("#20FFED"),
                ColorUtils.parseColor("#A7FFB3")
            )
        )

        findViewById<UrlSpanTextView>(R.id.tv_bio).setOnClickListener(this)
        findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_bio_empty).setOnClickListener(this)

        // A safe call is used here, so a layout without userTagLayoutView gets no tag-click
        // statistic.
        findViewById<UserTagLayoutView2>(R.id.userTagLayoutView)
            ?.clickTag = {
                UserDetailsStat.stat(
                    "post_tag",
                    memberJson, false, context
                )
            }
        chatVoiceProxy = ChatVoiceProxy()
    }

    /**
     * Call this after construction; it must run before taps, because onClick and setBio read the
     * stored member.
     */
    fun setData(memberJson: MemberJson?) {
        this.memberJson = memberJson
        setBio()
        findViewById<FakeBoldTextView>(R.id.tv_tag_title).visibility = View.VISIBLE
        findViewById<UserTagLayoutView2>(R.id.userTagLayoutView).setTags(memberJson)
        setVoiceData()
        // This check runs after setBio and setTags so that it sees the visibility those calls have
        // just set; the container is hidden only when all three titles are GONE.
        if (findViewById<FakeBoldTextView>(R.id.tv_bio_title).visibility == View.GONE &&
            findViewById<FakeBoldTextView>(R.id.tv_tag_title).visibility == View.GONE &&
            findViewById<FakeBoldTextView>(R.id.tv_introduction).visibility == View.GONE
        ) {
            findViewById<FilletLinearLayout>(R.id.ll_user_desc).visibility = View.GONE
        } else {
            findViewById<FilletLinearLayout>(R.id.ll_user_desc).visibility = View.VISIBLE
        }
    }

    //点击事件
    override fun onClick(v: View?) {
        // The click handling below runs only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FakeBoldTextView>(R.id.tv_bio_empty)
                || v == findViewById<UrlSpanTextView>(R.id.tv_bio)
            ) {
                // A bio tap does something only on one's own profile; on other profiles it has no
                // effect.
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    ChangeBioSheet(context as Activity).apply {
                        // The sheet's result becomes the member's new sign, and setBio is run
                        // again so the text and edit icon update straight away.
                        updateLister = {
                            memberJson?.apply {
                                sign = it
                            }
                            setBio()
                        }
                    }.showOption()
                    UserDetailsStat.stat(
                        "post_bio",
                        memberJson, false, context
                    )
                }
            } else if (v == findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice)) {
                // The statistic is reported on every voice tap, before the own-profile check.
                reportVoiceClickEvent()
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    ChangeVoiceSheet(
                        context as Activity,
                        6, {
                            memberJson?.apply {
                                voice_info = it
                            }
                            setVoiceData()
                        }).showOption()
                } else {
                    // This runs in both branches; when stopping, cancelLottie just after replaces
                    // it with the static background.
                    findViewById<WebImageView>(R.id.iv_lottie_voice).setWebImage(R.drawable.ic_voice_user_anim)
                    if (isPlay) {
                        chatVoiceProxy.onStop()
                        cancelLottie()
                        isPlay = false
                    } else {
                        // The URL may be null if the member has no voice_info; the proxy gets
                        // whatever value is there.
                        val part = AudioPart(memberJson?.voice_info?.voice_url, 0L)
                        chatVoiceProxy = ChatVoiceProxy()
                        chatVoiceProxy.setOnVoicePlayListener(object : ChatVoiceProxy.OnVoicePlayListener {
                                override fun onPlayerError() {
                                    isPlay = false
                                    cancelLottie()
                                }

                                override fun onPlayFinished(audio: AudioPart) {
                                    isPlay = false
                                    cancelLottie()
                                }

                                override fun onBufferingStart() {
                                }

                                override fun onBufferingEnd() {
                                }
                            }
                        )
                        this.chatVoiceProxy.play(part)
                        // Progress updates show only the position in seconds, so position 3 shows
                        // "3s"; duration is ignored here.
                        this.chatVoiceProxy.setOnVoicecheduleListener {
                                position, duration ->
                            findViewById<TextView>(R.id.tv_voice_dur).text = "${position}s"
                        }
                        findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_pause_big)
                        isPlay = true
                    }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping on detach means audio does not keep playing after the view leaves the window,
        // and the button is reset.
        if (isPlay) {
            chatVoiceProxy.onStop()
            cancelLottie()
            isPlay = false
        }
    }

    /**
     * Chooses one of three states: another user with no sign sees a default greeting, any
     * non-empty sign is shown, and one's own empty sign hides tv_bio and shows tv_bio_empty as the
     * tap target.
     */
    fun setBio() {
        if (memberJson?.sign.isNullOrEmpty() && !AccountManager.getInstance()
                .isSelf(memberJson?.id)
        ) {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = View.VISIBLE
            findViewById<UrlSpanTextView>(R.id.tv_bio).setText(R.string.Hey_friend_Welcome_to_my_homepage)
        } else if (!memberJson?.sign.isNullOrEmpty()) {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = View.VISIBLE
            val currentIntro = memberJson?.sign ?: ""
             if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                // Two spaces are appended so the edit icon has characters to cover; for sign "hi"
                // the text is "hi  " and the span covers indexes 2 to 4.
                val spannable = SpannableString(currentIntro + "  ")
                val start = currentIntro.length
                val end = currentIntro.length + 2
                // This builds a Fresco local-resource URI from the drawable id.
                val imgUrl = "res:///" + R.drawable.ic_user_bottom_edit2
                val span: ImageTextSpan =
                    UrlImageSpan(
                        imgUrl,
                        480,
                        R.drawable.ic_live_gift_placeholder
                    ).scaleMode(11)
                        .fontMetricScaleMode(21).scaleImg(0.9f)
                span.imgSize(UIUtils.dpToPx(20f), UIUtils.dpToPx(20f))
                // Tapping the icon goes through onClick with tv_bio as the view, so it follows the
                // same path as tapping the bio itself.
                span.clickListener { onClick(findViewById<UrlSpanTextView>(R.id.tv_bio)) }
                spannable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<UrlSpanTextView>(R.id.tv_bio).text = spannable
            } else {
                 // Other users see the plain sign, without an edit icon.
                 findViewById<UrlSpanTextView>(R.id.tv_bio).text = currentIntro
            }
            findViewById<FakeBoldTextView>(R.id.tv_bio_empty).visibility = View.GONE
        } else {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = View.GONE
            findViewById<FakeBoldTextView>(R.id.tv_bio_empty).visibility = View.VISIBLE
        }
    }

    private fun setVoiceData() {
    }


    private fun createAvatarHierarchy(): GenericDraweeHierarchy {
        return GenericDraweeHierarchyBuilder(resources).apply {
            setFadeDuration(300)
            roundingParams = RoundingParams().setRoundAsCircle(true)
            setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            setPlaceholderImage(R.drawable.ic_post_item_place_ava)
        }.build()
    }

    private fun reportVoiceClickEvent() {
        UserDetailsStat.stat(
            "post_voice",
            memberJson, false, context
        )
    }

    /**
     * Puts the voice button back to its idle look: the static background, the play icon, and the
     * stored duration or 0, so duration 12 shows "12s".
     */
    fun cancelLottie() {
        findViewById<WebImageView>(R.id.iv_lottie_voice).setImageResource(R.drawable.ic_voice_user_anim_bg)
        findViewById<TextView>(R.id.tv_voice_dur).text = "${(memberJson?.voice_info?.duration?:0L)}s"
        findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_play)
    }
}
