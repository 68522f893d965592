/*
 * Shows a bottom sheet that lists saved music tracks and controls mixing them into the live voice
 * stream. The companion showData reads a JSON file of tracks, clears their play flags, drops
 * repeated file paths and stores the list on the shared music model before it builds and shows the
 * sheet. All playback state lives in LiveVoiceModel.instance.musicModel. Button taps and row taps
 * call into that model, and the model calls back through the OnAudioMixingListener methods, which
 * refresh the play icon and the list. The listener is registered only while the sheet is attached
 * to a window, and updateData rebuilds the view from the model at construction and on every
 * resume.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.utils.FastClickUtils
import com.global.base.utils.FileUtil
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.background.AppInstances
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.LiveMusicActivity
import com.global.live.ui.live.adapter.LiveMusicPlayAdapter
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.agora.MusicModel
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.utils.getLiveMusicPath
import com.global.live.utils.LiveKey
import com.global.live.widget.AmplifyTouchSeekBarLayout
import com.global.live.widget.RtlImageView
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletTextView
import com.solvevio.json.JSON
import com.solvevio.permission.PermissionProxy
import com.solvevio.permission.PermissionProxyListener
import java.io.File

/**
 * The sheet is its own click handler and mixing listener. The init block calls initView, so every
 * view lookup and listener hookup runs during construction.
 */
class LiveMusicListSheet(activity: Activity) : BaseBottomSheet(activity), View.OnClickListener, MusicModel.OnAudioMixingListener {

    override fun getLayoutResId() = R.layout.sheet_live_music_list

