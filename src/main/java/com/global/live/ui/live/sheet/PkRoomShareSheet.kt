/*
 * Shows a centered sheet for sharing a PK result poster: the user flips through posters in a
 * banner, then saves the current one to the gallery, hands it to another app, or sends it as an
 * image message to a recent chat partner or group. The init block wires the banner, buttons and a
 * paged list of recent chats, and getList fills that list on refresh or load-more, using offset as
 * the paging cursor between calls. Every share action goes through saveToFile, which captures the
 * banner as a bitmap, writes it out and passes the resulting Uri to share. The numeric type codes
 * 1 save, 2 platform, 3 individual and 4 group are used the same way by saveToFile, share and the
 * analytics "to" field.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.collection.ArrayMap
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.group.RecentlyChatListJson
import com.global.base.json.group.ShareMemberAndGroup
import com.global.base.json.live.ChatGroupJson
import com.global.base.json.live.PkRoomResJson
import com.global.base.json.live.PkRoomShareResultJson
import com.global.base.utils.CaptureUtils
import com.global.base.utils.FastClickUtils
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.global.live.accont.AccountManager
import com.global.live.analytics.liveEvent
import com.global.live.api.group.GroupApi
import com.global.live.app.R
import com.global.live.background.AppInstances
import com.global.live.base.refresh.BaseSmartRefreshLayout
import com.global.live.base.refresh.OnBHRefreshListener
import com.global.live.ui.chat.ChatMessageCreator
import com.global.live.ui.chat.ChatProxy
import com.global.live.ui.chat.GroupUtils
import com.global.live.ui.chat.OnSendMessageListener
import com.global.live.ui.group.adapter.SharePkRoomAdapter
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.PkRoomShareBannerAdapter
import com.global.live.ui.live.base.BaseRoomInstance
import com.global.live.utils.RtlUtils
import com.global.live.widget.Loading
import com.global.live.widget.bottomSheet.center.BaseCenterSheet
import com.solvevio.json.JSON
import com.global.base.json.live.PkRoomPosterJson
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import java.io.File

class PkRoomShareSheet(val activity: Activity, var data: PkRoomShareResultJson, val pkRoomResJson: PkRoomResJson? = null) : BaseCenterSheet(activity), View.OnClickListener {

    /**
     * Paging cursor from the last successful response; a refresh sends null to request the first
     * page, and each success overwrites it.
     */
    var offset: Long? = null
    /**
     * The first callback receives a member and shares with type 3, while the trailing lambda
     * receives a group and shares with type 4.
     */
    var adapter: SharePkRoomAdapter = SharePkRoomAdapter(activity, {
        saveToFile(3, it)
    }) {
        saveToFile(4, chatGroupJson = it)
    }
    private val groupApi: GroupApi by lazy {
        GroupApi()
    }
    val dp6 by lazy { UIUtils.dpToPx(6f) }
    val uriMap = ArrayMap<Int, Uri>()

    /**
     * Analytics "from" code, computed once on first use and then fixed: 3 when isFangzhu() is true
     * and the current user is the MVP, 0 for isFangzhu() only, 1 for MVP only, 2 otherwise. The
     * room instance must be a BaseRoomInstance or the cast throws.
     */
    val from by lazy {
        if ((RoomInstance.getInstance() as BaseRoomInstance).isFangzhu() && AccountManager.getInstance().isSelf(data.mvp_member?.id)){
            3
        } else if ((RoomInstance.getInstance() as BaseRoomInstance).isFangzhu()) {
            0
        }else if (AccountManager.getInstance().isSelf(data.mvp_member?.id)){
            1
        } else {
            2
        }
    }

    init {
        // With cancel disabled, the back-arrow click in onClick is the sheet's own way to dismiss
        // it.
        setCancelable(false)
        findViewById<FrameLayout>(R.id.fl_share_to_other_platforms).setOnClickListener(this)

        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).run {
            setAdapter(this@PkRoomShareSheet.adapter)
            setEnableLoadMore(true)
        }
        // Refresh restarts from the first page; load-more continues from the stored offset.
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout).setOnBHRefreshListener(object : OnBHRefreshListener {
            override fun onRefresh() {
                getList(true)
            }

            override fun onLoadMore() {
                getList(false)
            }
        })
        getEmptyView()?.setOnRefreshClick {
            getList(true)
        }

        findViewById<ImageView>(R.id.iv_pk_room_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_pk_room_download).setOnClickListener(this)
        findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // In infinite-loop mode the banner adds copy pages at 0 and pageSize + 1. These are
            // skipped so a wrap-around does not log a second show event. For example, with 3
            // posters, items 1 to 3 map to real positions 0 to 2.
            override fun onPageSelected(position: Int) {
                val pageSize = data.list?.size ?: 0
                val banner = findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home)
                if (pageSize > 1 && banner.isInfiniteLoop) {
                    if (banner.currentItem == 0 || banner.currentItem == pageSize + 1) {
                        return
                    }
                }
                val currentItem: Int = banner.adapter.getRealPosition(banner.currentItem)
                showPoster(currentItem)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // data.list must be non-null before the sheet is built, because this line and the later !!
        // reads throw otherwise.
        findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home).setAdapter(PkRoomShareBannerAdapter(data.list!!, data))
        findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home).setIndicator(findViewById<CircleIndicator>(R.id.indicator_home), false)
        // Mirrors the dot indicator so its order follows right-to-left layouts.
        if (RtlUtils.isRtl()) {
            findViewById<CircleIndicator>(R.id.indicator_home).rotationY = 180f
        }
        // Logs the first poster, at index 0, as shown when the sheet opens.
        showPoster(0)
    }

    override fun getLayoutResId(): Int {
        return R.layout.sheet_pk_room_share
    }

    /**
     * Records a poster "show" event with the from code and the poster's type; currentItem must be
     * a real index into data.list, not a raw banner item.
     */
    fun showPoster(currentItem: Int) {
        liveEvent(mActivity, "show", "poster", hashMapOf<String, Any?>().apply {
            put("from", from)
            put("type", data.list!![currentItem].type)
        })
    }

    override fun onClick(v: View?) {
        // The actions run only when FastClickUtils.isFastClick() returns true; otherwise the click
        // is ignored.
        if (FastClickUtils.isFastClick()) {
            when (v) {
                findViewById<FrameLayout>(R.id.fl_share_to_other_platforms) -> {
                    saveToFile(2)
                }
                findViewById<ImageView>(R.id.iv_pk_room_back) -> {
                    dismiss()
                }
                findViewById<ImageView>(R.id.iv_pk_room_download) -> {
                    saveToFile(1)
                }
            }
        }
    }

    /**
     * Shows the loading state only while the list is empty, so a load-more over existing rows
     * keeps them visible. A refresh replaces the data with groups first and then members; a
     * load-more appends only members, and any group_list on later pages is ignored.
     */
    fun getList(isRefresh: Boolean) {
        if (adapter.data.isEmpty()) {
            getEmptyView()?.showLoading()
        }
        groupApi.recentlyChatList(1, if (isRefresh) null else offset)
                .mainThread<RecentlyChatListJson>()
                .compose(bindUntilEvent())
                .progressSubscribe({
                    offset = it?.offset
                    if (isRefresh) {
                        val data = arrayListOf<ShareMemberAndGroup>()
                        it?.group_list?.forEach {
                            data.add(ShareMemberAndGroup(null, it))
                        }
                        it?.list?.forEach {
                            data.add(ShareMemberAndGroup(it))
                        }
                        adapter.data = data
                        showEmpty()
                    } else {
                        if(!it?.list.isNullOrEmpty()){
                            val list = ArrayList<ShareMemberAndGroup>()
                            it?.list?.forEach {
                                list.add(ShareMemberAndGroup(it))
                            }
                            adapter.addData(list)
                        }
                    }
                    if (it?.more == true) {
                        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    } else {
                        // When there is no more data, the end-of-list text stays blank for short
                        // lists. For example, 5 rows give "", while 10 rows show the no_more_data
                        // string.
                        adapter.no_more_data = if (adapter.data.size < 7) "" else mActivity.getString(R.string.no_more_data)
                        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
                    }
                }){
                    showError()
                }
    }

    /**
     * The first load starts when the sheet is attached, not in init.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getList(true)
    }

    /**
     * Ends the refresh animation, then toggles the empty view by whether any rows were loaded.
     */
    private fun showEmpty() {
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()

        if (adapter.data.isNotEmpty()) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showEmpty()
        }
    }

    /**
     * Ends both refresh and load-more. Existing rows are kept on failure, and the error view
     * appears only when nothing is loaded.
     */
    private fun showError() {
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
        findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)?.finishLoadmoreWithError()
        if (adapter.data.isNotEmpty()) {
            getEmptyView()?.hideEmpty()
        } else {
            getEmptyView()?.showError()
        }
    }

    override fun isNeedLec(): View? {
        return findViewById<BaseSmartRefreshLayout>(R.id.refreshLayout)
    }

    /**
     * Resolves the banner's real position and returns silently if it falls outside data.list. The
     * share text is chosen by poster type: 1 uses win_streak (for example, 5 fills "5" into the
     * streak text), 2 the MVP text, 3 the team win text, and anything else the post-PK level, or
     * "" when pkRoomResJson is null.
     */
    fun saveToFile(type: Int, memberJson: MemberJson? = null, chatGroupJson: ChatGroupJson? = null) {
        val banner = findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home)
        val realPosition = banner.adapter.getRealPosition(banner.currentItem)
        if (realPosition < 0 || realPosition >= (data.list?.size ?: 0)) {
            return
        }
        val postType = data.list!![realPosition].type
        val content = when (data.list!![realPosition].type) {
            1 -> mActivity.getString(R.string.I_gained_winning_streaks, "${data.win_streak ?: 0}")
            2 -> mActivity.getString(R.string.I_win_the_MVP_of_the_match)
            3 -> mActivity.getString(R.string.Our_team_wins_the_match)
            else -> mActivity.getString(R.string.I_move_up_to, pkRoomResJson?.after_pk_level?.pk_level
                    ?: "")
        }

        // The click event is logged before capture, so it is recorded even if capturing or saving
        // then fails.
        liveEvent(mActivity, "click", "share", hashMapOf<String, Any?>().apply {
            put("from", from)
            put("to", when (type) {
                1 -> "save"
                2 -> "platform"
                3 -> "individual"
                4 -> "group"
                else -> null
            })
            put("type", postType)
        })
        // If the capture yields null, the method returns before the loading dialog is shown, so
        // nothing needs dismissing.
        val bitmap = CaptureUtils.captureView(findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home)) ?: return
        Loading.showLoading(mActivity)
        // Gallery saves serve types 1 and 2. Chat sends write a file named Picture_ plus the
        // current milliseconds and .jpg under picUrlDir, so repeated shares get distinct names.
        val observable = if (type == 1 || type == 2) {
            CaptureUtils.saveToGallery(mActivity, bitmap)
        } else {
            CaptureUtils.saveToFile(bitmap, AppInstances.getPathManager().picUrlDir() + "/Picture_" + System.currentTimeMillis() + ".jpg")
        }
        // The loading dialog is dismissed either by the share paths or by this error handler with
        // a failure toast.
        observable.observeOn(AndroidSchedulers.mainThread())
                ?.progressSubscribe({
                    share(postType, it, type, content, memberJson, chatGroupJson)
                }, context = null, onError = {
                    Loading.dismiss(mActivity)
                    ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                })
    }


    /**
     * Completes a share once the image is stored. A null uri fails with a toast. Type 1 asks the
     * media scanner to index the saved image. Type 2 opens the system chooser. Types 3 and 4 wrap
     * the file in a LocalMedia and pass it to the chat senders, which take over dismissing the
     * loading dialog.
     */
    fun share(posterType: Int?, uri: Uri?, type: Int, desc: String, memberJson: MemberJson? = null, chatGroupJson: ChatGroupJson? = null) {
        if (uri == null) {
            Loading.dismiss(mActivity)
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            return
        }
        when (type) {
            1 -> {
                Loading.dismiss(mActivity)
                val intent: Intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                intent.data = uri
                activity.sendBroadcast(intent)
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                showSaveSuccess(posterType, "save")
            }
            2 -> {
                Loading.dismiss(mActivity)
                share(posterType, uri, desc)
            }
            3, 4 -> {
                val instance = LocalMedia().apply {
                    path = if (type == 1 || type == 2) {
                        CaptureUtils.getRealPathFromURI(uri, mActivity)
                    } else {
                        // Types 3 and 4 reach this point with an image written as a plain file, so
                        // this branch takes its path from uri.path.
                        uri.path
                    }
                    mimeType = "jpeg"
                    // The reported size is the banner's size, which matches the bitmap captured
                    // from it.
                    width = findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home).width
                    height = findViewById<Banner<PkRoomPosterJson, PkRoomShareBannerAdapter>>(R.id.banner_home).height
                }
                if (type == 3) {
                    // A missing member id becomes 0, which sendImageChatMember rejects with a
                    // failure toast.
                    sendImageChatMember(posterType, desc, instance, memberJson?.id ?: 0L)
                } else {
                    sendImageChatFamily(posterType, desc, instance, chatGroupJson?.group_id ?: 0L)
                }
            }
        }
    }

    /**
     * Sends the image through the system chooser, titled with the share text. The success event is
     * logged once the chooser opens, not after the user picks a target. If starting the activity
     * throws, the exception is swallowed and no success event is logged.
     */
    fun share(posterType: Int?, uri: Uri, desc: String) {
        try {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                type = "image/*"
            }
            context.startActivity(Intent.createChooser(shareIntent, desc))
            showSaveSuccess(posterType, "platform")
        } catch (e: Exception) {

        }
    }

    /**
     * Requires a positive uid and an existing file at media.path, and fails with a toast
     * otherwise. Sends the image as a JSON message, and only after that succeeds sends desc as a
     * follow-up text. Both callbacks dismiss the loading dialog.
     */
    fun sendImageChatMember(posterType: Int?, desc: String, media: LocalMedia?, uid: Long) {
        if (uid <= 0 || media == null || TextUtils.isEmpty(media.path) || !File(media.path).exists()) {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            Loading.dismiss(mActivity)
            return
        }

        val message: JSONObject = ChatMessageCreator.createImageMessage(media)
        val content = JSON.toJSONString(message)
        ChatProxy.sendMessage(mActivity, uid, content, 2, object : OnSendMessageListener {
            override fun onSendSuccess() {
                sendImageChatMemberText(desc, uid)
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                Loading.dismiss(mActivity)
                showSaveSuccess(posterType, "individual")
            }

            override fun onSendFailed() {
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
                Loading.dismiss(mActivity)
            }
        })
    }

    /**
     * Sent with no listener, so the outcome of the follow-up text is not reported.
     */
    fun sendImageChatMemberText(desc: String, uid: Long) {
        ChatProxy.sendMessage(mActivity, uid, desc, 1, null, null, false)
    }

    /**
     * Mirrors sendImageChatMember for groups: it requires a positive group id and an existing
     * file, and sends desc as text after the image succeeds. On failure it only dismisses the
     * loading dialog, with no toast.
     */
    fun sendImageChatFamily(posterType: Int?, desc: String, media: LocalMedia?, group_id: Long?) {
        if ((group_id ?: 0L) <= 0 || media == null || TextUtils.isEmpty(media.path) || !File(media.path).exists()) {
            ToastUtil.showLENGTH_SHORT_CENTER(R.string.Failed)
            Loading.dismiss(mActivity)
            return
        }

        val message: JSONObject = ChatMessageCreator.createImageMessage(media)
        val content = JSON.toJSONString(message)
        GroupUtils.sendImg(mActivity, group_id, content, object : OnSendMessageListener {
            override fun onSendSuccess() {
                Loading.dismiss(mActivity)
                sendImageChatFamilyText(desc, group_id)
                ToastUtil.showLENGTH_SHORT_CENTER(R.string.Success)
                showSaveSuccess(posterType, "group")
            }

            override fun onSendFailed() {
                Loading.dismiss(mActivity)
            }
        })
    }

    /**
     * Group counterpart of the member follow-up text; its outcome is likewise not reported.
     */
    fun sendImageChatFamilyText(desc: String, group_id: Long? = null) {
        GroupUtils.groupSay(mActivity, group_id, desc, 1, null, null, false)
    }


    /**
     * Logs a share_success event with the from code, the poster type and a destination string that
     * matches the "to" values of the click event.
     */
    fun showSaveSuccess(posterType: Int?, to: String) {
        liveEvent(mActivity, "show", "share_success", hashMapOf<String, Any?>().apply {
            put("from", from)
            put("type", posterType)
            put("to", to)
        })
    }

}
