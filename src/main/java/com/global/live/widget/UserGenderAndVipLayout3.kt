/*
 * A row of user badges inflated from one layout, with one setter per badge that shows or hides a
 * child view from nullable user data. Most setters also fill their view with an image, an icon or
 * age text. updateView reads the visibility those setters leave behind and shows a padding view
 * only when none of the eight views it checks is visible, so it should run after the setters.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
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
import com.global.base.utils.UIUtils
import com.global.base.utils.VipUtils
import com.global.live.utils.LiveConfig
import com.global.live.widget.fillet.FilletWebImageView
import com.global.live.widget.user.GendeLinearLayout
import kotlinx.android.synthetic.main.layout_user_gender_and_vip3.view.*
import org.json.JSONObject

/**
 * 用户身份展示View
 */
class UserGenderAndVipLayout3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = 0
) :
    FrameLayout(context, attrs, style) {

    /**
     * The 18dp badge height in pixels, converted once on first use and shared by the aristocracy
     * badge and every medal icon, whose widths are derived from it by dividing by their
     * height/width ratio.
     */
    val dp18F by lazy {
        UIUtils.dpToPxF(18f)
    }

    init {
        // Attaches the layout's children to this view; the synthetic references used by every
        // setter resolve against them, so the setters only work after construction.
        inflate(context, R.layout.layout_user_gender_and_vip3, this)
    }


    fun setNewUser(is_new_user: Boolean?) {
        // A null flag is treated like false and hides the icon.
        if (is_new_user == true) {
            iv_new_user.visibility = VISIBLE
        } else {
            iv_new_user.visibility = GONE
        }
    }

    fun setIvFangzhuImg(group_role: Int?, joined: Boolean?) {
        // Role 1 shows ic_live_host and 2 shows ic_live_manager; any other value, null included,
        // falls through to the joined check.
        when (group_role) {
            1 -> {
                iv_fangzhu.visibility = VISIBLE
                iv_fangzhu.setImageResource(R.drawable.ic_live_host)
            }
            2 -> {
                iv_fangzhu.visibility = VISIBLE
                iv_fangzhu.setImageResource(R.drawable.ic_live_manager)
            }
            else -> {
                if (joined == true)  {
                    iv_fangzhu.visibility = VISIBLE
                    iv_fangzhu.setImageResource(R.drawable.ic_live_ordinary)
                } else {
                    iv_fangzhu.visibility = GONE
                }
            }
        }


    }

    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            iv_user_official.visibility = VISIBLE
        } else {
            iv_user_official.visibility = GONE
        }
    }

    fun setAristocracy(aristocracy: AristocracyJson?) {
        // Hidden when there is no aristocracy data or its badge_icon is null or empty.
        if (null == aristocracy || null == aristocracy.badge_icon || aristocracy.badge_icon!!.isEmpty()) {
            win_aristocracy.visibility = GONE
        } else {
            win_aristocracy.visibility = VISIBLE
            var hw_ratio = aristocracy.hw_ratio?:0.0f
            // A missing or non-positive ratio becomes 1, which avoids dividing by zero and gives a
            // square 18dp badge; a ratio of 0.5 would give a width of 36dp.
            if (hw_ratio <= 0) {
                hw_ratio = 1f
            }

            win_aristocracy.setWebImage(aristocracy.badge_icon, true)
            //设置宽度
            win_aristocracy.layoutParams.width = (dp18F / hw_ratio).toInt()

            // The listener is replaced on each call and opens the aristocracy_url from the live
            // config, passing "from" = "noble_tag" as extra info.
            win_aristocracy.setOnClickListener {
                val extraInfo = JSONObject().apply {
                    put("from", "noble_tag")
                }
                HiyaBase.openActivityByUrl(
                    context,
                    LiveConfig.getLiveConfig().web_url_config?.aristocracy_url,
                    "",
                    "",
                    extraInfo,
                    false
                );
            }

            // The width was changed on the existing layoutParams object in place, so a layout pass
            // is requested for the new width to apply.
            win_aristocracy.requestLayout()
        }
    }

    fun setCountry(flag: FlagJson? = null) {
        if (flag != null) {
            iv_country.visibility = VISIBLE
            iv_country.setImageURI(flag.url)
        } else {
            iv_country.visibility = GONE
        }
    }

    fun setGender(member: MemberJson? = null) {
        val gender = member?.gender
        val birth = member?.birth
        // Age text needs gender and birth both present; if either is missing the whole gender view
        // is hidden.
        if (null != member && null != gender && null != birth) {
            gendeLinearLayout.visibility = VISIBLE
            // birth is multiplied by 1000 before the age is computed, so it is read as seconds and
            // passed on as milliseconds; the third argument is 0 for the current user and
            // otherwise gender_fixed, defaulting to 0.
            gendeLinearLayout.setGender(
                gender, DateUtils.getAgeFromBirthTime(
                    (birth.toLong() * 1000L)
                ), if (HiyaBase.isSelf(member.id)) 0 else member.gender_fixed ?: 0
            )
        } else {
            gendeLinearLayout.visibility = GONE
        }
    }

    fun setWealthLevel(wealth_level: LiveMedalJson? = null) {
        // Visibility is not set here; it is left to the child's own setData, and updateView later
        // reads it.
        user_wealth_level.setData(wealth_level)
    }

    fun setCharmLevel(charm_level: LiveMedalJson? = null) {
        user_charm_level.setData(charm_level)
    }

    fun setXunzhangContainer(live_privilege: LivePrivilegeJson?) {
        val medals = VipUtils.getMedals(live_privilege)
        if (medals.isNotEmpty()) {
            ll_xunzhang_container.visibility = VISIBLE
            // Clearing first makes repeated calls rebuild the row instead of appending duplicates.
            ll_xunzhang_container.removeAllViews()
            medals.forEachIndexed { index, medal ->
                val imageView = WebImageView(context)
                // A missing or non-positive ratio falls back to 0.45, giving a width of 18dp /
                // 0.45 = 40dp.
                val hw_ratio = if((medal.hw_ratio ?:0f) <= 0) 0.45f else  medal.hw_ratio!!
                val params = LinearLayout.LayoutParams(
                    (dp18F / hw_ratio).toInt(),
                    dp18F.toInt()
                )
                // Only icons after the first get a 5dp start margin, so spacing appears between
                // icons but not before the first one.
                if (index > 0) {
                    params.marginStart = UIUtils.dpToPx(5f)
                }
                // CENTER_INSIDE fits the whole icon inside its computed box without cropping.
                imageView.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE
                imageView.setImageURI(medal.icon_v2)
                ll_xunzhang_container.addView(imageView, params)
            }
        } else {
            ll_xunzhang_container.visibility = GONE
        }
    }

    fun updateView() {
        if (iv_fangzhu.visibility == GONE &&
            iv_new_user.visibility == GONE &&
            iv_user_official.visibility == GONE &&
            iv_country.visibility == GONE &&
            gendeLinearLayout.visibility == GONE &&
            user_wealth_level.visibility == GONE &&
            user_charm_level.visibility == GONE &&
            ll_xunzhang_container.visibility == GONE
        ) {
            view_padding.visibility = VISIBLE
        } else {
            view_padding.visibility = GONE
        }
    }
}
