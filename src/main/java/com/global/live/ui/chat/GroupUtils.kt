/*
 * Sends text and image messages to a group chat through GroupApi, opens a group either as a sheet
 * over a live room or as a separate screen, marks a group as read, and converts server group
 * messages into local Chat objects. Every network call is switched to the main thread with
 * mainThread() before subscribing, so listeners, toasts and UI work run there. Image sending is
 * two stages: the local file is uploaded with Uploader first, and only the upload callback sends
 * the message.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.ext.mainThread
import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatGroupMsgJson
import com.global.base.upload.Uploader
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.push.MsgSyncManager
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.widget.Loading
import com.solvevio.json.JSON

object GroupUtils {
    val groupApi = GroupApi()

    /**
     * Type 1 goes to the plain say endpoint, and its listener is never called on success or
     * failure. Every other type goes to the common endpoint with the type attached and reports
     * through the listener. cancelable only decides whether an error toast is shown.
     */
    fun groupSay(context: Context, group_id: Long?=null, text: String?=null, type: Int = 0, data: String?=null,
                 listener: OnSendMessageListener?=null, cancelable: Boolean = true) {
        if (type == 1) {
            val disposable = groupApi.groupSay(group_id, text, null).mainThread().subscribe({
            }, {
                if (cancelable) ToastUtil.showLENGTH_SHORT(it)
            })
        } else {
            val disposable = groupApi.groupCommonSay(group_id, text, type).mainThread().subscribe({
                listener?.onSendSuccess()
            }, {
                if (cancelable) ToastUtil.showLENGTH_LONG(it)
                listener?.onSendFailed()
            })
        }
    }

    /**
     * content must be JSON with id, w, h and path. It is sent only when id is 0 and path is
     * non-empty. For example, {"id":0,"w":720,"h":1280,"path":"/sdcard/a.jpg"} is uploaded, while
     * {"id":55,...} or an empty path fails at once without uploading.
     */
    fun sendImg(context: Context, group_id: Long?=null, content: String, listener: OnSendMessageListener?=null) {
        val jo = JSON.parseObject(content)
        val id = jo.optLong("id")
        val w = jo.optInt("w")
        val h = jo.optInt("h")
        val path = jo.optString("path")
        if (id != 0L || TextUtils.isEmpty(path)) {
            listener?.onSendFailed()
            return
        }
        val uploader = Uploader("chat")
        val localMedia = LocalMedia()
        localMedia.width = w
        localMedia.height = h
        localMedia.path = path
        localMedia.type = 2
        // The same JSON object is changed in place after the upload, so the sent message keeps any
        // extra keys from content.
        uploader.upload(listOf(localMedia), "chat", null, object : UploadFinishCallback {
            override fun onFinish(videos: MutableList<LocalMedia>?) {
                // The first uploaded item's fileId replaces the id of 0, and w and h are written
                // back from localMedia before the message is sent as GroupMsgType.IMG.
                jo.put("id", videos?.get(0)?.fileId)
                jo.put("w", localMedia.width)
                jo.put("h", localMedia.height)
                val disposable = groupApi.groupCommonSay(group_id, jo.toString(), GroupMsgType.IMG).mainThread().subscribe({
                    listener?.onSendSuccess()
                }, {
                    ToastUtil.showLENGTH_SHORT(it)
                    listener?.onSendFailed()
                })
            }

            // When the upload fails, no message is sent; the listener is told and a generic toast
            // is shown.
            override fun onFailure() {
                listener?.onSendFailed()
                ToastUtil.showLENGTH_SHORT(R.string.onPublish_null)
            }

            override fun onProgress(progresses: MutableList<Int>?) {

            }

        })
    }

    fun openGroup(context: Context, group_id: Long?=0, from:String?=null, operationtType:Int?=null) {
        // The loading dialog is dismissed in both the success and the error branch, so it never
        // stays on screen after the request ends.
        Loading.showLoading(context)
        val disposable = groupApi.groupEnterInfo(group_id).mainThread().subscribe({
            Loading.dismiss(context)
            //如果当前正在房间内，会弹出群聊ChatGroupSheet，否则进入ChatGroupActivity
            if (context is BaseLiveRoomActivity) {
                // If group_enter_info is null, nothing is shown in the room case; the activity
                // case still serializes it.
                it.group_enter_info?.apply {
                    val sheet = ChatGroupSheet(context as Activity, this)
                    sheet.showOption()
                    // The sheet is resumed by hand right after it is shown.
                    sheet.onResume()
                }
            } else {
                ChatGroupActivity.open(context, JSON.toJSONString(it.group_enter_info), from, operationtType)
            }
        }, {
            Loading.dismiss(context)
            ToastUtil.showLENGTH_LONG(it)
        })
    }

    /**
     * The result and any error are ignored.
     */
    fun groupRead(group_id: Long?=0){
        val disposable = groupApi.groupRead(group_id).mainThread().subscribe({
        }, {
        })
    }

    fun msgToChat(json: ChatGroupMsgJson): Chat {
        val msg = Chat()
        // Missing ids default to 0 and a missing is_all defaults to false.
        msg.id = json.id ?: 0L
        msg.content = json.msg
        msg.avatar_urls = json.from_member?.avatar_urls
        msg.name = json.from_member?.name
        msg.from = json.from_member?.id ?: 0L
        msg.fromMember = json.from_member
        msg.group_id = json.group_id ?: 0L
        msg.at_members = json.at_members
        msg.is_all = json.is_all ?: false
        // Server group types sit 10000 above chat types, so 10002 becomes 2. The same reduced
        // value feeds the layout choice below.
        msg.type = json.type - 10000
        // The layout depends on whether the sender equals the current user's info, the reduced
        // type and the text.
        msg.layoutType = MsgSyncManager.generateChatLayoutType(
                json.from_member == AccountManager.getInstance().userInfo,
                json.type - 10000, json.msg)
        return msg
    }
}
