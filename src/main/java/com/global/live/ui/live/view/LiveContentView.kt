/*
 * Hosts a voice room's content and forwards room data, counts and mic updates to its child views
 * as they arrive. onMsg drops messages until room data exists or when MsgFilter rejects them,
 * hands the rest to the base class, then parses most of them off the main thread and routes them
 * to the mic layout, the bullet list, the push view or sheets for red packets, PK results, lucky
 * gifts and rewards. initOthers starts the entry work: red packet lookup, banner data and a
 * broadcast prompt posted five seconds later. Shared state is read from the RoomInstance,
 * RoomHeartManager and RoomViewInstance singletons, and destroy cancels both posted runnables.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.example.matisse.matisse.media.VoicePlayer
import com.global.base.HiyaBase
import com.global.base.download.DownloaderAssets
import com.global.base.ext.mainThread
import com.global.base.json.live.BirthdayLikeMsgJson
import com.global.base.json.live.BroadCastCreateJson
import com.global.base.json.live.GuizuMsgJson
import com.global.base.json.live.JoinGameJson
import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.LiveEmojiAndTextProfileJson
import com.global.base.json.live.LuckGiftJson
import com.global.base.json.live.MemberDataJson
import com.global.base.json.live.MicJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PairMemberAvatarJson
import com.global.base.json.live.PkFristBloodMesJson
import com.global.base.json.live.PkNewJson
import com.global.base.json.live.PkRoomInfoJson
import com.global.base.json.live.PkRoomRefuseJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.json.live.PkSongInfoJson
import com.global.base.json.live.PkUpdateJson
import com.global.base.json.live.PushMsgJson
import com.global.base.json.live.RedPacketJson
import com.global.base.json.live.RedPacketListJson
import com.global.base.json.live.RewardPopopJson
import com.global.base.json.live.RoomDetailJson
import com.global.base.json.live.RoomMic
import com.global.base.utils.ToastUtil
import com.global.base.utils.moshi.MoshiUtils
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.EffectManager
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomViewInstance
import com.global.live.ui.live.event.ClickAssociateYouEvent
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.mic.BaseMicrophoneParentView
import com.global.live.ui.live.mic.BirthdayMicrophoneParentView
import com.global.live.ui.live.mic.DatingMicrophoneParentView
import com.global.live.ui.live.mic.KTVMicrophoneParentView
import com.global.live.ui.live.mic.MicrophoneParentView
import com.global.live.ui.live.mic.MicrophoneParentView2
import com.global.live.ui.live.mic.MicrophoneParentView3
import com.global.live.ui.live.mic.MicrophoneParentView4
import com.global.live.ui.live.mic.MicrophoneParentView6
import com.global.live.ui.live.mic.TwoMicrophoneParentView
import com.global.live.ui.live.mic.WeddingMicrophoneParentView
import com.global.live.ui.live.mic.view.DatingHoldHandsAvatarView
import com.global.live.ui.live.redpacket.RedPacketOpenSheet
import com.global.live.ui.live.sheet.BroadCastCreateSheet
import com.global.live.ui.live.sheet.LiveRushUserAgreeSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet2
import com.global.live.ui.live.sheet.RewardAwardSheet
import com.global.live.utils.LiveConfig
import com.global.live.utils.MsgFilter
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.BaseParentSheet
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Voice-room content view. The mic layout is picked from the room type and mic count, the bottom
 * bar and the slow child layouts are inflated by LiveRoomActivity off the main thread and handed
 * in through initBottomView and addAsynView/addAsynView2.
 */
class LiveContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseLiveContentView(context, attrs) {

    var delayedMsg: MsgJson? = null

    /**
     * Messages waiting for delayedMsgRun, oldest first; poll on an empty queue returns null, so a
     * run with nothing queued adds no row.
     */
    val delayedMsgQueue = LinkedList<MsgJson>()

    // One instance, so removeCallbacks in destroy matches what OnMsgDelayedHandler posted. Each run
    // takes the oldest queued message, so every posted message is shown once.
    val delayedMsgRun: Runnable by lazy {
        Runnable { delayedMsgQueue.poll()?.let { liveBulletView.addMsg(it) } }
    }

    // Red packet id from the room entry ext (type 3); the matching packet is opened on entry.
    var rid: Long? = 0

