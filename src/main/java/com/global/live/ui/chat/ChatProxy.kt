/*
 * Builds one-to-one chat sessions, opens the chat screen and sends chat messages without opening
 * it. getSession looks up a stored session of type 1 by the other user's id, or creates one, and
 * then refreshes both sides' profile fields from the signed-in account and the target member. The
 * open overloads all end in the XSession variant, which asks for storage permissions and, once
 * they are granted, starts ChatActivity with the session and logs an exposure event. sendMessage
 * resolves the target through accountInit and writes a local session and chat row. It then hands
 * the chat to MsgSyncManager and reports the outcome through toasts and the optional listener.
 */
package com.global.live.ui.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.global.base.ext.mainThread
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.account.AccountApi
import com.global.live.app.R
import com.global.live.message.ChatType
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.ChatRoom
import com.global.live.push.data.ChatUser
import com.global.live.push.data.XMessage
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.adjust.AdjustEventUtils
import com.solvevio.network.ClientErrorException
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener

object ChatProxy {

    //根据消息类型选择自己发送时的布局
    fun generateChat(session: XSession, xMessage: XMessage): Chat {
        val chat = Chat()
        // The chat id is the session's local id, so in sendMessage it equals the local id
        // generated just before this call.
        chat.id = session.session_local_id
        chat.from = session.x_mask.id
        chat.to = session.x_sid
        chat.time = session.time
        chat.type = xMessage.msg_type
        chat.content = xMessage.content
        if (xMessage.msg_type == 2) {
            chat.layoutType = ChatType.TYPE_SELF_IMAGE
        } else if (xMessage.msg_type == 1012) {
            chat.layoutType = ChatType.TYPE_SELF_VOICE
        } else if (xMessage.msg_type == 100) {
            // Type 100 sets a layout only when the content parses as JSON with stype equal to 1;
            // any other stype leaves layoutType untouched here.
            if (xMessage.content != null && com.solvevio.json.JSON.toJSON(xMessage.content).optInt("stype") == 1) {
                chat.layoutType = 0
            }
        } else if (xMessage.msg_type == 1008) {
            chat.layoutType = ChatType.TYPE_SYS_STATUS
        } else if (xMessage.msg_type == 1009) {
            chat.layoutType = 1004
        } else if (xMessage.msg_type == 1010) {
            chat.layoutType = ChatType.TYPE_JUMP_TIP
        } else if (xMessage.msg_type == 1011) {
            chat.layoutType = ChatType.TYPE_TIP_TEXT_SELF
        } else if (xMessage.msg_type == 1039) {
            chat.layoutType = ChatType.TYPE_SELF_VOICE_TIP
        } else if (xMessage.msg_type == 1005) {
            chat.layoutType = ChatType.TYPE_SELF_GIFT
        } else if (xMessage.msg_type == 1017) {
            chat.layoutType = ChatType.TYPE_SELF_INVITE_CHAT_GROUP
        } else if (xMessage.msg_type == 1028) {
            chat.layoutType = ChatType.TYPE_SELF_GAME_INVITE
        } else if (xMessage.msg_type == 1027) {
            chat.layoutType = ChatType.TYPE_SELF_INVITE_DRESS_ROOM
        } else if (xMessage.msg_type == 1029) {
            chat.layoutType = ChatType.TYPE_GUIDE_PROFILE
        } else if (xMessage.msg_type == 1013) {
            chat.layoutType = ChatType.TYPE_MATCH_PROFILE
        } else if (xMessage.msg_type == 20000) {
            chat.layoutType = ChatType.TYPE_SHUT
        } else if (xMessage.msg_type == 1040) {
            chat.layoutType = ChatType.TYPE_SELF_TEXT_INTERACTION
        } else if (xMessage.msg_type == 1041) {
            chat.layoutType = ChatType.TYPE_SELF_TEXT_INTERACTION_TIP
        }else if (xMessage.msg_type == 1042) {
            chat.layoutType = ChatType.TYPE_SELF_TEXT_START_DICE
        }else if (xMessage.msg_type == 1044) {
            chat.layoutType = ChatType.TYPE_TEXT_SELF_DICE_QUESTION
        } else {
            chat.layoutType = ChatType.TYPE_SELF_TEXT
        }
        // Each chat built here gets status 1, whatever its type.
        chat.status = 1
        return chat
    }

