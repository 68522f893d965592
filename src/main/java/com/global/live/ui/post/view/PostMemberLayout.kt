/*
 * Renders the author header of a feed post: avatar, name, gender/VIP badge, a live-room or online
 * marker, the post time and one social action button. Callers set from, sourceFrom, sayhi_from and
 * topic_id before calling setPostJson, because setPostJson and setFollow read them to pick which
 * views show. The FeedJson passed in is kept and changed in place: member.atted after a follow and
 * post.sayhi after a say-hi, after which setFollow runs again to swap the button. Every tap goes
 * through onClick, and deleting a post is left to the owner through the delete callback.
 */
package com.global.live.ui.post.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FeedJson
import com.global.base.utils.DateUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.StringUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.ui.post.event.NotUpdateFeedEvent
import com.global.live.ui.post.sheet.SayhiSendSheet
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.user.event.UserFollowEvent
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.OpenRoomVar
import com.global.live.utils.ReportUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.UserGenderAndVipLayout
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseSelectBottomSheet
import com.global.live.widget.bottomSheet.bottom.SelectBottomSheet
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.pag.MyPAGView
import com.global.live.widget.user.AvatarView

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.libpag.PAGFile

import rx.Observable

class PostMemberLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attrs, defStyle),
    View.OnClickListener {
    /**
     * Set by setPostJson and read later by setFollow and onClick; its member.atted and post.sayhi
     * fields are written in place by the follow and say-hi flows.
     */
    var feedJson : FeedJson?=null
    /**
     * Compared with literal values such as "discover_feed", "follow_feed" and "discover_family" to
     * choose visibility and profile source codes, and passed on to openRoom, clickFollow and
     * analytics; it must be set before setPostJson or the first layout uses null.
     */
    var from:String?=null
    /**
     * Passed to ChatProxy.open from both the chat button and the say-hi jump value 2.
     */
    var sayhi_from:String?=null
    /**
     * Checked next to from in setFollow only, so either one holding "follow_feed" or
     * "discover_family" changes the button choice.
     */
    var sourceFrom:String?=null
    /**
     * Used only as the "topic_id" entry of the analytics maps; null is logged as is.
     */
    var topic_id : Long?=null
    var isDetail:Boolean=false
        set(value) {
            // The field is stored before the hook runs, so updateIsDetail sees the new value;
            // setPostJson also calls the hook so a later rebind keeps it in effect.
            field=value
            updateIsDetail()
        }
    fun updateIsDetail(){
    }
    /**
     * Created on the first say-hi tap, not when the view is built.
     */
    private val postApi:PostApi by lazy {
        PostApi()
    }

    init {
        // Inflates with this as the root, so the findViewById calls below and across the class
        // find the header's child views.
        LayoutInflater.from(context).inflate(R.layout.layout_post_member, this)
        findViewById<AvatarView>(R.id.avatar_view).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_post_more).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_post_follow).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_post_chat).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.ll_post_hi).setOnClickListener(this)
        // The chat label comes from resources and is capitalized in code, so the string resource
        // itself may be lower case.
        findViewById<FilletTextView>(R.id.tv_post_chat).text=context.getString(R.string.chat).capitalize()
    }
    /**
     * Does nothing when feedJson.post is null, so the views keep what an earlier binding showed;
     * otherwise it fills every header view and ends with setFollow.
     */
    fun setPostJson(feedJson: FeedJson){
        this.feedJson=feedJson
        feedJson.post?.let {
            findViewById<AvatarView>(R.id.avatar_view).setAvatar(it.member)
            findViewById<FakeBoldTextView>(R.id.tv_name).text=it.member?.name?:""
            // On a user profile screen the gender badge gets null and the online, room animation
            // and room type views are all hidden, whatever the post data says.
            if (context !=null && context is UserDetails3Activity){
                findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setFeedGender(null)
                findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).updateView()
                findViewById<FilletTextView>(R.id.tv_online).visibility=View.GONE
                findViewById<MyPAGView>(R.id.iv_lottie_room).visibility=View.GONE
                findViewById<FilletLabelLinearLayout>(R.id.ll_room_type).visibility=View.GONE
            }else{
                findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).setFeedGender(it.member)
                findViewById<UserGenderAndVipLayout>(R.id.userGenderAndVipLayout).updateView()
                // A null post_ext or room_id counts as 0, so the live-room marker needs a positive
                // id; the online label is only considered when there is no room.
                if (it.post_ext?.room_id ?: 0L > 0){
                    findViewById<FilletTextView>(R.id.tv_online).visibility=View.GONE
                    findViewById<MyPAGView>(R.id.iv_lottie_room).visibility=View.VISIBLE
                    findViewById<MyPAGView>(R.id.iv_lottie_room).play()
                    // Looks up display assets by room_type and game_tag; with no match the room
                    // type label is hidden while the room animation keeps playing.
                    val roomTypesAssetsItem = RoomInstance.getInstance()
                        .getRoomTypeAssets(it.post_ext?.room_type, it.post_ext?.game_tag)
                    if (roomTypesAssetsItem != null) {
                        findViewById<FilletLabelLinearLayout>(R.id.ll_room_type).visibility=View.VISIBLE
                        findViewById<FakeBoldTextView>(R.id.tv_room_type).text=roomTypesAssetsItem.en_feed_title?:""
                        findViewById<WebImageView>(R.id.iv_room_type).setImageURI(roomTypesAssetsItem.feed_icon)
                    }else{
                        findViewById<FilletLabelLinearLayout>(R.id.ll_room_type).visibility=View.GONE
                    }
                }else{
                    findViewById<FilletLabelLinearLayout>(R.id.ll_room_type).visibility=View.GONE
                    findViewById<MyPAGView>(R.id.iv_lottie_room).visibility=View.GONE
                    // Only an explicit true shows the label; null and false both hide it.
                    if (it.post_ext?.online ==true){
                        findViewById<FilletTextView>(R.id.tv_online).visibility=View.VISIBLE
                    }else{
                        findViewById<FilletTextView>(R.id.tv_online).visibility=View.GONE
                    }
                }
            }
            // The discover feed hides the time; every other from value shows it.
            if (from=="discover_feed"){
                findViewById<FakeBoldTextView>(R.id.tv_post_time).visibility=View.GONE
            }else{
                findViewById<FakeBoldTextView>(R.id.tv_post_time).visibility=View.VISIBLE
                // ct is multiplied by 1000 before formatting, so ct=1700000000 becomes
                // 1700000000000; a null ct formats 0.
                findViewById<FakeBoldTextView>(R.id.tv_post_time).text=DateUtils.getTimeFormatBar(
                    it.ct?.times(1000)?:0
                )
            }
            updateIsDetail()
            setFollow()
        }
    }
    /**
     * Chooses the action button in order: own post or profile screen hides all four; otherwise
     * atted equal to 0 (outside family lists) shows follow; otherwise follow and discover family
     * lists show chat; otherwise the sayhi flag picks the sent marker or the hi button. Example:
     * not self, atted=1, from="tag_detail_page", sayhi=false ends with ll_post_hi visible.
     * isAnimation true plays the hi entrance animation instead of the static icon.
     */
    fun setFollow(isAnimation: Boolean=false){
        if (AccountManager.getInstance().isSelf(feedJson?.post?.member?.mid) ||(context !=null && context is UserDetails3Activity)
            ){
            // The hi animation is stopped only while its container is visible, before that
            // container is hidden.
            if (findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility==View.VISIBLE){
                findViewById<MyPAGView>(R.id.iv_lottie_hi).stop()
            }
            findViewById<FilletTextView>(R.id.tv_post_follow).visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_post_chat).visibility = View.GONE
            findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_post_send).visibility = View.GONE
        }else{
            // A null atted does not equal 0, so it falls to the else branch and follow stays
            // hidden.
            if (feedJson?.post?.member?.atted ==0 && from !="discover_family" && sourceFrom !="discover_family"){
                if (findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility==View.VISIBLE){
                    findViewById<MyPAGView>(R.id.iv_lottie_hi).stop()
                }
                findViewById<FilletTextView>(R.id.tv_post_follow).visibility = View.VISIBLE
                findViewById<FilletTextView>(R.id.tv_post_chat).visibility = View.GONE
                findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility = View.GONE
                findViewById<FilletTextView>(R.id.tv_post_send).visibility = View.GONE
            }else{
                findViewById<FilletTextView>(R.id.tv_post_follow).visibility = View.GONE
                if (from =="follow_feed" || sourceFrom =="follow_feed" || from =="discover_family" || sourceFrom =="discover_family"){
                    findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility = View.GONE
                    findViewById<FilletTextView>(R.id.tv_post_chat).visibility = View.VISIBLE
                }else{
                    findViewById<FilletTextView>(R.id.tv_post_chat).visibility = View.GONE
                    if (feedJson?.post?.sayhi ==true){
                        if (findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility==View.VISIBLE){
                            findViewById<MyPAGView>(R.id.iv_lottie_hi).stop()
                        }
                        findViewById<FilletTextView>(R.id.tv_post_send).visibility = View.VISIBLE
                        findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility = View.GONE
                    }else{
                        findViewById<FilletTextView>(R.id.tv_post_send).visibility = View.GONE
                        findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility = View.VISIBLE
                        if (isAnimation){
                            findViewById<MyPAGView>(R.id.iv_lottie_hi).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_post_item_gift_hi).visibility = View.GONE
                            // Loads the entrance animation from the app assets each time and swaps
                            // out the static gift icon while it plays.
                            findViewById<MyPAGView>(R.id.iv_lottie_hi).composition=PAGFile.Load(context.assets, "anim/post/打招呼入场.pag")
                            findViewById<MyPAGView>(R.id.iv_lottie_hi).play()

                        }else{
                            // Without animation the static icon replaces the animation only when
                            // it is hidden or no longer playing, so an entrance started by an
                            // earlier setFollow(true) is not cut short.
                            if (findViewById<MyPAGView>(R.id.iv_lottie_hi).visibility !=View.VISIBLE || !findViewById<MyPAGView>(R.id.iv_lottie_hi).isPlaying){
                                findViewById<MyPAGView>(R.id.iv_lottie_hi).stop()
                                findViewById<MyPAGView>(R.id.iv_lottie_hi).visibility = View.GONE
                                findViewById<ImageView>(R.id.iv_post_item_gift_hi).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onClick(v: View?) {
        // Every branch runs only when FastClickUtils.isFastClick() returns true; the tapped view
        // is found by comparing it with findViewById results.
        if (FastClickUtils.isFastClick()){
            if (v == findViewById<AvatarView>(R.id.avatar_view) || v == findViewById<FakeBoldTextView>(R.id.tv_name)){
                // Only the avatar opens the live room, and only while the room marker is visible;
                // a tap on the name always takes the profile path.
                if (findViewById<MyPAGView>(R.id.iv_lottie_room).visibility ==View.VISIBLE &&
                    v != findViewById<FakeBoldTextView>(R.id.tv_name)){
                    // Extras for openRoom: the post fid, the author mid as follow target, and
                    // IS_UP_MIC false; a null room_id opens room 0.
                    val jsonObject=JSONObject()
                    jsonObject.put(OpenRoomUtils.FROM_POST_ID,feedJson?.post?.fid)
                    jsonObject.put(OpenRoomVar.FOLLOW_MID,feedJson?.post?.member?.mid)
                    jsonObject.put(OpenRoomUtils.IS_UP_MIC,false )
                    OpenRoomUtils.openRoom(context,feedJson?.post?.post_ext?.room_id ?:0L,from?:"",jsonObject)
                }else{
                    // Already on a profile screen, the avatar shakes instead of opening the same
                    // profile again.
                    if (context !=null && context is UserDetails3Activity){
                        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
                        findViewById<AvatarView>(R.id.avatar_view).startAnimation(shake)
                    }else{
                        // Does nothing when mid is null; the third argument maps from to a source
                        // code, with 16 for any unlisted value, and a null fid is passed as 0.
                        feedJson?.post?.member?.mid?.toLong()?.let {
                            UserDetails3Activity.open(context,
                                it,
                                when(from){
                                    "discover_feed"->15
                                    "tag_detail_page"->18
                                    "profile_card"->28
                                    "follow_feed"->25
                                    else->16
                                },
                                null,
                                0,
                                feedJson?.post?.fid ?:0)
                        }
                    }
                }
            }else if (v == findViewById<ImageView>(R.id.iv_post_more)){//post更多弹框
                // The own post gets a single Delete item tinted live_CT_2 and any other post a
                // single Report item; each item's tag is its string resource id, matched in
                // onSheetItemClicked.
                val myListItems = ArrayList<BaseSelectBottomSheet.OptionItem>()
                if (AccountManager.getInstance().isSelf(feedJson?.post?.member?.mid)){
                    myListItems.add(
                        BaseSelectBottomSheet.OptionItem(
                            AppController.instance?.getString(R.string.Delete),
                            R.string.Delete,
                            ContextCompat.getColor(context, R.color.live_CT_2)
                        )
                    )
                } else {
                    myListItems.add(
                        BaseSelectBottomSheet.OptionItem(
                            AppController.instance?.getString(R.string.Report),
                            R.string.Report
                        )
                    )
                }
                // Casts context to Activity, so this view needs an Activity context; the cast
                // throws otherwise.
                val sheet = SelectBottomSheet(
                    context as Activity,
                    object : BaseSelectBottomSheet.OnSheetItemClickListener {
                        override fun onSheetItemClicked(tag: Int, extra: JSONObject?) {
                            when (tag) {
                                R.string.Report -> {
                                    ReportUtils.report(context, "feed", null,null,null, feedJson?.post?.fid)
                                    // After a report from the discover feed, NotUpdateFeedEvent is
                                    // posted on the default EventBus.
                                    if (from=="discover_feed"){
                                        EventBus.getDefault().post(NotUpdateFeedEvent())
                                    }
                                }

                                R.string.Delete -> {
                                    // The header does not delete anything itself; with no callback
                                    // set, Delete does nothing.
                                    delete?.invoke()
                                }
                            }

                        }
                    })
                sheet.addItems(myListItems)
                sheet.showOption()
            }else if (v == findViewById<FilletTextView>(R.id.tv_post_follow)){
                // Needs a non-null member; the callback gets the new atted value from clickFollow.
                feedJson?.post?.member?.let { member ->
                    RoomHeartManager.getInstance().clickFollow(
                        feedJson?.post?.member?.mid ?: 0L,
                        true,
                        from,
                        context,
                        object : Function1<Int?, Unit> {
                            override fun invoke(int: Int?) {
                                // UserFollowEvent is posted only when the value changed, so
                                // repeated callbacks with the same state do not broadcast again.
                                if (member.atted != int) {
                                    member.atted = int
                                    EventBus.getDefault().post(
                                        UserFollowEvent(
                                            member.mid,
                                            int
                                        )
                                    )
                                }
                                // On the post details screen the whole post is refreshed as well
                                // as this header.
                                if (context != null && context is PostDetailsActivity) {
                                    (context as PostDetailsActivity).updatePost()
                                }
                                // Runs with animation, so when the result leaves the hi button
                                // showing, its entrance animation plays.
                                setFollow(true)
                            }
                        })
                }
            }else if (v ==findViewById<FilletTextView>(R.id.tv_post_chat)){
                // Opens chat with the author (mid 0 when null) and logs a "chat_post_list" click
                // with from, post_id and topic_id.
                ChatProxy.open(
                    context, feedJson?.post?.member?.mid ?:0, sayhi_from, null, feedJson?.post?.fid)
                val hashMap = HashMap<String, Any?>()
                hashMap["from"] = from
                hashMap["post_id"] = feedJson?.post?.fid
                hashMap["topic_id"] = topic_id
                liveEvent(context, "click", "chat_post_list",hashMap)
            }else if (v == findViewById<FilletLinearLayout>(R.id.ll_post_hi)){
                // Ignored once sayhi is true; the request is bound to the context lifecycle and
                // its result is handled on the main thread.
                if (feedJson?.post?.sayhi !=true){
                    postApi.sayhiContent(feedJson?.post?.member?.mid)
                        .mainThread().compose(RxLifecycleUtil.bindUntilEvent<JSONObject>(context))
                        .progressSubscribe({
                            // jump 1 shows a prompt sheet with the server content, jump 2 opens
                            // chat at once and marks sayhi; any other value changes no UI and only
                            // the analytics below run.
                            when(it.optInt("jump",0)){
                                1->{
                                    val hashMap = HashMap<String, Any?>()
                                    hashMap["from"] =from
                                    hashMap["post_id"] =feedJson?.post?.fid
                                    hashMap["topic_id"] =topic_id
                                    liveEvent(context, "show",
                                        "hi_popup",hashMap)
                                   SayhiSendSheet(context as Activity,feedJson?.post, it.optString("content"))
                                       .apply {
                                           // Inside apply the receiver is the sheet, so the view's
                                           // context is named through this@PostMemberLayout; on
                                           // submit sayhi becomes true and setFollow swaps the hi
                                           // button for the sent marker.
                                           submit = {
                                               feedJson?.post?.sayhi = true
                                               setFollow()
                                               liveEvent(
                                                   this@PostMemberLayout.context,
                                                   "success", "hi_sent",hashMap
                                               )
                                           }
                                       }.showOption()
                                }
                                2->{
                                    ChatProxy.open(
                                        context, feedJson?.post?.member?.mid?:0, sayhi_from, null,feedJson?.post?.fid)
                                    feedJson?.post?.sayhi = true
                                    setFollow()
                                }
                            }
                            // Logged for every response, including jump values with no UI, and
                            // records the server's result string.
                            val hashMap = HashMap<String, Any?>()
                            hashMap["from"] =from
                            hashMap["post_id"] =feedJson?.post?.fid
                            hashMap["topic_id"] =topic_id
                            hashMap["result"] =it.optString("result")
                            liveEvent(context, "click", "hi_post_list",hashMap)
                        },getContext())
                }
            }
        }
    }

    /**
     * Set by the owner to remove the post; invoked only from the Delete item of the more sheet.
     */
    var delete: (() -> Unit)? = null

    override fun onDetachedFromWindow() {
        // Mirrors setFollow: the hi animation is stopped only when its container is visible.
        if ( findViewById<FilletLinearLayout>(R.id.ll_post_hi).visibility==View.VISIBLE){
            findViewById<MyPAGView>(R.id.iv_lottie_hi).stop()
        }
        super.onDetachedFromWindow()
    }
    /**
     * Reads the string in the English locale through StringUtil and returns an empty string if
     * that throws.
     */
    fun getString(strId: Int): String {
        return try {
            StringUtil.getString(context, strId, Language2Util.LOCALE_ENGLISH)
        } catch (e: Exception) {
            ""
        }
    }



}