    // Set when the rush-song guide page was opened; the in-room guide follows once no sheet is up.
    var showRushGuide = false

    var birthday_anim_view: LiveAnimView? = null
    var birthday_anim_view_desc: ViewGroup? = null
    var liveAnnouncementView: LiveAnnouncementView? = null
    /**
     * Receives the room-versus-room PK info through updatePKRoom, null included.
     */
    var pkRoomView: PkRoomView? = null
    // Cure-task icon of the PK bar, where a cure-task banner's icon flies to; none is laid out yet.
    var pk_cure_task: View? = null

    // Room type and mic count the current microphone view was built for.
    private var micRoomType: Int? = null
    /**
     * Compared against the raw argument, not the fallback of 8, so going from a null count to 8
     * rebuilds the layout even though both pick MicrophoneParentView.
     */
    private var micCnt: Int? = null

    /**
     * Binds the views that live in the base layout; the bottom bar and the async child layouts are
     * attached later, so their fields stay null until then.
     */
    init {
        birthday_anim_view = findViewById(R.id.birthday_anim_view)
        birthday_anim_view_desc = findViewById(R.id.birthday_anim_view_desc)
        liveAnnouncementView = findViewById(R.id.liveAnnouncementView)
        pkRoomView = findViewById(R.id.pk_room_view)
        liveUserView?.onSheetShowListener = this
        liveAnnouncementView?.onSheetShowListener = this
        // The callback is a single property on the shared EffectManager, so the most recently
        // constructed LiveContentView replaces any earlier one's callback.
        EffectManager.instance.onBirthdayEffect = { json -> playBirthdayLike(json) }
    }

    override fun getLayoutResId(): Int = R.layout.layout_live_content

    /**
     * The bottom bar (layout_live_room_content_bottom) is inflated on an io thread by the activity.
     */
    fun initBottomView(view: View) {
        findViewById<FrameLayout>(R.id.fl_bottom).addView(view)
        // These base-class fields stay null until this call, which is why every use of them is
        // null-safe.
        fllComment = view.findViewById(R.id.fll_comment)
        ivCommentEmoji = view.findViewById(R.id.iv_comment_emoji)
        ivGift = view.findViewById(R.id.iv_gift)
        viewBottomGiftCircle = view.findViewById(R.id.view_bottom_gift_circle)
        ivBottomActivity = view.findViewById(R.id.iv_bottom_activity)
        viewBottomActivityCircle = view.findViewById(R.id.view_bottom_activity_circle)
        fllComment?.setOnClickListener(this)
        ivCommentEmoji?.setOnClickListener(this)
        ivGift?.setOnClickListener(this)
        ivBottomActivity?.setOnClickListener(this)
        // Both dots stay until their first tap, which BaseLiveContentView.onClick records.
        val preference = AppInstances.commonPreference
        viewBottomGiftCircle?.visibility = if (preference.getBoolean("gift_star_1", false)) GONE else VISIBLE
        view.findViewById<View>(R.id.iv_pk_guide_icon)?.visibility =
            if (preference.getBoolean("key_is_show_pk_guide_1", false)) GONE else VISIBLE
        // Repeated here so the song PK state is applied once this bar is attached; updateSongPk
        // returns early while iv_pk_song cannot be found.
        updateSongPk(roomDetailJson?.pk_song_info)
    }

    /**
     * Each map entry is keyed by layout resource id, and a missing key leaves that child
     * uninitialised. The announcement gets the current roomDetailJson at once, since setRoomData
     * may already have run before its layout arrived.
     */
    fun addAsynView(map: ArrayMap<Int, View>) {
        map[R.layout.view_live_announcement]?.let {
            liveAnnouncementView?.initView(it)
            liveAnnouncementView?.setData(roomDetailJson)
        }
        map[R.layout.view_live_emoji]?.let { inputEmojiView.initView(it) }
        map[R.layout.view_live_input]?.let { inputBulletView.initView(it) }
    }

    fun addAsynView2(map: ArrayMap<Int, View>) {
        val blindView = map[R.layout.view_blind_gift_msg]
        val giftItem = map[R.layout.view_gift_msg_new_item]
        // The blind gift view needs both layouts; with either one missing it is not initialised at
        // all.
        if (blindView != null && giftItem != null) {
            liveBlindGiftView?.initView(blindView, giftItem)
        }
        map[R.layout.view_live_enter]?.let { liveEnterView?.initView(it) }
    }

