/*
 * Shows the room's PK ranking panel: season banner, level and score bar, rank, win streak, win
 * rate and a lock message when PK is disabled. The host can toggle accepting all invitations and
 * start a ranked random match, while other viewers can apply to the host. Construction inflates
 * the layout, hides host-only controls, wires clicks and requests pkRankInfo, whose response fills
 * the views. A cooldown from the server or from a sent application runs as an ApplyTimer posted on
 * this view every second. While it runs, the apply button is greyed and given an empty listener,
 * and the timer restores both when it reaches zero.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.TypeFaceInstances
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView

/**
 * function is called after the host's random match request succeeds. setAcceptPk receives the
 * accept-invite toggle state after loading and after each successful settings update.
 */
class PkRankView(context: Context,val function:()->Unit,val setAcceptPk:(Boolean)->Unit) : LinearLayout(context),View.OnClickListener {

    /**
     * The pending countdown runnable. It is removed before a new one is posted in onClick and on
     * detach, and the timer clears it itself when finished.
     */
    var applyTimer:ApplyTimer?=null

    // Must be set up before init, which already loads data through it
    private val roomApi by lazy {
        RoomApi()
    }

    /**
     * initView runs before getData, so a non-host first sees the apply label, which the response
     * may then replace with the cooldown label.
     */
    init {
        inflate(context,R.layout.view_pk_rank,this)
        initView()
        setOnViewClick()
        getData()
        findViewById<FilletTextView>(R.id.rank_ranking).typeface = TypeFaceInstances.getInstances().getTypeface(3)
        findViewById<FilletTextView>(R.id.win_streak).typeface = TypeFaceInstances.getInstances().getTypeface(3)
        findViewById<FilletTextView>(R.id.win_rate).typeface = TypeFaceInstances.getInstances().getTypeface(3)
    }


