/*
 * Shows a list of photos in which at most one photo is marked as selected, chosen by id. Holder
 * draws each URLStruct's origin image and a selected or unselected marker by comparing its id with
 * selectID. Tapping a row opens MediaBrowseActivity with every photo. Tapping the marker goes
 * through select(), which rebinds all rows, and then passes the photo to the select callback.
 * isSelect and getSelect check data against the same selectID.
 */
package com.global.live.ui.user.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.img.ImageJson
import com.global.base.json.img.URLStruct
import com.global.base.utils.FastClickUtils
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.widget.WebImageView

class ArtyPhotosAdapter(
    context: Context?,
    val recyclerView: RecyclerView?, var select: (URLStruct, Boolean) -> Unit
) :
    HeaderAdapter<URLStruct?>(context) {

    /**
     * Id of the selected photo. 0L means none, and it is also what select(null) or an item with a
     * null id stores.
     */
    var selectID = 0L
    /**
     * Every row uses the single item_arty_photos layout.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<URLStruct?> {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_arty_photos, parent, false)
        return Holder(view)
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<URLStruct?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    inner class Holder(itemView: View?) : BaseViewHolder<URLStruct?>(itemView), View.OnClickListener {
        var mItem: URLStruct? = null

        override fun bind(item: URLStruct?, position: Int) {
            mItem=item
            item?: return
            val view=itemView
            val wiv_album: WebImageView = view.findViewById(R.id.wiv_album)
            wiv_album.setImageURI(item.getOrigin())
            // The marker drawable is set again on each bind, so a recycled holder never keeps the
            // previous row's state.
            if(item.id==selectID){
                val iv_user_avatar_selected: ImageView = view.findViewById(R.id.iv_user_avatar_selected)
                iv_user_avatar_selected.setImageResource(R.drawable.ic_user_avatar_selected)
            }else{
                val iv_user_avatar_selected: ImageView = view.findViewById(R.id.iv_user_avatar_selected)
                iv_user_avatar_selected.setImageResource(R.drawable.ic_user_avatar_unselected)
            }
        }

        override fun onClick(v: View?) {
            // Goes on only when FastClickUtils.isFastClick() returns true.
            if (!FastClickUtils.isFastClick()) return
            if (v == itemView) {
                val datas = arrayListOf<ImageJson>()
                if (!data.isNullOrEmpty()) {
                    data?.forEachIndexed { index, urlStruct ->
                        val data = ImageJson()
                        data.raw_url = urlStruct?.getOrigin()
                        data.down_url = urlStruct?.getOrigin()
                        data.thumb_url = urlStruct?.lowResolution
                        // Record the on-screen bounds of visible items for the browse transition
                        val itemView = recyclerView?.findViewHolderForAdapterPosition(index)?.itemView
                        if (itemView !=null && recyclerView?.findViewHolderForAdapterPosition(index) is Holder) {
                            (recyclerView?.findViewHolderForAdapterPosition(index) as? Holder)?.let {
                                val globalVisibleRect = Rect()
                                it.itemView.getGlobalVisibleRect(globalVisibleRect)
                                data.rect = globalVisibleRect
                            }
                        }
                        datas.add(data)
                    }
                    // The tapped position is the starting index into datas, which holds one entry
                    // per data element in the same order.
                    MediaBrowseActivity.open(mContext, datas, adapterPosition)
                }
            } else if (v == itemView.findViewById<ImageView>(R.id.iv_user_avatar_selected)) {
                // Tapping the marker of the photo that is already selected does nothing. With
                // selectID 7, a tap on id 7 is ignored, while a tap on id 9 sets selectID to 9,
                // rebinds, then calls select with (item, true).
                mItem?.takeIf { mItem?.id!=selectID }?.let{
                    select(mItem)
                    select.invoke(it,true)
                }
            }
        }

        /**
         * The row and its marker share this listener, and onClick tells them apart by the view it
         * receives.
         */
        init {
            itemView?.setOnClickListener(this)
            itemView?.findViewById<ImageView>(R.id.iv_user_avatar_selected)?.setOnClickListener(this)
        }
    }

    fun select(item: URLStruct?) {
        selectID = item?.id?:0L
        // A full refresh is needed because both the old and the new selected rows must swap their
        // marker.
        notifyDataSetChanged()
    }

    /**
     * False when data is null or when no element's id equals selectID.
     */
    fun isSelect()=data?.any {
        return@any it?.id==selectID
    } ?: false

    /**
     * The first element whose id equals selectID, or null.
     */
    fun getSelect()=data?.firstOrNull {
        return@firstOrNull it?.id==selectID
    }
}
