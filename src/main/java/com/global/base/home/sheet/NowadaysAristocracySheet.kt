/*
 * Shows a non-cancelable centered sheet with the daily coins the aristocracy returns, a toggle
 * image and a confirm button. Confirming always dismisses the sheet. If the toggle is selected at
 * that moment, the current user's id is first written with the value -1 into a JSON object stored
 * in the common preferences under "key_nowadays_aristocracy_new".
 */
package com.global.base.home.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView

import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.live.AristocracyInfoJson
import com.global.base.utils.UIUtils
import com.global.live.background.AppInstances
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView
import com.solvevio.json.JSON

import org.json.JSONObject

class NowadaysAristocracySheet(activity: Activity, var aristocracyInfoJson: AristocracyInfoJson?) : BaseCenterSheet(activity), View.OnClickListener {

    init {
        setCancelable(false)
        mSheetDialog?.layoutParams?.apply {
            // The width is 78.666% of the screen. A 1080 px screen gives 849 px after toInt
            // truncates.
            width = (UIUtils.screenWidth * 0.78666F).toInt()
        }
        findViewById<ImageView>(R.id.iv_nowadays_select).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.tv_nowadays_confirm).setOnClickListener(this)

        findViewById<FakeBoldTextView>(R.id.tv_aristocracy_returned_coins).text =
            activity.getString(R.string.Aristocracy_returned_coins_to_the_account, "${aristocracyInfoJson?.daily_back ?: 0L}")
    }

    override fun getLayoutResId() = R.layout.sheet_nowadays_aristocracy

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.iv_nowadays_select)) {
            // This image works as a checkbox. Each tap flips its selected state, and that state is
            // only read when confirm is pressed.
            findViewById<ImageView>(R.id.iv_nowadays_select).isSelected = !findViewById<ImageView>(R.id.iv_nowadays_select).isSelected
        } else if (v == findViewById<FilletLabelTextView>(R.id.tv_nowadays_confirm)) {

            if (findViewById<ImageView>(R.id.iv_nowadays_select).isSelected) {
                val aristocraSTR = AppInstances.getCommonPreference().getString("key_nowadays_aristocracy_new", null)
                // Reparsing the stored string keeps the entries already saved for other ids. With
                // nothing stored, a new object is started. Putting the same id again overwrites
                // its value.
                val jsonObject = if (aristocraSTR != null) JSON.parseObject(aristocraSTR) else JSONObject()
                jsonObject?.put("${HiyaBase.id}", -1L)
                AppInstances.getCommonPreference().edit().putString("key_nowadays_aristocracy_new", jsonObject?.toString()).apply()
            }

            dismiss()
        }
    }
}
