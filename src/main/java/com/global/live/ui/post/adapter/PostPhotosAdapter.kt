/*
 * Shows a post's images as thumbnails, each loaded from its low-resolution URL. A tap turns the
 * whole image list into ImageJson entries for a large preview. Each entry records the screen
 * bounds of its row when that row is laid out in recyclerView. The list and the tapped position
 * then go to showPostPhotos, which the owner must set.
 */
package com.global.live.ui.post.adapter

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
import com.global.live.widget.WebImageView

/**
 * 帖子大图预览适配器
 * @property recyclerView RecyclerView
 * @property showPostPhotos Function2<[@kotlin.ParameterName] ArrayList<ImageJson>, [@kotlin.ParameterName] Int, Unit>?
 */
class PostPhotosAdapter(context: Context?, val recyclerView: RecyclerView?) :
    HeaderAdapter<URLStruct?>(context) {
    override fun onCreateAdapterViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<URLStruct?> {
        val rootView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_post_arty_photos, parent, false)
        return Holder(rootView)
    }

    /**
     * Every row uses the same layout, so the type is always 0.
     */
    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun onBindAdapterViewHolder(holder: BaseViewHolder<URLStruct?>, position: Int) {
        holder.bind(mDataList[position], position)
    }

    /**
     * Receives the built image list and the adapter position of the tapped row. While it is null,
     * a tap still builds the list but nothing is shown.
     */
    var showPostPhotos: ((arrayList: ArrayList<ImageJson>, position: Int) -> Unit)? = null

    /**
     * 适配器Holder
     */
    inner class Holder(itemView: View?) : BaseViewHolder<URLStruct?>(itemView) {
        init {
            // The listener is set once per holder, so it reads the data list at tap time instead
            // of capturing a bound item.
            itemView?.setOnClickListener {
                val arrayList = arrayListOf<ImageJson>()
                data?.let {
                    if (it.isNotEmpty()){
                        data?.forEachIndexed { index, urlStruct ->
                            val imageJson = ImageJson()
                            imageJson.raw_url = urlStruct?.getOrigin()
                            imageJson.down_url = urlStruct?.getOrigin()
                            imageJson.thumb_url = urlStruct?.lowResolution
                            // Only rows that are currently laid out return a holder, so off-screen
                            // images keep no rect. Example: with five images and rows 0 to 2 on
                            // screen, entries 3 and 4 carry no bounds.
                            val placeHolderView = recyclerView?.findViewHolderForAdapterPosition(index)
                            if (placeHolderView?.itemView != null && placeHolderView is Holder) {
                                val rect = Rect()
                                placeHolderView.itemView.getGlobalVisibleRect(rect)
                                imageJson.rect = rect
                            }
                            arrayList.add(imageJson)
                        }
                        // The start position is this holder's adapterPosition at the moment of the
                        // tap.
                        showPostPhotos?.invoke(arrayList, adapterPosition)
                    }
                }
            }
        }

        override fun bind(item: URLStruct?, position: Int) {
            // A null item leaves whatever image the recycled view last showed.
            item?.let {
                itemView.findViewById<WebImageView>(R.id.wiv_album)
                    .setImageURI(it.lowResolution)
            }
        }
    }

}
