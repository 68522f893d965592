/*
 * Shows a live room's message feed in a RecyclerView inside a FrameLayout. The view keeps two
 * lists: allMsgList is the full history and msgList holds the rows for the selected all, chat or
 * gift tab. Both lists are seeded from BulletInstance at creation, and msgList is written back on
 * destroy. New messages arrive through addMsg or giftRepeat, which update the lists, notify
 * BulletAdapter and scroll to the newest row unless the user has scrolled away; in that case a
 * "New" label appears instead. BulletAdapter uses each message's type as its view type to choose a
 * layout and one of the inner holders. The holders share this view's lists, adapter, context,
 * sizes and API objects, and several record progress in MsgJson.extra or kind so that a recycled
 * row does not repeat an action.
 */
package com.global.live.ui.live.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.facebook.drawee.generic.RoundingParams
import com.global.base.HiyaBase
import com.global.base.ext.glideLoad
import com.global.base.ext.isNNNEmpty
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.ext.setTextColorRes
import com.global.base.ext.thanZero
import com.global.base.json.account.MemberJson
import com.global.base.json.img.ImageJson
import com.global.base.json.live.ActivityJson
import com.global.base.json.live.FuncConfigJson
import com.global.base.json.live.GiftMsgJson
import com.global.base.json.live.LiveBlindCardGiftBulletMesJson
import com.global.base.json.live.LiveBroadCastBulletMesJson
import com.global.base.json.live.LiveCardJson
import com.global.base.json.live.LiveUrlJson
import com.global.base.json.live.MsgJson
import com.global.base.json.live.PkTeamItemJson
import com.global.base.json.live.RoomJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.Language2Util
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.OfficialUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SpanUtils
import com.global.base.utils.TimeUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.api.game.GameApi
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveAction
import com.global.live.room.utils.LiveConstants
import com.global.live.ui.live.BulletInstance
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveRedGoldsActivity
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.gift.LiveCardGiftView
import com.global.live.ui.live.sheet.LiveBottomInviteBroadCastSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet
import com.global.live.ui.live.sheet.PkRoomReslutSheet2
import com.global.live.ui.live.width.InputBulletView
import com.global.live.utils.LiveConfig
import com.global.live.utils.NumberUtils
import com.global.live.utils.OpenActivity2Utils
import com.global.live.utils.OpenRoomUtils
import com.global.live.utils.adjust.AdjustEventTracker
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.FlowLayout
import com.global.live.widget.GlideImageView
import com.global.live.widget.Loading
import com.global.live.widget.UserGenderAndVipLayoutBullet
import com.global.live.widget.WebImageView
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.danmu.DanmakuBitmapManager
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.fillet.FilletLinearLayout
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView
import com.global.live.widget.user.LiveAvatarView
import com.global.live.widget.user.UserGradeTextLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable

/**
 * Hosts the bullet list and also acts as the danmaku bitmap download listener and a click listener
 * for its rows.
 *
 * Bullet-message list of a live room; the inner holders bind the different
 * message item types (notify, auto message, room in, red packet, free gift,
 * room join, link and PK result).
 *
 * Hosts the bullet-message holders; each holder is an inner class so it can reach this view's
 * context, resources and msgList.
 *
 * Message-row view holders for the live room; each holder's clicks and requests are tied to this
 * view's context lifecycle.
 */
@SuppressLint("NotifyDataSetChanged")
class LiveBulletView : FrameLayout, DanmakuBitmapManager.DownloadLoadListener, View.OnClickListener {

    /**
     * Each shorter constructor forwards to the next one with null attrs and a zero default style,
     * ending at FrameLayout's three-argument constructor. Because the class has no primary
     * constructor, every path runs the property initializers and the init block below.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * The four-argument form hands a default style resource straight to FrameLayout's matching
     * constructor, which the platform only provides on API 21 and later.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * The current follow-the-host prompt row. addFollowHost replaces it and romoveFollowHost
     * clears it, so these two methods keep at most one such row in msgList at a time.
     */
    var followHostJson: MsgJson? = null
    /**
     * Set on the first destroy call so that later detaches neither unregister the listener again
     * nor overwrite BulletInstance's saved rows a second time.
     */
    var isDestroy = false
    /**
     * Whether the feed is stretched upward to sit under the announcement view. The expand button
     * in onClick toggles it and swaps the icon, constraint and background to match.
     */
    var isExpand = false
    /**
     * Upper bound on msgList rows, enforced in addMsg by dropping the oldest row. allMsgList has
     * no cap in this class, so a tab switch can rebuild msgList with more than this many rows.
     */
    val keepCount = 200
    /**
     * Rows the adapter shows right now. getItemCount, getItemViewType and onBindViewHolder all
     * read it by position, so every change to it must be followed by a matching notify call on
     * adapter.
     */
    var msgList = arrayListOf<MsgJson>()
    /**
     * Every accepted message, whatever tab is selected. Tab switches in onClick rebuild msgList by
     * filtering this list, and giftRepeat merges into it while the chat tab is shown.
     */
    var allMsgList = arrayListOf<MsgJson>()
    var recyclerView: RecyclerView
    val adapter = BulletAdapter()
    /**
     * These pixel sizes are computed on first use and then reused by the holders for paddings,
     * margins and bubble widths.
     */
    val dp14 by lazy { UIUtils.dpToPx(14f) }
    val dp22 by lazy { UIUtils.dpToPx(22f) }
    val dp7 by lazy { UIUtils.dpToPx(7f) }
    val dp10 by lazy { UIUtils.dpToPx(10f) }
    /**
     * Both API clients are created on first use and shared by every holder, so a holder never
     * builds its own client.
     */
    val roomApi by lazy { RoomApi() }
    val gameApi by lazy { GameApi() }
    /**
     * True while the user has scrolled away from the newest rows. While it is set, new messages
     * raise the unread state instead of scrolling the list, and setData(data, toBottom) also skips
     * its scroll.
     */
    var inScroll = false
    /**
     * Number of rows added while inScroll. Only whether it is above zero matters to
     * checkUnreadCount; the value itself is never shown.
     */
    var unReadCount = 0
    /**
     * The owner has to set this to the room the feed belongs to. destroy compares it with
     * RoomInstance's current room before saving messages, and it starts at 0.
     */
    var roomId = 0L
    var dp4 = 0
    /**
     * Widest a message bubble may be: the screen width minus 131dp. It is set once in init and
     * used by RoomBoxHolder and RoomReturnGiftHolder, each adding 14dp.
     */
    var msgMaxWidth = 0
    var listener: InputBulletView.OnActionListener? = null

    /**
     * Told when a ranked user in a PK result row is tapped; while null the tap does nothing.
     */
    var itemUserClickListener: OnItemUserClickListener? = null

    interface OnItemUserClickListener {
        fun onUserClick(item: PkTeamItemJson)
    }

    /**
     * Kept as a field so the scroll listener and giftRepeat can ask which positions are on screen
     * without casting recyclerView.layoutManager.
     */
    var layoutManager: MyLinearLayoutManager? = null