    fun open(
            context: Context,
            uid: Long,
            from: String? = null,
            ext: String? = null,
            fid: Long? = null
    ) {
        // The target profile is fetched before anything opens; failures are swallowed, so on error
        // nothing opens and no message is shown.
        AccountApi().accountInit(uid, "chat").mainThread().subscribe(
                {
                    // Calls the XSession overload directly, so content stays null and type keeps
                    // its default of 0.
                    open(context, getSession(it), from, ext = ext, fid = fid)
                },
                {
                    // SUPPRESS
                })
    }

    fun open(
            context: Context?,
            targetMember: MemberJson,
            from: String? = null,
            content: String? = null,
            type: Int? = 0,
            fid: Long? = null
    ) {
        // Unlike the uid overload, this builds the session from the given member without a network
        // call.
        open(context, getSession(targetMember), from, content, type, fid = fid)
    }

    fun open(
            context: Context?,
            session: XSession,
            from: String? = null,
            content: String? = null,
            type: Int? = 0,
            ext: String? = null,
            fid: Long? = null
    ) {
        // The permission request needs an Activity, and the chat screen opens only from onGranted
        // once both storage permissions are held.
        PermissionProxy.with(context as Activity, object : PermissionProxyListener {
            override fun onGranted() {
                // Only type 1 sessions get their own-side profile refreshed here; a missing
                // account leaves the mask as it was.
                if (session.session_type == 1) {
                    if (session.x_mask == null) {
                        session.x_mask = ChatUser()
                    }
                    val userInfo = AccountManager.getInstance().userInfo
                    if (userInfo != null) {
                        // An id below 1 counts as unset, so an existing mask id is kept and only
                        // the profile fields are overwritten.
                        if (session.x_mask.id < 1) {
                            session.x_mask.id = userInfo.id
                        }
                        session.x_mask.avatar = userInfo.avatar
                        session.x_mask.avatar_urls = userInfo.avatar_urls
                        session.x_mask.gender = userInfo.gender?.toInt() ?: 0
                        session.x_mask.name = userInfo.name
                        session.x_mask.official = userInfo.official
                    }
                }
                context ?: return
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("ext", ext)
                intent.putExtra("from", from)
                intent.putExtra("content", content)
                intent.putExtra("type", type)
                intent.putExtra("session", session)
                context.startActivity(intent)
                //聊天详情页曝光事件
                val hashMap: MutableMap<String, Any?> = HashMap()
                if (session.x_other != null) {
                    hashMap["message_t_user"] = session.x_other.id
                }
                // Picks the analytics source: a SessionActivity gives "room", a
                // UserDetails3Activity gives "homepage", and otherwise from is used. A positive
                // fid is appended with "*", so from "list" with fid 42 gives "list*42", while a
                // null or zero fid gives "list".
                if (context is SessionActivity) {
                    hashMap["from"] = "room"
                } else if (context is UserDetails3Activity) {
                    hashMap["from"] = "homepage"
                } else {
                    hashMap["from"] = if ((fid ?: 0) > 0) "$from*$fid" else from
                }
                context.liveEvent("show", "message_detail", hashMap)
            }

            // On denial the chat does not open; the user gets a toast and the denied permissions
            // are reported with code 3.
            override fun onDenied(permissions: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(3, permissions)
            }

            override fun onSettingBack() {}
        })
                .title(context.resources.getString(R.string.turn_on_storage_to_preview_images))
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .needGoSetting(true)
                .start()
    }

