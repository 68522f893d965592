/*
 * Renders the action bar under a post, with like, comment, gift and share counts and a horizontal
 * row of topic chips. setData stores the FeedJson and refreshes every count and the like icon. On
 * a detail screen, a change in the gift total plays a chained shrink-and-grow on the gift count,
 * driven by animators and runnables posted to this view. onClick changes the like state locally
 * first, then sends the request and replaces the count with the server's value; comment and gift
 * taps go to host-set callbacks. startLikeTime links a like tap to the next setData so a refresh
 * during the like animation does not cut it short.
 */
package com.global.live.ui.post.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.post.FeedJson
import com.global.base.json.post.PostExtJson
import com.global.base.json.post.SimpleTopicJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.TypeFaceInstances
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.post.PostApi
import com.global.live.app.R
import com.global.live.ui.post.PostDetailsActivity
import com.global.live.ui.post.TopicDetailsActivity
import com.global.live.ui.post.adapter.TopicPostItemAdapter
import com.global.live.ui.sheet.ButtomSharePostSheet
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.pag.MyPAGView
import org.libpag.PAGView

/**
 * Inflates its own layout in init, so it can be placed in XML or built in code; it is its own
 * click listener for all four action rows.
 */
class PostBottomLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Holds the data from the previous setData. setData compares the incoming object against it
     * before replacing it, and the like branch of onClick edits its post_ext in place.
     */
    private var feedJson: FeedJson? = null
    var sayhi_from: String? = null
    /**
     * Sent as the "from" or "page" value in analytics and passed to TopicDetailsActivity.open when
     * a topic chip is tapped.
     */
    var from: String? = null
    var sourceFrom: String? = null
    /**
     * Only used as an analytics value for topic chip taps and gift taps.
     */
    var topic_id: Long? = null
    private val postApi by lazy { PostApi() }

    // 1.减弱    2.增加   3.回弹
    var animAplaAddIn: ObjectAnimator? = null
    var animAplaAddOut: ObjectAnimator? = null
    /**
     * The gift-count bounce runs in three steps: step 1 scales 1 to 1.2 to 0, step 2 scales 0 to
     * 1.2 to 0.9, and step 3 scales 0.9 to 1.
     */
    var animShowGiftCount1: AnimatorSet? = null
    var animShowGiftCount2: AnimatorSet? = null
    var animShowGiftCount3: AnimatorSet? = null

    /**
     * Posted 600 ms after setData starts the gift animation, so the "+N" label fades in over 200
     * ms, stays fully visible for about 400 ms, then fades out over 200 ms.
     */
    val animAplaAddOutRunnable = Runnable {
        animAplaAddOut?.cancel()
        animAplaAddOut =
            ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_add_count), "alpha", 1.0f, 0.0f);
        animAplaAddOut?.duration = 200;
        animAplaAddOut?.start()
    }
    /**
     * Posted 280 ms after step 1 starts, which matches step 1's duration, so it runs when the
     * count has shrunk to 0. Setting the new gift text here makes the new number appear as the
     * view grows back.
     */
    val animShowGiftCount2Runnable = Runnable {
        setGift(feedJson?.post?.post_ext?.gift_cost)
        animShowGiftCount2?.cancel()
        animShowGiftCount2 = AnimatorSet()
        animShowGiftCount2?.duration = 280;
        animShowGiftCount2?.interpolator = DecelerateInterpolator()
        val animX2 =
            ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleX", 0f, 1.2f, 0.9f)
        val animY2 =
            ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleY", 0f, 1.2f, 0.9f)
        animShowGiftCount2?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Step 3 is built and started only when step 2 ends, so the count settles from 0.9
            // back to 1 after the overshoot.
            override fun onAnimationEnd(animation: Animator) {
                animShowGiftCount3?.cancel()
                animShowGiftCount3 = AnimatorSet()
                animShowGiftCount3?.duration = 80;
                animShowGiftCount3?.interpolator = DecelerateInterpolator()
                val animX3 =
                    ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleX", 0.9f, 1f)
                val animY3 =
                    ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleY", 0.9f, 1f)
                AnimatorSet().apply {
                    playTogether(animX3, animY3)
                }?.let {
                    animShowGiftCount3?.playTogether(animX3, animY3)
                    animShowGiftCount3?.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animShowGiftCount2?.playTogether(animX2, animY2)
        animShowGiftCount2?.start()
    }

    val animShowGiftCount3Runnable = Runnable {
        animShowGiftCount3?.cancel()
        animShowGiftCount3 = AnimatorSet()
        animShowGiftCount3?.duration = 80;
        animShowGiftCount3?.interpolator = DecelerateInterpolator()
        val animX3 =
            ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleX", 0.9f, 1f)
        val animY3 =
            ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleY", 0.9f, 1f)
        animShowGiftCount3?.playTogether(animX3, animY3)
    }

    /**
     * Assigned in init before any setData call can reach it, so setData may use it without a
     * check.
     */
    lateinit var topicAdapter: TopicPostItemAdapter

    init {
        // Inflates into this view; every findViewById call in this class depends on these
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_post_bottom, this)
        findViewById<LinearLayout>(R.id.ll_like).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_comment).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_gift).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)
        // On both end and cancel, swaps the PAG view back to the static icon that matches the
        // current liked state. The cancel path matters because setUp stops a playing animation
        // before redrawing.
        findViewById<MyPAGView>(R.id.iv_lottie_like).addListener(object : PAGView.PAGViewListener {
            override fun onAnimationEnd(view: PAGView?) {
                if (feedJson?.post?.post_ext?.liked == true) {
                    findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like_hl)
                } else {
                    findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like)
                }
                findViewById<MyPAGView>(R.id.iv_lottie_like).visibility=GONE
                findViewById<ImageView>(R.id.iv_feed_icon_like).visibility=VISIBLE
            }

            override fun onAnimationCancel(view: PAGView?) {
                if (feedJson?.post?.post_ext?.liked == true) {
                    findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like_hl)
                } else {
                    findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like)
                }
                findViewById<MyPAGView>(R.id.iv_lottie_like).visibility=GONE
                findViewById<ImageView>(R.id.iv_feed_icon_like).visibility=VISIBLE
            }

            override fun onAnimationStart(view: PAGView?) {
            }
            override fun onAnimationRepeat(view: PAGView?) {}
            override fun onAnimationUpdate(view: PAGView?) {

            }
        })
        findViewById<FakeBoldTextView>(R.id.tv_like_count).typeface =
            TypeFaceInstances.getInstances().getTypeface(3)
        findViewById<FakeBoldTextView>(R.id.tv_comment_count).typeface =
            TypeFaceInstances.getInstances().getTypeface(3)


        //初始化话题
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Logs the chip tap with the post and both topic ids, then opens the tapped topic. A null
        // item passes a null id through to both calls.
        topicAdapter = TopicPostItemAdapter(context).apply {
            this.toClick = {
                val map = HashMap<String, Any?>()
                map["from"] = this@PostBottomLayout.from
                map["post_id"] = feedJson?.post?.fid
                map["topic_id"] = topic_id
                map["topic_id_click"] = it?.id
                liveEvent(context,"click", "topic_post_list", map)
                TopicDetailsActivity.open(context, it?.id, this@PostBottomLayout.from)
            }
        }
        findViewById<RecyclerView>(R.id.rvTopic).apply {
            setLayoutManager(layoutManager)
            adapter = topicAdapter
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
    }

    /**
     * Called by onClick. When toGift is unset, a gift tap still logs analytics but does nothing
     * else.
     */
    var toGift: (() -> Unit)? = null
    var toComment: (() -> Unit)? = null

    /**
     * Set to true only where both the gift-count animation and the like debounce in setData should
     * apply.
     */
    var isDetail = false
    /**
     * Set by setUp(true) when the like animation starts, and read by setData to decide whether to
     * skip setUp.
     */
    var startLikeTime: Long = 0

    /**
     * Compares the new data with the stored feedJson, stores it, then redraws the like icon,
     * counts and topics from the stored copy.
     */
    fun setData(feedJson: FeedJson?) {
        //礼物数量动画
        if (isDetail && feedJson?.isFirstRefresh != true && feedJson?.post?.post_ext?.gift_cost != this.feedJson?.post?.post_ext?.gift_cost
        ) {
            findViewById<FakeBoldTextView>(R.id.tv_gift_add_count).text =
                "+" + ((feedJson?.post?.post_ext?.gift_cost ?: 0L) - (this.feedJson?.post?.post_ext?.gift_cost
                    ?: 0L))
            animAplaAddIn?.cancel()
            animAplaAddIn =
                ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_add_count), "alpha", 0.0f, 1.0f);
            animAplaAddIn?.duration = 200;
            animAplaAddIn?.start()
            animShowGiftCount1?.cancel()
            animShowGiftCount1 = AnimatorSet()
            animShowGiftCount1?.duration = 280;
            animShowGiftCount1?.interpolator = AccelerateInterpolator()
            val animX1 =
                ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleX", 1f, 1.2f, 0f)
            val animY1 =
                ObjectAnimator.ofFloat(findViewById<FakeBoldTextView>(R.id.tv_gift_count), "scaleY", 1f, 1.2f, 0f)
            animShowGiftCount1?.playTogether(animX1, animY1)
            animShowGiftCount1?.start()
            // The fade-out waits 600 ms and step 2 waits 280 ms. Both are cancelled in
            // onDetachedFromWindow if the view leaves the window first.
            postDelayed(animAplaAddOutRunnable, 600)
            postDelayed(animShowGiftCount2Runnable, 280)
        } else {
            // With no animation, the gift count is drawn right away from the new data.
            setGift(feedJson?.post?.post_ext?.gift_cost)
        }

        // Skips setUp when a like tap started the animation within the last 1000 ms and the
        // refresh agrees on liked. Example: a like at time t, then a refresh at t+600 ms with
        // liked=true, keeps the PAG playing. The same refresh at t+1200 ms calls setUp(false),
        // which stops it and shows the static icon.
        if (isDetail && this.feedJson != null && System.currentTimeMillis() - startLikeTime <= 1000 && feedJson?.post?.post_ext?.liked == this.feedJson?.post?.post_ext?.liked
        ) {
            this.feedJson = feedJson
        } else {
            this.feedJson = feedJson
            setUp(false)
        }
        // updateLikeCnt reads this.feedJson, so it must run after the assignment above.
        updateLikeCnt()
        setAccost()
        // A null or zero count hides the label instead of showing "0".
        if ((feedJson?.post?.post_ext?.comment_cnt ?: 0L) > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_comment_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_comment_count).text =
                NumberUtils.getTwoStepStr(feedJson?.post?.post_ext?.comment_cnt ?: 0L)
        } else
            findViewById<FakeBoldTextView>(R.id.tv_comment_count).visibility = View.GONE

        if ((feedJson?.post?.post_ext?.share_cnt ?: 0L) > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_share_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_share_count).text =
                NumberUtils.getTwoStepStr(feedJson?.post?.post_ext?.share_cnt ?: 0L)
        } else
            findViewById<FakeBoldTextView>(R.id.tv_share_count).visibility = View.GONE

        //话题
        val tempTopicList = ArrayList<SimpleTopicJson>()
        if ((feedJson?.post?.feeling?.id ?: 0) > 0) {
            tempTopicList.add(SimpleTopicJson(feeling = feedJson?.post?.feeling))
        }
        if (feedJson?.post?.topic_list != null && feedJson.post?.topic_list?.isNotEmpty() == true) {
            tempTopicList.addAll(feedJson.post?.topic_list!!)
        }
        // Hides the topic row when it has neither a feeling nor any topics.
        if (tempTopicList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvTopic).visibility = VISIBLE
            topicAdapter.setData(tempTopicList)
        } else {
            findViewById<RecyclerView>(R.id.rvTopic).visibility = GONE
        }
    }

    fun setAccost() {

    }

    /**
     * A tap is handled only when FastClickUtils.isFastClick() returns true. Targets are told apart
     * by comparing the view against each row found by id.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<LinearLayout>(R.id.ll_like) -> {
                    // A tap does nothing when there is no post.
                    feedJson?.post?.apply {
                        // Creates an empty post_ext with a zero count so the toggle below has
                        // something to change.
                        if (this.post_ext == null) {
                            this.post_ext = PostExtJson()
                            this.post_ext?.like_cnt = 0
                        }
                        // Unliking never takes the count below 0. Example: a count of 1 becomes 0,
                        // and a count of 0 stays 0.
                        if (this.post_ext?.liked == true) {
                            this.post_ext?.liked = false;
                            if ((this.post_ext?.like_cnt ?: 0) > 0) {
                                this.post_ext!!.like_cnt = (this.post_ext?.like_cnt ?: 0) - 1
                            }
                        } else {
                            this.post_ext?.liked = true;
                            this.post_ext?.like_cnt = (this.post_ext?.like_cnt ?: 0) + 1
                        }
                        // setUp(true) plays the PAG animation only when the post is now liked;
                        // unliking just redraws the static icon.
                        setUp(true)
                        updateLikeCnt()
                        // Only a like, not an unlike, is logged.
                        if (this.post_ext?.liked == true) {
                            val map = HashMap<String, Any?>()
                            map["click_from_mid"] = AccountManager.getInstance().id
                            map["click_to_mid"] = this.member?.mid
                            val temp = feedJson?.post?.topic_list
                            if (temp != null && temp.isNotEmpty()) {
                                map["ids"] = temp.map { it.id }
                            }
                            map["post_id"] = this.fid
                            map["page"] = this@PostBottomLayout.from
                            liveEvent(context,"thumb_up", "post", map)
                        }
                        // The flag is read after the toggle, so it sends 0 when the post is now
                        // liked and 1 when it is now unliked.
                        postApi.feedLike(
                            this.fid,
                            if (this.post_ext?.liked == true) 0 else 1
                        ).mainThread()
                            .progressSubscribe({
                                // On success, the server's like_cnt replaces the local guess, and
                                // the screen is redrawn and the detail screen told again.
                                this.post_ext?.like_cnt = it.like_cnt
                                updateLikeCnt()
                                if (context is PostDetailsActivity) {
                                    (context as PostDetailsActivity).updatePost()
                                }
                            }, false)

                        // Tells the host detail activity straight away, so it sees the local
                        // toggle before the request returns.
                        if (context is PostDetailsActivity) {
                            (context as PostDetailsActivity).updatePost()
                        }
                    }


                }

                findViewById<LinearLayout>(R.id.ll_comment) -> {
                    toComment?.invoke()
                }

                // The host callback runs first, then the gift tap is logged whether or not a
                // callback is set.
                findViewById<LinearLayout>(R.id.ll_gift) -> {
                    toGift?.invoke()

                    val map = HashMap<String, Any?>()
                    map["from"] = this@PostBottomLayout.from
                    map["post_id"] = feedJson?.post?.fid
                    map["topic_id"] = topic_id
                    liveEvent(context, "click","send_gift_post_list", map)
                }

                findViewById<LinearLayout>(R.id.ll_share) -> {
                    // Needs an Activity context for the cast. The sheet's callback gets the new
                    // share count, and the post, detail activity and label are updated only when
                    // that count differs from the stored one, with null treated as 0.
                    feedJson?.post?.let {
                        ButtomSharePostSheet(
                            context as Activity, it,
                            {
                                if (it != feedJson?.post?.post_ext?.share_cnt ?: 0L) {
                                    feedJson?.post?.post_ext?.share_cnt = it
                                    if (context is PostDetailsActivity) {
                                        (context as PostDetailsActivity).updatePost()
                                    }
                                    findViewById<FakeBoldTextView>(R.id.tv_share_count).text =
                                        NumberUtils.getTwoStepStr(it)
                                    findViewById<FakeBoldTextView>(R.id.tv_share_count).visibility =
                                        View.VISIBLE
                                }
                            }
                        ).showOption()
                    }

                    // Logged on every share tap, even when there is no post to share.
                    val map = HashMap<String, Any?>()
                    map["user_o_mid"] = feedJson?.post?.member?.mid
                    map["user_id"] = AccountManager.getInstance().id
                    map["post_id"] = feedJson?.post?.fid
                    map["topic_id"] = feedJson?.post?.topic_list?.map { it.id }
                    liveEvent(context, "click","share_icon", map)

                }
            }
        }
    }



    /**
     * Stops any running PAG playback first, so repeated calls never stack animations.
     */
    fun setUp(isAnimation: Boolean) {
        if (findViewById<MyPAGView>(R.id.iv_lottie_like).isPlaying()) {
            findViewById<MyPAGView>(R.id.iv_lottie_like).stop();
        }
        // The static icon is switched to the highlighted image before the PAG plays. The PAG
        // listener then shows that icon when playback ends or is cancelled.
        if (feedJson?.post?.post_ext?.liked == true) {
            findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like_hl)
            if (isAnimation) {
                findViewById<ImageView>(R.id.iv_feed_icon_like).visibility = View.GONE
                findViewById<MyPAGView>(R.id.iv_lottie_like).visibility = View.VISIBLE
                findViewById<MyPAGView>(R.id.iv_lottie_like).play()//动画
                startLikeTime = System.currentTimeMillis()
            } else {
                findViewById<MyPAGView>(R.id.iv_lottie_like).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_feed_icon_like).visibility = View.VISIBLE
            }
        } else {
            // Rewinds the PAG to its start and shows the plain icon, so a later like replays the
            // animation from the beginning.
            findViewById<MyPAGView>(R.id.iv_lottie_like).setProgress(0.0)
            findViewById<ImageView>(R.id.iv_feed_icon_like).setImageResource(R.drawable.ic_feed_icon_like)
            findViewById<MyPAGView>(R.id.iv_lottie_like).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_feed_icon_like).visibility = View.VISIBLE
        }
    }

    /**
     * Reads the stored feedJson; a null or zero like_cnt hides the label.
     */
    fun updateLikeCnt() {
        if ((feedJson?.post?.post_ext?.like_cnt ?: 0) > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_like_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_like_count).text =
                NumberUtils.getTwoStepStr(feedJson?.post?.post_ext?.like_cnt ?: 0)
        } else
            findViewById<FakeBoldTextView>(R.id.tv_like_count).visibility = View.GONE
    }

    /**
     * Takes the cost as an argument, so the step-2 runnable can draw the new value in the middle
     * of the animation.
     */
    fun setGift(gift_cost: Long?) {
        if ((gift_cost ?: 0L) > 0) {
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).text =
                NumberUtils.getTwoStepStr(gift_cost ?: 0L)
        } else
            findViewById<FakeBoldTextView>(R.id.tv_gift_count).visibility = View.GONE
    }

    /**
     * Removes the posted runnables and cancels every animator, so no delayed step starts on a view
     * that has left the window. This includes step 3, which the step-2 listener creates.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(animAplaAddOutRunnable)
        removeCallbacks(animShowGiftCount2Runnable)
        removeCallbacks(animShowGiftCount3Runnable)
        animAplaAddOut?.cancel()
        animAplaAddIn?.cancel()
        animShowGiftCount1?.cancel()
        animShowGiftCount2?.cancel()
        animShowGiftCount3?.cancel()
        super.onDetachedFromWindow()
    }
}
