/*
 * Displays a text log in a centered sheet that can share it, copy it, and serve it to a computer
 * over Wi-Fi through LogWebService. When descLanguage is given, it is passed to
 * Language2Util.getZhString. The result is shown under the log, kept in language, and appended to
 * the text that is copied and served. The web service is started during construction and again
 * after the translation arrives, and it is stopped when the sheet leaves the window.
 */
package com.global.live.ui.test

import android.app.Activity
import android.content.Intent
import android.view.View
import com.global.base.utils.Language2Util
import com.global.base.utils.NetUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.ui.test.adapter.LiveYLMAdapter
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import kotlinx.android.synthetic.main.sheet_live_center.view.*
import rx.android.schedulers.AndroidSchedulers

class LogCenterSheet(activity: Activity, var strDetails: String?, var descLanguage: String? = null) : BaseCenterSheet(activity) {

    var language: String? = null

    var adapter = LiveYLMAdapter(activity)

    init {
        // Sheet height is set to the screen width, so a 1080 px wide screen gives a 1080 px tall
        // sheet.
        layout_sheet_dialog.layoutParams.height = UIUtils.getScreenWidth()
        sheetTitleView.setRightClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, strDetails)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.type = "text/plain"
            activity.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.Share)))
        }
        sheetTitleView.hideLeftImg()
        sheetTitleView.setOnLongClickListener {

            // Language is read when the press happens, so the translation is appended once it has
            // arrived. Before that, or when it is empty, only the log text is copied, and a null
            // strDetails becomes the text "null".
            TBUtils.copyTxt(strDetails.toString() + if (!language.isNullOrEmpty()) "\n\n$language" else "", R.string.copied)
            true
        }

        if (NetUtils.isWifiConnected(mActivity)) {
            // Language is still null at this point, so only the log text is served; the
            // translation callback later restarts the service with the translation appended.
            LogWebService.start(mActivity, strDetails.toString() + if (!language.isNullOrEmpty()) "\n\n$language" else "")
            tv_sheet_desc.visibility = View.VISIBLE
            var wifiip= NetUtils.getWifiIp(mActivity)
            tv_sheet_desc.text = "电脑访问链接：" + String.format(mActivity.getString(R.string.http_address), wifiip, 8853)
        }
        tv_sheet_desc2.text = strDetails

        tv_sheet_desc.setOnClickListener {
            var wifiip= NetUtils.getWifiIp(mActivity)
            var url = String.format(mActivity.getString(R.string.http_address), wifiip, 8853)
            TBUtils.copyTxt(url)
        }

        if (!descLanguage.isNullOrEmpty()) {
            tv_sheet_desc3.visibility = View.VISIBLE
            Language2Util.getZhString(descLanguage!!) { s ->
                var worker = AndroidSchedulers.mainThread().createWorker()
                // Switches to the Android main thread before assigning language and touching the
                // views.
                worker.schedule {
                    language = s
                    tv_sheet_desc3.text = s ?: ""
                    if (NetUtils.isWifiConnected(mActivity)) {
                        LogWebService.start(mActivity, strDetails.toString() + if (!language.isNullOrEmpty()) "\n\n$language" else "")
                    }
                }
            }
        }else{
            tv_sheet_desc3.visibility = View.GONE
        }


    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_live_center
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogWebService.stop(mActivity)
    }
}
