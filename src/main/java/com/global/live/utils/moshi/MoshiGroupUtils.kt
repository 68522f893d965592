/*
 * Parses a group message list on the background handler from MoshiUtils and hands the resulting
 * MsgDataJson list to a callback on the UI handler. Each "list" entry's "d" object supplies id,
 * type, send time and the raw "data" string, which is stored without being decoded.
 */
package com.global.live.utils.moshi

import com.global.base.json.live.MsgDataJson
import com.global.base.utils.UiHandler
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.ui.group.GroupHandler
import org.json.JSONObject

object MoshiGroupUtils {

    fun parseAsyncGroupList(data: String, onSuccess: (list: ArrayList<MsgDataJson>?) -> Unit) {
        MoshiUtils.moshiHandler.post {
            val jObj = JSONObject(data)
            val jList = jObj.optJSONArray("list")
            val len = jList?.length() ?: 0
            // The callback runs only when "list" has at least one entry, so a missing or empty
            // array produces no call at all.
            if (len > 0) {
                val msgDataList = arrayListOf<MsgDataJson>()
                for (i in 0 until len) {
                    try {
                        val jsonObject = jList?.optJSONObject(i)
                        val d = jsonObject?.optJSONObject("d")
                        val id = d?.optLong("id")
                        val type = d?.optInt("type")
                        // Merge entries are dropped before their data is read.
                        if (type != null && type == GroupHandler.ACTION_MERGE_MSG) {
                            continue
                        }
                        val sendMsgTime = d?.optLong("s_t")
                        val msgJsonStr = d?.optString("data")
                        // Entries with empty "data" are skipped, and an exception in one entry is
                        // swallowed so the remaining entries still parse.
                        if (msgJsonStr != null && msgJsonStr.length > 0) {
                            val msgData = MsgDataJson()
                            msgData.type = type
                            msgData.id = id
                            msgData.data = msgJsonStr
                            msgData.s_t = sendMsgTime
                            msgDataList.add(msgData)
                        }
                    } catch (e: Exception) {

                    }

                }
                UiHandler.postAction {
                    onSuccess(msgDataList)
                }
            }
        }
    }
}
