/*
 * Shows a list of photos in a HeaderAdapter, where each row loads the photo's origin URL into a
 * WebImageView. Tapping a row opens MediaBrowseActivity with every photo in the adapter's data and
 * the tapped position. For each photo, the tap handler builds an ImageJson. When that photo's
 * holder is currently laid out in recyclerView, it also records the photo's on-screen rect.
 */
package com.global.live.ui.chat

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.img.ImageJson
import com.global.base.json.img.URLStruct
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import com.global.live.ui.mediabrowse.MediaBrowseActivity
import com.global.live.widget.WebImageView

/**
 * recyclerView is used only to find laid-out holders for the rects. When it is null, no ImageJson
 * gets a rect.
 */
class ChatArtyPhotosAdapter(context: Context?, val recyclerView: RecyclerView?) : HeaderAdapter<URLStruct?>(context) {

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<URLStruct?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<URLStruct?> {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_arty_photos, parent, false)
        return Holder(itemView)
    }

    override fun getViewType(position: Int): Int {
        // Every row uses view type 0, so one Holder class serves all of them.
        return 0
    }


    inner class Holder(itemView: View?) :
        BaseViewHolder<URLStruct?>(itemView) {
        override fun bind(item: URLStruct?, position: Int) {
            if (item != null) {
                itemView.findViewById<WebImageView>(R.id.wiv_album).setImageURI(item.getOrigin())
            }
        }

        init {
            // The listener is set once per holder and reads the adapter's data at tap time, not at
            // bind time.
            itemView?.setOnClickListener {
                // open the media browser with all photos, starting at the clicked one
                val arrayList = ArrayList<ImageJson>()
                // An empty or null data list means the tap opens nothing.
                if (this@ChatArtyPhotosAdapter.data?.isNotEmpty() == true) {
                    this@ChatArtyPhotosAdapter.data?.forEachIndexed { index, item ->
                        val imageJson = ImageJson()
                        imageJson.raw_url = item?.getOrigin()
                        imageJson.down_url = item?.getOrigin()
                        imageJson.thumb_url = item?.lowResolution

                        var sourceView: View? = null
                        // Returns null for positions that are not laid out, so photos scrolled off
                        // screen get no rect.
                        var viewHolder= recyclerView?.findViewHolderForAdapterPosition(index)
                        if (viewHolder != null) {
                            sourceView = viewHolder.itemView
                        }
                        if (sourceView != null && viewHolder is Holder) {
                            val imageInfo = Rect()
                            // Stores the visible part of the row in global screen coordinates.
                            viewHolder.itemView.getGlobalVisibleRect(imageInfo)
                            imageJson.rect = imageInfo
                        }
                        arrayList.add(imageJson)
                    }
                    // The tapped holder's adapterPosition is passed as the position to start from.
                    MediaBrowseActivity.open(mContext, arrayList, this@Holder.adapterPosition)
                }
            }
        }
    }

}
