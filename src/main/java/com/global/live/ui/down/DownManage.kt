/*
 * Preloads gift animations, rocket videos and asset packs in the background, one file at a time,
 * pacing the work by a smoothed network speed and the screen in front. downInit fills five
 * LinkedList queues and calls download(null, false), which posts downLoadRunnable on the
 * RoomHeartManager handler. The runnable calls download(), which takes one item by speed tier and
 * hands it to downloadGift or downloadAssets. Their callbacks call download(task, error) again to
 * update the speed and schedule the next item, so a single chain runs while isLoading is true and
 * stops when nothing is picked or isNull is set.
 */
package com.global.live.ui.down

import com.download.FileDownloadManager
import com.global.base.download.DownloaderAssets
import com.global.base.downloadData.PreResource
import com.global.base.utils.NetUtils
import com.global.base.utils.SVGAUtil
import com.global.live.common.AppController
import com.global.live.common.HiyaConstants
import com.global.live.ui.MainActivity
import com.global.live.ui.chat.ChatActivity
import com.global.live.ui.chat.ChatGroupActivity
import com.global.live.ui.family.FamilyDetailsActivity
import com.global.live.ui.live.RoomHeartManager
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.user.UserDetails3Activity
import com.global.live.ui.webview.WebActivity
import com.global.live.utils.AnalyticManager
import com.global.live.utils.LiveConfig
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import java.util.LinkedList

object DownManage {

    private val priorityBig = LinkedList<DownData>()//优先事件＼＼大图
    private val prioritySmall = LinkedList<DownData>()//优先事件-小图
    private val lowBig = LinkedList<DownData>()//低权限大图
    private val lowSmall = LinkedList<DownData>()//低权限-小图
    private val errorDown = LinkedList<DownData>()//下载失败的
    private var downLoadAvatar: DownData? = null//要下载的头像
    var isLoading: Boolean = false//是否有压在下载中
    var netSpeed: Int = 0//网络速度
    var isNull: Boolean = false//是否全部下载完累
    var isIniting: Boolean = false//是否正在初始化
    /**
     * Running total of totalBytes reported by finished download callbacks, added after the next
     * item is already scheduled.
     */
    var downSize: Long = 0

    /**
     * 初始化event上面数据
     */
    fun downInit() {
        // An active chain is not reset; the queues are only rebuilt when no item is being
        // downloaded.
        if (isLoading) return
        isIniting = true
        isNull = false
        // Drops any pending runnable so a stale delayed call cannot run against the queues being
        // refilled.
        RoomHeartManager.getInstance().mHandler.removeCallbacks(downLoadRunnable)
        priorityBig.clear()
        prioritySmall.clear()
        lowBig.clear()
        lowSmall.clear()
        errorDown.clear()
        downLoadAvatar = null
        // 处理下载礼物
        LiveConfig.giftConfig?.forEach { giftJson ->
            giftJson.list?.forEach { giftDataBean ->
                if (giftDataBean.type == 1 || giftDataBean.type == 2 || giftDataBean.type == 3) {
                    // At this level the high-definition URL replaces show_url on the shared gift
                    // bean itself, so later readers of giftConfig see the swapped value.
                    if (HiyaConstants.EFFECT_LEVEL == 3) {
                        giftDataBean.show_url = giftDataBean.hd_show_url
                    }
                    // Only gifts of type 1 to 3 flagged preload with a non-empty URL are queued,
                    // all as type 1 path downloads.
                    if (giftDataBean.preload == true && !giftDataBean.show_url.isNullOrEmpty()) {
                        priorityBig.add(DownData(1, giftDataBean.show_url))//优先事件-大图
                    }
                }
            }
        }
        val webConfig = LiveConfig.liveConfig.web_url_config
        // Each of the three rocket videos is queued only when its URL is present, after the gifts
        // in the same queue.
        if (!webConfig?.rocket1_mp4_url.isNullOrEmpty()) priorityBig.add(DownData(1, webConfig?.rocket1_mp4_url))
        if (!webConfig?.rocket2_mp4_url.isNullOrEmpty()) priorityBig.add(DownData(1, webConfig?.rocket2_mp4_url))
        if (!webConfig?.rocket3_mp4_url.isNullOrEmpty()) priorityBig.add(DownData(1, webConfig?.rocket3_mp4_url))

        // 资源列表
        LiveConfig.liveConfig.assets_list?.forEach { assets ->
            if ((assets.id ?: 0L) >= 1 && !PreResource.noLoad.contains(assets.id)) {
                when {
                    PreResource.priorityDwonBig.contains(assets.id) -> {
                        // addFirst puts assets ahead of the gifts and rockets, and reverses list
                        // order, so with ids 5 then 6 the asset 6 comes out first.
                        priorityBig.addFirst(DownData(2, null, assets))//优先事件-大图
                    }
                    PreResource.priorityDwonSmall.contains(assets.id) -> {
                        prioritySmall.addFirst(DownData(2, null, assets))//优先事件-小图
                    }
                    PreResource.lowBigLoad.contains(assets.id) -> {
                        lowBig.addFirst(DownData(2, null, assets))//低权限-大图
                    }
                    else -> {
                        lowSmall.addFirst(DownData(2, null, assets))//低权限-小图
                    }
                }
            }
        }
        // Null task gives speed 0, so unless in a room the first item is posted immediately.
        download(null, false)
    }

