/*
 * Parses a live room's message list off the UI thread and delivers three results together on the
 * UI handler: plain message records, one RoomInfoMsgJson merged from every room-info update, and
 * the last birthday-like message. parseAsyncList walks the "list" array, filters entries by room
 * and type, and routes each one by type. updateInfoMsg folds each update's room_info_msg into the
 * shared accumulator. The callback fires only when the array is non-empty.
 */
package com.global.live.utils.moshi

import com.global.base.json.live.BirthdayLikeMsgJson
import com.global.base.json.live.MsgDataJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.RoomInfoMsgJson
import com.global.base.utils.UiHandler
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import org.json.JSONObject

object MoshiListUtils {
    /**
     * Types in this array are decoded into MsgJson so their room_info_msg can be merged, and they
     * are still added to the message list with the decoded object attached.
     */
    val updateInfoActionList = arrayOf(
        LiveAction.ACTION_ROOM_IN, LiveAction.ACTION_ROOM_OUT,
        LiveAction.ACTION_APPLY_MIC_SUCCESS, LiveAction.ACTION_MIC_SUCCESS,
        LiveAction.ACTION_MIC_OFF, LiveAction.ACTION_MIC_OFFED,
        LiveAction.ACTION_VOICE_ON, LiveAction.ACTION_VOICE_OFF,
        LiveAction.ACTION_VOICE_CHANGE, LiveAction.ACTION_REFRESH_ROOM,
        2019
    )

