package com.global.live.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.mainThread
import com.global.base.json.chat.Chat
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.ChatGroupListJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.GroupMsgDataJson
import com.global.base.matisse.ui.MatisseActivity
import com.global.base.upload.Uploader
import com.global.base.upload.impl.SoundUploader
import com.global.base.utils.FlowUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.PermissionEvent
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.api.live.RoomLiveApi
import com.global.live.app.R
import com.global.live.base.BaseActivity
import com.global.live.base.refresh.BaseSmartRefreshLoadLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.event.ChatGroupAssociateYouEvent
import com.global.live.event.ChatGroupSendGiftEvent
import com.global.live.message.ChatType
import com.global.live.push.MsgSyncManager
import com.global.live.push.data.XSession
import com.global.live.ui.badge.BadgeManager
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.family.FamilyGoldDetailActivity
import com.global.live.ui.family.FamilyMissionListActivity
import com.global.live.ui.family.FamilyProfileActivity
import com.global.live.ui.gift.LiveGiftSheet
import com.global.live.ui.group.GroupMsgInsertEvent
import com.global.live.ui.group.sheet.FamilyRoomListSheet
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.view.ChatGiftMsgView
import com.global.live.ui.live.widget.InputChatView
import com.global.live.ui.live.widget.RippleBackground
import com.global.live.ui.live.widget.record.ChatRecordLayout
import com.global.live.ui.live.widget.record.OnRecordListener
import com.global.live.utils.LiveConfig
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.RtlUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.SoftInputMonitor
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.pag.MyPAGView
import com.solvevio.common.PathManager
import com.solvevio.components.log.ZLog
import com.solvevio.json.JSON
import com.solvevio.media.FFmpeg
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import org.libpag.PAGFile
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.max

