/*
 * Builds the rows of an indexed country list, where IndexAdapter asks for a title row per section
 * header and a content row per FlagJson entry. A "#" header shows the More string instead of the
 * symbol. Each entry shows its country name, its region code after a "+", and its flag image from
 * the entry's url. When the adapter is hosted by LoginSelectCountryActivity, the entry whose
 * region_code and url both match that activity's curSelectFlag gets a stroked background.
 */
package com.global.live.ui.picker

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.FlagJson
import com.global.live.app.R
import com.global.live.ui.picker.indexablerv.IndexAdapter

class CountryAdapter(val context: Context) : IndexAdapter<FlagJson>() {

    private val mInflater = LayoutInflater.from(context)

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_index_region, parent, false)
        return IndexVH(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val holder = mInflater.inflate(R.layout.item_region, parent, false)
        return RegionHolder(holder)
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String) {
        val vh = holder as IndexVH
        if (TextUtils.equals("#", indexTitle)) {
            vh.tv.setText(R.string.More)
        } else {
            vh.tv.setText(indexTitle)
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: FlagJson?) {
        val vh = holder as RegionHolder
        vh.tv_name.setText(entity?.country)
        vh.tv_code.setText("+" + entity?.region_code)
        vh.iv_country.setImageURI(entity?.url)
        // The highlight is only managed for this host; under any other context the row background
        // is never touched here.
        if (context is LoginSelectCountryActivity) {
            // Highlight the entry matching the currently selected flag
            if (context.curSelectFlag?.region_code == entity?.region_code
                && context.curSelectFlag?.url == entity?.url
            ) {
                vh.itemView.setBackgroundResource(R.drawable.bg_radius_12_mc_stroke)
            } else {
                // Rows are recycled, so a view that was highlighted for an earlier entry must have
                // its background cleared, or the stroke would show on an unselected country.
                vh.itemView.setBackgroundResource(0)
            }
        }
    }

    /**
     * Holds the header text view for title rows created by onCreateTitleViewHolder.
     */
    class IndexVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv: AppCompatTextView =
            itemView.findViewById(R.id.index) as AppCompatTextView
    }
}
