/*
 * Turns one live-room message into styled, tappable text inside a single text view. setData stores
 * the MsgJson, rewrites member names so each starts with exactly one direction-embedding
 * character, and clears any earlier click listener. It then picks a private builder by
 * msgJson.type. Each builder puts the text together, finds character offsets by re-measuring
 * prefixes or suffixes of that same text, and attaches spans: NickSpan for user names, ColorSpan
 * and AllRoomSpan for counts and room-wide targets, and UrlImageSpan icons laid over single "#" or
 * "*" placeholder characters. The click spans and the long-press menu read the stored msgJson when
 * they fire, so setData must run before any tap.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import com.global.base.HiyaBase
import com.global.base.ext.getMaxLenString
import com.global.base.ext.thanZero
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.MsgJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.TBUtils
import com.global.base.utils.UIUtils
import com.global.live.room.R
import com.global.live.room.utils.GiftUtils
import com.global.live.room.utils.LiveAction
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.event.ClickUserEvent
import com.global.live.ui.live.event.ClickUserGiftEvent
import com.global.live.ui.live.sheet.HabiOnlineSheet
import com.global.live.utils.ReportUtils
import com.global.live.widget.common.ImageTextSpan
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.common.UrlSpanTextView
import org.greenrobot.eventbus.EventBus

/**
 * Unicode left-to-right embedding character. setData puts it at the start of member names in
 * left-to-right layouts so that mixed-script names display in a stable order.
 */
private const val DIR_FLAG_LTR_START = "\u202a"
/**
 * Unicode right-to-left embedding character. It is used the same way as the left-to-right one, but
 * in right-to-left layouts and in setBulletBoxGift.
 */
private const val DIR_FLAG_RTL_START = "\u202b"
/**
 * Shared span flag. An inclusive-inclusive span grows to cover text inserted at either of its
 * edges, and this matters in the builders that keep appending to a SpannableStringBuilder after
 * setting spans.
 */
private const val spanFlag = Spannable.SPAN_INCLUSIVE_INCLUSIVE

/**
 * One view shows one message. Bind it with setData, and bind it again to show a different message.
 */
