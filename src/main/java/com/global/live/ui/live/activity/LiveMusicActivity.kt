/*
 * Lists local music found by a scan and lets the user add tracks to, or remove them from, the
 * shared list in LiveVoiceModel's music model. The added list is stored as JSON at liveMusicPath.
 * onRefresh runs on every resume: it reloads that file, drops entries with repeated fileUrl,
 * replaces the model's list, then flags each scanned track by whether the list holds it. In the
 * adapter callback, enable false adds a track and enable true removes it, and the track's isEnable
 * is then set to that flag.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.collection.ArrayMap

import com.global.base.utils.FileUtil
import com.global.base.utils.LiveLogUtils
import com.global.base.utils.ToastUtil
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.adapter.LiveMusicAdapter
import com.global.live.ui.live.agora.LiveVoiceModel
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.music.MusicUtils
import com.global.live.ui.live.music.UploadMusicActivity
import com.global.live.ui.live.utils.liveMusicPath
import com.solvevio.json.JSON
import kotlinx.android.synthetic.main.activity_live_music.*

import java.io.File

class LiveMusicActivity : BaseParent2Activity() {
    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, LiveMusicActivity::class.java))
        }
    }

    var adapter: LiveMusicAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_live_music
    }

    override fun initView() {
        adapter = LiveMusicAdapter(this) { music, enable ->
            if (!enable) {
                // The list is capped at 300 entries. At the cap a toast is shown and the track is
                // left unchanged.
                if (LiveVoiceModel.getInstance().musicModel.musicList.size >= 300) {
                    ToastUtil.showLENGTH_SHORT(R.string.Up_to_300_delete_some_songs_please)
                    return@LiveMusicAdapter
                }
                // New tracks go to the head of the list. The whole list is rewritten to the file
                // after each add, so the next reload includes the new track.
                LiveVoiceModel.getInstance().musicModel.musicList.add(0, music)
                FileUtil.saveToFile(
                    JSON.parseArray(JSON.toJSONString(LiveVoiceModel.getInstance().musicModel.musicList)),
                    File(liveMusicPath),
                    LiveLogUtils.UTF_8.name()
                )
            } else {
                LiveVoiceModel.getInstance().musicModel.deleteMusic(music)
            }
            music.isEnable = enable
            adapter?.notifyDataSetChanged()
        }
        refreshLayout.setAdapter(adapter)
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        titleView.setRightClickListener {
            UploadMusicActivity.open(this)
        }
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    // 扫描本地音乐并同步已添加的列表
    fun onRefresh() {
        MusicUtils.scanMusic(this)?.let {
            val oldData = FileUtil.loadStrFromFile(File(liveMusicPath), LiveLogUtils.UTF_8.name())
            // A missing or empty file yields an empty list.
            val result = if (!oldData.isNullOrEmpty()) {
                JSON.parseArray(oldData, MusicJson::class.java)
            } else {
                arrayListOf()
            }
            //去重
            val new = arrayListOf<MusicJson>()
            // Keeps the first entry for each fileUrl. For example, A(url1), B(url2), C(url1)
            // becomes A, B.
            val map = ArrayMap<String, Boolean>()
            result.forEach {
                if (map[it.fileUrl] != true) {
                    new.add(it)
                    map[it.fileUrl] = true
                }
            }
            //updateMusic
            LiveVoiceModel.getInstance().musicModel.musicList = new
            it.forEach { item ->
                item.isSelect = true == LiveVoiceModel.getInstance().musicModel.musicList.contains(item)
                item.isEnable = !item.isSelect
            }

            // If scanMusic returns null, none of this runs, and the adapter and empty view keep
            // their previous state.
            adapter?.setData(it)
            refreshLayout.finishRefresh()

            val emptyView = this.emptyView
            if (it.isEmpty()) {
                emptyView?.showEmpty(getString(R.string.empty), R.drawable.ic_empty_no_data_bgm)
            } else {
                emptyView?.hideEmpty()
            }
        }
    }

    override fun isNeedLec(): View? {
        return refreshLayout
    }
}