    /**
     * Swaps in the mic layout for this room type; party rooms pick theirs by mic count (host not
     * counted): up to 4, 8, 11, 14, and more. Nothing changes while type and count stay the same.
     */
    fun updateRoomType(type: Int?, max_mic_cnt: Int?) {
        // The microphone null check forces a build on the first call, even when type and count are
        // both null and so match the initial nulls.
        if (microphone != null && type == micRoomType && max_mic_cnt == micCnt) return
        micRoomType = type
        micCnt = max_mic_cnt
        // A null count becomes 8, which picks MicrophoneParentView. Other counts: 3 gives
        // MicrophoneParentView4, 9 gives MicrophoneParentView6, 12 gives MicrophoneParentView2 and
        // 15 gives MicrophoneParentView3. Zero or negative counts also fall into the first branch.
        val cnt = max_mic_cnt ?: 8
        val view: BaseMicrophoneParentView = when (type) {
            RoomInstance.TYPE_2P -> TwoMicrophoneParentView(context)
            RoomInstance.TYPE_SING -> KTVMicrophoneParentView(context)
            RoomInstance.TYPE_DATING -> DatingMicrophoneParentView(context)
            RoomInstance.TYPE_WEDDING -> WeddingMicrophoneParentView(context)
            RoomInstance.TYPE_BIRTHDAY -> BirthdayMicrophoneParentView(context)
            else -> when {
                cnt <= 4 -> MicrophoneParentView4(context)
                cnt <= 8 -> MicrophoneParentView(context)
                cnt <= 11 -> MicrophoneParentView6(context)
                cnt <= 14 -> MicrophoneParentView2(context)
                else -> MicrophoneParentView3(context)
            }
        }
        val flMicrophone = findViewById<FrameLayout>(R.id.fl_microphone)
        // The old layout is removed first, so fl_microphone only ever holds one mic view;
        // microphone is reassigned before the refresh calls below because they depend on its
        // class.
        flMicrophone.removeAllViews()
        flMicrophone.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        microphone = view
        liveAnnouncementView?.updateRoomType()
        updateSongPk(roomDetailJson?.pk_song_info)
        updateMicView()
    }

    // Empty seats shown before the join answer arrives.
    fun initGod(max_mic_cnt: Int?) {
        microphone?.initGod(max_mic_cnt)
        initMicLocation()
    }

    override fun setRoomData(roomDetailJson: RoomDetailJson?) {
        // updateRoomType runs before super.setRoomData, and its own updateSongPk call reads the
        // roomDetailJson property rather than this argument; the later updateSongPk call below
        // applies the new song PK info.
        updateRoomType(roomDetailJson?.room_info?.type, roomDetailJson?.mic_room_info?.max_mic_cnt)
        // A singing room shows its song view, or the rush view while rush singing is open.
        (microphone as? KTVMicrophoneParentView)?.setOpenRush(roomDetailJson?.rush_song_info?.is_open == true)
        super.setRoomData(roomDetailJson)
        (microphone as? DatingMicrophoneParentView)?.moveDateInfo = roomDetailJson?.template_room_info?.move_date_info
        liveUserView?.setData(roomDetailJson)
        liveAnnouncementView?.setData(roomDetailJson)
        setMicData(roomDetailJson?.mic_room_info)
        updateSongPk(roomDetailJson?.pk_song_info)
        updatePKRoom(roomDetailJson?.pk)
        val pkNewInfo = roomDetailJson?.room_info?.pk_new_info
        // The PK view is added only on the change from no PK info to PK info, and removed only on
        // the change back. While the two agree nothing happens, so an ongoing PK keeps its view
        // and its onAddView handler.
        if (pkNewInfo != null && pkNewView == null) {
            findViewById<View>(R.id.iv_habi_pk_bg)?.visibility = VISIBLE
            addPK()
            pkNewView?.onAddView = OnPkNewDataAddViewAction(this, pkNewInfo, 0)
        } else if (pkNewInfo == null && pkNewView != null) {
            removePK()
            findViewById<View>(R.id.iv_habi_pk_bg)?.visibility = GONE
        }
    }

