/*
 * A grab button that first counts down 3-2-1 and then offers a single Grab tap. setTime takes the
 * total window length (ticks) and the elapsed time (mills). In the first 3000 ms, runnable updates
 * the countdown each second and runnableNext switches to the Grab state at the 3000 ms mark.
 * Between 3000 ms and ticks-3000 it goes straight to Grab, with rush_time_view progress preset.
 * isStart lets only the first setTime call of a run configure the view, and the onFinishTick
 * callback hides the layout and clears isStart. Tapping Grab calls onGrab and then disables
 * further taps.
 */
package com.global.live.ui.live.width

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.global.base.ext.addClickScale
import com.global.base.ext.clearClickScale
import com.global.live.room.R
import kotlinx.android.synthetic.main.layout_rush_btn.view.*

class RushBtnLayout @JvmOverloads constructor(context: Context,
                                               attrs: AttributeSet?=null,
                                               defStyleAttr:Int = 0,
                                               val type: Int = 0
)
    : FrameLayout(context, attrs, defStyleAttr) {

    // Called on the first tap in the Grab state; later taps hit an empty listener.
    var onGrab: (()->Unit)? = null

    var curMills = 0L
    var curTick = 0L
    var curPercent = 0.0f
    var curTime = 0

    var isStart = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_rush_btn, this)
        setOnClickListener{ }
        rush_time_view.onFinishTick = {
            visibility = View.GONE
            isStart = false
        }
    }

    // Worked example with ticks=20000: mills=1500 gives curTime=1, shows "2", runs runnable after
    // 1000 ms and runnableNext after 1500 ms. mills=8000 gives curPercent=5000/14000≈0.357 and
    // shows Grab at once. mills=18000 is past 17000 and hides the layout.
    fun setTime(ticks: Long, mills:Long){
        curMills = mills
        when{
            // Past the window, both pending callbacks are cancelled and the layout is hidden,
            // whatever the value of isStart.
            mills>ticks -> {
                removeCallbacks(runnable)
                removeCallbacks(runnableNext)
                visibility = View.GONE
                return
            }
            // Negative elapsed time is clamped to 0, so the countdown starts at 3.
            mills<0 ->{
                curMills = 0
            }
        }


        if(!isStart){

            visibility = View.VISIBLE
            rush_time_view.visibility = View.INVISIBLE
            curTime = (curMills/1000).toInt()
            // curTick is the Grab phase length, which excludes the first and last 3000 ms;
            // curPercent is the elapsed fraction of that phase and is only used in the middle
            // branch.
            curTick = ticks-6000
            curPercent = ((curMills-3000).toFloat()/(ticks-6000).toFloat())
                rush_time_view.let{
                when{
                    curMills<=3000 ->{
                        tv_rush_text.textSize = 20.0f
                        tv_rush_text.text = (3-curTime).toString()
                        tv_rush_text.setBackgroundResource(R.drawable.ic_singer_top_singer2)
                        removeCallbacks(runnable)
                        removeCallbacks(runnableNext)
                        postDelayed(runnable,1000)
                        // Fires exactly when elapsed time reaches 3000 ms; taps are disabled
                        // during the countdown.
                        postDelayed(runnableNext, 3000 - curMills)
                        fl_rush_view.setOnClickListener {  }
                        fl_rush_view.clearClickScale()
                        isStart = true
                    }
                    curMills>3000 && curMills<ticks-3000 ->{
                        setRushAnim()
                        it.setTime(curTick, curPercent)
                        isStart = true
                    }
                    else ->{
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    fun setRushAnim(){
        rush_time_view.visibility = View.VISIBLE
        tv_rush_text.text = resources.getString(R.string.Grab)
        tv_rush_text.textSize = 14.0f
        tv_rush_text.setBackgroundResource(R.drawable.ic_singer_top_singer2)
        fl_rush_view.addClickScale()
        fl_rush_view.setOnClickListener {
            onGrab?.invoke()
            tv_rush_text.textSize = 14.0f
            tv_rush_text.text = resources.getString(R.string.Waiting_for_results)
            tv_rush_text.setBackgroundResource(R.drawable.bg_btn_grabed)
            fl_rush_view.setOnClickListener {  }
            fl_rush_view.clearClickScale()
        }
    }

    // Ends the countdown by switching to Grab, with progress starting from 0.
    val runnableNext = Runnable {
        setRushAnim()
        rush_time_view.setTime(curTick, 0.0f)
    }

    // Counts curTime up once per second and stops at 3; the switch to Grab is left to
    // runnableNext.
    val runnable  = object : Runnable{
        override fun run() {
            curTime = curTime.plus(1)
            if(curTime<3){
                tv_rush_text.text = (3-curTime).toString()
                removeCallbacks(this)
                postDelayed(this,1000)
            }else{
                removeCallbacks(this)
            }
        }
    }

    // Cancels both callbacks so neither one changes the views after the layout leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(runnable)
        removeCallbacks(runnableNext)
    }
}
