/*
 * Base RecyclerView holder for chat rows: a subclass implements bind, and the owner injects the
 * session, adapter and voice proxy through the bind* setters. The session and adapter are read
 * only when a click fires, so they must be set before any listener runs. The shared helpers size
 * and load chat images and open a media browser over every image message in the adapter's list.
 * They also wrap rx Action callbacks as click, long-click and touch listeners, and show long-press
 * menus to copy, report or delete a message. Group sessions (session_type 999) are routed to
 * group-specific sheets and a hide-message API. Resending a failed message and rendering @-mention
 * prefixes with clickable spans are also handled here.
 */
package com.global.live.ui.chat

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import cn.galbelor.tieba.background.data.ImageDataList
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.chat.Chat
import com.global.base.json.img.ImageJson
import com.global.base.json.img.URLStruct
import com.global.base.utils.OfficialUtils
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.background.image.WebImageFactory
import com.global.live.event.ChatGroupAssociateYouEvent
import com.global.live.message.ChatType
import com.global.live.push.MsgSyncManager
import com.global.live.push.api.ChatApi
import com.global.live.push.callback.OnChatSyncListener
import com.global.live.push.data.XSession
import com.global.live.push.database.XMessageDB
import com.global.live.ui.chat.manager.ChatMenuClicker
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.group.sheet.ChatGroupUserSheet
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.ui.me.OpenWalletUtils
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.utils.ReportUtils
import com.global.live.utils.RtlUtils
import com.global.live.utils.dip2px
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.Loading
import com.global.live.widget.WebImageView
import com.solvevio.components.log.ZLog
import com.solvevio.json.JSON
import com.solvevio.network.ClientErrorException
import java.io.File
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import rx.functions.Action1
import rx.functions.Action2

/**
 * Subclasses supply bind and reach the shared state through the protected fields; the inner action
 * classes capture this holder, so they always see the current session and adapter.
 */
