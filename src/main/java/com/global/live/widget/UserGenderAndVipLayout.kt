/*
 * Shows a horizontal row of user badges: a spacer, a room-role icon, an official mark, wealth and
 * charm levels, an aristocracy badge, two cloud-medal groups, a medal wall, a country flag, a
 * new-user icon, and a gender/age block. The init block builds every fixed child once, hidden, in
 * display order. The gender block is created on first use and appended at the end. Each setter
 * binds one slot and toggles its visibility. Call updateView after the setters, because it reads
 * the resulting visibilities to decide whether the spacer shows.
 */
package com.global.live.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.json.account.MemberJson
import com.global.base.json.live.FlagJson
import com.global.base.json.live.LiveMedalJson
import com.global.base.json.live.LivePrivilegeJson
import com.global.base.json.post.FeedMemberJson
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
import org.json.JSONObject

/**
 * JvmOverloads lets the view be inflated from XML or built in code. After construction every slot
 * field is non-null except gendeLinearLayout, which stays null until addGendeLinearLayout runs.
 */
class UserGenderAndVipLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Spacer 2dp wide with zero height; updateView shows it only when every badge it checks is
     * hidden.
     */
    var view_padding: View? = null
    var iv_new_user: ImageView? = null
    var ll_vip_Xunzhang_container: LinearLayout? = null
    var ll_ra_Xunzhang_container: LinearLayout? = null
    var ll_xunzhang_container: LinearLayout? = null
    var win_aristocracy: WebImageView? = null
    var user_wealth_level: UserMedalView? = null
    var user_charm_level: UserMedalView? = null
    /**
     * Stays null until a gender setter gets usable data. The hide branches use ?. so hiding before
     * creation does nothing.
     */
    var gendeLinearLayout: GendeLinearLayout? = null
    var iv_user_official: ImageView? = null
    var iv_fangzhu: ImageView? = null
    var iv_country: FilletWebImageView? = null
    /**
     * Records the images added to the VIP container so the next setVipXunzhangContainer call can
     * remove them; raMedalViews does the same for the RA container.
     */
    var vipMedalViews: ArrayList<View> = ArrayList()
    var raMedalViews: ArrayList<View> = ArrayList()

    /**
     * Equals 18dp in pixels, computed on first use; it is the height of every cloud medal, and
     * widths are derived from it.
     */
    val dp18F: Float by lazy {
        UIUtils.dpToPxF(18f)
    }
    init {
        // Children sit in one vertically centered row, and the addView order below is their
        // left-to-right order.
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        view_padding = View(context)
        addView(view_padding, LayoutParams(UIPxUtils.dp2, 0))

        //房主
        iv_fangzhu = ImageView(context)
        iv_fangzhu?.visibility = View.GONE
        iv_fangzhu?.scaleType = ImageView.ScaleType.FIT_XY
        // The variable is reassigned to a new LayoutParams for each child, so no two children
        // share a params object.
        var params = LayoutParams(UIPxUtils.dp20, UIPxUtils.dp16)
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(iv_fangzhu, params)

        //官方
        iv_user_official = ImageView(context)
        iv_user_official?.visibility = View.GONE
        iv_user_official?.scaleType = ImageView.ScaleType.FIT_XY
        iv_user_official?.setImageResource(R.drawable.ic_user_official)
        params = LayoutParams(UIPxUtils.dp16, UIPxUtils.dp16)
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(iv_user_official, params)

        //财富
        user_wealth_level = UserMedalView(context)
        user_wealth_level?.visibility = View.GONE
        params = LayoutParams(UIPxUtils.dp36, UIPxUtils.dp16)
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(user_wealth_level, params)

        //魅力
        user_charm_level = UserMedalView(context)
        user_charm_level?.visibility = View.GONE
        params = LayoutParams(UIPxUtils.dp36, UIPxUtils.dp16)
        // Unlike the wealth level, the charm level gets no margins.
        addView(user_charm_level, params)

        //爵位
        win_aristocracy = WebImageView(context)
        win_aristocracy?.visibility = View.GONE
        // Width starts at 0 so the badge takes no space until setAristocracy computes a width from
        // the image's ratio.
        params = LayoutParams(0, UIPxUtils.dp18)
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        // Opens the configured aristocracy page with extra data {"from":"noble_tag"}; the URL is
        // read at click time, not at construction.
        win_aristocracy?.setOnClickListener {
            val obj = JSONObject()
            obj.put("from", "noble_tag")
            val url = LiveConfig.getLiveConfig().web_url_config?.aristocracy_url
            HiyaBase.openActivityByUrl(
                context, url, "", "", obj, false
            )
        }
        addView(win_aristocracy, params)

        //大航海徽章（云朵徽章
        ll_ra_Xunzhang_container = LinearLayout(context)
        ll_ra_Xunzhang_container?.visibility = View.GONE
        ll_ra_Xunzhang_container?.orientation = HORIZONTAL
        params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(ll_ra_Xunzhang_container, params)

        //VIP徽章（云朵徽章
        ll_vip_Xunzhang_container = LinearLayout(context)
        ll_vip_Xunzhang_container?.visibility = View.GONE
        ll_vip_Xunzhang_container?.orientation = HORIZONTAL
        params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(ll_vip_Xunzhang_container, params)

        //徽章组
        ll_xunzhang_container = LinearLayout(context)
        ll_xunzhang_container?.visibility = View.GONE
        ll_xunzhang_container?.orientation = HORIZONTAL
        params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(ll_xunzhang_container, params)

        //国家图标
        iv_country = FilletWebImageView(context)
        iv_country?.visibility = View.GONE
        // The stroke frames the flag, while the Fresco RoundingParams clips the image itself to
        // the same 2dp corners.
        iv_country?.filletViewModel?.strokeColor = UIPxUtils.live_black_5
        iv_country?.filletViewModel?.radiusWidth = UIPxUtils.dp05f
        iv_country?.filletViewModel?.radius = UIPxUtils.dp2f
        iv_country?.hierarchy?.roundingParams =
            RoundingParams().setCornersRadii(UIPxUtils.dp2f, UIPxUtils.dp2f, UIPxUtils.dp2f, UIPxUtils.dp2f)
        params = LayoutParams(UIPxUtils.dp23, UIPxUtils.dp14)
        params.marginStart = UIPxUtils.dp2
        params.marginEnd = UIPxUtils.dp2
        addView(iv_country, params)

        //新用户标识
        iv_new_user = ImageView(context)
        iv_new_user?.visibility = View.GONE
        iv_new_user?.scaleType = ImageView.ScaleType.FIT_XY
        params = LayoutParams(UIPxUtils.dp28, UIPxUtils.dp14)
        addView(iv_new_user, params)
    }

    //新用户
    fun setNewUser(is_new_user: Boolean?) {
        // A null value is treated like false and hides the icon.
        if (is_new_user == true) {
            iv_new_user?.visibility = View.VISIBLE
            iv_new_user?.setImageResource(R.drawable.ic_bullet_new)
        } else {
            iv_new_user?.visibility = View.GONE
        }
    }

    //房主
    fun setIvFangzhuImg(group_role: Int?, joined: Boolean?) {

        // Role 1 shows the host icon and role 2 the manager icon. Only when the role is neither
        // does joined == true show the ordinary-member icon; a null role with null joined hides
        // it.
        if (group_role == 1) {
            iv_fangzhu?.visibility = View.VISIBLE
            iv_fangzhu?.setImageResource(R.drawable.ic_live_host)
        } else if (group_role == 2) {
            iv_fangzhu?.visibility = View.VISIBLE
            iv_fangzhu?.setImageResource(R.drawable.ic_live_manager)
        } else if (joined == true) {
            iv_fangzhu?.visibility = View.VISIBLE
            iv_fangzhu?.setImageResource(R.drawable.ic_live_ordinary)
        } else {
            iv_fangzhu?.visibility = View.GONE
        }
    }

    //官方
    fun setOfficial(isOfficial: Boolean) {
        if (isOfficial) {
            iv_user_official?.visibility = View.VISIBLE
        } else {
            iv_user_official?.visibility = View.GONE
        }
    }

    //爵位
    fun setAristocracy(aristocracy: AristocracyJson?) {
        // The badge is hidden when there is no aristocracy, or its icon is null or empty.
        if (aristocracy == null || aristocracy.badge_icon == null || aristocracy.badge_icon!!.isEmpty()) {
            win_aristocracy?.visibility = View.GONE
        } else {
            win_aristocracy?.visibility = View.VISIBLE
            // A missing or non-positive ratio falls back to 1, so the width equals the 18dp
            // height. For example, ratio 0.5 gives a width of 18dp / 0.5 = 36dp.
            val ratioFloat = aristocracy.hw_ratio ?: 0f
            val ratio = if (ratioFloat <= 0) 1f else ratioFloat
            win_aristocracy?.setWebImage(aristocracy.badge_icon, true)
            val params = win_aristocracy?.layoutParams
            // Only the width changes; the height stays the dp18 set in init.
            params?.width = (UIPxUtils.dp18F / ratio).toInt()
            win_aristocracy?.requestLayout()
        }
    }

    //国家图标
    fun setCountry(flag: FlagJson? = null) {
        // A flag object with a null url still makes the view visible.
        if (flag == null) {
            iv_country?.visibility = View.GONE
        } else {
            iv_country?.visibility = View.VISIBLE
            iv_country?.setImageURI(flag.url)
        }
    }

    //性别和年龄
    fun setGender(member: MemberJson? = null) {
        // Both gender and birth are required. birth is multiplied by 1000 (seconds to
        // milliseconds) before the age is computed. The last argument is 0 for the user
        // HiyaBase.isSelf recognizes, otherwise gender_fixed or 0.
        if (member == null || member.gender == null || member.birth == null) {
            gendeLinearLayout?.visibility = View.GONE
        } else {
            addGendeLinearLayout()
            gendeLinearLayout?.visibility = View.VISIBLE
            gendeLinearLayout?.setGender(
                member.gender!!, DateUtils.getAgeFromBirthTime(
                    member.birth!! * 1000L
                ), if (HiyaBase.isSelf(member.id)) 0 else (member.gender_fixed ?: 0)
            )
        }
    }

    /**
     * feed信息流用户的性别和年龄合并的图标
     */
    fun setFeedGender(member: FeedMemberJson? = null): Unit? {
        // The age is taken straight from member.age (converted to Int) rather than computed from a
        // birth time. The method returns Unit when hidden and otherwise whatever
        // GendeLinearLayout.setGender returns.
        if (member == null || member.gender == null || member.age == null) {
            gendeLinearLayout?.visibility = View.GONE
            return Unit
        } else {
            addGendeLinearLayout()
            gendeLinearLayout?.visibility = View.VISIBLE
            return gendeLinearLayout?.setGender(
                member.gender!!, member.age!!.toInt(), if (HiyaBase.isSelf(member.mid)) 0 else (member.gender_fixed ?: 0)
            )
        }
    }

    /**
     * Unlike setGender(MemberJson), this overload has no self check: gender_fixed is passed
     * through, with null becoming 0.
     */
    fun setGender(gender: Int?, birth: Long?, gender_fixed: Int?) {
        if (gender == null || birth == null) {
            gendeLinearLayout?.visibility = View.GONE
        } else {
            addGendeLinearLayout()
            gendeLinearLayout?.visibility = View.VISIBLE
            gendeLinearLayout?.setGender(
                gender, DateUtils.getAgeFromBirthTime(birth * 1000L),
                (gender_fixed ?: 0)
            )
        }
    }

    /**
     * Builds the block only once, so repeated setter calls reuse it. It holds a 12dp gender icon
     * and a bold white 9sp label inside a 14dp-tall container. Since it is added last, it lands
     * after the new-user icon.
     */
    fun addGendeLinearLayout() {
        if (gendeLinearLayout == null) {
            gendeLinearLayout = GendeLinearLayout(context)
            gendeLinearLayout?.gravity = Gravity.CENTER_VERTICAL
            val params = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                UIPxUtils.dp14
            )
            params.marginStart = UIPxUtils.dp2
            params.marginEnd = UIPxUtils.dp2

            gendeLinearLayout?.ivGender = ImageView(context)
            var ivParams = LayoutParams(UIPxUtils.dp12, UIPxUtils.dp12)
            ivParams.marginStart = UIPxUtils.dp3
            gendeLinearLayout?.addView(gendeLinearLayout?.ivGender, ivParams)

            gendeLinearLayout?.tvGender = TextView(context)
            gendeLinearLayout?.tvGender?.textSize = 9f
            gendeLinearLayout?.tvGender?.setTextColor(Color.WHITE)
            ivParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            ivParams.marginStart = UIPxUtils.dp3
            ivParams.marginEnd = UIPxUtils.dp7
            gendeLinearLayout?.tvGender?.typeface = Typeface.DEFAULT_BOLD
            gendeLinearLayout?.addView(gendeLinearLayout?.tvGender, ivParams)

            addView(gendeLinearLayout, params)
        }
    }

    //财富等级
    fun setWealthLevel(wealth_level: LiveMedalJson? = null) {
        // No visibility is set here; the data, including null, goes to UserMedalView.setData, and
        // the click listener is reattached on every call.
        user_wealth_level?.setData(wealth_level)
        user_wealth_level?.setOnClickListener(onLevelClickListener)
    }

    //魅力等级
    fun setCharmLevel(charm_level: LiveMedalJson? = null) {
        user_charm_level?.setData(charm_level)
        user_charm_level?.setOnClickListener(onCharmClickListener)
    }

    //大航海徽章
    fun setRaXunzhangContainer(live_privilege:LivePrivilegeJson?) {
        // The images from the previous call are removed first, so rebinding does not stack a
        // second set of medals.
        if (raMedalViews.isNotEmpty()) {
            for (view in raMedalViews) {
                ll_ra_Xunzhang_container?.removeView(view)
            }
        }
        // The container is shown only when ra_medal_list has at least one entry; a null privilege
        // or list hides it.
        val length = live_privilege?.ra_medal_list?.size ?: 0
        if (length > 0) {
            ll_ra_Xunzhang_container?.visibility = View.VISIBLE
        } else {
            ll_ra_Xunzhang_container?.visibility = View.GONE
        }

        if (live_privilege != null) {
            for (bean in live_privilege.ra_medal_list ?: emptyList()) {
                val image = WebImageView(context)
                // 自定义属性，云朵宽度
                val fHwRatio = bean.hw_ratio ?: 0f
                // A missing or non-positive ratio falls back to 0.45. Width is then 18dp / 0.45 =
                // 40dp; at density 2 that is 36px / 0.45 = 80px wide by 36px tall.
                val ratio: Float = if (fHwRatio <= 0) {
                    0.45f //默认数值，此云朵宽高比
                } else {
                    fHwRatio
                }
                val params = LinearLayout.LayoutParams(
                    (dp18F / ratio).toInt(),
                    dp18F.toInt()
                )
                image.setImageURI(bean.icon_v2)
                ll_ra_Xunzhang_container?.addView(image, params)
                raMedalViews.add(image)
            }
        }
        // The click listener is set even when the container is hidden.
        ll_ra_Xunzhang_container?.setOnClickListener(onRaClickListener)
    }


    /**
     * Same flow as setRaXunzhangContainer, but it reads vip_medal_list, fills the VIP container,
     * and records the images in vipMedalViews.
     */
    fun setVipXunzhangContainer(live_privilege: LivePrivilegeJson?) {
        if (vipMedalViews.isNotEmpty()) {
            for (view in vipMedalViews) {
                ll_vip_Xunzhang_container?.removeView(view)
            }
        }
        val length = live_privilege?.vip_medal_list?.size ?: 0
        if (length > 0) {
            ll_vip_Xunzhang_container?.visibility = View.VISIBLE
        } else {
            ll_vip_Xunzhang_container?.visibility = View.GONE
        }

        if (live_privilege != null) {
            for (bean in live_privilege.vip_medal_list ?: emptyList()) {
                val image = WebImageView(context)
                // 自定义属性，云朵宽度
                val fHwRatio = bean.hw_ratio ?: 0f
                val ratio: Float = if (fHwRatio <= 0) {
                    0.45f //默认数值，此云朵宽高比
                } else {
                    fHwRatio
                }
                val params = LinearLayout.LayoutParams(
                    (dp18F / ratio).toInt(),
                    dp18F.toInt()
                )
                image.setImageURI(bean.icon_v2)
                ll_vip_Xunzhang_container?.addView(image, params)
                vipMedalViews.add(image)
            }
        }
        ll_vip_Xunzhang_container?.setOnClickListener(onVipClickListener)
    }

    //徽章墙
    fun setXunzhangContainer(live_privilege:LivePrivilegeJson?) {
        // Unlike the two cloud containers, the wall reuses its existing child views instead of
        // removing and recreating them.
        val medals = VipUtils.getMedals(live_privilege)
        if (ll_xunzhang_container == null || medals.isEmpty()) {
            ll_xunzhang_container?.visibility = View.GONE
        } else {
            ll_xunzhang_container?.visibility = View.VISIBLE
            val length = ll_xunzhang_container?.childCount ?: 0
            // Children beyond the new medal count are hidden, not removed, so a later longer list
            // can reuse them. The cast holds because only this method adds children here, and they
            // are all XunzhangImageView.
            if (medals.size < length) {
                for (i in medals.size until length) {
                    (ll_xunzhang_container?.getChildAt(i) as XunzhangImageView).visibility = View.GONE
                }
            }
            var i = 0
            for (json in medals) {
                var json = json
                // When an English entry exists in icon_v2_map, the medal for the current language
                // replaces json. Its url is copied into icon_v2 because the loader below reads
                // icon_v2. A null lookup keeps the original medal.
                if (json.icon_v2_map?.En != null) {
                    //当前是多语言的徽章
                    val medal = Language2Util.getMedalByLanguage(json.icon_v2_map)
                    if (medal != null) {
                        medal.icon_v2 = medal.url
                        json = medal
                    }
                }
                // At most 14 medals are displayed; i stops advancing at 14, so later medals are
                // skipped.
                if (i < 14) {
                    // Uses the same 0.45 fallback as the cloud containers, so width =
                    // UIPxUtils.dp18F / ratio.
                    val fHwRatio = json.hw_ratio ?: 0f
                    val ratio: Float = if (fHwRatio <= 0) {
                        0.45f
                    } else {
                        fHwRatio
                    }
                    val imageView: XunzhangImageView
                    // A reused slot is made visible again, and its width is recomputed and relaid
                    // out only when the ratio changed, which avoids needless layout passes.
                    if (i < length) {
                        imageView = ll_xunzhang_container?.getChildAt(i) as XunzhangImageView
                        imageView.visibility = View.VISIBLE
                        if (ratio != imageView.hw_ratio) {
                            imageView.hw_ratio = ratio
                            val params: LinearLayout.LayoutParams = imageView.getLayoutParams() as LinearLayout.LayoutParams
                            params.width = (UIPxUtils.dp18F / ratio).toInt()
                            imageView.requestLayout()
                        }
                    } else {
                        imageView = XunzhangImageView(context)
                        val params = LinearLayout.LayoutParams(
                            (UIPxUtils.dp18F / ratio).toInt(),
                            UIPxUtils.dp18F.toInt()
                        )
                        imageView.hw_ratio = ratio
                        // Every newly created image except the first gets a 5dp start margin.
                        // Reused slots keep the margin they were created with.
                        if (i > 0) {
                            params.marginStart = UIUtils.dpToPx(5f)
                        }
                        ll_xunzhang_container?.addView(imageView, params)
                    }
                    // Every displayed slot, reused or new, reloads its icon on each call.
                    imageView.loadImg(json.icon_v2)
                    i++
                }
            }
        }
    }

    //是否显示占位view
    fun updateView() {
        // The spacer shows only when every listed slot is hidden. The gender block counts as
        // hidden when it was never created, since null != VISIBLE. The aristocracy badge and the
        // RA and VIP containers are not part of this check.
        if (iv_fangzhu?.visibility == View.GONE && iv_new_user?.visibility == View.GONE && iv_user_official?.visibility == View.GONE && iv_country?.visibility == View.GONE && gendeLinearLayout?.visibility != View.VISIBLE && user_wealth_level?.visibility == View.GONE && user_charm_level?.visibility == View.GONE && ll_xunzhang_container?.visibility == View.GONE ) {
            view_padding?.visibility = View.VISIBLE
        } else {
            view_padding?.visibility = View.GONE
        }
    }

    //魅力点击事件
    val onCharmClickListener = OnClickListener {
        // These listener properties are initialized after the init block, in declaration order.
        // They are only referenced from setters, which run after construction. Each one reads
        // LiveConfig at click time, so config changes apply without rebinding.
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(context, web_url_config?.charm_url)
    }
    //财富等级点击事件
    val onLevelClickListener = OnClickListener {
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(context, web_url_config?.level_url)
    }
    //ra（大航海）徽章点击事件
    val onRaClickListener = OnClickListener {
        val web_url_config = LiveConfig.getLiveConfig().web_url_config
        HiyaBase.openActivityByUrl(context, web_url_config?.ra_introduce_url)
    }
    //vip徽章点击事件
    val onVipClickListener = OnClickListener {
        val vip_config = LiveConfig.getLiveConfig().vip_config
        // Adds an other_info query parameter carrying {"from":"vip_tag"} to the VIP homepage URL
        // before opening it.
        val url = SchemeURIWrapper.addQueryParameterDecodeValue(
            vip_config?.vip_homepage_url,
            "other_info",
            "{\"from\":\"vip_tag\"}"
        )
        //参数：{“from”： “vip_tag”}
        HiyaBase.openActivityByUrl(context, url)
    }

}