    /**
     * Order matters here. Both lists are filled from BulletInstance before the adapter is
     * attached, so the first layout already shows the rows saved by the previous LiveBulletView
     * for this room.
     */
    init {
        dp4 = UIUtils.dpToPx(4f)
        msgMaxWidth = UIUtils.getScreenWidth() - UIUtils.dpToPx(131f)
        // allMsgList and msgList start as two separate lists holding the same rows. Tab switching
        // later clears msgList in place, and a shared list would wipe the history with it.
        allMsgList.addAll(BulletInstance.instance.msgList)
        msgList.addAll(BulletInstance.instance.msgList)
        // The layout has to be inflated into this FrameLayout before any findViewById below can
        // find the list, the tabs or the unread label.
        View.inflate(context, R.layout.view_live_bullet, this)
        recyclerView = findViewById(R.id.recycler_view)
        // The decoration fades the top edge of the list. DefaultItemAnimator animates the
        // single-row insert and remove notifications that addMsg and the tab switches send.
        recyclerView.addItemDecoration(BulletItemDecoration())
        recyclerView.itemAnimator = DefaultItemAnimator()
        layoutManager = MyLinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Dragging marks the user as away from the bottom. When scrolling settles, the last
        // visible position decides whether they have come back.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        inScroll = true
                    }
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Still counts as scrolled away unless the last items are visible
                        val lastPosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                        // Example: with 50 rows, a last visible position of 48 keeps inScroll true
                        // because 48 <= 48. A position of 49 clears it, resets unReadCount and
                        // hides the New label.
                        inScroll = lastPosition <= msgList.size - 2
                        if (!inScroll) {
                            unReadCount = 0
                            checkUnreadCount()
                        }
                    }
                }
            }
        })
        // Tapping the label jumps straight to the newest row without animation and clears the
        // unread state, so the label hides at once.
        findViewById<TextView>(R.id.tv_unread_count).setOnClickListener {
            inScroll = false
            unReadCount = 0
            recyclerView.scrollToPosition(msgList.size - 1)
            checkUnreadCount()
        }
        // Registers for bubble bitmap downloads so that onFinish can redraw rows whose nine-patch
        // was missing at bind time. destroy unregisters this listener.
        DanmakuBitmapManager.getInstance().registerDownloadLoadListener(this)
        // The all tab starts selected, which matches msgList holding every saved row. addMsg and
        // giftRepeat read the tabs' selected flags as the filter state.
        findViewById<TextView>(R.id.tv_bullet_all).isSelected = true
        findViewById<TextView>(R.id.tv_bullet_all).setOnClickListener(this@LiveBulletView)
        findViewById<TextView>(R.id.tv_bullet_chat).setOnClickListener(this@LiveBulletView)
        findViewById<TextView>(R.id.tv_bullet_gift).setOnClickListener(this@LiveBulletView)
        findViewById<ImageView>(R.id.iv_bullet_expand).setOnClickListener(this@LiveBulletView)
    }

    /**
     * Shows the label only when something arrived while the user is scrolled away. The text is the
     * fixed string New, not the count, and any other state hides it with GONE.
     */
    fun checkUnreadCount() {
        if (unReadCount > 0 && inScroll) {
            findViewById<TextView>(R.id.tv_unread_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_unread_count).text = resources.getString(R.string.New)
        } else {
            findViewById<TextView>(R.id.tv_unread_count).visibility = View.GONE
        }
    }

    /**
     * Redraws every row and jumps to the newest one, ignoring inScroll. RoomReturnGiftHolder calls
     * this after a return gift is sent successfully.
     */
    fun setData() {
        adapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(msgList.size - 1)
    }

    /**
     * Replaces both lists. allMsgList gets a copy, while msgList becomes the caller's own list
     * object, so later changes to either side show in both. The selected tab is not applied to the
     * new data, and the unread state is left as it was.
     */
    fun setData(data: ArrayList<MsgJson>, toBottom: Boolean) {
        allMsgList = ArrayList(data)
        msgList = data
        adapter.notifyDataSetChanged()
        if (toBottom && !inScroll) {
            recyclerView.scrollToPosition(msgList.size - 1)
        }
    }

    /**
     * Empties both lists, redraws, and resets the scroll and unread state so the New label hides.
     * BulletInstance's saved rows are not touched here.
     */
    fun clear() {
        allMsgList.clear()
        msgList.clear()
        adapter.notifyDataSetChanged()
        inScroll = false
        unReadCount = 0
        checkUnreadCount()
    }

    /**
     * Adds a message to allMsgList and, when it fits the selected tab, to msgList. It then
     * notifies the adapter, applies the keepCount cap and stays at the bottom unless the user has
     * scrolled away. While the chat or gift tab is selected, messages that are neither chat nor
     * gift go only into allMsgList and appear later under the all tab.
     */
    fun addMsg(msgJson: MsgJson, toBottom: Boolean = true) {
        // Room-entry messages with user_type 1 are dropped completely unless the current user is
        // the host. They are not even stored in allMsgList, so no tab can show them later.
        if (msgJson.type == LiveAction.ACTION_ROOM_IN) {
            if (msgJson.user_type == 1 && !RoomInstance.getInstance().isHost()) {
                return
            }
        }
        // The message is stored in the history before the tab check, so switching tabs later can
        // still find it even if it is not shown now.
        allMsgList.add(msgJson)
        var addSuc = false
        // The filter state is read from the selected flags of the tab TextViews. onClick keeps
        // exactly one of them selected.
        if (findViewById<TextView>(R.id.tv_bullet_all).isSelected) {
            msgList.add(msgJson)
            addSuc = true
        } else {
            if (isGift(msgJson)) {
                if (findViewById<TextView>(R.id.tv_bullet_gift).isSelected) {
                    msgList.add(msgJson)
                    addSuc = true
                }
            } else if (isChat(msgJson)) {
                if (findViewById<TextView>(R.id.tv_bullet_chat).isSelected) {
                    msgList.add(msgJson)
                    addSuc = true
                }
            }
        }
        if (addSuc) {
            // Only messages that became visible rows count as unread. A message hidden by the
            // current tab never raises the label.
            if (inScroll) {
                unReadCount++
                checkUnreadCount()
            }
            // Keep only the newest keepCount messages in the shown list
            if (msgList.size > keepCount) {
                // Example: with 200 rows, the new message makes 201. Index 0 is dropped and the
                // new row is announced at position 199, the last index of the 200 that remain. The
                // cap applies to msgList only.
                msgList.removeAt(0)
                adapter.notifyItemRemoved(0)
                adapter.notifyItemInserted(keepCount - 1)
            } else {
                adapter.notifyItemInserted(msgList.size - 1)
            }
            // toBottom lets callers add a row without moving the list. Even when it is true, a
            // user who has scrolled away keeps their position.
            if (toBottom && !inScroll) {
                recyclerView.scrollToPosition(msgList.size - 1)
            }
        }
    }

    /**
     * Catches any exception thrown while laying out children and reports it to Crashlytics instead
     * of letting it crash the app. The layout pass for that frame is abandoned, and the next pass
     * tries again.
     */
    inner class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                // Only the exception's message is wrapped and recorded, with "no message" used
                // when it is null; the original stack trace is not passed on.
                FirebaseCrashlytics.getInstance().recordException(
                    HabiFirebaseException(
                        e.message ?: "no message"
                    )
                )
            }
        }
    }

    // Merges a repeated gift into its message among the last 10 entries of the visible list
    fun giftRepeat(giftMsgJson: GiftMsgJson) {
        // Becomes true only when one of the incoming cash-back entries belongs to the row's first
        // recipient. Only then is the row's cash_back_list replaced.
        var isLucky: Boolean
        var data: MsgJson? = null
        // Holds the matched index in whichever list was searched, or -1 when no match is found
        // among the last ten rows.
        var cnt = -1
        if (findViewById<TextView>(R.id.tv_bullet_gift).isSelected || findViewById<TextView>(R.id.tv_bullet_all).isSelected) {//gift or all tab selected: msgList is the shown list
            // Scans backwards from the newest row and checks at most ten rows: with 25 rows,
            // indices 24 down to 15 are checked. max counts the rows checked and stops the loop at
            // the eleventh.
            var i = msgList.size - 1
            var max = 0
            while (i > -1) {
                max++
                if (max > 10) {
                    break
                }
                val element = msgList[i]
                // A row matches when its giftMsgJson equals the incoming one. The sender, gift and
                // recipient checks below must also agree before anything is merged.
                if (element.giftMsgJson == giftMsgJson) {
                    cnt = i
                    break
                }
                i--
            }
            // The index check guards against the -1 "not found" value, so no list access happens
            // when the scan found nothing.
            if (cnt < msgList.size && cnt >= 0) {
                val json = msgList[cnt]
                val eq_member = json.giftMsgJson?.member == giftMsgJson.member
                val eq_gift = json.giftMsgJson?.gift_id == giftMsgJson.gift_id
                var eq_to_member = true
                // Recipients are compared only when both messages have at least one, and only the
                // first recipient of each. If either side has none, eq_to_member stays true.
                if ((json.giftMsgJson?.to_members?.size ?: 0) > 0 && (giftMsgJson.to_members?.size
                        ?: 0) > 0
                ) {
                    eq_to_member = json.giftMsgJson?.to_members?.get(0) == giftMsgJson.to_members?.get(0)
                }
                if (eq_member && eq_gift && eq_to_member) {
                    // Counts add up: an existing row with cnt 3 that receives a combo of 2 shows
                    // 5. lucky is simply overwritten with the newest value.
                    json.giftMsgJson?.cnt = (json.giftMsgJson?.cnt ?: 0) + giftMsgJson.cnt
                    json.giftMsgJson?.lucky = giftMsgJson.lucky
                    isLucky = false
                    if ((json.giftMsgJson?.to_members?.size ?: 0) > 0) {
                        // Each cash-back entry for the row's first recipient adds its rate. For
                        // example, total_rate 10 plus an entry with rate 5 gives 15, and that
                        // total is what makes RoomGiftHolder show Join now.
                        giftMsgJson.cash_back_list?.forEach { item ->
                            if (item.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                                json.giftMsgJson?.total_rate =
                                    (json.giftMsgJson?.total_rate ?: 0) + item.rate
                                isLucky = true
                            }
                        }
                    }
                    if (isLucky) {
                        json.giftMsgJson?.cash_back_list = giftMsgJson.cash_back_list
                    }
                    // Only this branch records data, because cnt here is a msgList position that
                    // can be matched to a row on screen.
                    data = json
                }
            }
        } else {
            // When the chat tab is selected, the merge only changes the stored message in
            // allMsgList. The gift row shows the new count once the gift or all tab rebuilds
            // msgList from that list.
            var i = allMsgList.size - 1
            var max = 0
            while (i > -1) {
                max++
                if (max > 10) {
                    break
                }
                val element = allMsgList[i]
                if (element.giftMsgJson == giftMsgJson) {
                    cnt = i
                    break
                }
                i--
            }
            if (cnt < allMsgList.size && cnt >= 0) {
                val json = allMsgList[cnt]
                val eq_member = json.giftMsgJson?.member == giftMsgJson.member
                val eq_gift = json.giftMsgJson?.gift_id == giftMsgJson.gift_id
                var eq_to_member = true
                if ((json.giftMsgJson?.to_members?.size ?: 0) > 0 && (giftMsgJson.to_members?.size
                        ?: 0) > 0
                ) {
                    eq_to_member = json.giftMsgJson?.to_members?.get(0) == giftMsgJson.to_members?.get(0)
                }
                if (eq_member && eq_gift && eq_to_member) {
                    json.giftMsgJson?.cnt = (json.giftMsgJson?.cnt ?: 0) + giftMsgJson.cnt
                    json.giftMsgJson?.lucky = giftMsgJson.lucky
                    isLucky = false
                    if ((json.giftMsgJson?.to_members?.size ?: 0) > 0) {
                        giftMsgJson.cash_back_list?.forEach { item ->
                            if (item.member?.id == json.giftMsgJson?.to_members?.get(0)?.id) {
                                json.giftMsgJson?.total_rate =
                                    (json.giftMsgJson?.total_rate ?: 0) + item.rate
                                isLucky = true
                            }
                        }
                    }
                    if (isLucky) {
                        json.giftMsgJson?.cash_back_list = giftMsgJson.cash_back_list
                    }
                }
            }
        }
        // Redraws just the matched row if it is on screen, without an adapter notify. A row that
        // is off screen picks up the merged count the next time it is bound.
        data?.let {
            val holder = layoutManager?.findViewByPosition(cnt)
            holder?.findViewById<LiveMsgView>(R.id.live_msg_view)
                ?.setData(it)
        }
    }


    /**
     * Controls whether BulletBaseViewHolder draws the gender, VIP, level and medal badges on user
     * rows.
     */
    fun setNeedGroup(need: Boolean) {
        adapter.needGroup = need
    }

    /**
     * Removes the previous follow-host row from msgList with a full refresh, then adds the new one
     * through addMsg so the tab filter and keepCount still apply. The old row stays in allMsgList.
     */
    fun addFollowHost(msgJson: MsgJson) {
        followHostJson?.let {
            msgList.remove(it)
            adapter.notifyDataSetChanged()
        }
        this.followHostJson = msgJson
        addMsg(msgJson)
    }

    /**
     * Removes the follow-host row only when uid matches its member id. A null current row or a
     * different uid leaves everything unchanged, and allMsgList is not touched.
     */
    fun romoveFollowHost(uid: Long) {
        if (null == followHostJson) return
        if (uid == followHostJson?.member?.id) {
            msgList.remove(followHostJson!!)
            adapter.notifyDataSetChanged()
            followHostJson = null
        }

    }

    /**
     * Being detached from the window destroys this view, so a detached LiveBulletView stops
     * receiving download callbacks and should not be attached again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroy()
    }

    /**
     * Unregisters the download listener, then replaces BulletInstance's saved rows with this
     * view's msgList. The save happens only while the user is still joined to the same room, so
     * leaving or switching rooms leaves the saved list empty. A new LiveBulletView reads that list
     * in init.
     */
    fun destroy() {
        if (isDestroy) return
        isDestroy = true
        DanmakuBitmapManager.getInstance().unregisterDownloadLoadListener(this)

        BulletInstance.instance.msgList.clear()
        if (RoomInstance.getInstance().isJoin && roomId == RoomInstance.getInstance().roomId) {
            BulletInstance.instance.msgList.addAll(msgList)
        }
    }

    /**
     * DanmakuBitmapManager calls this when a bubble download finishes. The post runs the refresh
     * from the view's message queue, and rebinding lets holders that fell back to bg_live_bullet
     * pick up the downloaded drawable.
     */
    override fun onFinish() {
        post { adapter.notifyDataSetChanged() }
    }

    /**
     * Handles the three tab buttons and the expand button. Tapping a tab that is already selected
     * does nothing, so the list is not rebuilt.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<TextView>(R.id.tv_bullet_all) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_all).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = true
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = false
                    // The old row count is announced as removed before the new rows are announced
                    // as inserted. This keeps the adapter's positions consistent while msgList is
                    // cleared and refilled in place.
                    val temp = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp)
                    // The all tab refills msgList from the complete history, including rows the
                    // other tabs had filtered out.
                    msgList.addAll(allMsgList)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<TextView>(R.id.tv_bullet_chat) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_chat).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = true
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = false
                    // The chat filter is rebuilt from allMsgList, so chat messages that arrived
                    // while another tab was shown appear too.
                    val temp = allMsgList.filter { (isChat(it)) }
                    val temp1 = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp1)
                    msgList.addAll(temp)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<TextView>(R.id.tv_bullet_gift) -> {
                if (!findViewById<TextView>(R.id.tv_bullet_gift).isSelected) {
                    findViewById<TextView>(R.id.tv_bullet_all).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_chat).isSelected = false
                    findViewById<TextView>(R.id.tv_bullet_gift).isSelected = true
                    // The gift tab keeps only ACTION_GIFT_BULLET rows, as decided by isGift.
                    val temp = allMsgList.filter { isGift(it) }
                    val temp1 = msgList.size
                    msgList.clear()
                    adapter.notifyItemRangeRemoved(0, temp1)
                    msgList.addAll(temp)
                    adapter.notifyItemRangeInserted(0, msgList.size)
                    recyclerView.scrollToPosition(msgList.size - 1)
                }
            }
            findViewById<ImageView>(R.id.iv_bullet_expand) -> {
                // Each branch switches the icon, the top constraint and the list background
                // together, so the three always agree with isExpand.
                if (isExpand) {
                    isExpand = false
                    findViewById<ImageView>(R.id.iv_bullet_expand).setImageResource(R.drawable.ic_habi_bullet_expand)

                    // The view's layout params must be ConstraintLayout.LayoutParams; the cast
                    // throws if this view is placed in a different kind of parent.
                    val p1 = (layoutParams as ConstraintLayout.LayoutParams)

                    // Collapsing anchors the top below fl_microphone with a 4dp margin, which also
                    // undoes any screen-width margin set while expanded.
                    p1.topToBottom = R.id.fl_microphone
                    val p2 = (layoutParams as ConstraintLayout.LayoutParams)

                    p2.topMargin = UIUtils.dpToPx(4f)

                    requestLayout()
                    // The scroll is posted so that it runs after the layout pass triggered by
                    // requestLayout, when the list already has its new height.
                    post {
                        recyclerView.scrollToPosition(msgList.size - 1)
                    }
                    findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.drawable.bg_gradient_bullet)
                } else {
                    isExpand = true
                    findViewById<ImageView>(R.id.iv_bullet_expand).setImageResource(R.drawable.ic_habi_bullet_close)
                    val p1 = (layoutParams as ConstraintLayout.LayoutParams)

                    // Expanding anchors the top below liveAnnouncementView. With a game open, the
                    // top margin becomes one full screen width; otherwise the margin set last time
                    // stays as it is.
                    p1.topToBottom = R.id.liveAnnouncementView
                    if (RoomInstance.getInstance().isGameOpen) {
                        val p2 = (layoutParams as ConstraintLayout.LayoutParams)
                        p2.topMargin = UIUtils.getScreenWidth()
                    }

                    requestLayout()

                    post {
                        recyclerView.scrollToPosition(msgList.size - 1)
                    }
                    findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.drawable.bg_gradient_bullet_expand)
                }
            }
            else -> {

            }
        }
    }
    /**
     * The chat tab covers text, emoji, both dice and number game types, and image bullets. isGift
     * counts only ACTION_GIFT_BULLET, so gift box and badge rows appear only under the all tab.
     */
    private fun isChat(msgJson: MsgJson): Boolean {
       return msgJson.type == LiveAction.ACTION_BULLET || msgJson.type == LiveAction.ACTION_EMOJI || msgJson.type == LiveAction.ACTION_GAME_TOUZI || msgJson.type == LiveAction.ACTION_GAME_SHUZI || msgJson.type == LiveAction.ACTION_IMG_BULLET
    }
    private fun isGift(msgJson: MsgJson):Boolean{
        return msgJson.type == LiveAction.ACTION_GIFT_BULLET
    }

    /**
     * Tapping opens the red-packet activity with the bound message's ct value, or with 0 when no
     * message has been bound yet.
     */
    inner class RedPacketHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null

        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_jump: FakeBoldTextView = view.findViewById(R.id.tv_jump)

        init {
            itemView.setOnClickListener {
                LiveRedGoldsActivity.open(context, msgJson?.ct ?: 0)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            tv_jump.setText(resources.getString(R.string.View_details))
        }
    }

    /**
     * Tapping posts ClickUserGiftEvent for the current host's id, or 0 when there is no host, with
     * a fixed source tag. The event does not use anyone named in the message.
     */
    inner class FreeGiftHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_jump: FakeBoldTextView = view.findViewById(R.id.tv_jump)

        init {
            itemView.setOnClickListener {
                EventBus.getDefault().post(
                    ClickUserGiftEvent(RoomInstance.getInstance().host?.member?.id ?: 0,
                        "live_danmaku_remind_new"))
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            tv_jump.setText(resources.getString(R.string.to_be_viewed))
        }


    }

    /**
     * Room-entry row with an optional aristocracy link and a say-hi button that sends a Welcome
     * text addressed to the entering user.
     */
    inner class RoomJoinHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val tv_open_aristocracy: FakeBoldTextView = view.findViewById(R.id.tv_open_aristocracy)
        val tv_say_hi: TextView = view.findViewById(R.id.tv_say_hi)
        var item: MsgJson? = null

        init {
            itemView.setOnClickListener {
                // The page opens only while the label is visible and the member's level is above
                // zero. bind sets the label from the same level, so the two checks agree.
                // HiyaBase.getUser() is what gets passed, not the entering member.
                if (tv_open_aristocracy.visibility == View.VISIBLE) {
                    if ((item?.member?.aristocracy?.level ?: 0) > 0) {
                        OpenActivity2Utils.openGuizu(context, HiyaBase.getUser(), "room_entrance")
                    }
                }
            }
            // The label text does not depend on the message, so it is set once when the holder is
            // created.
            tv_open_aristocracy.text = context.getString(R.string.Aristocracy) + " >"
            tv_say_hi.setOnClickListener {
                // kind -1 marks a greeting that was already sent
                if (item?.kind == -1) {
                    return@setOnClickListener
                }
                // The button is restyled and kind is set to -1 before the request is sent. A
                // second tap then does nothing, even if the request later fails.
                tv_say_hi.setBackgroundResource(R.drawable.bg_gradient_say_hi_clicked)
                tv_say_hi.setTextColor(resources.getColor(R.color.TC_HI))
                item?.kind = -1
                val map = HashMap<String, Any?>()
                map["button_type"] = "join"
                map["entering_user_id"] = item?.member?.id
                map["mid"] = HiyaBase.getMid()
                map["room_id"] = RoomInstance.getInstance().roomId

                liveEvent("click", "sayhi_button", map)
                // On success, a local ACTION_BULLET row is added through addMsg, with the sender
                // taken from the response and the entering user as at_member. A failure only shows
                // a toast with the error message.
                roomApi.liveSendText(resources.getString(R.string.Welcome),
                        RoomInstance.getInstance().roomId,
                        item?.member?.id)
                    ?.mainThread()
                    ?.subscribe({
                        val json = MsgJson()
                        json.type = LiveAction.ACTION_BULLET
                        // The Unicode embedding marks U+202A and U+202B are stripped from the
                        // localized text before it is shown in the local row.
                        json.msg = resources.getString(R.string.Welcome).replace("\u202a", "").replace("\u202b",
                            "")
                        json.member = it?.member
                        json.at_member = item?.member
                        addMsg(json)
                    }, {
                        ToastUtil.showLENGTH_SHORT(it.message)
                    })
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
            val level = msgJson.member?.aristocracy?.level ?: 0
            if (level > 0) {
                tv_open_aristocracy.visibility = View.VISIBLE
            } else {
                tv_open_aristocracy.visibility = View.GONE
            }
            // The say-hi button appears only when the current user is on a mic, and never on the
            // user's own entry row.
            if ((RoomInstance.getInstance() as BaseRoomInstance).isInMic()
                && item?.member?.id != HiyaBase.getMid()) {
                tv_say_hi.visibility = View.VISIBLE
            } else {
                tv_say_hi.visibility = View.GONE
            }
        }
    }

    /**
     * Tapping opens the message url with the "dmk" source. The thumbnail is shown only when img
     * passes isNNNEmpty, and it is loaded with glideLoad.
     */
    inner class LinkHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)
        val iv_link_img: ImageView = view.findViewById(R.id.iv_link_img)
        var item: MsgJson? = null

        init {
            itemView.setOnClickListener {
                HiyaBase.openActivityByUrl(context, item?.url, "dmk")
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
            if (msgJson.img.isNNNEmpty()) {
                iv_link_img.visibility = View.VISIBLE
                iv_link_img.glideLoad(msgJson.img)
            } else {
                iv_link_img.visibility = View.GONE
            }
        }
    }

    /**
     * Team PK result with two columns of ranked members. Views are looked up once in init, and
     * both columns are rebuilt on every bind.
     */
    inner class PkResultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item: MsgJson? = null
        private val tv_title_1: TextView
        private val tv_team_score_1: TextView
        private val ll_pk_container_1: LinearLayout
        private val tv_title_2: TextView
        private val tv_team_score_2: TextView
        private val ll_pk_container_2: LinearLayout
        private val tv_top3_1: TextView
        private val tv_top3_2: TextView
        fun bind(msgJson: MsgJson) {
            this.item = msgJson
            // The winning team goes in the first column; on a draw red stays first
            if (msgJson.pk_new_info?.team_list?.get(1)?.is_win == true) {
                // removeAllViews comes first because holders are reused; without it, rows from an
                // earlier result would remain. Team entry 1 is shown as the red team and entry 2
                // as the blue team.
                ll_pk_container_1.removeAllViews()
                tv_title_1.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                // The contribution label is hidden when the team's total_score is exactly 0.
                // Otherwise it shows the number of ranked members, not their scores.
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                // Each ranked member gets a newly inflated row numbered from 1, with the win icon
                // in the winner's column. Tapping the avatar goes to itemUserClickListener, and
                // nothing happens while it is null.
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_win)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                // The losing team fills the second column in the same way, but its rows use the
                // lose icon.
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_blue_team_value)
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_lose)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            } else if (msgJson.pk_new_info?.team_list?.get(2)?.is_win == true) {
                ll_pk_container_1.removeAllViews()
                tv_title_1.text = resources.getString(R.string.habi_pk_blue_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_win)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_lose)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            } else {
                ll_pk_container_1.removeAllViews()
                tv_title_1.text = resources.getString(R.string.habi_pk_red_team_value)
                tv_team_score_1.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(1)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(1)?.total_score == 0L) {
                    tv_top3_1.visibility = GONE
                } else {
                    tv_top3_1.visibility = VISIBLE
                    tv_top3_1.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(1)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_draw)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_1.addView(itemView, layoutParams)
                }
                ll_pk_container_2.removeAllViews()
                tv_title_2.text = resources.getString(R.string.habi_pk_blue_team_value)
                tv_team_score_2.text = NumberUtils.getOneStepStr(msgJson.pk_new_info?.team_list?.get(2)?.total_score?.toDouble()
                        ?: 0.0)
                if (msgJson.pk_new_info?.team_list?.get(2)?.total_score == 0L) {
                    tv_top3_2.visibility = GONE
                } else {
                    tv_top3_2.visibility = VISIBLE
                    tv_top3_2.text = resources.getString(R.string.habi_pk_team_contribution, (msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.size
                            ?: 0).toString())
                }
                msgJson.pk_new_info?.team_list?.get(2)?.user_rank_list?.forEachIndexed { index, item ->
                    val itemView = LayoutInflater.from(context).inflate(R.layout.view_live_pk_result_item, null, false)
                    val iv_pk_win_lose = itemView.findViewById<ImageView>(R.id.iv_pk_win_lose)
                    val tv_pk_item_rank = itemView.findViewById<TextView>(R.id.tv_pk_item_rank)
                    val tv_nick_pk_item = itemView.findViewById<TextView>(R.id.tv_nick_pk_item)
                    val tv_score_pk_item = itemView.findViewById<TextView>(R.id.tv_score_pk_item)
                    iv_pk_win_lose.setImageResource(R.drawable.ic_habi_pk_result_draw)
                    tv_pk_item_rank.text = (index + 1).toString()
                    val avatart_item_pk = itemView.findViewById<AvatarView>(R.id.avatar_item_pk)
                    avatart_item_pk.setAvatar(item.avatar)
                    avatart_item_pk.setOnClickListener { itemUserClickListener?.onUserClick(item) }
                    tv_nick_pk_item.text = item.nickname
                    tv_score_pk_item.text = NumberUtils.getOneStepStr(item.score?.toDouble() ?: 0.0)
                    val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    ll_pk_container_2.addView(itemView, layoutParams)
                }
            }
        }

        init {
            tv_title_1 = itemView.findViewById(R.id.tv_title_1)
            tv_team_score_1 = itemView.findViewById(R.id.tv_team_score_1)
            ll_pk_container_1 = itemView.findViewById(R.id.ll_pk_container_1)
            tv_title_2 = itemView.findViewById(R.id.tv_title_2)
            tv_team_score_2 = itemView.findViewById(R.id.tv_team_score_2)
            ll_pk_container_2 = itemView.findViewById(R.id.ll_pk_container_2)
            tv_top3_1 = itemView.findViewById(R.id.tv_top3_1)
            tv_top3_2 = itemView.findViewById(R.id.tv_top3_2)
        }

        // Tapping a PK team member opens that user's card
        private fun setUserClick(target: View?, json: PkTeamItemJson) {
            target?.setOnClickListener {
                EventBus.getDefault().post(ClickUserEvent(json.mid ?: 0L, "pk_bullet"))
            }
        }
    }

    /**
     * The bubble is widened to msgMaxWidth + 14dp when the holder is created. Tapping the click
     * area opens pushMsgJson.url with the extra {"from": 3}, but only when
     * FastClickUtils.isFastClick() returns true and a url exists.
     */
    inner class RoomBoxHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val live_msg_view_click = view.findViewById<View>(R.id.live_msg_view_click)
        val tv_button = view.findViewById<FilletTextView>(R.id.tv_button)

        var item:MsgJson? = null
        init {
            live_msg_view.setMaxWidth(msgMaxWidth + dp14)
            live_msg_view_click.setOnClickListener {
                if (FastClickUtils.isFastClick()) {
                    item?.pushMsgJson?.url?.let { url ->
                        val jsonExtra = JSONObject().apply {
                            put("from", 3)
                        }
                        HiyaBase.openActivityByUrl(context, url, "dmk", "", jsonExtra)
                    }
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson

            live_msg_view.setData(msgJson)

            // The button text changes when the box winner is the current user, so the winner sees
            // a different label on their own message.
            if (HiyaBase.isSelf(msgJson.pushMsgJson?.member?.id)) {
                tv_button.setText(resources.getString(R.string.greedy_box_win_live_message_me_button))
            } else {
                tv_button.setText(resources.getString(R.string.greedy_box_win_live_message_button))
            }
        }
    }

    /**
     * Gift row with a quick +1 send button and a Join now link. It extends BulletViewHolder, so
     * super.bind draws the avatar, badges, bubble and text after this class has set the widths and
     * visibilities.
     */
    inner class RoomGiftHolder(view: View) : BulletViewHolder(view) {

        /**
         * The +1 button first posts ShowFirstRechargeEvent with the "right_pack_quickgift" tag,
         * then sends one more of the same gift to the same recipients.
         */
        val iv_gift_add = view.findViewById<ImageView>(R.id.iv_gift_add).apply {
            setImageResource(R.drawable.ic_live_gift_add)
            setOnClickListener {
                EventBus.getDefault().post(ShowFirstRechargeEvent("right_pack_quickgift",1))
                sendGift()
            }
        }

        /**
         * Join now opens the gift sheet on this message's gift and room with the "lucky_mes"
         * source, passing 0 for any missing value.
         */
        val tv_join_now = view.findViewById<TextView>(R.id.tv_join_now).apply {
            setText(this@LiveBulletView.resources.getString(R.string.Join_now) + " >>")
            setOnClickListener {
                GiftUtils.openGiftSheet(
                    msgJson?.giftMsgJson?.gift_id ?: 0,
                    msgJson?.giftMsgJson?.room_id ?: 0, this@LiveBulletView.context, "lucky_mes")
            }
        }
        var msgJson:MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            // extra 1 or 2 shows the quick gift button; 1 is reported once and then becomes 2
            if (msgJson.extra == 1 || msgJson.extra == 2) {
                if (msgJson.extra == 1) {
                    val properties = HashMap<String, Any>()
                    properties["user_position"] = if (RoomInstance.getInstance().isInMic()) 1 else 0
                    liveEvent(context, "live_show", "live_danmaku_+1", properties)
                }
                iv_gift_add?.visibility = View.VISIBLE
                // The text is narrowed by 22dp to make room for the button. Example: extra 1 on
                // the first bind logs the show event once and becomes 2. When the row later leaves
                // the window, onViewDetachedFromWindow sets it to 0, so the button stays hidden
                // after that.
                live_msg_view.setMaxWidth(live_msg_view.max - dp22)
                msgJson.extra = 2
            } else {
                live_msg_view.setMaxWidth(live_msg_view.max)
                iv_gift_add?.visibility = View.GONE
            }

            // Join now appears only while thanZero(total_rate) holds. giftRepeat raises total_rate
            // as matching cash-back entries arrive.
            if (thanZero(msgJson.giftMsgJson?.total_rate)) {
                tv_join_now.visibility = View.VISIBLE
            } else {
                tv_join_now.visibility = View.GONE
            }

            super.bind(msgJson)
        }

        /**
         * Does nothing unless the gift went to everyone or to at least one named recipient, and
         * stops when gift_id is missing. Recipient ids go into the JSON array only when is_all is
         * false. It reads the base class's item, which bind fills through super.bind.
         */
        fun sendGift() {
            if (item?.giftMsgJson?.is_all != true && item?.giftMsgJson?.to_members.isNullOrEmpty()) {
                return
            }

            val giftId: Long = item?.giftMsgJson?.gift_id ?: return

            val toMids = JSONArray()
            val isAll = if (item?.giftMsgJson?.is_all == true) {
                true
            } else {
                item?.giftMsgJson?.to_members!!.forEach {
                    toMids.put(it.id)
                }
                false
            }
            // Sends a count of 1 with the source tag "live_danmaku_+1". The request is tied to the
            // context's lifecycle, and the success handler does nothing beyond the progress
            // handling.
            roomApi.sendGift(
                    toMids,
                    RoomInstance.getInstance().roomId,
                    giftId,
                    1,
                    0,
                    isAll,
                    null,
                    "live_danmaku_+1",
                    true,
                    star_mid = item?.giftMsgJson?.gift?.star_mid
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                    .progressSubscribe({ }, context)
        }

        /**
         * The adapter calls this when the row leaves the window. A shown button (extra 2) is reset
         * to 0 and hidden, while a row still at 1 keeps its value and logs when it is next bound.
         */
        fun onViewDetachedFromWindow() {
            if (item?.extra == 2) {
                item?.extra = 0
                live_msg_view.setMaxWidth(live_msg_view.max)
                iv_gift_add?.visibility = View.GONE
            }
        }
    }

    /**
     * Tapping the message container opens giftMsgJson.url. The quick-send button is always hidden
     * here, and the bubble keeps its full width.
     */
    inner class GiftFirstBadgeHolder(view: View) : BulletViewHolder(view) {

        val msg_container: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_msg_container).apply {
            setOnClickListener { HiyaBase.openActivityByUrl(this@LiveBulletView.context, mData?.giftMsgJson?.url) }
        }
        val iv_gift_add: ImageView? = view.findViewById(R.id.iv_gift_add)
        var mData: MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            mData = msgJson
            live_msg_view.setData(msgJson)
            live_msg_view.setMaxWidth(live_msg_view.max)
            iv_gift_add?.visibility = View.GONE
            super.bind(msgJson)
        }
    }

    /**
     * Used for both gift box and badge-open messages. The Join now link, when the layout has one,
     * is always visible and opens the gift sheet with the "magic_Barrage" source.
     */
    inner class GiftBoxHolder(view: View) : BulletViewHolder(view) {
        val iv_gift_add: ImageView? = view.findViewById(R.id.iv_gift_add)
        val tv_join_now: TextView? =
            view.findViewById<TextView>(R.id.tv_join_now)?.apply {
                setText(this@LiveBulletView.resources.getString(R.string.Join_now) + " >>")
                visibility = View.VISIBLE
                setOnClickListener {
                    GiftUtils.openGiftSheet(
                        msgJson?.giftMsgJson?.gift_id ?: 0,
                        msgJson?.giftMsgJson?.room_id ?: 0,
                        this@LiveBulletView.context,
                        "magic_Barrage"
                    )
                }
            }
        var msgJson: MsgJson? = null
        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
            live_msg_view.setMaxWidth(live_msg_view.max)
            iv_gift_add?.visibility = View.GONE
            super.bind(msgJson)
        }
    }

    //礼物返送
    inner class RoomReturnGiftHolder(view: View) : ViewHolder(view), OnClickListener {
        /**
         * Return-gift row showing who sent a gift and two gifts to send back. Taps on either gift
         * button arrive at onClick below.
         */
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)

        val cl_return_gift_content = view.findViewById<View>(R.id.cl_return_gift_content)

        val tv_return_gift_send_name = view.findViewById<TextView>(R.id.tv_return_gift_send_name)
        val win_return_gift1 = view.findViewById<WebImageView>(R.id.win_return_gift1)
        val ll_return_gift_send1 = view.findViewById<View>(R.id.ll_return_gift_send1)
        val frgll_return_gift_send1 = view.findViewById<View>(R.id.frgll_return_gift_send1)
        val iv_return_gift_send1 = view.findViewById<ImageView>(R.id.iv_return_gift_send1)
        val win_return_gift2 = view.findViewById<WebImageView>(R.id.win_return_gift2)
        val frgll_return_gift_send2 = view.findViewById<View>(R.id.frgll_return_gift_send2)
        val tv_return_gift_send1 = view.findViewById<TextView>(R.id.tv_return_gift_send1)

        val ll_return_gift_send2 = view.findViewById<View>(R.id.ll_return_gift_send2)
        val iv_return_gift_send2 = view.findViewById<ImageView>(R.id.iv_return_gift_send2)
        val tv_return_gift_send2 = view.findViewById<TextView>(R.id.tv_return_gift_send2)

        init {
            ll_return_gift_send1.setOnClickListener(this)
            ll_return_gift_send2.setOnClickListener(this)

            // The content width is fixed at msgMaxWidth + 14dp once, when the holder is created,
            // rather than on every bind.
            cl_return_gift_content.layoutParams.width = msgMaxWidth + dp14
        }

        var item: MsgJson? = null
        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)

            // extra 1 logs the show event once and is then changed to 2, so binding the same
            // message again does not log it again.
            if (msgJson.extra == 1) {
                liveEvent(
                    context, "live_show", "live_danmaku_sendback", hashMapOf(
                        "user_position" to if (RoomInstance.getInstance().isInMic()) {
                            1
                        } else {
                            0
                        }
                    )
                )
                msgJson.extra = 2
            }


            // recvGiftPushData holds the sender and the list of return gifts. A missing sender
            // shows an empty name.
            val member = msgJson.recvGiftPushData
            val nickname = member?.member?.name ?: ""
            tv_return_gift_send_name.text = nickname


            // Both gift buttons are filled only when the list has two or more gifts, and only the
            // first two are used: index 0 on the left and index 1 on the right.
            member?.return_gifts?.let { list ->
                if (list.size > 1) {
                    run {
                        setLeft(list[0])
                    }
                    run {
                        val rightGift = list[1]
                        win_return_gift2.setImageURI(rightGift.thumbUrl)
                        // The right gift follows the same price rule as setLeft.
                        if ((rightGift.cost ?: 0L) > 0 && rightGift.cnt <= 0) {
                            frgll_return_gift_send2.setPadding(dp10, 0, dp10, 0)
                            iv_return_gift_send2.visibility = View.VISIBLE
                            tv_return_gift_send2.text = rightGift.cost.toString()
                        } else {
                            frgll_return_gift_send2.setPadding(dp7, 0, dp7, 0)
                            tv_return_gift_send2.setText(R.string.Free)
                            iv_return_gift_send2.visibility = View.GONE
                        }
                    }
                }

            }
        }

        /**
         * A gift with cost above 0 and cnt of 0 or below shows its cost, with iv_return_gift_send1
         * visible and 10dp padding. Any other gift shows Free with 7dp padding. Example: cost 50
         * with cnt 0 shows "50"; cost 50 with cnt 1 shows Free.
         */
        fun setLeft(giftMsgJson: GiftMsgJson) {
            win_return_gift1?.setImageURI(giftMsgJson.thumbUrl)
            if ((giftMsgJson.cost ?: 0L) > 0 && giftMsgJson.cnt <= 0) {
                frgll_return_gift_send1?.setPadding(dp10, 0, dp10, 0)
                iv_return_gift_send1?.visibility = View.VISIBLE
                tv_return_gift_send1?.text = giftMsgJson.cost.toString()
            } else {
                frgll_return_gift_send1?.setPadding(dp7, 0, dp7, 0)
                tv_return_gift_send1?.setText(R.string.Free)
                iv_return_gift_send1?.visibility = View.GONE
            }
        }

        /**
         * Needs at least two return gifts, which matches the condition in bind. The left button
         * sends the first gift and the right button sends the second.
         */
        override fun onClick(v: View?) {
            val size = item?.recvGiftPushData?.return_gifts?.size ?: 0
            if (size <= 1) {
                return
            }
            if (v == ll_return_gift_send1) {
                sendGift(item?.recvGiftPushData?.return_gifts!![0].gift_id, true)
            } else if (v == ll_return_gift_send2) {
                sendGift(item?.recvGiftPushData?.return_gifts!![1].gift_id, false)
            }
        }

        /**
         * Sends one of the chosen gift to the original sender only, and stops when the sender or
         * the gift id is missing. isLeft is passed as the request's last argument. On success
         * setData() redraws every row and scrolls to the newest; errors go to an empty handler.
         */
        fun sendGift(gift_id: Long?, isLeft: Boolean) {
            val member = item?.recvGiftPushData?.member
            if (member == null || gift_id == null) {
                return
            }
            val recv_uids = JSONArray()
            recv_uids.put(item?.recvGiftPushData?.member?.id)

            //回礼
            roomApi.sendGift(
                recv_uids,
                RoomInstance.getInstance().roomId,
                gift_id,
                1,
                0,
                false,
                null,
                "live_danmaku_sendback",
                true,
                isLeft
            ).mainThread().compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe({
                    setData()
                }, context, onError = {
                })
        }

        /**
         * Fetches the return gift list and then rebinds this row with the given message. The
         * response itself is not read here.
         */
        fun getReturnGiftList(msgJson: MsgJson) {
            roomApi.getReturnGiftList().mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe({
                    bind(msgJson)
                }, onError = {
                })
        }
    }
    /**
     * Tapping the button opens profile editing with the "on_mic_guide" source. bind draws nothing
     * from the message.
     */
    inner class ProfileGuideHolder(view: View) : ViewHolder(view) {
        val tvMsgInvited: TextView = view.findViewById(R.id.tv_msg_invited)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)

        init {
            tvMsgInvited.setOnClickListener {
                HiyaBase.openEditInfoActivity(context, "on_mic_guide")
            }
            // The show event is logged in init, so it fires once per holder creation; rebinding a
            // recycled holder does not log again.
            liveEvent(context, "show", "complete_profile_guide", hashMapOf(
                "from" to "room"
            ))
        }

        fun bind(msgJson: MsgJson) {

        }
    }

    /**
     * The icon opens the message url with {"from": "new_barrage"}. The text uses the localized
     * variant from msg_map, falls back to msg, and shows an empty string when both are missing.
     */
    inner class AriGuideHolder(view: View) : ViewHolder(view) {
        val iv_icon: ImageView = view.findViewById(R.id.iv_icon)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)
        var msg: MsgJson? = null

        init {
            iv_icon.setOnClickListener {
                val data = JSONObject()
                data.put("from", "new_barrage")
                HiyaBase.openActivityByUrl(context, msg?.url, "", "", data, false)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.msg = msgJson
            liveMsgView.setText(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)?:"")
            iv_icon.glideLoad(msgJson.icon)
        }
    }

    /**
     * The button opens the gift bag for the current room. The text comes from msg_map, with msg as
     * the fallback.
     */
    inner class GetAriShareHolder(view: View) : ViewHolder(view) {
        val tvMsgInvited: TextView = view.findViewById(R.id.tv_msg_invited)
        val liveMsgView: TextView = view.findViewById(R.id.live_msg_view)

        init {
            tvMsgInvited.setOnClickListener {
                GiftUtils.openGiftBag(RoomInstance.getInstance().roomId ?: 0L, context)
            }
        }

        fun bind(msgJson: MsgJson) {
            liveMsgView.text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
        }
    }