    override fun initOthers() {
        // Without room data the id falls back to 0.
        roomId = roomDetailJson?.room_id ?: 0L
        initEmoji()
        initMicLocation()
        setVoiceOff()
        refreshTurntable()
        initRedPacket()
        loadBannerData()
        // The broadcast prompt is checked five seconds after entry; destroy removes this callback,
        // so a pending check never runs after teardown.
        postDelayed(broadCastRunnable, 5000)
    }

    /**
     * Income, member count and online members are shown only in the announcement view; when that
     * view is null they are dropped.
     */
    override fun setIncome(income: Long?) {
        liveAnnouncementView?.setIncome(income)
    }

    override fun setMemberCnt(member_cnt: Long?) {
        liveAnnouncementView?.setMemberCnt(member_cnt)
    }

    override fun setOnlineMembers(online_members: ArrayList<MemberDataJson>?) {
        liveAnnouncementView?.setOnlineMembers(online_members)
    }

    override fun setMicRoomInfo(mic_room_info: RoomMic?) {
        super.setMicRoomInfo(mic_room_info)
        setMicData(mic_room_info)
    }

    /**
     * Mic and voice updates are dropped while no mic layout has been built yet.
     */
    fun updateMic(micJson: MicJson) {
        microphone?.updateMic(micJson)
    }

    fun voiceChange(micJson: MicJson) {
        microphone?.voiceChange(micJson)
    }

    fun setVoiceOff() {
        // The same flag drives the user view's voice state and the shared VoicePlayer, so both
        // switch together.
        val isRoomMute = RoomInstance.instance.isRoomMute
        liveUserView?.setVoiceOff(isRoomMute)
        if (isRoomMute) VoicePlayer.getInstance().mute() else VoicePlayer.getInstance().unMute()
    }

    fun updateJoinGroup() {
        liveUserView?.updateJoinGroup()
    }

    fun updateFollowGroup() {
        liveUserView?.updateFollowGroup()
    }

    /**
     * Handed to EffectManager; the path back into this view is the onBirthdayEffect callback set
     * in init.
     */
    fun updateBirthdayMsg(birthdayLikeMsgJson: BirthdayLikeMsgJson) {
        EffectManager.instance.addBirthdayMsg(birthdayLikeMsgJson)
    }

    // Queued birthday likes play their animation over the room and show their toast.
    private fun playBirthdayLike(json: BirthdayLikeMsgJson) {
        if (!json.toast.isNullOrEmpty()) ToastUtil.showLENGTH_SHORT(json.toast)
        // Clearing the listener means a BirthdayAnimListener left by a reward popup is not
        // notified by this like's animation.
        birthday_anim_view?.onAnimListener = null
        birthday_anim_view?.visibility = VISIBLE
        birthday_anim_view?.anim(1, json.dynamic_url, json.voice_url)
    }

    /**
     * Plays one pair animation with its avatars; BirthdayAnimListener chains the next entry.
     */
    fun birthdayAnim(url: String?, pair_user_info: ArrayList<Map<String, String>>?) {
        // The container is cleared first so a chained entry does not stack its avatars on the
        // previous pair's. Each entry is read by the keys avatar and name, and a null list leaves
        // the container empty.
        birthday_anim_view_desc?.removeAllViews()
        pair_user_info?.forEach {
            val avatarView = DatingHoldHandsAvatarView(context)
            avatarView.setImageURI(it["avatar"], it["name"])
            birthday_anim_view_desc?.addView(avatarView)
        }
        birthday_anim_view?.visibility = VISIBLE
        birthday_anim_view?.anim(1, url)
    }

    /**
     * The guide currently on screen, or null once it has been tapped away.
     */
    var liveGuideMicApplyView: LiveGuideMicApplyView? = null

