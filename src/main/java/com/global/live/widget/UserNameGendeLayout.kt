/*
 * Fills a row that shows a member's nickname, an official badge, a role icon, a new-user icon and
 * a gender/age tag. onFinishInflate looks up the child views by id once and caches them in the
 * fields. The setters then only change those cached references. So calls made before inflation
 * finishes, or for ids the layout lacks, do nothing. setData reads everything from a MemberJson,
 * while setIvFangzhuImg and setNewUser take plain values from the caller.
 */
package com.global.live.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.global.base.HiyaBase
import com.global.base.R
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MemberJson
import com.global.base.utils.DateUtils
import com.global.base.utils.OfficialUtils
import com.global.live.widget.user.GendeLinearLayout
import com.global.live.widget.user.GendeLinearLayout2
import com.global.live.widget.user.UserGradeTextLayout

/**
 *昵称和性别的布局
 */
class UserNameGendeLayout : RearFirstLinearlayout {
    var gendeLinearLayout: GendeLinearLayout? = null
    var gendeLinearLayout2: GendeLinearLayout2? = null
    var iv_user_gender: ImageView? = null
    var iv_user_official: ImageView? = null
    var tv_username: UserGradeTextLayout? = null
    var iv_fangzhu: ImageView? = null
    var iv_new_user: ImageView? = null

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Each optional child is looked up before it is stored, so a layout without that id leaves
        // the field null. Locale direction lets the child mirror under right-to-left locales.
        if (findViewById<GendeLinearLayout?>(R.id.gendeLinearLayout) != null) {
            gendeLinearLayout = findViewById(R.id.gendeLinearLayout)
            gendeLinearLayout?.setLayoutDirection(LAYOUT_DIRECTION_LOCALE)
        }
        if (findViewById<GendeLinearLayout2>(R.id.gendeLinearLayout2) != null) {
            gendeLinearLayout2 = findViewById<GendeLinearLayout2>(R.id.gendeLinearLayout2)
            gendeLinearLayout2?.layoutDirection = LAYOUT_DIRECTION_LOCALE;
        }
        // The nickname view is stored without a check, so it stays null when the layout has no
        // such id.
        tv_username = findViewById<UserGradeTextLayout>(R.id.tv_username)
        tv_username?.layoutDirection = LAYOUT_DIRECTION_LOCALE;
        if (findViewById<ImageView>(R.id.iv_user_official) != null) {
            iv_user_official = findViewById<ImageView>(R.id.iv_user_official)
            iv_user_official?.layoutDirection = LAYOUT_DIRECTION_LOCALE;
        }
        if (findViewById<ImageView>(R.id.iv_fangzhu) != null) {
            iv_fangzhu = findViewById<ImageView>(R.id.iv_fangzhu)
            iv_fangzhu?.layoutDirection = LAYOUT_DIRECTION_LOCALE;
        }

        if (findViewById<ImageView>(R.id.iv_new_user) != null) {
            iv_new_user = findViewById<ImageView>(R.id.iv_new_user)
            iv_new_user?.layoutDirection = LAYOUT_DIRECTION_LOCALE;
        }
    }

    /**
     * Both null and false hide the icon; only true shows it.
     */
    fun setNewUser(is_new_user: Boolean?) {
        if (is_new_user == true) {
            iv_new_user?.visibility = VISIBLE
        } else {
            iv_new_user?.visibility = GONE
        }

    }


    /**
     * Role 1 shows the host icon and role 2 the manager icon. Any other role, null included, shows
     * the ordinary icon only when joined is true. For example (3, true) shows the ordinary icon
     * and (null, null) hides it.
     */
    fun setIvFangzhuImg(group_role: Int?, joined: Boolean?) {
        when (group_role) {
            1 -> {
                iv_fangzhu?.visibility = VISIBLE
                iv_fangzhu?.setImageResource(R.drawable.ic_live_host)
            }
            2 -> {
                iv_fangzhu?.visibility = VISIBLE
                iv_fangzhu?.setImageResource(R.drawable.ic_live_manager)
            }
            else -> {
                if (joined == true) {
                    iv_fangzhu?.visibility = VISIBLE
                    iv_fangzhu?.setImageResource(R.drawable.ic_live_ordinary)
                } else {
                    iv_fangzhu?.visibility = GONE
                }
            }
        }

    }


    fun setData(memberJson: MemberJson?, defaultColorId: Int) {
        // A null member passes a null id here.
        if (OfficialUtils.isOfficial(memberJson?.id)) {
            iv_user_official?.visibility = VISIBLE
        } else {
            iv_user_official?.visibility = GONE
        }
        tv_username?.let {
            var userNmae: String? = memberJson?.name
            // When isNNNEmpty holds for the string OfficialUtils gives for this id, that string
            // replaces the member's name. A null member or id is looked up as 0L.
            val stringById = OfficialUtils.getStringById(context, memberJson?.id
                    ?: 0L)
            if (stringById.isNNNEmpty()) {
                userNmae = OfficialUtils.getStringById(context, memberJson?.id ?: 0L)
            }
            // The nickname view also gets the member's live-privilege profile and the fallback
            // colour id to style the name.
            it.setNick(userNmae, memberJson?.live_privilege?.profile, defaultColorId)
        }


        // The tag is filled only when both gender and birth are present. Birth is multiplied by
        // 1000 before the age is computed, so 1000000000 becomes 1000000000000. gender_fixed is
        // passed only for someone other than the current user; for self it is 0.
        if (memberJson?.gender != null && memberJson?.birth != null) {
            if (gendeLinearLayout != null) {
                gendeLinearLayout!!.setGender(memberJson.gender
                        ?: 0, DateUtils.getAgeFromBirthTime(memberJson.birth!! * 1000.toLong()), if (!HiyaBase.isSelf(memberJson.id)) memberJson.gender_fixed ?: 0 else 0)
            }
            if (gendeLinearLayout2 != null) {
                gendeLinearLayout2!!.setGender(memberJson.gender
                        ?: 0, DateUtils.getAgeFromBirthTime(memberJson.birth!! * 1000.toLong()), if (!HiyaBase.isSelf(memberJson.id)) memberJson.gender_fixed ?: 0 else 0)
            }
        } else {
            // If gender or birth is missing, each tag that exists is hidden.
            if (gendeLinearLayout != null) {
                gendeLinearLayout?.visibility = GONE
            }
            if (gendeLinearLayout2 != null) {
                gendeLinearLayout2?.visibility = GONE
            }
        }
        // Gender 1 picks the girl drawable and 2 the boy drawable; any other value, or null, hides
        // the icon.
        when (memberJson?.gender) {
            1
            -> {
                iv_user_gender?.setVisibility(VISIBLE)
                iv_user_gender?.setImageResource(R.drawable.ic_user_girl)
            }
            2
            -> {
                iv_user_gender?.setVisibility(VISIBLE)
                iv_user_gender?.setImageResource(R.drawable.ic_user_boy)
            }
            else
            ->
                iv_user_gender?.setVisibility(GONE)
        }
    }
}
