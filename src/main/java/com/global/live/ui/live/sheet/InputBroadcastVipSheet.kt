/*
 * Shows a centred VIP prompt for broadcast messages: a description line and a vertical list of
 * level entries built from the optional BroadCastDmkJson. The close button only dismisses the
 * sheet. The unlock button opens the VIP home page URL from the live config, tagged with an
 * other_info value naming this popup as its source, and then dismisses.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.HiyaBase
import com.global.base.json.live.BroadCastDmkJson
import com.global.base.json.live.FlyVipLevelJson
import com.global.live.room.R
import com.global.live.ui.live.adapter.InputBroadcastVipAdapter
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.global.live.widget.fillet.FilletLabelTextView

class InputBroadcastVipSheet(activity: Activity, var broadCastDmkJson: BroadCastDmkJson? = null) :
    BaseCenterSheet(activity), View.OnClickListener {
    override fun getLayoutResId(): Int? {
        return R.layout.sheet_input_broadcast_vip
    }

    var adapter: InputBroadcastVipAdapter? = null

    init {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip).setOnClickListener(this)
        adapter = InputBroadcastVipAdapter(context)
        findViewById<RecyclerView>(R.id.rcy_mes).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcy_mes).adapter = adapter
        // With no json the description text is set to null.
        findViewById<TextView>(R.id.tv_mes_detail).text = broadCastDmkJson?.desc
        val listData = mutableListOf<FlyVipLevelJson>()
        // Each description is paired with the image URL at the same index, so img_list must have
        // at least as many entries as desc_list. For example, ["a","b"] with [u1,u2] gives
        // (u1,"a") and (u2,"b"). A null desc_list leaves an empty list, and a null img_list gives
        // null URLs.
        broadCastDmkJson?.desc_list?.forEachIndexed { index, s ->
            val imgUrl = broadCastDmkJson?.img_list?.get(index)
            var levelJson = FlyVipLevelJson(imgUrl, s)
            listData.add(levelJson)
        }
        adapter?.setData(listData)

    }


    override fun onClick(v: View?) {
        // The clicked view is matched against each button looked up again by id, so any other view
        // does nothing.
        when (v) {
            findViewById<ImageView>(R.id.iv_close) -> {
                dismiss()
            }
            findViewById<FilletLabelTextView>(R.id.fltv_unlock_vip) -> {
                // This is null when the config has no vip_config, and the result is still passed
                // on to the URL helper.
                var url = LiveConfig.getLiveConfig().vip_config?.vip_homepage_url
                url = SchemeURIWrapper.addQueryParameterDecodeValue(
                    url,
                    "other_info",
                    "{\"from\":\"broadcast_pop\"}"
                )
                HiyaBase.openActivityByUrl(context, url)
                dismiss()
            }
        }
    }
}