    fun onApplyMic() {
        // One guide at a time, pointing at the first free seat; without a free seat none is shown.
        if (liveGuideMicApplyView?.visibility == VISIBLE) return
        // A seat counts as free when its micJson has no member, and also when it has no micJson at
        // all; the first such seat in getMics order is used.
        val seat = microphone?.getMics()?.firstOrNull { it.micJson?.member == null } ?: return
        // An earlier guide that is attached but no longer visible is removed before the new one is
        // placed.
        removeView(liveGuideMicApplyView)
        val location = IntArray(2)
        // Screen coordinates of the seat are passed to showGuide so the guide lines up with it.
        seat.getLocationOnScreen(location)
        liveGuideMicApplyView = LiveGuideMicApplyView.showGuide(location[0], location[1], this)
        // The tap handler clears the reference as well, so the next onApplyMic passes the
        // visibility check and can show a fresh guide.
        liveGuideMicApplyView?.setOnClickListener {
            liveGuideMicApplyView?.dismissGuide()
            removeView(liveGuideMicApplyView)
            liveGuideMicApplyView = null
        }
    }

    /**
     * Example: a manager with isShowCreateTurntable set and status 4 gets the flag cleared and the
     * create sheet shown. A non-manager with status 1 or 4 has any open create sheet dismissed. A
     * null status falls through to the manager and non-manager branches.
     */
    fun refreshTurntable(isInTurntable: Boolean = false) {
        val status = RoomInstance.instance.turntableInfo?.status
        // Same rules as LiveGameContentView: 0, 2 and 3 clear the pending create flag; a manager
        // with the flag set gets the create sheet once the status is 4.
        if (status == 0 || status == 2 || status == 3) {
            RoomHeartManager.instance.isShowCreateTurntable = false
        } else if (RoomInstance.instance.isManager()) {
            if (RoomHeartManager.instance.isShowCreateTurntable && status == 4) {
                RoomHeartManager.instance.isShowCreateTurntable = false
                showTurntableCreateSheet()
            }
        } else {
            turntableCreateSheet?.dismiss()
        }
        // With isInTurntable, status 0 or 2 opens the game sheet, while 1, or 4 in mode 0, opens
        // the create sheet; any other value opens nothing here.
        if (isInTurntable) {
            if (status == 0 || status == 2) {
                showTurntableGameSheet()
            } else if (status == 1 || (status == 4 && RoomInstance.instance.turntableInfo?.mode == 0)) {
                showTurntableCreateSheet()
            }
        }
        startAward()
    }

    // Pushed by MicrophoneParentView's red/blue PK bars.
    fun updatePK(pkUpdateJson: PkUpdateJson) {
        (microphone as? MicrophoneParentView)?.updatePk(pkUpdateJson.pk_info)
    }

    fun updatePKRoom(pkUpdateJson: PkRoomInfoJson?) {
        pkRoomView?.setData(pkUpdateJson)
    }

    /** A cure task has started (its banner icon has landed): the task icon is shown. */
    fun setCureStart() {
        pk_cure_task?.visibility = View.VISIBLE
    }

    /**
     * Only the KTV layout has a song view, so on other layouts this status is dropped.
     */
    fun updateDress3dStatus(status: Int) {
        (microphone as? KTVMicrophoneParentView)?.ktvSongView?.dress3dStatus = status
    }

    // The song PK button shows only with the KTV mic layout.
    fun updateSongPk(pk_song_info: PkSongInfoJson?) {
        (microphone as? KTVMicrophoneParentView)?.pk_song_info = pk_song_info
        val ivPkSong = findViewById<ImageView>(R.id.iv_pk_song) ?: return
        ivPkSong.visibility = if (microphone is KTVMicrophoneParentView) VISIBLE else GONE
        // A null status counts as 0 and gives the before icon; any positive status, for example 1,
        // gives the start icon.
        ivPkSong.setImageResource(
            if ((pk_song_info?.status ?: 0) > 0) R.drawable.ic_song_pk_start else R.drawable.ic_song_pk_before
        )
    }

    // Called when a sheet closes, so the guide never opens on top of one.
    fun checkRushGuideNeedShow() {
        if (!showRushGuide) return
        // Both the sheet lookup and the new sheet need the context to be an Activity.
        if (BaseParentSheet.getSheetViews(context as Activity).isNotEmpty()) return
        // Cleared before the sheet is shown, so later sheet closes do not open the guide a second
        // time.
        showRushGuide = false
        LiveRushUserAgreeSheet(context as Activity).showOption()
    }

    // After a charge the first-recharge flags in the banner data are stale, so they are fetched
    // again.
    fun chargeSuccess() = loadBannerData()