class ChatGroupActivity : BaseActivity(), View.OnClickListener, InputChatView.OnActionListener,
    LiveGiftSheet.OnSendGiftSuccess {

    private val chatVoiceProxy = ChatVoiceProxy()

    private var adapter: ChatAdapter? = null
    private val reqCodeSelectPicture = 100

    val groupApi: GroupApi = GroupApi()

    var unreadCount = 0

    var offset = 0L

    var groupEnterJson: ChatGroupEnterJson? = null


    var curCount = 0

    var curMsgCount = 0

    var msgDataJson: ChatGroupListJson? = null

    var needScrollAtIndex = -1

    var isNeedShowNewMsg = false

    val runnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
            }
        }
    }

    private val safeScroll = Runnable { scrollSafely() }

    override fun getLayoutResId(): Int {
        return R.layout.activity_chat_group
    }

    override fun initView() {
        if (RtlUtils.isRtl()) {
            findViewById<ImageView>(R.id.iv_back).rotationY = 180f
            findViewById<LinearLayout>(R.id.ll_top_new).setBackgroundResource(R.drawable.bg_group_chat_tip_rtl)
            findViewById<LinearLayout>(R.id.ll_bottom_new).setBackgroundResource(R.drawable.bg_group_chat_tip_rtl)
        }

        from = intent.getStringExtra("from")

        groupEnterJson =
            JSON.parseObject(intent.getStringExtra("groupData"), ChatGroupEnterJson::class.java)

        initGiftData()

        adapter = ChatAdapter()
        //绑定adapter  并 配置下拉刷新、上拉加载事件监听器
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setAdapter(adapter)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.addItemDecoration(ChatItemDecoration())
        loadChatData(true)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }


       findViewById<FakeBoldTextView>(R.id.tv_username).text = groupEnterJson?.group_info?.name

        findViewById<InputChatView>(R.id.input_chat_view).setToUserId(0)
        findViewById<InputChatView>(R.id.input_chat_view).setRefreshLayout(
            findViewById(R.id.refreshLayout))
        findViewById<InputChatView>(R.id.input_chat_view).setListener(this)
        findViewById<InputChatView>(R.id.input_chat_view).setOnSendGiftSuccess(this)
        findViewById<InputChatView>(R.id.input_chat_view).setGroupEnterJson(groupEnterJson)

        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).setOnBHRefreshListener(
            object :
                OnBHRefreshListener {
                override fun onRefresh() {
                    loadChatData(false)
                }

                override fun onLoadMore() {
                }
            })

        //监听软键盘弹起收起
        SoftInputMonitor.from(this).startMonitor(findViewById<InputChatView>(R.id.input_chat_view))

        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.setOnTouchListener { _, event ->
            onTouchInput(event)
        }

        setUserClick()

        findViewById<LinearLayout>(R.id.ll_in_room).setOnClickListener(this)

        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).postDelayed(runnable, 100)

        initVoice()


        GroupUtils.groupRead(groupEnterJson?.group_info?.group_id)

        findViewById<LinearLayout>(R.id.ll_top_new).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_bottom_new).setOnClickListener(this)
        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager

                    val lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()

                    // Reaching the last row by scrolling clears the new-message banner.
                    if (lastCompletelyVisibleItemPosition == (adapter?.mData?.size ?: 0) - 1) {
                        findViewById<LinearLayout>(R.id.ll_bottom_new).visibility = View.INVISIBLE
                    }
                }
            }
        })

        if (groupEnterJson?.family_info != null) {
            findViewById<LinearLayout>(R.id.ll_top_family).visibility = View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_family_treasury).text = ((groupEnterJson?.family_info?.level_info?.reward_cnt ?: 0)).toString()
        } else {
            findViewById<LinearLayout>(R.id.ll_top_family).visibility = View.GONE
        }
        findViewById<FilletLinearLayout>(R.id.fll_family_tasks).setOnClickListener(this)
        findViewById<FilletLinearLayout>(R.id.fll_family_treasury).setOnClickListener(this)

        setGroupData()
        val map = HashMap<String, Any?>()
        map["family_id"] = groupEnterJson?.family_info?.family_id
        map["from"] = from
        liveEvent(this, "show", "group_chat_page", map)
    }

    private fun onTouchInput(event: MotionEvent): Boolean {
        //隐藏键盘
        if (event.action == MotionEvent.ACTION_DOWN) {
            findViewById<InputChatView>(R.id.input_chat_view).hide()
        }
        return false
    }

    private fun setGroupData(){
        val isMute = groupEnterJson?.group_info?.mute==1
        val isAdmin = groupEnterJson?.family_info?.role ==0
        val isGroupMute = msgDataJson?.mute?:false
        // Input is replaced by the mute view when the group is muted and role is 0, or when the
        // message list reports mute. Before the first list load, msgDataJson is null, so only the
        // first condition applies.
        if((isMute && isAdmin) || isGroupMute){
            //禁言
            findViewById<View>(R.id.view_mute).visibility = View.VISIBLE
            findViewById<InputChatView>(R.id.input_chat_view).visibility = View.GONE
            if(isMute && isAdmin) {
                // The tip text follows which condition triggered the mute. The group mute wins
                // when both hold.
                findViewById<TextView>(R.id.tv_mute_tip).text = resources.getString(R.string.Only_the_administrator)
            }else {
                findViewById<TextView>(R.id.tv_mute_tip).text = resources.getString(R.string.You_have_been_muted_group)
            }
        }else {
            findViewById<View>(R.id.view_mute).visibility = View.GONE
            findViewById<InputChatView>(R.id.input_chat_view).visibility = View.VISIBLE
        }

        // The family icon is shown only for a positive family_id. A missing family_info counts as
        // 0.
        if((groupEnterJson?.family_info?.family_id?:0) >0) {
            findViewById<WebImageView>(R.id.wiv_family_icon).setImageURI(
                groupEnterJson?.family_info?.level_info?.icon )
            findViewById<WebImageView>(R.id.wiv_family_icon).visibility = View.VISIBLE
        }else {
            findViewById<WebImageView>(R.id.wiv_family_icon).visibility = View.GONE
        }
    }

    private fun setUserClick() {
        findViewById<ImageView>(R.id.iv_user).setOnClickListener {
            setUserClickAction()
        }
    }

    private fun setUserClickAction(){
        FamilyProfileActivity.open(this,groupEnterJson?.group_info?.family_id)
    }

    /**
     * 初始化语音相关参数
     */
    private fun initVoice() {
        adapter?.bindChatVoiceProxy(chatVoiceProxy)
        //语音图标控制录音
        findViewById<ChatRecordLayout>(R.id.record_status_layout)
            .registerVoiceControl(findViewById<View>(R.id.start_voice) as ImageView)
        findViewById<ChatRecordLayout>(R.id.record_status_layout).bindChatVoiceProxy(chatVoiceProxy)
        findViewById<ChatRecordLayout>(R.id.record_status_layout)
            .setOnOnRecordListener(object : OnRecordListener {
                override fun start() {
                    RoomInstance.getInstance().shieldRoomMute()
                    findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.voice_touch_notify).visibility = View.INVISIBLE
                    findViewById<RippleBackground>(R.id.ripple_background).startRippleAnimation()
                }


                override fun stop(filePath: String?) {
                    RoomInstance.getInstance().resetshieldRoomMute()
                    findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.voice_touch_notify).visibility = View.VISIBLE
                    findViewById<RippleBackground>(R.id.ripple_background).stopRippleAnimation()
                    if (!TextUtils.isEmpty(filePath)) {
                        preVoiceFile(File(filePath))
                    }
                }

                override fun cancel() {
                    RoomInstance.getInstance().resetshieldRoomMute()
                    findViewById<AppCompatTextView>(R.id.voice_notify_msg).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.voice_touch_notify).visibility = View.VISIBLE
                    findViewById<RippleBackground>(R.id.ripple_background).stopRippleAnimation()
                }
            })
    }

    /**
     * 语音录制结束
     */
    private fun preVoiceFile(file: File) {
        Observable.just(file)
            .map { f: File ->
                buildVoiceObject(f)
            }
            .filter { obj -> obj != null }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<JSONObject?> {

                override fun onCompleted() {}
                override fun onError(e: Throwable) {
                    ToastUtil.showLENGTH_SHORT(e)
                }

                override fun onNext(voice: JSONObject?) {
                    val content: String = JSON.toJSONString(voice)
                    // Type 1012 routes to sendVoice, which converts the file and uploads it before
                    // sending.
                    say(content, 1012, false)
                }
            })
    }

    private fun buildVoiceObject(file: File?): JSONObject? {
        if (file == null || !file.exists()) {
            // This runs on the io scheduler, so toasts are posted to the UI thread. A null return
            // is dropped by the filter, and nothing is sent.
            runOnUiThread { ToastUtil.showLENGTH_SHORT("error") }
            return null
        }
        var ms = FFmpeg.getVideoDuration(file.absolutePath)
        // Recordings under 1000 ms are deleted and dropped. Longer ones are capped at 60,000 ms,
        // so 75,300 ms is reported as 60,000.
        if (ms < 1000) {
            file.delete()
            runOnUiThread {
                ToastUtil.showLENGTH_SHORT(resources.getString(R.string.too_short))
            }
            return null
        }
        if (ms > 60 * 1000) {
            ms = (60 * 1000).toLong()
        }
        val obj = JSONObject()
        try {
            obj.put("path", file.absolutePath)
            obj.put("duration", ms)
            obj.put("fmt", "wav")
            obj.put("name", file.name)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return obj
    }


    private fun initGiftData() {
        val config = LiveConfig.giftConfig
        // The gift list is fetched only when no config is cached yet. Errors are ignored and the
        // cache stays empty.
        if (config != null && !config.isEmpty()) return
        val api = RoomLiveApi()
        api.giftList(AccountManager.getInstance().id, 0)
            .mainThread()
            .subscribe({ json: GiftUserJson? ->
                LiveConfig.giftConfig = json?.gifts
            }) { throwable: Throwable? -> }
    }

    override fun onResume() {
        super.onResume()
        // The unread count is cleared before the badge reload, so the reloaded total no longer
        // includes this group.
        MsgSyncManager.getInstance().chatGroupEnterJson?.unread_cnt = 0
        BadgeManager.reload()
        refreshUnread()

        getUserData()

        loadGroupData()

        findViewById<InputChatView>(R.id.input_chat_view).onResume()
    }


    private fun loadGroupData(){
        // gmsg_setting 1 shows the do-not-disturb icon.
        if(groupEnterJson!=null && groupEnterJson?.gmsg_setting==1){
          //已设置免打扰
            findViewById<ImageView>(R.id.iv_no_remind).visibility = View.VISIBLE
        }else {
            findViewById<ImageView>(R.id.iv_no_remind).visibility = View.GONE
        }
    }

    private fun refreshUnread() {
        val unreadCount = BadgeManager.getAllChatCount()
        // Counts 1 to 99 are shown as-is, above 99 as "99+", and 0 or less hides the badge.
        if (unreadCount in 1..99) {
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread).text = unreadCount.toString()
        } else if (unreadCount > 99) {
            findViewById<TextView>(R.id.tv_unread).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread).text = "99+"
        } else {
            findViewById<TextView>(R.id.tv_unread).visibility = View.INVISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
           R.id.iv_send  -> {

               
           }
            R.id.ll_in_room -> {
                // A positive PK room id opens that room directly. Otherwise the family room list
                // sheet is shown.
                if ((msgDataJson?.pk_info?.room_id ?: 0) > 0) {
                    OpenRoomUtils.openRoom(this, msgDataJson?.pk_info?.room_id?:0, "group_chat_top")
                    return
                }
                liveEvent(this, "click", "group_chat_room")
                FamilyRoomListSheet(this, groupEnterJson?.group_info?.family_id).showOption()
            }
            R.id.ll_top_new -> {
                findViewById<LinearLayout>(R.id.ll_bottom_new).visibility = View.INVISIBLE

                findViewById<LinearLayout>(R.id.ll_top_new).visibility = View.INVISIBLE

                if (needScrollAtIndex != -1) {
                    // This lands one row above the mentioned message, clamped at 0, so the row
                    // before it is also shown.
                    needScrollAtIndex--
                    if (needScrollAtIndex < 0) needScrollAtIndex = 0
                    findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.smoothScrollToPosition(needScrollAtIndex)

                    if (isNeedShowNewMsg) {
                        var messages = ""
                        var targetIndex = -1
                        // If unread_cnt covers the whole first page, every loaded row is unread
                        // and the target is the top row.
                        if ((groupEnterJson?.unread_cnt ?: 0) >= curMsgCount) {
                            targetIndex = 0
                        } else {
                            // The first unread message is found by counting message rows, skipping
                            // time rows. Example: curMsgCount 30 and unread_cnt 5 give
                            // targetUnReadCount 25, so targetIndex is the adapter index of the
                            // 25th message row, which includes any time rows before it.
                            val targetUnReadCount = curMsgCount - (groupEnterJson?.unread_cnt ?: 0)
                            var index = 0
                            var messageCount = 0
                            adapter?.mData?.forEach { chat ->
                                if (chat.layoutType != ChatType.TYPE_TIME) {
                                    messageCount++
                                    if (messageCount == targetUnReadCount) {
                                        targetIndex = index
                                    }
                                }
                                index++
                            }
                        }
                        // The banner comes back as an unread count only if the mention sits below
                        // the unread target, so there is still unread content above. A targetIndex
                        // of -1 means no row matched, and the banner stays hidden.
                        if (needScrollAtIndex > targetIndex && targetIndex != -1) {
                            findViewById<LinearLayout>(R.id.ll_top_new).visibility = View.VISIBLE
                            messages = if ((groupEnterJson?.unread_cnt ?: 0) > 99) {
                                "99+"
                            } else {
                                (groupEnterJson?.unread_cnt).toString()
                            }
                            findViewById<TextView>(R.id.tv_messages).text = "$messages ${resources.getString(R.string.messages)}"
                        }
                    }
                    // Resetting to -1 makes the next tap take the plain unread branch instead of
                    // jumping to the mention again.
                    needScrollAtIndex = -1
                } else {
                    if ((groupEnterJson?.unread_cnt ?: 0) >= curMsgCount) {
                        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.smoothScrollToPosition(0)
                    } else {
                        val targetUnReadCount = curMsgCount - (groupEnterJson?.unread_cnt ?: 0)
                        var targetIndex = 0
                        var index = 0
                        var messageCount = 0
                        adapter?.mData?.forEach { chat ->
                            if (chat.layoutType != ChatType.TYPE_TIME) {
                                messageCount++
                                if (messageCount == targetUnReadCount) {
                                    targetIndex = index
                                }
                            }
                            index++
                        }
                        findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.smoothScrollToPosition(targetIndex)
                    }
                }
            }
            R.id.ll_bottom_new -> {
                findViewById<LinearLayout>(R.id.ll_bottom_new).visibility = View.INVISIBLE

                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post(safeScroll)

            }
            R.id.fll_family_tasks -> {
                liveEvent(this, "click", "group_chat_mission")
                FamilyMissionListActivity.open(this, groupEnterJson?.family_info?.family_id)
            }
            R.id.fll_family_treasury -> {
                liveEvent(this, "click", "group_chat_vault")
                FamilyGoldDetailActivity.open(this, groupEnterJson?.family_info?.family_id)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        findViewById<InputChatView>(R.id.input_chat_view).hide()
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatGroupAssociateYouEvent(event: ChatGroupAssociateYouEvent) {
        if (event.memberJson != null) {
            // Prefilled text replaces the current input before the mentioned member is added.
            if (!TextUtils.isEmpty(event.msg)) {
                findViewById<InputChatView>(R.id.input_chat_view).clearEtInput()
               findViewById<InputChatView>(R.id.input_chat_view).show(event.msg!!)
            }
            findViewById<InputChatView>(R.id.input_chat_view).addAtMember(event.memberJson!!, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chatGroupSendGiftEvent(event: ChatGroupSendGiftEvent) {
        if (event.memberJson != null) {
            // A missing member id is passed as 0.
            findViewById<InputChatView>(R.id.input_chat_view).showGift(0, true, event.memberJson?.id?:0)
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).release()
        findViewById<InputChatView>(R.id.input_chat_view).hide()
        chatVoiceProxy.onStop()
        findViewById<InputChatView>(R.id.input_chat_view).onPause()
        // The group is marked read both on entry and on leaving, so messages received while open
        // are not counted.
        GroupUtils.groupRead(groupEnterJson?.group_info?.group_id)
    }


    fun playChatGift(chat: Chat, time: Double = System.currentTimeMillis().toDouble()) {
        val contentObj = getChatContent(chat.content)
        if (contentObj is JSONObject) {
            val count = contentObj.optInt("count")
            addGiftMsg(JSON.toJavaObject(contentObj.optJSONObject("gift"), GiftJson::class.java), count, time)
        }
    }

    fun addGiftMsg(gift: GiftJson?, cnt: Int, time: Double = System.currentTimeMillis().toDouble()) {
        // Only gift types 1 to 3 are animated. Only the display fields plus cnt and time are
        // copied into a fresh GiftJson.
        if (gift != null && (gift.type == 1 || gift.type == 2 || gift.type == 3)) {
            val json = GiftJson()
            json.type = gift.type
            json.show_url = gift.show_url
            json.sound = gift.sound
            json.show_effect_avatar = gift.show_effect_avatar
            json.avatar_location = gift.avatar_location
            json.svga_avatar_key = gift.svga_avatar_key
            json.cnt = cnt
            json.time = time
            findViewById<ChatGiftMsgView>(R.id.chat_gift_view).onGiftMsg(json)
        }
    }


    /**
     * 解析包装类的content
     */
    fun getChatContent(content: String?): Any? {
        // If parsing fails, the raw string is returned, so callers must check for JSONObject
        // before using the result.
        var contentObj: Any? = content
        try {
            contentObj = JSON.parseObject(content)
        } catch (e: Exception) {
            ZLog.i(content)
            e.printStackTrace()
        }
        return contentObj
    }

    private fun scrollSafely() {
        // max(0, ...) keeps the target at 0 for an empty adapter instead of -1.
        FlowUtils.safeScrollPosition(findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView, max(0, (adapter?.itemCount ?: 0) - 1), true)
    }

    override fun groupInsert(event: GroupMsgInsertEvent) {

        val lastCompletelyVisibleItemPosition = (findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
        // The bottom check happens before the new row is added. If the last row was fully visible,
        // the view follows the new message after 50 ms. Otherwise the new-message banner is shown.
        // At -1, when no row is fully visible, neither happens.
        if (lastCompletelyVisibleItemPosition >= 0) {
            if (lastCompletelyVisibleItemPosition != (adapter?.mData?.size ?: 0) - 1) {
                //新消息
                findViewById<TextView>(R.id.tv_bottom_text).text = resources.getString(R.string.bullet_new)
                findViewById<ImageView>(R.id.iv_finger).rotation = 180f
                findViewById<LinearLayout>(R.id.ll_bottom_new).visibility = View.VISIBLE
            }else{
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).postDelayed(safeScroll,50)
            }
        }

        val chat = GroupUtils.msgToChat(event.groupMsgJson)

        adapter?.addGroupItem(chat)
        // For the current user's own message with user_receive_permission 2, a second copy with
        // type 20000 and layout TYPE_SHUT is added after it.
        if (event.groupMsgJson.from_member == AccountManager.getInstance().userInfo) {
            if (AccountManager.getInstance().userInfo.user_receive_permission == 2) {
                val danmu = GroupUtils.msgToChat(event.groupMsgJson)
                danmu.type = 20000
                danmu.layoutType = ChatType.TYPE_SHUT
                adapter?.addGroupItem(danmu)
            }
        }
        // Only contents that parse to a JSON object with a gift of type 1, 2 or 3 start an
        // animation. Other messages pass through unchanged.
        playChatGift(chat)

    }

    /**
     * 发送消息
     */
    fun say(content: String, type: Int, system: Boolean = true, mids: List<Long>? = null) {
        when (type) {
            1 -> {
                // On success the list scrolls to the bottom. The request is tied to the activity
                // lifecycle through bindUntilEvent.
                groupApi.groupSay(groupEnterJson?.group_info?.group_id, content, mids)
                        .compose(bindUntilEvent())
                        .mainThread()
                        .subscribe({ json ->
                            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post(safeScroll)
                        }, { throwable: Throwable? -> ToastUtil.showLENGTH_SHORT(throwable) })
            }
            1012 -> sendVoice(content)

            2 -> sendImg(content)
        }
    }

    /**
     * 发送图片
     */
    private fun sendImg(content: String) {
        //上传图片
        val contentObj = JSON.parseObject(content)
        val id = contentObj.optLong("id")
        val w = contentObj.optInt("w")
        val h = contentObj.optInt("h")
        val path = contentObj.optString("path")

        // id is 0 until the image has been uploaded

        if (id == 0L && !TextUtils.isEmpty(path)) {
            val uploader = Uploader("chat")
            val media = LocalMedia()
            media.width = w
            media.height = h
            media.path = path
            media.type = 2

            uploader.upload(
                listOf(media), "chat", null
            ) { success: Boolean, info: String? ->
                if (success) {
                    try {
                        contentObj.put("uri", info)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The local file fields are removed so only the uploaded uri goes to the
                    // server.
                    contentObj.remove("name")
                    contentObj.remove("path")
                    val content = contentObj.toString()
                    realSay(content, GroupMsgType.IMG)
                } else {
                    ToastUtil.showLENGTH_SHORT(info)
                }
            }
        }
    }

    /**
     * 发送语音,需要转换为AAC格式
     */
    private fun sendVoice(content: String) {
        Observable.just(content)
                .map { s: String -> buildSoundObject(s) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<JSONObject?> {

                    override fun onCompleted() {}
                    override fun onError(e: Throwable) {
                        ToastUtil.showLENGTH_SHORT(e.message)
                    }

                    override fun onNext(voice: JSONObject?) {
                        // A null result means the wav source was missing, and nothing is uploaded.
                        if (voice == null) return
                        val fmt = voice.optString("fmt")
                        val path = voice.optString("path")
                        val uploader =
                                SoundUploader(path, fmt, "chat") { success: Boolean, info: String?, url: String? ->
                                    if (success) {
                                        try {
                                            voice.put("uri", info)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                        // After upload, the local name and path are removed and
                                        // only the returned uri is kept for the sent message.
                                        voice.remove("name")
                                        voice.remove("path")
                                        val content = voice.toString()
                                        realSay(content, 1012)
                                    } else {
                                        ToastUtil.showLENGTH_SHORT(url)
                                    }
                                }
                        uploader.upload()
                    }
                })
    }

    private fun buildSoundObject(s: String): JSONObject? {
        val `object` = JSON.parseObject(s)
        val fmt = `object`.optString("fmt")
        var name = `object`.optString("name")
        // Without a name, the object is returned unchanged and no conversion is tried. Example:
        // name "rec_1.wav" gives "rec_1.aac" in chatDir. A name whose only dot is at index 0 keeps
        // its full text.
        if (TextUtils.isEmpty(name)) return `object`
        val i = name.lastIndexOf(".")
        if (i > 0) name = name.substring(0, i)
        val aacFile = File(PathManager.getInstance().chatDir(), "$name.aac")
        if ("wav".equals(fmt, ignoreCase = true)) {
            // A stale aac with the same name is removed first. Otherwise the exists() check below
            // could pass even when this conversion failed.
            if (aacFile.exists()) aacFile.delete()
            val path = `object`.optString("path")
            val src = File(path)
            if (!src.exists()) {
                ZLog.e("文件不存在")
                return null
            }
            FFmpeg.wavToAac(path, aacFile.absolutePath)
            if (aacFile.exists()) {
                try {
                    `object`.put("fmt", "aac")
                    `object`.put("path", aacFile.absolutePath)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // The wav source is deleted only after the aac file exists. If conversion fails,
                // the object keeps pointing at the wav file.
                if (src.exists()) src.delete()
            } else {
                try {
                    `object`.put("fmt", "wav")
                    `object`.put("path", path)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        return `object`
    }

    fun realSay(content: String, type: Int) {

        groupApi.groupCommonSay(groupEnterJson?.group_info?.group_id, content, type).mainThread()
            .subscribe({ json: GroupMsgDataJson ->
                findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post(safeScroll)
            }, { throwable: Throwable? ->
                ToastUtil.showLENGTH_LONG(throwable)
            })

    }

    private fun loadChatData(isRefresh: Boolean) {
        // An offset of 0 requests the newest page. Pull-to-refresh keeps the offset from the last
        // page so it fetches older messages.
        if (isRefresh) offset = 0

        groupApi.msgList(groupEnterJson?.group_info?.group_id,0,offset).mainThread()
            .subscribe({ msgDataJson: ChatGroupListJson -> loadChatDataResult(isRefresh, msgDataJson) }
            ) { throwable: Throwable? -> ToastUtil.showLENGTH_SHORT(throwable) }

        val session = XSession()
        session.chatGroupEnterJson = groupEnterJson
        session.session_type = 999
        adapter?.bindSession(session)
    }

    private fun loadChatDataResult(isRefresh: Boolean, msgDataJson: ChatGroupListJson) {
        this.msgDataJson = msgDataJson

        setGroupData()

        // A pk_info status of 1 takes priority over the active room count. With neither, the entry
        // is hidden and its animation stopped.
        if(msgDataJson.pk_info?.status == 1){
            findViewById<LinearLayout>(R.id.ll_in_room).visibility=View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_room_name).visibility = View.INVISIBLE

            //正在进行
            val composition = PAGFile.Load(assets, "anim/live/voice.pag")
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).composition = composition
            // For a PAGView, a repeat count of 0 loops the animation without end.
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).setRepeatCount(0)
            // play() is posted so it runs after the new composition has been set on the view.
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).post {
                playLottie()
            }

           findViewById<FakeBoldTextView>(R.id.tv_room_cnt).text = getString(R.string.Family_PK_war_is_in_progress)

            findViewById<FakeBoldTextView>(R.id.tv_room_join).setText(R.string.Go)

        }else if (msgDataJson.active_room_count > 0) {
           findViewById<LinearLayout>(R.id.ll_in_room).visibility=View.VISIBLE
            findViewById<FakeBoldTextView>(R.id.tv_room_name).visibility = View.VISIBLE

            val composition = PAGFile.Load(assets, "anim/live/voice.pag")
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).composition = composition
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).setRepeatCount(0)
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).post {
                playLottie()
            }

          findViewById<FakeBoldTextView>(R.id.tv_room_cnt).text = getString(R.string.rooms_num, msgDataJson.active_room_count.toString())

            findViewById<FakeBoldTextView>(R.id.tv_room_join).setText(R.string.Join)

        }else{
           findViewById<LinearLayout>(R.id.ll_in_room).visibility=View.GONE
            findViewById<MyPAGView>(R.id.iv_lottie_liveroom).stop()
        }


        val list = ArrayList<Chat>()
        if (msgDataJson.list != null) {
            var lastTime = 0L
            for (item in msgDataJson.list ?: listOf()) {
                val message = GroupUtils.msgToChat(item)
                // lastTime starts at 0 for each page, so the first message is compared against 0.
                // A time row is added only when insertTimeLine returns one for the gap between
                // consecutive ct values.
                val timeChat = MsgSyncManager.insertTimeLine(lastTime, item.ct ?: 0)
                if (timeChat != null) {
                    list.add(timeChat)
                }
                list.add(message)
                lastTime = item.ct ?: 0
            }
        }


        // Pull-to-refresh prepends the older page above the current rows. It leaves curMsgCount
        // and the scroll position alone.
        if (!isRefresh) {
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).finishRefresh()
            adapter?.insertBefore(list)
        }

        if ((msgDataJson.list?.size ?: 0) > 0) {
            // Pages are prepended with insertBefore, and the refresh scrolls to the last row as
            // the newest. So item 0 is the oldest message of the page, and its id becomes the
            // offset for the next older page.
            offset = (msgDataJson.list?.get(0)?.id ?: 0)
        }

        if (isRefresh) {
            // curMsgCount is set only on the first page. The unread index math in onClick relies
            // on it matching that page, not later prepended pages.
            curMsgCount = msgDataJson.list?.size ?: 0
            adapter?.resetData(list)
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.scrollToPosition(list.size - 1)
            // This is posted so it runs after the scroll to the last row has been laid out.
            // Otherwise the visible positions read in scrollToUnread would still be stale.
            findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).post { scrollToUnread(list) }
        }

    }


    private fun playLottie() {
        findViewById<MyPAGView>(R.id.iv_lottie_liveroom).play()
    }

    private fun scrollToUnread(list: ArrayList<Chat>) {
        curCount = 0

        val lastCompletelyVisibleItemPosition = (findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (lastCompletelyVisibleItemPosition >= 0) {
            var atMsg = false
            // count visible messages and check whether the last @ message is among them
            for (index in lastCompletelyVisibleItemPosition until list.size) {
                val lastAtMsgId = groupEnterJson?.last_at_msg?.id
                if (lastAtMsgId != null && list[index].id == lastAtMsgId) {
                    atMsg = true
                }
                if (list[index].layoutType != ChatType.TYPE_TIME) {
                    curCount++
                }
            }

            // The last @ message exists but is not on screen. Its index is stored in
            // needScrollAtIndex for the top banner, and the banner shows the mention text first.
            // isNeedShowNewMsg records that more is unread than is visible, so the unread count
            // can be shown after the jump.
            if (!atMsg && groupEnterJson?.last_at_msg != null) {
                var index = 0
                list.forEach { chat ->
                    val lastAtMsgId = groupEnterJson?.last_at_msg?.id
                    val atMsgData = lastAtMsgId != null && chat.id == lastAtMsgId
                    if (atMsgData) {
                        needScrollAtIndex = index
                    }
                    index++
                }
                findViewById<LinearLayout>(R.id.ll_top_new).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_messages).text = resources.getString(R.string.You_re_mentioned)
                if ((groupEnterJson?.unread_cnt ?: 0) > curCount) {
                    isNeedShowNewMsg = true
                }
                return
            }
            // With no pending mention, the banner appears only when more messages are unread than
            // are visible. Counts above 99 are shown as "99+".
            if ((groupEnterJson?.unread_cnt ?: 0) > curCount) {
                findViewById<LinearLayout>(R.id.ll_top_new).visibility = View.VISIBLE
                val messages = if ((groupEnterJson?.unread_cnt?:0) > 99) {
                    "99+"
                } else {
                    (groupEnterJson?.unread_cnt).toString()
                }
                findViewById<TextView>(R.id.tv_messages).text = "$messages ${resources.getString(R.string.messages)}"
            }
        }
    }

    var from: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is sent.
        if (resultCode == RESULT_OK && requestCode == reqCodeSelectPicture) {
            val result = MatisseHelper.obtainLocalResult(data) as ArrayList<LocalMedia>
            if (result.isNotEmpty()) {
                sendImageChat(result[0])
            }
        }
    }

    private fun sendImageChat(media: LocalMedia?) {
        // An empty path returns silently. A path to a missing file shows a toast.
        if ( media == null || TextUtils.isEmpty(media.path)) {
            return
        }
        val src = File(media.path)
        if (!src.exists()) {
            ToastUtil.showLENGTH_SHORT("图片文件不存在")
            return
        }

        val `object` = ChatMessageCreator.createImageMessage(media)
        val str = JSON.toJSONString(`object`)
        say(str, 2, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        SoftInputMonitor.from(this).stopMonitor(findViewById<InputChatView>(R.id.input_chat_view))
        // This removes the delayed runnable posted in initView, in case it has not run yet.
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).removeCallbacks(runnable)
        findViewById<ChatGiftMsgView>(R.id.chat_gift_view).release()
        findViewById<InputChatView>(R.id.input_chat_view).destroy()
    }

    override fun onSend(content: String?, mids: List<Long>?) {
        // Empty or blank text is accepted when at least one @ member id is attached.
        if (TextUtils.isEmpty(content?.trim()) && !(mids != null && mids.isNotEmpty())) {
            ToastUtil.showLENGTH_SHORT(resources.getString(R.string.chat_no_empty))
            return
        }
        say(content!!, 1, system = false, mids = mids)
    }

    override fun onHeightChange(visible: Boolean, softInputHeight: Int) {
        if (visible) {
            val layoutManager = findViewById<BaseSmartRefreshLoadLayout>(R.id.refreshLayout).recyclerView.layoutManager as LinearLayoutManager
            // This keeps the latest row in view when the keyboard opens. It is clamped to 0 for an
            // empty list.
            layoutManager.scrollToPosition(max(0, (adapter?.itemCount ?: 0) - 1))
        }
    }

    override fun onPhoto() {
        PermissionProxy.with(this, object : PermissionProxyListener {
            override fun onGranted() {
                MatisseHelper.openForSingleStaticImageSelect(this@ChatGroupActivity, reqCodeSelectPicture, false, MatisseActivity::class.java)
            }

            override fun onDenied(permission: List<String>, cancel: Boolean) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                PermissionEvent.report(3, permission)
            }

            override fun onSettingBack() {

            }
        })
                .title(getString(R.string.turn_on_storage_to_preview_images))
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .needGoSetting(true)
                .start()
    }

    override fun onSendSuccess(gift: GiftJson?, cnt: Int, content: String?) {
        if (!TextUtils.isEmpty(content)) {
            realSay(content!!, 1005)
        }
    }


    inner class ChatItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            // Only the first adapter row gets the 16 dp top gap.
            if (pos == 0) {
                outRect.top = UIUtils.dpToPx(16f)
            }
        }
    }

    companion object {

        @JvmStatic
        fun open(context: Context, groupData: String? = null, from: String? = null, operationtType: Int? = null){
            context.startActivity(Intent(context, ChatGroupActivity::class.java).apply {
                putExtra("groupData",groupData)
                putExtra("from",from)
                putExtra("operationtType",operationtType)
            })
        }

    }

    fun hideInput(){
        findViewById<InputChatView>(R.id.input_chat_view).hide()
    }

    fun getUserData(){

    }
}
