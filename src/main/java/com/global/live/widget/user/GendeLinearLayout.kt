/*
 * Shows a rounded gender badge with an icon and the age, and hides itself when the age is unknown.
 * Child views are looked up after inflation, and setGender then picks the icon and the fill
 * colours together from one of three cases.
 */
package com.global.live.widget.user

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.global.base.R
import com.global.base.utils.UIPxUtils
import com.global.live.widget.fillet.FilletLabelLinearLayout

class GendeLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FilletLabelLinearLayout(context, attrs, defStyle) {

    var ivGender: ImageView? = null
    var tvGender: TextView? = null

    private var gender: Int = 0
    private var boyDrawable = R.drawable.ic_boy_text
    private var girlDrawable = R.drawable.ic_girl_text
    private var noDrawable = R.drawable.ic_no_boy_text

    init {
        isSelected = true
        filletViewModel.radiusMatch = 1
    }

    /**
     * A gender_fixed of 1 forces the neutral look; otherwise 1 gives the girl icon, 2 gives the
     * boy icon, and any other value is neutral. For example, (2, 25, 0) shows the boy icon with
     * the text 25.
     */
    fun setGender(gender: Int, age: Int, gender_fixed: Int) {
        this.gender = gender
        if (age <= 0) {
            visibility = GONE
        } else {
            visibility = VISIBLE
            val resId: Int
            if (gender_fixed != 1 && (gender == 1 || gender == 2)) {
                if (gender == 1) {
                    resId = girlDrawable
                    filletViewModel.colors = UIPxUtils.girlColors
                } else {
                    resId = boyDrawable
                    filletViewModel.colors = UIPxUtils.boyColors
                }
            } else {
                resId = noDrawable
                filletViewModel.colors = UIPxUtils.noColors
            }
            if (resId > 0) {
                ivGender?.setImageResource(resId)
            }
            tvGender?.text = age.toString()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Until this runs both views are null, so earlier setGender calls only change colours and
        // visibility.
        ivGender = findViewById(R.id.iv_gender)
        tvGender = findViewById(R.id.tv_gender)
    }
}
