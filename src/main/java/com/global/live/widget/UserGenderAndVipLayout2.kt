/*
 * Shows a row of user badges (new-user, room role, official, country flag, gender and age, wealth
 * and charm levels, aristocracy badge) and three groups of medal icons inside a FlowLayout
 * inflated from a layout file. Each badge setter shows, hides or fills one fixed child. The three
 * medal setters add WebImageViews at computed positions and remember them, so the next call can
 * remove them first. The RA, VIP and general medal groups share insertion counters, so they land
 * in that order when set as RA, then VIP, then general. updateView and updateView2 read the state
 * the setters leave behind, so their answer is current only after the setters have run.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.user.AristocracyJson
import com.global.base.utils.DateUtils
import com.global.base.utils.Language2Util
import com.global.base.utils.UIUtils
import com.global.base.utils.VipUtils
import com.global.live.utils.LiveConfig
import com.global.live.utils.SchemeURIWrapper
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.GendeLinearLayout
import org.json.JSONObject

class UserGenderAndVipLayout2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, style: Int = 0
) : FrameLayout(context, attrs, style) {
    /**
     * Views added by setXunzhangContainer, which removes them from the flow layout on its next
     * call.
     */
    var medalViews: ArrayList<View> = ArrayList()
    /**
     * VIP medal views added by setVipXunzhangContainer; their count is subtracted from
     * xunzhangIndex when they are removed.
     */
    var vipMedalViews: ArrayList<View> = ArrayList()
    /**
     * RA medal views added by setRaXunzhangContainer; their count is subtracted from xunzhangIndex
     * when they are removed.
     */
    var raMedalViews: ArrayList<View> = ArrayList()
    /**
     * Height of every badge and medal icon in pixels; each icon's width is this height divided by
     * its hw_ratio.
     */
    val dp18F: Float by lazy { UIUtils.dpToPxF(18F) }
    /**
     * Child count of the flow layout right after inflation, before any medal view is added;
     * updateView and updateView2 treat a larger count as a sign that medals are present.
     */
    var count = 0
    var dp2 = UIUtils.dpToPx(2f)
    var dp1 = UIUtils.dpToPx(1f)
    /**
     * Insertion position for general medals: 6 plus the VIP and RA medals currently added. For
     * example, 2 RA medals and 3 VIP medals give 11.
     */
    var xunzhangIndex = 6
    /**
     * Position just past the last RA medal; VIP medals are inserted from here, so RA medals come
     * first.
     */
    var raMedailsIndex = 6

    init {
        View.inflate(getContext(), R.layout.layout_user_gender_and_vip2, this)
        count = findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).childCount
    }

    /**
     * Opens the VIP home page from the live config, adding an other_info query parameter that
     * holds a JSON object whose from is vip_tag; every VIP medal view shares this listener.
     */
    val onVipClickListener = OnClickListener {
        HiyaBase.openActivityByUrl(context,
            SchemeURIWrapper.addQueryParameterDecodeValue(
                LiveConfig.getLiveConfig().vip_config?.vip_homepage_url,
                "other_info",
                "{\"from\":\"vip_tag\"}"
            ))
    }

    /**
     * Opens the RA introduction page from the live config; attached to each RA medal view.
     */
    val onRaClickListener = OnClickListener {
        HiyaBase.openActivityByUrl(context,
            LiveConfig.getLiveConfig().web_url_config?.ra_introduce_url)
    }

    fun setNewUser(is_new_user: Boolean?) {
        if (is_new_user == true) {
            findViewById<StretchedImageView>(R.id.iv_new_user).visibility = View.VISIBLE
        } else {
            findViewById<StretchedImageView>(R.id.iv_new_user).visibility = View.GONE
        }
    }

    /**
     * Role 1 shows the host icon and role 2 the manager icon, whatever joined is. Any other role
     * shows the ordinary icon only when joined is true; otherwise the view is hidden.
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

    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.VISIBLE
        } else {
            findViewById<StretchedImageView>(R.id.iv_user_official).visibility = View.GONE
        }
    }

    /**
     * A non-null flag shows its url in the country image; a null flag hides the image.
     */
    fun setCountry(flag: FlagJson? = null) {
        flag?.let {
            findViewById<FilletWebImageView>(R.id.iv_country).visibility = View.VISIBLE
            findViewById<FilletWebImageView>(R.id.iv_country).setImageURI(flag.url)
        } ?: let {
            findViewById<FilletWebImageView>(R.id.iv_country).visibility = View.GONE
        }
    }

    /**
     * The gender view is hidden unless both gender and birth are present.
     */
    fun setGender(member: MemberJson? = null) {
        if (member?.gender == null || member.birth == null) {
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).visibility = View.GONE
        } else {
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).visibility = View.VISIBLE
            // birth is multiplied by 1000 before the age is computed. The last argument is
            // gender_fixed for other users and 0 for the signed-in user; a null gender_fixed also
            // becomes 0.
            findViewById<GendeLinearLayout>(R.id.gendeLinearLayout).setGender(
                member.gender ?: 0,
                DateUtils.getAgeFromBirthTime(member.birth!! * 1000L),
                if (!HiyaBase.isSelf(member.id)) {
                    (member.gender_fixed ?: 0)
                } else 0
            )
        }
    }

    fun setWealthLevel(wealth_level: LiveMedalJson? = null) {
        findViewById<UserMedalView>(R.id.user_wealth_level).setData(wealth_level)
    }
    fun getWealthLevelView() = findViewById<UserMedalView>(R.id.user_wealth_level)

    fun setCharmLevel(charm_level: LiveMedalJson? = null) {
        findViewById<UserMedalView>(R.id.user_charm_level).setData(charm_level)
    }

    fun getCharmLevelView() = findViewById<UserMedalView>(R.id.user_charm_level)

    /**
     * The badge is shown only with a non-empty badge_icon. A missing or non-positive hw_ratio
     * falls back to 1, which gives an 18dp square.
     */
    fun setAristocracy(aristocracy: AristocracyJson?) {
        val iconUrl = aristocracy?.badge_icon
        if (aristocracy != null && !iconUrl.isNullOrEmpty()) {
            findViewById<WebImageView>(R.id.win_aristocracy).visibility = View.VISIBLE
            var ratio: Float = aristocracy.hw_ratio ?: 0f
            if (ratio <= 0) {
                ratio = 1f
            }
            findViewById<WebImageView>(R.id.win_aristocracy).setWebImage(
                aristocracy.badge_icon, true
            )
            // Width is 18dp divided by the ratio; for example, ratio 0.5 gives 36dp. The params
            // are changed in place, so requestLayout below is needed for the new width to take
            // effect.
            findViewById<WebImageView>(R.id.win_aristocracy).layoutParams.width =
                (dp18F / ratio).toInt()
            // Opens the aristocracy page with an extra JSON object whose from is noble_tag.
            findViewById<WebImageView>(R.id.win_aristocracy).setOnClickListener {
                val json = JSONObject()
                json.put("from", "noble_tag")
                HiyaBase.openActivityByUrl(
                    context,
                    LiveConfig.getLiveConfig().web_url_config?.aristocracy_url,
                    "",
                    "",
                    json
                )
            }
            findViewById<WebImageView>(R.id.win_aristocracy).requestLayout()
        } else {
            findViewById<WebImageView>(R.id.win_aristocracy).visibility = View.GONE
        }
    }

    /**
     * Removes the previous VIP medals and subtracts their count from xunzhangIndex before adding
     * the new list.
     */
    fun setVipXunzhangContainer(live_privilege: LivePrivilegeJson?) {
        if (vipMedalViews.isNotEmpty()) {
            for (view in vipMedalViews) {
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(view)
            }
            xunzhangIndex -= vipMedalViews.size
            vipMedalViews.clear()
        }

        val medals = live_privilege?.vip_medal_list
        var index = 0
        medals?.forEach {
            val imageView = WebImageView(context)
            var ratio: Float = it.hw_ratio ?: 0f
            // A missing or non-positive hw_ratio falls back to 0.45, so the icon is about 40dp
            // wide for its 18dp height (18 / 0.45).
            if (ratio <= 0) {
                ratio = 0.45f
            }

            val layoutParams = LinearLayout.LayoutParams(
                (dp18F / ratio).toInt(), dp18F.toInt()
            )
            layoutParams.marginStart = dp2
            layoutParams.marginEnd = dp2
            layoutParams.topMargin = dp1
            layoutParams.bottomMargin = dp1

            imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            imageView.setImageURI(it.icon_v2)
            imageView.setOnClickListener(onVipClickListener)
            // Each VIP medal goes at raMedailsIndex plus its place in the list, which puts it
            // after the RA medals. RA medals set later restart at 6 and are inserted in front of
            // these views.
            findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(
                imageView, raMedailsIndex + index, layoutParams
            )
            index++
            vipMedalViews.add(imageView)
        }
        // Adds the size of the new list, so xunzhangIndex again points past the RA and VIP medals;
        // a null or empty list adds 0.
        xunzhangIndex += live_privilege?.vip_medal_list?.size ?: 0
    }

    fun setRaXunzhangContainer(live_privilege: LivePrivilegeJson?) {
        // The RA insertion point restarts at 6 on each call, so the new RA medals begin there and
        // raMedailsIndex ends just past them.
        raMedailsIndex = 6
        if (raMedalViews.isNotEmpty()) {
            for (view in raMedalViews) {
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(view)
            }
            xunzhangIndex -= raMedalViews.size
            raMedalViews.clear()
        }
        val medals = live_privilege?.ra_medal_list
        medals?.forEachIndexed { index, it ->
            val imageView = WebImageView(context)
            var ratio: Float = it.hw_ratio ?: 0f
            if (ratio <= 0) {
                ratio = 0.45f
            }

            val layoutParams = LinearLayout.LayoutParams(
                (dp18F / ratio).toInt(), dp18F.toInt()
            )
            layoutParams.marginStart = dp2
            layoutParams.marginEnd = dp2
            layoutParams.topMargin = dp1
            layoutParams.bottomMargin = dp1

            imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
            imageView.setImageURI(it.icon_v2)
            imageView.setOnClickListener(onRaClickListener)
            // Each RA medal is inserted at the current raMedailsIndex, which then moves up by one,
            // keeping the medals in list order.
            findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(
                imageView, raMedailsIndex, layoutParams
            )
            raMedailsIndex++
            raMedalViews.add(imageView)
        }
        // As in the VIP setter, xunzhangIndex grows by the new RA count so general medals land
        // after this group.
        xunzhangIndex +=  live_privilege?.ra_medal_list?.size?:0
    }


    /**
     * Replaces the general medals from VipUtils.getMedals, inserting them from xunzhangIndex so
     * they follow the RA and VIP medals. With no medals it only removes the views it added before.
     * These views get no click listener.
     */
    fun setXunzhangContainer(live_privilege: LivePrivilegeJson?) {
        val medals = VipUtils.getMedals(live_privilege)
        if (medals.isNotEmpty()) {
            if (medalViews.isNotEmpty()) {
                for (view in medalViews) {
                    findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(view)
                }
            }
            medals.forEachIndexed { index, it ->
                val imageView = WebImageView(context)
                var ratio: Float = it.hw_ratio ?: 0f
                if (ratio <= 0) {
                    ratio = 0.45f
                }

                val layoutParams = LinearLayout.LayoutParams(
                    (dp18F / ratio).toInt(), dp18F.toInt()
                )
                layoutParams.marginStart = dp2
                layoutParams.marginEnd = dp2
                layoutParams.topMargin = dp1
                layoutParams.bottomMargin = dp1

                imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                imageView.setImageURI(it.icon_v2)
                findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).addView(
                    imageView, xunzhangIndex + index, layoutParams
                )
                medalViews.add(imageView)
            }
        } else {
            if (medalViews.isNotEmpty()) {
                for (view in medalViews) {
                    findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).removeView(view)
                }
            }

        }

    }

    /**
     * Hides the whole layout when every fixed badge is GONE and the flow layout holds no more
     * children than at inflation, meaning no medal views are present. Any visible badge or added
     * medal makes it VISIBLE.
     */
    fun updateView() {
        visibility = if (
            findViewById<WebImageView>(R.id.win_aristocracy).visibility == View.GONE &&
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility == View.GONE && findViewById<StretchedImageView>(
                R.id.iv_new_user
            ).visibility == View.GONE && findViewById<StretchedImageView>(
                R.id.iv_user_official
            ).visibility == View.GONE && findViewById<FilletWebImageView>(R.id.iv_country).visibility == View.GONE && findViewById<GendeLinearLayout>(
                R.id.gendeLinearLayout
            ).visibility == View.GONE && findViewById<UserMedalView>(R.id.user_wealth_level).visibility == View.GONE && findViewById<UserMedalView>(
                R.id.user_charm_level
            ).visibility == View.GONE && findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).childCount == count
        ) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Runs the same test as updateView but leaves this layout's own visibility alone; it shows
     * view_padding only when nothing else would be visible.
     */
    fun updateView2() {
        if (findViewById<WebImageView>(R.id.win_aristocracy).visibility == View.GONE &&
            findViewById<StretchedImageView>(R.id.iv_fangzhu).visibility == View.GONE && findViewById<StretchedImageView>(
                R.id.iv_new_user
            ).visibility == View.GONE && findViewById<StretchedImageView>(
                R.id.iv_user_official
            ).visibility == View.GONE && findViewById<FilletWebImageView>(R.id.iv_country).visibility == View.GONE && findViewById<GendeLinearLayout>(
                R.id.gendeLinearLayout
            ).visibility == View.GONE && findViewById<UserMedalView>(R.id.user_wealth_level).visibility == View.GONE && findViewById<UserMedalView>(
                R.id.user_charm_level
            ).visibility == View.GONE && findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).childCount == count
        ) {
            findViewById<View>(R.id.view_padding).visibility = VISIBLE
        } else {
            findViewById<View>(R.id.view_padding).visibility = GONE

        }
    }

    /**
     * The default is 1 for right-to-left languages and -1 otherwise; the value goes straight to
     * the flow layout.
     */
    fun setGravityHorizontal(mGravityHorizontal: Int = if (Language2Util.isRtl()) 1 else -1) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).mGravityHorizontal =
            mGravityHorizontal
    }

    fun setMinLineHeight(minLineHeight: Int) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).setMinLineHeight(minLineHeight)
    }

    /**
     * Passes the limit straight to the flow layout; no state in this class changes.
     */
    fun setMaxLine(maxLine: Int) {
        findViewById<FlowLayout>(R.id.fl_user_gender_and_vip).maxLine = maxLine
    }
}
