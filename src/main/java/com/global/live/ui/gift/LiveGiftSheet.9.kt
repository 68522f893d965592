package com.global.live.ui.gift

import android.animation.ObjectAnimator
import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftLevelResult
import com.global.base.json.live.SendGiftResult
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.width.LiveGiftView
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.sheet.BottomWrapSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.json.JSONObject

class LiveGiftSheet : BottomWrapSheet, View.OnClickListener {

    private val tabListData = ArrayList<GiftDataJson>()
    private val from: String?

    private var jsonGift: JSONObject? = null

    private var curCount = 0

    var backPackLayout: GiftListLayout? = null

    /** PK 礼物 红蓝mic 全局 */
    private var curMicType = 0

    var liveGiftBatterSheet: LiveGiftBatterSheet? = null

    var hideTvSendAnimator: ObjectAnimator? = null
    private val liveGiftScope: CoroutineScope

    fun resetPkSelect() {
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_all).setBackgroundResource(0)
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_red).setBackgroundResource(0)
        findViewById<FakeBoldTextView>(R.id.tv_pk_mic_blue).setBackgroundResource(0)

        // 0 is all mics, 1 is red, 2 is blue. Any other value leaves no tab highlighted.
        when (curMicType) {
            0 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_all).setBackgroundResource(R.drawable.bg_pk_mic_select)
            1 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_red).setBackgroundResource(R.drawable.bg_pk_mic_select)
            2 -> findViewById<FakeBoldTextView>(R.id.tv_pk_mic_blue).setBackgroundResource(R.drawable.bg_pk_mic_select)
        }
    }

    /**
     * 设置大数目选中
     * @param count Int
     */
    fun setCount(count: Int) {
        curCount = count
        // The count is also written to RoomInstance so the value outlives this sheet.
        RoomInstance.getInstance().sendCount = curCount
        val childCount = findViewById<LinearLayout>(R.id.ll_cnt_container).childCount
        for (i in 0 until childCount) {
            val childAt = findViewById<LinearLayout>(R.id.ll_cnt_container).getChildAt(i)
            // Each count child carries its count as an Int tag. The chosen one is highlighted and
            // the rest are reset.
            if (childAt.tag == count) {
                childAt.setBackgroundResource(R.drawable.bg_radius25_white)
                childAt.findViewById<TextView>(R.id.tv_cnt)
                    .setTextColor(resources.getColor(R.color.CT_1))
            } else {
                childAt.setBackgroundResource(0)
                childAt.findViewById<TextView>(R.id.tv_cnt)
                    .setTextColor(resources.getColor(R.color.live_white_50))
            }
        }
    }

    fun showTvSend() {
        //如消失动画还在并且根本没消失那么取消
        hideTvSendAnimator?.cancel()

        // Alpha is reset directly, because a cancelled fade leaves it wherever it stopped.
        findViewById<FrameLayout>(R.id.ll_send).alpha = 1f
    }

    /**
     * 开启连送值，关闭自身
     * @param isHideGiftView Boolean
     * @param count Int
     */
    fun showGiftBatter(isHideGiftView: Boolean, count: Int = 1, result: SendGiftResult? = null) {
        // Only one combo sheet at a time. A sheet that is still showing blocks a new one, while a
        // dismissed or null one does not.
        if (liveGiftBatterSheet?.isDismiss == false) {
            return
        }

        // Stops a running fade so it cannot fight the alpha change below.
        hideTvSendAnimator?.cancel()

        // This branch closes the gift sheet and hands off to the combo sheet. Only this branch
        // passes the send result on.
        if (isHideGiftView) {
            dismiss()
            liveGiftBatterSheet =
                LiveGiftBatterSheet(context as Activity, jsonGift)
            liveGiftBatterSheet?.setGiftJson(curGift)
            liveGiftBatterSheet?.isGiftSheetDismiss = true
            liveGiftBatterSheet?.startCountdownAnim(count, true, result = result)
            if (getRootContentView(mActivity, false) != null) {
                liveGiftBatterSheet?.showOption(getRootContentView2(mActivity))
            } else {
                liveGiftBatterSheet?.showOption()
            }
            liveGiftBatterSheet?.setOnSendGiftSuccess { call ->
                refreshCoins(call.coins)
            }

            liveGiftBatterSheet?.curFrom = from ?: ""
        } else {
            // Fades the send button out over 500 ms while the combo sheet sits above this sheet.
            // The dismiss listener below brings it back through showTvSend.
            hideTvSendAnimator = ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.ll_send), "alpha", 1f, 0f).apply {
                duration = 500
                start()
            }


            liveGiftBatterSheet =
                LiveGiftBatterSheet(context as Activity, jsonGift)
            liveGiftBatterSheet?.setGiftJson(curGift)
            liveGiftBatterSheet?.isGiftSheetDismiss = false
            liveGiftBatterSheet?.startCountdownAnim(count, true)

            if (getRootContentView(mActivity, false) != null) {
                liveGiftBatterSheet?.showOption(getRootContentView2(mActivity))
            } else {
                liveGiftBatterSheet?.showOption()
            }
            liveGiftBatterSheet?.setOnSendGiftSuccess { call ->
                refreshCoins(call.coins)
            }

            liveGiftBatterSheet?.curFrom = from ?: ""

            liveGiftBatterSheet?.setOnSheetDismissListener(object :
                BaseParentSheet.OnSheetDismissListener {
                override fun startDismiss() {
                    showTvSend()

                }

                override fun dismiss() {
                    // Dropping the reference lets the next showGiftBatter call open a fresh combo
                    // sheet.
                    liveGiftBatterSheet = null
                    showTvSend()

                }

                override fun cancel() {
                }
            })
        }
    }

    /**
     * 监听礼物
     */
    interface OnSendGiftSuccess {
        fun onSendSuccess(gift: GiftJson, cnt: Int, content: String)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // curView lives in the companion and outlives this sheet, so it is cleared here along with
        // the scope's coroutines.
        liveGiftScope.cancel()
        curView = null

        // Saves the open page and the selected gift's index so the next sheet can restore them.
        // Page numbers below the gift-tab count index into gifts; anything from that count up is
        // treated as the backpack. So with 3 gift tabs, page 3 reads backPackLayout.
        RoomInstance.getInstance().clickPage = findViewById<ViewPager2>(R.id.viewpager_gift).currentItem
        val clickPage = RoomInstance.getInstance().clickPage
        val size = getLiveUserJson()?.gifts?.size ?: 0
        if (clickPage < size) {
            val page = getLiveUserJson()?.gifts?.get(RoomInstance.getInstance().clickPage)
            val data = page?.list
            // A gift matches only when both id and star_mid agree. If several entries match, the
            // last one's index wins.
            data?.forEachIndexed { index, json ->
                if (curGift?.id == json.id && curGift?.star_mid == json.star_mid) {
                    RoomInstance.getInstance().clickIndex = index
                }
            }
        } else {
            backPackLayout?.list?.forEachIndexed { index, json ->
                if (curGift?.id == json.backPackJson?.gift?.id && curGift?.star_mid == json.backPackJson?.gift?.star_mid) {
                    RoomInstance.getInstance().clickIndex = index
                }
            }
        }
    }

    inner class PannelAdapter : RecyclerView.Adapter<PannelAdapter.PanelHoler>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelHoler {
            val v = GiftListLayout(context)
            v.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (viewType == -1) {
                backPackLayout = v
            }
            return PanelHoler(v)
        }

        override fun onBindViewHolder(holder: PanelHoler, position: Int) {
            val data = tabListData[position]
            holder.bind(data)
        }

        override fun getItemCount(): Int {
            return tabListData.size
        }

        override fun getItemViewType(position: Int): Int {
            // The last tab is always the backpack page. Its view type of -1 lets
            // onCreateViewHolder keep a reference to that layout in backPackLayout.
            return if (position == tabListData.size - 1) -1
            else 1
        }

        inner class PanelHoler(val view: GiftListLayout) :
            RecyclerView.ViewHolder(view) {
            /**
             * 初始化
             */
            fun bind(data: GiftDataJson) {
                //星球礼物
                if (data.is_star_tab == true) {
                    view.setStarGift(true)
                }
                view.setData(data)
            }
        }
    }

    private fun selectLuckyStar(b: Boolean) {

    }

    private fun setLevelProgress(userExp: GiftLevelResult?) {

    }

    fun riseProgress(gift: GiftJson?) {

    }

    companion object {
        var curGift: GiftJson? = null
        var isBag = false
        var IS_SHOW = false
        var curView: LiveGiftView? = null
    }

    /**
     * Used only to recolour text. Clicks do nothing and the link underline is removed.
     */
    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {}
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }
}
