/*
 * Bottom sheet shown while the room's broadcast is being published. It renders the current
 * broadcast taken from the shared RoomInstance room detail (topic, background, publisher avatar,
 * gender icon, description and tags), plus an avatar strip and button text from the avatarData
 * passed in. The init block logs a show event and wires four views to onClick, which picks the
 * action by comparing the clicked view with fresh findViewById lookups. Closing asks for
 * confirmation and then clears the shared broadcast once the server call succeeds; the other three
 * actions open another sheet or a help page and dismiss this one.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.BroadCastAvatarJson
import com.global.base.utils.ColorUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.utils.LiveConfig
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.GLAlertDialog
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.global.live.widget.user.AvatarView

class LiveBottomBroadCastPublishingSheet constructor(activity: Activity,
                                                     var avatarData: BroadCastAvatarJson? = null) : BaseBottomSheet(activity), View.OnClickListener {

    /**
     * Created on first use, so showing the sheet alone makes no request.
     */
    private val roomApi by lazy { RoomApi() }

    init {
        val roomDetailJson = RoomInstance.getInstance().roomDetailJson
        // infoJson may be null, so every read below is null-safe and simply leaves the view empty
        // or default.
        val infoJson = roomDetailJson?.broadcast
        liveEvent(
            context, "show",
            "releasing_topup", hashMapOf(
                "description" to infoJson?.desc,
                "theme_id" to infoJson?.topic_id,
                "room_id" to RoomInstance.getInstance().roomId,
                "room_type" to RoomInstance.getInstance().type
            )
        )
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_change).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_help).setOnClickListener(this)
        // Also sets the confirm button's text from avatarData.
        setLookerAvatar()
        findViewById<WebImageView>(R.id.wiv_topic).setImageURI(infoJson?.img)
        findViewById<WebImageView>(R.id.wiv_bg).setImageURI(infoJson?.topic_bg)
        findViewById<TextView>(R.id.tv_topic).text = infoJson?.topic
        // The layout's text color is kept unless the broadcast supplies one.
        if(infoJson?.topic_text_color != null){
            findViewById<TextView>(R.id.tv_topic).setTextColor(ColorUtils.parseColor(infoJson?.topic_text_color))
        }
        findViewById<AvatarView>(R.id.av_self).setAvatar(infoJson?.member?.avatar_urls)
        // gender_fixed == 1 hides the icon whatever the gender value is.
        if (infoJson?.member?.gender_fixed == 1) {
            findViewById<ImageView>(R.id.iv_gender).visibility = View.INVISIBLE
        } else {
            // 1 = female, 2 = male
            when (infoJson?.member?.gender) {
                1 -> {
                    findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.ic_girl)
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv_gender).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.ic_boy)
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_gender).visibility = View.INVISIBLE
                }
            }
        }
        findViewById<FakeBoldTextView>(R.id.tv_content).text = infoJson?.desc
        // topic tags
        val topicTags = arrayListOf<String>()
        // A missing member or impressions list counts as size 0.
        val impressionsSize = infoJson?.member?.impressions?.size ?: 0
        // Fewer than two impressions gives the joined-days tag followed by every impression; two
        // or more gives only the first two impressions and no joined-days tag. For example, one
        // impression "kind" gives [joined string, "kind"], while three impressions give the first
        // two. So the list is never empty.
        if (impressionsSize < 2) {
            topicTags.add(context.getString(R.string.Joined_for_days, (infoJson?.member?.joined_days
                ?: 0L).toString()))
            infoJson?.member?.impressions?.forEach {
                // A null word becomes an empty tag, which still gets its own separator.
                topicTags.add(it.words ?: "")
            }
        } else {
            for (index in 0 until 2) {
                // The !! cannot fail here, because impressionsSize of at least 2 means the list is
                // non-null.
                topicTags.add(infoJson?.member?.impressions!![index].words ?: "")
            }
        }
        // Builds "a | b | c" by appending to the TextView's current text, and index 0 replaces
        // whatever was there.
        topicTags.forEachIndexed { index, word ->
            if (index != 0) {
                findViewById<TextView>(R.id.tv_tags).text = findViewById<TextView>(R.id.tv_tags).text.toString() + " | " + word
            } else {
                findViewById<TextView>(R.id.tv_tags).text = word
            }
        }
        val tagsStr = findViewById<TextView>(R.id.tv_tags).text
        var index = tagsStr.indexOf("|")
        val spannableString = SpannableString(tagsStr)
        // Each '|' character is colored CT_12 one at a time, including any '|' inside a tag word.
        // The loop stops when indexOf returns -1.
        while (index != -1) {
            spannableString.setSpan(ForegroundColorSpan(resources.getColor(R.color.CT_12)), index, index + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            index = tagsStr.indexOf("|", index + 1)
        }
        findViewById<TextView>(R.id.tv_tags).text = spannableString
    }

    override fun getLayoutResId() = R.layout.sheet_bottom_broadcast_publishing

    /**
     * Fills avatars in member order: index 0 goes to other_avatar1, index 1 to other_avatar2 and
     * index 2 to other_avatar3. Members beyond three are ignored, and slots with no member keep
     * their layout visibility. If avatarData is null, both texts are set to null.
     */
    fun setLookerAvatar() {
        avatarData?.apply {
            members?.let {
                if (it.size > 2) {
                    findViewById<AvatarView>(R.id.other_avatar3).setAvatar(it[2])
                    findViewById<AvatarView>(R.id.other_avatar3).visibility = View.VISIBLE
                }
                if (it.size > 1) {
                    findViewById<AvatarView>(R.id.other_avatar2).setAvatar(it[1])
                    findViewById<AvatarView>(R.id.other_avatar2).visibility = View.VISIBLE
                }
                if (it.size > 0) {
                    findViewById<AvatarView>(R.id.other_avatar1).setAvatar(it[0])
                    findViewById<AvatarView>(R.id.other_avatar1).visibility = View.VISIBLE
                }
            }
        }
        findViewById<FakeBoldTextView>(R.id.live_msg_view).text = avatarData?.msg
        findViewById<FilletTextView>(R.id.tv_confirm).text = avatarData?.click_msg
    }

    private fun closePublish() {
        // Sends 1 with the room id and the current broadcast's topic id and description.
        roomApi.publishBroadcast(1, RoomInstance.getInstance().roomId, RoomInstance.getInstance().roomDetailJson?.broadcast?.topic_id?.toInt(), RoomInstance.getInstance().roomDetailJson?.broadcast?.desc)
            .mainThread()
            .progressSubscribe({
                ToastUtil.showLENGTH_SHORT(R.string.close_publish_success)
                // This runs only in the success callback, so the shared room state drops the
                // broadcast and the sheet closes only after the server accepts.
                RoomInstance.getInstance().roomDetailJson?.broadcast = null
                dismiss()
            }, context)
    }

    override fun onClick(v: View?) {
        // Matches by the view instance, so each branch re-looks up the view it compares against.
        when (v) {
            findViewById<ImageView>(R.id.iv_close) -> {
                liveEvent(context, "click", "end_broadcast")
                // closePublish runs only from the dialog's confirm action.
                GLAlertDialog.Builder(context)
                    .setMessage(R.string.cloes_publish)
                    .setConfirm(R.string.Confirm) {
                        closePublish()
                    }
                    .setCancel(R.string.cancel)
                    .show()
            }
            findViewById<ImageView>(R.id.iv_change) -> {
                // This sheet stays open until the topics arrive, and is then replaced by the topic
                // sheet. The context must be an Activity for the cast to succeed.
                roomApi.getBroadcastTopic(RoomInstance.getInstance().roomId)
                    .mainThread()
                    .progressSubscribe(onNext = {
                        LiveBottomBroadCastSheet(context as Activity, it, false, true, from = "fixed_pup_releasing")
                            .showOption()
                        dismiss()
                    })
            }
            findViewById<FilletTextView>(R.id.tv_confirm) -> {
                // The context is cast to Activity here as well.
                LiveBottomInviteBroadCastSheet(context as Activity)
                    .showOption()
                dismiss()
            }
            findViewById<ImageView>(R.id.iv_help) -> {
                liveEvent(context, "click", "instruction")
                // Opens the broadcast manual URL from the live config, which may be null if no web
                // URL config is present.
                HiyaBase.openActivityByUrl(context, LiveConfig.getLiveConfig().web_url_config?.broadcast_manual_url)
                dismiss()
            }
        }
    }
}
