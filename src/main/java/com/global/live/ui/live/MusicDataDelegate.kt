/*
 * Supplies the play mode for live room music and saves the room's music list to a file.
 */
package com.global.live.ui.live

import com.global.base.utils.FileUtil
import com.global.base.utils.LiveLogUtils
import com.global.live.background.AppInstances
import com.global.live.ui.live.agora.MusicDataListener
import com.global.live.ui.live.music.MusicJson
import com.global.live.ui.live.utils.liveMusicPath
import com.global.live.utils.LiveKey
import com.solvevio.json.JSON
import java.io.File

class MusicDataDelegate : MusicDataListener() {

    override fun keyPlayMode(): Int {

        // Rooms of type 1001 always get play mode 1; others use the saved preference, defaulting
        // to 1.
        return if (RoomInstance.instance.type == 1001) {
            1
        } else AppInstances.getCommonPreference()
            .getInt(LiveKey.KEY_PLAY_MODE, 1)
    }

    override fun saveToMusicList(musicList: ArrayList<MusicJson>) {
        // The list is serialized to a JSON string and parsed back into a JSON array before being
        // written to liveMusicPath as UTF-8.
        FileUtil.saveToFile(
            JSON.parseArray(JSON.toJSONString(musicList)), File(liveMusicPath),
            LiveLogUtils.UTF_8.name()
        )
    }

}