    fun parseAsyncList(
        data: String,
        onSuccess: (
            list: ArrayList<MsgDataJson>?,
            infoMsg: RoomInfoMsgJson?,
            birthdayLikeMsg: BirthdayLikeMsgJson?
        ) -> Unit
    ) {
        MoshiUtils.moshiHandler.post {
            val jObj = JSONObject(data)
            val jList = jObj.optJSONArray("list")
            val len = jList?.length() ?: 0
            if (len > 0) {
                val msgDataList = arrayListOf<MsgDataJson>()
                // Both accumulators stay null until a matching entry appears, so the callback may
                // receive null for either one.
                var infoMsg: RoomInfoMsgJson? = null
                var giftLikeMsg: BirthdayLikeMsgJson? = null
                for (i in 0 until len) {
                    try {
                        val jsonObject = jList?.optJSONObject(i)
                        val d = jsonObject?.optJSONObject("d")
                        // A missing "d" or id gives 0, which skips the room check below.
                        val id = d?.optLong("id") ?: 0L
                        val type = d?.optInt("type")
                        // An entry with a non-zero id must match the current room's id, and with
                        // no current room every entry that has an id is dropped. For example, id
                        // 12 while roomId is 34 is skipped.
                        if (id != 0L) {
                            val roomId = RoomInstance.getInstance().roomId
                            if (roomId == null || id != roomId) {
                                continue
                            }
                        }
                        if (type != null && type == LiveAction.ACTION_MERGE_MSG) {
                            //合并消息，丢弃
                            continue
                        }
                        val sendMsgTime = d?.optLong("s_t")
                        val msgJsonStr = d?.optString("data")
                        // Entries with no "data" text are skipped before any routing.
                        if (msgJsonStr.isNullOrEmpty()) continue

                        if (type in updateInfoActionList) {
                            var msgJson: MsgJson? = null
                            // A decode failure leaves msgJson null, and the entry is still listed
                            // without any room info merged.
                            try {
                                msgJson = MoshiUtils.moshi
                                    .adapter(MsgJson::class.java)
                                    .fromJson(msgJsonStr)
                            } catch (e: Exception) {
                            }
                            val roomInfoMsg = msgJson?.room_info_msg
                            if (roomInfoMsg != null) {
                                // The accumulator is created once with an empty type_list, because
                                // updateInfoMsg casts that list and appends to it.
                                if (infoMsg == null) {
                                    infoMsg = RoomInfoMsgJson()
                                    infoMsg.type_list = arrayListOf()
                                }
                                updateInfoMsg(infoMsg, roomInfoMsg)
                            }
                            val msgData = MsgDataJson()
                            msgData.type = type
                            msgData.id = id
                            msgData.data = msgJsonStr
                            msgData.s_t = sendMsgTime
                            msgData.msgJson = msgJson
                            msgDataList.add(msgData)
                        } else if (type == LiveAction.BIRTHDAY_ROOM_LIKE) {
                            val birthdayLikeMsgJson = try {
                                MoshiUtils.moshi
                                    .adapter(BirthdayLikeMsgJson::class.java)
                                    .fromJson(msgJsonStr)
                            } catch (e: Exception) {
                                null
                            }
                            // Only the last decoded birthday-like message is kept, and none is
                            // added to msgDataList. If it has no dynamic_url, it takes dynamic_url
                            // and voice_url from the one kept before it. For example, A has a url
                            // and B has none: B is kept, carrying A's urls.
                            if (birthdayLikeMsgJson != null) {
                                //送出礼物，优先展示背景礼物消息，没有背景信息则用最后一条的有背景礼物消息
                                var hasBg = birthdayLikeMsgJson?.dynamic_url?.length ?: 0 > 0
                                if (!hasBg){
                                    birthdayLikeMsgJson?.dynamic_url = giftLikeMsg?.dynamic_url
                                    birthdayLikeMsgJson?.voice_url = giftLikeMsg?.voice_url
                                }
                                giftLikeMsg = birthdayLikeMsgJson
                            }
                        } else {
                            // All other types are listed with the raw data string only, without
                            // decoding.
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
                    onSuccess(msgDataList, infoMsg, giftLikeMsg)
                }
            }
        }
    }

    /**
     * Records in infoMsg.type_list each type code seen across updates, adding each code only once,
     * and copies the fields tied to each code from the newer update, so later values overwrite
     * earlier ones. An update with a null or empty type_list adds code 0 and copies nothing.
     * infoMsg.type_list must already be a non-null ArrayList<Int>, as parseAsyncList prepares it.
     */
    fun updateInfoMsg(infoMsg: RoomInfoMsgJson, roomInfoMsgJson: RoomInfoMsgJson) {
        if (roomInfoMsgJson.type_list.isNullOrEmpty()) {
            if (!infoMsg.type_list!!.contains(0)) {
                (infoMsg.type_list as ArrayList<Int>).add(0)
            }
        } else {
            if (roomInfoMsgJson.type_list?.contains(7)!!) {
                if (!infoMsg.type_list!!.contains(7)) {
                    (infoMsg.type_list as ArrayList<Int>).add(7)
                }
                infoMsg.room_type = roomInfoMsgJson.room_type
            }

            if (roomInfoMsgJson.type_list?.contains(6)!!) {
                if (!infoMsg.type_list!!.contains(6)) {
                    (infoMsg.type_list as ArrayList<Int>).add(6)
                }
                // bg_cover_info and mic_room_info are replaced only by non-null values, while
                // room_type, announcements, member count and online members are copied even when
                // null.
                if (roomInfoMsgJson.bg_cover_info != null){
                    infoMsg.bg_cover_info = roomInfoMsgJson.bg_cover_info
                }
            }


            if (roomInfoMsgJson.type_list?.contains(5)!!) {
                if (!infoMsg.type_list!!.contains(5)) {
                    (infoMsg.type_list as ArrayList<Int>).add(5)
                }
                // A null income is stored as 0.
                infoMsg.income = roomInfoMsgJson.income ?: 0L
            }

            if (roomInfoMsgJson.type_list?.contains(4)!!) {
                if (!infoMsg.type_list!!.contains(4)) {
                    (infoMsg.type_list as ArrayList<Int>).add(4)
                }
                infoMsg.anchor_announcements = roomInfoMsgJson.anchor_announcements
            }

            if (roomInfoMsgJson.type_list?.contains(3)!!) {
                if (!infoMsg.type_list!!.contains(3)) {
                    (infoMsg.type_list as ArrayList<Int>).add(3)
                }
                infoMsg.member_cnt = roomInfoMsgJson.member_cnt
            }

            if (roomInfoMsgJson.type_list?.contains(2)!!) {
                if (!infoMsg.type_list!!.contains(2)) {
                    (infoMsg.type_list as ArrayList<Int>).add(2)
                }
                infoMsg.online_members = roomInfoMsgJson.online_members
            }

            if (roomInfoMsgJson.type_list?.contains(1)!!) {
                if (!infoMsg.type_list!!.contains(1)) {
                    (infoMsg.type_list as ArrayList<Int>).add(1)
                }
                if (roomInfoMsgJson.mic_room_info != null){
                    infoMsg.mic_room_info = roomInfoMsgJson.mic_room_info!!
                }
            }
        }
    }
}
