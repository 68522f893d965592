/*
 * The public bind fills the sender parts and then calls bindVoice, which this class's own-message
 * subclass also uses. bindVoice builds an AudioPart, shows its length and sets the icon from the
 * shared voice proxy. It also installs the tap handler, which installs this holder's play listener
 * on the proxy and starts the clip. The proxy keeps one listener, so the last holder tapped
 * receives all callbacks.
 */
package com.global.live.ui.chat

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.global.base.json.chat.Chat
import com.global.base.utils.OfficialUtils
import com.global.live.app.R
import com.global.live.ui.chat.recorder.AudioPart
import com.global.live.ui.chat.recorder.ChatVoiceProxy
import com.global.live.ui.group.view.GroupNameBaseView
import com.global.live.widget.WebImageView
import com.global.live.widget.user.ChatAvatarView
import org.json.JSONObject
import java.io.File

/**
 * A voice message from the other side. Content is {"uri", "path", "duration" (ms), "fmt"}; a
 * local path that still exists is played before the uploaded uri. A tap plays the clip through
 * the adapter's voice proxy, a second tap stops it.
 */
open class ChatVoiceHolder : ChatViewHolder {

    constructor(view: View) : super(view)

    constructor(parent: ViewGroup, @LayoutRes layout: Int) : super(parent, layout)

    val avatar_view = view.findViewById<ChatAvatarView>(R.id.avatar_view)
    val group_name = view.findViewById<GroupNameBaseView>(R.id.group_name)
    val ll_user_voice = view.findViewById<View>(R.id.ll_user_voice)
    val iv_voice = view.findViewById<ImageView>(R.id.iv_voice)
    val iv_lottie_voice = view.findViewById<WebImageView>(R.id.iv_lottie_voice)
    val tv_voice_dur = view.findViewById<TextView>(R.id.tv_voice_dur)

    /**
     * The clip this holder shows now. The play listener compares a finished clip's path with it,
     * so a recycled holder that has moved to another message is not reset.
     */
    private var part: AudioPart? = null

    override fun bind(item: Chat?, position: Int) {
        if (session?.session_type == 999) {
            group_name.visibility = View.VISIBLE
            group_name.setData(item?.fromMember)
        }
        avatar_view.setAvatar(item, adapter?.chatMember?.special_identity)
        bindVoice(item!!, position)
        // Official senders get no avatar tap or long-press actions.
        if (!OfficialUtils.isOffice(item.from)) {
            addClickEvent(avatar_view, MemberAction(session!!.session_type, item.from, 0L, item.name))
            addLongClickEvent(avatar_view, MemberLongAction(session!!.session_type, item.from, item.avatar_urls, item.name))
        }
    }

    protected fun bindVoice(item: Chat, position: Int) {
        val content = getChatContent(item.content) as? JSONObject
        // Missing content gives a duration of 0, shown as 0''.
        val duration = content?.optLong("duration") ?: 0L
        val localPath = content?.optString("path").orEmpty()
        // The local file is used while it exists. Otherwise the uri is used, which may be empty,
        // in which case play reports an error.
        val source = if (localPath.isNotEmpty() && File(localPath).exists()) localPath else content?.optString("uri").orEmpty()
        val audio = AudioPart(source, duration)
        part = audio
        // Whole seconds by integer division: 5800 ms shows 5''.
        tv_voice_dur.text = "${duration / 1000}''"
        // Restores the playing look when a recycled row binds the clip that is playing.
        showPlaying(voiceProxy?.isPlaying(audio) == true)
        ll_user_voice.setOnClickListener {
            val proxy = voiceProxy ?: return@setOnClickListener
            if (proxy.isPlaying(audio)) {
                // The icon is reset by the listener's onPlayFinished, which onStop calls.
                proxy.onStop()
                return@setOnClickListener
            }
            // play first stops any clip and reports it to the listener set at that moment. This
            // listener reacts only when the path matches this holder's part.
            proxy.setOnVoicePlayListener(object : ChatVoiceProxy.OnVoicePlayListener {
                override fun onBufferingStart() {}

                override fun onBufferingEnd() {}

                override fun onPlayFinished(audio: AudioPart?) {
                    if (audio != null && audio.path == part?.path) showPlaying(false)
                }

                override fun onPlayerError() {
                    showPlaying(false)
                }
            })
            proxy.play(audio)
            // The playing look is shown before preparation ends; an error later switches it back.
            showPlaying(true)
        }
        addLongClickEvent(ll_user_voice, ContentLongClickAction(item, ll_user_voice.context, position = position))
    }

    private fun showPlaying(playing: Boolean) {
        if (playing) {
            iv_lottie_voice.setWebImage(R.drawable.ic_voice_user_anim)
            iv_voice.setImageResource(R.drawable.ic_voice_user_pause_big)
        } else {
            iv_lottie_voice.setImageResource(R.drawable.ic_voice_user_anim_bg)
            iv_voice.setImageResource(R.drawable.ic_voice_user_play)
        }
    }
}