abstract class ChatViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    private val MAX_PREVIEW_COUNT = 50

    /**
     * Every read is null-safe; a null session makes each group check false, so the holder falls
     * back to one-to-one chat behaviour.
     */
    protected var session: XSession? = null
    /**
     * Provides mData, which the image browser scans and the delete callbacks edit, together with
     * the notifyItemRemoved calls that keep the list in sync.
     */
    protected var adapter: ChatAdapter? = null
    protected var voiceProxy: ChatVoiceProxy? = null

    /**
     * Overwritten only when setImageContent loads an image from its urls object; a local path or a
     * parse failure leaves the previous value.
     */
    var imageUrl: String = ""

    /**
     * Inflates with attachToRoot false, because RecyclerView attaches the item view itself; the
     * layout params still come from the parent.
     */
    constructor(parent: ViewGroup, layout: Int) :
            this(LayoutInflater.from(parent.context).inflate(layout, parent, false))

    /**
     * Only stores the reference; listeners set up earlier read this field when they fire, so
     * rebinding changes their behaviour too.
     */
    fun bindSession(session: XSession?) {
        this.session = session
    }

    fun bindAdapter(chatAdapter: ChatAdapter) {
        this.adapter = chatAdapter
    }

    open fun bindVoiceProxy(voiceProxy: ChatVoiceProxy?) {
        this.voiceProxy = voiceProxy
    }

    /**
     * Called for each adapter position; item may be null, so implementations must handle that.
     */
    abstract fun bind(item: Chat?, position: Int)

    /**
     * The view is sized from the preview width and height by WebImageFactory.getChatRect, with the
     * result converted from dp to px. A non-empty local path wins over urls, and only the urls
     * branch attaches a tap-to-browse handler.
     */
    protected open fun setImageContent(msgId: Long, imageView: WebImageView,
                                       imageId: Long, urls: JSONObject?, path: String?,
                                       preW: Float, preH: Float) {
        val res = imageView.resources
        val chatRect = WebImageFactory.getChatRect(preW, preH)
        // 设置图片显示最大最小范围
        imageView.layoutParams = imageView.layoutParams.apply {
            // The layout params object is changed in place and then assigned back, which makes the
            // view request a new layout with the new size.
            width = res.dip2px(chatRect.width()).toInt()
            height = res.dip2px(chatRect.height()).toInt()
        }

        // The urls branch needs an "origin" entry; without one and without a path, the controller
        // and click listener are left untouched.
        val originExist = urls?.optJSONObject("origin") != null

        // A local file takes precedence even when urls also has an origin; in that case no click
        // handler is installed.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            val ctr: DraweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.fromFile(file))
                .setAutoPlayAnimations(true)
                .build()

            imageView.controller = ctr
        } else if (originExist) {
            if (originExist) {
                try {
                    // The urls object is serialized and re-parsed as ImageDataList to take the
                    // first origin url. Any failure is swallowed, leaving imageUrl as it was and
                    // clearing the view's controller.
                    val originUrl = JSON.parseObject(JSON.toJSONString(urls), ImageDataList::class.java)
                        .origin
                        .urls
                        .get(0)
                    imageUrl = originUrl
                    val ctr = Fresco.newDraweeControllerBuilder()
                        .setUri(originUrl)
                        .setAutoPlayAnimations(true)
                        .build()
                    imageView.controller = ctr
                } catch (e: Exception) {
                    // malformed image urls are ignored
                    imageView.controller = null
                }
            }

            // The gallery is built when the tap happens, not at bind time, so it includes messages
            // loaded after this row was bound.
            addClickEvent(imageView) {
                val chats = adapter?.mData ?: LinkedList<Chat>()
                val browses = ArrayList<ImageJson>()
                var count = 0
                var handPosition = 0
                // Only type 2 chats whose content parses to a JSONObject with an origin url are
                // added, and count rises only for those. handPosition is therefore an index into
                // browses: for data [text, image A, image B], tapping B gives browses [A, B] and
                // handPosition 1.
                for (chat in chats) {
                    if (chat.type == 2) {
                        val content = chat.content
                        val json: Any? = getChatContent(content)
                        if (json is JSONObject) {
                            val jobj = json as JSONObject?
                            val objUrls = jobj!!.optInt("w")
                            val chatImgUrls = jobj.optJSONObject("urls")

                            val mgJson = ImageJson().apply {
                                chatImgUrls?.let {
                                    val img =
                                        JSON.parseObject(JSON.toJSONString(chatImgUrls), ImageDataList::class.java)
                                            ?.origin?.urls?.firstOrNull() ?: return@let

                                    raw_url = img
                                    down_url = img
                                    type = 0
                                    // Each entry is given the visible rect of the tapped view, not
                                    // the rect of its own row.
                                    val rect = Rect()
                                    imageView.getGlobalVisibleRect(rect)
                                    this.rect = rect
                                    browses.add(this)
                                    // If no chat id equals msgId, handPosition stays 0 and the
                                    // browser opens at the first collected image.
                                    if (chat.id == msgId) {
                                        handPosition = count
                                    }
                                    count++
                                }
                            }
                        }
                    }
                }
                MediaBrowseActivity.open(itemView.context, browses, handPosition)
            }
        }
    }

    /**
     * Returns the parsed object, or the original string when parsing throws. Callers test the type
     * with `is JSONObject` to tell the two results apart.
     */
    protected open fun getChatContent(content: String?): Any? {
        var json: Any? = content
        try {
            json = JSON.parseObject(content)
        } catch (e: Exception) {
            ZLog.i(content)
            e.printStackTrace()
        }
        return json
    }


    /**
     * The touch listener replaces any earlier one on the view; each gesture is fed to a
     * GestureDetector, and a long press passes both the view and the triggering MotionEvent to the
     * action. A null view throws at the !! before anything is registered.
     */
    protected open fun addLongClickEvent(view: View?, action: Action2<View, MotionEvent>?) {
        val detector = GestureDetector(view!!.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                action?.call(view, e)
            }
        })
        // The detector's own result is returned, so events it does not handle can still reach the
        // view's normal click handling.
        view.setOnTouchListener { v, event -> detector.onTouchEvent(event) }
    }

    /**
     * The Action1<Void> always receives null, because the listener has no value to pass.
     */
    fun addClickEvent(view: View, action: Action1<Void>) {
        view.setOnClickListener { action.call(null) }
    }

    /**
     * The extension overloads compile to the same JVM signature as the member functions that take
     * the view as their first parameter; JvmName gives each one a distinct name so both can exist.
     */
    @JvmName("viewClickEvent")
    fun View.addClickEvent(action: Action1<Void>) = addClickEvent(this, action)

    @JvmName("viewLongClickEvent")
    fun View.addLongClickEvent(action: Action1<View>) = addLongClickEvent(this, action)

    @JvmName("viewTouchLongClickEvent")
    fun View.addLongClickEvent(action: Action2<View, MotionEvent>?) = addLongClickEvent(this, action)

    /**
     * Unlike the touch variant, this uses the platform long-click callback, so the action receives
     * only the view.
     */
    fun addLongClickEvent(view: View, action: Action1<View>) {
        view.setOnLongClickListener { v ->
            action.call(v)
            // the long click is consumed in group chats
            session?.session_type == 999
        }
    }


    /**
     * Click action for a member's avatar. In a group session it opens the group user sheet with
     * the session's group id and family role; otherwise it opens the user details screen. A null
     * uid becomes 0.
     */
    protected inner class MemberAction(
        private val sessionType: Int,
        private val uid: Long?,
        private val avatar: Long?,
        private val name: String?
    ) : Action1<Void> {

        override fun call(aVoid: Void?) {
            // True only when a session is bound and its type is 999; with no session the elvis
            // branch yields false.
            val option =
                session?.let {
                    it.session_type == 999
                } ?: kotlin.run {
                    false
                }
            if (option) {
                itemView.context.liveEvent("click", "group_chat_at_head")
                // The cast requires the holder's view to live in an Activity context; any other
                // context throws ClassCastException.
                ChatGroupUserSheet.showStaticOption(
                    view.context as Activity,
                    uid ?: 0,
                    session?.chatGroupEnterJson?.group_info?.group_id ?: 0,
                    session?.chatGroupEnterJson?.family_info?.role
                )
            } else {
                UserDetails3Activity.open(view.context, uid ?: 0, 3)
            }
        }
    }

    /**
     * Long-press on an avatar does something only in group sessions, and only for another member.
     * It logs the event and posts a ChatGroupAssociateYouEvent on EventBus, carrying a MemberJson
     * built from the uid, name and avatar urls.
     */
    protected inner class MemberLongAction(
        private val sessionType: Int,
        private val uid: Long?,
        private val avatar_urls: URLStruct?,
        private val name: String?
    ) : Action1<View> {

        override fun call(view: View?) {
            if (session?.session_type == 999) {
                // The uid is compared with the logged-in account, so a long press on your own
                // avatar posts nothing.
                val option = AccountManager.getInstance()
                    .isSelf(uid)
                if (!option) {
                    itemView.context.liveEvent(
                        "click",
                        "group_chat_at",
                        hashMapOf<String, Any>(
                            "mid" to (uid ?: 0L)
                        )
                    )
                    EventBus.getDefault()
                        .post(ChatGroupAssociateYouEvent(MemberJson(uid ?: 0L).also {
                            it.name = name
                            it.avatar_urls = avatar_urls
                        }))
                }
            }
        }
    }

    /**
     * Popup menu for a touch-driven long press, with item ids 1 copy, 2 report and 3 delete. Copy
     * is offered only for the two text layouts, and delete only when the other party is not an
     * official account.
     */
    inner class ContentLongClickAction(
        val chat: Chat,
        val context: Context,
        val content: String? = null,
        val position: Int
    ) : Action2<View, MotionEvent> {
        override fun call(v: View?, event: MotionEvent?) {
            session?.x_mask?.let {
                it.id == chat.from
            }
            // Anchored to the pressed view, which must be non-null; the menu is themed through a
            // ContextThemeWrapper around the item's context.
            PopupMenu(ContextThemeWrapper(itemView.context, R.style.ZuiyouTheme_PopupMenu), v!!)
                .apply {
                    menu.apply {
                        if (chat.layoutType == ChatType.TYPE_TEXT || chat.layoutType == ChatType.TYPE_SELF_TEXT) {
                            add(Menu.NONE, 1, Menu.NONE, itemView.resources.getString(R.string.copy))
                        }
                        add(Menu.NONE, 2, Menu.NONE, itemView.resources.getString(R.string.Report))
                        // The official-account check uses the session's other party, not the
                        // sender of this message.
                        val toId = session?.x_other?.id
                        if (!OfficialUtils.isOffice(toId)) {
                            add(Menu.NONE, 3, Menu.NONE, itemView.resources.getString(R.string.Delete))
                        }
                    }
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            1 -> {
                                ChatMenuClicker.copy(chat)
                            }
                            2 -> {
                                //举报
                                val type = session?.takeIf { it.session_type == 999 }?.let { "group" } ?: "chat"
                                ReportUtils.report(
                                    context,
                                    type,
                                    chat.from,
                                    null,
                                    if (content?.takeIf { it.isNotEmpty() }
                                            ?.isNotEmpty() == true) content else getTxtTypeContent(
                                        chat.content
                                    )
                                )
                            }
                            3 -> {
                                // The loading indicator is shown before either delete path starts.
                                Loading.showLoading(context)
                                // 群聊使用对应的删除协议
                                if (session?.takeIf { it.session_type == 999 }?.let { true } == true) {
                                    this@ChatViewHolder.deleteGroupChat(chat, context)
                                } else
                                    MsgSyncManager.deleteMessage(
                                        chat,
                                        session,
                                        object : MsgSyncManager.OnResultListener {
                                            override fun onSuccess() {
                                                Loading.dismiss(context)
                                                Loading.dismiss(context)
                                                // The local database row is removed first, then the
                                                // adapter entry at the position captured when this
                                                // action was created, and then the session's
                                                // last-chat record is updated.
                                                XMessageDB.deleteChat(session, chat)
                                                adapter?.mData?.remove(chat)
                                                adapter?.notifyItemRemoved(position)
                                                XMessageDB.updateLastChatOnSession(
                                                    session,
                                                    chat
                                                )
                                                // A time separator left at the end of the list is
                                                // removed as well. For example, deleting the message
                                                // from [time, msg] leaves [time], so lastTime is 0
                                                // and that row is removed and notified.
                                                var lastIsTime = false
                                                adapter?.mData?.lastOrNull()?.let {
                                                    lastIsTime =
                                                        it.layoutType == ChatType.TYPE_TIME
                                                }
                                                if (lastIsTime) {
                                                    val lastTime = adapter?.mData?.size!! - 1
                                                    adapter?.mData?.removeLast()
                                                    adapter?.notifyItemRemoved(lastTime)
                                                }
                                            }

                                            override fun onFailure(e: Throwable?) {
                                                Loading.dismiss(context)
                                                ToastUtil.showLENGTH_SHORT(e)
                                            }
                                        })
                            }
                        }
                        // Returning true marks every menu click as handled, including ids with no
                        // matching branch.
                        true
                    }
                }
                .show()
        }
    }

    /**
     * Same menu as ContentLongClickAction, but driven by the plain long-click callback, so it gets
     * only the view. Non-group deletion is delegated to deleteChat.
     */
    inner class ContentLongClickAction2(
        val chat: Chat,
        val context: Context,
        val content: String? = null,
        val position: Int
    ) : Action1<View> {

        override fun call(v: View?) {
            session?.x_mask?.let {
                it.id == chat.from
            }
            PopupMenu(ContextThemeWrapper(itemView.context, R.style.ZuiyouTheme_PopupMenu), v!!)
                .apply {
                    menu.apply {
                        if (chat.layoutType == ChatType.TYPE_TEXT || chat.layoutType == ChatType.TYPE_SELF_TEXT) {
                            add(Menu.NONE, 1, Menu.NONE, itemView.resources.getString(R.string.copy))
                        }
                        add(Menu.NONE, 2, Menu.NONE, itemView.resources.getString(R.string.Report))
                        val toId = session?.x_other?.id
                        if (!OfficialUtils.isOffice(toId)) {
                            add(Menu.NONE, 3, Menu.NONE, itemView.resources.getString(R.string.Delete))
                        }

                    }
                    setOnMenuItemClickListener {
                        when (it.itemId) {
                            1 -> {
                                ChatMenuClicker.copy(chat)
                            }
                            2 -> {
                                //举报
                                val type =
                                    session?.takeIf { it.session_type == 999 }?.let { "group" } ?: "chat"
                                ReportUtils.report(
                                    context,
                                    type,
                                    chat.from,
                                    null,
                                    if (content?.takeIf { it.isNotEmpty() }
                                            ?.isNotEmpty() == true) content else getTxtTypeContent(
                                        chat.content
                                    )
                                )
                            }
                            3 -> {
                                Loading.showLoading(context)
                                // 群聊使用对应的删除协议
                                if (session?.takeIf { it.session_type == 999 }?.let { true } == true) {
                                    this@ChatViewHolder.deleteGroupChat(chat, context)
                                } else this@ChatViewHolder.deleteChat(chat, context)
                            }
                        }
                        true
                    }
                }
                .show()
        }
    }

    /**
     * Deletes through MsgSyncManager and, on success, removes the message from the database and
     * the adapter, updates the session's last chat and drops a trailing time row. The removal
     * index is this holder's position property, read when the callback runs.
     */
    private fun deleteChat(chat: Chat, context: Context) {
        MsgSyncManager.deleteMessage(
            chat,
            session,
            object : MsgSyncManager.OnResultListener {
                override fun onSuccess() {
                    Loading.dismiss(context)
                    XMessageDB.deleteChat(session, chat)
                    adapter?.mData?.remove(chat)
                    adapter?.notifyItemRemoved(position)
                    XMessageDB.updateLastChatOnSession(
                        session,
                        chat
                    )
                    var lastIsTime = false
                    adapter?.mData?.lastOrNull()?.let {
                        lastIsTime =
                            it.layoutType == ChatType.TYPE_TIME
                    }
                    if (lastIsTime) {
                        val lastTime = adapter?.mData?.size!! - 1
                        adapter?.mData?.removeLast()
                        adapter?.notifyItemRemoved(lastTime)
                    }
                }

                // On failure only the loading indicator is dismissed and the error is shown; local
                // data is left as it was.
                override fun onFailure(e: Throwable?) {
                    Loading.dismiss(context)
                    ToastUtil.showLENGTH_SHORT(e)
                }
            })
    }

    /**
     * Hides a group message through ChatApi, using the group id from MsgSyncManager's singleton
     * state rather than from this holder's session. On success the row index is looked up with
     * indexOf at that moment, so earlier removals do not shift it.
     */
    private fun deleteGroupChat(chat: Chat, context: Context) {
        ChatApi().hideMsg(chat.id, MsgSyncManager.getInstance().chatGroupEnterJson.group_info?.group_id)
            .mainThread()
            .progressSubscribe(
                {
                    val position = adapter?.mData?.indexOf(chat) ?: 0
                    adapter?.mData?.remove(chat)
                    adapter?.notifyItemRemoved(position)
                },
                context
            )
    }

    /**
     * Resends a stored chat. Status is set to 1, pushed to the subclass view and saved locally
     * before the send, so the row changes right away. The source tag comes from ChatActivity.from,
     * or is empty for any other context.
     */
    protected abstract inner class ResendClickAction(val item: Chat, val context: Context) : Action1<Void> {

        override fun call(aVoid: Void?) {
            val from = if (context is ChatActivity) {
                context.from
            } else {
                ""
            }
            item.status = 1
            setResenChatStatus(item.status)
            XMessageDB.updateLocalChat(session, item, item.id)
            MsgSyncManager.getInstance().sendChat(
                session,
                item,
                object : OnChatSyncListener {
                    override fun onSuccess(localId: Long, chat: Chat) {
                        // The status is updated only when the returned chat equals this item, so
                        // callbacks for other messages leave this row alone.
                        if (chat == item) {
                            item.status = chat.status
                            setResenChatStatus(chat.status)
                            EventBus.getDefault().post(ResendMsgSuccessEvent())
                        }
                    }

                    override fun onFailed(localId: Long, chat: Chat?, e: Throwable?, status: Int, cost_coins: Int) {
                        // A failure status of 1 shows a non-cancelable dialog with cost_coins
                        // filled into the message, and confirming opens the wallet. This happens
                        // in addition to the status update and toast below.
                        if (status == 1) {
                            GLAlertDialog.Builder(context)
                                .setMessage(
                                    itemView.context.resources.getString(
                                        R.string.mes_need_memoy,
                                        cost_coins.toString()
                                    )
                                )
                                .setConfirm(R.string.Yes) { dialog -> OpenWalletUtils.openWallet(context, "ChatHolder") }
                                .setCancel(R.string.No) { dialog -> }
                                .setCancelable(false)
                                .show()
                        }
                        if (chat == item) {
                            item.status = chat.status
                            setResenChatStatus(chat.status)
                        }
                        // A ClientErrorException with code -1106 shows the server's message and
                        // returns early; every other failure shows the generic fail_send text.
                        if (e is ClientErrorException) {
                            if (e.errCode() == -1106) {
                                ToastUtil.showLENGTH_SHORT(e.message)
                                return
                            }
                        }
                        ToastUtil.showLENGTH_SHORT(context.resources.getString(R.string.fail_send))
                    }
                }, from)
        }

        /**
         * Implemented by subclasses to show the given status on their own views; it is called both
         * before the send and from the send callbacks.
         */
        protected abstract fun setResenChatStatus(status: Int)
    }

    /**
     * Span for one mentioned member: tapping opens the group user sheet for that member id, using
     * the session's group id and role. It draws in the given color with no underline.
     */
    inner class NickSpan(val color: Int, val id: Long) : ClickableSpan() {
        override fun onClick(widget: View) {
            ChatGroupUserSheet.showStaticOption(
                view.context as Activity,
                id,
                session?.chatGroupEnterJson?.group_info?.group_id ?: 0,
                session?.chatGroupEnterJson?.family_info?.role
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }

    inner class ColorSpan(val color: Int) : ClickableSpan() {
        override fun onClick(widget: View) {

        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
            ds.color = color
        }
    }

    fun setAtContent(tv_text: TextView, item: Chat?, content: String?) {
        var atStr = ""
        val itemAts = ArrayList<ClickableSpan>()
        val itemStrStart = ArrayList<Int>()
        val itemStrEnd = ArrayList<Int>()
        // For example, with is_all set and a two-letter "all" string, the prefix is "@xx "
        // covering 0 to 4; a following mention of "Bob" in LTR then starts at 4 and ends at 10.
        if (item?.is_all == true) {
            itemStrStart.add(0)
            atStr = "@" + tv_text.context.getString(R.string.all) + " "
            itemAts.add(ColorSpan(ChatContentUtils.CC_38))
            itemStrEnd.add(atStr.length)
        }

        item?.at_members?.let {
            it.forEach {
                // Existing LRE and RLE marks are stripped from the member's name in place on the
                // item, so repeated binds never stack marks before the single one added below.
                it.name = it.name?.replace("\u202A", "")
                it.name = it.name?.replace("\u202B", "")

                itemStrStart.add(atStr.length)
                // The embedding mark follows the app's layout direction, so names in the other
                // script direction do not reorder the surrounding "@" and spaces.
                atStr = atStr + "@" + (if (RtlUtils.isRtl()) '\u202B' else '\u202A') + "${it.name}" + " "

                itemAts.add(NickSpan(ChatContentUtils.CC_38, it.id))
                itemStrEnd.add(atStr.length)
            }
        }
        // Text direction is forced only when at least one mention prefix was built.
        if (atStr.isNotEmpty()) {
            tv_text.textDirection =
                if (RtlUtils.isRtl()) TextView.TEXT_DIRECTION_RTL else TextView.TEXT_DIRECTION_LTR
        }
        atStr += "${content}"
        val atSpan = SpannableString(atStr)

        itemAts.forEachIndexed { index, atItem ->
            val start = itemStrStart[index]
            val end = itemStrEnd[index]
            // The inclusive-inclusive flag applies each span over its full recorded range,
            // including the trailing space.
            atSpan.setSpan(atItem, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        tv_text.text = atSpan
    }

    companion object {
        @JvmStatic
        fun getTxtTypeContent(content: String?): String? {
            return try {
                val jsonObject = JSONObject(content)
                val newContent = jsonObject.optInt("newContent", 0)
                if (1 == newContent) jsonObject.optString("content") else content
            } catch (e: JSONException) {
                e.printStackTrace()
                content
            }
        }
    }
}