class LiveMsgView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
):UrlSpanTextView(context, attrs){

    /**
     * Horizontal budget is the screen width minus 186dp. It is declared above init, and Kotlin
     * runs initializers in textual order, so it already holds a value when init copies it into
     * maxWidth. Changing max afterwards does not change maxWidth.
     */
    var max = UIUtils.getScreenWidth() - UIUtils.dpToPx(186f)

    init {
        maxWidth = max
        // Without a link movement method the ClickableSpan subclasses below would draw but never
        // get taps, so nick, room-wide and lucky-count clicks depend on this line.
        movementMethod = LinkMovementMethod()
        // Reads the lateinit msgJson, so a long press before the first setData would throw. Only
        // plain chat bullets open the menu.
        setOnLongClickListener {
            if(LiveAction.ACTION_BULLET == msgJson.type){
                // The themed wrapper gives the popup its menu style, and passing this anchors the
                // popup to the message view.
                val pop = PopupMenu(
                    ContextThemeWrapper(
                        context,
                        R.style.ZuiyouTheme_PopupMenu
                    ), this
                )
                // Item ids 1 and 2 are the keys that the when block in the click listener matches
                // on.
                val m = pop.menu
                m.add(0, 1, 0, resources.getString(R.string.copy))
                // Report appears only when the sender is not the current user, so a user cannot
                // report their own bullet.
                if(!(HiyaBase.isSelf(msgJson.member?.id )) ){
                    m.add(0, 2, 0, resources.getString(R.string.Report))
                }
                pop.setOnMenuItemClickListener { menuItem ->
                    when (menuItem.itemId) {
                        1 -> {
                            // Copies the text localized from msg_map, falling back to msg, which
                            // is the same string setBullet shows.
                            TBUtils.copyTxt(
                                Language2Util.getStrByLanguage(
                                    msgJson.msg_map,
                                    msgJson.msg
                                )
                            )
                        }
                        2 ->{
                            // The report carries the category "danmaku", the sender id, the
                            // current room id from RoomInstance and the localized message text.
                            ReportUtils.report(context,"danmaku",msgJson.member?.id, RoomInstance.getInstance().roomId
                                , Language2Util.getStrByLanguage(
                                    msgJson.msg_map, msgJson.msg)
                            )
                        }
                    }
                    // Returning true tells PopupMenu that the selection was handled.
                    true
                }
                pop.show()
            }
            // The long press is consumed for every message type, even when no menu opens.
            true
        }
    }

    /**
     * Sixteen dp in pixels, computed on first use. setRoomIn uses it as the height of the
     * aristocracy badge and as the base for its width.
     */
    val dp16 by lazy {
        UIUtils.dpToPx(16f)
    }

    /**
     * Set only by setData. NickSpan, ColorSpan, AllRoomSpan and the long-press handler read it
     * when they fire, so they always see the latest bound message.
     */
    private lateinit var msgJson: MsgJson
    /**
     * Binding entry point. The member objects inside the passed MsgJson are edited in place,
     * because this.msgJson and the parameter are the same reference.
     */
    fun setData(msgJson: MsgJson) {
        this.msgJson = msgJson
        // Adds no extra spacing and sets a 1.03 line-height multiplier.
        setLineSpacing(0f, 1.03f)
        // Removes any direction marks first, so binding the same MsgJson twice does not stack a
        // second prefix on a name.
        this.msgJson.member?.name = msgJson.member?.name?.replace(DIR_FLAG_RTL_START, "")
        this.msgJson.member?.name = msgJson.member?.name?.replace(DIR_FLAG_LTR_START, "")
        // Recipient names get the same stripping.
        this.msgJson.to_member?.name = msgJson.to_member?.name?.replace(DIR_FLAG_RTL_START, "")
        this.msgJson.to_member?.name = msgJson.to_member?.name?.replace(DIR_FLAG_LTR_START, "")
        // Followed-member names are stripped here and prefixed further down, after to_members.
        this.msgJson.follow_member?.name = msgJson.follow_member?.name?.replace(DIR_FLAG_RTL_START, "")
        this.msgJson.follow_member?.name = msgJson.follow_member?.name?.replace(DIR_FLAG_LTR_START, "")
        // Picks the prefix from the app language direction. Every name prefixed here is one
        // character longer than it was, and the offset math in the builders stays correct only
        // because it measures these same prefixed strings.
        val flag_name = if (Language2Util.isRtl()) {
            DIR_FLAG_RTL_START
        } else {
            DIR_FLAG_LTR_START
        }
        // The safe-call assignment is skipped entirely when member is null.
        this.msgJson.member?.name = flag_name + this.msgJson.member?.name
        this.msgJson.to_member?.name = flag_name + this.msgJson.to_member?.name
        // Only the first gift recipient is normalized. That is the one that setGiftBox,
        // setGiftBadge, setGiftBadgeFirst and setGiftBulletMsg display.
        msgJson.giftMsgJson?.to_members?.apply {
            if (isNotEmpty()) {
                val to_members = this.first()
                // Strips and then re-prefixes in one step, the same as the names above.
                to_members.name = to_members.name?.replace(DIR_FLAG_RTL_START, "")?.replace(DIR_FLAG_LTR_START, "")
                to_members.name = flag_name + to_members.name
            }
        }
        this.msgJson.follow_member?.name = flag_name + this.msgJson.follow_member?.name
        // Only setGiftRemain and setGiftBulletMsg install a whole-view click listener. Clearing it
        // here keeps a listener from an earlier bind off a message of another type.
        setOnClickListener(null)
        // The first matching branch wins. Types not listed fall to the else branch, which shows
        // white localized text with no spans.
        when {
            msgJson.type == LiveAction.ACTION_FOLLOW -> {
                setFolllow(msgJson)
            }
            msgJson.type == LiveAction.ACTION_ROOM_IN -> {
                setRoomIn(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BULLET -> {
                setBullet(msgJson)
            }
            // Forbid notices, mic-success notices and gift bullets all share the gift layout.
            msgJson.type == LiveAction.ACTION_FORBID || msgJson.type == LiveAction.ACTION_MIC_SUCCESS || msgJson.type == LiveAction.ACTION_GIFT_BULLET ->{
                setGiftBulletMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_TURNTABLE_PUSH ->{
                setPushBulletMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BULLET_NEW_GIFT ->{
                setBulletNewGift(msgJson)
            }
            // Both welcome variants go to one builder, which checks the type again.
            msgJson.type == LiveAction.ACTION_BULLET_WELCOME_INVITE || msgJson.type == LiveAction.ACTION_BULLET_WELCOME ->{
                setWelcomeMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BULLET_WELCOM_NEW ->{
                setWelcomeNewMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_JOIN_SUCCESS ->{
                setJionGroup(msgJson)
            }
            msgJson.type == LiveAction.ACTION_FOLLOWED ->{
                setFollowedMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BULLET_FOLLOW_SUCCESS ->{
                setFollowedSuccessMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_RED_PACKET ->{
                setRedPacket(msgJson)
            }
            msgJson.type == LiveAction.ACTION_GIFT_REMAIN ->{
                setGiftRemain(msgJson)
            }
            msgJson.type == LiveAction.ACTION_GIFT_RECV ->{
                setGiftRecvBulletMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BOX_BULLET ->{
                setBulletBoxGift(msgJson)
            }
            msgJson.type == LiveAction.ACTION_FOLLOW_IN_ROOM ->{
                setFollowEnterTheRoom(msgJson)
            }
            msgJson.type == LiveAction.ACTION_ROCKET_BULLET ->{
                setRocketBulletMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_GIFT_BOX_BULLET ->{
                setGiftBox(msgJson)
            }
            msgJson.type == LiveAction.ACTION_GIFT_BADGE_FIRST_MESSAGE ->{
                setGiftBadgeFirst(msgJson)
            }
            msgJson.type == LiveAction.ACTION_GIFT_BADGE_OPEN_MESSAGE ->{
                setGiftBadge(msgJson)
            }
            msgJson.type == LiveAction.ACTION_PK_BOMB ->{
                setPkBomb(msgJson)
            }
            msgJson.type == LiveAction.ACTION_PK_DRINKS ->{
                setPkDrinks(msgJson)
            }
            msgJson.type == LiveAction.ACTION_PK_FIRST_BLOOD ->{
                setPkFirstBlood(msgJson)
            }
            msgJson.type == LiveAction.ACTION_PK_MEDICALBOX_RES ->{
                setMedicalBox(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BULLET_LINK ->{
                setLinkMsg(msgJson)
            }
            msgJson.type == LiveAction.ACTION_BROAD_CAST_IN_ROOM ->{
                setBroadcastInRoom(msgJson)
            }
            else -> {
                // Fallback for unknown types: white plain text from msg_map, or from msg.
                setTextColor(Color.WHITE)
                text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
            }
        }


    }

    /**
     * The content already contains the first-blood user's name. That name is found by search and
     * made a white NickSpan on a dimmed white background text.
     */
    private fun setPkFirstBlood(msgJson: MsgJson) {
        val content = Language2Util.getStrByLanguage(msgJson.pkFristBloodJson?.content)
        val strColor = resources.getColor(R.color.live_white_70)
        val msg = SpannableString(content)
        var start: Int? = null
        var end: Int? = null
            msgJson.pkFristBloodJson?.first_user?.let { user ->
                start = user.name?.let { content?.indexOf(it) }
                end = start?.plus(user.name?.length ?: 0)
                var spColor = resources.getColor(R.color.live_white)
                val nickSpan = NickSpan(spColor, user.mid?:0L)
                // Spans only when the name was found. The ?: 0 fallbacks below are never used once
                // this guard passes.
                if (start != null && start!! >= 0 && end != null) {
                    msg.setSpan(nickSpan, start ?: 0, end ?: 0,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // Text and color are set inside the let block.
                setTextColor(strColor)
                text = msg
            }
    }


    /**
     * Example: if You_have is "You have" and Free_gift is "free gift", msg is "You have free gift
     * " (19 characters). colorStart is 9 and colorEnd is 18, so the colored span covers "free
     * gift" but not the trailing space.
     */
    private fun setGiftRemain(msgJson: MsgJson) {
        val msg = "${resources.getString(R.string.You_have)} ${resources.getString(R.string.Free_gift)} "
        val spannableContent: SpannableString = SpannableString(msg)
        var name = "${resources.getString(R.string.You_have)} "
        val colorStart:Int = name.length
        val colorEnd:Int = "${resources.getString(R.string.You_have)} ${resources.getString(R.string.Free_gift)}".length
        // ColorSpan's own tap acts only when the message's giftMsgJson is marked lucky. Otherwise
        // it only colors the text.
        spannableContent.setSpan(
                ColorSpan(resources.getColor(R.color.CC_19)),
                colorStart, colorEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        setTextColor(resources.getColor(R.color.live_white))
        text = spannableContent
        // A tap anywhere on the line posts a gift click for the room host, with id 0 when there is
        // no host, tagged "live_danmaku_remind_new".
        setOnClickListener {
            EventBus.getDefault().post(ClickUserGiftEvent(RoomInstance.getInstance().host?.member?.id?:0L,"live_danmaku_remind_new"))
        }
    }

    /**
     * Layout is "name phrase number # ", with a gold coin image drawn over the "#".
     */
    private fun setRedPacket(msgJson: MsgJson) {
        val str = "${msgJson.member?.name} ${resources.getString(R.string.send_a_lucky_bag)} ${msgJson.number} # "
        val spannableContent: SpannableString = SpannableString(str)
        val strColor = resources.getColor(R.color.CC_19)
        val spColor = resources.getColor(R.color.CC_4)

        // Example: name length 3 (the direction character plus two letters), phrase "sent" and
        // number 5 give "xBo sent 5 # ", where x is the direction character. imgIndexStart is 11
        // and strStart is 12, so the image covers exactly the "#".
        val imgIndexStart =
            "${msgJson.member?.name} ${resources.getString(R.string.send_a_lucky_bag)} ${msgJson.number} ".length
        val strStart = "${msgJson.member?.name} ${resources.getString(R.string.send_a_lucky_bag)} ${msgJson.number} #".length
        var urlImageSpan = UrlImageSpan("res:///" + R.drawable.ic_gold, 480, R.drawable.ic_live_gift_placeholder)
            .scaleMode(11)
            .fontMetricScaleMode(21)
            .scaleImg(0.9f)

        spannableContent.setSpan(urlImageSpan, imgIndexStart,
            strStart,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        // The name span runs from 0 to the name length, so it includes the direction character at
        // index 0.
        var end = msgJson.member?.name.toString().length
        spannableContent.setSpan(ColorSpan(spColor),0,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        setTextColor(strColor)
        text = spannableContent
    }

    /**
     * Layout is "Congratulations_You name are_following_each", with only the name clickable.
     */
    private fun setFollowedSuccessMsg(msgJson: MsgJson) {
        var sb = StringBuilder()
                .append(resources.getString(R.string.Congratulations_You))
                .append(" ").append(msgJson.member?.name)
                .append(" ")
                .append(resources.getString(R.string.are_following_each))
        // The + 1 skips the space after the greeting. Example: a greeting of 3 characters makes
        // the name start at index 4.
        val nameStart = resources.getString(R.string.Congratulations_You).length + 1
        val nameEnd = StringBuilder()
                .append(resources.getString(R.string.Congratulations_You))
                .append(" ").append(msgJson.member?.name)
                .toString().length
        val msg = SpannableString(sb.toString())
        val strColor = resources.getColor(R.color.live_white)
        val spColor = resources.getColor(R.color.CT_live_5)
        msg.apply {
            setSpan(NickSpan(spColor, msgJson.member?.id ?: 0L), nameStart, nameEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            // SpannableString has no setTextColor, so inside apply this call resolves to the
            // view's own method.
            setTextColor(strColor)
        }
        text = msg
    }

    /**
     * Plain text with no spans and no color change of its own.
     */
    private fun setFollowedMsg(msgJson: MsgJson) {
        text = StringBuilder()
            .append(msgJson.member?.name)
            .append(" ")
            .append(resources.getString(R.string.has_followed_you))
            .toString()
    }

    private fun setWelcomeNewMsg(msgJson: MsgJson) {
        val content = StringBuilder().append("@")
                .append(msgJson.to_member?.name)
                .append(" ")
                .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
                .toString()
        val msg = SpannableString(content)
        val strColor = resources.getColor(R.color.live_white)
        val spColor = resources.getColor(R.color.CT_live_5)
        msg.apply {
            setSpan(
                NickSpan(spColor, msgJson.to_member?.id ?: 0L),
                0,
                StringBuilder().append("@").append(msgJson.to_member?.name).toString().length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            setTextColor(strColor)
        }
        text = msg
    }

    /**
     * Shown as plain white text. No link span is attached here.
     */
    private fun setLinkMsg(msgJson: MsgJson) {
        val content = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg).toString()
        text = content
        setTextColor(resources.getColor(R.color.live_white))
    }

    /**
     * Layout is "[icons] name message". Each enabled icon adds a "# " placeholder to the front,
     * and image spans later cover the "#" characters.
     */
    private fun setRoomIn(msgJson: MsgJson) {
        var content = StringBuilder().append(msgJson.member?.name)
                .append(" ")
                .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
                .toString()
        // Forces right-to-left direction in right-to-left languages.
        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val strColor = resources.getColor(R.color.live_white)
        var imageTextSpan: ImageTextSpan? = null
        val iconUrl = msgJson.member?.aristocracy?.badge_icon
        // Aristocracy badge, used only when the member has a badge icon URL.
        if (!iconUrl.isNullOrEmpty()) {
            content = "# $content"
            val iconRatio = msgJson.member?.aristocracy?.hw_ratio ?: 0f
            imageTextSpan = UrlImageSpan(
                msgJson.member?.aristocracy?.badge_icon,
                480,
                R.drawable.ic_live_gift_placeholder
            )
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            // Width is hw_ratio times 16dp, and a ratio of 0 or below falls back to a square.
            // Example: ratio 2.5 gives a 40dp by 16dp badge.
            val width = (if (iconRatio <= 0) 1f else iconRatio) * dp16
            val height = dp16
            imageTextSpan.imgSize(width.toInt(), height)
        }
        //新用户标签
        var imageNew: ImageTextSpan? = null
        // New-user badge at a fixed 28dp by 14dp.
        if (msgJson.member?.is_new_user == true) {
            content = "# $content"
            imageNew = UrlImageSpan(
                "res:///" + R.drawable.ic_bullet_new,
                480,
                R.drawable.ic_bullet_new
            )
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            imageNew.imgSize(
                UIUtils.dpToPx(28f), UIUtils.dpToPx(14f)
            )
        }

        //勋章
        var imageMedal: ImageTextSpan? = null
        // Only the first entry of sp_medal_list is considered.
        var liveMedalJson: LiveMedalJson? =
            msgJson.member?.live_privilege?.sp_medal_list?.getOrNull(0)
        var canVisible = false
        // A medal with no visible_ctls is never shown.
        if (liveMedalJson != null && !liveMedalJson.visible_ctls.isNullOrEmpty()) {
            val visible_ctls = liveMedalJson.visible_ctls!!
            // Control 0 shows the medal to everyone.
            if (visible_ctls.contains(0)) {
                canVisible = true
            } else if (HiyaBase.getLiveConfig?.invoke()?.is_union == 1 && visible_ctls.contains(1)) {
                canVisible = true
            } else if (visible_ctls.contains(1)) {
                when {
                    HiyaBase.getLiveConfig?.invoke()?.is_chat_job == true -> {
                        canVisible = true
                    }
                    HiyaBase.getLiveConfig?.invoke()?.is_wnp_anchor == true -> {
                        canVisible = true
                    }
                }
            }
        }

        if (canVisible && null !== liveMedalJson) {
            // When the medal has an English icon in icon_v2_map, the per-language medal is swapped
            // in, with its url copied into icon_v2 and icon so the span below reads it. If no
            // localized medal comes back, the original is kept.
            if (liveMedalJson.icon_v2_map?.en != null) {
                val medalMap = Language2Util.getMedalByLanguage(liveMedalJson.icon_v2_map)
                var icon_v2 = medalMap?.url
                medalMap?.icon_v2 = icon_v2
                medalMap?.icon = icon_v2
                liveMedalJson = medalMap ?: liveMedalJson
            }
            content = "# $content"
            imageMedal = UrlImageSpan(
                liveMedalJson!!.icon,
                480,
                R.drawable.ic_new_user_star
            )
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            // Width is 18dp. Height is width divided by hw_ratio, and a ratio of 0 leaves it
            // square. Example: ratio 0.5 gives 18 by 36dp.
            val width = UIUtils.dpToPxF(18f)
            var height = width
            val hw_ratio = liveMedalJson.hw_ratio ?: 0f
            if (hw_ratio != 0F) {
                height = width / hw_ratio
            }
            imageMedal.imgSize(height.toInt(), width.toInt())
        }
        // All three "#" placeholders look the same, so the order of prepending does not matter.
        // The span indices below decide where each icon is drawn.
        val msg = SpannableString(content)
        // Each icon takes two characters. Example: badge, new-user icon and medal all present put
        // the name at index 6.
        var nameStart = 0
        if (imageTextSpan != null) {
            nameStart += 2
        }
        if (imageNew != null) {
            nameStart += 2
        }
        if (imageMedal != null) {
            nameStart += 2
        }
        val usernameStart = nameStart
        // Example: a name of length 5 after three icons gives 6..11, and the span below extends it
        // to 12, so the space after the name is also tappable.
        val usernameEnd = nameStart + (msgJson.member?.name?.length ?: 0)
        // Uses the aristocracy nick color when one is set, and CC_4 when it is empty or cannot be
        // parsed.
        val nameSpan = NickSpan(
            if (msgJson.member?.aristocracy?.nick_color.isNullOrEmpty()) resources.getColor(R.color.CC_4) else ColorUtils.parseColor(
                msgJson.member?.aristocracy?.nick_color!!, resources.getColor(R.color.CC_4)
            ), msgJson.member?.id ?: 0L
        )
        // the badge icons take two characters each ("# ") before the user name
        var start = if (imageTextSpan != null) 2 else 0
        // Each icon span covers one character, the "#" at start.
        var end = start + 1
        if (imageTextSpan != null) {
            // The aristocracy badge always sits on index 0.
            msg.setSpan(imageTextSpan, 0, 0 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        if (imageNew != null) {
            // The new-user icon takes the next free "#", then start moves two characters on for
            // the medal.
            msg.setSpan(imageNew, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            start += 2
            end += 2
        }
        if (imageMedal != null) {
            msg.setSpan(imageMedal, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }
        msg.setSpan(nameSpan, usernameStart,usernameEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        setTextColor(strColor)
        text = msg
    }


    /**
     * Layout is "Send *xN , Open *xM ... Hiya_magic_gift_for name", with the box thumbnail first
     * and then one icon and count for each blind gift.
     */
    private fun setGiftBox(msgJson: MsgJson) {
        // Uses only the first recipient. With none, member is null.
        val member = if ((msgJson.giftMsgJson?.to_members?.size ?: 0) > 0) msgJson.giftMsgJson?.to_members?.get(0) else null
        val msgShow: String = StringBuilder().append(resources.getString(R.string.Send))
                .append(" *")
                .append("x")
                .append(msgJson.giftMsgJson?.cnt)
                .append(" , ")
                .append(resources.getString(R.string.Open))
                .toString()

        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val spannableContent: SpannableStringBuilder = SpannableStringBuilder(msgShow)
        // Example: Send "Send" and cnt 3 give "Send *x3 , Open". inX1 is 6 and inY1 is 8, so gold
        // bold covers "x3".
        val inX1 = resources.getString(R.string.Send).length + 2
        val inY1 = StringBuilder().append(resources.getString(R.string.Send))
                .append(" *")
                .append("x").append(msgJson.giftMsgJson?.cnt).toString().length
        spannableContent.setSpan(ForegroundColorSpan(resources.getColor(R.color.CC_19)), inX1, inY1,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannableContent.setSpan(
                StyleSpan(Typeface.BOLD),
                inX1, inY1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // In the same example the image span covers index 5, the "*".
        val imgIndex1: Int = resources.getString(R.string.Send).length + 1
        val index1: Int = (resources.getString(R.string.Send) + " *").length

        var urlImageSpan3 =UrlImageSpan(msgJson.giftMsgJson?.thumbUrl, 480,R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)

        spannableContent.setSpan(
            urlImageSpan3,
            imgIndex1,index1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Each blind gift appends " *x" and its count. Its spans are measured back from the new
        // end, because the earlier text has fixed the offsets.
        msgJson.giftMsgJson?.blind_gift_list?.forEach {
            spannableContent.append(" *x" + it.gift_cnt)
            // The thumbnail comes from gift_map by gift_id. An id not in the map leaves the URL
            // null.
            val urlImageSpan2 = UrlImageSpan(
                msgJson.giftMsgJson?.gift_map?.get(it.gift_id)?.thumb_url,
                480, R.drawable.ic_live_gift_placeholder, this
            )
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)
            // Example: gift_cnt 2 appends " *x2". With new length L, the image covers L-3..L-2
            // (the "*") and the color and bold below cover L-2..L ("x2").
            spannableContent.setSpan(
                urlImageSpan2,
                spannableContent.length - ("*x" + it.gift_cnt).length,
                spannableContent.length - ("x" + it.gift_cnt).length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableContent.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.CC_19)),
                spannableContent.length - ("x" + it.gift_cnt).length,
                spannableContent.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableContent.setSpan(
                StyleSpan(Typeface.BOLD),
                spannableContent.length - ("x" + it.gift_cnt).length,
                spannableContent.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // The tip text begins with a space so that it separates from the last count.
        val sendTips =
                StringBuilder().append(" ").append(resources.getString(R.string.Hiya_magic_gift_for)).toString()
        // The recipient name is shortened by getMaxLenString with a limit of 8 before it is
        // appended.
        val nameTips = member?.name?.getMaxLenString(8)
        spannableContent.append("$sendTips $nameTips")
        // White span over the tip phrase only, ending before " name".
        spannableContent.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.live_white)),
                spannableContent.length - "$sendTips $nameTips".length,
                spannableContent.length - " $nameTips".length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The NickSpan starts at the space before the name and runs to the end of the text.
        spannableContent.setSpan(NickSpan(resources.getColor(R.color.CC_4),member?.id?:0L),spannableContent.length -" $nameTips".length,spannableContent.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        setTextColor(resources.getColor(R.color.live_white))
        text = spannableContent
    }

    /**
     * Fills the badge string with the recipient name and the literal "gift1". That word is later
     * covered by the gift thumbnail image, and reward icons follow.
     */
    private fun setGiftBadgeFirst(msgJson: MsgJson) {
        val member = if ((msgJson.giftMsgJson?.to_members?.size ?: 0) > 0) msgJson.giftMsgJson?.to_members?.get(0) else null
        val msgShow: String = resources.getString(
                R.string.help_light_badge,
                member?.name,
                "gift1"
        )
        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val spannableContent: SpannableStringBuilder = SpannableStringBuilder(msgShow)
        // Finds the first occurrence of the name. With no recipient it searches for "", which
        // matches at 0 and gives an empty span.
        spannableContent.setSpan(
                NickSpan(resources.getColor(R.color.CC_4), member?.id ?: 0L),
                spannableContent.indexOf(member?.name ?: ""),
                spannableContent.indexOf(member?.name ?: "") + (member?.name?.length ?: 0),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        var urlImageSpan1 =UrlImageSpan(msgJson.giftMsgJson?.gift?.thumb_url, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)
        // The "gift1" placeholder is found by search, so it works wherever the translation puts
        // the argument.
        spannableContent.setSpan(
                urlImageSpan1,
                spannableContent.indexOf("gift1"),spannableContent.indexOf("gift1") + "gift1".length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Reward type 0 adds the hours unit after the count. Other types add none.
        msgJson.giftMsgJson?.reward_list?.forEach {
            val timeUnit = if (it.type == 0) resources.getString(R.string.hours) else ""
            // Example: count 3 with unit "hours" appends " * x 3 hours," (13 characters). With new
            // length L, the image covers L-12..L-11 and the gold bold covers L-11..L, which
            // includes the comma.
            spannableContent.append(" " + "* x ${it.count} ${timeUnit},")

            var urlImageSpan2 =UrlImageSpan(it.img, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                    .fontMetricScaleMode(21)
                    .scaleImg(1.5f)
            spannableContent.setSpan(
                    urlImageSpan2,
                    spannableContent.length - ("* x ${it.count} ${timeUnit},").length,
                    spannableContent.length - (" x ${it.count} ${timeUnit},").length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableContent.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.CC_19)),
                    spannableContent.length - (" x ${it.count} ${timeUnit},").length,
                    spannableContent.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableContent.setSpan(
                    StyleSpan(Typeface.BOLD),
                    spannableContent.length - (" x ${it.count} ${timeUnit},").length,
                    spannableContent.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // Drops the last character, the comma after the final reward. With no rewards, nothing
        // is dropped.
        if (!msgJson.giftMsgJson?.reward_list.isNullOrEmpty()) {
            spannableContent.delete(spannableContent.length - 1, spannableContent.length)
        }

        setTextColor(resources.getColor(R.color.live_white))
        text = spannableContent
    }


    /**
     * Layout is "Send name *xN , follow_to_go", followed by one icon for each badge flag.
     */
    private fun setGiftBadge(msgJson: MsgJson) {

        val member = if ((msgJson.giftMsgJson?.to_members?.size ?: 0) > 0) msgJson.giftMsgJson?.to_members?.get(0) else null

        val msgShow:String =  StringBuilder().append(resources.getString(R.string.Send))
            .append(" ").append(member?.name)
            .append(" *").append("x").append(msgJson.giftMsgJson?.cnt)
            .append(" , ").append(resources.getString(R.string.follow_to_go)).toString()


        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val spannableContent: SpannableStringBuilder = SpannableStringBuilder(msgShow)
        var spColor = resources.getColor(R.color.CC_4)
        var nickSpan =NickSpan(spColor,member?.id?:0L)
        // Example: Send "Send", a 3-character name (direction character included) and cnt 2 give
        // "Send ?Al *x2 , ...". The nick span covers 4..8, the space plus the name.
        val inX1 = StringBuilder().append(resources.getString(R.string.Send))
                .append(" ").append(member?.name).length
        spannableContent.apply {
           setSpan(nickSpan,resources.getString(R.string.Send).length,inX1,spanFlag)
        }

        // In the same example inY1 is 10 and inX2 is 13, so gold bold covers "x2 ".
        val inY1 = StringBuilder().append(resources.getString(R.string.Send))
                .append(" ").append(member?.name).append(" *").length
        val inX2 = StringBuilder().append(resources.getString(R.string.Send))
                .append(" ").append(member?.name)
                .append(" *").append("x").append(msgJson.giftMsgJson?.cnt).append(" ").length
        spannableContent.apply {
            setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.CC_19)),
                    inY1, inX2,
                    spanFlag
            )
            setSpan(
                    StyleSpan(Typeface.BOLD),
                    inY1, inX2,
                    spanFlag
            )
        }


        // In the same example the thumbnail covers 9..10, the "*".
        val imgIndex1: Int = StringBuilder().append(resources.getString(R.string.Send))
                .append(" ").append(member?.name).append(" ").length
        val index1: Int = StringBuilder().append(resources.getString(R.string.Send))
                .append(" ").append(member?.name).append(" *").length


        var urlImageSpan3 =UrlImageSpan(msgJson.giftMsgJson?.gift?.thumb_url, 480,R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)

        spannableContent.setSpan(
                urlImageSpan3,
                imgIndex1, index1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        // Each flag URL appends " *,". The image covers the "*" two characters before the end, and
        // the comma stays until the last one is deleted.
        msgJson.giftMsgJson?.flag_list?.forEach {
            spannableContent.append(" *,")
                    var urlImageSpan2 =UrlImageSpan(it, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                    .fontMetricScaleMode(21)
                    .scaleImg(1.5f)
            spannableContent.setSpan(
                    urlImageSpan2,
                    spannableContent.length - 2, spannableContent.length - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        // With an empty or missing flag_list, nothing is removed and follow_to_go stays whole.
        if (!msgJson.giftMsgJson?.flag_list.isNullOrEmpty()) {
            spannableContent.delete(spannableContent.length - 1, spannableContent.length)
        }

        setTextColor(resources.getColor(R.color.live_white))
        text = spannableContent
    }







    /**
     * Layout is "name message". The name and the space after it are clickable and post
     * "danmaku_3".
     */
    private fun setFolllow(msgJson: MsgJson) {
        val content = StringBuilder().append(msgJson.member?.name)
                .append(" ")
                .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
                .toString()
        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val msg = SpannableString(content)

        val spColor = resources.getColor(R.color.CT_live_5)
        msg.setSpan(
                NickSpan(spColor, msgJson.member?.id ?: 0L),
                0,
                ((msgJson.member?.name?.length ?: 0) + 1),
                spanFlag
        );
        // Both branches pick CB.
        var strColor: Int = 0
        if (msgJson.type == LiveAction.ACTION_FOLLOW) {
            strColor = resources.getColor(R.color.CB)
        } else {
            strColor = resources.getColor(R.color.CB)
        }
        setTextColor(strColor)
        text = msg
    }

    /**
     * Kind 1 reads "name became_a_room_admin" with no prefix. Every other kind reads "Welcome name
     * to_a_member_of_the_room".
     */
    private fun setJionGroup(msgJson: MsgJson) {
        val typeStr: String = if (1 == msgJson.kind) {
            ""
        } else {
            "${context.getString(R.string.Welcome)} "
        }
        val typeEndStr: String = if (1 == msgJson.kind) {
            context.getString(R.string.became_a_room_admin)
        } else {
            context.getString(R.string.to_a_member_of_the_room)
        }
        val content = "$typeStr${msgJson.member?.name} $typeEndStr"
        if (Language2Util.isRtl()) {
            textDirection = TextView.TEXT_DIRECTION_RTL
        }
        val msg = SpannableString(content)
        val spColor = resources.getColor(R.color.CT_live_5)
        // The span starts after the prefix and covers the name plus the space after it, and its
        // tap posts "join_success".
        msg.setSpan(
                NickSpan(spColor, msgJson.member?.id ?: 0L),
                typeStr.length,
                typeStr.length + (msgJson.member?.name?.length?:0) + 1,
                spanFlag
        )
        var strColor = resources.getColor(R.color.CB)
        setTextColor(strColor)
        text = msg
    }

    /**
     * Three layouts: room-wide (is_all), exactly one recipient, and more than one recipient. When
     * none applies, the text is left unchanged but the lucky click listener at the end is still
     * installed.
     */
    private fun setGiftBulletMsg(msgJson: MsgJson) {
        val giftMsgJson = msgJson?.giftMsgJson
        if(giftMsgJson != null && giftMsgJson.is_all){

            // A lucky suffix appears only when total_rate is present and passes thanZero.
            val lucky = if(null != giftMsgJson.total_rate &&  giftMsgJson.total_rate!!.thanZero()){

                " ".plus(
                    resources.getString(
                        R.string.Hiya_get_times_lucky_reward,
                        giftMsgJson.total_rate.toString()
                    ))

            } else {
                ""
            }

            // The count shown is cnt times to_members_num. Example: 3 gifts to 10 members give
            // "x30".
            val msgShow = resources.getString(R.string.gift_send) + " " + resources.getString(R.string.All_in_the_room) +" *" + "x" + giftMsgJson.cnt * giftMsgJson.to_members_num + lucky
            val sequence: CharSequence = msgShow
            val spannableContent:SpannableString = SpannableString(msgShow)
            val spColor = resources.getColor(R.color.CT_live_5)
            // Example: with no lucky suffix and N = 30, the start is length minus
            // len(All_in_the_room + " *x30") and the end is length minus 5, so only the room
            // phrase is clickable and opens the online-users sheet.
            spannableContent.setSpan(
                AllRoomSpan(spColor),
                msgShow.length - StringBuilder().append(resources.getString(R.string.All_in_the_room)).append(" *").append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                msgShow.length - StringBuilder().append(" *").append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                spanFlag
            )
            setTextColor(resources.getColor(R.color.live_white))
            // Star gifts use the gift's url. All others use thumbUrl.
            var urlImageSpan =UrlImageSpan(if(null != giftMsgJson.gift && giftMsgJson.gift!!.is_star_gift == true){
                giftMsgJson.gift!!.url
            }else{
                giftMsgJson.thumbUrl
            }, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)

            // This image span covers only the '*'. Example: N = 30 with no lucky suffix gives the
            // tail " *x30", and the image covers "*".
            spannableContent.setSpan(
                urlImageSpan,
                msgShow.length - StringBuilder().append("*").append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                msgShow.length - StringBuilder().append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                spanFlag
            )


            // Gold covers "x" and the count and stops where the lucky suffix begins.
            spannableContent.setSpan(
                ColorSpan(resources.getColor(R.color.CC_19)),
                msgShow.length - StringBuilder().append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                msgShow.length - lucky.length,
                spanFlag
            )
            spannableContent.setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                msgShow.length - StringBuilder().append("x").append(giftMsgJson.cnt * giftMsgJson.to_members_num).append(lucky).toString().length,
                msgShow.length - lucky.length,
                spanFlag
            )
            if(lucky.isNotEmpty()){
                // The rate inside the suffix is colored at its first occurrence anywhere in the
                // message.
                spannableContent.setSpan(
                    ColorSpan(resources.getColor(R.color.CC_19)),
                    sequence.indexOf(giftMsgJson.total_rate?.toString() ?: ""),
                    sequence.indexOf(giftMsgJson.total_rate?.toString() ?: "")+ (giftMsgJson.total_rate?.toString()?.length ?:0),
                    spanFlag
                )
            }
            setTextColor(resources.getColor(R.color.live_white))
            text = spannableContent

        } else if (giftMsgJson != null && giftMsgJson.to_members?.size == 1){

            // The lucky suffix for a single recipient also requires that recipient to be in
            // cash_back_list, matched by member id.
            var isCashback = false
           giftMsgJson.cash_back_list?.forEach {
               if(it.member?.id == giftMsgJson.to_members?.get(0)?.id){
                   isCashback = true
               }
           }

            val lucky = if(null != giftMsgJson.total_rate && giftMsgJson.total_rate!!.thanZero()
                   && isCashback

            ){

                   " ".plus(
                           resources.getString(
                                   R.string.Hiya_get_times_lucky_reward,
                                   giftMsgJson.total_rate.toString()
                           ))

           } else {
               ""
           }

            // Names over 8 characters become their first 7 plus "..". The direction prefix counts
            // as one of the 7.
            var name = giftMsgJson.to_members?.get(0)?.name ?:""
            if(name.length>8){
                name = name.substring(0,7)+".."
            }
            // Layout is "gift_send name *xN" plus an optional lucky suffix. All offsets below are
            // measured from the end, so the length of gift_send does not matter.
            val msgShow = resources.getString(R.string.gift_send) + " " + name +" *" + "x" + (giftMsgJson.cnt) + lucky
            val sequence: CharSequence = msgShow
            val spannableContent: SpannableString = SpannableString(msgShow)
            val spColor = resources.getColor(R.color.CT_live_5)
            // Covers exactly the name, ending before " *x". A tap posts "danmaku_2" for gift
            // bullets.
            spannableContent.setSpan(
                NickSpan(spColor,giftMsgJson.to_members?.get(0)?.id ?: 0L),
                msgShow.length - StringBuilder().append(name)
                        .append(" *").append("x").append(giftMsgJson.cnt).append(lucky).toString().length,
                msgShow.length - StringBuilder().append(" *").append("x").append(giftMsgJson.cnt).append(lucky).toString().length,
                spanFlag
            )
            setTextColor(resources.getColor(R.color.live_white))
            var urlImageSpan =UrlImageSpan(if(null != giftMsgJson.gift && giftMsgJson.gift!!.is_star_gift == true){
                giftMsgJson.gift!!.url
            }else{
                giftMsgJson.thumbUrl
            }, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)

            spannableContent.setSpan(
                urlImageSpan,
                msgShow.length - StringBuilder().append("*").append("x").append((giftMsgJson.cnt)).append(lucky).toString().length,
                msgShow.length - StringBuilder().append("x").append((giftMsgJson.cnt)).append(lucky).toString().length,
                spanFlag
            )
            spannableContent.setSpan(
                ColorSpan(resources.getColor(R.color.CC_19)),
                msgShow.length - StringBuilder().append("x").append((giftMsgJson.cnt)).append(lucky).toString().length,
                msgShow.length -  lucky.length,
                spanFlag
            )
            spannableContent.setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                msgShow.length - StringBuilder().append("x").append((giftMsgJson.cnt)).append(lucky).toString().length,
                msgShow.length -  lucky.length,
                spanFlag
            )
            if(lucky.isNotEmpty()){
                spannableContent.setSpan(
                    ColorSpan(resources.getColor(R.color.CC_19)),
                    sequence.indexOf(giftMsgJson.total_rate?.toString() ?: ""),
                    sequence.indexOf(giftMsgJson.total_rate?.toString() ?: "")+ (giftMsgJson.total_rate?.toString()?.length ?:0),
                    spanFlag
                )
            }

            setTextColor(resources.getColor(R.color.live_white))
            text = spannableContent

        }else if((giftMsgJson?.to_members?.size ?:0) > 1) {
            // With several recipients no names are shown, just "gift_send *xN" with N taken from
            // cnt unmultiplied.
            val msgShow = StringBuilder().append(resources.getString(R.string.gift_send)).append(" *").append("x").append(giftMsgJson?.cnt).toString()
            val spannableContent: SpannableString = SpannableString(msgShow)
            setTextColor(resources.getColor(R.color.live_white))
            var urlImageSpan =UrlImageSpan(giftMsgJson?.thumbUrl, 480, R.drawable.ic_live_gift_placeholder,this).scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f)
            // The image covers the "*". Gold bold covers "x" and the count to the end of the text.
            spannableContent.setSpan(
                urlImageSpan,
               msgShow.length - StringBuilder().append("*").append("x").append(giftMsgJson?.cnt).toString().length,
                msgShow.length - StringBuilder().append("x").append(giftMsgJson?.cnt).toString().length,
                spanFlag
            )
            spannableContent.setSpan(
                ColorSpan(resources.getColor(R.color.CC_19)),
                msgShow.length - StringBuilder().append("x").append(giftMsgJson?.cnt).toString().length,
                msgShow.length - 0,
                spanFlag
            )
            spannableContent.setSpan(
                StyleSpan(Typeface.BOLD_ITALIC),
                msgShow.length - StringBuilder().append("x").append(giftMsgJson?.cnt).toString().length,
                msgShow.length - 0,
                spanFlag
            )
            setTextColor(resources.getColor(R.color.live_white))
            text = spannableContent
        }



        // The listener captures this bind's giftMsgJson. A tap opens the gift sheet with the
        // "lucky_mes" source only for lucky gifts.
        setOnClickListener {
            if(giftMsgJson != null && giftMsgJson.lucky == true ){
                GiftUtils.openGiftSheet(giftMsgJson.gift_id,giftMsgJson.room_id?:0L,context,"lucky_mes")
            }
        }

    }

    /**
     * Clickable room-wide label. It checks is_all on the currently bound message before opening
     * the online sheet.
     */
    inner class AllRoomSpan(val color:Int):ClickableSpan(){
        override fun onClick(widget: View) {
            with(msgJson?.giftMsgJson){
                if(null !==this && is_all){
                    // The cast requires the view's context to be an Activity.
                    HabiOnlineSheet(context as Activity).showOption()
                }
            }
        }
        /**
         * Keeps the link look off, with no underline and a fixed color.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//设置是否显示下划线
            ds.color = color
        }
    }

    /**
     * Colored count text that doubles as a shortcut to the gift sheet. A tap does something only
     * when the bound message's gift is lucky, so in other messages it is only color.
     */
    inner class ColorSpan(val color:Int):ClickableSpan(){
        override fun onClick(widget: View) {
            with(msgJson?.giftMsgJson){
                if(null !==this && lucky  == true){
                    GiftUtils.openGiftSheet(msgJson.giftMsgJson?.gift_id?:0L,msgJson.giftMsgJson?.room_id?:0L,context,"lucky_mes")
                }
            }
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//设置是否显示下划线
            ds.color = color
        }
    }

    /**
     * Colored span that opens the given url through HiyaBase.openActivityByUrl.
     */
    inner class WebSpan(val color:Int,val url:String):ClickableSpan(){
        override fun onClick(widget: View) {
            HiyaBase.openActivityByUrl(context,url)
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//设置是否显示下划线
            ds.color = color
        }
    }

    /**
     * Gender 1 chooses the for_giving_you_her wording. Any other value, or a missing gender,
     * chooses for_giving_you.
     */
    private fun setBulletNewGift(msgJson: MsgJson) {
        val sex = msgJson.member?.gender ?: 0
        if (sex == 1) {
            val content =
                "${resources.getString(R.string.Remember_to_thank)} ${msgJson.member?.name} ${resources.getString(R.string.for_giving_you_her)}"
            val msg = SpannableString(content)
            // The name gets color only, not a NickSpan, so it is not tappable.
            val headIconIndex = content.indexOf(msgJson.member?.name ?: "")
            if (headIconIndex != -1) {
                val headIconIndex_ = headIconIndex + msgJson.member?.name!!.length
                msg.setSpan(
                    ForegroundColorSpan(resources.getColor(com.global.base.R.color.CC_4)),
                    headIconIndex,
                    headIconIndex_,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            val strColor = resources.getColor(R.color.CC_19)
            setTextColor(strColor)
            text = msg
        } else {
            val content =
                "${resources.getString(R.string.Remember_to_thank)} ${msgJson.member?.name} ${resources.getString(R.string.for_giving_you)}"
            val msg = SpannableString(content)
            val headIconIndex = content.indexOf(msgJson.member?.name ?: "")
            if (headIconIndex != -1) {
                val headIconIndex_ = headIconIndex + msgJson.member?.name!!.length
                msg.setSpan(
                    ForegroundColorSpan(resources.getColor(com.global.base.R.color.CC_4)),
                    headIconIndex,
                    headIconIndex_,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            val strColor = resources.getColor(R.color.CC_19)
            setTextColor(strColor)
            text = msg
        }
    }

    private fun setBulletBoxGift(msgJson: MsgJson) {
        val nickname = if (HiyaBase.isSelf(msgJson.pushMsgJson?.member?.id)) resources.getString(R.string.I) else "${if (Language2Util.isRtl()) DIR_FLAG_RTL_START else ""}${msgJson.pushMsgJson?.member?.name}"
        val win = resources.getString(R.string.win_coins, (msgJson.pushMsgJson?.win_cnt ?: 0).toString())
        val congrate = resources.getString(R.string.greedy_box_win_live_message)
        val content = "${nickname} ${win} $congrate"
        val msg = SpannableString(content)
        // Example: nickname "Bo" and win "won 50" make the gold span cover 3..10, "won 50" plus
        // the space after it.
        msg.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.CC_19)),
            nickname.length + 1,
            "${nickname} ${win} ".length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        if (nickname != resources.getString(R.string.I)) {
            msg.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.CC_4)),
                0,
                nickname.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        text = msg
    }

    /**
     * Layout is "Congrats name Become_the_lucky,get N #", with the gold coin image on the final
     * "#".
     */
    private fun setPushBulletMsg(msgJson: MsgJson) {
        val str = StringBuilder().append(resources.getString(R.string.Congrats)).append(" ")
                .append(msgJson.member?.name).append(" ").append(resources.getString(R.string.Become_the_lucky)).append(",get ").append(msgJson.number).append(" #").toString()
        val spannableContent: SpannableString = SpannableString(str)
        val strColor = resources.getColor(R.color.CC_5)
        val imgIndexStart = str.length - 1
        val strStart = str.length


        var urlImageSpan = UrlImageSpan("res:///" + R.drawable.ic_gold, 480, R.drawable.ic_live_gift_placeholder)
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)

        spannableContent.setSpan(urlImageSpan, imgIndexStart, strStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        setTextColor(strColor)
        text = spannableContent
    }

    /**
     * Both variants put a "#" after the label and draw the 28dp by 14dp new-user icon over it.
     */
    private fun setWelcomeMsg(msgJson: MsgJson) {
            if (msgJson.type == LiveAction.ACTION_BULLET_WELCOME_INVITE) {
            val content = StringBuilder().append(resources.getString(R.string.Invite)).append(" # ")
                    .append(msgJson.member?.name).append(" ").append(resources.getString(R.string.to_take_a_mic)).toString()
            val msg = SpannableString(content)
            val strColor = resources.getColor(R.color.live_white)
            // Example: Invite "Invite" puts the icon on index 7.
            val imgIndexStart = "${resources.getString(R.string.Invite)} ".length
            val strStart = "${resources.getString(R.string.Invite)} #".length
            val urlImageSpan = UrlImageSpan("res:///" + R.drawable.ic_bullet_new, 480, R.drawable.ic_live_gift_placeholder)
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            urlImageSpan.imgSize(
                UIUtils.dpToPx(28f),
                UIUtils.dpToPx(14f)
            )
            msg.setSpan(urlImageSpan, imgIndexStart, strStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            setTextColor(strColor)
            text = msg
        } else {
            val content = StringBuilder().append(resources.getString(R.string.Welcome)).append(" # ")
                    .append(msgJson.member?.name).append(" ").append(resources.getString(R.string.enter_the_room)).toString()
            val msg = SpannableString(content)
            val strColor = resources.getColor(R.color.live_white)
            // Same layout with Welcome and enter_the_room.
            val imgIndexStart = "${resources.getString(R.string.Welcome)} ".length
            val strStart = "${resources.getString(R.string.Welcome)} #".length
            val urlImageSpan = UrlImageSpan("res:///" + R.drawable.ic_bullet_new, 480, R.drawable.ic_live_gift_placeholder)
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(0.9f)
            urlImageSpan.imgSize(
                UIUtils.dpToPx(28f),
                UIUtils.dpToPx(14f)
            )
            msg.setSpan(urlImageSpan, imgIndexStart, strStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

            setTextColor(strColor)
            text = msg
        }
    }

    private fun setBullet(msgJson: MsgJson) {
        setTextColor(resources.getColor(R.color.live_white))
        if(!HiyaBase.isRtl_2()){
            if (msgJson.at_member?.name != null) {
                val content = StringBuilder().append("@")
                        .append(msgJson.at_member?.name)
                        .append(" ")
                        .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
                        .toString()
                val msg = SpannableString(content)
                val spColor = resources.getColor(R.color.CT_live_5)
                // The span covers the mention and its trailing space, and a tap posts the
                // "room_at1" source.
                msg.setSpan(
                        NickSpan(spColor, msgJson.at_member?.id ?: 0L),
                        0,
                        StringBuilder().append("@").append(msgJson.at_member?.name).append(" ").toString().length,
                        spanFlag
                )
                setTextColor(resources.getColor(R.color.live_white))
                text = msg
            } else {
                // Without a mentioned member the message is plain localized text.
                text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
            }
        }else{
            if (msgJson.at_member?.name != null) {
                val content = StringBuilder()
                        .append(msgJson.at_member?.name).append("@")
                        .append(" ")
                        .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg))
                        .toString()
                val msg = SpannableString(content)
                val spColor = resources.getColor(R.color.CT_live_5)
                msg.setSpan(
                        NickSpan(spColor, msgJson.at_member?.id ?: 0L),
                        0,
                        StringBuilder().append(msgJson.at_member?.name).append("@").append(" ").toString().length,
                        spanFlag
                )
                setTextColor(resources.getColor(R.color.live_white))
                text = msg
            } else {
                text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
            }
        }



    }

    private fun setFollowEnterTheRoom(msgJson: MsgJson) {
        setTextColor(resources.getColor(R.color.live_white))
        if (msgJson.follow_member?.name != null) {
            val content = StringBuilder().append(context.getString(R.string.Follow))
                    .append(" ")
                    .append("@")
                    .append(msgJson.follow_member?.name).append(" ").append(context.getString(R.string.enter_the_room))
                    .toString()
            val msg = SpannableString(content)
            val spColor = resources.getColor(R.color.CT_live_5)
            msg.setSpan(
                    NickSpan(spColor, msgJson.follow_member?.id ?: 0L),
                    context.getString(R.string.Follow).length,
                    StringBuilder().append(context.getString(R.string.Follow))
                            .append(" ")
                            .append("@")
                            .append(msgJson.follow_member?.name).toString().length,
                    spanFlag
            )
            setTextColor(resources.getColor(R.color.live_white))
            text = msg
        } else {
            // Without a follow member the text falls back to the localized message.
            text = Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg)
        }
    }


    /**
     * Returns without touching the text when the bomb payload is missing.
     */
    private fun setPkBomb(msgJson: MsgJson) {
        val pkRoomBombJson = msgJson.pkRoomBombJson ?: return
        val content = Language2Util.getStrByLanguage(pkRoomBombJson.content) ?: ""
        val strColor = resources.getColor(R.color.live_white_70)
        val msg = SpannableString(content)
        pkRoomBombJson.bomb_user?.let { user ->
            val start = content.indexOf(user.name ?: "")
            val end = start + (user.name?.length ?: 0)
            var spColor = resources.getColor(R.color.live_white)
            val nickSpan = NickSpan(spColor, user?.mid ?: 0L)
            // Spans the bomb user's name only when it is non-empty and found, at its first
            // occurrence. The end check keeps the span inside the content.
            if (!user.name.isNullOrEmpty() && start >= 0 && end <= content.length) {
                msg.setSpan(nickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        setTextColor(strColor)
        text = msg
    }

    /**
     * Same pattern as setPkBomb, using the drinks payload and drinks_user.
     */
    private fun setPkDrinks(msgJson: MsgJson) {
        val pkRoomDrinksJson = msgJson.pkRoomDrinksJson ?: return
        val content = Language2Util.getStrByLanguage(pkRoomDrinksJson.content) ?: ""
        val strColor = resources.getColor(R.color.live_white_70)
        val msg = SpannableString(content)
        pkRoomDrinksJson.drinks_user?.let { user ->
            val start = content.indexOf(user.name ?: "")
            val end = start + (user.name?.length ?: 0)
            var spColor = resources.getColor(R.color.live_white)
            val nickSpan = NickSpan(spColor, user?.mid ?: 0L)
            if (!user.name.isNullOrEmpty() && start >= 0 && end <= content.length) {
                msg.setSpan(nickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        setTextColor(strColor)
        text = msg
    }

    /**
     * Same pattern again, using the medical-box payload and medical_user. A tap posts
     * "pk_medical_box".
     */
    private fun setMedicalBox(msgJson: MsgJson) {

        val pkRoomMedicalBoxResJson = msgJson.pkRoomMedicalBoxResJson ?: return
        val content = Language2Util.getStrByLanguage(pkRoomMedicalBoxResJson.content) ?: ""
        val strColor = resources.getColor(R.color.live_white_70)
        val msg = SpannableString(content)
        pkRoomMedicalBoxResJson.medical_user?.let { user ->
            val start = content.indexOf(user.name ?: "")
            val end = start + (user.name?.length ?: 0)
            var spColor = resources.getColor(R.color.live_white)
            val nickSpan = NickSpan(spColor, user?.mid ?: 0L)
            if (!user.name.isNullOrEmpty() && start >= 0 && end <= content.length) {
                msg.setSpan(nickSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        setTextColor(strColor)
        text = msg
    }

    /**
     * The rank text is localized from name_map and put into the rocket string after the name.
     */
    private fun setRocketBulletMsg(msgJson: MsgJson) {
        val nickName = msgJson?.member?.name ?: ""
        val rank = Language2Util.getStrByLanguage(msgJson?.name_map)
        val content = "$nickName ${context.getString(R.string.gets_from_the_rocket, rank)}"
        val msg = SpannableString(content)
        val spColor = resources.getColor(R.color.CC_4)
        val strColor = resources.getColor(R.color.CC_19)
        // The clickable span covers the name from index 0, and a tap posts "danmaku_6".
        msg.setSpan(
            NickSpan(spColor, msgJson.member?.id ?: 0L),
            0,
            nickName.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        setTextColor(strColor)
        text = msg
        text = msg

    }

    /**
     * Returns early when the push data is missing. There is no sender name, and the line starts
     * with a space.
     */
    private fun setGiftRecvBulletMsg(msgJson: MsgJson) {
        val recvData = msgJson.recvGiftPushData ?: return
        val title = " ${context.getString(R.string.send_you)}"
        val cnt = " *x${recvData.cnt}"
        val msg =  SpannableString("$title$cnt")
        // Example: send_you "sent you" gives " sent you *x4" (13 characters). The image covers
        // 10..11 and the yellow ColorSpan covers 11..13, "x4".
        val imgIndex1 = "$title ".length
        val index1: Int = "$title *".length
        val imgIndex2 = "$title$cnt".length
        msg.setSpan(
            UrlImageSpan(recvData.gift?.thumb_url, 480, R.drawable.ic_live_gift_placeholder)
                .scaleMode(11)
                .fontMetricScaleMode(21)
                .scaleImg(1.5f),
            imgIndex1,
            imgIndex1 + 1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val textColor = resources.getColor(R.color.live_yellow)
        val colorSpan = ColorSpan(textColor)
        msg.setSpan(colorSpan, index1, imgIndex2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        text = msg
    }


    /**
     * Clickable user name. The source tag is chosen from the bound message's type at tap time, and
     * types not listed post nothing.
     */
    inner class NickSpan(val color:Int, val id:Long):ClickableSpan(){
        override fun onClick(widget: View) {
            // The first matching branch decides the tag.
            when{
                LiveAction.ACTION_BULLET == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "room_at1"))
                }
                LiveAction.ACTION_BULLET_WELCOM_NEW == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_4"))
                }
                LiveAction.ACTION_ROOM_IN == msgJson.type ||
                        LiveAction.ACTION_PK_FIRST_BLOOD == msgJson.type ||
                        LiveAction.ACTION_BULLET == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_1"))
                }
                LiveAction.ACTION_GIFT_BULLET == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_2"))
                }
                LiveAction.ACTION_FOLLOW == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_3"))
                }
                LiveAction.ACTION_JOIN_SUCCESS == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "join_success"))
                }
                LiveAction.ACTION_FOLLOW_IN_ROOM == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_5"))
                }
                LiveAction.ACTION_ROCKET_BULLET == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_6"))
                }
                LiveAction.ACTION_GIFT_BOX_BULLET == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "gift_box"))
                }
                // These two types are compared by literal value.
                30014 == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "gift_badge_first"))
                }
                30015 == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "gift_badge_box"))
                }
                LiveAction.ACTION_PK_BOMB == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "pk_bomb"))

                }
                LiveAction.ACTION_PK_DRINKS == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "pk_drinks"))

                }
                LiveAction.ACTION_PK_MEDICALBOX_RES == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "pk_medical_box"))
                }
                LiveAction.ACTION_BROAD_CAST_IN_ROOM == msgJson.type -> {
                    EventBus.getDefault().post(ClickUserEvent(id, "danmaku_7"))
                }
            }
        }

        /**
         * No underline, and the span's own color wins over the view's text color.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false//设置是否显示下划线
            ds.color = color
        }
    }



    /**
     * Layout is "name message", with the name bold, in CT_1 and tappable ("danmaku_7"), and the
     * message localized with an empty fallback.
     */
    private fun setBroadcastInRoom(msgJson: MsgJson) {
        val name = msgJson.member?.name
        val content = StringBuilder()
            .append(name)
            .append(" ")
            .append(Language2Util.getStrByLanguage(msgJson.msg_map, msgJson.msg) ?: "")
            .toString()
        val msg = SpannableString(content)
        if (!name.isNullOrEmpty()) {
            // Guards make a missing or empty name leave the text without spans.
            val start = content.indexOf(name)
            val end = start + name.length
            if (start >= 0 && end <= content.length) {
                msg.setSpan(
                    NickSpan(
                        resources.getColor(R.color.CT_1),
                        msgJson.member?.id ?: 0L
                    ),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                msg.setSpan( StyleSpan(Typeface.BOLD),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }
        text = msg
    }


}
