/*
 * Builds short preview strings for chat messages, for both private sessions and group chats.
 * getChatContent picks a branch by the msg_type of a session's last message. Some branches decode
 * the message's JSON content and others return a localized resource string, and any type it does
 * not match goes to getSessionContent. getGroupContent removes the 10000 offset from a group
 * message's type before matching it. For some types it puts the caller's @-text in front of the
 * preview, and it adds the sender's name unless the current user sent the message.
 */
package com.global.live.ui.chat

import android.content.Context
import android.text.Html
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.global.base.json.live.ChatGroupMsgJson
import com.global.base.json.live.GiftJson
import com.global.live.accont.AccountManager
import com.global.live.app.R
import com.global.live.common.AppController
import com.global.live.push.data.XMessage
import com.global.live.push.data.XSession
import com.global.live.push.hanlder.ChatConstant
import com.solvevio.common.base.BaseApplication
import com.solvevio.json.JSON
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.ceil

object ChatContentUtils {
    /**
     * This is resolved only on first read, through AppController.instance with a non-null
     * assertion, so reading it before that instance exists throws.
     */
    val CC_38 by lazy {
        ContextCompat.getColor(
            AppController.instance!! as Context, R.color.CC_38
        )
    }

    /**
     * Holds group types with the 10000 offset already removed, and isSupportAt reads it on each
     * call. It is a var, so replacing the array changes which group previews get the @-prefix.
     */
    var supportAtMsgType = intArrayOf(1, 1020, 1021, 1022)

