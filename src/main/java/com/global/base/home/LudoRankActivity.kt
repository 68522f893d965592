/*
 * A waiting screen for a ranked Ludo match that shows up to four player slots, keeps the current
 * user in the first slot, and runs a wait counter, a pulsing light and a heartbeat request every 2
 * seconds while it waits. Bus events either refresh the slots (state 1) or report a match (state
 * 2). A match hides the wait controls, ends the light, plays a VS animation and then flips the two
 * boards. When the match board's flip ends, the screen confirms to the server and opens the room.
 * Close, cancel and back all go through a confirm dialog to rankQuite, and the runnables posted in
 * onCreate are removed in onDestroy.
 */
package com.global.base.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.mainThread
import com.global.base.home.api.BaseLiveApi
import com.global.base.json.game.GameRankMember
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.view.BaseParentActivity
import com.global.live.analytics.liveEvent
import com.global.live.push.event.LudoRankEvent
import com.global.live.ui.game.event.CloseActivityEvent
import com.global.live.utils.NumberUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.RtlImageView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * the platform can use. initView then replaces the list with the intent's "data" extra.
 */
class LudoRankActivity(var waitMember: ArrayList<GameRankMember>? = null) :BaseParentActivity(),View.OnClickListener{
    /**
     * Holds the pulsing light set. matchStart ends it and onDestroy cancels it.
     */
    var animatorSet: AnimatorSet? = null
    var vsAlphaAni: ObjectAnimator? = null
    var vsScaleAnX: ObjectAnimator? = null
    var vsScaleAnY: ObjectAnimator? = null
    var alphaAni: ObjectAnimator? = null
    var scaleAniX: ObjectAnimator? = null
    var scaleAniY: ObjectAnimator? = null
    var vsScaleAnX1: ObjectAnimator? = null
    var vsScaleAnY1: ObjectAnimator? = null
    /**
     * The four slot views in player1 to player4 order; setAMember indexes into this list.
     */
    var players: ArrayList<View>? = null
    private  val baseLiveApi:BaseLiveApi by lazy { BaseLiveApi()}
    var roomId = 0L
    /**
     * A state-2 event that arrived while the screen was not resumed; onResume applies it once and
     * then clears it.
     */
    private var pendingMatch: LudoRankEvent? = null
    private val waitHeartBeat = Runnable { doHeartBeat() }
    override fun getLayoutResId(): Int {
        return R.layout.activity_ludo_rank
    }
    /**
     * The heartbeat result and any error are ignored. The method re-posts itself every 2 seconds
     * on ll_content, so the loop runs until onDestroy removes waitHeartBeat, including after a
     * match.
     */
    fun doHeartBeat() {
        baseLiveApi.rankHearbeat().compose(bindUntilEvent()).mainThread()
                .subscribe({ }, { })
        findViewById<FrameLayout>(R.id.ll_content).postDelayed(waitHeartBeat, 2 * 1000L)
    }
    override fun initView() {
        // This yields null if the extra is absent; setFourWaitMember then leaves all slots as laid
        // out.
        waitMember = intent.getParcelableArrayListExtra("data")
        setFourWaitMember()
        setOnclickListener()
        findViewById<WebImageView>(R.id.wiv_bg).setImageResource(R.drawable.ic_ludo_rank_bg)
        findViewById<WebImageView>(R.id.wiv_bg).hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FOCUS_CROP
        findViewById<WebImageView>(R.id.wiv_bg).hierarchy.setActualImageFocusPoint(PointF(0.5f, 0f))
        // The qualifying_match type codes used here are: 1 entered, 2 quit confirmed, 3 matched
        // with "dur", 4 wait-limit dialog shown, 5 quit from that dialog, 6 kept waiting.
        val data: HashMap<String, Any> = hashMapOf("type" to 1)
        liveEvent(this, "trigger", "qualifying_match", data)
    }

