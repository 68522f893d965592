/*
 * A centred sheet that sells image-sending time from two entries in
 * guizuConfigDataJson.send_img_goods (indexes 0 and 1), or links to the aristocracy page. The init
 * block fills the labels and colours, builds a price line with a coin icon, and logs a show event.
 * All clicks go to one onClick handler. It either switches between the first panel
 * (ll_first_select) and the option panel (cl_select_show, with iv_back), or passes the chosen
 * goods id to buyImg. buyImg calls the room API and, depending on the response status, dismisses
 * the sheet or opens the wallet.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.GuizuConfigDataJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletLabelLinearLayout
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView

class LiveBuyImgSheet(
    activity: Activity,
    val guizuConfigDataJson: GuizuConfigDataJson,
) : BaseCenterSheet(activity),
    View.OnClickListener {

    /**
     * Created the first time buyImg runs, then reused for later purchases from this sheet.
     */
    val roomApi by lazy { RoomApi() }

    init {
        // Closing by cancel is turned off, so in this code only iv_close and a status-0 purchase
        // call dismiss.
        setCancelable(false)

        // The first goods entry must exist here, because of the !! operator. A day of 1 uses the
        // singular string. Any other value, for example 7, goes into the days format as "7".
        if (guizuConfigDataJson.send_img_goods!![0].day != 1) {
            findViewById<FakeBoldTextView>(R.id.tv_day1_time).text =
                mActivity.getString(R.string.days, guizuConfigDataJson.send_img_goods?.get(0)?.day.toString())
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_day1_time).text = mActivity.getString(R.string.One_day)
        }
        // The second option always uses the plural days format, whatever its day count.
        findViewById<FakeBoldTextView>(R.id.tv_opne_lock_daya30).text =
            mActivity.getString(R.string.days, guizuConfigDataJson.send_img_goods?.get(1)?.day.toString())
        findViewById<FakeBoldTextView>(R.id.tv_opne_lock_daya1_price).text =
            guizuConfigDataJson.send_img_goods?.get(0)?.price.toString()
        findViewById<FakeBoldTextView>(R.id.tv_opne_lock_daya30_price).text =
            guizuConfigDataJson.send_img_goods?.get(1)?.price.toString()
        findViewById<FilletTextView>(R.id.tv_open_lock_buy1).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_open_lock_buy2).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_become_ari).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.tv_buy).setOnClickListener(this)
        findViewById<RtlImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)

        // Gives the sheet background a three-colour gradient; fl_free and tv_free below get their
        // own colour sets the same way.
        findViewById<FilletLabelLinearLayout>(R.id.layout_sheet_dialog).filletViewModel.run {
            setColors(
                intArrayOf(
                    ColorUtils.parseColor("#DCDDFF"),
                    ColorUtils.parseColor("#FFFFFF"),
                    ColorUtils.parseColor("#C6D5FF")
                )
            )
        }
        findViewById<FilletLabelLayout>(R.id.fl_free).filletViewModel.run {
            setColors(
                intArrayOf(
                    ColorUtils.parseColor("#FFD706"),
                    ColorUtils.parseColor("#FFFAED"),
                    ColorUtils.parseColor("#FFC700")
                )
            )
        }
        findViewById<FilletLabelTextView>(R.id.tv_free).filletViewModel.run {
            setColors(
                intArrayOf(
                    ColorUtils.parseColor("#FF8C04"),
                    ColorUtils.parseColor("#FF0000"),
                    ColorUtils.parseColor("#FF8605")
                )
            )
        }

        // Puts the gold coin icon on the blank just before ")"
        SpannableString("(${guizuConfigDataJson.send_img_goods!![0].price} )/${mActivity.getString(R.string.One_day)}").let {
            // For example, a price of 100 gives "(100 )/<one day>". The ")" is at index 5, so
            // index 4 is the blank, and the span over 4 to 5 draws the coin in its place.
            val index = it.indexOf(")") - 1
            // Loads the coin from the drawable resource URI and draws it in a 16dp square, scaled
            // by 0.9, with the mode values given here.
            UrlImageSpan(
                "res:///" + R.drawable.ic_gold,
                480,
                R.drawable.ic_gold
            ).scaleMode(
                11
            )
                .fontMetricScaleMode(
                    21
                )
                .scaleImg(0.9f).apply { imgSize(UIUtils.dpToPx(16f), UIUtils.dpToPx(16f)) }
                .let { span ->
                    it.setSpan(
                        span,
                        index, index + 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }
            findViewById<FilletTextView>(R.id.tv_buy_mes).text = it
        }

        // Logged once each time the sheet is built, before any click.
        mActivity.liveEvent(
            "hiya_show",
            "picture_popup"
        )

        // Looks up the name in ari_name by the level set in ari_config.img_dmk, and puts it into
        // the free-picture detail text.
        findViewById<TextView>(R.id.tv_detail).text =
            resources.getString(
                R.string.Hiya_noble_send_picture_free, LiveConfig.liveConfig.ari_name?.get(
                    LiveConfig.liveConfig.ari_config?.img_dmk?.level
                )
            )
    }

    override fun getLayoutResId() = R.layout.sheet_live_buy_img

    /**
     * Work goes on only when FastClickUtils.isFastClick() returns true. The clicked view is then
     * matched by identity against views that are looked up again on each click.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<FilletTextView>(R.id.tv_open_lock_buy1)) {
                // A missing entry or id sends 0 to buyImg. The analytics map stores the option's
                // price under the key "type".
                buyImg(guizuConfigDataJson.send_img_goods?.get(0)?.id ?: 0).also {
                    mActivity.liveEvent(
                        "click_buy_btn",
                        "picture_popup",
                        hashMapOf("type" to guizuConfigDataJson.send_img_goods?.get(0)?.price)
                    )
                }
            } else if (v == findViewById<FilletTextView>(R.id.tv_open_lock_buy2)) {
                buyImg(guizuConfigDataJson.send_img_goods?.get(1)?.id ?: 0).also {
                    mActivity.liveEvent(
                        "click_buy_btn",
                        "picture_popup",
                        hashMapOf("type" to guizuConfigDataJson.send_img_goods?.get(1)?.price)
                    )
                }
            } else if (v == findViewById<FilletTextView>(R.id.tv_become_ari)) {
                // Opens the aristocracy URL from the live config, with "picture_pop" as the source
                // tag.
                HiyaBase.openGuizu(
                    context,
                    LiveConfig.liveConfig.web_url_config?.aristocracy_url,
                    "picture_pop"
                )
            } else if (v == findViewById<FilletLinearLayout>(R.id.tv_buy)) {
                // Moves to the option panel. INVISIBLE keeps the hidden panel's space, so the
                // sheet's size stays the same. The iv_back branch undoes these three changes.
                findViewById<RtlImageView>(R.id.iv_back).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_first_select).visibility = View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.cl_select_show).visibility =
                    View.VISIBLE
            } else if (v == findViewById<RtlImageView>(R.id.iv_back)) {
                findViewById<RtlImageView>(R.id.iv_back).visibility = View.INVISIBLE
                findViewById<LinearLayout>(R.id.ll_first_select).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_select_show).visibility = View.INVISIBLE
            } else if (v == findViewById<ImageView>(R.id.iv_close)) {
                dismiss()
            }
        }
    }

    /**
     * Sends a purchase request for the given goods id. The sheet reacts only to statuses 0 and 1.
     * Any other status, or a null result, leaves it unchanged.
     */
    fun buyImg(id: Int) {
        // bindToLifecycle ties the request to the sheet's lifecycle, and mainThread delivers the
        // result on the main thread, where the toasts and the dismiss run.
        roomApi.liveBuyImg(id).compose(bindToLifecycle()).mainThread().progressSubscribe(
            {
                // Status 0 counts as a successful purchase, so the sheet closes after the toast.
                if (it != null && it.status == 0) {
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.Successful_purchase)

                    dismiss()
                } else if (it != null && it.status == 1) {
                    ToastUtil.showLENGTH_LONG_CENTER(mActivity.getString(R.string.Insufficient_balance))

                    HiyaBase.openWallet(context!!, "buy_picture", it.recharge_num)
                }
            }, context
        )
    }
}