// Nested holders that draw the different kinds of bullet messages (share, room mode,
// broadcast, blind card, group share and equity gift).
    inner class AriShareBroadcastHolder : BulletViewHolder {
        var msgJson: MsgJson? = null
        val tv_join_now: TextView

        /**
         * The Join now link opens the aristocracy page from the live config's web_url_config with
         * {"from": "share_bubble"}. Its text is set once, when the holder is created.
         */
        constructor(view: View) : super(view) {
            tv_join_now = view.findViewById(R.id.tv_join_now)
            tv_join_now.setOnClickListener {
                val jsonObject = JSONObject()
                jsonObject.put("from", "share_bubble")
                val webUrlConfig: LiveUrlJson? = LiveConfig.getLiveConfig().web_url_config
                HiyaBase.openActivityByUrl(
                    this@LiveBulletView.context,
                    webUrlConfig?.aristocracy_url,
                    "",
                    "",
                    jsonObject
                )
            }
            tv_join_now.setText(this@LiveBulletView.resources.getString(R.string.Hiya_noble_title) + " >>")
        }

        /**
         * extra 1 or 2 narrows the text by 22dp, and any other value restores the full width.
         * super.bind then draws the avatar, bubble and text.
         */
        override fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            if (msgJson.extra == 1 || msgJson.extra == 2) {
                // extra 1 is reported once, then marked as 2 so it is not reported again
                if (msgJson.extra == 1) {
                    val map: HashMap<String, Any?> = HashMap()
                    map.put(
                        "user_position",
                        if (RoomInstance.getInstance().isInMic()) 1 else 0
                    )
                    liveEvent(this@LiveBulletView.context, "live_show", "live_danmaku_+1", map)
                }

                live_msg_view.setMaxWidth(live_msg_view.max - dp22)
                msgJson.extra = 2
            } else {
                live_msg_view.setMaxWidth(live_msg_view.max)
            }

            super.bind(msgJson)
        }
    }

    /**
     * Tapping the card area opens the message's scheme. Each bind clears the flow layout and adds
     * one LiveCardGiftView per card, all sharing the message's background.
     */
    inner class BlindCardBubbleHolder : RecyclerView.ViewHolder {
        var data: LiveBlindCardGiftBulletMesJson? = null
        val fl_card_container: FlowLayout
        val fl_card_mes: FilletLinearLayout
        val liveMsgView: UrlSpanTextView

        constructor(view: View) : super(view) {
            fl_card_mes = view.findViewById(R.id.fl_card_mes)
            liveMsgView = view.findViewById(R.id.live_msg_view)
            fl_card_container = view.findViewById(R.id.fl_card_container)
            fl_card_mes.setOnClickListener {
                HiyaBase.openActivityByUrl(this@LiveBulletView.context, data?.scheme)
            }
        }

        fun bind(msgJson: MsgJson) {
            this.data = msgJson.liveBlindCardGiftBulletMesJson
            fl_card_container.removeAllViews()
            liveMsgView.setText(data?.msg)
            val currentData = data
            if (currentData != null) {
                val list: List<LiveCardJson>? = currentData.list
                if (list != null) {
                    for (json in list) {
                        val cardView = LiveCardGiftView(this@LiveBulletView.context)
                        cardView.setData(json, data?.background)
                        fl_card_container.addView(cardView)
                    }
                }
            }
        }
    }

    /**
     * Tapping anywhere opens the invite sheet, which needs the view's context to be an Activity.
     * Up to three member avatars from the message are filled in order.
     */
    inner class BroadCastBubbleHolder : RecyclerView.ViewHolder {
        val liveMsgView: TextView
        val otherAvatar1: AvatarView
        val otherAvatar2: AvatarView
        val otherAvatar3: AvatarView
        val tvConfirm: FilletTextView

        constructor(view: View) : super(view) {
            otherAvatar1 = view.findViewById(R.id.other_avatar1)
            otherAvatar2 = view.findViewById(R.id.other_avatar2)
            otherAvatar3 = view.findViewById(R.id.other_avatar3)
            tvConfirm = view.findViewById(R.id.tv_confirm)
            liveMsgView = view.findViewById(R.id.live_msg_view)
            itemView.setOnClickListener {
                val activity = this@LiveBulletView.context as Activity
                LiveBottomInviteBroadCastSheet(activity, "screen").showOption()
            }
        }

        fun bind(msgJson: MsgJson) {
            liveMsgView.setText(msgJson.liveBroadCastBulletMesJson?.msg)
            tvConfirm.setText(msgJson.liveBroadCastBulletMesJson?.click_msg)
            val broadCastMes: LiveBroadCastBulletMesJson? = msgJson.liveBroadCastBulletMesJson
            if (broadCastMes != null) {
                val members: List<MemberJson>? = broadCastMes.members
                if (members != null) {
                    if (members.size > 0) {
                        otherAvatar1.setAvatar(members[0])
                        otherAvatar1.setVisibility(View.VISIBLE)
                    }

                    if (members.size > 1) {
                        otherAvatar2.setAvatar(members[1])
                        otherAvatar2.setVisibility(View.VISIBLE)
                    }

                    if (members.size > 2) {
                        otherAvatar3.setAvatar(members[2])
                        otherAvatar3.setVisibility(View.VISIBLE)
                    }
                }
            }
        }
    }

    /**
     * Tapping shows a toast when func_config has first_recharge_enable exactly false. When the
     * flag is true, or the config is missing, it opens the message url with the "room_chat"
     * source.
     */
    inner class EquityGiftBoxHolder : RecyclerView.ViewHolder {
        var mMsg: MsgJson? = null
        val iv_icon: ImageView
        val tv_frist_send_gift: FilletTextView

        constructor(view: View) : super(view) {
            iv_icon = view.findViewById(R.id.iv_icon)
            tv_frist_send_gift = view.findViewById(R.id.tv_frist_send_gift)
            itemView.setOnClickListener {
                val funcConfig: FuncConfigJson? = LiveConfig.getLiveConfig().func_config
                if (funcConfig?.first_recharge_enable == false) {
                    ToastUtil.showLENGTH_SHORT(R.string.Hiya_firstrecharge_Congratu)
                } else {
                    HiyaBase.openActivityByUrl(
                        this@LiveBulletView.context,
                        mMsg?.url,
                        "",
                        "room_chat"
                    )
                }
            }
        }

        /**
         * The text comes only from msg_map, with no fallback to msg, and shows empty when no
         * variant is found.
         */
        fun bind(msgJson: MsgJson) {
            mMsg = msgJson
            tv_frist_send_gift.setText(Language2Util.getStrByLanguage(msgJson.msg_map) ?: "")
            iv_icon.glideLoad(msgJson.icon)
        }
    }

    /**
     * LinkMovementMethod lets spans in the text receive taps, so the ColorSpan added in bind gets
     * click handling.
     */
    inner class RoomModeHolder : RecyclerView.ViewHolder {
        val liveMsgView: TextView

        constructor(view: View) : super(view) {
            liveMsgView = view.findViewById(R.id.live_msg_view)
            liveMsgView.setMovementMethod(LinkMovementMethod.getInstance())
        }

        /**
         * Colors the first occurrence of highlight_msg. Example: for the text "Mode: KTV" and the
         * highlight "KTV", indexOf returns 6 and the span covers 6 to 9. A highlight that is not
         * found, or is null, leaves the text plain.
         */
        fun bind(msgJson: MsgJson) {
            val spannable = SpannableString(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
            val span = SpanUtils.ColorSpan(itemView.getResources().getColor(R.color.CC_4)) { }
            val highlightMsg: String? = msgJson.highlight_msg
            if (highlightMsg != null) {
                val index: Int = spannable.indexOf(highlightMsg)
                if (index > -1) {
                    spannable.setSpan(span, index, highlightMsg.length + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            liveMsgView.setText(spannable)
        }
    }

    inner class ShareRoomToGroup : RecyclerView.ViewHolder {
        var isInvited: Boolean = false
        var item: MsgJson? = null
        val tv_msg_invited: TextView

        constructor(view: View) : super(view) {
            tv_msg_invited = view.findViewById(R.id.tv_msg_invited)
            tv_msg_invited.setOnClickListener {
                // Shares only when isFastClick returns true, a message is bound and this holder
                // has not shared yet. The click event records the room type and the room's game
                // tag.
                if (FastClickUtils.isFastClick() && item != null && !isInvited) {
                    val map: HashMap<String, Any?> = HashMap()
                    map.put("from", "barrage")
                    map.put("to", "group")
                    map.put("room_type", RoomInstance.getInstance().type)
                    val roomJson: RoomJson? = RoomInstance.getInstance().roomJson
                    map.put("game_tag", roomJson?.game_tag)
                    liveEvent(this@LiveBulletView.context, "click", "group_chat_room_share", map)
                    val api: RoomApi = roomApi
                    val currentRoomId: Long? = RoomInstance.getInstance().roomId
                    val currentItem: MsgJson? = item
                    val observable =
                        api.shareRoomGroup(currentRoomId, null, currentItem?.group_id)
                            .mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent(this@LiveBulletView.context))
                    // On success the holder remembers the share and switches the button to its
                    // Shared state.
                    observable.progressSubscribe({
                        isInvited = true
                        setInvited()
                    }, this@LiveBulletView.context)
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            setInvited()
        }

        /**
         * The shared state uses the Shared text and the CM_50 color, unselected. The default state
         * uses the share text and the CM color, selected.
         */
        fun setInvited() {
            if (isInvited) {
                tv_msg_invited.setTextColorRes(R.color.CM_50)
                tv_msg_invited.setSelected(false)
                tv_msg_invited.setText(R.string.Shared)
            } else {
                tv_msg_invited.setSelected(true)
                tv_msg_invited.setText(R.string.share)
                tv_msg_invited.setTextColorRes(R.color.CM)
            }
        }
    }

    /**
     * Room PK result row showing both scores, a win, lose or tie image, victory marks and the top
     * contributor.
     */
    inner class PKRoomResultHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val fl_left_text: View = itemView.findViewById(R.id.fl_left_text)
        val iv_left_text: FilletLabelTextView = itemView.findViewById(R.id.iv_left_text)
        val tv_left_text: TextView = itemView.findViewById(R.id.tv_left_text)

        val fl_right_text: View = itemView.findViewById(R.id.fl_right_text)
        val iv_right_text: FilletLabelTextView = itemView.findViewById(R.id.iv_right_text)
        val tv_right_text: TextView = itemView.findViewById(R.id.tv_right_text)

        val tv_no_reward: TextView = itemView.findViewById(R.id.tv_no_reward)
        val ll_pk_rank: View = itemView.findViewById(R.id.ll_pk_rank)
        val pk_rank_avatar: AvatarView = itemView.findViewById(R.id.pk_rank_avatar)
        val tv_pk_rank_name: TextView = itemView.findViewById(R.id.tv_pk_rank_name)
        val tv_pk_count: TextView = itemView.findViewById(R.id.tv_pk_count)
        val iv_pk_room_victory_left: ImageView = itemView.findViewById(R.id.iv_pk_room_victory_left)
        val iv_pk_room_victory_right: ImageView = itemView.findViewById(R.id.iv_pk_room_victory_right)
        val iv_pk_room_result: ImageView = itemView.findViewById(R.id.iv_pk_room_result)
        /**
         * Four fixed gradient stops used in pairs for the two score labels. Under RTL each pair is
         * reversed so the gradient runs from the start side.
         */
        val color1 by lazy {
            Color.parseColor("#F67CFF")
        }
        val color2 by lazy {
            Color.parseColor("#6174FF")
        }
        val color3 by lazy {
            Color.parseColor("#FF991E")
        }
        val color4 by lazy {
            Color.parseColor("#FFE44D")
        }

        var item: MsgJson? = null

        init {
            // Debug builds only: tapping the result opens the detailed result sheet
            if (LiveLogUtils.isSwitchDebug) {
                itemView.setOnClickListener {
                    // A pkRoomResJson type of 1 opens PkRoomReslutSheet2, and any other type opens
                    // PkRoomReslutSheet. Both need the context to be an Activity.
                    val isType1 = item?.pkRoomResJson?.type == 1
                    if (isType1) {
                        PkRoomReslutSheet2(context as Activity, item?.pkRoomResJson).showOption()
                    } else {
                        PkRoomReslutSheet(context as Activity, item?.pkRoomResJson).showOption()
                    }
                }
            }
        }

        fun bind(item: MsgJson) {
            this.item = item
            // Without pkRoomResJson the row keeps whatever it showed before, because bind returns
            // before drawing anything.
            val pkRoomResJson = item.pkRoomResJson ?: return
            //color 0 代表 left
            pkRoomResJson.color = 0
            if (pkRoomResJson.color == 0) {
                iv_left_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color2, color1) else intArrayOf(color1, color2))
                iv_right_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color4, color3) else intArrayOf(color3, color4))
            } else {
                iv_left_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color4, color3) else intArrayOf(color3, color4))
                iv_right_text.filletViewModel.setColors(if (Language2Util.isRtl()) intArrayOf(color2, color1) else intArrayOf(color1, color2))
            }
            // Both scores are formatted with NumberUtils.getTwoStepZhStr: score goes on the left
            // and t_score on the right, each 0 when missing.
            tv_left_text.text = NumberUtils.getTwoStepZhStr((pkRoomResJson.score ?: 0L).toDouble(), false)
            tv_right_text.text = NumberUtils.getTwoStepZhStr((pkRoomResJson.t_score ?: 0L).toDouble(), false)
            // res 0 shows the left victory mark, 1 shows the right one and 2 shows neither. Any
            // other value leaves the result image and the marks as they were.
            when (pkRoomResJson.res) {
                0 -> {
                    //我方赢
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_win)
                    iv_pk_room_victory_left.visibility = View.VISIBLE
                    iv_pk_room_victory_right.visibility = View.GONE
                }
                1 -> {
                    //我方输
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_lost)
                    iv_pk_room_victory_left.visibility = View.GONE
                    iv_pk_room_victory_right.visibility = View.VISIBLE
                }
                2 -> {
                    //平
                    iv_pk_room_result.setImageResource(R.drawable.ic_pk_room_result_bullet_tie)
                    iv_pk_room_victory_left.visibility = View.GONE
                    iv_pk_room_victory_right.visibility = View.GONE
                }
            }
            // The labels are laid out again after their gradient colors change, so they redraw
            // with the new fill.
            iv_left_text.requestLayout()
            iv_right_text.requestLayout()

            // Only the first rank entry is shown, with its name, score and avatar. A missing or
            // empty list shows the no-reward text instead.
            if (pkRoomResJson.rank == null || pkRoomResJson.rank.isNullOrEmpty()) {
                tv_no_reward.visibility = View.VISIBLE
                ll_pk_rank.visibility = View.GONE
            } else {
                val pkRoomRankJson = pkRoomResJson.rank!![0]
                tv_no_reward.visibility = View.GONE
                ll_pk_rank.visibility = View.VISIBLE
                tv_pk_rank_name.text = pkRoomRankJson.name ?: ""
                tv_pk_count.text = NumberUtils.getTwoStepZhStr((pkRoomRankJson.score ?: 0L).toDouble(), false)
                pk_rank_avatar.setAvatar(pkRoomRankJson.avatar)
            }
        }

    }

    inner class PKFristSendGiftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val open_gift_sheet: FrameLayout = itemView.findViewById(R.id.open_gift_sheet)
        val tv_frist_send_gift: FilletTextView = itemView.findViewById(R.id.tv_frist_send_gift)

        var lastClickTime: Long = 0

        init {
            open_gift_sheet.setOnClickListener {
                showGiftInfo(0L, "")
                liveEvent(context, "click", "go_button", HashMap<String, Any>())
            }
            // Starting lastClickTime at creation means taps within 500 ms of the holder being
            // created are ignored as well.
            lastClickTime = System.currentTimeMillis()
        }

        fun bind(item: MsgJson) {
            val text = Language2Util.getStrByLanguage(item.pkFristBloodMesJson?.content) ?: ""
            tv_frist_send_gift.text = text
        }


        /**
         * Example: a tap 300 ms after the last accepted one returns at once, while a tap at 600 ms
         * goes ahead. Nothing happens without roomDetailJson, and the loading dialog is shown only
         * after both checks pass.
         */
        fun showGiftInfo(mid: Long?, from: String, selectIndex: Int = -1, segmentIndex: Int = -1, isShowGude: Boolean = false, midList: ArrayList<Long> = ArrayList<Long>()) {
            // Ignore repeated clicks within 500 ms
            if (System.currentTimeMillis() - lastClickTime < 500L) {
                return
            }
            lastClickTime = System.currentTimeMillis()
            val roomDetailJson = RoomInstance.instance.roomDetailJson ?: return
            Loading.showLoading(context)
            // pk_status is 1 while a PK round is running and 0 otherwise. On success the dialog
            // closes, the showGiftInfo2 hook runs if one is set, the gift list is stored in
            // LiveConfig and an event is logged. On error the dialog closes and a toast appears.
            roomApi.giftList(mid, roomDetailJson.room_info.room_id, pk_status = if (RoomInstance.instance.isPkRooming()) 1 else 0).mainThread().subscribe({ data ->
                Loading.dismiss(context)
                AdjustEventTracker.liveShow()
                HiyaBase.showGiftInfo2?.invoke(context, roomDetailJson.room_info.room_id, data, from, selectIndex, segmentIndex, isShowGude, midList)
                LiveConfig.setGiftConfig(data.gifts)
                liveEvent(context, "live_show", "present", hashMapOf<String, Any?>("from" to from, "host_id" to RoomInstance.instance.host?.member?.id))
            },                                                                                                            {
                Loading.dismiss(context)
                ToastUtil.showLENGTH_SHORT(it)
            })
        }
    }

    inner class ActivityHolder(view: View) : RecyclerView.ViewHolder(view) {
        val wiv_cover = view.findViewById<WebImageView>(R.id.wiv_cover)
        val tv_title = view.findViewById<TextView>(R.id.tv_title)
        val tv_txt = view.findViewById<TextView>(R.id.tv_txt)
        val tv_time = view.findViewById<TextView>(R.id.tv_time)
        val tv_num_sub = view.findViewById<TextView>(R.id.tv_num_sub)
        val iv_sub = view.findViewById<ImageView>(R.id.iv_sub)
        var item: MsgJson? = null
        var activityJson: ActivityJson? = null

        init {
            view.setOnClickListener {
                HiyaBase.openActivityByUrl(context, activityJson?.link)
            }
            // The subscription is toggled locally first: the icon, the flag and the count change
            // before the request is sent, and a failed request only shows a toast.
            iv_sub.setOnClickListener {

                if (activityJson?.is_subscribe == true) {
                    activityJson?.is_subscribe = false
                    iv_sub.setImageResource(R.drawable.ic_activity_sub)
                    activityJson?.let {
                        // A missing count becomes 0 when unsubscribing and 1 when subscribing,
                        // because each branch uses its own default.
                        it.subscribe_cnt = (it.subscribe_cnt ?: 1) - 1
                    }
                    tv_num_sub.text =
                        resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                    // liveSubActivity receives 1 when unsubscribing and 0 when subscribing.
                    roomApi.liveSubActivity(activityJson?.aid, 1).mainThread()
                        .subscribe({
                        }, {
                            ToastUtil.showLENGTH_SHORT(it)
                        })
                } else {
                    activityJson?.is_subscribe = true
                    iv_sub.setImageResource(R.drawable.ic_activity_subed)
                    activityJson?.let {
                        it.subscribe_cnt = (it.subscribe_cnt ?: 0) + 1
                    }
                    tv_num_sub.text =
                        resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                    roomApi.liveSubActivity(activityJson?.aid, 0).mainThread().subscribe({
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
                }
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson

            // Only an ActivityJson in ext is drawn. Any other ext value leaves the row and
            // activityJson as they were.
            if (msgJson.ext is ActivityJson) {
                activityJson = msgJson.ext as ActivityJson

                wiv_cover.setImageURI(activityJson?.url)
                tv_title.text = activityJson?.title
                tv_txt.text = activityJson?.slogan
                // st is in seconds and is multiplied by 1000 to get the milliseconds that
                // TimeUtils formats.
                tv_time.text = resources.getString(R.string.Time) + TimeUtils.getActivityTimeFormat((activityJson?.st ?: 0L) * 1000L)
                tv_num_sub.text = resources.getString(R.string.Number_of_subscribers) + activityJson?.subscribe_cnt
                if (activityJson?.is_subscribe == true) {
                    iv_sub.setImageResource(R.drawable.ic_activity_subed)
                } else {
                    iv_sub.setImageResource(R.drawable.ic_activity_sub)
                }
            }
        }
    }

    /**
     * 关注的人
     */
    inner class FollowedHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_ok = view.findViewById<TextView>(R.id.tv_ok)

        var item: MsgJson? = null

        init {
            // Follows the member with the "live_damaku" source, then removes the row from msgList
            // with a full refresh. allMsgList still holds the row, so it comes back when a tab
            // switch rebuilds msgList.
            tv_ok.setOnClickListener {
                item?.member?.id?.let { id ->
                    RoomHeartManager.getInstance().clickFollow(id, true, "live_damaku")
                }
                msgList.remove(item)
                adapter.notifyDataSetChanged()
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    /**
     * 欢迎
     */
    inner class WelcomeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_ok = view.findViewById<TextView>(R.id.tv_ok)

        var item: MsgJson? = null

        init {
            // Invite-type rows call liveInviteMicMsg and show a success toast. All other types
            // call liveNewUserWelcome. The row is removed from msgList right away, before either
            // request finishes.
            tv_ok.setOnClickListener {
                val id = item?.member?.id
                if (item != null && item?.type == LiveAction.ACTION_BULLET_WELCOME_INVITE) {
                    roomApi.liveInviteMicMsg(RoomInstance.getInstance().roomId ?: 0,  id)
                            .mainThread().subscribe({
                                ToastUtil.showLENGTH_SHORT(R.string.Invited_successfully)
                            }, {
                                ToastUtil.showLENGTH_SHORT(it)
                            })
                } else {
                    roomApi.liveNewUserWelcome(id, RoomInstance.getInstance().roomId).mainThread().subscribe({
                    }, {
                        ToastUtil.showLENGTH_SHORT(it)
                    })
                }
                msgList.remove(item)
                adapter.notifyDataSetChanged()
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    inner class GrabChangeHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_grab_change_room = view.findViewById<TextView>(R.id.tv_grab_change_room)
        var item: MsgJson? = null

        init {
            // Opens the room in the message's room_id, or room 0 when it is missing, with the
            // "grab_change" source.
            tv_grab_change_room.setOnClickListener {
                OpenRoomUtils.openRoom(context, item?.room_id?:0, "grab_change")
            }
        }

        fun bind(msgJson: MsgJson) {
            item = msgJson
        }
    }

    /**
     * Base for rows that show an avatar, a nickname and badges. Subclasses call super.bind first,
     * so item is set before their own code reads it.
     */
    open inner class BulletBaseViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var item: MsgJson? = null
        val avatar_view: LiveAvatarView = view.findViewById(R.id.avatar_view)
        val tv_nick: UserGradeTextLayout = view.findViewById(R.id.tv_nick)
        var wiv_avatar_ext: ImageView = view.findViewById(R.id.wiv_avatar_ext)
        var userGenderAndVipLayout: UserGenderAndVipLayoutBullet =
            view.findViewById(R.id.userGenderAndVipLayout)
        var userGenderAndVipLayout_2: UserGenderAndVipLayoutBullet =
            view.findViewById(R.id.userGenderAndVipLayout_2)

        init {
            tv_nick.setOnClickListener {
                clickUser()
            }
            avatar_view.setOnClickListener {
                clickUser()
            }
        }

        /**
         * Most user message types post ClickUserEvent for member with the "danmaku_1" tag. Gift
         * bullets use the gift sender with "danmaku_2", and ACTION_FOLLOW uses member with
         * "danmaku_3". Other types post nothing, and a missing id becomes 0.
         */
        private fun clickUser() {
            val type = item?.type
            val isPlayer = type == LiveAction.ACTION_GAME_TOUZI || type == LiveAction.ACTION_GAME_SHUZI ||
                    type == LiveAction.ACTION_ROOM_IN || type == LiveAction.ACTION_EMOJI ||
                    type == LiveAction.ACTION_BULLET_WELCOM_NEW || type == LiveAction.ACTION_BULLET ||
                    type == LiveAction.ACTION_GIFT_BOX_BULLET || type == LiveAction.ACTION_GIFT_BADGE_OPEN_MESSAGE ||
                    type == LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE || type == LiveAction.ACTION_FOLLOW_IN_ROOM ||
                    type == LiveAction.ACTION_VIDEO_GIFT
            if (isPlayer) {
                EventBus.getDefault().post(ClickUserEvent(item?.member?.id ?: 0L, "danmaku_1"))
            } else {
                if (type == LiveAction.ACTION_GIFT_BULLET) {
                    EventBus.getDefault()
                        .post(ClickUserEvent(item?.giftMsgJson?.member?.id ?: 0L, "danmaku_2"))
                } else {
                    if (type == LiveAction.ACTION_FOLLOW) {
                        EventBus.getDefault()
                            .post(ClickUserEvent(item?.member?.id ?: 0L, "danmaku_3"))
                    }
                }
            }
        }

        open fun bind(msgJson: MsgJson) {
            this.item = msgJson
            // Gift bullets carry their sender in giftMsgJson.member, not in member, so avatar and
            // badges are taken from there.
            val member: MemberJson? = if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                msgJson.giftMsgJson?.member
            } else {
                msgJson.member
            }
            // The avatar frame icon is shown when the member has one. Otherwise it becomes
            // INVISIBLE, which keeps its space so the row layout does not shift.
            if (!member?.live_privilege?.avatar?.icon.isNullOrEmpty()) {
                wiv_avatar_ext.visibility = View.VISIBLE
                GlideLoader.loadWebP(wiv_avatar_ext, member?.live_privilege?.avatar?.icon)
            } else {
                wiv_avatar_ext.visibility = View.INVISIBLE
            }
            // Badges are drawn only when needGroup is set and the room is not a live video room;
            // in any other case the badge layouts are left untouched.
            if (this@LiveBulletView.adapter.needGroup && !HiyaBase.isLiveVideoRoom(context)) {
                userGenderAndVipLayout.setMember(member)
                userGenderAndVipLayout.setIvFangzhuImg(member?.group_role, member?.joined_room)
                userGenderAndVipLayout.setOfficial(OfficialUtils.isOfficial(member?.id))
                userGenderAndVipLayout_2.setAristocracy(member?.aristocracy)
                userGenderAndVipLayout_2.setVipXunzhangContainer(member?.live_privilege)
                userGenderAndVipLayout_2.setRaXunzhangContainer(member?.live_privilege)
                userGenderAndVipLayout_2.setXunzhangContainer(
                    member?.live_privilege,
                    msgJson.member?.id ?: 0L
                )
                // Only one of the two levels is shown. Charm wins when its id is higher than the
                // wealth id, so charm 5 against wealth 3 shows charm, while 3 against 3 shows
                // wealth.
                if ((member?.charm_level?.id ?: 0L) > (member?.wealth_level?.id ?: 0L)) {
                    userGenderAndVipLayout.setWealthLevel(null)
                    userGenderAndVipLayout.setCharmLevel(member?.charm_level)
                } else {
                    userGenderAndVipLayout.setWealthLevel(member?.wealth_level)
                    userGenderAndVipLayout.setCharmLevel(null)
                }
                userGenderAndVipLayout.updateView()
                userGenderAndVipLayout_2.updateView()
            }
            avatar_view.setAvatar(member)
        }

    }

    inner class BulletImgViewHolder(view: View) :
        BulletBaseViewHolder(view) {
        var webImageView: WebImageView = view.findViewById(R.id.webImageView)
        /**
         * The longest side an image may have: 80dp times 16/9, about 142dp, in pixels.
         */
        val maxWH: Float = UIUtils.dpToPx(80f) * 16f / 9f

        init {
            // Corners are rounded by 10dp. Tapping opens the media browser with this single image
            // and its on-screen rectangle, which serves as the start point of the browser.
            webImageView.hierarchy.roundingParams = RoundingParams().setCornersRadii(
                UIUtils.dpToPxF(10f),
                UIUtils.dpToPxF(10f), UIUtils.dpToPxF(10f),
                UIUtils.dpToPxF(10f)
            )
            webImageView.setOnClickListener {
                val imgUrlLit: ArrayList<ImageJson> = ArrayList()
                val rect = Rect()
                val img = ImageJson()
                webImageView.getGlobalVisibleRect(rect)
                img.type = 0
                img.raw_url = item?.img
                img.down_url = item?.img
                img.rect = rect
                imgUrlLit.add(img)
                HiyaBase.openMediaBrowseActivity(context, imgUrlLit)
            }
        }

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            val params = webImageView.layoutParams as LinearLayout.LayoutParams
            // Example: a 400×100 image gets a height of 80dp and a width of 320dp, capped to
            // maxWH. A 100×300 image gets a width of 80dp and a height of 240dp, also capped. A
            // square image is 80dp on each side. Missing or zero sizes leave the params unchanged.
            if ((msgJson.img_w ?: 0) > 0 && (msgJson.img_h ?: 0) > 0) {
                if (msgJson.img_w!! > msgJson.img_h!!) {
                    params.height = UIUtils.dpToPx(80f)
                    val imgHeight = msgJson.img_w!!
                        .toFloat() / msgJson.img_h!!.toFloat() * params.height.toFloat()
                    if (imgHeight > maxWH) {
                        params.width = maxWH.toInt()
                    } else {
                        params.width = imgHeight.toInt()
                    }
                } else if (msgJson.img_w!! < msgJson.img_h!!) {
                    params.width = UIUtils.dpToPx(80f)
                    val imgWidth = msgJson.img_h!!
                        .toFloat() / msgJson.img_w!!.toFloat() * params.width
                    if (imgWidth > maxWH) {
                        params.height = maxWH.toInt()
                    } else {
                        params.height = imgWidth.toInt()
                    }
                } else {
                    params.width = UIUtils.dpToPx(80f)
                    params.height = params.width
                }
            }
            webImageView.layoutParams = params
            webImageView.setImageURI(msgJson.img)
        }
    }

    inner class BulleNumberViewHolder(view: View) : BulletBaseViewHolder(view) {
        var iv_one: ImageView = view.findViewById(R.id.iv_one)
        var iv_two: ImageView = view.findViewById(R.id.iv_two)
        var iv_three: ImageView = view.findViewById(R.id.iv_three)
        val numberList: ArrayList<Int> = ArrayList()
        var ll_number: View = view.findViewById(R.id.ll_number)
        var iv_live_bullet: ImageView = view.findViewById(R.id.iv_live_bullet)
        var win_left_up: ImageView = view.findViewById(R.id.win_left_up)
        var win_right_up: ImageView = view.findViewById(R.id.win_right_up)
        var win_right_down: ImageView = view.findViewById(R.id.win_right_down)
        var win_left_down: ImageView = view.findViewById(R.id.win_left_down)
        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            val number = msgJson.number
            // Example: 507 splits into the digits 5, 0 and 7, each drawn with the numberList image
            // at that index. The digit 1 gets an 11dp width and the others 13dp. Numbers outside
            // 0..999 leave the digit images as they were.
            if (number in 0 until 1000) {
                val one: Int
                val two: Int
                val three: Int
                one = number / 100 % 10
                two = number / 10 % 10
                three = number % 10
                val mParamsOne = iv_one.layoutParams
                if (one == 1) {
                    mParamsOne.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsOne.width = UIUtils.dpToPx(13f)
                }
                val mParamsTwo = iv_two.layoutParams
                if (two == 1) {
                    mParamsTwo.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsTwo.width = UIUtils.dpToPx(13f)
                }
                val mParamsThree = iv_three.layoutParams
                if (three == 1) {
                    mParamsThree.width = UIUtils.dpToPx(11f)
                } else {
                    mParamsThree.width = UIUtils.dpToPx(13f)
                }
                iv_one.layoutParams = mParamsOne
                iv_two.layoutParams = mParamsTwo
                iv_three.layoutParams = mParamsThree
                iv_one.setImageResource(numberList[one])
                iv_two.setImageResource(numberList[two])
                iv_three.setImageResource(numberList[three])
            }
            var member = msgJson.member
            if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                member = msgJson.giftMsgJson?.member
            }
            // The room's bubble takes precedence over the member's own dmk_bubble, and it applies
            // only when it has an Android background.
            val formatDmkBubble =
                RoomInstance.getInstance().roomDetailJson?.bubble ?: member?.live_privilege?.dmk_bubble
            if (formatDmkBubble != null && !formatDmkBubble.back_andr.isNullOrEmpty()) {
                // If the nine-patch is not ready yet, the default background is used. onFinish
                // rebinds every row once the download completes.
                val drawable =
                    DanmakuBitmapManager.getInstance().getOrDownloadNineDrawable(context, formatDmkBubble.back_andr, null)
                if (drawable != null) {
                    iv_live_bullet.setImageDrawable(drawable)
                } else {
                    iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
                }
                // 4dp of top padding is added when either top corner has a decoration, and the
                // bottom works the same way. The padding goes on the background and the digits
                // alike.
                val h = if (formatDmkBubble.left_up.isNullOrEmpty() && formatDmkBubble.right_up.isNullOrEmpty()) 0 else dp4
                val j = if (formatDmkBubble.left_down.isNullOrEmpty() && formatDmkBubble.right_down.isNullOrEmpty()) 0 else dp4
                iv_live_bullet.setPadding(0, h, 0, j)
                ll_number.setPadding(0, h, 0, j)
                if (!formatDmkBubble.left_up.isNullOrEmpty()) {
                    win_left_up.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_up, formatDmkBubble.left_up)
                } else {
                    win_left_up.visibility = GONE
                }
                if (!formatDmkBubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_down, formatDmkBubble.left_down)
                } else {
                    win_left_down.visibility = GONE
                }
                if (!formatDmkBubble.right_up.isNullOrEmpty()) {
                    win_right_up.visibility = VISIBLE
                    GlideLoader.loadWebP(win_right_up, formatDmkBubble.right_up)
                } else {
                    win_right_up.visibility = GONE
                }
                if (!formatDmkBubble.right_down.isNullOrEmpty()) {
                    win_right_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_right_down, formatDmkBubble.right_down)
                } else {
                    win_right_down.visibility = GONE
                }
                if (!formatDmkBubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = VISIBLE
                    GlideLoader.loadWebP(win_left_down, formatDmkBubble.left_down)
                } else {
                    win_left_down.visibility = GONE
                }
            } else {
                win_left_up.visibility = GONE
                win_right_up.visibility = GONE
                win_right_down.visibility = GONE
                win_left_down.visibility = GONE
                iv_live_bullet.setPadding(0, 0, 0, 0)
                ll_number.setPadding(0, 0, 0, 0)
                iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
            }
        }

        /**
         * numberList index equals the digit it draws. Under RTL the corner images are mirrored
         * once, when the holder is created.
         */
        init {
            numberList.add(R.drawable.ic_number_0)
            numberList.add(R.drawable.ic_number_1)
            numberList.add(R.drawable.ic_number_2)
            numberList.add(R.drawable.ic_number_3)
            numberList.add(R.drawable.ic_number_4)
            numberList.add(R.drawable.ic_number_5)
            numberList.add(R.drawable.ic_number_6)
            numberList.add(R.drawable.ic_number_7)
            numberList.add(R.drawable.ic_number_8)
            numberList.add(R.drawable.ic_number_9)
            if (Language2Util.isRtl()) {
                win_left_up.rotationY = 180f
                win_right_up.rotationY = 180f
                win_right_down.rotationY = 180f
                win_left_down.rotationY = 180f
            }
        }
    }

    inner class BulletTouziViewHolder(view: View) : BulletBaseViewHolder(view) {
        var touzi_view: GlideImageView = view.findViewById(R.id.touzi_view)
        var touzi_view_result: ImageView = view.findViewById(R.id.touzi_view_result)

        // Shows the dice result once the roll animation is over and marks it as shown
        var runnable: Runnable = Runnable {
            // Runs from this view's queue, either from postDelayed in bind or from the animated
            // view's detach listener. Numbers outside 1..6 leave both views unchanged.
            if (item?.number ?: 0 in 1..6) {
                touzi_view_result.visibility = VISIBLE
                touzi_view.visibility = INVISIBLE
                GlideLoader.loadWebP(touzi_view, LiveConstants.numberList[item?.number!! - 1])
                item?.extra = 0
            }
        }

        /**
         * extra 0 shows the result straight away. Any other extra plays the rolling animation and
         * schedules runnable after 1950 ms. post and postDelayed belong to the enclosing
         * LiveBulletView, because a view holder has no such methods.
         */
        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            val diceNumber = item?.number ?: 0
            if (diceNumber in 1..6) {
                // The result image is set in advance so that it is ready when runnable reveals it.
                touzi_view_result.setImageResource(LiveConstants.numberList[diceNumber - 1])
            }
            if (item != null && item!!.extra == 0) {
                if (item?.number ?: 0 in 1..6) {
                    touzi_view_result.visibility = VISIBLE
                    touzi_view.visibility = INVISIBLE
                    GlideLoader.loadWebP(touzi_view, LiveConstants.numberList[item?.number!! - 1])
                }
            } else {
                touzi_view_result.visibility = INVISIBLE
                touzi_view.visibility = VISIBLE
                GlideLoader.loadWebP(touzi_view, R.drawable.ic_touzi)
                postDelayed(runnable, 1950)
            }
            // If the animated view is detached before the delay ends, runnable is posted anyway,
            // so the roll is still marked as finished and later binds skip the animation.
            touzi_view.onDetachedListener = { post(runnable) }
        }
    }

    /**
     * Default row for text and emoji bullets and for any unknown type. It is also the base of the
     * gift, gift box, badge and share-broadcast holders.
     */
    open inner class BulletViewHolder(view: View) : BulletBaseViewHolder(view) {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        var emoji_view = view.findViewById<ImageView>(R.id.emoji_view)
        var fl_msg = view.findViewById<View>(R.id.fl_msg)
        var iv_live_bullet = view.findViewById<ImageView>(R.id.iv_live_bullet)
        var win_left_up = view.findViewById<ImageView>(R.id.win_left_up)
        var win_right_up = view.findViewById<ImageView>(R.id.win_right_up)
        var win_right_down = view.findViewById<ImageView>(R.id.win_right_down)
        var win_left_down = view.findViewById<ImageView>(R.id.win_left_down)
        var tv_say_hi = view.findViewById<TextView>(R.id.tv_say_hi)

        init {
            // Only some layouts contain the say-hi button, hence the null check before a listener
            // is attached.
            if (tv_say_hi != null) {
                tv_say_hi.setOnClickListener {
                    // kind -1 marks a message that has already been greeted
                    if (item?.kind == -1) {
                        return@setOnClickListener
                    }
                    // The button is restyled and kind is set to -1 before the request, so repeated
                    // taps are ignored even if the send fails.
                    tv_say_hi.setBackgroundResource(R.drawable.bg_gradient_say_hi_clicked)
                    tv_say_hi.setTextColor(resources.getColor(R.color.TC_HI))
                    item?.kind = -1
                    val map = java.util.HashMap<String, Any?>()
                    map["button_type"] = "anchor"
                    // The event records at_member's id, while the Welcome text is addressed to
                    // member's id.
                    map["entering_user_id"] = item?.at_member?.id
                    map["mid"] = HiyaBase.mid
                    map["room_id"] = RoomInstance.getInstance().roomId
                    liveEvent("click", "sayhi_button", map)
                    val observable = roomApi.liveSendText(
                        resources.getString(R.string.Welcome),
                        RoomInstance.getInstance().roomId,
                        item?.member?.id
                    )?.mainThread()
                    observable?.subscribe({ next ->
                        val msgJson = MsgJson()
                        msgJson.type = LiveAction.ACTION_BULLET
                        msgJson.msg = resources.getString(R.string.Welcome)
                        var member: MemberJson? = next?.member
                        // The returned member gets group_role 1 when isFangzhu is true, 2 when
                        // isAdmin is true and 0 otherwise. Only then is the local row added
                        // through addMsg.
                        member?.group_role = if (RoomInstance.getInstance().isFangzhu()) 1 else if (RoomInstance.getInstance().isAdmin()) 2 else 0
                        msgJson.member = next?.member
                        msgJson.at_member = item?.member
                        addMsg(msgJson)
                    }, { error -> ToastUtil.showLENGTH_SHORT(error.message) })
                }
            }
        }

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            // Emoji types show only the animated image loaded from url and hide the text bubble;
            // all other types show the text bubble.
            if (msgJson.type == LiveAction.ACTION_EMOJI || msgJson.type == LiveAction.ACTION_BULLET_THANK_EMOJI) {
                emoji_view.visibility = View.VISIBLE
                fl_msg.visibility = View.GONE
                GlideLoader.loadWebP(emoji_view, msgJson.url)
            } else {
                emoji_view.visibility = View.GONE
                fl_msg.visibility = View.VISIBLE
                live_msg_view.setData(msgJson)
            }

            var member: MemberJson? = msgJson.member
            if (msgJson.type == LiveAction.ACTION_GIFT_BULLET) {
                member = msgJson.giftMsgJson?.member
            }
            // The room's bubble takes precedence, and the member's dmk_bubble is used only when
            // the room has none.
            var bubble = RoomInstance.getInstance().roomDetailJson?.bubble
            if (bubble == null) {
                bubble = member?.live_privilege?.dmk_bubble
            }

            // Without a bubble, or without back_andr, the row uses the default background, no
            // corner images and no corner padding.
            if (bubble == null || bubble.back_andr.isNullOrEmpty()) {
                win_left_up.visibility = View.GONE
                win_right_up.visibility = View.GONE
                win_right_down.visibility = View.GONE
                win_left_down.visibility = View.GONE
                iv_live_bullet.setPaddingRelative(0, 0, 0, 0)
                live_msg_view.setPaddingRelative(live_msg_view.paddingStart,
                    0,
                    live_msg_view.paddingEnd,
                    0)
                iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
            } else {
                // A drawable that is not ready falls back to the default background, and onFinish
                // redraws the row once the download completes.
                val bp = DanmakuBitmapManager.getInstance()
                    .getOrDownloadNineDrawable(context, bubble.back_andr, null)
                if (bp != null) {
                    iv_live_bullet.setImageDrawable(bp)
                } else {
                    iv_live_bullet.setImageResource(R.drawable.bg_live_bullet)
                }
                // Example: a bubble with only left_up gives 4dp of top padding and 0 at the
                // bottom. The padding is applied to both the background and the text.
                val iconTopPad =
                    if (!bubble.left_up.isNullOrEmpty() || !bubble.right_up.isNullOrEmpty()) dp4 else 0
                val iconBottomPad =
                    if (!bubble.left_down.isNullOrEmpty() || !bubble.right_down.isNullOrEmpty()) dp4 else 0
                iv_live_bullet.setPaddingRelative(0, iconTopPad, 0, iconBottomPad)
                live_msg_view.setPaddingRelative(live_msg_view.paddingStart,
                    iconTopPad,
                    live_msg_view.paddingEnd,
                    iconBottomPad)
                // Under RTL the corner images are mirrored, unless the bubble sets not_turn_over
                // to true.
                if (bubble.not_turn_over != true && Language2Util.isRtl()) {
                    win_left_up.rotationY = 180f
                    win_right_up.rotationY = 180f
                    win_right_down.rotationY = 180f
                    win_left_down.rotationY = 180f
                }
                if (!bubble.left_up.isNullOrEmpty()) {
                    win_left_up.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_left_up, bubble.left_up)
                } else {
                    win_left_up.visibility = View.GONE
                }
                if (!bubble.left_down.isNullOrEmpty()) {
                    win_left_down.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_left_down, bubble.left_down)
                } else {
                    win_left_down.visibility = View.GONE
                }
                if (!bubble.right_up.isNullOrEmpty()) {
                    win_right_up.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_right_up, bubble.right_up)
                } else {
                    win_right_up.visibility = View.GONE
                }
                if (!bubble.right_down.isNullOrEmpty()) {
                    win_right_down.visibility = View.VISIBLE
                    GlideLoader.loadWebP(win_right_down, bubble.right_down)
                } else {
                    win_right_down.visibility = View.GONE
                }
            }
            // The say-hi button is shown only for messages whose extra is 1001 and hidden for all
            // others.
            tv_say_hi?.visibility = if (msgJson.extra == 1001) View.VISIBLE else View.GONE
        }
    }

    /**
     * Tapping the welcome button calls welcomeOnlookersMsg for the row's member in the current
     * room. It needs a bound message and isFastClick returning true, and the request is tied to
     * the context's lifecycle.
     */
    inner class BroadcastInRoomHolder(view: View) :
        RecyclerView.ViewHolder(view),
        View.OnClickListener {
        val live_msg_view = view.findViewById<LiveMsgView>(R.id.live_msg_view)
        val tv_bullet_welcome = view.findViewById<View>(R.id.tv_bullet_welcome)
        var msgJson: MsgJson? = null

        init {
            tv_bullet_welcome.setOnClickListener(this)
        }

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
        }

        override fun onClick(v: View?) {
            if (msgJson == null) {
                return
            }
            if (FastClickUtils.isFastClick()) {
                if (v == tv_bullet_welcome) {
                    val observable =
                        roomApi.welcomeOnlookersMsg(RoomInstance.getInstance().roomId,
                            msgJson?.member?.id).mainThread()
                            .compose(RxLifecycleUtil.bindUntilEvent<Any>(context) as Observable.Transformer<Any, Any>)
                    observable.progressSubscribe({ }, context)
                }
            }
        }

    }

    inner class VideoGiftHolder(view: View) : BulletBaseViewHolder(view) {
        var iv_live_bullet_gift_icon = view.findViewById<ImageView>(R.id.iv_live_bullet_gift_icon)
        var tv_live_bullet_gift_txt = view.findViewById<TextView>(R.id.tv_live_bullet_gift_txt)
        var tv_live_bullet_gift_num = view.findViewById<TextView>(R.id.tv_live_bullet_gift_num)
        var msgJson: MsgJson? = null

        override fun bind(msgJson: MsgJson) {
            super.bind(msgJson)
            this.msgJson = msgJson
            val giftMsgJson = msgJson.goodsInfoMsgJson
            // The label reads gift_send followed by the goods name. A missing count is shown as 1.
            tv_live_bullet_gift_txt.text = resources.getString(R.string.gift_send) + " " +
                    (giftMsgJson?.goods?.name ?: "")
            val giftUrl = giftMsgJson?.goods?.thumb_url
            GlideLoader.loadWebP(iv_live_bullet_gift_icon, giftUrl)
            if (Language2Util.isRtl()) {
                val giftCount = giftMsgJson?.cnt ?: 1
                // The leading U+202A mark makes "N x" read left to right inside RTL text.
                tv_live_bullet_gift_num.text = "\u202A ${giftCount} x"
            } else {
                tv_live_bullet_gift_num.text = "x ${giftMsgJson?.cnt ?: 1}  "
            }
        }
    }

    /**
     * 系统消息
     * Row for notify-style messages, showing an avatar next to the text.
     */
    inner class NotifyHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The adapter sets tv_notify directly in onBindViewHolder; avatar_view is not set there.
         */
        val avatar_view: LiveAvatarView = view.findViewById(R.id.avatar_view)
        val tv_notify: TextView = view.findViewById(R.id.tv_notify)
    }

    inner class AutoMsgHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_auto_msg: TextView

        init {
            // The adapter sets this text directly from msg_map, with msg as the fallback.
            tv_auto_msg = view.findViewById(R.id.tv_auto_msg)
        }
    }

    /**
     * 进入房间提示
     * Shared row for join, follow, gift, turntable and PK style messages, drawn by LiveMsgView.
     */
    inner class RoomInHolder(view: View) : RecyclerView.ViewHolder(view) {
        var msgJson: MsgJson? = null
        val live_msg_view: LiveMsgView = view.findViewById(R.id.live_msg_view)

        fun bind(msgJson: MsgJson) {
            this.msgJson = msgJson
            live_msg_view.setData(msgJson)
        }
    }

    //主播关注
    inner class FollowHostHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The adapter fills the avatar and text and sets the click in onBindViewHolder. The click
         * follows the member with the "damaku" source.
         */
        val iv_host_avatar: LiveAvatarView
        val tv_follow_msg: TextView

        init {
            iv_host_avatar = view.findViewById(R.id.iv_host_avatar)
            tv_follow_msg = view.findViewById(R.id.tv_follow_msg)
        }
    }

    inner class BulletAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Defaults to true; setNeedGroup changes it, and BulletBaseViewHolder reads it on each
         * bind.
         */
        var needGroup: Boolean = true

        // Picks the item layout and holder for each message type; unknown types fall back to the plain bullet item.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            // The chain is tested in order. Every type not listed falls through to the plain
            // bullet layout with BulletViewHolder, and ACTION_ROCKET_BULLET reuses the
            // RoomInHolder layout of the branch above it.
            if (viewType == LiveAction.ACTION_ROOM_IN) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in_join, parent, false)
                holder = RoomJoinHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET_LINK) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_link, parent, false)
                holder = LinkHolder(view)
            } else if (viewType == LiveAction.ACTION_PK_STOP) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_pk_result, parent, false)
                holder = PkResultHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BOX_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift, parent, false)
                holder = GiftBoxHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_badge_first, parent, false)
                holder = GiftFirstBadgeHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BADGE_OPEN_MESSAGE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_badge, parent, false)
                // Badge-open messages reuse GiftBoxHolder, but with their own layout.
                holder = GiftBoxHolder(view)
            } else if (viewType == LiveAction.ACTION_FOLLOW
                || viewType == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS
                || viewType == LiveAction.ACTION_BULLET_NEW_GIFT
                || viewType == LiveAction.ACTION_TURNTABLE_PUSH
                || viewType == LiveAction.ACTION_JOIN_SUCCESS
                || viewType == LiveAction.ACTION_PK_BOMB
                || viewType == LiveAction.ACTION_PK_DRINKS
                || viewType == LiveAction.ACTION_PK_FIRST_BLOOD
                || viewType == LiveAction.ACTION_PK_MEDICALBOX_RES
            ) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in, parent, false)
                holder = RoomInHolder(view)
            } else if (viewType == LiveAction.ACTION_ROCKET_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_in, parent, false)
                holder = RoomInHolder(view)
            } else if (viewType == LiveAction.ACTION_RED_PACKET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_double_jump, parent, false)
                holder = RedPacketHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_REMAIN) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_double_jump, parent, false)
                holder = FreeGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_EFFECT_SWITCH || viewType == LiveAction.ACTION_CLEAR_BULLET || viewType == LiveAction.ACTION_SYSTEM_MSG || viewType == LiveAction.ACTION_ROOM_INIT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_notify, parent, false)
                holder = NotifyHolder(view)
            } else if (viewType == LiveAction.ACTION_AUTO_SYS_MSG) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_auto_sys, parent, false)
                holder = AutoMsgHolder(view)
            } else if (viewType == LiveAction.关注消息) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_follow_host, parent, false)
                holder = FollowHostHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET_WELCOME_INVITE || viewType == LiveAction.ACTION_BULLET_WELCOME) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_welcome, parent, false)
                holder = WelcomeHolder(view)
            } else if (viewType == LiveAction.ACTION_GRAB_CHANGE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_grab_song, parent, false)
                holder = GrabChangeHolder(view)
            } else if (viewType == LiveAction.ACTION_FOLLOWED) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_followed, parent, false)
                holder = FollowedHolder(view)
            } else if (viewType == LiveAction.ACTION_ACTIVITY) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_activity, parent, false)
                holder = ActivityHolder(view)
            } else if (viewType == LiveAction.ACTION_BULLET || viewType == LiveAction.ACTION_EMOJI || viewType == LiveAction.ACTION_BULLET_THANK_EMOJI || viewType == LiveAction.ACTION_BULLET_WELCOM_NEW || viewType == LiveAction.ACTION_FOLLOW_IN_ROOM) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item, parent, false)
                holder = BulletViewHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift, parent, false)
                holder = RoomGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_GIFT_RECV) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_return_gift, parent, false)
                holder = RoomReturnGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_GAME_TOUZI) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_touzi, parent, false)
                holder = BulletTouziViewHolder(view)
            } else if (viewType == LiveAction.ACTION_IMG_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_img, parent, false)
                holder = BulletImgViewHolder(view)
            } else if (viewType == LiveAction.ACTION_GAME_SHUZI) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_number, parent, false)
                holder = BulleNumberViewHolder(view)
            } else if (viewType == LiveAction.ACTION_BOX_BULLET) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_box, parent, false)
                holder = RoomBoxHolder(view)
            } else if (viewType == LiveAction.SHARE_ROOM_GROUP) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_share_room_to_group, parent, false)
                holder = ShareRoomToGroup(view)
            } else if (viewType == LiveAction.ACIONT_PROFILE_GUIDE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_profile_guide, parent, false)
                holder = ProfileGuideHolder(view)
            } else if (viewType == LiveAction.ACIONT_BROADCAST_BUBBLE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_broadcast_bubble, parent, false)
                holder = BroadCastBubbleHolder(view)
            } else if (viewType == LiveAction.BLIND_CARD_GIFT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_blind_card, parent, false)
                holder = BlindCardBubbleHolder(view)
            } else if (viewType == LiveAction.ACTION_HOME_MODE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_mode, parent, false)
                holder = RoomModeHolder(view)
            } else if (viewType == LiveAction.ACTION_PK_ROOM_RESULT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_pk_room_result, parent, false)
                holder = PKRoomResultHolder(view)
            } else if (viewType == LiveAction.ACTION_INVITE_SUCCESSED) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_pk_frist_send_gift, parent, false)
                holder = PKFristSendGiftHolder(view)
            } else if (viewType == LiveAction.EQUITY_GIFT_SHEET_SHOW) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_equity_gift_box, parent, false)
                holder = EquityGiftBoxHolder(view)
            } else if (viewType == LiveAction.ACTION_BROAD_CAST_IN_ROOM) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_broadcast_in_room, parent, false)
                holder = BroadcastInRoomHolder(view)
            } else if (viewType == LiveAction.ACTION_VIDEO_GIFT) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_room_gift_video, parent, false)
                holder = VideoGiftHolder(view)
            } else if (viewType == LiveAction.ACTION_GET_ARI_SHARE) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_get_ari_share, parent, false)
                holder = GetAriShareHolder(view)
            } else if (viewType == LiveAction.ACTION_ARI_SHARE_BROADCAST) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_ari_share_broadcast, parent, false)
                holder = AriShareBroadcastHolder(view)
            } else if (viewType == LiveAction.ACTION_ARI_GUIDE_MES) {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item_ari_guide, parent, false)
                holder = AriGuideHolder(view)
            } else {
                val view: View = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_live_bullet_item, parent, false)
                holder = BulletViewHolder(view)
            }
            return holder
        }

        override fun getItemCount(): Int {
            // The count always matches msgList, which is why every change to that list is followed
            // by a notify call.
            return msgList.size
        }


        override fun getItemViewType(position: Int): Int {
            // The message type itself is the view type, so a holder is only reused for rows of a
            // type that maps to the same branch of onCreateViewHolder.
            return msgList[position].type
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Because bind is open, this first branch also serves RoomGiftHolder, GiftBoxHolder,
            // GiftFirstBadgeHolder and AriShareBroadcastHolder through their overrides. The dice,
            // image and number holders extend BulletBaseViewHolder instead and need their own
            // branches.
            if (holder is BulletViewHolder) {
                holder.bind(msgList[position])
            } else if (holder is BulletTouziViewHolder) {
                holder.bind(msgList[position])
            } else if (holder is BulletImgViewHolder) {
                holder.bind(msgList[position])
            } else if (holder is BulleNumberViewHolder) {
                holder.bind(msgList[position])
            } else if (holder is NotifyHolder) {
                // Notify and auto-message rows have no bind method; their text is set here from
                // msg_map, with msg as the fallback.
                holder.tv_notify.text = (Language2Util.getStrByLanguage(msgList[position].msg_map, msgList[position].msg))
            } else if (holder is AutoMsgHolder) {
                holder.tv_auto_msg.text = (Language2Util.getStrByLanguage(msgList[position].msg_map, msgList[position].msg))
            } else if (holder is RoomInHolder) {
                holder.bind(msgList[position])
            } else if (holder is RedPacketHolder) {
                holder.bind(msgList[position])
            } else if (holder is FreeGiftHolder) {
                holder.bind(msgList[position])
            } else if (holder is RoomGiftHolder) {
                holder.bind(msgList[position])
            } else if (holder is AriShareBroadcastHolder) {
                holder.bind(msgList[position])
            } else if (holder is AriGuideHolder) {
                holder.bind(msgList[position])
            } else if (holder is RoomReturnGiftHolder) {
                holder.bind(msgList[position])
            } else if (holder is RoomJoinHolder) {
                holder.bind(msgList[position])
            } else if (holder is LinkHolder) {
                holder.bind(msgList[position])
            } else if (holder is PkResultHolder) {
                holder.bind(msgList[position])
            } else if (holder is GiftBoxHolder) {
                holder.bind(msgList[position])
            } else if (holder is ActivityHolder) {
                holder.bind(msgList[position])
            } else if (holder is FollowHostHolder) {
                val json = msgList[position]
                holder.iv_host_avatar.setAvatar(json.member)
                holder.tv_follow_msg.text = (Language2Util.getStrByLanguage(json.msg_map, json.msg))
                // The click listener is replaced on every bind so that it captures the current
                // row's json instead of a recycled one.
                holder.itemView.setOnClickListener {
                    val l = json.member?.id
                    if (l != null) {
                        RoomHeartManager.getInstance().clickFollow(l, true, "damaku")
                    }
                }
            } else if (holder is WelcomeHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is GrabChangeHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is FollowedHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is RoomBoxHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is ShareRoomToGroup) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is ProfileGuideHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is GetAriShareHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is BroadCastBubbleHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is PKRoomResultHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is PKFristSendGiftHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is EquityGiftBoxHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is BroadcastInRoomHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is RoomModeHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is BlindCardBubbleHolder) {
                val json = msgList[position]
                holder.bind(json)
            } else if (holder is VideoGiftHolder) {
                val json = msgList[position]
                holder.bind(json)
            }
        }

        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // Only RoomGiftHolder needs the detach hook, because it resets the quick-send state
            // kept in MsgJson.extra.
            if (holder is RoomGiftHolder) {
                holder.onViewDetachedFromWindow()
            }
        }
    }

    inner class BulletItemDecoration : RecyclerView.ItemDecoration() {
        private var topGradientHeight = UIUtils.dpToPxF(20F)
        val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        /**
         * The gradient runs from fully transparent at the top to opaque black at 20dp and is
         * clamped below that.
         */
        val linearGradient = LinearGradient(0f, 0f, 0f, topGradientHeight, intArrayOf(0x00000000, -0x1000000), null, Shader.TileMode.CLAMP)
        private var layerId = 0
        val paint = Paint()
        var recycleViewFirstDraw = true
        /**
         * Draws after the children. DST_IN keeps the list pixels already drawn, scaled by the
         * gradient's alpha, so the top 20dp fades from invisible to full. restoreToCount then
         * merges the layer saved in onDraw back onto the canvas.
         */
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDrawOver(canvas, parent, state)
            // 设置渐变色
            paint.xfermode = mXfermode
            paint.shader = linearGradient
            // 绘制顶部边缘的渐隐区域
            canvas.drawRect(0f, 0f, parent.right.toFloat(), topGradientHeight, paint)
            paint.xfermode = null
            //还原画布
            canvas.restoreToCount(layerId);
            // After the very first draw, the list is invalidated once more, and only that one
            // time.
            if (recycleViewFirstDraw) {
                recycleViewFirstDraw = false
                parent.postInvalidate()
            }
        }

        /**
         * Saves an offscreen layer covering the whole list before the children draw, so the fade
         * in onDrawOver only affects list content. API 21 and later use the two-argument
         * saveLayer; older versions pass ALL_SAVE_FLAG.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val rect = RectF(0f, 0f, parent.width.toFloat(), parent.height.toFloat())
            layerId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) c.saveLayer(rect, paint) else c.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG)
        }
    }

    inner class MySmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Using the linear scrolling time for the deceleration phase makes the scroll keep a
         * constant speed right up to its target.
         */
        override fun calculateTimeForDeceleration(dx: Int): Int {
            return calculateTimeForScrolling(dx)
        }
    }
}