    /**
     * 更新网络速度，空闲时3秒后下载下一个
     */
    fun updateNetSpeed(speed: Int) {
        // Equal-weight average with the last value: stored 400 and a new 200 give 300; while
        // stored is 0 the sample is taken as-is.
        netSpeed = if (netSpeed > 0) {
            ((netSpeed * 0.5f) + (speed * 0.5f)).toInt()
        } else {
            speed
        }
        // Restarts an idle chain 3 seconds later when the speed tier now allows a queued item.
        if(!isNull && !isLoading && isNotEmpty()){
            RoomHeartManager.getInstance().mHandler.postDelayed(downLoadRunnable, 3000)
        }
    }


    fun download(task: BaseDownloadTask?, error: Boolean) {
        // Speed from failed tasks is not fed into the average, so a partial transfer does not
        // lower netSpeed.
        var speed = task?.speed ?: 0
        if (speed > 0 && !error) {
            updateNetSpeed(speed)
        }
        // isNotEmpty(true) counts every queue, so isNull is set only when nothing at all is left;
        // it then blocks updateNetSpeed restarts until downInit clears it.
        if (!isNull && isNotEmpty(true)) {
            // Without a connection the chain stops and the speed history is dropped, so the next
            // sample starts the average fresh.
            if (!NetUtils.checkNet(AppController.instance)) {
                isLoading = false
                netSpeed = 0
            } else if (RoomInstance.getInstance().isJoin || (speed <= 600 && speed != 0 && AnalyticManager.activity != null)) {//开始正常检测
                // anr is true only outside a room with a foreground activity that is none of the
                // six listed screens, and it halves every delay below.
                var anr = (!RoomInstance.getInstance().isJoin && AnalyticManager.activity != null && (AnalyticManager.activity !is MainActivity && AnalyticManager.activity !is UserDetails3Activity
                        && AnalyticManager.activity !is FamilyDetailsActivity && AnalyticManager.activity !is WebActivity
                        && AnalyticManager.activity !is ChatActivity && AnalyticManager.activity !is ChatGroupActivity))
                var delay: Long
                // Delay is inversely proportional to speed: at 300, 150000 / 300 = 500 ms, or 250
                // ms when anr is true; below 50 or after an error a fixed 3000 or 1500 ms is used.
                if (!error && speed >= 50) {//有网络
                    delay = (if (anr) {
                        75000L
                    } else {
                        150000L
                    }) / speed
                } else {
                    delay = if (anr) {
                        1500L
                    } else {
                        3000L
                    }
                }
                RoomHeartManager.getInstance().mHandler.postDelayed(downLoadRunnable, delay)
            } else {//立刻下载
                RoomHeartManager.getInstance().mHandler.post(downLoadRunnable)
            }
        } else {
            isNull = true
        }
    }

    /**
     * 开始下载
     */
    val downLoadRunnable = Runnable {
        // Runs on the RoomHeartManager handler, so queue access from here stays on that handler's
        // thread.
        download()
    }

