/*
 * Opens the report web page at the live config's report_url and passes the report details to it as
 * a JSON string.
 */
package com.global.live.utils

import android.content.Context

import com.global.base.HiyaBase

import org.json.JSONObject

object ReportUtils {

    fun report(context: Context,
               type: String,
               target_mid: Long? = null,
               room_id: Long? = null,
               content: String? = null,
               fid: Long? = null,
               cid: Long? = null,
               voice_id: Long? = null,
               video_chat_fid: Int? = null,
               video_chat_img: String? = null,
               video_chat_img_id: Long? = null
    ) {
        // org.json's put removes a key when the value is null, so optional fields left at their
        // null defaults are omitted rather than sent as null; only type is always present.
        val json = JSONObject()
        json.put("type", type)//举报类型
        json.put("target_mid", target_mid)//被举报用户(选填)
        json.put("room_id", room_id)//被举报直播间(选填)
        json.put("content", content)//评论内容(选填)
        json.put("fid", fid)//动态id(选填)
        json.put("cid", cid)//评论id(选填)
        json.put("voice_id", voice_id)//语音id(选填)
        json.put("video_chat_fid", video_chat_fid)//视频聊天房间uid(选填)
        json.put("video_chat_img", video_chat_img)//视频聊天被举报截图Url(选填)
        json.put("video_chat_img_id", video_chat_img_id)//视频聊天被举报截图uid(选填)


        HiyaBase.openActivityByUrl(
            context,
            LiveConfig.getLiveConfig().web_url_config?.report_url,
            json.toString()
        )
    }
}
