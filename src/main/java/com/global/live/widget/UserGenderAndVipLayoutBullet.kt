/*
 * Shows a user's badges as one row: nickname, room-role icon, official mark, country flag, gender
 * and age, wealth and charm medals, an aristocracy badge, campaign tags and three groups of medal
 * images that are built at run time. Each setter fills in one part. The three medal setters first
 * take out the views they added on the last call, then insert new images right after a marker
 * child of the FlowLayout. Callers run the setters first and then updateView, which turns the
 * accumulated isShow into this view's visibility, and updateView2, which decides whether the
 * padding view shows.
 */
package com.global.live.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.galbelor.tieba.ServerConstants

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.user.AristocracyJson
import com.global.base.utils.DateUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIPxUtils
import com.global.base.utils.UIUtils
import com.global.base.utils.VipUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.GendeLinearLayout
import com.global.live.widget.user.UserGradeTextLayout

import org.json.JSONObject

class UserGenderAndVipLayoutBullet @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set to true by setMember, setAristocracy and the medal setters whenever they find content to
     * show. Nothing in this class sets it back to false. It only changes what is on screen when
     * updateView is called.
     */
    var isShow: Boolean = false

    //勋章view
    var medalViews: ArrayList<View> = arrayListOf()

    /**
     * Holds the images that setVipXunzhangContainer added, so the next call can remove exactly
     * those from the flow layout.
     */
    var vipMedalViews: ArrayList<View> = arrayListOf()

    //RA勋章view
    var raMedalViews: ArrayList<View> = arrayListOf()

    /**
     * 18dp
     */
    val dp18F: Float by lazy {
        // Every medal and badge image here is 18dp high. Its width is this height divided by the
        // item's hw ratio.
        UIUtils.dpToPxF(18f)
    }

    /**
     * Number of flow-layout children right after inflation. updateView2 reads a match as meaning
     * that no medal images are currently inserted.
     */
    var count: Int = 0
    /**
     * dp2 is the horizontal margin and dp1 the vertical margin of each inserted medal. Both are
     * converted to pixels once, in init.
     */
    var dp2: Int = 0
    var dp1: Int = 0

    init {
        // Attaches the layout to this view. Every findViewById call in this class depends on it,
        // as does the child count read on the next line.
        inflate(context, R.layout.layout_user_gender_and_vip_bullet, this)
        count = findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).childCount
        dp2 = UIUtils.dpToPx(2f)
        dp1 = UIUtils.dpToPx(1f)
    }

    /**
     * Opens the VIP homepage with an added other_info query parameter of {"from":"vip_tag"}. One
     * instance is shared by every VIP medal image.
     */
    val onVipClickListener = View.OnClickListener {
        val vip_homepage_url = LiveConfig.liveConfig.vip_config?.vip_homepage_url
        val other_info = JSONObject()
        other_info.put("from", "vip_tag")
        var url = vip_homepage_url
        url = SchemeURIWrapper.addQueryParameterDecodeValue(url, "other_info", other_info.toString())
        HiyaBase.openActivityByUrl(context, url)
    }

    /**
     * Opens the RA introduction page as configured, with no extra parameters. Every RA medal image
     * shares it.
     */
    val onRaClickListener = View.OnClickListener {
        val ra_introduce_url = LiveConfig.liveConfig.web_url_config?.ra_introduce_url
        HiyaBase.openActivityByUrl(context, ra_introduce_url)
    }

    /**
     * The container is emptied first, so calling this again never stacks tags, even when the early
     * return below fires. Each tag is 18dp high. Its width is 18dp / hw_ratio, and a missing or
     * non-positive ratio falls back to 0.45, so 18 / 0.45 makes it 40dp wide. This method makes
     * the container visible but never hides it.
     */
    fun setCampaignTag(medals:ArrayList<LiveMedalJson>?){
        findViewById<LinearLayout>(R.id.campaign_tags_container).removeAllViews()

        // Both flags are nullable, and only an explicit true lets tags be shown.
        if(LiveConfig.liveConfig.is_wnp_anchor != true && LiveConfig.liveConfig.is_chat_job != true){
            return
        }
        findViewById<LinearLayout>(R.id.campaign_tags_container).visibility = VISIBLE
        medals?.forEachIndexed { index, liveMedalJson ->
            val hWRatio = liveMedalJson.hw_ratio ?: 0f
            val hwRatio = if (hWRatio <= 0f) 0.45f else hWRatio
            val webImageView=   XunzhangImageView(context)
            val width = (UIPxUtils.dp18F / hwRatio).toInt()
            val height =  UIPxUtils.dp18F.toInt()
            val layoutParams =  LinearLayout.LayoutParams(width, height)
            webImageView.hw_ratio = hwRatio
            // The 5dp gap goes only between tags, so the first tag starts flush.
            if(index > 0){
                layoutParams.marginStart = UIUtils.dpToPx(5f)
            }
            findViewById<LinearLayout>(R.id.campaign_tags_container).addView(webImageView,layoutParams)
            webImageView.loadImg(liveMedalJson.icon_v2)
        }
    }

    /**
     * The nickname is always made visible. The live_privilege profile is passed along only when
     * the aristocracy level is 5 or more. A null member counts as level 0 and gives a null name.
     */
    fun setMember(member: MemberJson?) {
        isShow = true
        findViewById<UserGradeTextLayout>(R.id.tv_nick).visibility = View.VISIBLE
        val level = member?.aristocracy?.level ?: 0
        if (level < 5) {
            findViewById<UserGradeTextLayout>(R.id.tv_nick).setNick(member?.name, null, R.color.live_white_70)
        } else {
            findViewById<UserGradeTextLayout>(R.id.tv_nick).setNick(member?.name, member?.live_privilege?.profile, R.color.live_white_70)
        }
    }

    /**
     * The role is checked before membership. Role 1 shows the host icon and role 2 the manager
     * icon. Otherwise joined == true shows the ordinary-member icon, and every other case hides
     * the icon.
     */
    fun setIvFangzhuImg(group_role: Int?, joined: Boolean?) {
        if (group_role == 1) {
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility = View.VISIBLE
            findViewById<StretchedImageView>(R.id.iv_fangzhu).setImageResource(R.drawable.ic_live_host)
        } else if (group_role == 2) {
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility = View.VISIBLE
            findViewById<StretchedImageView>(R.id.iv_fangzhu).setImageResource(R.drawable.ic_live_manager)
        } else if (joined == true) {
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility = View.VISIBLE
            findViewById<StretchedImageView>(R.id.iv_fangzhu).setImageResource(R.drawable.ic_live_ordinary)
        } else {
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility = View.GONE
        }
    }

    /**
     * Only toggles the visibility of the official mark. Its image comes from the layout.
     */
    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.VISIBLE
        } else {
            findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.GONE
        }
    }

    /**
     * With the default null, the flag is hidden.
     */
    fun setCountry(flag: FlagJson? = null) {
        if (flag != null) {
            findViewById<FilletWebImageView>(R.id.iv_country).visibility = View.VISIBLE
            findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(flag.url)
        } else {
            findViewById<FilletWebImageView>(R.id.iv_country).visibility = View.GONE
        }
    }

    /**
     * The badge shows only when gender and birth are both present. Birth is multiplied by 1000
     * before the age is computed. The third argument is forced to 0 for the current user. For
     * anyone else it is gender_fixed, or 0 when that is absent.
     */
    fun setGender(member: MemberJson? = null) {
        if (member != null && member.gender != null && member.birth != null) {
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).visibility = View.VISIBLE
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).setGender(
                member.gender ?: 0,
                DateUtils.getAgeFromBirthTime(member.birth!! * 1000L),
                if (HiyaBase.isSelf(member.id)) 0 else member.gender_fixed ?: 0
            )
        } else {
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).visibility = View.GONE
        }
    }

    /**
     * Only hands the medal to UserMedalView, whose visibility updateView2 checks later.
     */
    fun setWealthLevel(wealth_level: LiveMedalJson? = null){
        findViewById<UserMedalView>(R.id.user_wealth_level).setData(wealth_level)
    }

    /**
     * Looked up again on every read, not cached.
     */
    val wealthLevelView:UserMedalView
        get() = findViewById<UserMedalView>(R.id.user_wealth_level)

    fun setCharmLevel(charm_level: LiveMedalJson? = null) {
        findViewById<UserMedalView>(R.id.user_charm_level).setData(charm_level)
    }

    val charmLevelView:UserMedalView
        get() = findViewById<UserMedalView>(R.id.user_charm_level)

    /**
     * The width is 18dp / hw_ratio, and the ratio falls back to 1 here (square), not 0.45, so a
     * ratio of 0.5 gives 36dp. The badge URL goes through ServerConstants.getSuccessUrl, and
     * animations play automatically. Tapping the badge opens the aristocracy page with
     * from=noble_tag. Hiding the badge leaves isShow unchanged.
     */
    fun setAristocracy(aristocracy: AristocracyJson?) {
        if (isNNNEmpty(aristocracy?.badge_icon)) {
            isShow = true
            findViewById<WebImageView>(R.id.wiv_aristocracy).visibility = View.VISIBLE
            val hwRatio = aristocracy?.hw_ratio ?: 0f
            val hw_ratio: Float = if (hwRatio <= 0f) 1f else hwRatio
            // Changes the width in the existing layout params rather than setting new params.
            findViewById<WebImageView>(R.id.wiv_aristocracy).layoutParams.width = (dp18F / hw_ratio).toInt()
            findViewById<WebImageView>(R.id.wiv_aristocracy).hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(
                    Uri.parse(
                        ServerConstants.getSuccessUrl(
                            aristocracy?.badge_icon
                        )
                    )
                )
                .setAutoPlayAnimations(true) //自动播放
                .build()
            findViewById<WebImageView>(R.id.wiv_aristocracy).controller = controller
            findViewById<WebImageView>(R.id.wiv_aristocracy).setOnClickListener {
                val other_info = JSONObject()
                other_info.put("from", "noble_tag")
                HiyaBase.openActivityByUrl(context, LiveConfig.liveConfig.web_url_config?.aristocracy_url,"","",other_info)
            }
        } else {
            findViewById<WebImageView>(R.id.wiv_aristocracy).visibility = View.GONE
        }
    }

    /**
     * Earlier VIP images are removed even when the new list is empty. New images go in after
     * view_vips_index in list order. If the marker is child 3, the medals land at indices 4, 5 and
     * 6.
     */
    fun setVipXunzhangContainer(live_privilege: LivePrivilegeJson?){
        if (vipMedalViews.isNotEmpty()) {
            isShow = true
            vipMedalViews.forEach {
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(it)
            }
            vipMedalViews.clear()
        }
        val afterViewIndex = findViewById<View>(R.id.view_vips_index)
        // Computed once, before any image is added. Because each new image lands after the marker,
        // the marker's own index never shifts during the loop.
        val insertViewIndex = getViewInsertIndex(afterViewIndex)
        live_privilege?.vip_medal_list?.forEachIndexed { index, xunzhangBean ->
            isShow = true
            val webImageView =   WebImageView(context)
            val hWRatio = xunzhangBean.hw_ratio ?: 0f
            val hwRatio = if (hWRatio <= 0f) 0.45f else hWRatio
            val width = (dp18F / hwRatio).toInt()
            val height =  dp18F.toInt()
            val layoutParams =  LinearLayout.LayoutParams(width, height)
            layoutParams.marginStart = dp2
            layoutParams.marginEnd = dp2
            layoutParams.topMargin = dp1
            layoutParams.bottomMargin = dp1
            webImageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            webImageView.setImageURI(xunzhangBean.icon_v2)
            webImageView.setOnClickListener(onVipClickListener)
            findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(webImageView, index + insertViewIndex, layoutParams)
            vipMedalViews.add(webImageView)
        }
    }

    /**
     * Works like setVipXunzhangContainer, but anchors after view_ra_medal_index, tracks
     * raMedalViews and links each image to the RA introduction.
     */
    fun setRaXunzhangContainer(live_privilege: LivePrivilegeJson?){
        if (raMedalViews.isNotEmpty()) {
            isShow = true
            raMedalViews.forEach {
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(it)
            }
            raMedalViews.clear()
        }
        val afterViewIndex = findViewById<View>(R.id.view_ra_medal_index)
        val insertViewIndex = getViewInsertIndex(afterViewIndex)
        live_privilege?.ra_medal_list?.forEachIndexed { index, xunzhangBean ->
            isShow = true
            val webImageView =   WebImageView(context)
            val hWRatio = xunzhangBean.hw_ratio ?: 0f
            val hwRatio = if (hWRatio <= 0f) 0.45f else hWRatio
            val width = (dp18F / hwRatio).toInt()
            val height =  dp18F.toInt()
            val layoutParams =  LinearLayout.LayoutParams(width, height)
            layoutParams.marginStart = dp2
            layoutParams.marginEnd = dp2
            layoutParams.topMargin = dp1
            layoutParams.bottomMargin = dp1
            webImageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            webImageView.setImageURI(xunzhangBean.icon_v2)
            webImageView.setOnClickListener(onRaClickListener)
            findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(webImageView, index + insertViewIndex, layoutParams)
            raMedalViews.add(webImageView)
        }
    }

    /**
     * Returns the position just after afterView. If afterView is not a child of the flow layout,
     * indexOfChild gives -1 and the result falls back to 1, right after the first child.
     */
    private fun getViewInsertIndex(afterView:View):Int{
        val afterViewIndex = findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).indexOfChild(afterView)
        return if(afterViewIndex < 0){1 }else{afterViewIndex + 1}
    }

    /**
     * VipUtils.getBulletMedals picks the medals from the privilege data and the mid. These images
     * get no click listener. Earlier images are replaced only when the new list has items.
     */
    fun setXunzhangContainer(live_privilege: LivePrivilegeJson?, mid: Long) {
        val xunzhangItems = VipUtils.getBulletMedals(live_privilege, mid)
        if (xunzhangItems.isNotEmpty()) {
            isShow = true
            if (medalViews.isNotEmpty()) {
                medalViews.forEach {
                    findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(it)
                }
                medalViews.clear()
            }

            val afterViewIndex = findViewById<View>(R.id.view_xunzhang_index)
            val insertViewIndex = getViewInsertIndex(afterViewIndex)
            xunzhangItems.forEachIndexed { index, xunzhangBean ->
                val webImageView =   WebImageView(context)
                val hWRatio = xunzhangBean.hw_ratio ?: 0f
                val hwRatio = if (hWRatio <= 0f) 0.45f else hWRatio
                val width = (dp18F / hwRatio).toInt()
                val height =  dp18F.toInt()
                val layoutParams =  LinearLayout.LayoutParams(width, height)
                layoutParams.marginStart = dp2
                layoutParams.marginEnd = dp2
                layoutParams.topMargin = dp1
                layoutParams.bottomMargin = dp1
                webImageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                webImageView.setImageURI(xunzhangBean.icon_v2)
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(webImageView, index + insertViewIndex, layoutParams)
                medalViews.add(webImageView)
            }
        } else {
            // With no items, the earlier images are taken out of the layout, and isShow stays as
            // it was.
            if (medalViews.isNotEmpty()) {
                medalViews.forEach {
                    findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(it)
                }
            }
        }
    }

    /**
     * Call this after the setters, since only then does isShow reflect their content.
     */
    fun updateView() {
        this.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The padding view shows only when all six fixed badges are GONE and no medal images are
     * inserted, meaning the child count still equals count. The nickname, aristocracy badge and
     * campaign tags play no part in this check.
     */
    fun updateView2() {
        if (findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility == View.GONE
            && findViewById<StretchedImageView>(R.id.iv_user_official).visibility == View.GONE
            && findViewById<FilletWebImageView>(R.id.iv_country).visibility == View.GONE
            && findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).visibility == View.GONE
            && findViewById<UserMedalView>(R.id.user_wealth_level).visibility == View.GONE
            && findViewById<UserMedalView>(R.id.user_charm_level).visibility == View.GONE
            && findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).childCount == count
        ) {
            findViewById<View>(R.id.view_padding).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_padding).visibility = View.GONE
        }
    }

    /**
     * By default the value is 1 in right-to-left languages and -1 otherwise. FlowLayout decides
     * what those values mean.
     */
    fun setGravityHorizontal(mGravityHorizontal: Int = if (Language2Util.isRtl()) 1 else -1) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).mGravityHorizontal = mGravityHorizontal
    }

    fun setMinLineHeight(minLineHeight: Int) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).setMinLineHeight(minLineHeight)
    }

    /**
     * Passed straight to the flow layout, which applies the limit to the badge rows.
     */
    fun setMaxLine(maxLine: Int) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).maxLine = maxLine
    }
}
