/*
 * Builds a chat composer bar: a text field plus buttons for send, gift, photo, voice, emoji, a
 * tool row, quick messages and family invites. Each show method for the emoji panel, voice panel
 * or tool row hides the soft keyboard and closes the other two, so at most one bottom area is
 * open; isEmoji, isVoice, isMoreGame and softVisible track this, and switches report a height
 * through OnActionListener.onHeightChange. While the keyboard is up, a switch pins the
 * message-list container at its pixel height and releases it 200 ms later. Mentions added through
 * addAtMember form a text prefix mirrored by atMembers/atSpannables, and send strips that prefix.
 * The host must set fl_refreshLayout before panels are toggled, forward onResume/onPause, and call
 * destroy to undo the EventBus registration made at construction.
 */
package com.global.live.ui.live.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.global.base.ext.glideLoad
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.toJSONString
import com.global.base.json.EmptyJson
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.EmojiTabJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.QuickMsgJson
import com.global.base.utils.AtEditTextHelper
import com.global.base.utils.FastClickUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.chat.sheet.ChatInterActionAnswerSheet
import com.global.live.ui.dress.sheet.PrivateQuickMesSheet
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.group.activity.AddMemberActivity
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.QuickMessageAdapter
import com.global.live.ui.live.event.ClickEmojiEvent
import com.global.live.ui.live.view.LiveEmojiPanelView
import com.global.live.utils.LiveConfig
import com.global.live.utils.RtlUtils
import com.global.live.widget.Loading
import com.global.live.widget.RtlEditText
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.common.ContextCompatExt
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import com.solvevio.util.AndroidPlatformUtil

import kotlinx.android.synthetic.main.view_chat_input.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONObject

/**
 * Receives keyboard visibility and height through SoftInputMonitor.Listener, and caret moves
 * through OnSelectionChangeListener so the caret can be kept out of the mention prefix.
 */
class InputChatView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), SoftInputMonitor.Listener, RtlEditText.OnSelectionChangeListener {
    /**
     * 表情面板
     */
    private var isEmoji = false

    /**
     * 语音面板
     */
    private var isVoice = false

    /**
     * 更多游戏
     */
    private var isMoreGame = false
    /**
     * Number of emoji pager pages; EmojiPanelAdapter.getCount returns it, so a change needs
     * notifyDataSetChanged on the pager adapter, as initEmoji does.
     */
    private var pageCount = 0
    /**
     * Extra emoji tabs: tab i (i ≥ 1) of the index strip shows emojiList[i - 1].tab_url, because
     * tab 0 is the built-in set.
     */
    private var emojiList: ArrayList<EmojiTabJson>? = null

    /**
     * 软键盘高度
     */
    private var softInputHeight = 0
    /**
     * Receives sent text, photo requests and height changes; every call site null-checks it, so an
     * unset listener just drops those events.
     */
    private var listener: OnActionListener? = null
    private var refreshLayout: BaseSmartRefreshLoadLayout? = null
    /**
     * Container whose height is pinned during panel switches; lockContentViewHeight dereferences
     * it with !! and casts its params to LinearLayout.LayoutParams, so it must be set, inside a
     * LinearLayout, before any panel switch.
     */
    private var fl_refreshLayout: FrameLayout? = null

    /**
     * 软键盘显示状态
     */
    private var softVisible = false
    /**
     * Drives the send icon: the enabled icon is set only on the empty-to-non-empty transition, and
     * the disabled one whenever the text becomes empty.
     */
    private var isTextEmpty = true

    /**
     * 保存软键盘高度
     */
    private var isSetSoftHeight = false
    /**
     * Peer id used by the question and dice tools and quick-word analytics; starts at 0 and is set
     * through setTo_memberId. toUserId is a separate id, used for gift sheets and the
     * quick-message switch.
     */
    private var to_memberId: Long?
    private val liveApi: LiveApi
    private var onSendGiftSuccess: LiveGiftSheet.OnSendGiftSuccess? = null
    /**
     * Mentions in the order they appear at the start of the text; atSpannables holds the matching
     * spans at the same indices, and both lists are added to and trimmed together.
     */
    private var atMembers = ArrayList<MemberJson>()
    private var atSpannables = ArrayList<Spannable>()
    /**
     * When false, send, touching the field and quick-message taps only show the
     * Follow_each_other_to_talk toast.
     */
    private var isCanChat = true
    /**
     * Character offset where the mention prefix ends, set by addAtMember; onSelectionChange moves
     * a caret placed before it to the end of the text.
     */
    private var atCount = 0
    private var toUserId: Long?
    private val editTextHelper: AtEditTextHelper
    /**
     * When null, onTextChanged skips "@" detection and mention trimming entirely.
     */
    private var groupEnterJson: ChatGroupEnterJson? = null
    /**
     * Plain accessors: the setters change state without touching views, so for example
     * setEmoji(true) does not open the emoji panel.
     */
    open fun getListener(): OnActionListener? {
        return listener
    }

    open fun setListener(listener: OnActionListener?) {
        this.listener = listener
    }

    open fun isEmoji(): Boolean {
        return isEmoji
    }

    open fun setEmoji(emoji: Boolean) {
        isEmoji = emoji
    }

    open fun isVoice(): Boolean {
        return isVoice
    }

    open fun setVoice(voice: Boolean) {
        isVoice = voice
    }

    open fun isMoreGame(): Boolean {
        return isMoreGame
    }

