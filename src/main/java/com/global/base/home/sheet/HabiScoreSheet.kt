/*
 * Centered sheet asking the user to rate the app, with three outcomes. A bad rating sets badScore
 * on the stored score-event record, opens the feedback URL and dismisses. A good rating opens the
 * app's store page, first in the Play Store app and otherwise in a browser, then dismisses. Close
 * only dismisses. Clicks are acted on only when isFastClick returns true.
 */
package com.global.base.home.sheet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.json.live.AppScoreJson
import com.global.base.json.live.ScoreSheetJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.background.AppInstances
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class HabiScoreSheet(
    val activity: Activity,
    val scoreSheetJson: ScoreSheetJson?
) : BaseCenterSheet(
    activity
), View.OnClickListener {

    init {
        findViewById<LinearLayout>(R.id.ll_score_bad).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_score_good).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_score_close).setOnClickListener(this)
    }

    override fun getLayoutResId(): Int? {
        return R.layout.sheet_habi_score
    }

    override fun onClick(v: View?) {
        if (FastClickUtils.isFastClick()) {
            if (v == findViewById<LinearLayout>(R.id.ll_score_bad)) {
                // The score event is kept as a JSON string in common preferences. It is read,
                // changed and written back as a whole rather than replaced, so the record's other
                // parsed fields go back with it.
                val string =
                    AppInstances.commonPreference.getString(AppInstances.KEY_SCORE_EVENT, "")
                if (string.isNNNEmpty()) {
                    val eventScoreJson =
                        MoshiUtils.parseObject(string!!, AppScoreJson::class.java)
                    // If parsing yields null, the safe call skips setting the flag.
                    eventScoreJson?.badScore = true
                    AppInstances.commonPreference.edit().putString(
                        AppInstances.KEY_SCORE_EVENT, MoshiUtils.toJSONString(
                            eventScoreJson
                        )
                    ).apply()
                }
                // This runs whether or not a stored record existed; a null scoreSheetJson passes a
                // null URL.
                HiyaBase.openActivityByUrl(activity, scoreSheetJson?.feedback_url)
                dismiss()
            } else if (v == findViewById<LinearLayout>(R.id.ll_score_good)) {
                val str = "market://details?id=" + activity.packageName
                try {
                    val intent = Intent(Intent.ACTION_VIEW) // 打开市场
                    // Setting the package targets the Play Store app. If that app can't handle the
                    // intent, startActivity throws and the catch opens the web details page for
                    // the same package name.
                    intent.setPackage("com.android.vending")
                    intent.data = Uri.parse(str)
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                        )
                    )
                }
                // The sheet is dismissed after either store route has been started.
                dismiss()
            } else if (v == findViewById<ImageView>(R.id.iv_score_close)) {
                dismiss()
            }
        }
    }
}
