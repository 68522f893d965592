/*
 * Header view for a user's post list that shows the bio, tag list and voice card above an area
 * that displays loading, error, empty or "remind to post" states. setData takes a MemberJson and
 * renders the bio, tags and voice card, branching on whether the member is the signed-in account.
 * For the account owner, taps open edit sheets whose callbacks write back into memberJson and
 * re-render. For visitors, taps play the voice card through chatVoiceProxy, and the isPlay flag
 * keeps the play/pause visuals in step. The host drives the lower area through showLoading,
 * showError, showEmpty, showBlockEmpty, showBtnEmpty and hideEmpty, and receives refresh and
 * button taps through onRefreshClick and onBtnClick.
 */
package com.global.live.ui.user.view

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.global.base.json.BaseDataJson4
import com.global.base.json.account.MemberJson
import com.global.base.json.post.FeedJson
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
import com.global.live.widget.EmptyView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletWebImageView

/**
 * Acts as the shared click listener for the empty-bio prompt, the bio text and the voice card, and
 * tells them apart by comparing the clicked view with findViewById results.
 */
class UserPostTopLayout @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var minHeight = 0
    /**
     * Tri-state flag, where only true hides the description frame and both null and false show it;
     * it is also passed along with every stat event.
     */
    private var isDress:Boolean? = null
    fun getMinHeight(): Int {
        return minHeight
    }

    /**
     * Stores the value and also pushes it into the EmptyView's layout height; if the view or its
     * layout params are absent, only the stored value changes.
     */
    fun setMinHeight(minHeight: Int) {
        this.minHeight = minHeight
        findViewById<EmptyView>(R.id.empty_view)?.layoutParams?.height  = minHeight
        findViewById<EmptyView>(R.id.empty_view)?.requestLayout()
    }

    fun isDress(): Boolean? {
        return isDress
    }

    fun setDress(dress: Boolean?) {
        isDress = dress
        if(isDress==true){
            findViewById<FrameLayout>(R.id.fl_user_desc).visibility = View.GONE
        }else{
            findViewById<FrameLayout>(R.id.fl_user_desc).visibility = View.VISIBLE
        }
    }

    fun getUid(): Long? {
        return uid
    }

    fun setUid(uid: Long?) {
        this.uid = uid
    }

    private var uid:Long?=null

    fun getOnRefreshClick(): (() -> Unit)? {
        return onRefreshClick
    }

    fun setOnRefreshClick(onRefreshClick: (() -> Unit)?) {
        this.onRefreshClick = onRefreshClick
    }

    private var onRefreshClick:(() -> Unit)?=null
    fun getOnBtnClick(): (() -> Unit)? {
        return onBtnClick
    }

    fun setOnBtnClick(onBtnClick: (() -> Unit)?) {
        this.onBtnClick = onBtnClick
    }

    private var onBtnClick:(() -> Unit)?=null


    fun getMemberJson(): MemberJson? {
        return memberJson
    }

    fun setMemberJson(memberJson: MemberJson?) {
        this.memberJson = memberJson
    }

    private var from:Int?=-1
    fun getFrom(): Int? {
        return from
    }

    fun setFrom(from: Int?) {
        this.from = from
    }

    private var memberJson:MemberJson?=null
    /**
     * Assigned once in init so that onDetachedFromWindow can always call onStop; a visitor's play
     * tap replaces it with a fresh instance.
     */
    private lateinit var chatVoiceProxy:ChatVoiceProxy
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_user_post_top, this)
        // The callback field is read at tap time, so a handler set after construction through
        // setOnRefreshClick still receives the event.
        findViewById<EmptyView>(R.id.empty_view)?.setOnRefreshClick {
            onRefreshClick?.invoke()
        }
        if(minHeight>0){
            findViewById<EmptyView>(R.id.empty_view)?.layoutParams?.height = minHeight
            findViewById<EmptyView>(R.id.empty_view)?.requestLayout()
        }
        // Gives the voice card a two-colour fill.
        findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).filletViewModel.setColors(intArrayOf(ColorUtils.parseColor("#9D6CFF"),ColorUtils.parseColor("#E087FF")))
        findViewById<FakeBoldTextView>(R.id.tv_bio_empty).setOnClickListener(this)
        findViewById<UrlSpanTextView>(R.id.tv_bio).setOnClickListener(this)
        if(isDress==true){
            findViewById<FrameLayout>(R.id.fl_user_desc).visibility = View.GONE
        }else{
            findViewById<FrameLayout>(R.id.fl_user_desc).visibility = View.VISIBLE
        }
        // Runs the host's button callback first and then records the "remind_to_post" stat with
        // the current member and isDress values.
        findViewById<EmptyView>(R.id.empty_view)?.setOnBtnClick {
            onBtnClick?.invoke()
            UserDetailsStat.stat("remind_to_post", memberJson,isDress,context)
        }
        findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).setOnClickListener(this)
        findViewById<UserTagLayoutView2>(R.id.userTagLayoutView)?.clickTag = {
            UserDetailsStat.stat("post_tag", memberJson,isDress,context)
        }
        chatVoiceProxy = ChatVoiceProxy()

    }

    /**
     * Nothing happens unless FastClickUtils.isFastClick() returns true for this tap.
     */
    override fun onClick(v: View) {
        if(FastClickUtils.isFastClick()){
            if(v==findViewById<FakeBoldTextView>(R.id.tv_bio_empty)||v==findViewById<UrlSpanTextView>(R.id.tv_bio)){
                // Only the owner of the profile can edit the bio; a visitor tapping the bio or the
                // empty prompt gets no response.
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    // The cast requires the view's context to be an Activity and throws otherwise.
                    var changeBioSheet = ChangeBioSheet(context as Activity)
                    // The new bio is written straight into the held MemberJson, so setBio
                    // re-renders from that updated object.
                    changeBioSheet.updateLister = {
                        memberJson?.sign = it
                        setBio()
                    }
                    changeBioSheet.showOption()
                    UserDetailsStat.stat("post_bio", memberJson,isDress,context)
                }

            }else if(v==findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice)){
                // The stat is recorded before the owner check, so taps by both the owner and
                // visitors are counted.
                reportVoiceClickEvent()
                if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                    // The callback stores the returned voice_info on memberJson and rebuilds the
                    // card through setVoiceData.
                    val changeVoiceSheet = ChangeVoiceSheet(context as Activity,6,{
                        memberJson?.voice_info=it
                        setVoiceData()
                    })
                    changeVoiceSheet.showOption()
                }else{
                    // This is the visitor path, where each tap toggles between stopping and
                    // starting playback of the member's voice.
                    findViewById<WebImageView>(R.id.iv_lottie_voice).setWebImage(R.drawable.ic_voice_user_anim)
                    if(isPlay){
                        chatVoiceProxy.onStop()
                        cancelLottie()
                        isPlay=false
                    }else {
                        // Builds the clip from voice_url, which may be null when the member has no
                        // voice.
                        val audioPart = AudioPart(memberJson?.voice_info?.voice_url, 0)
                        // Any previous proxy is stopped and discarded, and the listener below is
                        // attached only to the new instance.
                        chatVoiceProxy.onStop()
                        chatVoiceProxy = ChatVoiceProxy()
                        chatVoiceProxy.setOnVoicePlayListener(object :
                            ChatVoiceProxy.OnVoicePlayListener {
                            override fun onBufferingStart() {}
                            override fun onBufferingEnd() {}


                            // Natural completion and errors both clear isPlay and restore the idle
                            // play icon and duration text.
                            override fun onPlayFinished(audio: AudioPart?) {
                                isPlay = false
                                cancelLottie()

                            }

                            override fun onPlayerError() {
                                isPlay = false
                                cancelLottie()
                            }
                        })
                        chatVoiceProxy.play(audioPart)
                        // Progress ticks show the current position in seconds, so a position of 3
                        // displays "3s"; the total length is ignored.
                        chatVoiceProxy.setOnVoicecheduleListener { curPostion, allLength ->
                            findViewById<TextView>(R.id.tv_voice_dur).text = "${curPostion}s"
                        }
                        findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_pause_big)
                        // The pause icon and isPlay = true are set right after play starts, so the
                        // next tap takes the stop branch.
                        isPlay = true
                    }

                }
            }
        }
    }

    /**
     * Renders in a fixed order: bio, then tag title and tags, then the voice card, because the
     * visibility check below reads the titles those steps set. The description container is hidden
     * only when the bio title, tag title and introduction title are all GONE.
     */
    fun setData(memberJson: MemberJson?) {
        this.memberJson = memberJson
        setBio()
        findViewById<FakeBoldTextView>(R.id.tv_tag_title).visibility = View.VISIBLE
        findViewById<UserTagLayoutView2>(R.id.userTagLayoutView).setTags(memberJson)
        setVoiceData()
        if(findViewById<FakeBoldTextView>(R.id.tv_bio_title).visibility==View.GONE&&findViewById<FakeBoldTextView>(R.id.tv_tag_title).visibility==View.GONE&&findViewById<FakeBoldTextView>(R.id.tv_introduction).visibility==View.GONE){
            findViewById<FilletLinearLayout>(R.id.ll_user_desc).visibility = View.GONE
        }else{
            findViewById<FilletLinearLayout>(R.id.ll_user_desc).visibility = View.VISIBLE
        }

    }

    /**
     * Picks one of three states. For an empty sign on someone else's profile it shows a default
     * greeting. For a non-empty sign it shows the text, with an edit icon appended for the owner.
     * For an empty sign on the owner's profile it hides the bio text and shows the empty-bio
     * prompt instead.
     */
    fun setBio(){
        if (TextUtils.isEmpty(memberJson?.sign) && !AccountManager.getInstance().isSelf(memberJson?.id)) {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = VISIBLE
            findViewById<UrlSpanTextView>(R.id.tv_bio).setText(R.string.Hey_friend_Welcome_to_my_homepage)
        } else if (!TextUtils.isEmpty(memberJson?.sign)) {
            findViewById<UrlSpanTextView>(R.id.tv_bio).setVisibility(VISIBLE)
            // The sign is already known to be non-empty here, so the !! below cannot fail.
            val sign = if (memberJson?.sign == null) "" else memberJson?.sign
            if (AccountManager.getInstance().isSelf(memberJson?.id)) {
                // Two spaces are appended as room for the icon span; for the sign "hi" the text
                // becomes "hi  ", with the span covering indices 2 to 4.
                val spannable = SpannableString("$sign  ")
                val start = sign!!.length
                val end = start + 2
                val url =
                    UrlImageSpan("res:///" + R.drawable.ic_user_bottom_edit2, 480, R.drawable.ic_live_gift_placeholder).scaleMode(
                        11
                    ).fontMetricScaleMode(21)
                        .scaleImg(0.9f)
                url.imgSize(UIUtils.dpToPx(20f), UIUtils.dpToPx(20f))
                // Tapping the icon goes through onClick as if tv_bio were tapped, so the same
                // fast-click gate and owner check apply.
                url.clickListener(clickListener = {
                    onClick(findViewById<UrlSpanTextView>(R.id.tv_bio))
                })
                spannable.setSpan(url, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                findViewById<UrlSpanTextView>(R.id.tv_bio).setText(spannable)
            } else {
                findViewById<UrlSpanTextView>(R.id.tv_bio).setText(sign)
            }
            findViewById<FakeBoldTextView>(R.id.tv_bio_empty).visibility = GONE
        } else {
            findViewById<UrlSpanTextView>(R.id.tv_bio).visibility = GONE
            findViewById<FakeBoldTextView>(R.id.tv_bio_empty).visibility = VISIBLE
        }
    }

    /**
     * Shows the container and puts the EmptyView into its loading state; hideEmpty reverses this
     * and also hides the remind card.
     */
    fun showLoading(){
        findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.VISIBLE)
        findViewById<EmptyView>(R.id.empty_view)?.showLoading()
    }
    fun hideEmpty(){
        findViewById<EmptyView>(R.id.empty_view)?.hideEmpty()
        findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.GONE)
        findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
    }

    fun showError(){
        findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.VISIBLE)
        findViewById<EmptyView>(R.id.empty_view)?.showError()
    }

    /**
     * Reports the state value held by the EmptyView.
     */
    fun getState():Int{
       return findViewById<EmptyView>(R.id.empty_view).state
    }

    /**
     * Shows the remind card only when the response carries a non-empty remind_user_list, and
     * otherwise hides it. In both cases the EmptyView then shows the "post a post" hint.
     */
    fun showEmpty(postDataJson4: BaseDataJson4<FeedJson>?){

            if(postDataJson4 != null && postDataJson4?.remind_user_list.isNullOrEmpty() == false) {
                showRemind(postDataJson4!!)
            }else{
                findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
            }
            findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.VISIBLE)
            findViewById<EmptyView>(R.id.empty_view)?.showEmpty(context.getString(R.string.Click_below_to_post_a_post),R.drawable.ic_empty_no_data_visitors)

    }

    /**
     * Shows only the supplied tip and always hides the remind card.
     */
    fun showBlockEmpty(tip:String) {
        findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.VISIBLE)
        findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
        findViewById<EmptyView>(R.id.empty_view)?.showEmpty(tip)
    }

     /**
      * Shows the "no posts yet" text together with a "Remind to post" button, and hides the remind
      * card; the button tap arrives through onBtnClick.
      */
     fun showBtnEmpty() {
        findViewById<FrameLayout>(R.id.flEmptyView).setVisibility(View.VISIBLE)
        findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
        findViewById<EmptyView>(R.id.empty_view)?.showBtnEmpty(context.getString(R.string.No_posts_yet),0,context.resources.getString(R.string.Remind_to_post))
    }

    /**
     * Builds a row of overlapping avatars plus a sentence naming the users who asked this member
     * to post.
     */
    private fun showRemind(data:BaseDataJson4<FeedJson>) {
        findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.VISIBLE
        // Clears any avatars from an earlier call so that repeated calls do not stack them.
        findViewById<FrameLayout>(R.id.fl_user).removeAllViews()
        data.remind_user_list?.let {
            if (it.isNotEmpty()) {
                for ((index, json) in it.withIndex()) {
                    val imageView = FilletWebImageView(context)
                    imageView.filletViewModel.setRadiusMatch(1)
                    imageView.filletViewModel.setRadiusWidth(UIUtils.dpToPxF(1f))
                    imageView.filletViewModel.setStrokeColor(ContextCompat.getColor(context,R.color.CG))
                    imageView.hierarchy = createAvatarHierarchy()
                    val layoutParams = FrameLayout.LayoutParams(UIUtils.dpToPx(40f), UIUtils.dpToPx(40f))
                    // Each 40dp avatar is shifted 24dp times its index, so neighbours overlap by
                    // 16dp; the third avatar (index 2) starts at 48dp.
                    layoutParams.marginStart = UIUtils.dpToPx(24f)*index
                    layoutParams.gravity = Gravity.NO_GRAVITY
                    imageView.setImageURI(json.avatar_urls?.lowResolution)
                    imageView.layoutParams = layoutParams
                    // Inserting at index 0 places each later avatar beneath the earlier ones,
                    // which leaves the first user in the list drawn on top.
                    findViewById<FrameLayout>(R.id.fl_user).addView(imageView,0)
                }
                // A single user gets the one-name sentence, while several users get the names
                // joined together plus a count of the remaining users.
                if (it.size == 1) {
                    findViewById<FakeBoldTextView>(R.id.tv_user_name).text = resources.getString(R.string.other_people_want,it[0].name)
                } else {
                    // Names are joined with commas and no trailing comma, so A, B and C become
                    // "A,B,C".
                    var name = ""
                    for ((index, json) in it.withIndex()) {
                        if (index == it.size - 1) {
                            name += json.name
                        } else {
                            name += json.name + ","
                        }
                    }
                    // Counts the reminders not named above, clamped at zero; a remind_user_count
                    // of 5 with 3 listed users gives 2.
                    var count = (data.remind_user_count - it.size)

                    if(count<0){
                        count =0
                    }
                    findViewById<FakeBoldTextView>(R.id.tv_user_name).text = resources.getString(R.string.many_other_people_want,name,count.toString())
                }

            }else{
                findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
            }
        } ?: run {
            findViewById<FilletLabelLinearLayout>(R.id.ll_my_empty).visibility = View.GONE
        }
    }
    /**
     * Builds a circular avatar hierarchy with a 300ms fade and a centre-cropped placeholder; a new
     * hierarchy is built for each image view.
     */
    private fun createAvatarHierarchy(): GenericDraweeHierarchy {
        return GenericDraweeHierarchyBuilder(resources)
            .setFadeDuration(300) // 淡入动画时间
            .setRoundingParams(RoundingParams().apply {
                setRoundAsCircle(true) // 圆形
            })
            .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setPlaceholderImage(R.drawable.ic_post_item_place_ava) // 占位图
            .build()
    }


    /**
     *  用戶语音
     */
    var isPlay = false
    /**
     * The owner always sees the voice card and its title, showing either a playable clip with its
     * duration or a record prompt. A visitor sees the card and title only when a voice URL exists,
     * and otherwise both are hidden.
     */
    private fun setVoiceData() {
        val self = AccountManager.getInstance().isSelf(memberJson?.id)
        if(self){
            findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_introduction).visibility = View.VISIBLE
            if(!memberJson?.voice_info?.voice_url.isNullOrEmpty()){
                findViewById<WebImageView>(R.id.iv_lottie_voice).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.iv_lottie_voice).setImageResource(R.drawable.ic_voice_user_anim_bg)
                findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_play)
                // A missing duration is shown as "0s".
                findViewById<TextView>(R.id.tv_voice_dur).text =
                    "${memberJson?.voice_info?.duration?:0}s"
            }else{
                findViewById<WebImageView>(R.id.iv_lottie_voice).visibility = View.GONE
                findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_record)
                findViewById<TextView>(R.id.tv_voice_dur).text = resources.getString(R.string.Record_voice_card)
            }
        }else{
            if(!memberJson?.voice_info?.voice_url.isNullOrEmpty()){
                findViewById<FakeBoldTextView>(R.id.tv_introduction).visibility = View.VISIBLE
                findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.iv_lottie_voice).visibility = View.VISIBLE
                findViewById<WebImageView>(R.id.iv_lottie_voice).setImageResource(R.drawable.ic_voice_user_anim_bg)
                findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_play)
                findViewById<TextView>(R.id.tv_voice_dur).text =
                    "${memberJson?.voice_info?.duration?:0}s"
            }else{
                findViewById<FakeBoldTextView>(R.id.tv_introduction).visibility = View.GONE
                findViewById<FilletLabelLinearLayout>(R.id.ll_user_voice).visibility = View.GONE
            }
        }
    }

    private fun reportVoiceClickEvent() {
        UserDetailsStat.stat("post_voice",memberJson,isDress,context)
    }

    /**
     * Restores the idle visuals (static background, stored duration, play icon) but leaves isPlay
     * unchanged, so callers reset the flag themselves.
     */
    fun cancelLottie(){
        findViewById<WebImageView>(R.id.iv_lottie_voice).setImageResource(R.drawable.ic_voice_user_anim_bg)
        findViewById<TextView>(R.id.tv_voice_dur).text =
            "${memberJson?.voice_info?.duration?:0}s"
        findViewById<ImageView>(R.id.ic_voice_user_icon).setImageResource(R.drawable.ic_voice_user_play)
    }

    /**
     * Playback is stopped whenever the view leaves the window; the visuals are reset only if a
     * clip was marked as playing.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        chatVoiceProxy.onStop()
        if(isPlay){
            isPlay = false
            cancelLottie()
        }
    }
}