    fun initView(){
        // Viewers who are not the host lose the accept-invite row, and the shared button becomes
        // an apply-to-host button.
        if(!(RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()){
            findViewById<LinearLayout>(R.id.ll_accepte_invite).visibility = View.GONE
            findViewById<FilletTextView>(R.id.tv_cancel).text = this.resources.getString(R.string.Apply_to_host)
        }
    }



    fun getData(){
        RoomInstance.getInstance().roomId?.let {
            roomApi.pkRankInfo(it).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                // accept_pk 0 means accepting and maps to the selected state, the same encoding
                // updateOkSetting sends back.
                findViewById<ImageView>(R.id.im_accept_invite).isSelected = (it.accept_pk == 0)
                setAcceptPk(findViewById<ImageView>(R.id.im_accept_invite).isSelected)
                if(it.season!=null){
                    findViewById<FrameLayout>(R.id.rank_banner).visibility = View.VISIBLE
                    it.season?.let {season->
                        findViewById<WebImageView>(R.id.pk_rank_bg).setImageURI(season.bg_url)
                        findViewById<FilletTextView>(R.id.pk_season).text = season.title_info
                        findViewById<FilletTextView>(R.id.banner_title).text = season.title
                        findViewById<FilletTextView>(R.id.banner_time).text = (season.start_time+" - "+season.end_time)
                    }
                }else{
                    findViewById<FrameLayout>(R.id.rank_banner).visibility = View.GONE
                }
                it.level_info?.let {
                    findViewById<WebImageView>(R.id.rank_icon).setImageURI(it.level_icon)
                    // An empty pk_level is shown as "-".
                    findViewById<FilletTextView>(R.id.rank_name).text =resources.getString(R.string.rank_level,if(it.pk_level!="") it.pk_level else "-")
                    findViewById<FilletTextView>(R.id.rank_ex).text = resources.getString(R.string.Points)+": "+it.pk_score +"/"+it.top_score

                    // Fraction of the level's points reached, used as the progress bar width
                    val  ex = it.pk_score?.toFloat()?.div(it.top_score?.toFloat() ?: 1f)
                    if(ex!=null){
                        var params = findViewById<FilletTextView>(R.id.rank_cur_ex).layoutParams as ConstraintLayout.LayoutParams
                        params.matchConstraintPercentWidth =  ex
                        findViewById<FilletTextView>(R.id.rank_cur_ex).layoutParams = params
                        findViewById<FilletTextView>(R.id.rank_cur_ex).filletViewModel.setFillColor(ColorUtils.parseColor(it.score_color,resources.getColor(R.color.live_black)))
                    }
                    // Unranked (0) or large ranks collapse to "999+", so 1500 shows "999+" while
                    // 42 shows "42".
                    val rank = it.pk_rank?.toInt()?:0
                    findViewById<FilletTextView>(R.id.rank_ranking).text = if(rank ==0 ||rank>999) "999+" else it.pk_rank.toString()
                    findViewById<FilletTextView>(R.id.win_streak).text = it.winning_streak.toString()
                    findViewById<FilletTextView>(R.id.win_rate).text = "${it.win_rate}%"
                }
                // Only non-hosts with a positive server cooldown get the countdown label and a
                // greyed, inert button. The first tick comes one second later.
                if(it.apply_count_down!=null && it.apply_count_down!! >0){
                    if(!(RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()){
                        findViewById<FilletTextView>(R.id.tv_cancel).text =
                            resources.getString(R.string.Apply_rank_pk) + " (${it.apply_count_down}s)"
                        applyTimer = ApplyTimer(it.apply_count_down!!)
                        postDelayed(
                            applyTimer,
                            1000
                        )
                        findViewById<FilletTextView>(R.id.tv_cancel).filletViewModel.setFillColor(
                            ColorUtils.parseColor("#D0D0D0")
                        )
                        // Button does nothing while the cooldown runs
                        findViewById<FilletTextView>(R.id.tv_cancel).setOnClickListener {
                        }
                    }
                }
                // Only an explicit false locks the panel; a null pk_enable shows the info block.
                if (it.pk_enable == false) {
                    findViewById<LinearLayout>(R.id.pk_info).visibility = View.GONE
                    findViewById<TextView>(R.id.lock_view).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.lock_view).text = it.pk_desc
                }else{
                    findViewById<LinearLayout>(R.id.pk_info).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.lock_view).visibility = View.GONE
                }
            })
        }
    }


    fun setOnViewClick(){
        findViewById<FilletTextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.im_accept_invite).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.rank_ranking_link).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.win_streak_link).setOnClickListener(this)
        findViewById<WebImageView>(R.id.pk_rank_bg).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        if(v == findViewById<FilletTextView>(R.id.tv_cancel)){
            // The request is sent only when FastClickUtils.isFastClick() returns true.
            if(FastClickUtils.isFastClick()){
                if((RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()){
                    // On success the host's request logs the event, stops any countdown and hands
                    // control back through function.
                    roomApi.startRandomPk(RoomInstance.getInstance().roomId,0,1)
                        .mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                            liveEvent(context,"click","qualifying_match", hashMapOf("status" to "open"))
                            removeCallbacks(applyTimer)
                            function()
                        })
                }else{
                    // The application goes to the room's host. On success the button is greyed and
                    // disabled again and a new countdown starts from the response.
                    roomApi.requestPK(RoomInstance.getInstance().roomId,RoomInstance.getInstance().fangzhuId())
                        .mainThread().compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                            ToastUtil.showLENGTH_SHORT(R.string.Send_successed)
                            findViewById<FilletTextView>(R.id.tv_cancel).filletViewModel.setFillColor(
                                ColorUtils.parseColor("#D0D0D0")
                            )
                            removeCallbacks(applyTimer)
                            // If the response has no apply_count_down this becomes 0, so the first
                            // tick after one second immediately restores the button.
                            applyTimer = ApplyTimer(it.apply_count_down?.toInt()?:0)
                            postDelayed(
                                applyTimer,
                                1000
                            )
                            findViewById<FilletTextView>(R.id.tv_cancel).setOnClickListener {
                            }
                            liveEvent(context,"click","apply_button",hashMapOf("mid" to HiyaBase.mid))
                        })
                }
            }
        }else if(v ==findViewById<ImageView>(R.id.im_accept_invite)){
            // The toggle flips before the request. doOnError flips it back on failure, and
            // setAcceptPk is only told after success.
            findViewById<ImageView>(R.id.im_accept_invite).isSelected = !findViewById<ImageView>(R.id.im_accept_invite).isSelected
            liveEvent(context,"click","accept_all_invitation",hashMapOf("status" to if(findViewById<ImageView>(R.id.im_accept_invite).isSelected) "open" else "close"))

            val selected = findViewById<ImageView>(R.id.im_accept_invite).isSelected
            // selected sends 0 and unselected sends 1, matching how accept_pk is read in getData.
            roomApi.updateOkSetting(if(selected)0L else 1L).mainThread().doOnError {
                findViewById<ImageView>(R.id.im_accept_invite).isSelected = !selected
            }.compose(RxLifecycleUtil.bindUntilEvent(context)).progressSubscribe({
                setAcceptPk( findViewById<ImageView>(R.id.im_accept_invite).isSelected)
            })
        }else if(v ==findViewById<LinearLayout>(R.id.rank_ranking_link)){
            // web_url_config may be null, in which case a null url is passed to openActivityByUrl.
            LiveConfig.liveConfig.web_url_config.let {
                HiyaBase.openActivityByUrl(context,it?.season_room_pk_url)
            }
        }else if(v ==findViewById<LinearLayout>(R.id.win_streak_link)){
            LiveConfig.liveConfig.web_url_config.let {
                HiyaBase.openActivityByUrl(context,it?.season_winning_streak_url)
            }
        }else if(v ==findViewById<WebImageView>(R.id.pk_rank_bg)){
            LiveConfig.liveConfig.web_url_config.let {
                HiyaBase.openActivityByUrl(context,it?.season_rule_url)
            }
            liveEvent(context,"click","qualifying_banner", hashMapOf())

        }
    }


    /**
     * Removing the pending runnable stops further ticks from touching this view after it leaves
     * the window.
     */
    override fun onDetachedFromWindow() {
        removeCallbacks(applyTimer)
        applyTimer = null
        super.onDetachedFromWindow()
    }

    // Counts the apply cooldown down once a second, then re-enables the apply button
    inner class ApplyTimer(var time:Int):Runnable{

        /**
         * Each tick decrements, updates the label and reposts itself. Starting from 3, the ticks
         * show 2, 1 and 0, and the fourth tick restores the button, four seconds after the start.
         */
        override fun run() {
            if(time>0){
                time -=1
                findViewById<FilletTextView>(R.id.tv_cancel).text =
                    resources.getString(R.string.Apply_rank_pk) + " (${time}s)"
                postDelayed(
                    this,
                    1000
                )
            }else{
                // At zero the timer drops any remaining posting of itself, clears the field, and
                // restores the purple fill, the real click listener and the apply label.
                removeCallbacks(this)
                applyTimer = null
                findViewById<FilletTextView>(R.id.tv_cancel).filletViewModel.setFillColor(
                    ColorUtils.parseColor("#9226FE")
                )
                findViewById<FilletTextView>(R.id.tv_cancel).setOnClickListener(this@PkRankView)
                findViewById<FilletTextView>(R.id.tv_cancel).setText(R.string.Apply_to_host)
            }
        }
    }
}
