/*
 * Shows a bottom sheet offering a paid room lock for 1 or 30 days, with coin prices read from the
 * live config's room_lock object and a coloured lead-in phrase that opens an aristocracy page. The
 * init block fills the views, wires the click listeners and logs a show event tagged with from.
 * Clicks go through FastClickUtils before buying or opening the page. roomBuyLock logs a click
 * event, then calls RoomApi. On the main thread, status 0 shows a toast, dismisses the sheet and
 * refreshes room details when hosted in LiveSetActivity, while status 1 shows a low-balance toast
 * and opens the wallet with recharge_num.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.activity.LiveSetActivity
import com.global.live.utils.LiveConfig
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import kotlinx.android.synthetic.main.sheet_live_open_lock.*

import org.json.JSONObject

class LiveOpenLockSheet(activity: Activity, val from: Int) : BaseBottomSheet(activity), View.OnClickListener {
    val roomApi: RoomApi by lazy { RoomApi() }

    init {
        tv_open_lock_desc.visibility = View.VISIBLE
        val string: String =
            activity.getString(R.string.enjoy_color_nickname_colorized_message_room_lock_and_other_super_privileges)
        val open_aristocrats: String = activity.getString(R.string.Open_aristocrats)
        var ss = SpannableString("$open_aristocrats $string")
        // The span covers only the leading Open_aristocrats text. For a 10-character title it
        // spans indexes 0 to 10, leaving the space and the message after it uncoloured.
        ss.setSpan(ColorSpan(ColorUtils.parseColor("#ECB95F")), 0, open_aristocrats.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        tv_open_lock_desc.paint.setFakeBoldText(true)
        tv_open_lock_desc.text = ss
        tv_opne_lock_daya30.text = mActivity.getString(R.string.days, "30")
        val room_lock: JSONObject? = LiveConfig.getLiveConfig().room_lock
        // Without a room_lock config the price labels keep their layout text. A missing day1 or
        // day30 key yields a label of just a space plus the Coins string.
        if (room_lock != null) {
            tv_opne_lock_daya1_price.text = (room_lock.optString("day1", "") + " "
                    + mActivity.getString(R.string.Coins))
            tv_opne_lock_daya30_price.text = (room_lock.optString("day30", "") + " "
                    + mActivity.getString(R.string.Coins))
        }
        tv_open_lock_buy1.setOnClickListener(this)
        tv_open_lock_buy2.setOnClickListener(this)
        tv_open_lock_desc.setOnClickListener(this)
        var map: HashMap<String, Any> = HashMap<String, Any>()
        map.put("from", from)
        mActivity.liveEvent("hiya_show", "roomlock_popup", map)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_live_open_lock
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            // buy1 sends kind 0 and buy2 sends kind 1 to roomBuyLock.
            if (v == tv_open_lock_buy1) {
                roomBuyLock(0)
            } else if (v == tv_open_lock_buy2) {
                roomBuyLock(1)
            } else if (v == tv_open_lock_desc) {
                HiyaBase.openGuizu(
                    context,
                    LiveConfig.getLiveConfig().web_url_config?.aristocracy_url_level_3, "lockroom_card"
                )
                // Flags the settings screen with isRefresh after the aristocracy page is opened
                // from here.
                if (mActivity is LiveSetActivity) {
                    (mActivity as LiveSetActivity).isRefresh = true
                }
            }
        }
    }

    // kind 0 buys the 1-day lock, kind 1 the 30-day lock
    fun roomBuyLock(kind: Int) {
        var map: HashMap<String, Any> = HashMap<String, Any>()
        // The analytics type records days, so kind 0 logs 1 and kind 1 logs 30; any other kind
        // logs no type.
        if (kind == 0) {
            map.put("type", 1)
        } else if (kind == 1) {
            map.put("type", 30)
        }
        // from 1 logs page setting and from 2 logs chat; any other value omits page.
        if (from == 1) {
            map.put("page", "setting")
        } else if (from == 2) {
            map.put("page", "chat")
        }
        context.liveEvent("hiya_click", "roomlock", map)

        // A null result or a status other than 0 or 1 produces no toast and leaves the sheet open.
        roomApi.roomBuyLock(kind).compose(bindToLifecycle())
            .mainThread()
            .progressSubscribe({ data ->
                if (data != null && data.status == 0) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Successful_purchase)
                    dismiss()
                    if (mActivity is LiveSetActivity) {
                        RoomHeartManager.instance.refreshDetail()
                    }
                } else if (data != null && data.status == 1) {
                    ToastUtil.showLENGTH_LONG_CENTER(mActivity.getString(R.string.Insufficient_balance))
                    HiyaBase.openWallet(context!!, "buy_lock_room", data.recharge_num)
                }
            }, context)
    }

    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            // Opens the page only when FastClickUtils.isFastClick returns true, the same gate
            // onClick uses.
            if (FastClickUtils.isFastClick()) {
                HiyaBase.openActivityByUrl(
                    context!!,
                    LiveConfig.getLiveConfig().web_url_config?.aristocracy_url_level_3
                )
            }
        }

        override fun updateDrawState(paint: TextPaint) {
            super.updateDrawState(paint)
            // Drops the default link underline and applies this span's own colour instead of the
            // link colour.
            paint.isUnderlineText = false
            paint.color = color
        }
    }
}
