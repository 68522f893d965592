/*
 * Wraps the group chat endpoints: each method copies its arguments into a new JSONObject and
 * returns the Observable from a GroupService created on first use, leaving subscription to the
 * caller. Null arguments drop out of the body, because org.json removes a key that is put with
 * null. Non-null defaults such as type, all and msgList's offset of 0 are always sent. groupSay is
 * the one method that reshapes its input, turning a -1 mid into an is_all flag, and shareFeed
 * wraps its lists in JSONArray so they go out as arrays.
 */
package com.global.live.api.group

import com.global.base.json.EmptyJson
import com.global.base.json.group.GroupUserInfoJson
import com.global.base.json.group.MuteManageJson
import com.global.base.json.group.RecentlyChatListJson
import com.global.base.json.group.ShareRoomJson
import com.global.base.json.live.ChatGroupListJson
import com.global.base.json.live.ContentJson
import com.global.base.json.live.FeedShareDataJson
import com.global.base.json.live.GroupEnterDataJson
import com.global.base.json.live.GroupMsgDataJson
import com.solvevio.network.HttpEngine2
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

class GroupApi {
    private val groupService: GroupService by lazy {
        HttpEngine2.createAPI(GroupService::class.java)
    }

    /**
     * type is required and always sent, while the other filters drop out when left null;
     * recentlyChatList(1) sends only type.
     */
    fun recentlyChatList(
        type: Int,
        offset: Long? = null,
        group_id: Long? = null,
        key: String? = null,
        share_type: Int? = null
    ): Observable<RecentlyChatListJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("key", key)
        jo.put("type", type)
        jo.put("offset", offset)
        jo.put("share_type", share_type)
        return groupService.recentlyChatList(jo)
    }

    fun userInfo(t_mid: Long?, group_id: Long?): Observable<GroupUserInfoJson> {
        val jo = JSONObject()
        jo.put("t_mid", t_mid)
        jo.put("group_id", group_id)
        return groupService.userInfo(jo)
    }

    fun shareRoom(
        room_id: Long?,
        t_mid: Long? = null,
        group_id: Long? = null,
        share_type: Int? = null
    ): Observable<ShareRoomJson> {
        val jo = JSONObject()
        jo.put("room_id", room_id)
        jo.put("t_mid", t_mid)
        jo.put("group_id", group_id)
        jo.put("share_type", share_type)
        return groupService.shareRoom(jo)
    }

    /**
     * offset defaults to 0, so it is sent as 0 unless the caller passes null, which leaves it out.
     */
    fun msgList(group_id: Long? = null, type: Int = 0, offset: Long? = 0): Observable<ChatGroupListJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("type", type)
        jo.put("offset", offset)
        return groupService.msgList(jo)
    }

    fun groupSay(group_id: Long? = null, text: String? = null, mids: List<Long>?): Observable<GroupMsgDataJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("text", text)
        // With a null or empty list neither mids nor is_all is sent. For example, mids [-1, 5, 7]
        // sends is_all true and mids [5, 7], and [-1] alone sends is_all true with an empty mids
        // array.
        if (mids != null && mids.isNotEmpty()) {
            // Removal goes through a copy, so the caller's list is left as it was and need not
            // support removal.
            val sendMids = mids.toMutableList()
            // An explicit iterator is needed because removing from a list inside a for-each loop
            // throws ConcurrentModificationException.
            val iterator = sendMids.iterator()
            while (iterator.hasNext()) {
                val mid = iterator.next()
                // a mid of -1 stands for "everyone": send it as the is_all flag instead
                if (mid == -1L) {
                    jo.put("is_all", true)
                    iterator.remove()
                }
            }
            // This is put only after the loop, so the array holds the list with every -1 already
            // removed.
            jo.put("mids", JSONArray(sendMids))
        }
        return groupService.groupSay(jo)
    }

    fun updateUserSetting(group_id: Long?, gmsg_setting: Int? = null): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("gmsg_setting", gmsg_setting)
        return groupService.updateUserSetting(jo)
    }

    /**
     * all is always sent, as 0 by default; mute and unmute build identical bodies and differ only
     * in the endpoint they call.
     */
    fun mute(group_id: Long?, t_mid: Long? = null, all: Int = 0): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("t_mid", t_mid)
        jo.put("all", all)
        return groupService.mute(jo)
    }

    fun unmute(group_id: Long?, t_mid: Long? = null, all: Int = 0): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("t_mid", t_mid)
        jo.put("all", all)
        return groupService.unmute(jo)
    }

    fun muteManage(group_id: Long?): Observable<MuteManageJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        return groupService.muteManage(jo)
    }

    fun groupRead(group_id: Long?): Observable<EmptyJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        return groupService.groupRead(jo)
    }

    fun groupCommonSay(group_id: Long? = null, text: String? = null, type: Int = 0): Observable<GroupMsgDataJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        jo.put("text", text)
        jo.put("type", type)
        return groupService.groupCommonSay(jo)
    }

    fun groupEnterInfo(group_id: Long? = null): Observable<GroupEnterDataJson> {
        val jo = JSONObject()
        jo.put("group_id", group_id)
        return groupService.groupEnterInfo(jo)
    }

    fun atList(type: Int, group_id: Long? = null, offset: Long? = null, key: String? = null):
            Observable<RecentlyChatListJson> {
        val jo = JSONObject()
        jo.put("type", type)
        jo.put("group_id", group_id)
        jo.put("offset", offset)
        jo.put("key", key)
        return groupService.atList(jo)
    }

    /**
     * msg_id has no default and is always sent, while the other fields drop out when null.
     */
    fun shareFamilyPk(
        t_mid: Int? = null,
        group_id: Int? = null,
        msg_id: Int,
        share_data: String? = null,
    ): Observable<ContentJson> {
        val jo = JSONObject()
        jo.put("t_mid", t_mid)
        jo.put("group_id", group_id)
        jo.put("msg_id", msg_id)
        jo.put("share_data", share_data)
        return groupService.shareFamilyPk(jo)
    }

    fun shareFeed(
        fid: Long? = null,
        mids: ArrayList<Int>? = null,
        group_id: Long? = null,
        msg: String? = null,
        ids: List<Long>? = null
    ): Observable<FeedShareDataJson> {
        val jo = JSONObject()
        jo.put("fid", fid)
        // A null list leaves the key out, but an empty list is sent as an empty array.
        jo.put("mids", mids?.let { JSONArray(it) })
        jo.put("group_id", group_id)
        jo.put("msg", msg)
        jo.put("ids", ids?.let { JSONArray(it) })
        return groupService.shareFeed(jo)
    }
}