    /**
     * 设置四个等待位置的头像和名字
     */
    fun setFourWaitMember(data: ArrayList<GameRankMember>? = null) {
        // The slot list is rebuilt on each call. A null argument keeps the previous waitMember, so
        // a state-1 event without members redraws the old list.
        players = arrayListOf(findViewById(R.id.player1), findViewById(R.id.player2), findViewById(R.id.player3), findViewById(R.id.player4))
        if (data != null) {
            waitMember = data
        }
        if (waitMember != null) {
            // The self member always goes to slot 0, and j hands out slots 1 to 3 in list order.
            // For [A, Self, B], A goes to slot 1, Self to slot 0, B to slot 2, and slot 3 gets a
            // placeholder. If the list has four non-self members, the fourth finds j at 4 and is
            // skipped, and slot 0 keeps what it showed before.
            var j = 1
            for (i in 0..3) {
                if (i < waitMember!!.size && HiyaBase.isSelf(waitMember!![i].id)) {
                    setAMember(0, waitMember!![i])
                } else if (j <= 3) {
                    setAMember(j, if (waitMember!!.size > i) waitMember!![i] else null)
                    j++
                }
            }
        }
    }
    /**
     * A null member hides the avatar, frame and level views and names the slot by its position
     * plus one, so slot 2 reads "Player3". A division other than 1 to 3 leaves the grade image
     * unchanged.
     */
    private fun setAMember(position:Int,data:GameRankMember?){//0-3区间
        players?.let {
            if(data!=null){
                it[position].findViewById<AvatarView>(R.id.avatar_view).visibility=View.VISIBLE
                it[position].findViewById<FrameLayout>(R.id.ll_level).visibility=View.VISIBLE
                it[position].findViewById<TextView>(R.id.tv_name).visibility=View.VISIBLE
                it[position].findViewById<WebImageView>(R.id.iv_header).visibility=View.VISIBLE
                it[position].findViewById<AvatarView>(R.id.avatar_view).setAvatar(data.avatar)
                it[position].findViewById<TextView>(R.id.tv_name).text=data.name
                it[position].findViewById<FakeBoldTextView>(R.id.tv_level).text=data.tier
                it[position].findViewById<WebImageView>(R.id.wiv_level).setImageURI(data.icon)
                it[position].findViewById<WebImageView>(R.id.iv_header).setImageURI(data.avatar_frame)
                when(data.division){
                    1->it[position].findViewById<ImageView>(R.id.iv_grade_level).setImageResource(R.drawable.ludo_grade_one)
                    2->it[position].findViewById<ImageView>(R.id.iv_grade_level).setImageResource(R.drawable.ludo_grade_two)
                    3->it[position].findViewById<ImageView>(R.id.iv_grade_level).setImageResource(R.drawable.ludo_grade_three)
                }
            }else{
                it[position].findViewById<WebImageView>(R.id.iv_header).visibility=View.GONE
                it[position].findViewById<AvatarView>(R.id.avatar_view).visibility=View.GONE
                it[position].findViewById<TextView>(R.id.tv_name).text = resources.getString(R.string.Player)+(position + 1)
                it[position].findViewById<FrameLayout>(R.id.ll_level).visibility=View.GONE
            }
        }
    }

    private fun setOnclickListener() {
        findViewById<RtlImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FakeBoldTextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    /**
     * The animators are built on the first call only, and the same AnimatorSet is reused
     * afterwards.
     */
    private fun startLightAnimation() {
        if (alphaAni == null) {
            initAnimator()
        }
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
        }
        // The scale goes from 1 to 1.6 while the alpha goes from 1 to 0 over the same second, so
        // the light grows as it fades and then restarts.
        animatorSet?.play(scaleAniX)?.with(scaleAniY)?.with(alphaAni)
        animatorSet?.start()
    }

