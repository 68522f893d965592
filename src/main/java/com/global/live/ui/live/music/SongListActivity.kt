/*
 * Shows the song list backed by SongListViewModel, with music loading started before the Compose
 * content is set. The title action opens UploadMusicActivity in song mode. Choosing a song posts a
 * ClickSongEvent carrying that song's JSON on the default EventBus and then closes this screen, so
 * the choice reaches subscribers such as UploadSongActivity.clickSongEvent.
 */
package com.global.live.ui.live.music

import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import com.global.live.base.BaseParent2Activity
import com.global.live.compose.ActivityColumnTheme
import com.global.live.compose.CommonTitle
import com.global.live.compose.song.SongListLayout
import com.global.live.viewmodel.SongListViewModel
import org.greenrobot.eventbus.EventBus
import com.global.live.event.ClickSongEvent

class SongListActivity : BaseParent2Activity() {
    lateinit var songViewModel: SongListViewModel

    override fun initView() {
        // ViewModelProvider scoped to this activity returns the same model for this activity's
        // lifetime.
        songViewModel = ViewModelProvider(this)[SongListViewModel::class.java]
        songViewModel.loadMusic()
        setContent {
            ActivityColumnTheme(activity = this) {
                CommonTitle(
                    title = stringResource(id = com.global.live.room.R.string.Music),
                    resId = com.global.live.room.R.drawable.ic_upload_song_cpu,
                ) {
                    // isSong = true makes the upload screen assign WebService.isSong = true before
                    // it starts the server.
                    UploadMusicActivity.open(context = this, isSong = true)
                }
                SongListLayout(songModel = songViewModel) {
                    // The lambda's argument is the chosen song's JSON, passed on unchanged as
                    // musicJson.
                    EventBus.getDefault().post(ClickSongEvent(musicJson = it))
                    // Finishing right after posting returns the user to the screen that opened the
                    // list.
                    finish()
                }
            }
        }
    }

    companion object {
        fun open(context: Context) {
            val intent = Intent(context, SongListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
