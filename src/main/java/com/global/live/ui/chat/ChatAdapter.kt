/*
 * Backs a chat RecyclerView with a LinkedList of Chat rows and picks a holder class from each
 * row's layoutType. Every holder gets the current session, voice proxy and this adapter when it is
 * created, and the session and proxy again on each bind. Rows come in four ways: resetData
 * replaces the whole list, insertBefore puts older rows at the top, and addItem and addGroupItem
 * append rows at the bottom. The insert and append paths may place a time-separator row from
 * MsgSyncManager.insertTimeLine between a non-time neighbour and the new rows. Only addItem also
 * copies the newest row into the bound session and passes that session to XMessageDB.
 */
package com.global.live.ui.chat

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.live.message.ChatType
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XMessage
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import java.util.LinkedList

class ChatAdapter : RecyclerView.Adapter<ChatViewHolder>() {
    /**
     * Taken from the parent of the most recently created holder, so it stays null until
     * onCreateViewHolder first runs.
     */
    var mContext: Context? = null
    /**
     * Backing rows. getItemList also hands this list out, and changes made to it directly get no
     * notify call from this class.
     */
    val mData = LinkedList<Chat>()
    /**
     * When null, addItem skips the session update and setSessionId does nothing.
     */
    private var session: XSession? = null
    var chatMember: MemberJson? = null
    private var chatVoiceProxy: ChatVoiceProxy? = null
    fun bindChatVoiceProxy(chatVoiceProxy: ChatVoiceProxy?) {
        this.chatVoiceProxy = chatVoiceProxy
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        mContext = parent.context
        return generateViewHolder(parent, viewType, session, this)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // The layoutType becomes the view type that generateViewHolder switches on. getItem
        // returns null for a position out of range, and the !! would then throw.
        val chat = getItem(position)
        return chat!!.layoutType
    }

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val item = getItem(position)
        // The proxy and session are set again on every bind, so a recycled holder picks up values
        // changed by bindChatVoiceProxy or bindSession after it was created.
        holder.bindVoiceProxy(chatVoiceProxy)
        holder.bindSession(session)
        holder.bind(item, position)
    }

    /**
     * Replaces all rows. A null list leaves none; either way the list is fully refreshed.
     */
    fun resetData(list: List<Chat>?) {
        mData.clear()
        if (list != null) {
            mData.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun getItemList(): LinkedList<Chat> {
        return mData
    }

    /**
     * Returns the first row that is not a time separator. For example, [TIME, TEXT, TIME] gives
     * the TEXT row, and an empty list or one of only time rows gives null.
     */
    val first: Chat?
        get() {
            val len = mData.size
            var i = 0
            while (i < len) {
                val chat = mData[i]
                if (chat.layoutType != ChatType.TYPE_TIME) {
                    return chat
                }
                i++
            }
            return null
        }

    /**
     * Puts older rows above the current top. Example: the top row is a TEXT at time t2 and
     * resultList ends with a TEXT at time t1. If insertTimeLine(t2, t1) returns a row, that row is
     * appended to the caller's resultList, so it sits between the two.
     */
    fun insertBefore(resultList: ArrayList<Chat>) {
        // An empty batch returns without any notify call.
        if (resultList.isEmpty()) return
        var size = resultList.size
        if (mData.isNotEmpty()) {
            val chat = mData[0]
            if (chat.layoutType != ChatType.TYPE_TIME) {
                val calChat = resultList[resultList.size - 1]
                if (calChat.layoutType != ChatType.TYPE_TIME) {
                    val insertChat = MsgSyncManager.insertTimeLine(chat.time, calChat.time)
                    if (insertChat != null) {
                        resultList.add(insertChat)
                        // size is read again so the range notified below includes the added
                        // separator.
                        size = resultList.size
                    }
                }
            }
        }
        mData.addAll(0, resultList)
        // Example: three rows plus a separator gives notifyItemRangeInserted(0, 4).
        notifyItemRangeInserted(0, size)
    }

    /**
     * Returns null for any index outside 0 until size, for example -1 or mData.size.
     */
    fun getItem(pos: Int): Chat? {
        return if (pos >= 0 && pos < mData.size) {
            mData[pos]
        } else null
    }

    /**
     * Same append and separator logic as addItem, but the bound session is not touched.
     */
    fun addGroupItem(chat: Chat) {
        val position = mData.size
        // A separator is only considered when at least two rows already exist. With zero or one
        // rows the chat is appended alone.
        if (position > 1) {
            val topChat = mData.last
            if (topChat.layoutType != ChatType.TYPE_TIME) {
                val insertChat = MsgSyncManager.insertTimeLine(topChat.time, chat.time)
                if (insertChat != null) {
                    mData.add(insertChat)
                }
            }
        }
        mData.add(chat)
        // The range starts at the old size and covers one row, or two when a separator was added.
        // Example: old size 5 plus a separator gives (5, 2).
        notifyItemRangeInserted(position, mData.size - position)
    }

    fun addItem(chat: Chat) {
        val position = mData.size
        if (position > 1) {
            val topChat = mData.last
            if (topChat.layoutType != ChatType.TYPE_TIME) {
                val insertChat = MsgSyncManager.insertTimeLine(topChat.time, chat.time)
                if (insertChat != null) {
                    mData.add(insertChat)
                }
            }
        }
        mData.add(chat)
        notifyItemRangeInserted(position, mData.size - position)
        //update session
        if (session != null) {
            // After the append, mData.last is always the chat just added, so the session mirrors
            // it as its latest message and time.
            val lastChat = mData.last
            val xMsg = XMessage()
            xMsg.update(lastChat)
            if (session != null) {
                session!!.x_msg = xMsg
            }
            if (session != null) {
                session!!.time = lastChat.time
            }
            // The session is changed in memory first and then handed to XMessageDB to show and to
            // update locally.
            XMessageDB.showSession(session)
            XMessageDB.updateLocalSession(session)
        }
    }

    /**
     * Lets callers write `id in adapter`. It is a linear scan that matches on Chat.id.
     */
    operator fun contains(id: Long): Boolean {
        return getItemByChatId(id) != null
    }

    private fun getItemByChatId(id: Long): Chat? {
        for (chat in mData) {
            if (chat.id == id) {
                return chat
            }
        }
        return null
    }

    /**
     * Scans from the newest row backwards and stops at the first row whose id equals either
     * localId or chat.id. Content, time, status and id are copied onto that existing object, so a
     * row stored under a local id takes on chat.id and contains(chat.id) then finds it. If nothing
     * matches, nothing changes and nothing is notified.
     */
    fun updateItem(localId: Long, chat: Chat) {
        val len = mData.size
        var i = len - 1
        while (i >= 0) {
            val item = mData[i]
            if (item.id == localId || item.id == chat.id) {
                item.content = (chat.content)
                item.time = chat.time
                item.status = (chat.status)
                item.id = chat.id
                notifyItemChanged(i)
                break
            }
            i--
        }
    }

    fun bindSession(session: XSession?) {
        this.session = session
    }

    /**
     * Changes the bound session object in place. The change is not saved here.
     */
    fun setSessionId(sessionId: Long) {
        if (session != null) {
            session!!.session_id = sessionId
        }
    }

    /**
     * The session comes in as a parameter, while the voice proxy is read from the field. Several
     * view types share one holder class (TYPE_GIFT and TYPE_SELF_GIFT both map to ChatGiftHolder).
     * Any type not listed falls through to UnSupportHolder.
     */
    private fun generateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        session: XSession?,
        adapter: ChatAdapter
    ): ChatViewHolder {
        var holder: ChatViewHolder
        holder = when (viewType) {
            ChatType.TYPE_TIME -> ChatTimeHolder(parent, viewType)
            ChatType.TYPE_TEXT -> ChatTextHolder(parent, viewType)
            ChatType.TYPE_SELF_TEXT -> ChatSelfTextHolder(parent, viewType)
            ChatType.TYPE_TEXT_NEW -> ChatTextNewHolder(parent, viewType)
            ChatType.TYPE_SELF_TEXT_NEW -> ChatSelfTextNewHolder(parent, viewType)
            ChatType.TYPE_IMAGE -> ChatImageHolder(parent, viewType)
            ChatType.TYPE_SELF_IMAGE -> ChatSelfImageHolder(parent, viewType)
            ChatType.TYPE_LEVEL -> ChatLevelHolder(parent, viewType)
            ChatType.TYPE_IMAGE_TEXT -> ChatImageTextHolder(parent, viewType)
            ChatType.TYPE_OP -> ChatOpHolder(parent, viewType)
            ChatType.TYPE_SELF_OP -> ChatOpHolder(parent, viewType)
            ChatType.TYPE_SYSTEM -> ChatSystemHolder(parent, viewType)
            ChatType.TYPE_SYS_STATUS -> ChatSysStatusHolder(parent, viewType)
            ChatType.TYPE_JUMP_TIP -> ChatJumpTipHolder(parent, viewType)
            ChatType.TYPE_GUIDE_PROFILE -> ChatGuideProfileHolder(parent, viewType)
            ChatType.TYPE_SELF_VOICE -> ChatSelfVoiceHolder(parent, viewType)
            ChatType.TYPE_VOICE -> ChatVoiceHolder(parent, viewType)
            ChatType.TYPE_SELF_VOICE_TIP -> ChatSelfVoiceHolder(parent, viewType)
            ChatType.TYPE_VOICE_TIP -> ChatVoiceHolder(parent, viewType)
            ChatType.TYPE_GIFT, ChatType.TYPE_SELF_GIFT -> ChatGiftHolder(
                parent,
                viewType
            )
            // The literal view types 1001 to 1005 are matched as raw numbers. Each passes a
            // ChatType constant to its holder instead of the raw number.
            1001 -> ChatCarHolder(parent, ChatType.TYPE_GIFT)
            ChatType.TYPE_WELCOME -> ChatWelcomeHolder(parent, ChatType.TYPE_WELCOME)
            ChatType.TYPE_SELF_WELCOME -> ChatWelcomeHolder(parent, ChatType.TYPE_SELF_WELCOME)
            ChatType.TYPE_SHARE_FAMILY_PK -> ChatPkFamilyGroupHolder(
                parent,
                ChatType.TYPE_SHARE_FAMILY_PK
            )
            ChatType.TYPE_SELF_SHARE_FAMILY_PK -> ChatPkFamilyGroupHolder(
                parent,
                ChatType.TYPE_SELF_SHARE_FAMILY_PK
            )
            ChatType.TYPE_APPLY_FAMILY_PK -> ChatPkFamilyGroupHolder(
                parent,
                ChatType.TYPE_APPLY_FAMILY_PK
            )
            ChatType.TYPE_SELF_APPLY_FAMILY_PK -> ChatPkFamilyGroupHolder(
                parent,
                ChatType.TYPE_SELF_APPLY_FAMILY_PK
            )
            ChatType.TYPE_FAMINLY_PK_START -> ChatShareFamilyHolder(
                parent,
                ChatType.TYPE_FAMINLY_PK_START
            )
            ChatType.TYPE_SELF_FAMINLY_PK_START -> ChatShareFamilyHolder(
                parent,
                ChatType.TYPE_SELF_FAMINLY_PK_START
            )
            ChatType.TYPE_LUDO_INVITE -> ChatLudoInviteHolder(
                parent,
                ChatType.TYPE_LUDO_INVITE
            )
            ChatType.TYPE_SELF_LUDO_INVITE -> ChatLudoInviteHolder(
                parent,
                ChatType.TYPE_SELF_LUDO_INVITE
            )
            ChatType.TYPE_GAME_INVITE -> ChatGameInviteHolder(
                parent,
                ChatType.TYPE_GAME_INVITE
            )
            ChatType.TYPE_SELF_GAME_INVITE -> ChatGameInviteHolder(
                parent,
                ChatType.TYPE_SELF_GAME_INVITE
            )
            1002 -> ChatCarHolder(parent, ChatType.TYPE_SELF_GIFT)
            // 1003 and 1004 also pass 1003 as a third constructor argument. 1001 and 1002 do not
            // pass it.
            1003 -> ChatCarHolder(parent, ChatType.TYPE_GIFT, 1003)
            1004 -> ChatCarHolder(parent, ChatType.TYPE_SELF_GIFT, 1003)
            ChatType.TYPE_MATCH_PROFILE -> ChatProfileHolder(parent, viewType)
            ChatType.TYPE_SP, ChatType.TYPE_SELF_SP -> ChatSpHolder(parent, viewType)
            // 1005 gets a ChatTipTextHolder that is built with TYPE_TEXT.
            1005 -> ChatTipTextHolder(parent, ChatType.TYPE_TEXT)
            ChatType.TYPE_TIP_TEXT_SELF -> ChatSelfTipTextHolder(
                parent,
                ChatType.TYPE_TIP_TEXT_SELF
            )
            ChatType.TYPE_CP -> ChatCpInviteHolder(parent, ChatType.TYPE_CP)
            ChatType.TYPE_CP_SELF -> ChatSelfCpInviteHolder(parent, ChatType.TYPE_CP_SELF)
            ChatType.TYPE_SELF_INVITE_ROOM -> ChatSelfInviteRoomHolder(parent, viewType)
            ChatType.TYPE_INVITE_ROOM -> ChatInviteRoomHolder(parent, viewType)
            ChatType.TYPE_SELF_INVITE_CHAT_GROUP -> ChatSelfInviteGroupChatHolder(
                parent,
                viewType
            )
            ChatType.TYPE_INVITE_CHAT_GROUP -> ChatInviteGroupChatHolder(parent, viewType)
            ChatType.TYPE_SELF_INVITE_DRESS_ROOM -> ChatSelfInviteDressRoomHolder(parent, viewType)
            ChatType.TYPE_INVITE_DRESS_ROOM -> ChatInviteDressRoomHolder(parent, viewType)
            ChatType.TYPE_SEND_PARTY, ChatType.TYPE_SELF_SEND_PARTY -> ChatSendPartyHolder(
                parent,
                viewType
            )
            ChatType.TYPE_SELF_SHARE_DYNAMIC -> ChatShareSelfDynamicHolder(parent, viewType)
            ChatType.TYPE_SHARE_DYNAMIC -> ChatShareDynamicHolder(parent, viewType)
            ChatType.TYPE_TEXT_BOTH_SIDES -> ChatTextBothSidesHolder(parent, viewType)
            ChatType.PRO_SYSTEM -> ChatTextPayLetterHolder(parent, viewType)
            ChatType.PRO_SYSTEM_BUTTON -> ChatTextPayLetterBottomHolder(parent, viewType)
            ChatType.TYPE_SHUT -> ChatShutHolder(parent, viewType)
            ChatType.TYPE_TEXT_INTERACTION -> ChatInterActionHolder(
                parent,
                viewType
            )
            ChatType.TYPE_SELF_TEXT_INTERACTION -> ChatSelfInterActionHolder(
                parent,
                viewType
            )
            ChatType.TYPE_TEXT_INTERACTION_TIP, ChatType.TYPE_SELF_TEXT_INTERACTION_TIP -> ChatInterActionTipHolder(
                parent,
                viewType
            )
            ChatType.TYPE_TEXT_START_DICE -> ChatDiceStartHolder(parent, viewType)
            ChatType.TYPE_SELF_TEXT_START_DICE -> ChatDiceSelfStartHolder(parent, viewType)
            ChatType.TYPE_TEXT_SELF_DICE -> ChatSelfDiceHolder(parent, viewType)
            ChatType.TYPE_TEXT_DICE_QUESTION, ChatType.TYPE_TEXT_SELF_DICE_QUESTION -> ChatDiceQuestionHolder(
                parent,
                viewType
            )
            ChatType.TYPE_TEXT_SYSTEM_DICE -> ChatDiceSystemHolder(parent, viewType)
            ChatType.TYPE_TEXT_SPECIAL_IDENTIFY -> ChatSpecialIdentifyHolder(
                parent,
                viewType
            )
            else -> UnSupportHolder(parent, viewType)
        }
        // These bindings happen once, right after construction. onBindViewHolder sets the session
        // and proxy again, but not the adapter.
        holder.bindSession(session)
        holder.bindVoiceProxy(chatVoiceProxy)
        holder.bindAdapter(adapter)
        return holder
    }
}