    private fun initAnimator() {
        alphaAni = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_wait_light), "alpha", 1f, 0f)?.apply {
            duration = 1000
            // This repeats forever. Only animatorSet.end() in matchStart or cancel() in onDestroy
            // stops it.
            repeatCount = ValueAnimator.INFINITE
        }
        scaleAniX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_wait_light), "scaleX", 1f, 1.6f)?.apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
        }
        scaleAniY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_wait_light), "scaleY", 1f, 1.6f)?.apply {
            duration = 1000
            repeatCount =  ValueAnimator.INFINITE
        }
    }

    /**
     * 匹配到2个人，开始配对
     */
    fun matchStart() {
        changeView()//界面变化
        animatorSet?.end()//光圈关闭
        initVsAnimation()
        startMatchAnimation()
        // "dur" is the timer's tick count, roughly seconds waited, since each tick is posted 1
        // second after the last. The timer is removed right after, so the count stops here.
        val data: HashMap<String, Any> = hashMapOf("type" to 3,"dur" to timer.time)
        liveEvent(this, "trigger", "qualifying_match", data)
        findViewById<FilletTextView>(R.id.tv_wait_time).removeCallbacks(timer)
    }

    //对战
    private fun initVsAnimation() {
        // The VS image fades from 0.3 to 1 while shrinking from 2x to 0.8x in 150 ms.
        // startMatchAnimation then eases it from 0.8x back to 1x in a second 150 ms step.
        vsAlphaAni = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_vs), "alpha", 0.3f, 1f)?.apply { duration = 150 }
        vsScaleAnX = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_vs), "scaleX", 2f, 0.8f)?.apply { duration = 150 }
        vsScaleAnY = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_vs), "scaleY", 2f, 0.8f)?.apply { duration = 150 }
        vsScaleAnX1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_vs), "scaleX", 0.8f, 1f)?.apply { duration = 150 }
        vsScaleAnY1 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_vs), "scaleY", 0.8f, 1f)?.apply { duration = 150 }
    }

    //视图切换，旋转并缩放；匹配界面动画结束后进入房间
    private fun initBoardAnimation(view: View) {
        // The scale-down and the 180° rotation start together. The scale-up starts when scaleAnim1
        // ends at 200 ms, so all parts finish together at 400 ms.
        val rotateAnim = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f).setDuration(400)
        val scaleAnim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.6f).setDuration(200)
        val scaleAnim2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.6f).setDuration(200)
        val scaleAnim3 = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1f).setDuration(200)
        val scaleAnim4 = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1f).setDuration(200)

        val addSet = AnimatorSet()
        addSet.play(scaleAnim1).with(scaleAnim2).with(rotateAnim).before(scaleAnim3).before(scaleAnim4)

        addSet.start()
        // Only the match board's set gets this listener. It is added right after start, while the
        // set is still running, so the end callback still fires. roomId must already hold the
        // matched room, which the state-2 paths set before matchStart.
        if (view == findViewById<ImageView>(R.id.iv_ludo_match_bg)) {
            addSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    baseLiveApi.receiveConfirm(21012).compose(bindUntilEvent()).mainThread()
                            .subscribe({ }, { })
                    HiyaBase.openRoomUtilsOpenRoom(this@LudoRankActivity ,roomId, "rank_match_new")
                }
            })
        }
    }

    /**
     * The VS animation runs 300 ms in all, and the board flip starts 100 ms after it ends.
     */
    private fun startMatchAnimation() {
        findViewById<ImageView>(R.id.iv_ludo_vs).visibility = View.VISIBLE
        val set = AnimatorSet()
        set.play(vsAlphaAni)
                .with(vsScaleAnX)
                .with(vsScaleAnY)
                .before(vsScaleAnX1)
                .before(vsScaleAnY1)

        set.start()
        set.removeAllListeners()
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<ImageView>(R.id.iv_ludo_vs).postDelayed(startTurnTable, 100)
            }
        })
    }

    val startLight = Runnable { startLightAnimation() }

    /**
     * 两张界面转动切换动画
     */
    private fun startTurnTableAnimation() {
        // Both boards flip at the same time. Partway through, at 150 ms, the match board is made
        // visible and faded in over 100 ms.
        initBoardAnimation(findViewById<ImageView>(R.id.iv_wait_bg))
        initBoardAnimation(findViewById<ImageView>(R.id.iv_ludo_match_bg))
        findViewById<ImageView>(R.id.iv_wait_bg).postDelayed(startFourAlpha, 150)
    }

    val startFourAlpha=Runnable { startFourAlphaAnimation() }
    private fun startFourAlphaAnimation() {
        findViewById<ImageView>(R.id.iv_ludo_match_bg).visibility = View.VISIBLE
        ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_ludo_match_bg), "alpha", 0f, 1f)?.apply {
            duration = 100
            start()
        }
    }

    /**
     * 界面变化，隐藏待匹配文字、等待时间和取消按钮
     */
    private fun changeView() {
        findViewById<TextView>(R.id.tv_wait_declear).visibility = View.GONE
        findViewById<FilletTextView>(R.id.tv_wait_time).visibility = View.GONE
        findViewById<FrameLayout>(R.id.ll_cancle).visibility = View.GONE
    }

    val startTurnTable = Runnable { startTurnTableAnimation() }

    /**
     * 点击视图事件，关闭、取消点击事件
     */
    override fun onClick(v: View?) {
        // The dialog opens only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()){
            if (v==findViewById<RtlImageView>(R.id.iv_close)||v==findViewById<FakeBoldTextView>(R.id.tv_cancel)) {
                    // Confirm quits the rank and logs type 2, and cancel just dismisses the
                    // dialog.
                    GLAlertDialog.Builder(this).setMessage(R.string.Is_match).setConfirm(R.string.Confirm) {
                        quitRank()
                        val data: HashMap<String, Any> = hashMapOf("type" to 2)
                        liveEvent(this, "trigger", "qualifying_match", data)
                    }.setCancel(R.string.cancel) {
                    }.show()
            }
        }
    }

    val timer = ClickTimer(0)
    /**
     * This is the number of ticks before the wait dialog appears. Choosing to keep waiting raises
     * it to Int.MAX_VALUE, so the dialog shows at most once.
     */
    var maxWaitTime = 180

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The counter starts at once, the light 500 ms later, and the first heartbeat at once.
        findViewById<FilletTextView>(R.id.tv_wait_time).post(timer)
        findViewById<ImageView>(R.id.iv_wait_light).postDelayed(startLight, 500)
        findViewById<FrameLayout>(R.id.ll_content).post(waitHeartBeat)
    }

    /**
     * Each run shows time and then increments it. Starting from 0, the run with time 180 (about
     * 180 s) opens the dialog instead of rescheduling. The dialog cannot be dismissed without
     * choosing an option.
     */
    inner class ClickTimer(var time: Int) : Runnable {
        override fun run() {
            if (time < maxWaitTime) {
                findViewById<FilletTextView>(R.id.tv_wait_time).text = NumberUtils.getCountdownString3(time.toLong())
                findViewById<FilletTextView>(R.id.tv_wait_time).postDelayed(this, 1000)
            } else {
                val data: HashMap<String, Any> = hashMapOf("type" to 4)
                liveEvent(this@LudoRankActivity, "trigger", "qualifying_match", data)
                    GLAlertDialog.Builder(this@LudoRankActivity).setMessage(R.string.Ludo_wait_long).setConfirm(R.string.ok) {
                        // The shared data map is rewritten to type 6 here and to type 5 on cancel,
                        // so both logs reuse the type-4 map.
                        maxWaitTime = Int.MAX_VALUE
                        findViewById<FilletTextView>(R.id.tv_wait_time).postDelayed(this@ClickTimer, 1000)
                        data["type"] = 6
                        liveEvent(this@LudoRankActivity, "trigger", "qualifying_match", data)
                    }.setCancel(R.string.cancel) {
                        quitRank()
                        data["type"] = 5
                        liveEvent(this@LudoRankActivity, "trigger", "qualifying_match", data)
                    }.setCancelable(false).show()
            }
            // The increment runs in both branches, so after a confirm the next tick shows 181.
            time++
        }
    }

    override fun onResume() {
        super.onResume()
        // The field is cleared before matchStart, so a second resume cannot replay the same match.
        pendingMatch?.let {
            pendingMatch = null
            roomId = it.room_id
            setFourWaitMember(it.members)
            matchStart()
        }
    }

    /**
     * This removes each runnable that onCreate and the animation chain post, so none of them fires
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<FilletTextView>(R.id.tv_wait_time).removeCallbacks(timer)
        findViewById<FrameLayout>(R.id.ll_content).removeCallbacks(waitHeartBeat)
        animatorSet?.cancel()
        findViewById<ImageView>(R.id.iv_wait_light).removeCallbacks(startLight)
        findViewById<ImageView>(R.id.iv_ludo_vs).removeCallbacks(startTurnTable)
        findViewById<ImageView>(R.id.iv_wait_bg).removeCallbacks(startFourAlpha)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun ludoRankEvent(ludoRankEvent: LudoRankEvent?) {
        if (ludoRankEvent == null) {
            return
        }
        // Events that arrive while not resumed are dropped, except a match, which is kept until
        // onResume.
        if(isResume()){
            // Only states 1 and 2 are handled, and any other state is ignored.
            when (ludoRankEvent.state) {
                1 -> {//1.人员变动 2.配对成功
                    setFourWaitMember(ludoRankEvent.members)
                }
                2 -> {
                    // This must be set before matchStart, since the match board's end callback
                    // opens the room by roomId.
                    roomId = ludoRankEvent.room_id
                    setFourWaitMember(ludoRankEvent.members)
                    matchStart()
                }
            }
        } else if (ludoRankEvent.state == 2) {
            pendingMatch = ludoRankEvent
        }
    }

    /**
     * The activity closes on any CloseActivityEvent, even a null one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeActivityEvent(closeActivityEvent: CloseActivityEvent?) {
        finish()
    }

    /**
     * super is not called, so back never closes the screen directly. Only a successful quitRank
     * finishes it, and unlike onClick there is no fast-click check.
     */
    override fun onBackPressed() {
            GLAlertDialog.Builder(this).setMessage(R.string.Is_match).setConfirm(R.string.Confirm) {
                quitRank()
                val data: HashMap<String, Any> = hashMapOf("type" to 2)
                liveEvent(this, "trigger", "qualifying_match", data)
            }.setCancel(R.string.cancel) {
            }.show()
    }

    /**
     * The activity finishes only when the quit call succeeds. On error the message is toasted and
     * the user stays waiting.
     */
    private fun quitRank() {
        baseLiveApi.rankQuite().compose(bindUntilEvent()).mainThread()
                .subscribe({ finish() }, { ex -> ToastUtil.showLENGTH_SHORT(ex.message) })
    }

    companion object{
        /**
         * The list is stored under "data", the key initView reads.
         */
        fun open(context: Context, data: ArrayList<GameRankMember>){
            val intent = Intent(context, LudoRankActivity::class.java)
            intent.putParcelableArrayListExtra("data",data)
            context.startActivity(intent)
        }
    }

}
