/*
 * Header view for a post detail screen: it hosts a PostDetailController in fl_container and, above
 * the comments, shows either a row of up to four gift supporters with a send button or an empty
 * state that invites a first gift. setData drives it. The first non-null feed creates the
 * controller and measures the container, later feeds refresh the controller, and only calls with
 * isRefresh rebuild the gift area. Scale animations are chains of Runnables posted on
 * fl_container, and each step stores its scaleX/scaleY animators in shared fields so cancelAnim
 * can stop the chain. Free gifts go straight through RoomLiveApi.sendGift, other gifts go through
 * LiveGiftSheet, and both paths end in onRefreshPost.
 */
package com.global.live.ui.post.view

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.global.base.ext.gone
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.thanZero
import com.global.base.ext.visible
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.SendGiftResult
import com.global.base.json.post.FeedJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.post.PostDetailController
import com.global.live.ui.post.sheet.PostGiftListSheet
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.widget.EmptyCommentView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.Loading
import com.global.live.widget.user.AvatarView

import org.json.JSONArray

class PostDetailHeaderLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :FrameLayout(context,attrs,defStyle){

    var feedJson: FeedJson? = null

    lateinit var viewItem1 : View
    lateinit var viewItem2 : View
    lateinit var viewItem3 : View
    lateinit var viewItem4 : View
    lateinit var viewItem5 : View
    lateinit var userGiftView : ImageView
    /**
     * Width of each of the five slots added in initViews: screen width minus 56dp, split evenly
     * with integer division. For example, a 1080px screen at density 3 gives (1080 - 168) / 5 =
     * 182px.
     */
    val itemWidth= (UIUtils.getScreenWidth()- UIUtils.dpToPx(56f)) /5

    private var controller : PostDetailController?=null
    /**
     * Each animation step overwrites these two fields, so they hold only the most recent pair,
     * which is the pair cancelAnim and the send click can cancel.
     */
    var animEmptyScaleX: ObjectAnimator? = null
    var animEmptyScaleY: ObjectAnimator? = null

