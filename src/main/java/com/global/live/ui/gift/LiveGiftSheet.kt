package com.global.live.ui.gift

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.account.MemberJson
import com.global.base.json.live.ChatGroupEnterJson
import com.global.base.json.live.GiftDataJson
import com.global.base.json.live.GiftJson
import com.global.base.json.live.GiftLevelResult
import com.global.base.json.live.GiftUserJson
import com.global.base.json.live.LiveGiftBannerJson
import com.global.live.api.live.RoomLiveApi
import com.global.live.common.HiyaConstants
import com.global.live.event.ComboGiftEvent
import com.global.live.room.R
import com.global.live.ui.gift.view.adapter.BlindOpenGiftsAdapter
import com.global.live.ui.live.activity.BaseLiveRoomActivity
import com.global.live.ui.live.event.ShowFirstRechargeEvent
import com.global.live.ui.live.gift.ChargeRuleUtils
import com.global.live.ui.live.width.LiveGiftView
import com.global.live.widget.sheet.BottomWrapSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LiveGiftSheet constructor(
    context: Context,
    val from: String?,
    val toUserId: Long? = 0L,
    val midList: ArrayList<Long> = arrayListOf(),
    val fid: Long? = 0,
    var banners: MutableMap<Long, LiveGiftBannerJson>? = null,
    var postTopicList: List<Long>? = null
) : BottomWrapSheet(context),
    View.OnClickListener{

    /**
     * Shared by every instance rather than per sheet. onSheetDismiss resets IS_SHOW, but curView,
     * isBag and curGift keep their last values.
     */
    companion object {
        var IS_SHOW: Boolean = false
        var curView: LiveGiftView? = null

        var isBag = false       //是否是背包礼物
        var curGift: GiftJson? = null       //当前聚焦的礼物jsonbean
    }

    /**
     * -1 means nothing selected, as with selectIndex and segmentIndex.
     */
    var sendGiftIndex: Int = -1
    var curTabId = 1000
    var curSelectLine: View? = null     //当前选中的分页标志
    var guideView: ImageView? = null
    var isNeedShowGuide = 0
    var giftList: ArrayList<GiftJson>? = null   //当前tab礼物列表数据，不包含星球榜礼物
    var star_list: ArrayList<GiftJson>? = null      //星球礼物列表
    var star_list_search: ArrayList<GiftJson>? = null
    var sendAllMic = false   //全麦送是否默认选择全麦
    var send_type = 0
    var backPackLayout: GiftListLayout? = null

    private var animY: ObjectAnimator? = null
    private var hideTvSendAnimator: ObjectAnimator? = null
    private var memberList = arrayListOf<MemberJson>()
    private val micMemberList = arrayListOf<MemberJson>()

    private var curIndex = 0      // 当前聚焦的index
    private var curPage = 0       //当前聚焦的分页index
    var curSelectTabTextView: TextView? = null   //当前选中的分页
    private var isFirstChargeShow: Boolean = false     //是否展示过首充dialog
    private var isJumpGift = false
    var curMemberList: ArrayList<MemberJson> = arrayListOf()
    private var isInPk = false            //是否在PK中
    private var selectIndex = -1     //当前Tab选中的固定礼物的tab
    private var segmentIndex = -1     //当前倒数分段index，combo礼物数量选中的index

    var curCount = 1       //当前礼物tab选中的礼物数量

    private var freeGiftId: Long? = 0L

    private var luckMemberIdList: ArrayList<Long>? = null        //送幸运礼物的人id集合
    private var curLevel: GiftLevelResult? = null     //缓存到当前等级

    private var isNeedUseCache = false     //是否使用缓存
    lateinit var liveUserJson: GiftUserJson
    var isGroupSingle: Boolean = false          //帮派解锁的用户

    private var curMicType = 0            //VIP麦位的麦位位置
    private var liveGiftBatterSheet: LiveGiftBatterSheet? = null        //礼物盲盒拆开弹窗
    var onSendGiftSuccess: OnSendGiftSuccess? = null
    private var isChangeSelect = false
    var isFirstSelect = true
    private var jsonGift: JSONObject = JSONObject()   //当前礼物tab中独立表述的礼物，目前支持不连送的礼物和优质头条的礼物
    var groupEnterJson: ChatGroupEnterJson? = null   //当前房间的帮派信息
    var curGroupMemberList = arrayListOf<MemberJson>()
    var isFirstShowBack = true
    var blindOpenGiftsAdapter = BlindOpenGiftsAdapter(context)

    private val tabListData = arrayListOf<GiftDataJson>()

    private var bannerData: LiveGiftBannerJson? = null
    private var mid = 0L
    private val roomLiveApi: RoomLiveApi by lazy { Provider.get(RoomLiveApi::class.java) }
    private val liveGiftScope = CoroutineScope(Dispatchers.IO)
    var roomId = 0L
    private lateinit var layoutManager:   GridLayoutManager
    init {
        id = R.id.id_live_gift_sheet
        setDimColor(Color.TRANSPARENT)

        setContentView(R.layout.sheet_live_user_gift)

        // Fetched once per sheet. If the focused gift is already a lucky gift when the list
        // arrives, refresh the lucky-member icons now, since the list was not yet there when that
        // gift was focused.
        roomLiveApi.luckyStarList().mainThread()
            .progressSubscribe({
                luckMemberIdList = it.lucky_stars

                // curGift lives in the companion, so it can still hold the gift focused in an
                // earlier sheet. A null gift or null lucky flag counts as not lucky.
                if (curGift?.lucky == true) {
                    showAllLuckMemberIcon()
                    checkHaveLuckyMember()
                }
            })
    }

    /**
     * Posts the first-recharge event before unregistering, then clears the shared show flags so
     * other sheets can open.
     */
    override fun onSheetDismiss() {
        super.onSheetDismiss()
        EventBus.getDefault().post(ShowFirstRechargeEvent("right_pack_gift", 1))
        EventBus.getDefault().unregister(this)
        if (context is BaseLiveRoomActivity) {
            ChargeRuleUtils.checkRule(context, 1)
        }
        // Stop running animations so they do not keep driving views of a dismissed sheet.
        animY?.cancel()
        hideTvSendAnimator?.cancel()
        // Detach from the blind-box sheet so its later dismissal no longer calls back into this
        // closed sheet.
        liveGiftBatterSheet?.onSheetDismissListener = null
        IS_SHOW = false
        HiyaConstants.IS_OTHER_SHEET_SHOW = false
    }

    /**
     * Any combo gift event closes this sheet. It is delivered on the main thread because dismiss
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventComboGiftEvent(event: ComboGiftEvent) {
        this.dismiss()
    }

    /**
     * Called after a gift is sent, with the gift, the count sent and the content text.
     */
    interface OnSendGiftSuccess {
        fun onSendSuccess(gift: GiftJson, cnt: Int, content: String)
    }
}
