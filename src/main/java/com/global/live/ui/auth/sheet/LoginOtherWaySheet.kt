/*
 * Shows a non-cancelable centered sheet that offers the verification-code channels other than the
 * one already in use, built from the channel list in LiveConfig. During construction, setOtherWay
 * inflates one entry per shown channel into the fl_others FlowLayout. Tapping an entry calls
 * enterLogin with that entry's channel, which asks AccountApi.sendCode for a login code. On
 * success it opens LoginInputCodeActivity with the sheet's type, email, region and flagJson, then
 * dismisses; otherwise only the close icon closes the sheet.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.FlagJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.ui.auth.LoginInputCodeActivity
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.widget.FlowLayout
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class LoginOtherWaySheet(
    activity: Activity,
    var channel: Long? = 0, //（渠道，0:短信、1:电话、2:whatsApp）【选填】
    var type: Int = -1,
    var email: String? = null,
    var region: Int? = 0,//国家id
    var flagJson: FlagJson? = null
) : BaseCenterSheet(activity), View.OnClickListener {


    /**
     * Created on first use, which is the first enterLogin tap, so a sheet closed without choosing
     * a channel never builds it.
     */
    val accountApi: AccountApi by lazy { AccountApi() }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_login_other_way
    }

    init {
        // Made non-cancelable so that closing goes through the close icon or a successful code
        // request.
        setCancelable(false)
        // Runs during construction, after the constructor properties are set, so the channel
        // filter already sees the caller's channel.
        setOtherWay()
        findViewById<ImageView>(R.id.ic_sheet_close).setOnClickListener(this)
    }

    /**
     * An entry is added only when its is_show is true and its channel differs from the sheet's
     * current channel; channels other than 0, 1 and 2 are ignored, and a null list adds nothing.
     * For example, with entries 0 (shown), 1 (hidden) and 2 (shown) and channel 0, only the
     * WhatsApp entry is added, as the first item with no start margin.
     */
    fun setOtherWay() {
        val list = LiveConfig.getChannel()?.list
        // counts only the entries actually added to the layout
        var index = 0
        list?.forEach { channelJson ->
            when (channelJson.channel) {
                0L -> {
                    if (channelJson.is_show != true || channel == 0L) return@forEach
                    // Inflating against the FlowLayout without attaching gives the view layout
                    // params for the margin step below; the view is attached by addView at the end
                    // of the branch.
                    val view = LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_login_input,
                            findViewById<FlowLayout>(R.id.fl_others),
                            false
                        )
                    // Every item after the first one added gets a 52dp start margin to space it
                    // from the previous item.
                    if (index > 0) {
                        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.marginStart = UIUtils.dpToPx(52f)
                    }

                    view.setOnClickListener { enterLogin(0) }
                    val tvContent = view.findViewById<TextView>(R.id.tv_content)
                    val iv = view.findViewById<ImageView>(R.id.iv_icon)
                    tvContent.text = resources.getString(R.string.SMS)
                    iv.setImageResource(R.drawable.ic_telephone)

                    findViewById<FlowLayout>(R.id.fl_others).addView(view)
                    index++
                }
                // The phone and WhatsApp branches repeat the SMS branch with their own channel
                // value, label string and icon.
                1L -> {
                    if (channelJson.is_show != true || channel == 1L) return@forEach
                    val view = LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_login_input,
                            findViewById<FlowLayout>(R.id.fl_others),
                            false
                        )
                    if (index > 0) {
                        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.marginStart = UIUtils.dpToPx(52f)
                    }
                    view.setOnClickListener { enterLogin(1) }
                    val tvContent = view.findViewById<TextView>(R.id.tv_content)
                    val iv = view.findViewById<ImageView>(R.id.iv_icon)
                    tvContent.text = resources.getString(R.string.Phone)
                    iv.setImageResource(R.drawable.ic_phone)

                    findViewById<FlowLayout>(R.id.fl_others).addView(view)
                    index++
                }
                2L -> {
                    if (channelJson.is_show != true || channel == 2L) return@forEach
                    val view = LayoutInflater.from(context)
                        .inflate(
                            R.layout.item_login_input,
                            findViewById<FlowLayout>(R.id.fl_others),
                            false
                        )
                    if (index > 0) {
                        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                        layoutParams.marginStart = UIUtils.dpToPx(52f)
                    }
                    view.setOnClickListener { enterLogin(2) }
                    val tvContent = view.findViewById<TextView>(R.id.tv_content)
                    val iv = view.findViewById<ImageView>(R.id.iv_icon)
                    tvContent.text = resources.getString(R.string.Whats_app)
                    iv.setImageResource(R.drawable.ic_whatsapp)

                    findViewById<FlowLayout>(R.id.fl_others).addView(view)
                    index++
                }
            }
        }
    }

    /**
     * The channel parameter shadows the sheet's channel property, so both the code request and the
     * opened activity use the tapped entry's channel, not the one the sheet was built with. Region
     * is converted with toString first, so a null region reaches NumberUtils.parseInt as the text
     * null, with 966 passed as the second argument.
     */
    fun enterLogin(channel: Long = 0L) {
        accountApi.sendCode(
            email,
            NumberUtils.parseInt(region.toString(), 966),
            "login",
            channel
        )
            .mainThread()
            .progressSubscribe({
                LoginInputCodeActivity.open(
                    context,
                    type,
                    email,
                    region,
                    flag = flagJson,
                    channel = channel
                )
                // Dismissal happens only in the success callback given to progressSubscribe, after
                // the next screen has been opened.
                dismiss()
            })
    }

    override fun onClick(v: View?) {
        // A click is acted on only when FastClickUtils.isFastClick() returns true.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                // Views are matched against fresh findViewById lookups; only the close icon is
                // handled here, since channel entries carry their own listeners.
                findViewById<ImageView>(R.id.ic_sheet_close) -> {
                    dismiss()
                }
            }
        }
    }
}
