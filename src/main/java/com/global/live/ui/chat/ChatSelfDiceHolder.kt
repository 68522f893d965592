/*
 * Shows a private-chat dice message as two dice: the left set (avatar_view, touzi_view,
 * touzi_view_result) always belongs to the signed-in user, and the right set belongs to the other
 * party. bind reads the message JSON into the point and mid fields and sets myStart from whether
 * the user sent the roll. It then calls setMePoint and setOtherPoint, which show the final faces
 * at once when extra is 1, or else play the rolling image and schedule runnable. runnable reveals
 * both faces and writes extra=1 back into the message, so a later bind of the same message skips
 * the animation.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.global.base.ext.toJSONString
import com.global.base.ext.mainThread
import com.global.base.json.EmptyJson
import com.global.base.json.chat.Chat
import com.global.base.utils.GlideLoader
import com.global.base.utils.ToastUtil
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.live.LiveApi
import com.global.live.app.R
import com.global.live.push.hanlder.ChatHandler
import com.global.live.room.utils.LiveConstants
import com.global.live.widget.GlideImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject

//私聊骰子
class ChatSelfDiceHolder(parent: ViewGroup, layout: Int) : ChatViewHolder(parent, layout) {
    /**
     * The message last passed to bind; runnable and the again click both act on it, not on the
     * message that was on screen when they were scheduled.
     */
    var mItem: Chat? = null
    var ll_again: LinearLayout? = null
    var touzi_view_result: ImageView? = null
    var touzi_view: GlideImageView? = null
    var avatar_view: ChatAvatarView? = null
    var touzi_view_result1: ImageView? = null
    var touzi_view1: GlideImageView? = null
    var avatar_view1: ChatAvatarView? = null
    /**
     * A point is drawn only when it is in 1..6; optInt returns 0 for a missing key, so a missing
     * point is skipped just like the initial -1.
     */
    var fromPoint = -1
    var tPoint = -1
    var fromMid: Long = -1
    var toMid: Long = -1
    /**
     * 0 when the signed-in user sent the roll, so their own point is fromPoint; 1 when they
     * received it, so their own point is tPoint.
     */
    var myStart = 0
    /**
     * 1 means the roll was already revealed and is drawn without animation; any other value plays
     * the roll.
     */
    var extra = 0
    val liveApi: LiveApi by lazy { LiveApi() }

    override fun bind(item: Chat?, position: Int) {
        mItem = item
        // The left avatar always shows the signed-in user's own avatar, whoever sent the roll.
        avatar_view!!.setAvatar(
            AccountManager.getInstance().userInfo.avatar_urls,
            AccountManager.getInstance().userInfo.special_identity
        )
        avatar_view1!!.setAvatar(mItem, AccountManager.getInstance().userInfo.special_identity)
        // Hidden on every bind; only setMePoint or runnable show it again, and only when myStart
        // is 0.
        ll_again!!.visibility = View.INVISIBLE
        touzi_view!!.removeCallbacks(runnable)
        val contentObj = getChatContent(item!!.content)
        // If the content is not a JSONObject, no field is updated and neither die is redrawn, so
        // the fields keep the previous message's values.
        if (contentObj is JSONObject) {
            val jo = contentObj
            fromPoint = jo.optInt("from_points")
            fromMid = jo.optLong("from_mid")
            toMid = jo.optLong("to_mid")
            tPoint = jo.optInt("to_points")
            extra = jo.optInt("extra")
            // The avatars are wired so that each one opens the member whose die it shows: for a
            // sender, left is fromMid; for a receiver, left is toMid.
            if (AccountManager.getInstance().isSelf(fromMid)) {
                myStart = 0
                addClickEvent(
                    avatar_view!!,
                    MemberAction(session!!.session_type, fromMid, 0, item.name)
                )
                addClickEvent(
                    avatar_view1!!,
                    MemberAction(session!!.session_type, toMid, 0, item.name)
                )
            } else {
                myStart = 1
                addClickEvent(
                    avatar_view!!,
                    MemberAction(session!!.session_type, toMid, 0, item.name)
                )
                addClickEvent(
                    avatar_view1!!,
                    MemberAction(session!!.session_type, fromMid, 0, item.name)
                )
            }
            setMePoint()
            setOtherPoint()
        }
    }

    /**
     * Example: myStart=1 and tPoint=5 give from=5, so the left result image becomes
     * chatNumberList[4].
     */
    fun setMePoint() {
        val from = if (myStart == 0) fromPoint else tPoint
        if (from in 1..6) {
            touzi_view_result!!.setImageResource(LiveConstants.chatNumberList[from - 1])
        }
        // For a revealed roll, the left die shows its final face, and only the sender gets the
        // again button.
        if (extra == 1) {
            if (from in 1..6) {
                touzi_view_result!!.visibility = View.VISIBLE
                touzi_view!!.visibility = View.INVISIBLE
                GlideLoader.loadWebP(
                    touzi_view!!,
                    LiveConstants.chatNumberList[from - 1]
                )
            }
            if (myStart == 0) {
                ll_again!!.visibility = View.VISIBLE
            }
        } else {
            // This is the only place runnable is posted, so the right die's rolling image from
            // setOtherPoint is also stopped by this single delayed reveal.
            touzi_view_result!!.visibility = View.INVISIBLE
            touzi_view!!.visibility = View.VISIBLE
            GlideLoader.loadWebP(touzi_view!!, R.drawable.ic_touzi)
            touzi_view!!.postDelayed(runnable, 1950L)
        }
    }

    /**
     * Mirrors setMePoint for the right die, using the point setMePoint does not use; it posts
     * nothing and never touches the again button.
     */
    fun setOtherPoint() {
        val other = if (myStart == 0) tPoint else fromPoint
        if (other in 1..6) {
            touzi_view_result1!!.setImageResource(LiveConstants.chatNumberList[other - 1])
        }
        if (extra == 1) {
            if (other in 1..6) {
                touzi_view_result1!!.visibility = View.VISIBLE
                touzi_view1!!.visibility = View.INVISIBLE
                GlideLoader.loadWebP(
                    touzi_view1!!,
                    LiveConstants.chatNumberList[other - 1]
                )
            }
        } else {
            touzi_view_result1!!.visibility = View.INVISIBLE
            touzi_view1!!.visibility = View.VISIBLE
            GlideLoader.loadWebP(touzi_view1!!, R.drawable.ic_touzi)
        }
    }

    lateinit var runnable: Runnable

    /**
     * Runs once per holder; the view lookups and the click listener are reused for every message
     * later bound to it.
     */
    init {
        ll_again = view.findViewById(R.id.ll_again)

        touzi_view_result = view.findViewById(R.id.touzi_view_result)
        touzi_view = view.findViewById(R.id.touzi_view)
        avatar_view = view.findViewById(R.id.avatar_view)

        touzi_view_result1 = view.findViewById(R.id.touzi_view_result1)
        touzi_view1 = view.findViewById(R.id.touzi_view1)
        avatar_view1 = view.findViewById(R.id.avatar_view1)
        // Logs the click, then calls joinDice with the bound message id, toMid, fromMid and 2. A
        // successful reply is ignored, and an error is shown as a short toast.
        ll_again?.setOnClickListener {
            liveEvent(itemView.context, "click", "dice_action", hashMapOf<String, Any>(
                    "action_name" to "click_play_dice_agian",
                    "from_mid" to fromMid,
                    "to_mid" to toMid
            ))
            mainThread(liveApi.joinDice(mItem?.id, toMid, fromMid, 2))
                    .subscribe({ json: EmptyJson? -> }, { e: Throwable? ->
                        ToastUtil.showLENGTH_SHORT(e)
                    })
        }
        // Runs on the UI thread after the rolling animation. It reads fromPoint and tPoint at run
        // time, so bind cancels any pending run before the holder shows another message.
        runnable = Runnable {
            /**
             * 骰子翻面显示
             * 1.自己
             * 2.对方
             */
            if (myStart == 0) {
                // Sender case: the user's own point, fromPoint, goes on the left die.
                val from = fromPoint
                if (from in 1..6) {
                    touzi_view_result!!.visibility = View.VISIBLE
                    touzi_view!!.visibility = View.INVISIBLE
                    GlideLoader.loadWebP(
                        touzi_view!!,
                        LiveConstants.chatNumberList[fromPoint - 1]
                    )

                    //防止刷新到扔色子
                    extra = 1
                    // Writing extra=1 into the stored content is what makes a later bind of this
                    // message draw the result instead of replaying the roll.
                    val content = getChatContent(mItem!!.content)
                    if (content is JSONObject) {
                        val contentObj = content.put("extra", 1)
                        mItem!!.content = contentObj.toJSONString
                        ChatHandler.updateChatData(session, mItem!!.id, mItem!!.content)
                    }
                    //显示可以再来一次
                    ll_again!!.visibility = View.VISIBLE
                }
                // The other party's point goes on the right die; extra changes only in memory
                // here, because the content was already rewritten above.
                val t = tPoint
                if (t in 1..6) {
                    touzi_view_result1!!.visibility = View.VISIBLE
                    touzi_view1!!.visibility = View.INVISIBLE
                    GlideLoader.loadWebP(
                        touzi_view1!!,
                        LiveConstants.chatNumberList[tPoint - 1]
                    )

                    //防止刷新到扔色子
                    extra = 1
                }
            } else {
                // Receiver case: fromPoint is the other party's roll, so it goes on the right die.
                // The content rewrite happens here, and no again button is shown.
                val tp = fromPoint
                if (tp in 1..6) {
                    touzi_view_result1!!.visibility = View.VISIBLE
                    touzi_view1!!.visibility = View.INVISIBLE
                    GlideLoader.loadWebP(
                        touzi_view1!!,
                        LiveConstants.chatNumberList[fromPoint - 1]
                    )
                    //防止刷新到扔色子
                    extra = 1
                    val content = getChatContent(mItem!!.content)
                    if (content is JSONObject) {
                        val contentObj = content.put("extra", 1)
                        mItem!!.content = contentObj.toJSONString
                        ChatHandler.updateChatData(session, mItem!!.id, mItem!!.content)
                    }
                }
                // tPoint is the receiving user's own roll and goes on the left die.
                val s = tPoint
                if (s in 1..6) {
                    touzi_view_result!!.visibility = View.VISIBLE
                    touzi_view!!.visibility = View.INVISIBLE
                    GlideLoader.loadWebP(
                        touzi_view!!,
                        LiveConstants.chatNumberList[tPoint - 1]
                    )
                    //防止刷新到扔色子
                    extra = 1
                }
            }
        }
    }
}
