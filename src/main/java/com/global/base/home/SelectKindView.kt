/*
 * Renders one selectable kind chip with a title, an optional cover image loaded from a URL and a
 * rounded container whose fill follows a color selector. setData fills the chip from a KindJson
 * and then applies the selection state. setKindSelect can also be called alone later to toggle the
 * look without rebinding. Selection sets the container's selected state, which drives the selector
 * fill, and swaps the title color between TC_1 and CT_4.
 */
package com.global.base.home

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.global.base.R
import com.global.base.ext.setTextColorRes
import com.global.base.json.live.KindJson
import com.global.base.utils.UIUtils
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.fillet.FilletLinearLayout

class SelectKindView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle) {

    /**
     * Holds the KindJson last passed to setData; it is null until then.
     */
    var kindJson: KindJson? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_kind, this)
        // The fill is a color state list, so flipping isSelected on this layout in setKindSelect
        // switches the fill color without further calls.
        findViewById<FilletLinearLayout>(R.id.fll_countries).filletViewModel.setFillColor(
            ContextCompat.getColorStateList(
                context, R.color.selector_select_kind
            )
        )
        // Starts with the unselected title color, matching what setKindSelect(false) applies.
        findViewById<FakeBoldTextView>(R.id.tv_countries_title).setTextColor(resources.getColor(R.color.CT_4))
    }

    fun setData(kindJson: KindJson, isSelect: Boolean) {
        this.kindJson = kindJson
        findViewById<FakeBoldTextView>(R.id.tv_countries_title)?.text = kindJson.name ?: ""
        // Only sub_type 4 changes the cover size, to 20 by 15 dp. Other kinds leave the size as
        // the view already has it.
        if (kindJson.sub_type == 4) {
            val params = findViewById<WebImageView>(R.id.wiv_countries_cover).layoutParams
            params.width = UIUtils.dpToPx(20f)
            params.height = UIUtils.dpToPx(15f)
            findViewById<WebImageView>(R.id.wiv_countries_cover).layoutParams = params
        }
        // A null or empty url hides the cover so that only the title shows.
        if (TextUtils.isEmpty(kindJson.url)) {
            findViewById<WebImageView>(R.id.wiv_countries_cover)?.visibility = GONE
        } else {
            findViewById<WebImageView>(R.id.wiv_countries_cover)?.visibility = VISIBLE
            findViewById<WebImageView>(R.id.wiv_countries_cover)?.setImageURI(kindJson.url)
        }

        setKindSelect(isSelect)
    }

    fun setKindSelect(isSelect: Boolean) {
        findViewById<FilletLinearLayout>(R.id.fll_countries).isSelected = isSelect
        if (isSelect) {
            findViewById<FakeBoldTextView>(R.id.tv_countries_title).setTextColorRes(R.color.TC_1)
        } else {
            findViewById<FakeBoldTextView>(R.id.tv_countries_title).setTextColorRes(R.color.CT_4)
        }
    }
}