    // The room's banner data, with the flags that let the first-recharge and time-limited rights
    // pop-ups show.
    private fun loadBannerData() {
        // The result is stored on the shared RoomViewInstance; a failed request is swallowed and
        // leaves the previous banner data in place.
        roomApi.liveBannerList(roomJson?.room_id).mainThread().subscribe({
            RoomViewInstance.instance.bannerDataJson = it
        }, { })
    }

    fun addPK() {
        // Calling it again while a PK view exists adds nothing.
        if (pkNewView != null) return
        pkNewView = HabiPkView(context)
        findViewById<FrameLayout>(R.id.fl_pk).addView(pkNewView)
    }

    fun removePK() {
        findViewById<FrameLayout>(R.id.fl_pk).removeView(pkNewView)
        // Clearing the reference lets a later addPK attach a fresh HabiPkView.
        pkNewView = null
    }

    override fun onMsg(type: Int, data: String) {
        // Messages are dropped until room data is set. The rest reach the base class before the
        // type-specific handling below.
        if (roomDetailJson == null) return
        if (MsgFilter.filterMsg(type)) return
        super.onMsg(type, data)
        when (type) {
            // Dice and emoji payloads go to the mic layout as raw strings, with no parsing here.
            LiveAction.ACTION_GAME_TOUZI -> microphone?.onTouzi(data)
            LiveAction.ACTION_BULLET_THANK_EMOJI, LiveAction.ACTION_EMOJI -> microphone?.onEmoji(data)
            // Most branches parse with MoshiUtils.parseAsync and pass a handler holding the action
            // type and this view, so one handler class can serve several actions.
            LiveAction.ACTION_FLY_BULLET, LiveAction.ACTION_FLY_GENER_BULLET ->
                MoshiUtils.parseAsync(data, MsgJson::class.java, OnFlyBulletHandler(type, this))
            LiveAction.ACTION_GUIZU_NOTIFT ->
                MoshiUtils.parseAsync(data, GuizuMsgJson::class.java) { live_guizu_view.onEnter(it) }
            LiveAction.ACTION_GIFT_REMAIN ->
                MoshiUtils.parseAsync(data, MsgJson::class.java, OnMsgBulletHandler(type, this))
            LiveAction.ACTION_HOME_MODE -> MoshiUtils.parseAsync(data, MsgJson::class.java, OnMsgBulletSecondHandler(type, this))
            LiveAction.SHARE_ROOM_GROUP ->
                MoshiUtils.parseAsync(data, MsgJson::class.java, OnMsgDelayedHandler(type, this))
            LiveAction.LUDO_GAME_MESSAGE ->
                MoshiUtils.parseAsync(data, JoinGameJson::class.java, OnMsgGamingUserHandler)
            LiveAction.ACIONT_BROADCAST_BUBBLE ->
                MoshiUtils.parseAsync(data, LiveBroadCastBulletMesJson::class.java, OnMsgBroadCastBulletHandler(type, this))
            LiveAction.BLIND_CARD_GIFT -> MoshiUtils.parseAsync(data, LiveBlindCardGiftBulletMesJson::class.java, OnMsgBlindCardGiftHandler(type, this))
            LiveAction.ACTION_EMOJI_TEXT -> MoshiUtils.parseAsync(data, LiveEmojiAndTextProfileJson::class.java, OnMsgEmojiTextFrequencyHandler)
            LiveAction.ACTION_PK_FIRST_BLOOD ->
                MoshiUtils.parseAsync(data, PkFristBloodMesJson::class.java, OnMsgFirstBloodToastHandler)
            LiveAction.ACTION_PK_ROOM_REFUSE ->
                MoshiUtils.parseAsync(data, PkRoomRefuseJson::class.java, OnMsgRefusePkInviteHandler)
            LiveAction.ACTION_PK_ROOM_RESULT -> MoshiUtils.parseAsync(data, PkRoomResJson::class.java) { onPkRoomResult(it) }
            LiveAction.ACTION_PK_PREPARE, LiveAction.ACTION_PK_START, LiveAction.ACTION_PK_CLOSE, LiveAction.ACTION_PK_CHANGE, LiveAction.ACTION_PK_STOP, LiveAction.ACTION_PK_START_CHANGE ->
                MoshiUtils.parseAsync(data, PkNewJson::class.java, OnPkNewDataHandler(type, this))
            LiveAction.ACTION_RED_PACKET -> MoshiUtils.parseAsync(data, RedPacketJson::class.java) { onRedPacket(it) }
            // Every world red packet is shown as a push; only one whose room_id matches this room
            // also opens the packet sheet and adds a message row.
            LiveAction.ACTION_WORLD_RED_PACKET -> MoshiUtils.parseAsync(data, RedPacketJson::class.java) {
                live_push_view?.onTurnTablePush(PushMsgJson().apply { redPacketJson = it })
                if (it.room_id == RoomInstance.instance.roomId) onRedPacket(it)
            }
            // Not parsed here, because onRewardPopup also needs the raw string to read
            // pair_member_avatar.
            LiveAction.REWARD_POPUP -> onRewardPopup(data)
            LiveAction.NEW_LUCKY_GIFT_PUSH -> MoshiUtils.parseAsync(data, LuckGiftJson::class.java) {
                live_push_view?.onTurnTablePush(PushMsgJson().apply { luckGiftJson = it })
            }
            LiveAction.NEW_LUCKY_GIFT_BIG_ANI -> MoshiUtils.parseAsync(data, LuckGiftJson::class.java) { onLuckGift(it) }
        }
    }