    /**
     * Second step of the idle pulse loop, which is animScale, then this, then runnableEmptyTwo,
     * then runnableEmptyThree. It grows the icon from 0.8 to 1.2 over 160ms. The target is the
     * empty-state wiv_gift while isEmpty, otherwise userGiftView in the send slot.
     */
    val runnableEmptyOne=Runnable{
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",0.8f,1.2f)
        animEmptyScaleX?.duration=160
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",0.8f,1.2f)
        animEmptyScaleY?.duration=160
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableEmptyTwo,160)
    }
    /**
     * Settles the icon from 1.2 back to 1 over 200ms, then waits 520ms in total before restarting,
     * so one pulse cycle lasts 120 + 160 + 520 = 800ms. It repeats until cancelAnim removes the
     * callbacks.
     */
    val runnableEmptyTwo=Runnable{
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",1.2f,1f)
        animEmptyScaleX?.duration=200
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",1.2f,1f)
        animEmptyScaleY?.duration=200
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableEmptyThree,520)
    }
    /**
     * Closes the loop by starting another animScale.
     */
    val runnableEmptyThree=Runnable{
        animScale()
    }
    /**
     * Second stage of the post-send swap, after animGiftShow has shrunk the icon to 0. It replaces
     * the image with the gift icon and pops it from 0 to 1.2 in 200ms. animGiftShow runs only when
     * isEmpty is false, so view and userGiftView are the same icon here.
     */
    val runnableGiftOne=Runnable{
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        userGiftView.setImageResource(R.drawable.ic_post_gift_icon)
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",0f,1.2f)
        animEmptyScaleX?.duration=200
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",0f,1.2f)
        animEmptyScaleY?.duration=200
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableGiftTwo,200)
    }
    /**
     * Springs the icon from 1.2 down to 0.9 in 80ms before the final settle.
     */
    val runnableGiftTwo=Runnable{
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",1.2f,0.9f)
        animEmptyScaleX?.duration=80
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",1.2f,0.9f)
        animEmptyScaleY?.duration=80
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableGiftThree,80)
    }
    /**
     * Last stage: 0.9 to 1.0 in 120ms. It posts nothing, so the swap animation ends here.
     */
    val runnableGiftThree=Runnable{
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",0.9f,1.0f)
        animEmptyScaleX?.duration=120
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",0.9f,1.0f)
        animEmptyScaleY?.duration=120
        animEmptyScaleY?.start()
    }

    /**
     * While true, the free-gift send slot opens the gift sheet instead of sending the free gift
     * again. animGiftShow also returns early when this is true.
     */
    var isShowGiftAnim=false      //点击之后送礼动画，显示中  true显示中

    val roomLiveApi = RoomLiveApi()
    val giftFrom ="feed"


    /**
     * The layout must be inflated into this view first, because initViews looks up ll_post_users
     * inside it.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_post_detail_header, this)
        initViews()

        // Starting target for the animations. setItem repoints it to the icon inside the send
        // slot.
        userGiftView = view.findViewById<ImageView>(R.id.wiv_gift)

        // The sheet opens only when FastClickUtils.isFastClick returns true. The cast requires
        // this view to be created with an Activity context.
        view.findViewById<LinearLayout>(R.id.ll_gift_list).setOnClickListener {
            if (FastClickUtils.isFastClick()) {
                PostGiftListSheet(context as Activity, feedJson?.post).showOption()
                liveEvent("click","n_people",hashMapOf<String, Any?>("n_supporters" to feedJson?.post?.post_ext?.gift_user_cnt))
            }
        }
    }

    /**
     * True until a refresh finds supporters. It picks both the visible section and which icon the
     * animations scale.
     */
    var isEmpty=true
    var onRefreshPost : (()->Unit)?=null
    var post_anim_view : PostGiftAnimLayout?=null
    var showContainer : (()->Unit)?=null
    /**
     * Read only when the controller is created, so it must be set before the first non-null
     * setData.
     */
    var sourceFrom : String ?=null

    /**
     * A null feed leaves the controller untouched but is still stored. With isRefresh set, a null
     * feed falls into the empty branch.
     */
    fun setData(feedJson: FeedJson?, isRefresh: Boolean = false){
        this.feedJson = feedJson
        if(feedJson!=null){
            if(controller==null){
                controller= PostDetailController(findViewById(R.id.fl_container), feedJson,sourceFrom)
                controller?.toGift = {
                    showGiftSheet()
                }
                // The listener removes itself on its first callback, so the height is measured
                // once. For example, a 900px container at density 3 gives flContainerHeight = 900
                // - 168 = 732, after which showContainer is invoked.
                findViewById<FrameLayout>(R.id.fl_container)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findViewById<FrameLayout>(R.id.fl_container)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        flContainerHeight=findViewById<FrameLayout>(R.id.fl_container).height- UIUtils.dpToPx(56f)
                        showContainer?.invoke()
                    }
                })
            }else{
                controller?.refresh(feedJson)
            }
        }

        // Calls without isRefresh update only the feed and the controller, and leave the gift area
        // as it was.
        if(isRefresh==false) return
        if(isNNNEmpty(feedJson?.post?.post_ext?.gift_user_list)){
            isEmpty=false
            findViewById<LinearLayout>(R.id.ll_gift_container).visible()
            findViewById<LinearLayout>(R.id.ll_empty).gone()
            // If gift_user_cnt is null, the count label shows the text "null".
            findViewById<TextView>(R.id.tv_member_cnt).text=feedJson?.post?.post_ext?.gift_user_cnt.toString()
            setItem()
        }else{
            isEmpty=true
            findViewById<LinearLayout>(R.id.ll_gift_container).gone()
            findViewById<LinearLayout>(R.id.ll_empty).visible()
            // A gender of 1 selects the "her" tip. Any other value, including null, selects the
            // "his" tip.
            findViewById<TextView>(R.id.tv_no_gifts_tip).setText(if(feedJson?.post?.member?.gender==1) R.string.post_gift_empty_tips_her else R.string.post_gift_empty_tips_his)

            // When a free gift id is present, the empty state shows the big heart and a tap sends
            // that gift directly. isSetEmptyAnim starts the pulse loop only once, so later
            // refreshes do not restart it. The click listener is reassigned on every refresh.
            if(thanZero(feedJson?.post?.post_ext?.free_gift_id)){
                findViewById<ImageView>(R.id.wiv_gift).setImageResource(R.drawable.feed_detail_big_heart)
                if(!isSetEmptyAnim){
                    isSetEmptyAnim=true
                    animScale()
                }
                findViewById<LinearLayout>(R.id.ll_send).setOnClickListener {
                    sendGift(feedJson?.post?.post_ext?.free_gift_id)
                }
            }else{
                findViewById<ImageView>(R.id.wiv_gift).setImageResource(R.drawable.ic_post_gift_icon)
                findViewById<LinearLayout>(R.id.ll_send).setOnClickListener {
                    showGiftSheet()
                }
            }
        }
    }

   /**
    * Adds four supporter items and then the send item to ll_post_users, each itemWidth wide. They
    * are inflated with a null parent, so their sizing comes from the LayoutParams passed to
    * addView.
    */
   private fun initViews(){
       viewItem1=LayoutInflater.from(context).inflate(R.layout.layout_post_detail_gift_user_item, null)
       viewItem2=LayoutInflater.from(context).inflate(R.layout.layout_post_detail_gift_user_item, null)
       viewItem3=LayoutInflater.from(context).inflate(R.layout.layout_post_detail_gift_user_item, null)
       viewItem4=LayoutInflater.from(context).inflate(R.layout.layout_post_detail_gift_user_item, null)
       viewItem5=LayoutInflater.from(context).inflate(R.layout.layout_post_detail_gift_send, null)
       val layoutParams=LinearLayout.LayoutParams(itemWidth,ViewGroup.LayoutParams.WRAP_CONTENT)
       findViewById<LinearLayout>(R.id.ll_post_users).addView(viewItem1,layoutParams)
       findViewById<LinearLayout>(R.id.ll_post_users).addView(viewItem2,layoutParams)
       findViewById<LinearLayout>(R.id.ll_post_users).addView(viewItem3,layoutParams)
       findViewById<LinearLayout>(R.id.ll_post_users).addView(viewItem4,layoutParams)
       findViewById<LinearLayout>(R.id.ll_post_users).addView(viewItem5,layoutParams)
   }
    /**
     * Stays 0 until the first layout pass after the controller is created.
     */
    var flContainerHeight=0

    /**
     * Hides all four supporter slots, then reveals one per list entry. Entries after the fourth
     * are ignored, so a list of two leaves slots 3 and 4 hidden.
     */
    private fun setItem(){
       viewItem1.gone()
        viewItem2.gone()
        viewItem3.gone()
        viewItem4.gone()
        feedJson?.post?.post_ext?.gift_user_list?.forEachIndexed { index, feedMemberJson ->
            if(index<4){
                val item=when(index){
                    0->{
                        viewItem1.visible()
                        viewItem1
                    }
                    1->{
                        viewItem2.visible()
                        viewItem2
                    }
                    2->{
                        viewItem3.visible()
                        viewItem3
                    }
                    3->{
                        viewItem4.visible()
                        viewItem4
                    }
                    else -> viewItem1
                }

                val imageView=item.findViewById<ImageView>(R.id.iv_top)
                val viewBg=item.findViewById<View>(R.id.view_bg)
                val avatarView=item.findViewById<AvatarView>(R.id.avatar_view)
                val tvNick=item.findViewById<TextView>(R.id.tv_nick)
                // Slots 0 to 2 get rank badges and backgrounds. Slot 3 hides both, and nothing
                // here shows them again, which is consistent because index 3 always maps to slot
                // 3.
                when(index){
                    0->{
                        imageView.setImageResource(R.drawable.ic_post_gift_1)
                        viewBg.setBackgroundResource(R.drawable.bg_post_gift_user_1)
                    }
                    1->{
                        imageView.setImageResource(R.drawable.ic_post_gift_2)
                        viewBg.setBackgroundResource(R.drawable.bg_post_gift_user_2)
                    }
                    2->{
                        imageView.setImageResource(R.drawable.ic_post_gift_3)
                        viewBg.setBackgroundResource(R.drawable.bg_post_gift_user_3)
                    }
                    3->{
                        imageView.gone()
                        viewBg.gone()
                    }
                }
                avatarView.setAvatar(feedMemberJson.avatar)
                tvNick.text=feedMemberJson.name

                // Opens the supporter's profile (a null mid becomes 0L) and logs the click
                // together with the post's topic ids when it has any.
                item.setOnClickListener {
                    UserDetails3Activity.open(context, feedMemberJson.mid?:0L, 16)
                    val params= hashMapOf<String, Any?>()
                    if(feedJson?.post?.topic_list?.isNotEmpty() == true){
                        feedJson?.post?.topic_list?.let{list->
                            val topicIds = list.map { it.id }
                            params["ids"] = topicIds
                        }
                    }
                    params["post_id"]=feedJson?.post?.fid
                    params["user_o_mid"]= feedMemberJson.mid
                    params["from"]="post_detail"
                    liveEvent("click","supporter",params)
                }
            }
        }

        // The send slot is set up only on the first refresh that shows supporters. Later refreshes
        // change neither its image nor its click behavior, even if free_gift_id or isSendFreeGift
        // changes.
        if(!isSetSendData){
            isSetSendData=true
            val viewSend=viewItem5
            userGiftView=viewSend.findViewById<ImageView>(R.id.wiv_gift)
            // A free gift is offered only if one exists and has not been sent from the empty
            // state. cancelAnim runs before animScale to stop any pulse still running on the
            // empty-state icon, because the target now switches to the send slot.
            if(thanZero(feedJson?.post?.post_ext?.free_gift_id) && !isSendFreeGift){
                userGiftView.setImageResource(R.drawable.feed_nodata_heart)
                cancelAnim()
                animScale()
                // A tap always stops the pulse first. Before the swap animation has played it
                // sends the free gift, and afterwards it opens the full gift sheet.
                viewSend.setOnClickListener {
                    findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyOne)
                    findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyTwo)
                    findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyThree)
                    animEmptyScaleX?.cancel()
                    animEmptyScaleY?.cancel()
                    if(!isShowGiftAnim){
                        sendGift(feedJson?.post?.post_ext?.free_gift_id)
                        eventClickGift(true)
                    }else{
                        showGiftSheet()
                        eventClickGift()
                    }
                }
            }else{
                userGiftView.setImageResource(R.drawable.ic_post_gift_icon)
                viewSend.setOnClickListener {
                    showGiftSheet()
                    eventClickGift()
                }
            }
        }
    }

   /**
    * Logs a tap on the send slot, recording whether the free gift was offered and, when present,
    * the post's topic ids.
    */
   fun eventClickGift(is_show_free_gift : Boolean = false){
        val params= hashMapOf<String, Any?>()
        params["is_show_free_gift"]=is_show_free_gift
        if(feedJson?.post?.topic_list?.isNotEmpty() == true){
            feedJson?.post?.topic_list?.let{list->
                val topicIds = list.map { it.id }
                params["ids"] = topicIds
            }
        }
        params["post_id"]=feedJson?.post?.fid
        liveEvent("click","send_gift_post_detail_supporter",params)
    }

    /**
     * Set when a free gift succeeds from the empty state. setItem checks it so the heart is not
     * offered again.
     */
    var isSendFreeGift=false        //已经送过免费礼物
    /**
     * Set by setItem so the send slot is configured only once.
     */
    var isSetSendData=false         //点击事件监听
    /**
     * Guards the empty-state pulse so a page refresh does not replay it.
     */
    var isSetEmptyAnim=false        //empty 没人送礼物时，动画显示，避免页面刷新时，重新播放

    /**
     * Sends the gift to the post's author; a null gift_id becomes 0. On success with supporters
     * showing, it plays the heart-to-gift-icon swap. In the empty state it stops the pulse and
     * records the free gift as sent. Both cases then ask for a post refresh and play the big-heart
     * overlay. On failure it only shows a toast.
     */
    fun sendGift(gift_id: Long?){
        val userList = JSONArray().apply {
            put(feedJson?.post?.member?.mid)
        }
        mainThread(
            roomLiveApi.sendGift(userList,
                null,
                gift_id?:0L ,
                1,
                1,
                 false,
                giftFrom,
                giftFrom,
                null,
                null,
                feedJson?.post?.fid,
                0,
                feedJson?.post?.topic_list?.map { it.id }))
            .subscribe({ result: SendGiftResult ->
                if(!isEmpty){
                    animGiftShow()
                }else{
                    cancelAnim()
                    isSendFreeGift=true
                }
                onRefreshPost?.invoke()
                post_anim_view?.show1(R.drawable.feed_detail_big_heart)

            }, { e: Throwable ->
                ToastUtil.showLENGTH_SHORT(e)
            })
    }

    /**
     * Shows a loading overlay while the author's gift list loads, and dismisses it on both success
     * and failure.
     */
    fun showGiftSheet() {
        Loading.showLoading(context)
        mainThread(
            roomLiveApi.giftList(feedJson?.post?.member?.mid,0, giftFrom))
            .subscribe({ json: GiftUserJson ->
                Loading.dismiss(context)
                // When the sheet reports a send, the gift thumbnail animates and a toast confirms
                // it only if a gift object came back. cancelAnim and the post refresh run in
                // either case.
                LiveGiftSheet(context, giftFrom = giftFrom,post_fid = feedJson?.post?.fid,banner_map = json.gift_id_banner_map, topic_ids = feedJson?.post?.topic_list?.map { it.id }).apply {
                    show(json, 0L)
                    setOnSendGiftSuccess(object : LiveGiftSheet.OnSendGiftSuccess {
                        override fun onSendSuccess(
                            gift: GiftJson?,
                            gift_cnt: Int,
                            level_title: String?
                        ) {
                            if (gift != null) {
                                // A null thumb_url is passed as an empty string.
                                post_anim_view?.show(gift?.thumb_url?:"")
                                ToastUtil.showLENGTH_SHORT(this@PostDetailHeaderLayout.resources.getString(R.string.Successfully_sent,gift_cnt.toString(),gift?.name))
                            }
                            cancelAnim()
                            onRefreshPost?.invoke()
                        }
                    })
                }
            }, { e: Throwable ->
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(e)
            })
    }


   /**
    * First step of the pulse loop: the icon shrinks from 1 to 0.8 over 120ms, then
    * runnableEmptyOne is posted.
    */
   private fun animScale(){
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",1f,0.8f)
        animEmptyScaleX?.duration=120
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",1f,0.8f)
        animEmptyScaleY?.duration=120
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableEmptyOne,120)
    }

    /**
     * Plays at most once while isShowGiftAnim stays true. It shrinks from the icon's current
     * scale, so a shrink that starts mid-pulse continues from wherever the pulse left it and goes
     * down to 0 over 200ms.
     */
    private fun animGiftShow(){
        if(isShowGiftAnim) return
        isShowGiftAnim=true
        val view=if(isEmpty) findViewById<ImageView>(R.id.wiv_gift) else userGiftView
        animEmptyScaleX=ObjectAnimator.ofFloat(view,"scaleX",view.scaleX,0f)
        animEmptyScaleX?.duration=200
        animEmptyScaleX?.start()
        animEmptyScaleY=ObjectAnimator.ofFloat(view,"scaleY",view.scaleY,0f)
        animEmptyScaleY?.duration=200
        animEmptyScaleY?.start()
        findViewById<FrameLayout>(R.id.fl_container).postDelayed(runnableGiftOne,200)
    }


    /**
     * The comment title is hidden during loading, error and empty states, and only hideEmpty shows
     * it again.
     */
    fun showLoading() {
        findViewById<EmptyCommentView>(R.id.empty_view)?.showLoading()
        findViewById<FakeBoldTextView>(R.id.tv_comment_title).visibility=View.GONE
    }

    fun showError() {
        findViewById<EmptyCommentView>(R.id.empty_view)?.showError()
        findViewById<FakeBoldTextView>(R.id.tv_comment_title).visibility=View.GONE
    }

    fun showEmpty() {
        findViewById<EmptyCommentView>(R.id.empty_view)?.showEmpty(context.getString(R.string.No_Comments), R.drawable.ic_empty_no_data_comment)
        findViewById<FakeBoldTextView>(R.id.tv_comment_title).visibility=View.GONE
    }

    fun hideEmpty() {
        findViewById<EmptyCommentView>(R.id.empty_view)?.hideEmpty()
        findViewById<FakeBoldTextView>(R.id.tv_comment_title).visibility=View.VISIBLE
    }

    /**
     * Returns the lookup result as non-null, so the layout must contain empty_view.
     */
    fun getEmptyView(): EmptyCommentView {
        return findViewById(R.id.empty_view)
    }

    /**
     * Removes all six posted steps of both chains, then cancels the last animator pair so no step
     * can start another.
     */
    fun cancelAnim(){
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyOne)
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyTwo)
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableEmptyThree)
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableGiftOne)
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableGiftTwo)
        findViewById<FrameLayout>(R.id.fl_container).removeCallbacks(runnableGiftThree)
        animEmptyScaleX?.cancel()
        animEmptyScaleY?.cancel()
    }

    /**
     * Stops both animation chains and the gift overlay view.
     */
    fun destroy(){
        cancelAnim()
        post_anim_view?.destroy()
    }

}