    /**
     * Declaring userInfo as non-null makes Kotlin throw here if no account is loaded, so callers
     * need a signed-in user.
     */
    fun getSession(target: MemberJson): XSession {
        val xOtherId = target.id
        val userInfo: MemberJson = AccountManager.getInstance().userInfo
        var session = XMessageDB.getSessionBySid(1, xOtherId)
        // A new session starts with an empty room, zero unread and zero weight, and its time is in
        // seconds to match message times.
        if (session == null) {
            session = XSession()
            session.session_type = 1
            session.x_room = ChatRoom()
            session.unread = 0
            session.weight = 0
            session.time = System.currentTimeMillis() / 1000
        }
        if (session.x_mask == null) {
            session.x_mask = ChatUser()
        }
        if (session.x_mask.id < 1) {
            session.x_mask.id = userInfo.id
        }
        session.x_mask.avatar = userInfo.avatar
        session.x_mask.avatar_urls = userInfo.avatar_urls
        session.x_mask.gender = userInfo.gender?.toInt() ?: 0
        session.x_mask.name = userInfo.name
        session.x_mask.official = userInfo.official

        // An existing other-side user keeps its id and x_sid and only has its profile refreshed. A
        // new one takes the target id as both its own id and the session's x_sid.
        if (session.x_other != null) {
            session.x_other.avatar = target.avatar
            session.x_other.avatar_urls = target.avatar_urls
            session.x_other.gender = target.gender?.toInt() ?: 0
            session.x_other.name = target.name
            session.x_other.official = target.official
        } else {
            val chatUser = ChatUser()
            chatUser.id = target.id
            chatUser.avatar = target.avatar
            chatUser.avatar_urls = target.avatar_urls
            chatUser.gender = target.gender?.toInt() ?: 0
            chatUser.name = target.name
            chatUser.official = target.official
            session.x_other = chatUser
            session.x_sid = chatUser.id
        }
        return session;
    }

    //发送聊天消息，无需打开聊天界面
    fun sendMessage(
        context: Context, uid: Long, content: String?,
        type: Int, onSendMessageListener: OnSendMessageListener?,
        from: String? = null, cancelable: Boolean = true
    ) {
        AccountApi().accountInit(uid, "chat").mainThread().subscribe(
            {
                val xSession = getSession(it)
                // One local id serves as message id, session local id and last message id, which
                // ties the session row, the chat row and the sync callback to one value.
                val localId = XMessageDB.generateLocalId()
                val xMessage = XMessage()
                xMessage.msg_id = localId
                xMessage.content = content
                xMessage.msg_type = type
                xMessage.msg_uid = xSession.x_mask.id
                xMessage.time = System.currentTimeMillis() / 1000
                xSession.session_local_id = localId
                xSession.time = xMessage.time
                xSession.x_last_msg_id = xMessage.msg_id
                // The session and chat rows are written locally before sendChat runs, so they are
                // stored regardless of the send result.
                XMessageDB.updateLocalSession(xSession)
                val chat = generateChat(xSession, xMessage)
                // generateChat copies no sender profile, so avatar, name and gender are taken from
                // the session's own-side mask.
                chat.avatar = xSession.x_mask.avatar
                chat.avatar_urls = xSession.x_mask.avatar_urls
                chat.name = xSession.x_mask.name
                chat.gender = xSession.x_mask.gender
                XMessageDB.updateLocalChat(xSession, chat, localId)
                MsgSyncManager.getInstance().sendChat(xSession, chat, object : com.global.live.push.callback.OnChatSyncListener {
                    override fun onSuccess(localId: Long, chatItem: Chat?) {
                        AdjustEventUtils.sendMessageSend()
                        onSendMessageListener?.onSendSuccess()
                    }

                    override fun onFailed(
                        localId: Long,
                        chatItem: Chat?,
                        e: Throwable?,
                        errCode: Int,
                        costCoins: Int
                    ) {
                        // cancelable only controls the toasts; onSendFailed is still called either
                        // way.
                        if (cancelable) {

                            if (e is ClientErrorException) {
                                // For client error -1106 the server's own message text is shown;
                                // every other failure shows the generic fail_send string.
                                if (e.errCode() == -1106) {
                                    ToastUtil.showLENGTH_SHORT(e.message)
                                } else {
                                    ToastUtil.showLENGTH_SHORT(context.getString(R.string.fail_send))
                                }
                            } else {
                                ToastUtil.showLENGTH_SHORT(context.getString(R.string.fail_send))
                            }
                        }
                        onSendMessageListener?.onSendFailed()
                    }

                }, from)
            },
            {
                // If accountInit fails, no local rows are written and sendChat is never called.
                ToastUtil.showLENGTH_SHORT(it)
                onSendMessageListener?.onSendFailed()
            }
        )
    }
}