    // A PK between rooms ended: its result sheet (a ranked PK, type 1, has its own) and a row in the messages.
    private fun onPkRoomResult(json: PkRoomResJson) {
        // Type 1 uses PkRoomReslutSheet2; every other type, null-free 0 included, uses
        // PkRoomReslutSheet.
        if (json.type == 1) PkRoomReslutSheet2(context as Activity, json).showOption()
        else PkRoomReslutSheet(context as Activity, json).showOption()
        liveBulletView.addMsg(MsgJson().apply { type = LiveAction.ACTION_PK_ROOM_RESULT; pkRoomResJson = json })
    }

    // The lucky-gift chip asset (10082) is downloaded once; the chip waits for its local path.
    private fun onLuckGift(luckGiftJson: LuckGiftJson) {
        // Lucky gifts from other rooms are ignored.
        if (RoomInstance.instance.roomId != luckGiftJson.room_id) return
        // With no local path, the gift and this view go to LuckGiftDownloadListener; with a path,
        // the gift carries it and joins lucklyGiftChip at once.
        val path = DownloaderAssets.getFilePath(context as Activity, 10082L)
        if (path == null) {
            DownloaderAssets.download(context as Activity, 10082L, LuckGiftDownloadListener(luckGiftJson, this))
        } else {
            luckGiftJson.path = path
            lucklyGiftChip.add(luckGiftJson)
        }
    }

    private fun onRedPacket(redPacketJson: RedPacketJson) {
        RedPacketOpenSheet(context as Activity, redPacketJson).showOption()
        // The message row carries the sender, the coins and the packet's rid in member, number and
        // ct.
        val msgJson = MsgJson()
        msgJson.type = LiveAction.ACTION_RED_PACKET
        msgJson.member = redPacketJson.sender_member
        msgJson.number = redPacketJson.coins
        msgJson.ct = redPacketJson.rid
        liveBulletView.addMsg(msgJson)
    }

    // Opens the newest unclaimed packet of the room (or the one named by rid) on entry.
    private fun initRedPacket() {
        // rid is passed as it stands, null or 0 included. A null or empty list opens nothing, and
        // request errors are ignored.
        roomApi.liveRedPacketList(roomJson?.room_id, rid)
            .mainThread().subscribe({ json: RedPacketListJson? ->
                json?.list?.lastOrNull()?.let { RedPacketOpenSheet(context as Activity, it).showOption() }
            }) { }
    }

