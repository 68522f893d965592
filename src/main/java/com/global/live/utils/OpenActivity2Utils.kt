/*
 * Opens in-app web pages and the song upload screen. Most methods pass a hard-coded openWindow
 * scheme string to HiyaBase.openActivityByUrl. That string carries query flags such as fullscreen,
 * external and need_user_info, plus the page url. The later methods branch on HiyaBase.debug to
 * choose a test host over http or a production host over https. No state is kept here: besides the
 * arguments, the only inputs are the live config, one stored preference and the RoomInstance
 * singleton.
 */
package com.global.live.utils

import android.app.Activity
import android.content.Context

import com.global.base.HiyaBase
import com.global.base.json.account.MemberJson
import com.global.live.background.AppInstances
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.music.UploadSongActivity
import com.global.live.widget.SongAgreeSheet

object OpenActivity2Utils {

    /**
     * The page address comes from the live config's web_url_config, so a null config section
     * reaches HiyaBase.openGuizu as a null url; from is forwarded unchanged.
     */
    fun openGuizu(context: Context, memberJson: MemberJson?, from: String? = null) {
        HiyaBase.openGuizu(
            context,
            LiveConfig.getLiveConfig().web_url_config?.aristocracy_url,
            from
        )
    }

    fun openUploadSong(context: Context) {
        // For a context that is not an Activity, neither the sheet nor the upload screen opens.
        if (context is Activity) {
            // key_is_show_song_agree defaults to false, so until it is stored as true the
            // agreement sheet appears instead of the upload screen. Nothing in this method writes
            // that key.
            if (!AppInstances.commonPreference.getBoolean("key_is_show_song_agree", false)) {
                SongAgreeSheet(context, 1).showOption()
            } else {
                UploadSongActivity.open(context)
            }
        }
    }

    fun openCopyRight(context: Context) {
        // The hiya pages below differ only in the trailing page number of the embedded url; each
        // uses fullscreen=0, external=0 and need_user_info=1.
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2896")
    }

    fun openSingUse(context: Context) {
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2891")
    }

    fun openThanks(context: Context) {
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2887")
    }

    fun openTerms(context: Context) {
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2888")
    }

    fun openPrivacy(context: Context) {
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2885")
    }

    fun openRule(context: Context) {
        HiyaBase.openActivityByUrl(context, "hiya://openWindow?fullscreen=0&external=0&need_user_info=1&url=https://activity-web.example/ToyBricksView/2897")
    }

    fun openCp(context: Context) {
        // From here on, each method builds a test-host address over http when debug is true and a
        // production-host address over https otherwise.
        if (HiyaBase.debug) {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=1&external=0&other_info=%7B\"type\"%3A1%2C\"rid\"%3A\"8937ed95\"%7D&bg_clear=1&need_user_info=1&url=http://version-web-test.example/CpManage")
        } else {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=1&external=0&other_info=%7B\"type\"%3A1%2C\"rid\"%3A\"8937ed95\"%7D&bg_clear=1&need_user_info=1&url=https://version-web.example/CpManage")
        }
    }

    fun openCusService(context: Context) {
        if (HiyaBase.debug) {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=1&external=0&need_user_info=1&url=http://version-web-test.example/HelpCenter/HelpAndService")
        } else {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=0&external=0&need_user_info=1&other_info={}&url=https://version-web.example/HelpCenter/HelpAndService")
        }
    }

    fun openPkRules(context: Context) {
        if (HiyaBase.debug) {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=2&external=0&need_user_info=1&url=http://version-web-test.example/pk/rule")
        } else {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=2&external=0&need_user_info=1&url=https://version-web.example/pk/rule")
        }
    }

    fun openPkRank(context: Context, pk_team: Int) {
        if (HiyaBase.debug) {
            // The current room id and pk_team are inserted into the percent-encoded other_info
            // value. The room id is read from RoomInstance at call time, not passed in, so it
            // reflects whatever room the singleton holds then.
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=2&external=0&other_info=%7B%22roomId%22%3A${RoomInstance.getInstance().roomId}%2C%22team%22%3A${pk_team}%7D&need_user_info=1&url=http://version-web-test.example/pk/rank")
        } else {
            HiyaBase.openActivityByUrl(context, "habi://openWindow?fullscreen=2&external=0&other_info=%7B%22roomId%22%3A${RoomInstance.getInstance().roomId}%2C%22team%22%3A${pk_team}%7D&need_user_info=1&url=https://version-web.example/pk/rank")
        }
    }

    fun openGameBroadcast(context: Context, pk_team: Int) {
        if (HiyaBase.debug) {
            // This is a bare web address with no openWindow wrapper, so none of the window flags
            // used above are sent.
            HiyaBase.openActivityByUrl(context, "http://version-web-test.example/broadCast")
        } else {
            HiyaBase.openActivityByUrl(context, "https://version-web.example/broadCast")
        }
    }
}
