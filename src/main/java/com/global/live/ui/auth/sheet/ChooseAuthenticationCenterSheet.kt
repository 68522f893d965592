/*
 * Shows a centered sheet listing other verification channels from LiveConfig.channel, leaving out
 * the channel code passed to the constructor. setOtherWay runs once from init. For each visible
 * entry with code 0 (SMS), 1 (phone) or 2 (WhatsApp), it inflates one item_login_input row into
 * the fl_others FlowLayout. Tapping a row opens UpdatePwdPhoneActivity with the sheet's
 * getPhoneJson, memberJson, from, type and toType plus that row's code. The close icon is the only
 * control that dismisses the sheet.
 */
package com.global.live.ui.auth.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.global.base.json.account.GetPhoneJson
import com.global.base.json.account.MemberJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.app.R
import com.global.live.ui.auth.UpdatePwdPhoneActivity
import com.global.live.utils.LiveConfig
import com.global.live.widget.FlowLayout
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

/**
 * channel is the code left out of the list; getPhoneJson, memberJson, from, type and toType are
 * only forwarded to UpdatePwdPhoneActivity.open.
 */
class ChooseAuthenticationCenterSheet(activity: Activity,
                                      var channel: Long = 0,
                                      var getPhoneJson: GetPhoneJson,
                                      var memberJson: MemberJson?,
                                      var from: String?,
                                      var toType: Int = 0,
                                      var type: Int = 0
) : BaseCenterSheet(activity), View.OnClickListener {

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_choose_authentication_center
    }

    init {
        // Cancelling is switched off, so the close icon handled in onClick is this class's way to
        // close the sheet.
        setCancelable(false)
        findViewById<ImageView>(R.id.ic_sheet_close).setOnClickListener(this)

        // Rows are built once, at construction; nothing here rebuilds them if LiveConfig.channel
        // changes later.
        setOtherWay()
    }

    private fun setOtherWay() {
        // This local shadows the channel property, which is why the checks below use this.channel
        // for the excluded code.
        val channel = LiveConfig.channel

        // If the config or its list is null, no rows are added and fl_others stays empty.
        channel?.let { data ->
            data.list?.let { list ->
                // counts only the entries actually added
                var i = 0
                // Rows appear in list order; entries with a code other than 0, 1 or 2, or with
                // is_show null or false, are skipped. Example: codes 0, 1 and 2 all shown with
                // this.channel = 1 give an SMS row, then a WhatsApp row.
                for (item in list) {
                    if (item.channel == 0L) {
                        //手机短信
                        if (item.is_show == true) {
                            // Skips the SMS entry when it is the channel the sheet was opened for.
                            if (this.channel != 0L) {
                                // Inflating against the FlowLayout with attachToRoot false gives
                                // the view layout params from that parent without attaching it;
                                // addView below attaches it.
                                val view = LayoutInflater.from(context).inflate(
                                    R.layout.item_login_input,
                                    findViewById<FlowLayout>(R.id.fl_others), false
                                )
                                // Every row after the first gets a 52dp start margin; in the
                                // example the WhatsApp row sees i = 1 and gets it, while the SMS
                                // row at i = 0 does not.
                                if (i > 0) {
                                    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                        marginStart = UIUtils.dpToPx(52f)
                                    }
                                }
                                // The last argument is this row's channel code, 0 here; the click
                                // does not dismiss the sheet.
                                view.setOnClickListener {
                                    UpdatePwdPhoneActivity.open(context, getPhoneJson, memberJson, from , type , toType, 0)
                                }


                                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)

                                tvContent.text = resources.getString(R.string.SMS)
                                ivIcon.setImageResource(R.drawable.ic_telephone)
                                findViewById<FlowLayout>(R.id.fl_others).addView(view)
                                i++
                            }

                        }
                    } else if (item.channel == 1L) {
                        //手机
                        if (item.is_show == true) {
                            // Builds the row the same way as the SMS case, but with the phone
                            // string and icon, and passes code 1 on click.
                            if (this.channel != 1L) {
                                val view = LayoutInflater.from(context).inflate(
                                    R.layout.item_login_input,
                                    findViewById<FlowLayout>(R.id.fl_others), false
                                )

                                if (i > 0) {
                                    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                        marginStart = UIUtils.dpToPx(52f)
                                    }
                                }
                                view.setOnClickListener {
                                    UpdatePwdPhoneActivity.open(context, getPhoneJson, memberJson, from , type , toType, 1)
                                }


                                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)

                                tvContent.text = resources.getString(R.string.Phone)
                                ivIcon.setImageResource(R.drawable.ic_phone)
                                findViewById<FlowLayout>(R.id.fl_others).addView(view)
                                i++
                            }

                        }
                    } else if (item.channel == 2L) {
                        //whatsapp
                        if (item.is_show == true) {
                            // Builds the WhatsApp row the same way, passing code 2.
                            if (this.channel != 2L) {
                                val view = LayoutInflater.from(context).inflate(
                                    R.layout.item_login_input,
                                    findViewById<FlowLayout>(R.id.fl_others), false
                                )
                                if (i > 0) {
                                    (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                        marginStart = UIUtils.dpToPx(52f)
                                    }
                                }
                                view.setOnClickListener {
                                    UpdatePwdPhoneActivity.open(context, getPhoneJson, memberJson, from , type , toType, 2)
                                }


                                val tvContent = view.findViewById<TextView>(R.id.tv_content)
                                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)

                                tvContent.text = resources.getString(R.string.Whats_app)
                                ivIcon.setImageResource(R.drawable.ic_whatsapp)
                                findViewById<FlowLayout>(R.id.fl_others).addView(view)
                                i++
                            }

                        }
                    }
                }
            }

        }
    }

    /**
     * Dismisses only for a click on ic_sheet_close and only when FastClickUtils.isFastClick()
     * returns true; any other click is ignored.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(R.id.ic_sheet_close)) {
                dismiss()
            }
        }
    }

}