    /**
     * The popup may carry pair_member_avatar entries; they play one after another before the
     * rewards are shown. Without them the rewards are shown at once.
     */
    private fun onRewardPopup(data: String) {
        // The typed parse gives the rewards, while the avatar pairs are read again from the raw
        // string with org.json; entries that parse to null are skipped.
        MoshiUtils.parseAsync(data, RewardPopopJson::class.java) { reward ->
            val pairs = ArrayList<PairMemberAvatarJson>()
            val array = JSONObject(data).optJSONArray("pair_member_avatar")
            // A missing array counts as length 0, so the loop does not run and pairs stays empty.
            for (i in 0 until (array?.length() ?: 0)) {
                MoshiUtils.parseObject(array?.optJSONObject(i)?.toString(), PairMemberAvatarJson::class.java)?.let { pairs.add(it) }
            }
            if (pairs.isEmpty()) {
                // With no pairs and no rewards, nothing is shown at all.
                if (!reward.rewards.isNullOrEmpty()) RewardAwardSheet(context as Activity, reward).showOption()
                return@parseAsync
            }
            // Ref.IntRef starts at 0, the index of the pair played first. The listener is set
            // before birthdayAnim starts, so it is already in place when that first animation
            // reports back.
            birthday_anim_view?.onAnimListener = BirthdayAnimListener(this, Ref.IntRef(), pairs, reward)
            birthdayAnim(pairs[0].url, pairs[0].pair_user_info)
        }
    }

    /**
     * One instance, so removeCallbacks in destroy matches the post made in initOthers.
     */
    private val broadCastRunnable = Runnable { initBroadCast() }

    // The creation sheet appears only when display is true and there is no broadcast content yet.
    private fun initBroadCast() {
        roomApi.liveGetBroadcast(0, RoomInstance.instance.roomId)
            .mainThread().subscribe({ json: BroadCastCreateJson? ->
                if (json != null && json.display == true && json.broadcast?.content.isNullOrEmpty()) {
                    val sheet = BroadCastCreateSheet(context as Activity, json)
                    sheet.showOption()
                    // Bullet input is detached while the sheet is open.
                    inputBulletView.listener = null
                    sheet.setOnSheetDismissListener(LiveContentView_newInitBroadCast(this))
                    // The event records that the popup came from room entry, with type 1.
                    val map = HashMap<String, Any?>()
                    map["from"] = "enter_popup"
                    map["type"] = 1
                    liveEvent(context, "live_show", "broadcast_popup", map)
                }
            }) { }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickUser(event: ClickUserEvent) {
        showUserInfo(event.mid, event.from)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventClickAssociateYouEvent(event: ClickAssociateYouEvent) {
        showComment(event.memberJson)
    }

    // Nothing happens while clicks are disabled, for mid 0, or without room data.
    private fun showUserInfo(mid: Long, from: String) {
        if (!isEnableClick) return
        if (mid == 0L) return
        val roomDetailJson = roomDetailJson ?: return
        // Read before the request, so the sheet gets the mic's close state at click time; a user
        // not on a mic gets 0.
        val close_status = RoomInstance.instance.getMic(mid)?.close_status ?: 0
        // The loading dialog is dismissed in both the success and the error branch.
        Loading.showLoading(context)
        roomApi.liveUserInfo(mid, roomDetailJson.room_info.room_id)
            .mainThread().subscribe({
                Loading.dismiss(context)
                // showLiveUserSheet is a nullable function; when it is unset no sheet opens, but
                // the event below is still logged.
                HiyaBase.showLiveUserSheet?.invoke(context as Activity, it, close_status, from)
                val map = HashMap<String, Any?>()
                map["from"] = from
                // user_type is 0 when the config's is_union is 1 and 1 otherwise. user_position is
                // 1 when the viewer is on a mic; user_position_be is 1 when the viewed member is.
                map["user_type"] = if (LiveConfig.liveConfig.is_union == 1) 0 else 1
                map["user_position"] = if (RoomInstance.instance.isInMic()) 1 else 0
                map["user_position_be"] = if (RoomInstance.instance.isInMic(it.member?.id)) 1 else 0
                map["user_be_mid"] = it.member?.id
                map["room_id"] = RoomInstance.instance.roomId
                liveEvent(context, "live_show", "information_card", map)
            }, {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    override fun onPause() {
        super.onPause()
        // The pause is forwarded to the PK view only when one is attached.
        pkNewView?.onPause()
    }

    override fun destroy() {
        super.destroy()
        removeCallbacks(broadCastRunnable)
        // Removing delayedMsgRun cancels every pending post of it at once, since all posts use the
        // same instance; messages still queued stay in delayedMsgQueue.
        removeCallbacks(delayedMsgRun)
        birthday_anim_view?.release()
    }
}