    fun download() {
        // In a live room only three fifths of the measured speed is assumed free: netSpeed 500
        // becomes 300, which falls in the 200 to 800 tier.
        val speed = if (AnalyticManager.activity != null && AnalyticManager.activity is BaseLiveRoomActivity) {//在直播间只用3/5的网速
            netSpeed * 3 / 5
        } else {
            netSpeed
        }
        // With no foreground activity the queues are drained in strict priority order, and a
        // pending avatar goes before all of them.
        var data = if (AnalyticManager.activity == null) {//在后台
            if (downLoadAvatar == null) {
                if (priorityBig.isNotEmpty()) {
                    // apply returns the head element itself while removing it from the queue, so
                    // this both takes and pops the item.
                    priorityBig.first.apply {
                        priorityBig.removeFirst()
                    }
                } else if (prioritySmall.isNotEmpty()) {
                    prioritySmall.first.apply {
                        prioritySmall.removeFirst()
                    }
                } else if (lowBig.isNotEmpty()) {
                    lowBig.first.apply {
                        lowBig.removeFirst()
                    }
                } else if (lowSmall.isNotEmpty()) {
                    lowSmall.first.apply {
                        lowSmall.removeFirst()
                    }
                } else if (errorDown.isNotEmpty()) {
                    errorDown.first.apply {
                        errorDown.removeFirst()
                    }
                } else {
                    null
                }
            } else {
                downLoadAvatar.apply {
                    downLoadAvatar = null
                }
            }
        } else if (speed < 200) { //极差<200
            // Below 200 only the small queues are served first; the large queues are reached only
            // at 100 or more, and below 100 nothing else is picked.
            if (prioritySmall.isNotEmpty()) {
                prioritySmall.first.apply {
                    prioritySmall.removeFirst()
                }
            } else if (lowSmall.isNotEmpty()) {
                lowSmall.first.apply {
                    lowSmall.removeFirst()
                }
            } else if (speed >= 100) {//差 100-200
                // At 100 to 200 downLoadAvatar is the last fallback and may itself be null, which
                // ends the chain.
                if (priorityBig.isNotEmpty()) {
                    priorityBig.first.apply {
                        priorityBig.removeFirst()
                    }
                }else if (errorDown.isNotEmpty()) {
                    errorDown.first.apply {
                        errorDown.removeFirst()
                    }
                } else {
                    downLoadAvatar.apply {
                        downLoadAvatar = null
                    }
                }
            } else {//极差
                null
            }
        } else if (speed < 800) { // 一般 <800
            // From 200 to 800 the priority small and big queues go first, then low small, then the
            // avatar; lowBig and errorDown are reached only above 500.
            if (prioritySmall.isNotEmpty()) {
                prioritySmall.first.apply {
                    prioritySmall.removeFirst()
                }
            } else if (priorityBig.isNotEmpty()) {
                priorityBig.first.apply {
                    priorityBig.removeFirst()
                }
            } else if (lowSmall.isNotEmpty()) {
                lowSmall.first.apply {
                    lowSmall.removeFirst()
                }
            } else if (downLoadAvatar != null) {
                downLoadAvatar.apply {
                    downLoadAvatar = null
                }
            } else if (speed>500) { // 较好 500-800
                if (lowBig.isNotEmpty()) {
                    lowBig.first.apply {
                        lowBig.removeFirst()
                    }
                } else if (errorDown.isNotEmpty()) {
                    errorDown.first.apply {
                        errorDown.removeFirst()
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } else {//800以上
            // At 800 or more priorityBig always goes first; the other queues are used only when no
            // avatar is waiting.
            if (priorityBig.isNotEmpty()) {
                priorityBig.first.apply {
                    priorityBig.removeFirst()
                }
            } else if (downLoadAvatar == null) {
                if (prioritySmall.isNotEmpty()) {
                    prioritySmall.first.apply {
                        prioritySmall.removeFirst()
                    }
                } else if (lowSmall.isNotEmpty()) {
                    lowSmall.first.apply {
                        lowSmall.removeFirst()
                    }
                } else if (lowBig.isNotEmpty()) {
                    lowBig.first.apply {
                        lowBig.removeFirst()
                    }
                } else if (errorDown.isNotEmpty()) {
                    errorDown.first.apply {
                        errorDown.removeFirst()
                    }
                } else {
                    null
                }
            } else {
                downLoadAvatar.apply {
                    downLoadAvatar = null
                }
            }
        }
        // A null pick leaves isLoading false, so the chain resumes only through updateNetSpeed or
        // downInit.
        if (data != null) {
            isLoading = true
            // Type 1 items carry a URL path and type 2 items carry an assets entry; any other type
            // sets isLoading but starts nothing, leaving the chain stalled.
            when (data.type) {
                1 -> {
                    downloadGift(data)
                }
                2 -> {
                    downloadAssets(data)
                }
            }
        } else {
            isLoading = false
        }
    }

    fun downloadGift(data: DownData) {
        // A null path is passed as an empty string.
        FileDownloadManager.downloadSvga(
            data.path ?: "",
            object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun completed(task: BaseDownloadTask?) {
                    // Success passes the task so its speed feeds netSpeed and sets the next delay.
                    download(task, false)
                    downSize += (task?.totalBytes ?: 0)
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    // error and warn both count as failure: the speed is ignored and the fixed
                    // short delay is used.
                    download(task, true)
                }

                override fun warn(task: BaseDownloadTask?) {
                    download(task, true)
                }
            }
        )
    }

    fun downloadAssets(data: DownData) {
        // Both listener methods are empty; progress of the chain comes only from the trailing
        // lambda.
        DownloaderAssets.downloadPermission(
            data.assets,
            object : SVGAUtil.OnDownloadComplete {
                override fun onComplete(path: String) {

                }

                override fun onError() {
                }
            },
            { baseDownloadTask, isOk ->
                DownManage.download(baseDownloadTask, !isOk)
                // Bytes are added on every callback, whether isOk is true or false.
                DownManage.downSize+= (baseDownloadTask?.totalBytes?:0)
            })
    }

    /**
     * Uses netSpeed as stored, without the live-room three-fifths cut that download() applies when
     * picking.
     */
    fun isNotEmpty(isAll: Boolean = false): Boolean {
        return when {
            // Above 300 or when isAll is true, any queue or a pending avatar counts.
            isAll || netSpeed > 300 -> (downLoadAvatar != null || priorityBig.isNotEmpty() || prioritySmall.isNotEmpty() || lowBig.isNotEmpty() || lowSmall.isNotEmpty() || errorDown.isNotEmpty())
            // Between 101 and 300 the avatar is not counted; at 100 or below only the two small
            // queues count.
            netSpeed > 100 -> (priorityBig.isNotEmpty() || prioritySmall.isNotEmpty() || lowBig.isNotEmpty() || lowSmall.isNotEmpty() || errorDown.isNotEmpty())
            else -> (prioritySmall.isNotEmpty() || lowSmall.isNotEmpty())
        }
    }
}
