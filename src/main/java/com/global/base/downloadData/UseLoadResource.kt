/*
 * Finds asset entries by numeric id in the live config's assets_list_when_in_use, starts their
 * download through SVGAUtil.loadAssetSongEffortFromURL, and works out the local file path for a
 * downloaded asset. getResourceData is the shared lookup that loadResource1, loadResource2 and
 * getFilePath call first. The loadResource variants differ in how the asset is given (as an entry,
 * an id or a raw URL) and in whether the caller passes a listener. getFilePath builds a filename
 * from the MD5 key of the asset URL and the asset type. It returns that path only if such a file
 * already exists in the sound-effect directory.
 */
package com.global.base.downloadData

import com.global.base.json.live.AssetsStructJson
import com.global.base.utils.SVGAUtil
import com.global.live.utils.LiveConfig
import com.solvevio.common.PathManager
import com.solvevio.util.MD5Utils
import java.io.File

class UseLoadResource {
    companion object{


        /**
         * These ids are compared against AssetsStructJson.id by getResourceData.
         */
        const val START_NEXT_SONG = 10012L     // 下一首歌prop 入场
        const val VIDEO_MATH_STAR = 10017L
        const val VIDEO_MATH_LIGHT = 10018L
        const val VIDEO_MATH_GUIDE = 10019L

        const val VIDEO_GRADE_RESULT = 10020L    // ktv vate结果评分
        const val VIDEO_MATCHING_AVATAR_CHANGE = 10021L   // ktv vate头像变化
        const val VIDEO_MATCHING_ARROWS = 10022L  // ktv vate箭头



        const val RUSH_SUCCESS_VOICE = 10013L    // 砸蛋成功的voice
        const val RUSH_SUCCESS_JSON = 10014L      // 砸蛋成功的json
        const val RUSH_FAILED_VOICE = 10015L     // 砸蛋失败的voice
        const val RUSH_FAILED_JSON= 10016L     //  砸蛋失败的json

        const val USER_COVER_TIPS1 = 10029L      // pk pk tips
        const val USER_COVER_TIPS2 = 10030L      // pk pk tips
        const val USER_COVER_TIPS3 = 10031L      // pk pk tips
        const val USER_COVER_TIPS4 = 10032L      // pk pk tips


        const val PK_START_EFFORT = 10001L      // pk pk页面入场动画 3 2 1 go
        const val PK_RUSH_TICKET_EFFORT = 10002L      // 抽取卡券的声效
        const val CLICK_EFFORT = 10003L      // 点击的声效

        const val SONG_BACKGROUND_BG1 = 10004L      // 点歌 选歌弹窗 对标底
        const val SONG_BACKGROUND_BG2 = 10005L      // 点歌 选歌弹窗 对标底 带音符

        const val PK_WAIT_START = 10006L      //  点击pk页面中间的pk按钮音效资源
        const val PK_RUSH_TICKET_EFFORT_WIN = 10007L      // 点击抽取卡券成功的动画音效资源
        const val PK_RUSH_TICKET_EFFORT_FAIL = 10008L      // 点击抽取卡券失败的动画音效资源
        const val PK_RUSH_BACKGROUND_EFFORT = 10009L      // pk抢红包过程中的动画音效资源
        const val PK_RUSH_SUCCESS = 10010L      // 抢红包成功的动画音效资源
        const val PK_RUSH_FAIL = 10011L      // 抢红包失败的动画音效资源


        const val PK_PK_WIN= 10025L      // pk pk页面入场动画 win
        const val PK_PK_LOSE= 10027L      // pk pk页面入场动画 lose
        const val PK_PK_TIE= 10028L      // pk pk页面入场动画 tie
        const val PK_LUDO_GIFT= 10026L      // pk pk页面入场动画 winner

        const val PK_UPGRADE_WIPES = 10024L      //  pk 天选卡动画

        const val BLIND_OPEN_ANIMATION = 10023L      // 海盗船动画
        const val BLIND_CRITICAL_START_ANIMATION = 10035L      // 关底动画


        /**
         * Checks entries in list order and returns the first one whose id equals value, so with
         * duplicate ids the earlier entry wins. Entries with a null id are skipped. It returns
         * null when the config list is null or no id matches.
         */
        fun getResourceData(value: Long): AssetsStructJson? {
            val json = LiveConfig.getLiveConfig().assets_list_when_in_use
            json?.let { list->
                for (mData in list){
                    mData.id?.let {
                        if(it == value){
                            return mData
                        }
                    }
                }
            }
            return null
        }

        // 只在地址为空字符串时跳过，地址为null时仍交给下载方法处理
        fun loadResource(data: AssetsStructJson?, lister: SVGAUtil.OnDownloadComplete){
            if(data?.assets_url?.isEmpty() == true){
                return
            }
            SVGAUtil.loadAssetSongEffortFromURL(
                data?.assets_url, data?.type,
                lister
            )
        }

        fun loadResource1(value: Long, lister: SVGAUtil.OnDownloadComplete){
            val data = getResourceData(value)
            // If the id is not found, data is null, so the comparison gives null rather than true.
            // The download call then still runs, with a null URL and a null type.
            if(data?.assets_url?.isEmpty() == true){
                return
            }
            SVGAUtil.loadAssetSongEffortFromURL(
                data?.assets_url, data?.type,
                lister
            )
        }

        fun loadResource2(value: Long){
            val data = getResourceData(value)
            if(data?.assets_url?.isEmpty() == true){
                return
            }
            // 只触发下载，不处理回调
            SVGAUtil.loadAssetSongEffortFromURL(
                data?.assets_url, data?.type,
                SVGAUtil.OnDownloadComplete { }
            )
        }


        fun loadResourceFromUrl(
            assets_url: String?, type: String? = null,
            lister: SVGAUtil.OnDownloadComplete
        ){
            // Only an empty string stops here. A null URL is still handed to the downloader, and
            // type defaults to null.
            if(assets_url?.isEmpty() == true){
                return
            }
            SVGAUtil.loadAssetSongEffortFromURL(
                assets_url, type,
                lister
            )
        }

        //    获取对应数据的文件路径
        fun getFilePath(id: Long): String? {
            val infoData = getResourceData(id)
            val md5key = MD5Utils.getMd5Key(infoData?.assets_url)
            val basePath = PathManager.getInstance().soundEffectDir()
            // An asset of type "svga" gives ".svga". A null type falls back to ".mp3".
            val hz = if (infoData?.type != null) "." + infoData.type else ".mp3"
            val file = File(basePath + md5key + hz)
            // Returns null when no file with this name exists yet, for example before the download
            // has finished.
            return if (file.exists()) {
                basePath + md5key + hz
            } else null
        }

    }

}