    /**
     * Set once in initView. Other methods reach it through safe calls, so they do nothing to the
     * list if it is missing.
     */
    var adapter: LiveMusicPlayAdapter? = null

    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context);
        // Tapping a row plays it only when the user is on a mic and the room type is not
        // TYPE_SING; otherwise a failure toast shows and the sheet closes. The second lambda only
        // asks the model to delete the track, and the row itself is removed in deleteMusic.
        adapter = LiveMusicPlayAdapter(context, { item, position ->
            // 1001 is the room type in which music playback is not allowed
            if (RoomInstance.instance.isInMic() && RoomInstance.instance.type != RoomInstance.TYPE_SING) {
                playMusic(item, position)
            } else {
                ToastUtil.showLENGTH_LONG(R.string.Failed)
                dismiss()
            }
        }) { item, _ ->
            LiveVoiceModel.instance.musicModel.deleteMusic(item)
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
        findViewById<RtlImageView>(R.id.iv_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_change).setOnClickListener(this)
        findViewById<RtlImageView>(R.id.iv_pre).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_music).setOnClickListener(this)
        findViewById<FilletTextView>(R.id.tv_upload_music).setOnClickListener(this)
        findViewById<AmplifyTouchSeekBarLayout>(R.id.rl_seekbar_parent).setSeekBar(findViewById<SeekBar>(R.id.seekBar))
        // The volume slider runs from 0 to 100. It starts at the model's gainVolume, and that
        // value is pushed to the mixer once so the slider and the mixer agree.
        findViewById<AppCompatSeekBar>(R.id.seekBar).max = 100
        val volume = LiveVoiceModel.instance.gainVolume
        findViewById<AppCompatSeekBar>(R.id.seekBar).progress = volume
        LiveVoiceModel.instance.musicModel.setMixingVolume(volume)
        findViewById<AppCompatSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags change the mixer volume, so setting progress in code does not
                // send the value to the mixer a second time.
                if (fromUser) {
                    LiveVoiceModel.instance.musicModel.setMixingVolume(progress)
                }
            }

            override fun onStartTrackingTouch(seek: SeekBar?) {}
            override fun onStopTrackingTouch(seek: SeekBar?) {}
        })
        // The play mode comes from preferences and defaults to 1. Mode 1 shows the single icon,
        // and any other value shows the all icon.
        val model = AppInstances.commonPreference.getInt(LiveKey.KEY_PLAY_MODE, 1)
        if (model == 1) {
            findViewById<ImageView>(R.id.iv_change).setImageResource(R.drawable.ic_live_music_one)
        } else {
            findViewById<ImageView>(R.id.iv_change).setImageResource(R.drawable.ic_live_music_all)
        }
        updateData()
    }

    /**
     * Registration here and removal on detach keep model callbacks from reaching a sheet that is
     * no longer on screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LiveVoiceModel.instance.musicModel.registerOnAudioMixingListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LiveVoiceModel.instance.musicModel.unregisterOnAudioMixingListener(this)
    }

    /**
     * If the tapped track has the same fileUrl as the current track, this toggles it: state 1
     * pauses, state 2 resumes, and any other state does nothing. For a different track, each
     * adapter row's isPlay is set by equality with the tapped item. Mixing starts only if the file
     * exists on disk; a missing file shows a toast and is reported to the model.
     */
    fun playMusic(musicJson: MusicJson, position: Int) {
        // The check uses the model's list, not the adapter's, so an empty saved list makes a row
        // tap do nothing.
        if (LiveVoiceModel.instance.musicModel.musicList == null
                || LiveVoiceModel.instance.musicModel.musicList.isEmpty()) {
            return
        }
        if (LiveVoiceModel.instance.musicModel.musicJson != null
                && TextUtils.equals(musicJson.fileUrl, LiveVoiceModel.instance.musicModel.musicJson?.fileUrl)) {
            if (LiveVoiceModel.instance.musicModel.audioMixingState == 1) {
                LiveVoiceModel.instance.musicModel.pauseAudioMixing()
            } else if (LiveVoiceModel.instance.musicModel.audioMixingState == 2) {
                LiveVoiceModel.instance.musicModel.resumeMixing()
            }
        } else {
            if (adapter != null && adapter!!.data != null) {
                for (json in adapter!!.data) {
                    json.isPlay = musicJson == json
                }
            }
            if (!File(musicJson.fileUrl).exists()) {
                ToastUtil.showLENGTH_SHORT(R.string.Failed)
                LiveVoiceModel.instance.musicModel.musicNotExist(musicJson)
            } else {
                LiveVoiceModel.instance.musicModel.startAudioMixing(musicJson)
            }
        }
        // Every path past the empty check redraws the list, so a pause or resume also refreshes
        // the row highlights.
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        if (!FastClickUtils.isFastClick()) {
            return
        }
        // This is the same mic and room-type gate used for row taps. It applies to every button,
        // including the play-mode toggle.
        if (!RoomInstance.instance.isInMic() || RoomInstance.instance.type == RoomInstance.TYPE_SING) {
            ToastUtil.showLENGTH_LONG(R.string.Failed)
            dismiss()
            return
        }
        if (v == findViewById<FilletTextView>(R.id.tv_upload_music) || v == findViewById<ImageView>(R.id.iv_music)) {
            // Adding music is offered only while fewer than 300 tracks are saved; at 300 or more
            // the tap does nothing. On API 33 and above, READ_MEDIA_AUDIO is requested first, and
            // a denial shows a toast instead of opening the picker.
            if (LiveVoiceModel.instance.musicModel.musicList.size < 300) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PermissionProxy.with(mActivity, object : PermissionProxyListener {
                        override fun onGranted() {
                            LiveMusicActivity.open(context)
                        }

                        override fun onDenied(permissions: MutableList<String>, cancel: Boolean) {
                            ToastUtil.showLENGTH_SHORT(R.string.turn_on_storage_to_preview_images)
                        }

                        override fun onSettingBack() {
                        }
                    }).title(resources.getString(R.string.turn_on_storage_to_preview_images))
                            .permissions("android.permission.READ_MEDIA_AUDIO")
                            .needGoSetting(true)
                            .start()
                } else {
                    LiveMusicActivity.open(context)
                }
            }
            return
        }
        // Previous track: the loop finds the current track's index by fileUrl, or oldMusicJson's
        // index when nothing is current, and uses 0 if no entry matches. The target wraps
        // backwards: with 5 tracks, pos 0 gives position 4 and pos 3 gives position 2.
        if (v == findViewById<RtlImageView>(R.id.iv_pre)) {
            if (LiveVoiceModel.instance.musicModel.musicList == null
                    || LiveVoiceModel.instance.musicModel.musicList.isEmpty()) {
                return
            }
            var pos = 0
            var find = true
            if (LiveVoiceModel.instance.musicModel.musicJson != null) {
                for (musicJson in LiveVoiceModel.instance.musicModel.musicList) {
                    if (TextUtils.equals(LiveVoiceModel.instance.musicModel.musicJson?.fileUrl, musicJson.fileUrl)) {
                        find = false
                        break
                    }
                    pos++
                }
            } else {
                for (musicJson in LiveVoiceModel.instance.musicModel.musicList) {
                    if (TextUtils.equals(LiveVoiceModel.instance.musicModel.oldMusicJson?.fileUrl, musicJson.fileUrl)) {
                        find = false
                        break
                    }
                    pos++
                }
            }
            if (find) {
                pos = 0
            }
            // The old row's flag is cleared before the new row is marked, so only one row is
            // highlighted even when the two are the same row, as with a single track.
            LiveVoiceModel.instance.musicModel.musicList[pos].isPlay = false
            var position = 0
            if (pos - 1 < 0) {
                position = LiveVoiceModel.instance.musicModel.musicList.size - 1
            } else {
                position = pos - 1
            }
            LiveVoiceModel.instance.musicModel.musicList[position].isPlay = true
            adapter?.notifyDataSetChanged()
            // On a missing file the new row stays marked and the list does not scroll; the model
            // is told through musicNotExist.
            if (!File(LiveVoiceModel.instance.musicModel.musicList[position].fileUrl).exists()) {
                ToastUtil.showLENGTH_SHORT(R.string.Failed)
                LiveVoiceModel.instance.musicModel.musicNotExist(LiveVoiceModel.instance.musicModel.musicList[position])
                return
            }
            LiveVoiceModel.instance.musicModel.startAudioMixing(LiveVoiceModel.instance.musicModel.musicList[position])
            moveToPosition(position)
            return
        }
        // Flips the stored mode between 1 and 2 and swaps the icon to match. Nothing else in this
        // sheet reads the mode after it is changed.
        if (v == findViewById<ImageView>(R.id.iv_change)) {
            val model = AppInstances.commonPreference.getInt(LiveKey.KEY_PLAY_MODE, 1)
            if (model == 1) {
                findViewById<ImageView>(R.id.iv_change).setImageResource(R.drawable.ic_live_music_all)
                AppInstances.commonPreference.edit().putInt(LiveKey.KEY_PLAY_MODE, 2).apply()
            } else {
                findViewById<ImageView>(R.id.iv_change).setImageResource(R.drawable.ic_live_music_one)
                AppInstances.commonPreference.edit().putInt(LiveKey.KEY_PLAY_MODE, 1).apply()
            }
            return
        }
        // With no current track, this plays the first track and logs a live_play event. Otherwise
        // state 1 pauses, state 2 resumes, and any other state does nothing.
        if (v == findViewById<ImageView>(R.id.iv_play)) {
            if (LiveVoiceModel.instance.musicModel.musicList == null
                    || LiveVoiceModel.instance.musicModel.musicList.isEmpty()) {
                return
            }
            if (LiveVoiceModel.instance.musicModel.musicJson == null) {
                playMusic(LiveVoiceModel.instance.musicModel.musicList[0], 0)
                liveEvent(mActivity, "live_play", "music")
            } else {
                if (LiveVoiceModel.instance.musicModel.audioMixingState == 1) {
                    LiveVoiceModel.instance.musicModel.pauseAudioMixing()
                } else if (LiveVoiceModel.instance.musicModel.audioMixingState == 2) {
                    LiveVoiceModel.instance.musicModel.resumeMixing()
                }
            }
            return
        }
        // Choosing the next track is left entirely to the model; the sheet updates only through
        // the listener callbacks.
        if (v == findViewById<RtlImageView>(R.id.iv_next)) {
            LiveVoiceModel.instance.musicModel.onNextMusic()
            return
        }
    }

    /**
     * Lyric callbacks are not used by this sheet.
     */
    override fun stopDisplayLrc(lrcId: Long?) {
    }

    override fun updateDisplayLrc(cmd: String?, lrcId: Long?, total: Long?, cur: Long?, vad: Int?) {
    }

    /**
     * Returns early when the model has no current track. The icon follows the same state mapping
     * as the play button, and the list scrolls only when pos is non-null and smaller than the list
     * size.
     */
    override fun startAudioMixing(pos: Int?) {
        if (LiveVoiceModel.instance.musicModel.musicJson == null) {
            return
        }
        if (LiveVoiceModel.instance.musicModel.audioMixingState == 1) {
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_pause)
        } else if (LiveVoiceModel.instance.musicModel.audioMixingState == 2) {
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_play)
        }
        adapter?.notifyDataSetChanged()
        if (pos != null && pos < LiveVoiceModel.instance.musicModel.musicList.size) {
            moveToPosition(pos)
        }
    }

    /**
     * Pause and stop show the play icon, and resume shows the pause icon, matching updateData,
     * where state 1 shows the pause icon.
     */
    override fun pauseAudioMixing() {
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_play)
        adapter?.notifyDataSetChanged()
    }

    override fun resumeEffects() {
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_pause)
        adapter?.notifyDataSetChanged()
    }

    override fun stopAudioMixing() {
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_play)
        adapter?.notifyDataSetChanged()
    }

    /**
     * The row is removed from the adapter, then showEmpty decides from the model's list whether to
     * show the empty view.
     */
    override fun deleteMusic(json: MusicJson) {
        adapter?.remove(json)
        adapter?.notifyDataSetChanged()
        showEmpty()
    }

    /**
     * Uses the model's list, so the empty view is correct only once the model has already dropped
     * the deleted track.
     */
    fun showEmpty() {
        if (LiveVoiceModel.instance.musicModel.musicList.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_music_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_music_empty).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_music_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_music_empty).visibility = View.GONE
        }
    }

    /**
     * The immediate scroll brings the row into range. The posted call runs after layout and pins
     * that row to the top with offset 0. The cast relies on the LinearLayoutManager set in
     * initView.
     */
    fun moveToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(position)
        findViewById<RecyclerView>(R.id.recycler_view).post {
            val layoutManager = findViewById<RecyclerView>(R.id.recycler_view).layoutManager
            (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * The play icon shows pause only for state 1. Each row whose fileUrl matches the current track
     * is marked and scrolled to, so the last match wins. When there is no current track, the
     * existing isPlay flags are left as they are.
     */
    fun updateData() {
        if (LiveVoiceModel.instance.musicModel.audioMixingState == 1) {
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_pause)
        } else {
            findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_live_music_play)
        }
        adapter?.setData(LiveVoiceModel.instance.musicModel.musicList)
        if (LiveVoiceModel.instance.musicModel.musicJson != null) {
            var pos = 0
            for (json in LiveVoiceModel.instance.musicModel.musicList) {
                json.isPlay = TextUtils.equals(LiveVoiceModel.instance.musicModel.musicJson?.fileUrl, json.fileUrl)
                if (json.isPlay) {
                    moveToPosition(pos)
                }
                pos++
            }
        }
        showEmpty()
    }

    /**
     * Data is refreshed before the base resume runs, so the sheet shows the model's latest list
     * and state.
     */
    override fun onResume() {
        updateData()
        super.onResume()
    }

    init {
        initView()
    }

    companion object {

        /**
         * Missing or empty file content gives an empty list. Example: stored entries with paths
         * [a, b, a] become [a, b], keeping each first occurrence in order. The context must be an
         * Activity, or the cast throws ClassCastException.
         */
        fun showData(context: Context) {
            val content = FileUtil.loadStrFromFile(File(getLiveMusicPath()), LiveLogUtils.UTF_8.name())
            val list = if (content != null && content.isNotEmpty()) {
                JSON.parseArray(content, MusicJson::class.java)
            } else {
                mutableListOf<MusicJson>()
            }
            list.forEach {
                it.isPlay = false
            }
            // drop entries that point to the same file
            val resultList = ArrayList<MusicJson>()
            // Used as a seen set keyed by fileUrl. A null fileUrl is also a key, so only the first
            // entry without a path is kept.
            val arrayMap = ArrayMap<String, Boolean>()
            list.forEach { item ->
                if (arrayMap[item.fileUrl] != true) {
                    resultList.add(item)
                    arrayMap[item.fileUrl] = true
                }
            }
            // The model's list is replaced before the sheet is built, so the updateData call in
            // initView already sees the cleaned list.
            LiveVoiceModel.instance.musicModel.musicList = resultList
            LiveMusicListSheet(context as Activity).showOption()
        }
    }
}
