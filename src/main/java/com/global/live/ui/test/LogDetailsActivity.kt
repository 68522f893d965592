/*
 * Opens a full-screen activity that shows a text log, with a share button and long-press copy. On
 * Wi-Fi it also serves the text through LogWebService at an address shown on screen. The text
 * travels in the "strDetails" intent extra from open to initView, and the web service started in
 * initView is stopped in onDestroy.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import com.global.base.utils.NetUtils
import com.global.base.utils.TBUtils
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import kotlinx.android.synthetic.main.activity_log_details.*

class LogDetailsActivity : BaseParent2Activity(), View.OnClickListener {

    companion object {
        fun open(context: Context, strDetails: String?) {
            // Null or empty text opens nothing, so initView never gets an empty extra through this
            // path.
            if (strDetails.isNullOrEmpty()) {
                return
            }
            var intent = Intent(context, LogDetailsActivity::class.java)
            intent.putExtra("strDetails", strDetails)
            context.startActivity(intent)
        }
    }

    var strDetails: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_log_details
    }


    override fun initView() {
        strDetails = intent.getStringExtra("strDetails")
        titleView.setRightClickListener {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, strDetails)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.type = "text/plain"
            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.Share)))

        }
        titleView.setOnLongClickListener {
            TBUtils.copyTxt(strDetails, R.string.copied)
            true
        }

        // The address line stays hidden unless Wi-Fi is connected. It shows the http_address
        // string formatted with the Wi-Fi IP and 8853, and tapping it copies that same formatted
        // string.
        if (NetUtils.isWifiConnected(this)) {
            LogWebService.start(this, strDetails)
            tv_desc.visibility = View.VISIBLE
            tv_desc.text = "电脑访问链接：" + String.format(getString(R.string.http_address), NetUtils.getWifiIp(this), 8853)
        }
        tv_desc2.text = strDetails

        tv_desc.setOnClickListener {
            var url = String.format(getString(R.string.http_address), NetUtils.getWifiIp(this), 8853)
            TBUtils.copyTxt(url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogWebService.stop(this)
    }

    override fun onClick(v: View?) {
    }
}
