/*
 * Shows one saved live log file as a JSON view and lets the user copy it, replay it as a room
 * message, or read it from a computer on the same Wi-Fi network. `open()` passes the file name in
 * the intent, and `initView` reads it before calling `getData`. `getData` loads the text
 * asynchronously, keeps it in `strDetails`, binds it to `rv_json` and, on Wi-Fi, starts
 * `LogWebService` with it. `onDestroy` stops that service. The replay and copy actions read
 * `strDetails`, so they only act on content once the load has delivered it.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.global.base.ext.progressSubscribe
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.NetUtils
import com.global.base.utils.TBUtils
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import kotlinx.android.synthetic.main.activity_live_log_details.*
import java.util.regex.Pattern

class LiveLogDetailsActivity : BaseParent2Activity(), View.OnClickListener {

    /**
     * Set from the intent extra in `initView`; `getData` asserts it non-null, so the activity must
     * be started with the "fileName" extra, as `open` does.
     */
    var fileName: String? = null
    /**
     * Null until `LiveLogUtils.getLog` delivers the text; the replay and copy actions read it.
     */
    var strDetails: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_live_log_details
    }

    override fun initView() {
        fileName = intent.getStringExtra("fileName")
        titleView.setTitleMsg(fileName)
        titleView.setRightClickListener {
            if (!strDetails.isNullOrEmpty()) {
                // the message type is the part of the file name between '-' and ".txt"
                val regex = "(?<=-).*?(?=.txt)"
                val pattern = Pattern.compile(regex)
                val matcher = pattern.matcher(fileName)
                // For example, "room-1001.txt" yields "1001", which becomes the message type;
                // nothing is replayed when there is no match.
                if (matcher.find()) {
                    // `finish()` runs at once, so listeners receive the message 2000 ms after this
                    // screen starts closing; `matcher.group()` is read when the runnable runs.
                    RoomHeartManager.getInstance().mHandler.postDelayed({
                        // Every registered listener gets the same type, text and timestamp, and
                        // the timestamp is taken at dispatch time.
                        for (item in RoomInstance.getInstance().onNewMsgListener) {
                            item.onNewMsg(
                                matcher.group().toInt(),
                                strDetails!!,
                                System.currentTimeMillis()
                            )
                        }
                    }, 2000)
                    finish()
                }
            }
        }
        titleView.setOnLongClickListener {
            TBUtils.copyTxt(strDetails, R.string.copied)
            true
        }
        getData()
        rv_json.setTextSize(16f)
        rv_json.setScaleEnable(true)
        tv_desc.setOnClickListener {
            // Copies the same formatted address string that `getData` shows in `tv_desc`.
            val ip = NetUtils.getWifiIp(this)
            TBUtils.copyTxt(String.format(getString(R.string.http_address), ip, 8853))
        }
    }

    fun getData() {
        LiveLogUtils.getLog(fileName!!)
            .progressSubscribe({ it ->
                strDetails = it
                rv_json.bindJson(it)
                // The web service and the address hint are set up only on Wi-Fi; otherwise
                // `tv_desc` keeps its layout visibility.
                if (NetUtils.isWifiConnected(this)) {
                    LogWebService.start(this, strDetails)
                    tv_desc.visibility = View.VISIBLE
                    val ip = NetUtils.getWifiIp(this)
                    tv_desc.text =
                        "电脑访问链接：${String.format(getString(R.string.http_address), ip, 8853)}\n后接/stringify可格式化json"
                }
            }, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the service that `getData` may have started; this call is made even when it was
        // never started.
        LogWebService.stop(this)
    }


    override fun onClick(v: View?) {

    }

    companion object {
        fun open(
            context: Context,
            fileName: String
        ) {
            // An empty name returns without starting anything.
            if (TextUtils.isEmpty(fileName)) {
                return
            }
            val intent = Intent(context, LiveLogDetailsActivity::class.java)
            intent.putExtra("fileName", fileName)
            context.startActivity(intent)
        }

    }
}
