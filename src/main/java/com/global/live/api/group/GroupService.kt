/*
 * Declares the group chat endpoints for Retrofit. Each method POSTs its JSONObject argument as the
 * request body to the path held in the companion constant of the same name. The response comes
 * back as an RxJava Observable of the matching JSON type. GroupApi is the caller shown, and it
 * passes a new object on every call.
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
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface GroupService {
    /**
     * The paths are const val because annotation arguments must be compile-time constants. Each
     * path begins with /, which Retrofit resolves against the host root instead of appending it to
     * the base URL's path.
     */
    companion object {
        const val recentlyChatList = "/live/group/recently_chat_list"
        const val userInfo = "/live/group/user_info"
        const val shareRoom = "/live/group/share_room"
        const val msgList = "/live/group/msg_list"
        const val groupSay = "/live/group/say"
        const val updateUserSetting = "/live/group/update_user_setting"
        const val mute = "/live/group/mute"
        const val unmute = "/live/group/unmute"
        const val muteManage = "/live/group/mute_manage"
        /**
         * The constant name differs from the path here: groupRead posts to read_red_dot, and
         * shareFamilyPk below posts to the generic share path.
         */
        const val groupRead = "/live/group/read_red_dot"
        const val groupCommonSay = "/live/group/common_say"
        const val groupEnterInfo = "/live/group/get_group_enter_info"
        const val atList = "/live/group/at_list"
        const val shareFamilyPk = "/live/group/share"
        const val shareFeed = "/live/group/share_feed"
    }

    @POST(recentlyChatList)
    fun recentlyChatList(@Body jo: JSONObject): Observable<RecentlyChatListJson>

    @POST(userInfo)
    fun userInfo(@Body jo: JSONObject): Observable<GroupUserInfoJson>

    @POST(shareRoom)
    fun shareRoom(@Body jo: JSONObject): Observable<ShareRoomJson>

    @POST(msgList)
    fun msgList(@Body jo: JSONObject): Observable<ChatGroupListJson>

    @POST(groupSay)
    fun groupSay(@Body jo: JSONObject): Observable<GroupMsgDataJson>

    @POST(updateUserSetting)
    fun updateUserSetting(@Body jo: JSONObject?): Observable<EmptyJson>

    @POST(mute)
    fun mute(@Body jo: JSONObject?): Observable<EmptyJson>

    @POST(unmute)
    fun unmute(@Body jo: JSONObject?): Observable<EmptyJson>

    @POST(muteManage)
    fun muteManage(@Body jo: JSONObject?): Observable<MuteManageJson>

    @POST(groupRead)
    fun groupRead(@Body jo: JSONObject?): Observable<EmptyJson>

    @POST(groupCommonSay)
    fun groupCommonSay(@Body jo: JSONObject?): Observable<GroupMsgDataJson>

    @POST(groupEnterInfo)
    fun groupEnterInfo(@Body jo: JSONObject): Observable<GroupEnterDataJson>

    @POST(atList)
    fun atList(@Body jo: JSONObject): Observable<RecentlyChatListJson>

    @POST(shareFamilyPk)
    fun shareFamilyPk(@Body jo: JSONObject): Observable<ContentJson>

    @POST(shareFeed)
    fun shareFeed(@Body jo: JSONObject): Observable<FeedShareDataJson>
}