    /**
     * A null session or a null x_msg yields the unsupported-message string. Types 2, 1036 and 1005
     * to 1009 are checked before the ChatConstant.SUPPORT test, so they get a preview even if
     * SUPPORT lacks them. The result can be null when JSON.parseObject yields null in a branch
     * that uses safe calls.
     */
    fun getChatContent(context: Context, item: XSession?): String? {
        val xMsg = item?.x_msg ?: return context.resources.getString(R.string.unsupport_message)

        if ((xMsg.msg_type == 2) || (xMsg.msg_type == 1036)) {
            return context.resources.getString(R.string.session_image)
        } else if (xMsg.msg_type == 1005) {
            val jsonO = JSON.parseObject(xMsg.content)
            val count = jsonO?.optInt("count")
            val gift = JSON.toJavaObject(jsonO?.optJSONObject("gift"), GiftJson::class.java)
            if (gift != null) {
                // For example, a count of 3 and a gift named Rose give the Ive_sent_you text
                // followed by " Rose x3".
                return "${context.resources.getString(R.string.Ive_sent_you)} ${gift.name} x${count}"
            } else {
                return context.resources.getString(R.string.Gift)
            }
        } else if (xMsg.msg_type == 1007) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("title")
        } else if (xMsg.msg_type == 1006) {
            val jsonObject = JSON.parseObject(xMsg.content)
            val type = jsonObject?.optInt("type") ?: 0
            val time = jsonObject?.optInt("time") ?: 0

            if (type == 1) {
                // Integer division by 86400 floors time to whole days, so 259200 gives "3d" and
                // 86399 gives "0d"; a missing time gives 0.
                return "${context.resources.getString(R.string.sent_you_car)} x ${time / 86400}d"
            } else {
                return "${context.resources.getString(R.string.sent_you_frame)} x ${time / 86400}d"
            }
        } else if (xMsg.msg_type == 1008) {
            val jsonObject = JSON.parseObject(xMsg.content)
            // The sender sees from_title and the receiver sees to_title.
            if (xMsg.msg_uid == AccountManager.getInstance().id)
                return jsonObject?.optString("from_title")
            return jsonObject?.optString("to_title")
        } else if (xMsg.msg_type == 1009) {
            val jsonObject = JSON.parseObject(xMsg.content)
            val time = jsonObject?.optInt("time") ?: 0
            return "${context.resources.getString(R.string.sent_you_a_Props)} x ${time / 86400}d"
        } else if (!ChatConstant.SUPPORT.contains(xMsg.msg_type)) {
            return context.resources.getString(R.string.unsupport_message)
        } else if (xMsg.msg_type == 1003) {
            // org.json's JSONObject throws on malformed content, and the catch turns that into an
            // empty preview.
            try {
                val jsonObject = JSONObject(xMsg.content)
                val title = jsonObject.optString("title")
                // optString returns "" for a missing key, so an absent or empty title falls back
                // to msg.
                if (TextUtils.isEmpty(title)) {
                    return jsonObject.optString("msg")
                }
                return title
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1010) {
            try {
                val jsonObject = JSON.parseObject(xMsg.content)
                if (xMsg.msg_uid == AccountManager.getInstance().id)
                    return jsonObject?.optString("from_title")
                else
                    return jsonObject?.optString("to_title")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1011) {
            try {
                val jsonObject = JSONObject(xMsg.content)
                return jsonObject.optString("content")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1001) {
            try {
                val jsonObject = JSONObject(xMsg.content)
                return jsonObject.optString("text")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1002) {
            try {
                val jsonObject = JSONObject(xMsg.content)
                return jsonObject.optString("msg")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1004) {
            try {
                val jsonObject = JSONObject(xMsg.content)
                return jsonObject.optString("msg")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1013) {
            try {
                val jsonObject = JSONObject(xMsg.content)
                // optJSONArray returns null when the key is absent, so length() throws and the
                // catch returns "". Otherwise the items are joined with commas and no trailing
                // comma, e.g. ["a","b","c"] gives "a,b,c".
                val jsonArray = jsonObject.optJSONArray("same_impressions")
                var string = ""
                for (i in 0 until jsonArray.length()) {
                    string = "$string${if (i == jsonArray.length() - 1) "${jsonArray.get(i)}" else "${jsonArray.get(i)},"}"
                }
                return string
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1017) {
            return context.resources.getString(R.string.This_is_my_treasure_family)
        } else if (xMsg.msg_type == 1018) {
            return context.resources.getString(R.string.Here_is_an_active_room)
        } else if (xMsg.msg_type == 1020 || xMsg.msg_type == 1025 || xMsg.msg_type == 1027 || xMsg.msg_type == 1028) {
            try {
                return JSONObject(xMsg.content).optString("content")
            } catch (e: Exception) {
                return ""
            }
        } else if (xMsg.msg_type == 1029) {
            return context.getString(R.string.Complete_data)
        } else if (xMsg.msg_type == 1030) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("title")
        } else if (xMsg.msg_type == 1031) {
            return context.getString(R.string.Share_post)
        } else if (xMsg.msg_type == 1032) {
            val jsonObject = JSON.parseObject(xMsg.content)
            val from_user = jsonObject?.optLong("from_user")
            val from_title = jsonObject?.optString("from_title")
            val to_title = jsonObject?.optString("to_title")
            // hasFrom is true only when from_title is present and non-empty.
            val hasFrom = from_title != null && from_title.length > 0

            // When the current user is from_user, from_title is shown if present, otherwise
            // to_title. For anyone else it is the reverse: to_title if from_title is present,
            // otherwise the empty or null from_title.
            val contentText = if (AccountManager.getInstance()
                    .isSelf(from_user)
            ) !hasFrom else hasFrom
            if (contentText) {
                return to_title
            } else {
                return from_title
            }
        } else if (xMsg.msg_type == 20000) {
            return context.getString(R.string.Hiya_block_im)
        } else if (xMsg.msg_type == 1040) {
            val jsonObject = JSON.parseObject(xMsg.content)
            // kind 1 shows the question. Any other kind shows the answer, and a null object yields
            // null.
            if (jsonObject != null && jsonObject.optInt("kind") == 1) {
                return jsonObject.optString("question")
            } else {
                return jsonObject?.optString("answer")
            }
        } else if (xMsg.msg_type == 1041) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("msg")
        } else if (xMsg.msg_type == 1042) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("to_msg")
        } else if (xMsg.msg_type == 1043) {
            return context.resources.getString(R.string.Hiya_im_page_entrance_dice)
        } else if (xMsg.msg_type == 1044) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("msg")
        } else if (xMsg.msg_type == 1045) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return jsonObject?.optString("msg")
        } else if (xMsg.msg_type == 1046) {
            val jsonObject = JSON.parseObject(xMsg.content)
            // Renders the HTML in msg and keeps only its plain text, dropping the markup.
            return Html.fromHtml(jsonObject?.optString("msg")).toString()
        } else if (xMsg.msg_type == 1050) {
            val jsonObject = JSON.parseObject(xMsg.content)
            return Html.fromHtml(jsonObject?.optString("text")).toString()
        }
        // The remaining supported types, such as 1 and 1012, are resolved here.
        return getSessionContent(item, xMsg, context)
    }

    /**
     * Empty content gives "". Unlisted types, and types 100 or 200 whose branch does not return,
     * reach the final step, which reads msg from the content. If that parse throws, the raw
     * content string is returned.
     */
    private fun getSessionContent(
        session: XSession?, xMessage: XMessage?, context: Context
    ): String {
        if (xMessage == null) return ""

        var content: String = xMessage.content
        if (TextUtils.isEmpty(content)) {
            return ""
        } else if (xMessage.msg_type == 1) {
            // Type 1 content is either plain text or JSON whose newContent is 1 and whose real
            // text is under content. Plain text makes JSONObject throw, and the catch keeps the
            // text as it is. So "hello" stays "hello", and {"newContent":1,"content":"hi"} becomes
            // "hi".
            var isNewContent = false
            try {
                val newContent = JSONObject(content).optInt("newContent")
                isNewContent = 1 == newContent
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (isNewContent) {
                try {
                    content = JSONObject(content).optString("content")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return content
        } else if (xMessage.msg_type == 1012 || xMessage.msg_type == 1037 || xMessage.msg_type == 1039) {

            val extJson = JSONObject(content)
            // duration is in milliseconds and is rounded up to whole seconds, so 1500 gives 2 and
            // the preview is the session_voice text followed by 2''.
            val duration = extJson.optLong("duration")
            return (context.resources.getString(R.string.session_voice)
                    + String.format("%d''", ceil(duration / 1000.0).toInt()))

        } else if (xMessage.msg_type == 1035) {

            return JSONObject(content).optString("msg")

        } else if (xMessage.msg_type == 100) {
            if (xMessage.content != null) {
                val optInt = JSON.toJSON(xMessage.content).optInt("stype")
                // Only stype 1 returns a fixed label; any other stype drops to the generic msg
                // lookup at the end.
                when (optInt) {
                    1 -> return "[揭面申请]"
                }
            }
        } else if (xMessage.msg_type == 200) {
            if (xMessage.content != null) {
                val optInt = JSON.toJSON(xMessage.content).optInt("stype")
                var content = ""
                // Every stype maps to one of the fixed labels, with else covering unknown values.
                when (optInt) {
                    1 -> content = "[揭面成功]"
                    2 -> content = "[历史消息]"
                    else -> content = "[系统消息]"
                }
                return content
            }
        } else if (xMessage.msg_type == 99) {
            val xMask = session?.x_mask
            // A recall counts as the user's own only when a mask exists and its id matches the
            // sender uid. Without a mask the other-party text is chosen.
            val isMine = xMask != null && (xMessage.msg_uid == xMask.id)
            return if (isMine) "你撤回了一条消息" else "对方撤回了一条消息"
        } else if (xMessage.msg_type == 1101) {
            return ""
        }
        // This is the fallback for types no branch returned for: it reads msg from the content,
        // and if parsing throws it returns the raw content.
        return try {
            JSON.parseObject(content).getString("msg")
        } catch (e: Exception) {
            e.printStackTrace()
            content
        }
    }

    /**
     * A null message gives type -10000, which matches no branch, so content stays "". Type 11020,
     * for example, becomes 1020, which reads content and takes the @-prefix.
     */
    fun getGroupContent(groupMsgJson: ChatGroupMsgJson?, atContent: String = ""): String {
        // group message types are offset by 10000
        val type = (groupMsgJson?.type ?: 0) - 10000
        var content: String = ""
        when (type) {
            1 -> {
                content = groupMsgJson?.msg ?: ""
            }

            2 -> {
                content = BaseApplication.getAppContext().getString(R.string.session_image)

            }

            1012 -> {
                val jsonObj = JSON.parseObject(groupMsgJson?.msg)
                val duration = jsonObj?.optLong("duration")
                // A missing duration counts as 0 ms and gives 0''; 2100 ms rounds up to 3''.
                val dura = String.format("%d''", ceil((duration ?: 0) / 1000.0).toInt())
                val voiceContentText =
                    "${BaseApplication.getAppContext().resources.getString(R.string.session_voice)}$dura"
                content = voiceContentText
            }

            1008 -> {
                val jsonObj = JSON.parseObject(groupMsgJson?.msg)
                val data = jsonObj.opt("to_title")
                content = "$data"
            }

            1025, 1028 -> {
                val jsonObject = JSON.parseObject(groupMsgJson?.msg)
                content = jsonObject?.optString("content") ?: ""
            }

            1019 -> {
                val jsonObject = JSON.parseObject(groupMsgJson?.msg)
                content = jsonObject?.optString("content") ?: ""
            }

            1005 -> {
                val jsonO = JSON.parseObject(groupMsgJson?.msg)
                val toName = jsonO?.optString("to_name")
                val gift = JSON.toJavaObject(jsonO?.optJSONObject("gift"), GiftJson::class.java)
                // If the gift parses, the group_gift_send text is filled with "@" plus to_name and
                // the gift name; otherwise the plain Gift string is used.
                gift?.let {
                    val format = BaseApplication.getAppContext().resources.getString(
                        R.string.group_gift_send, "@${toName}", it.name
                    )
                    content = format
                } ?: kotlin.run {
                    content = BaseApplication.getAppContext().resources.getString(R.string.Gift)
                }
            }

            1031 -> {
                content = BaseApplication.getAppContext().resources.getString(R.string.Share_post)
            }

            1020, 1021, 1022 -> {
                val jsonO = JSON.parseObject(groupMsgJson?.msg)
                content = jsonO?.optString("content") ?: ""
            }
        }
        // The @-text goes in first and the sender prefix is added after it, so the result reads
        // name, colon, atContent, then content.
        if (isSupportAt(type)) {
            content = atContent + content
        }
        // Type 1008 never gets a sender prefix. Other messages get one unless from_member equals
        // the current userInfo, so a sender named Ann with content "hi" gives "Ann:hi". A null
        // from_member is written into the string as "null".
        if (type != 1008 && groupMsgJson?.from_member != AccountManager.getInstance().userInfo) {
            content = "${groupMsgJson?.from_member?.name}" + ":" + content
        }
        return content
    }

    /**
     * Expects a type with the 10000 group offset already removed, as getGroupContent passes it.
     */
    fun isSupportAt(msgType: Int): Boolean {
        return supportAtMsgType.contains(msgType)
    }

}