    open fun setMoreGame(moreGame: Boolean) {
        isMoreGame = moreGame
    }

    open fun getPageCount(): Int {
        return pageCount
    }

    open fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
    }

    open fun getEmojiList(): ArrayList<EmojiTabJson>? {
        return emojiList
    }

    open fun setEmojiList(emojiList: ArrayList<EmojiTabJson>?) {
        this.emojiList = emojiList
    }

    open fun getSoftInputHeight(): Int {
        return softInputHeight
    }

    open fun setSoftInputHeight(softInputHeight: Int) {
        this.softInputHeight = softInputHeight
    }

    open fun getRefreshLayout(): BaseSmartRefreshLoadLayout? {
        return refreshLayout
    }

    open fun setRefreshLayout(refreshLayout: BaseSmartRefreshLoadLayout?) {
        this.refreshLayout = refreshLayout
    }

    open fun getFl_refreshLayout(): FrameLayout? {
        return fl_refreshLayout
    }

    open fun setFl_refreshLayout(fl_refreshLayout: FrameLayout?) {
        this.fl_refreshLayout = fl_refreshLayout
    }

    open fun getSoftVisible(): Boolean {
        return softVisible
    }

    open fun setSoftVisible(softVisible: Boolean) {
        this.softVisible = softVisible
    }

    open fun isTextEmpty(): Boolean {
        return isTextEmpty
    }

    open fun setTextEmpty(textEmpty: Boolean) {
        isTextEmpty = textEmpty
    }

    open fun isSetSoftHeight(): Boolean {
        return isSetSoftHeight
    }

    open fun setSetSoftHeight(setSoftHeight: Boolean) {
        isSetSoftHeight = setSoftHeight
    }

    open fun getTo_memberId(): Long? {
        return to_memberId
    }

    open fun setTo_memberId(to_memberId: Long?) {
        this.to_memberId = to_memberId
        // Repeats the constructor's check with the real id: for system or activity-reward peers,
        // the game entry and view_game are hidden. Nothing here shows them again for other ids.
        if (OfficialUtils.isSystemMessage(this.to_memberId) || OfficialUtils.isActivityReward(this.to_memberId)) {
            findViewById<View>(R.id.fl_game).visibility = GONE
            findViewById<View>(R.id.view_game).visibility = GONE
        }
    }

    open fun getLiveApi(): LiveApi {
        return liveApi
    }

    open fun getOnSendGiftSuccess(): LiveGiftSheet.OnSendGiftSuccess? {
        return onSendGiftSuccess
    }

    open fun setOnSendGiftSuccess(onSendGiftSuccess: LiveGiftSheet.OnSendGiftSuccess?) {
        this.onSendGiftSuccess = onSendGiftSuccess
    }

    open fun getAtMembers(): ArrayList<MemberJson> {
        return atMembers
    }

    /**
     * Replacing this list without a matching setAtSpannables breaks the index pairing that
     * addAtMember and the text watcher rely on.
     */
    open fun setAtMembers(atMembers: ArrayList<MemberJson>) {
        this.atMembers = atMembers
    }

    open fun getAtSpannables(): ArrayList<Spannable> {
        return atSpannables
    }

    open fun setAtSpannables(atSpannables: ArrayList<Spannable>) {
        this.atSpannables = atSpannables
    }

    open fun isCanChat(): Boolean {
        return isCanChat
    }

    open fun setCanChat(canChat: Boolean) {
        isCanChat = canChat
    }

    open fun getToUserId(): Long? {
        return toUserId
    }

    open fun setToUserId(toUserId: Long?) {
        this.toUserId = toUserId
    }

    open fun getGroupEnterJson(): ChatGroupEnterJson? {
        return groupEnterJson
    }

    open fun setGroupEnterJson(groupEnterJson: ChatGroupEnterJson?) {
        this.groupEnterJson = groupEnterJson
    }

    open fun getAnimShow(): RotateAnimation? {
        return animShow
    }

    open fun setAnimShow(animShow: RotateAnimation?) {
        this.animShow = animShow
    }

    open fun getAnimHide(): RotateAnimation? {
        return animHide
    }

    open fun setAnimHide(animHide: RotateAnimation?) {
        this.animHide = animHide
    }

    open fun getQuickMessageAdapter(): QuickMessageAdapter? {
        return quickMessageAdapter
    }

    open fun setQuickMessageAdapter(quickMessageAdapter: QuickMessageAdapter?) {
        this.quickMessageAdapter = quickMessageAdapter
    }

    open fun getInviteChatGroupClick(): (() -> Unit)? {
        return inviteChatGroupClick
    }

    open fun setInviteChatGroupClick(inviteChatGroupClick: (() -> Unit)?) {
        this.inviteChatGroupClick = inviteChatGroupClick
    }

    open fun getEditTextHelper(): AtEditTextHelper {
        return editTextHelper
    }

    open fun getAtCount(): Int {
        return atCount
    }

    open fun setAtCount(atCount: Int) {
        this.atCount = atCount
    }

    /**
     * Created lazily on first use and then reused; fillAfter keeps iv_game at the end angle (45°
     * open, 0° closed).
     */
    private var animShow: RotateAnimation? = null
    private var animHide: RotateAnimation? = null
    private var quickMessageAdapter : QuickMessageAdapter? = null

    /**
     * Invoked when the family entry is tapped and the user's family_id is above 0.
     */
    private var inviteChatGroupClick : (() -> Unit)? = null
    /**
     * Wires the question and dice tools in the tool row. The say calls use `as?` casts, so they do
     * nothing outside a ChatActivity, while the question sheet's constructor hard-casts context to
     * Activity.
     */
    private fun setClick() {
        findViewById<LinearLayout>(R.id.fl_ask_question).setOnClickListener {
            liveEvent(context, "click", "interactive_tool_portal", hashMapOf("name" to "exchange answer"))
            // Fetches question set 1 behind a progress dialog, then opens the answer sheet; its
            // sayHelper forwards the chosen text and type to ChatActivity.say.
            liveApi.getDiceQuestion(1).mainThread().progressSubscribe({ t ->
                ChatInterActionAnswerSheet(context as Activity, 1, t?.question_list, toId = to_memberId, sayHelper = { s: String, t: Int ->
                    (context as? ChatActivity)?.say(s, t, false)
                }).showInOption()
            })
        }
        findViewById<LinearLayout>(R.id.ll_dice).setOnClickListener {
            liveEvent(context, "click", "interactive_tool_portal", hashMapOf("name" to "dice"))
            // Starts game 3 with the peer; on success, a local JSON card with the same text for
            // both sides and joined=false is sent as message type 1042.
            liveApi.joinDice(to_uid = to_memberId, gameId = 3).mainThread().progressSubscribe({ t ->
                (context as? ChatActivity)?.let { chatActivity ->
                   val json = JSONObject()
                   json.put("from_msg", resources.getString(R.string.Hiya_dice_message))
                   json.put("to_msg", resources.getString(R.string.Hiya_dice_message))
                   json.put("joined", false)
                   json.put("tips", resources.getString(R.string.Hiya_dice_message_remark))
                    chatActivity.say(json.toJSONString, 1042, false)
                }
            })
        }
    }

    /**
     * 显示键盘
     */
    fun show(text: String = "") {
        // With the keyboard down, any open panel is closed first, and hide() reports that height
        // change.
        if (!softVisible) {
            hide()
        }
        AndroidPlatformUtil.showSoftInput(etInput, context)
        // A non-empty text replaces the whole field and puts the caret at its end; the empty
        // default leaves the current text as is.
        if (text.isNotEmpty()) {
            etInput.setText(text)
            etInput.setSelection(text.length)
        }
    }

    /**
     * 显示礼物
     */
    fun showGift(segment: Int = -1, isGroupSingle: Boolean = false, targetUid: Long = 0) {
        Loading.showLoading(context)
        val isGuide = false
        // In group single-recipient mode the gift list is fetched for targetUid, otherwise for the
        // signed-in account.
        val uid = if (isGroupSingle) targetUid else AccountManager.getInstance().id
        val type = if (context is ChatGroupActivity) "group" else ""
        // channel_id is "chat" in ChatActivity, "group" in ChatGroupActivity and "" anywhere else,
        // while channel_type below falls back to "chat" instead.
        val channel_id = if (context is ChatActivity) "chat" else type
        liveApi.giftList(uid = uid, liveId = 0, channelId = channel_id)
                .mainThread()
                .subscribe({ json: GiftUserJson? ->
                    Loading.dismiss(context)
                    val channel_type = if (context is ChatGroupActivity) "group" else "chat"
                    if (isGuide) {
                        val giftSheet = LiveGiftSheet(context, channel_type, to_uid = toUserId,
                                gift_id_banner_map = json!!.gift_id_banner_map)
                        giftSheet.isGroupSingle = isGroupSingle
                        giftSheet.onSendGiftSuccess = onSendGiftSuccess
                        giftSheet.groupEnterJson = groupEnterJson
                        giftSheet.show(json, 0, segment = 20000, isShowGude = 1)
                    } else {
                        val giftSheet = LiveGiftSheet(context, channel_type, to_uid = toUserId,
                                gift_id_banner_map = json!!.gift_id_banner_map)
                        giftSheet.isGroupSingle = isGroupSingle
                        giftSheet.onSendGiftSuccess = onSendGiftSuccess
                        giftSheet.groupEnterJson = groupEnterJson
                        giftSheet.show(json, 0, segment = segment)
                    }
                    // Gifts are cached in LiveConfig and the keyboard is hidden only after the
                    // sheet is shown; on error, the loading dialog is dismissed and the error is
                    // toasted.
                    LiveConfig.setGiftConfig(json?.gifts)
                    liveEvent(context, "live_show",
                            "present",
                            hashMapOf(Pair("from",
                                    if (isGuide) "chat_guide" else "chat"),
                                    Pair("host_id", RoomInstance.getInstance().host?.member?.id)))
                    AndroidPlatformUtil.hideSoftInput(context, etInput)
                }) { e: Throwable? -> Loading.dismiss(context)
                    ToastUtil.showLENGTH_SHORT(e)
                }
    }

    /**
     * 检查录音权限
     */
    private fun checkRecordPermissionAndStart() {
        // Requests storage and microphone permission together; the voice toggle runs only in
        // onGranted, and a denial only shows a toast.
        PermissionProxy.with(ContextCompatExt.covertContext2Activity(context), object : PermissionProxyListener {
                    override fun onGranted() {
                        // Second tap while the voice panel is open: switch back to the keyboard,
                        // with the list height pinned across the swap.
                        if (isVoice) {
                            lockContentViewHeight()
                            findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
                            AndroidPlatformUtil.showSoftInput(etInput, context)
                            setVoiceIcon()
                            isVoice = false
                            unlockContentViewHeight()
                        } else {
                            showVoice()
                        }
                    }

                    override fun onDenied(permissions: List<String>, cancel: Boolean) {
                        ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)
                    }

                    override fun onSettingBack() {

                    }
                })
                .title(resources.getString(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature))
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO)
                .needGoSetting(true)
                .start()
    }

    /**
     * Pins the list container at its current pixel height with weight 0 while the keyboard and a
     * panel swap places. Params are changed in place with no requestLayout, so they apply on the
     * next layout pass; every call here is paired with unlockContentViewHeight.
     */
    private fun lockContentViewHeight() {
        val params = fl_refreshLayout!!.layoutParams as LinearLayout.LayoutParams
        params.height = fl_refreshLayout!!.height
        params.weight = 0f
    }

    private fun unlockContentViewHeight() {
        // Delayed 200 ms so the pinned height lasts through the swap, then restores weight sizing
        // (height 0, weight 1) and forces a relayout.
        postDelayed({
            val params = fl_refreshLayout!!.layoutParams as LinearLayout.LayoutParams
            params.height = 0
            params.weight = 1.0f
            fl_refreshLayout?.requestLayout()
        }, 200)
    }

    fun hide() {
        if (softVisible) {
            AndroidPlatformUtil.hideSoftInput(context, etInput)
        }
        // Panels are reset, and the listener notified, only when one was open; a plain keyboard
        // hide is reported through onSoftInputVisibilityChanged.
        if (isEmoji || isVoice || isMoreGame) {
            findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_session_emoji)
            setVoiceIcon()
            findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
            isEmoji = false
            isVoice = false
            hideGameMore()
            if (listener != null) {
                listener!!.onHeightChange(false, softInputHeight)
            }
        }
    }

    fun send() {
        // Whitespace-only text sends nothing and leaves the field as is; leading whitespace is
        // trimmed and trailing whitespace is kept.
        if (etInput?.text.toString().trim().isNotEmpty()) {
            var sendStr = etInput?.text.toString().trimStart()
            var mIds: ArrayList<Long>? = null
            // Strips the mention prefix by length. Example: mentions Ann and Bo with text "@Ann
            // @Bo hi" give temp "@Ann @Bo " (9 chars), so sendStr is "hi" and mIds is [Ann's id,
            // Bo's id]. A text of only "@Ann " sends an empty string with Ann's id. This relies on
            // the text watcher keeping the field starting with that prefix.
            if (atMembers.isNotEmpty()) {
                mIds = ArrayList()
                var temp = ""
                for (json in atMembers) {
                    temp += "@${json.name} "
                    mIds.add(json.id)
                }
                sendStr = sendStr.substring(temp.length, sendStr.length)
            }
            listener?.onSend(sendStr, mIds)
            clearEtInput()
        }
    }

    /**
     * Mentions are cleared before the text, so the watcher fired by setText("") has nothing left
     * to trim; atCount returns to 0 and the caret is free again.
     */
    fun clearEtInput() {
        atMembers.clear()
        atSpannables.clear()
        etInput?.setText("")
        atCount = 0
    }

    fun addAtMember(atMember: MemberJson, isUpdate: Boolean) {
        try {
            // Id -1 is the whole-group mention; its name is replaced by the localized "all" string
            // before the span is built.
            if (atMember.id == -1L) {
                atMember.name = context.getString(R.string.all)
            }

            val spanString: Spannable = editTextHelper.newSpannable(context, atMember)
            // New mentions go right after the existing ones, at the sum of the stored span
            // lengths. Example: spans of length 5 and 4 put the new span at offset 9, and atCount
            // becomes 9 plus the new span's length.
            var correctIndex = 0
            for (string in atSpannables) {
                correctIndex += string.length
            }
            // The insert fires the text watcher before atMembers grows, so the prefix check there
            // only covers the older mentions, which are still in place.
            etInput.text?.insert(correctIndex, spanString)

            etInput.requestFocus()
            atMembers.add(atMember)
            atSpannables.add(spanString)
            atCount = correctIndex + spanString.length
            // The keyboard is reopened on the next frame only if its height was already recorded
            // by this view and neither the emoji nor the voice panel is open. Exceptions anywhere
            // in this method are swallowed.
            post {
                if (isSetSoftHeight && !isEmoji && !isVoice) {
                    AndroidPlatformUtil.showSoftInput(etInput, context)
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun hideGameMore() {
        // The closing rotation runs only if the row was open, so iv_game is not animated from 0°
        // to 0°; the flag and row visibility are reset either way.
        if (isMoreGame) {
            if (animHide == null) {
                animHide = RotateAnimation(45f, 0f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                animHide!!.duration = 250
                animHide!!.fillAfter = true
            }
            findViewById<ImageView>(R.id.iv_game).startAnimation(animHide)
        }
        isMoreGame  = false
        findViewById<LinearLayout>(R.id.rcy_game).visibility = GONE
    }

    private fun showGameMore() {
        // Logged on every call, even when the row is already open.
        liveEvent(context, "click", "interactive_tool_portal", hashMapOf("name" to "Outer entrance"))
        if (!isMoreGame) {
            if (animShow == null) {
                animShow = RotateAnimation(0f, 45f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                animShow!!.duration = 250
                animShow!!.fillAfter = true
            }
            findViewById<ImageView>(R.id.iv_game).startAnimation(animShow)
        }
        if (softVisible) {
            lockContentViewHeight()
        }
        isMoreGame =  true
        isEmoji = false
        isVoice = false
        findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_session_emoji)
        setVoiceIcon()
        AndroidPlatformUtil.hideSoftInput(context, findViewById<View?>(R.id.etInput))
        findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
        findViewById<LinearLayout>(R.id.rcy_game).visibility = VISIBLE
        if (softVisible) {
            unlockContentViewHeight()
        }
        if (listener != null) {
            // The tool row reports a fixed 102 dp height instead of the keyboard height.
            listener!!.onHeightChange(true, UIUtils.dpToPx(102f))
        }
    }

    private fun hideEmoji() {
        findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
        isEmoji = false
        findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_session_emoji)
    }

    /**
     * Empty hook called whenever the voice state changes; it is open so a subclass can redraw its
     * voice button.
     */
    open fun setVoiceIcon() {

    }

    private fun hideVoice() {
        findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
        isVoice = false
        setVoiceIcon()
    }

    /**
     * Order: pin the list if the keyboard is up, hide the keyboard, show the voice panel inside
     * bottom_view, close the tool row, then release the pin and report the height.
     */
    private fun showVoice() {
        if (softVisible) {
            lockContentViewHeight()
        }
        findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_session_emoji)
        AndroidPlatformUtil.hideSoftInput(context, findViewById<View>(R.id.etInput))
        findViewById<FrameLayout>(R.id.bottom_view).visibility = VISIBLE
        // bottom_view hosts both panels; showing one sets the other INVISIBLE, not GONE.
        findViewById<LinearLayout>(R.id.emoji_view).visibility = INVISIBLE
        findViewById<View>(R.id.voice_pannel).visibility = VISIBLE
        hideGameMore()
        isEmoji = false
        isVoice = true
        if (softVisible) {
            unlockContentViewHeight()
        }
        // The voice and emoji panels report softInputHeight, because bottom_view is sized to the
        // keyboard height at construction and in onSoftInputVisibilityChanged.
        if (listener != null) listener!!.onHeightChange(true, softInputHeight)
    }

    private fun showEmoji() {
        if (softVisible) {
            lockContentViewHeight()
        }
        setVoiceIcon()
        AndroidPlatformUtil.hideSoftInput(context, findViewById<View>(R.id.etInput))
        findViewById<FrameLayout>(R.id.bottom_view).visibility = VISIBLE
        findViewById<LinearLayout>(R.id.emoji_view).visibility = VISIBLE
        findViewById<View>(R.id.voice_pannel).visibility = INVISIBLE

        hideGameMore()

        isEmoji = true
        isVoice = false
        // iv_emoji shows ic_emoji_soft only while the emoji panel is open; every closing path
        // resets it to ic_session_emoji.
        findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_emoji_soft)
        if (softVisible) {
            unlockContentViewHeight()
        }
        if (listener != null) {
            listener!!.onHeightChange(true, softInputHeight)
        }
    }

    /**
     * Gates ClickEmojiEvent: EventBus delivers it to every registered input view, and only a view
     * whose host forwarded onResume inserts the emoji.
     */
    private var isResume = false
    fun isResume(): Boolean {
        return isResume
    }

    fun setResume(resume: Boolean) {
        isResume = resume
    }

    fun onResume() {
        isResume = true
    }

    fun onPause() {
        isResume = false
    }

    /**
     * 点击emoji
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickEmoji(event: ClickEmojiEvent) {
        if (isResume) {
            // selectionStart is -1 when there is no selection; that case and a caret at the end
            // both append, and any other caret inserts in place. Example: with text "hi" and the
            // caret at 1, the emoji goes between h and i.
            val index = etInput.selectionStart
            val editable = etInput.editableText //获取EditText的文字
            if (index < 0 || index >= editable.length) {
                editable.append(event.name)
            } else {
                editable.insert(index, event.name)
            }
        }
    }

    /**
     * onSend gets the content without the mention prefix and mids in mention order, or null when
     * there are none; onHeightChange gets whether a bottom area is shown and its height in pixels.
     */
    interface OnActionListener {
        fun onSend(content: String?, mids: List<Long>?)

        fun onPhoto()

        fun onHeightChange(visible: Boolean, softInputHeight: Int)
    }

    /**
     * Every page is a new LiveEmojiPanelView and position is not used, so all pages are built
     * alike.
     */
    inner class EmojiPanelAdapter : PagerAdapter() {
        /**
         * 返回页数
         */
        override fun getCount(): Int {
            return pageCount
        }

        /**
         * 实例化
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LiveEmojiPanelView(context)
            container.addView(view)
            return view
        }

        /**
         * 销毁
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        /**
         * 判断视图是否是对象
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view === `object`
        }

    }

    private fun initEmoji() {
        // pageCount is fixed at 1, so the loop builds only the built-in tab; a tab for i > 0 would
        // read emojiList[i - 1] for its image.
        pageCount = 1
        findViewById<LinearLayout>(R.id.ll_index).removeAllViews()
        for (i in 0 until pageCount) {
            if (i == 0) {
                val v = LayoutInflater.from(context).inflate(R.layout.item_emoji_tab, null)
                findViewById<LinearLayout>(R.id.ll_index).addView(v, ViewGroup.LayoutParams(UIUtils.dpToPx(50f), UIUtils.dpToPx(34f)))
                v.setOnClickListener { findViewById<ViewPager>(R.id.emoji_pager).setCurrentItem(0) }
            } else {
                val v = LayoutInflater.from(context).inflate(R.layout.item_big_emoji_tab, null)
                val tab = v.findViewById<WebImageView>(R.id.iv_emoji_tab)
                tab.setImageURI(if (emojiList != null) emojiList!![i - 1].tab_url else null)
                val params = LinearLayout.LayoutParams(UIUtils.dpToPx(50f), UIUtils.dpToPx(34f))
                params.leftMargin = UIUtils.dpToPx(10f)
                findViewById<LinearLayout>(R.id.ll_index).addView(v, params)
                v.setOnClickListener { findViewById<ViewPager>(R.id.emoji_pager).setCurrentItem(i) }
            }
        }
        // The adapter was attached in init while pageCount was still 0, so it must be told the
        // count changed. An offscreen limit equal to the page count keeps every page alive.
        findViewById<ViewPager>(R.id.emoji_pager).adapter?.notifyDataSetChanged()
        findViewById<ViewPager>(R.id.emoji_pager).offscreenPageLimit = pageCount
        if (findViewById<LinearLayout>(R.id.ll_index).childCount > 0) {
            findViewById<LinearLayout>(R.id.ll_index).getChildAt(0).isSelected = true
        }
        findViewById<ViewPager>(R.id.emoji_pager).currentItem = 0
        // Keeps exactly one tab in the index strip marked selected, matching the current pager
        // page.
        findViewById<ViewPager>(R.id.emoji_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                val count = findViewById<LinearLayout>(R.id.ll_index).childCount
                for (i in 0 until count) {
                    findViewById<LinearLayout>(R.id.ll_index).getChildAt(i).isSelected = position == i
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Undoes the registration from init; without it the bus keeps a reference to this view after
     * its screen is gone.
     */
    fun destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 软键盘显示 隐藏状态监听
     *
     * @param softHeight 软键盘高度
     */
    override fun onSoftInputVisibilityChanged(visible: Boolean, softHeight: Int, statusBarHeight: Int) {
        // softVisible is what show, hide and the panel methods check to decide whether to pin the
        // list height.
        softVisible = visible
        if (listener != null) {
            listener!!.onHeightChange(visible, softHeight)
        }
        // The first keyboard appearance per view instance stores its height under key_soft_height,
        // which init reads back for later views.
        if (visible && !isSetSoftHeight) { //第一次手动弹起软键盘 设置输入框高度
            AppInstances.getCommonPreference().edit().putInt("key_soft_height", softHeight).apply()
            isSetSoftHeight = true
        }
        if (visible) { //软键盘显示时
            softInputHeight = softHeight
            // bottom_view is sized to the keyboard, so the panels take the keyboard's space; a
            // height of 0 is ignored.
            if (softInputHeight != 0) {
                val params = findViewById<FrameLayout>(R.id.bottom_view).layoutParams as LinearLayout.LayoutParams
                params.height = softInputHeight
                findViewById<FrameLayout>(R.id.bottom_view).layoutParams = params
            }
        }
    }

    /**
     * Sends the "quick_msg_show" switch for toUserId, bound to the host's lifecycle. Only value 1
     * changes the UI on success: the quick-message row is hidden and the removal is logged.
     */
    open fun misScwitchCtl(value: Int) {
        liveApi.misScwitchCtl("quick_msg_show", value,  toUid = toUserId)
            .mainThread()
            .compose(RxLifecycleUtil.bindUntilEvent<EmptyJson>(context))
            .progressSubscribe( onNext = {
                if (value == 1) {
                    findViewById<LinearLayout>(R.id.ll_quick_message).visibility = View.GONE
                    liveEvent(context, "delete", "chat_remind_popup")
                }
            }, context = context)
    }

    open fun setQuickMsgList(list: List<QuickMsgJson>) {
        // Loads the list and shows the row, even if the close button hid it earlier.
        quickMessageAdapter?.setData(list)
        findViewById<LinearLayout>(R.id.ll_quick_message).visibility = View.VISIBLE
        liveEvent(context, "show", "chat_remind_popup")
    }

    override fun onSelectionChange(selStart: Int, selEnd: Int) {
        // A collapsed caret at 0 or inside the mention prefix is moved to the end of the text on
        // the next frame. Example: with atCount 9 and text length 12, a tap at offset 3 moves the
        // caret to 12.
        if (selStart == selEnd) {
            if (selStart == 0 || selStart < atCount) {
                if (atMembers.isNotEmpty()) {
                    val text = etInput?.text
                    val length = text?.length ?: 0
                    if (length > 0) {
                        val index = length
                        post {
                            val text = etInput?.text
                            // The length was read before posting, so it is checked against the
                            // current text to keep setSelection in range.
                            if (index <= text?.length ?: 0) {
                                etInput?.setSelection(index)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // Inflate first: every findViewById and etInput access below needs the layout.
        // Registration lets eventClickEmoji receive ClickEmojiEvent.
        inflate(context, R.layout.view_chat_input, this)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        liveApi = LiveApi()
        to_memberId = 0
        toUserId = 0
        // Both ids are still 0 here, so the official-account checks see 0; group screens always
        // hide the game entry, and setTo_memberId repeats the check with the real id.
        if (context is ChatGroupActivity || OfficialUtils.isSystemMessage(to_memberId) || OfficialUtils.isActivityReward(to_memberId)) {
            findViewById<View>(R.id.fl_game).visibility = GONE
            findViewById<View>(R.id.view_game).visibility = GONE
        }
        findViewById<ImageView>(R.id.iv_send).setOnClickListener {
            if (!isCanChat) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Follow_each_other_to_talk))
                return@setOnClickListener
            }
            send()
        }
        if (RtlUtils.isRtl()) {
            // Mirrors the send arrow for right-to-left layouts.
            findViewById<ImageView>(R.id.iv_send).rotationY = 180f
        }
        findViewById<ImageView>(R.id.iv_gift).setOnClickListener {
            showGift()
        }

        editTextHelper = AtEditTextHelper()
        editTextHelper.atColor = ContextCompat.getColor(context, R.color.CT_1)
        findViewById<ViewPager>(R.id.emoji_pager).adapter = EmojiPanelAdapter()
        initEmoji()
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            // Sends a synthetic DEL down/up pair to the field, so the button deletes the same way
            // the keyboard's delete key does.
            val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
            findViewById<RtlEditText>(R.id.etInput).onKeyDown(KeyEvent.KEYCODE_DEL, down)
            findViewById<RtlEditText>(R.id.etInput).onKeyUp(KeyEvent.KEYCODE_DEL, up)
        }
        findViewById<ImageView>(R.id.iv_photo).setOnClickListener {
            // Closes panels and the keyboard before asking the listener for a photo.
            hide()
            listener?.onPhoto()
        }
        findViewById<ImageView>(R.id.iv_voice).setOnClickListener { checkRecordPermissionAndStart() }
        findViewById<ImageView>(R.id.iv_emoji).setOnClickListener {
            // Tapping the emoji button while its panel is open switches back to the keyboard, with
            // the list height pinned during the swap.
            if (isEmoji) {
                lockContentViewHeight()
                findViewById<FrameLayout>(R.id.bottom_view).visibility = GONE
                AndroidPlatformUtil.showSoftInput(findViewById<View>(R.id.etInput), context)
                findViewById<ImageView>(R.id.iv_emoji).setImageResource(R.drawable.ic_session_emoji)
                isEmoji = false
                unlockContentViewHeight()
            } else {
                showEmoji()
            }
        }

        findViewById<FrameLayout>(R.id.fl_game).setOnClickListener {
            if (isMoreGame) {
                hideGameMore()
            } else {
                showGameMore()
            }
        }

        findViewById<RtlEditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(sequence: Editable?) {
                if (sequence != null && sequence.toString().isEmpty()) {
                    findViewById<ImageView>(R.id.iv_send).setImageResource(R.drawable.ic_chat_send_false)
                    isTextEmpty = true
                } else {
                    if (isTextEmpty()) {
                        findViewById<ImageView>(R.id.iv_send).setImageResource(R.drawable.ic_chat_send_true)
                    }
                    isTextEmpty = false
                }
            }
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (groupEnterJson == null) return
                try {
                    // A single inserted "@" opens the member picker, then a synthetic DEL removes
                    // that "@", so it is not left in the text as plain characters. Exceptions in
                    // this method are swallowed.
                    if (count == 1) {
                        val key = sequence?.toString()?.substring(start, start + 1)
                        if (key == "@") {
                            AddMemberActivity.open(context, groupEnterJson?.group_info?.group_id, groupEnterJson?.family_info, groupEnterJson?.group_info, 2, groupEnterJson?.family_info?.family_id)
                            val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
                            val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
                            findViewById<RtlEditText>(R.id.etInput).onKeyDown(KeyEvent.KEYCODE_DEL, down)
                            findViewById<RtlEditText>(R.id.etInput).onKeyUp(KeyEvent.KEYCODE_DEL, up)
                            return
                        }
                    }
                    while (atMembers.isNotEmpty()) {
                        var temp = ""
                        for (json in atMembers) {
                            temp += "@${json.name} "
                        }
                        // Rebuilds the expected mention prefix. If the text no longer starts with
                        // it, the last mention is dropped, until the text starts with the remaining
                        // prefix. atMembers and atSpannables stay the same length.
                        if (sequence != null && !sequence.toString().startsWith(temp)) {
                            atMembers.removeAt(atMembers.size - 1)
                            atSpannables.removeAt(atSpannables.size - 1)
                        } else break
                    }
                } catch (e: Exception) {
                }
            }
        })

        findViewById<RtlEditText>(R.id.etInput).setOnTouchListener{ _, event ->
            if (!isCanChat && event?.action == 0) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Follow_each_other_to_talk))
                return@setOnTouchListener true
            }
            // Action 1 is ACTION_UP: any open panel is closed with the list pinned. Returning
            // false lets the EditText still handle the touch and raise the keyboard.
            if (event?.action == 1) {
                if (isEmoji || isVoice || isMoreGame) {
                    lockContentViewHeight()
                    hideEmoji()
                    hideVoice()
                    hideGameMore()
                    unlockContentViewHeight()
                }
            }
            return@setOnTouchListener false
        }
        findViewById<RtlEditText>(R.id.etInput).onSelectionChangeListener = this

        // Restores a height saved by an earlier view, so panels opened before the keyboard ever
        // shows here use it.
        val height = AppInstances.getCommonPreference().getInt("key_soft_height", 0)
        if (height != 0) { // 恢复已保存的软键盘高度
            softInputHeight = height
            val params = findViewById<FrameLayout>(R.id.bottom_view).layoutParams as LinearLayout.LayoutParams
            params.height = softInputHeight
            findViewById<FrameLayout>(R.id.bottom_view).layoutParams = params
        }
        // Compared with == false, so a null is_chat_job takes the else branch. In this mode the
        // row gets a close button that turns quick messages off through misScwitchCtl(1).
        if (LiveConfig.liveConfig.is_chat_job == false) {
            findViewById<ImageView>(R.id.iv_quick_message_close).setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    misScwitchCtl(1)
                }
            }
            findViewById<ImageView>(R.id.iv_quick_message_hi).visibility = GONE
            findViewById<ImageView>(R.id.iv_quick_message_close).visibility = VISIBLE
        } else {
            // The sheet opens only when FastClickUtils.isFastClick() returns true, but the red dot
            // is cleared and PRIVATE_QUICK_LIST is stored on every tap.
            findViewById<ImageView>(R.id.iv_quick_message_hi).setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    // The sheet's callback reloads the quick-message list when the host is a
                    // ChatActivity.
                    val quickSheet = PrivateQuickMesSheet(context as Activity) {
                        if (context is ChatActivity) {
                            context.quickMsgList()
                        }
                    }
                    quickSheet.itemClickLister = object : PrivateQuickMesSheet.ItemClickLister {
                        override fun click(itemText: String) {
                            listener?.onSend(itemText, null)
                            val map = hashMapOf<String, Any?>()
                            map.put("from", 0)
                            map.put("message_o_user", to_memberId)
                            liveEvent(context, "send", "quick_word", map)
                        }
                    }
                    AndroidPlatformUtil.hideSoftInput(context, findViewById<EditText>(R.id.etInput))
                    quickSheet.showOption()
                    liveEvent(context, "click", "add_quick_word")
                }
                AppInstances.getCommonPreference().edit().putBoolean("PRIVATE_QUICK_LIST", true).apply()
                findViewById<FilletTextView>(R.id.tv_red_point).visibility = GONE
            }

            findViewById<ImageView>(R.id.iv_quick_message_close).visibility = GONE
            findViewById<ImageView>(R.id.iv_quick_message_hi).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.ll_quick_message).visibility = VISIBLE
            // The red dot stays visible until the hi button has been tapped once, as recorded in
            // PRIVATE_QUICK_LIST.
            if (!AppInstances.getCommonPreference().getBoolean("PRIVATE_QUICK_LIST",  false)) {
                findViewById<FilletTextView>(R.id.tv_red_point).visibility = VISIBLE
            } else {
                findViewById<FilletTextView>(R.id.tv_red_point).visibility = GONE
            }
        }
        // A tap sends the item's msg text with no mentions. Analytics differ by mode, and in the
        // else mode only items with typ 1 are logged as quick words.
        val adapter = QuickMessageAdapter(context) {
            if (!isCanChat) {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.Follow_each_other_to_talk))
            } else {
                val map = hashMapOf<String, Any?>()
                if (LiveConfig.liveConfig.is_chat_job == false) {
                    map.put("message_id", it?.id)
                    liveEvent(context, "click", "chat_remind_message", map)
                } else {
                    if (it?.typ == 1L) {
                        map.put("from", 1)
                        map.put("message_o_user", to_memberId)
                        liveEvent(context, "send", "quick_word", map)
                    }
                }
                listener?.onSend(it?.msg, null)
            }
        }
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_quick_message).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.rv_quick_message).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_quick_message).overScrollMode = View.OVER_SCROLL_NEVER
        findViewById<RecyclerView>(R.id.rv_quick_message).isNestedScrollingEnabled = false
        // Kept so setQuickMsgList can fill the row later.
        quickMessageAdapter = adapter
        if (AccountManager.getInstance().userInfo != null) {
            // The level icon is used only when the user has a family (family_id > 0) and that icon
            // is non-null; every other case, including missing user info, gets the placeholder
            // drawable.
            if ((AccountManager.getInstance().userInfo?.family?.family_id ?: 0L) > 0L) {
                if (AccountManager.getInstance().userInfo?.family?.level_info?.icon != null) {
                    findViewById<ImageView>(R.id.iv_family).glideLoad(AccountManager.getInstance().userInfo?.family?.level_info?.icon)
                }else{
                    findViewById<ImageView>(R.id.iv_family).setImageResource(R.drawable.ic_chat_invite_chat_group_un)
                }
            }else{
                findViewById<ImageView>(R.id.iv_family).setImageResource(R.drawable.ic_chat_invite_chat_group_un)
            }
        }else{
            findViewById<ImageView>(R.id.iv_family).setImageResource(R.drawable.ic_chat_invite_chat_group_un)
        }

        findViewById<LinearLayout>(R.id.ll_family).setOnClickListener {
            // When isFastClick() returns true, family members get the invite callback and others a
            // join-first toast; when it returns false, a different toast is shown.
            if (FastClickUtils.isFastClick()) {
                liveEvent(context, "click", "interactive_tool_portal", hashMapOf(Pair("name", "family")))
                if ((AccountManager.getInstance().userInfo?.family?.family_id ?: 0L) > 0L) {
                    inviteChatGroupClick?.invoke()
                }else{
                    ToastUtil.showLENGTH_LONG_CENTER(R.string.You_need_to_join_the_family_first)
                }
            }else{
                ToastUtil.showLENGTH_LONG_CENTER(R.string.Hiya_im_send_joinfamily_toast)
            }
        }
        editTextHelper.init(findViewById<View>(R.id.etInput) as RtlEditText)
        setClick()
    }
}
