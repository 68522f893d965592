/*
 * Shows a lucky-gift top banner with a looping background animation, a scrolling marquee of recent
 * lucky-gift wins, the jackpot prize pool and a jackpot countdown. Construction inflates the
 * layout, builds eight digit slots and requests the marquee data once. Callers then feed it
 * through setData, which stores the countdown model, draws the pool the first time and restarts a
 * one-second timer. refreshData can later refetch and redraw the pool. The timer runnable, setTime
 * and setVisibility share liveUserJson.jp_countdown and the posted runnable, and hiding the view
 * is what stops the ticking.
 */
package com.global.live.ui.gift.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.drake.spannable.addSpan
import com.drake.spannable.replaceSpan
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.thanZero
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftLuckyMarqueeJson
import com.global.base.json.live.GiftUserJson
import com.global.base.span.ColorSpan
import com.global.base.span.GlideImageSpan
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.live.api.live.RoomLiveApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.NumberUtils
import com.global.live.widget.MarqueeTextView
import com.global.live.widget.pag.MyPAGView
import org.libpag.PAGFile
import org.libpag.PAGImageView

/**
 * 幸运礼物顶部Banner
 */
class LuckyGiftLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val roomLiveApi by lazy { RoomLiveApi() }

    /**
     * Eight digit slots, created once in init and added to ll_num_container in the same order;
     * both pool renderers walk them by index.
     */
    val numViews = ArrayList<PAGImageView>()
    var mGiftJSON: com.global.base.json.live.GiftJson? = null
    var liveUserJson: com.global.base.json.live.GiftUserJson? = null

    /**
     * Digit animations indexed by the digit value itself, so position 0 must hold the asset for 0
     * through position 9 for 9; any digit passed in must be 0..9.
     */
    val numAnim = ArrayList<String>().apply {
        add("anim/num/num00_bmp.pag")
        add("anim/num/num01_bmp.pag")
        add("anim/num/num02_bmp.pag")
        add("anim/num/num03_bmp.pag")
        add("anim/num/num04_bmp.pag")
        add("anim/num/num05_bmp.pag")
        add("anim/num/num06_bmp.pag")
        add("anim/num/num07_bmp.pag")
        add("anim/num/num08_bmp.pag")
        add("anim/num/num09_bmp.pag")
    }

    init {
        inflate(context, R.layout.layout_lucky_gift_top_banner, this)
        //初始化背景动画
        findViewById<MyPAGView>(R.id.pag_background).apply {
            // Repeat count -1 makes the background loop until the view is torn down.
            setScaleMode(1)
            setRepeatCount(-1)
            composition = PAGFile.Load(context.assets, "anim/anim_lucky_gift_bg.pag")
            play()
        }

        // Clicking opens the jump_url of the last gift passed to setData; nothing happens before
        // setData or when that gift has no URL.
        setOnClickListener {
            mGiftJSON?.jump_url?.let {
                HiyaBase.openActivityByUrl(context , it)
            }

        }

        if (Language2Util.isRtl()) {
            findViewById<MyPAGView>(R.id.pag_background).rotationY = 180f
        }
        // Exactly eight slots, enough for every pool below the 99999999 cutoff used when drawing
        // digits.
        for (i in 0..<8) {
            val pagImageView = PAGImageView(context)
            val layoutParams =
                LinearLayout.LayoutParams(
                    UIUtils.dpToPx(8f),
                    UIUtils.dpToPx(26f)
                )
            numViews.add(pagImageView)
            findViewById<LinearLayout>(R.id.ll_num_container).addView(pagImageView, layoutParams)
        }

        // Only the marquee is fetched here; the pool and countdown wait for setData.
        requestData()
    }

    // 每秒递减倒计时并刷新显示
    val runnable = object : Runnable {
        // Ticks once a second and re-posts itself, so it keeps running until removeCallbacks is
        // called in setVisibility(GONE) or in setData. A null countdown is treated as 1 and drops
        // to 0; a value already at 0 would go to -1 and is clamped back to 0.
        override fun run() {
            liveUserJson?.let {
                it.jp_countdown = (liveUserJson?.jp_countdown ?: 1) - 1
            }
            if ((liveUserJson?.jp_countdown?:0) < 0) {
                liveUserJson?.jp_countdown = 0
            }
            setTime()
            postDelayed(this, 1000)
        }
    }

    var isRefresh = false
    /**
     * Setting isRefresh permanently stops setData from drawing the pool, so once this runs only
     * refreshData updates the digits. Errors from the request are ignored and leave the display
     * unchanged.
     */
    fun refreshData(data: com.global.base.json.live.GiftUserJson) {
        isRefresh = true
        roomLiveApi.giftList(data.member?.id, RoomInstance.getInstance().roomId).mainThread()
            .subscribe({
                // A missing response or pool counts as 0.
                val prizePool: Long = it?.jp_prize_pool?:0
                // Pools below 99999999 have at most eight digits and use the animated slots;
                // larger pools fall back to the text from NumberUtils.getOneStepStr.
                if (prizePool < 99999999) {
                    val list = numViews
                    findViewById<LinearLayout>(R.id.ll_num_container).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_luck_coin).visibility = GONE
                    var isShowing = false
                    for ((index, numView) in list.withIndex()) {
                        val currentNum = NumberUtils.getDigitAtIndex(prizePool, index)

                        // Zeros are hidden only until the first non-zero digit. For example, if
                        // the first three slots get 0, 0, 0 and the fourth gets 5, those three
                        // stay GONE and every slot from the fourth on is shown, zeros included.
                        if (currentNum == 0 && !isShowing) {
                            numView.visibility = GONE
                            continue
                        } else {
                            numView.visibility = VISIBLE
                            isShowing = true
                        }

                        val numInName = numAnim[currentNum]
                        numView.setRepeatCount(1)
                        numView.composition = PAGFile.Load(context.assets, numInName)
                        numView.play()
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ll_num_container).visibility = GONE
                    findViewById<TextView>(R.id.tv_luck_coin).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_luck_coin).text = NumberUtils.getOneStepStr(prizePool.toLong())
                }



            }, {}
            )
    }

    /**
     * Hiding is applied 10 ms later through delayVisibility. If another value is set within that
     * window, the delayed call applies the newest value, so the last request wins. The countdown
     * stops at once.
     */
    override fun setVisibility(visibility: Int) {
        delayVisibility = visibility
        if (visibility == GONE) {
            postDelayed({
                super@LuckyGiftLayout.setVisibility(delayVisibility)
            }, 10)
            removeCallbacks(runnable)  // 取消计时
        } else {
            super.setVisibility(visibility)
        }
    }

    var delayVisibility = 0
    private fun requestData(){
        roomLiveApi.getNewLuckyMarquee().mainThread().progressSubscribe{
            setMarqueeData(it)
        }
    }

    /**
     * Each list entry fills the template and is appended with two spaces between entries. A null
     * json or list leaves the current text untouched, and any exception is only printed.
     */
    private fun setMarqueeData(json: GiftLuckyMarqueeJson?) {
        try {
            // The tokens are passed as format arguments, so the localized template ends up
            // containing literal [name], [icon], [count] and [times] for the span replacements.
            val args = arrayOf("[name]", "[icon]", "[count]", "[times]")
            val template = context.getString(
                R.string.luckygift_podcast_messages,
                *args
            )

            json?.let {
                json.list?.let { list ->
                    var charSequence: CharSequence = "".addSpan("")
                    for (item in list) {
                        val name = item.name ?: ""
                        val icon = item.gift_icon ?: ""
                        val gift_cnt = item.gift_cnt?.toString() ?: ""
                        val msg_score = item.score?.toString() ?: ""
                        charSequence = charSequence.addSpan(template)
                            .replaceSpan("[name]") { span ->
                                name.replaceSpan(name) { ColorSpan("#FFDA36") }
                            }
                            .replaceSpan("[icon]") { span ->
                                GlideImageSpan(findViewById<MarqueeTextView>(R.id.tv_message), icon)
                                    .setAlign(GlideImageSpan.Align.CENTER)
                                    .setRequestOption(RequestOptions.circleCropTransform())
                                    .setDrawableSize(UIUtils.dpToPx(14f))
                            }
                            .replaceSpan("[count]") { span ->
                                gift_cnt.replaceSpan(gift_cnt) {
                                    ColorSpan(
                                        "#FFDA36"
                                    )
                                }
                            }
                            .replaceSpan("[times]") { span ->
                                msg_score.replaceSpan(msg_score) {
                                    ColorSpan(
                                        "#FFDA36"
                                    )
                                }
                            }
                            .addSpan("  ")
                    }
                    findViewById<MarqueeTextView>(R.id.tv_message).text = charSequence
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setBackGroundData(giftUserJson: GiftUserJson?) {
        // A non-empty custom background URL takes priority; otherwise the bundled default title
        // image is used.
        if(!giftUserJson?.lucky_gift_background.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv_title).glideLoad(giftUserJson?.lucky_gift_background)
            return
        }

        findViewById<ImageView>(R.id.iv_title).setImageResource(R.drawable.ic_lucky_gift_title_en)
    }


     /**
      * The countdown model is always replaced, while visibility, the gift image and the click
      * target change only when giftJSON is non-null.
      */
     fun setData(giftJSON: com.global.base.json.live.GiftJson?, json: com.global.base.json.live.GiftUserJson) {
        liveUserJson = json
        giftJSON?.let { giftJSON ->
            this.visibility = VISIBLE
            giftJSON.url?.let { findViewById<ImageView>(R.id.iv_gift).glideLoad(it) }
            this@LuckyGiftLayout.mGiftJSON = giftJSON
        }
        // The pool is drawn from this json only on the first call, and only if refreshData has
        // never run. It uses the same digit and text rules as refreshData.
        if(isFirstShow && !isRefresh) {
            val prizePool = liveUserJson?.jp_prize_pool?:0
            if (prizePool < 99999999) {
                    val list = numViews
                    var isShowing = false
                    findViewById<LinearLayout>(R.id.ll_num_container).visibility = VISIBLE
                    findViewById<TextView>(R.id.tv_luck_coin).visibility = GONE
                    for ((index, numView) in list.withIndex()) {
                        val currentNum = NumberUtils.getDigitAtIndex(prizePool, index)
                        if (currentNum == 0 && !isShowing) {
                            numView.visibility = GONE
                            continue
                        } else {
                            numView.visibility = VISIBLE
                            isShowing = true
                        }

                        val numInName = numAnim[currentNum]
                        numView.setRepeatCount(1)
                        numView.composition = PAGFile.Load(context.assets, numInName)
                        numView.play()
                    }
                    findViewById<LinearLayout>(R.id.ll_num_container).requestLayout()
                } else {
                findViewById<LinearLayout>(R.id.ll_num_container).visibility = GONE
                findViewById<TextView>(R.id.tv_luck_coin).visibility = VISIBLE
                findViewById<TextView>(R.id.tv_luck_coin).text = NumberUtils.getOneStepStr(prizePool.toLong())
                }

            isFirstShow = false
        }

        // This shows the new countdown at once. Removing the runnable before posting it keeps
        // repeated setData calls from stacking timers that would count down several times a
        // second.
        setTime()
        removeCallbacks(runnable)  // 取消计时
        postDelayed(runnable, 1000)
    }

    /**
     * Cleared after the first pool render in setData.
     */
    var isFirstShow = true

    fun setTime() {
        // Negative countdowns display as 0. The title reads "Super Jackpot" while the countdown is
        // above zero and "Jackpot is open" once it reaches zero or is null.
        if((liveUserJson?.jp_countdown ?: 0)< 0) {
            liveUserJson?.jp_countdown = 0
        }
        findViewById<TextView>(R.id.tv_luck_time).text = NumberUtils.getCountdownString3(liveUserJson?.jp_countdown?:0)
        if(thanZero(liveUserJson?.jp_countdown)) {
            findViewById<TextView>(R.id.tv_luck_title).text = "Super Jackpot"
        } else {
            findViewById<TextView>(R.id.tv_luck_title).text = "Jackpot is open"

        }
    }

}
