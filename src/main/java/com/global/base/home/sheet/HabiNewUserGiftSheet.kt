/*
 * Non-cancelable centered sheet that shows a new-user reward from put_reward: a title, up to six
 * gift items in two rows of at most three, and a header image chosen by locale. Each gift is
 * inflated from the same item layout and filled with its icon, cost and title. The close icon and
 * the receive text both only call onConfirm, and neither branch dismisses the sheet here.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.global.base.R
import com.global.base.ext.glideLoad
import com.global.base.json.live.LoginGiftItemJson
import com.global.base.json.live.RoomGuideJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.Language2Util
import com.global.live.widget.AutoResizeTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class HabiNewUserGiftSheet(
    activity: Activity,
    json: RoomGuideJson
) : BaseCenterSheet(
    activity
), View.OnClickListener {

    var onConfirm: (() -> Unit)? = null

    init {
        // Back presses and outside taps do not close the sheet, so the two click handlers are what
        // the user is left to act on.
        setCancelable(false)
        findViewById<ImageView>(R.id.iv_close_sheet).apply {
            setOnClickListener(this@HabiNewUserGiftSheet)
        }
        findViewById<TextView>(R.id.tv_reveive).apply {
            setOnClickListener(this@HabiNewUserGiftSheet)
        }
        findViewById<AutoResizeTextView>(R.id.tv_gift_title).setText(
            json.put_reward?.title
        )
        // If put_reward or its list is null, both lists stay empty and no gift views are inflated.
        val list1: MutableList<LoginGiftItemJson> = mutableListOf()
        val list2: MutableList<LoginGiftItemJson> = mutableListOf()
        // First three gifts go to the first row, the next three to the second row
        json.put_reward?.list?.forEachIndexed { index, loginGiftItemJson ->
            if (index < 6) {
                if (index < 3) {
                    list1.add(loginGiftItemJson)
                } else {
                    list2.add(loginGiftItemJson)
                }
            }
        }
        for (item in list1) {
            // The item is inflated with a null parent, so its root layout params are replaced by
            // the WRAP_CONTENT params given to addView.
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_home_new_user_gift, null)
            val iv: ImageView = view.findViewById(R.id.iv_gift_icon)
            val tag: TextView = view.findViewById(R.id.tv_gift_tag)
            val text: TextView = view.findViewById(R.id.tv_gift_text)
            iv.glideLoad(item.url)
            // The cost is shown as its plain toString, with no number formatting.
            tag.text = item.cost.toString()
            text.text = item.title
            findViewById<LinearLayout>(R.id.ll_gift_container_1).addView(
                view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // This fills the second row the same way as the first, but into the second container, so
        // with three or fewer gifts this loop adds nothing.
        for (item in list2) {
            val view = LayoutInflater.from(activity)
                .inflate(R.layout.item_home_new_user_gift, null)
            val iv: ImageView = view.findViewById(R.id.iv_gift_icon)
            val tag: TextView = view.findViewById(R.id.tv_gift_tag)
            val text: TextView = view.findViewById(R.id.tv_gift_text)
            iv.glideLoad(item.url)
            tag.text = item.cost.toString()
            text.text = item.title
            findViewById<LinearLayout>(R.id.ll_gift_container_2).addView(
                view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // Only the ar, pt and tr language codes swap the header image. Any other locale, or a null
        // one, keeps the image set in the layout.
        when (Language2Util.getLocale(mActivity)?.language) {
            "ar" -> {
                findViewById<ImageView>(R.id.iv_gift_new_user_pop).apply {
                    setImageResource(R.drawable.ic_habi_new_gift_top_ar)
                }
            }
            "pt" -> {
                findViewById<ImageView>(R.id.iv_gift_new_user_pop).apply {
                    setImageResource(R.drawable.ic_habi_new_gift_top_pt)
                }
            }
            "tr" -> {
                findViewById<ImageView>(R.id.iv_gift_new_user_pop).apply {
                    setImageResource(R.drawable.ic_habi_new_gift_top_tr)
                }
            }
            else -> {}
        }
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_new_user_gift
    }

    /**
     * Both buttons run the same callback, and only when isFastClick returns true. A null onConfirm
     * makes either tap do nothing.
     */
    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<ImageView>(R.id.iv_close_sheet)) {
                onConfirm?.invoke()
            } else if (v == findViewById<TextView>(R.id.tv_reveive)) {
                onConfirm?.invoke()
            }
        }
    }
}
