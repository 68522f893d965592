/*
 * Opens one chat log file, named by the "fileName" extra, and shows its text as a JSON tree.
 * getData loads the file through LiveLogUtils.getChatLog with a progress subscription, keeps the
 * text in strDetails and binds it to the viewer. The title's right button shares strDetails
 * through the system chooser and a long press copies it, so both act on null until the load has
 * delivered.
 */
package com.global.live.ui.test

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.OnClickListener
import com.global.base.ext.progressSubscribe
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.TBUtils
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.widget.CommonTitleView
import com.yuyh.jsonviewer.library.JsonRecyclerView

class ChatLogDetailsActivity : BaseParent2Activity(), OnClickListener {

    companion object {
        fun open(context: Context, fileName: String) {
            // An empty name starts nothing, so a screen opened this way always has a non-empty
            // extra.
            if (fileName.isEmpty()) {
                return
            }
            val i = Intent(context, ChatLogDetailsActivity::class.java)
            i.putExtra("fileName", fileName)
            context.startActivity(i)
        }
    }

    var fileName: String? = null
    /**
     * Holds the last loaded text, which the share and copy actions read.
     */
    var strDetails: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_live_log_details

    override fun initView() {
        fileName = intent.getStringExtra("fileName")
        findViewById<CommonTitleView>(R.id.titleView).setTitleMsg(fileName)
        findViewById<CommonTitleView>(R.id.titleView).setRightClickListener { //调用系统方式分享文本
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Before loading finishes, strDetails is null, so sharing early puts a null text
            // extra.
            intent.putExtra(Intent.EXTRA_TEXT, strDetails)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.type = "text/plain"
            startActivity(Intent.createChooser(intent, resources.getString(R.string.Share)))
        }
        findViewById<CommonTitleView>(R.id.titleView).setOnLongClickListener {
            TBUtils.copyTxt(strDetails, R.string.copied)
            true
        }
        getData()
        findViewById<JsonRecyclerView>(R.id.rv_json).setTextSize(16f)
        findViewById<JsonRecyclerView>(R.id.rv_json).setScaleEnable(true)
    }

    fun getData() {
        // fileName!! throws if the activity was started without the extra, for example when it is
        // not opened through open.
        LiveLogUtils.getChatLog(fileName!!).progressSubscribe({
            strDetails = it
            findViewById<JsonRecyclerView>(R.id.rv_json).bindJson(it)
        }, this)
    }

    override fun onClick(v: View) {
    }
}
