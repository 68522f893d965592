/*
 * Loads one group log file, named by the "fileName" extra, and shows it as a JSON tree. On Wi-Fi
 * it also hands the text to LogWebService and shows an address for reading it from a computer.
 * getData reads the file via LiveLogUtils.getGroupLog, stores it in strDetails, toasts when it is
 * empty, then starts the service and fills tv_desc; onDestroy stops the service. The title long
 * press and a tap on tv_desc copy text to the clipboard.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import com.global.base.ext.progressSubscribe
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.NetUtils
import com.global.base.utils.TBUtils
import com.global.base.utils.ToastUtil
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.widget.CommonTitleView
import com.global.live.widget.FakeBoldTextView
import com.yuyh.jsonviewer.library.JsonRecyclerView
import java.util.regex.Pattern

class GroupLogDetailsActivity : BaseParent2Activity(), OnClickListener {

    companion object {
        fun open(context: Context, fileName: String) {
            if (fileName.isEmpty()) {
                return
            }
            val i = Intent(context, GroupLogDetailsActivity::class.java)
            i.putExtra("fileName", fileName)
            context.startActivity(i)
        }
    }

    var fileName: String? = null
    var strDetails: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_live_log_details

    override fun initView() {
        fileName = intent.getStringExtra("fileName")
        findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(fileName)
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener {
            // The right button does nothing until the loaded text is non-empty.
            if (!strDetails.isNullOrEmpty()) {
                // file name needs a part between '-' and ".txt"
                val pattern = Pattern.compile("(?<=-).*?(?=.txt)")
                val matcher = pattern.matcher(fileName)
                // Only on a match does the screen finish; a name without that part leaves it open.
                if (matcher.find()) {
                    RoomHeartManager.instance.mHandler.postDelayed({
                    }, 2000)
                    finish()
                }
            }
        }
        findViewById<CommonTitleView>(R.id.titleView).setOnLongClickListener {
            TBUtils.copyTxt(strDetails, R.string.copied)
            true
        }
        getData()
        findViewById<JsonRecyclerView>(R.id.rv_json).setTextSize(16f)
        findViewById<JsonRecyclerView>(R.id.rv_json).setScaleEnable(true)
        findViewById<FakeBoldTextView>(R.id.tv_desc).setOnClickListener {
            val ip = NetUtils.getWifiIp(this)
            // Builds the same address as getData from the current Wi-Fi IP, with 8853 as the
            // second format argument, and copies it.
            val format = String.format(getString(R.string.http_address), ip, 8853)
            TBUtils.copyTxt(format)
        }
    }

    fun getData() {
        LiveLogUtils.getGroupLog(fileName!!).progressSubscribe({
            strDetails = it
            // Empty content shows a toast and leaves the tree unbound, but still reaches the Wi-Fi
            // step below.
            if (strDetails.isNullOrEmpty()) {
                ToastUtil.showLENGTH_SHORT_CENTER("内容为空")
            } else {
                findViewById<JsonRecyclerView>(R.id.rv_json).bindJson(it)
            }
            if (NetUtils.isWifiConnected(this)) {
                // The service is started on every load while on Wi-Fi, with whatever strDetails
                // holds, even null or empty.
                LogWebService.start(this, strDetails)
                findViewById<FakeBoldTextView>(R.id.tv_desc).visibility = View.VISIBLE
                val ip = NetUtils.getWifiIp(this)
                findViewById<FakeBoldTextView>(R.id.tv_desc).text =
                    "电脑访问链接：" + String.format(getString(R.string.http_address), ip, 8853) + "\n" +
                            "后接/stringify可格式化json"
            }
        }, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the start in getData, and it is called even when Wi-Fi was off and the
        // service never started.
        LogWebService.stop(this)
    }

    override fun onClick(v: View) {
    }
}
