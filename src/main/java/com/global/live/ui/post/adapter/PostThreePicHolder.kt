/*
 * Shows a post's images in a three-column grid nested inside the feed row, and reuses
 * PostBaseHolder's binding and media viewer.
 */
package com.global.live.ui.post.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.post.FeedJson
import com.global.live.app.R

class PostThreePicHolder(parent: ViewGroup, layout: Int) : PostBaseHolder(parent, layout) {
    val rvPhotoList = itemView.findViewById<RecyclerView>(R.id.rvPhotoList)
    val artyPhotosAdapter = PostPhotosAdapter(itemView.context,rvPhotoList)

    init {
        rvPhotoList.layoutManager = GridLayoutManager(itemView.context, 3)
        rvPhotoList.adapter = artyPhotosAdapter
        rvPhotoList.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        rvPhotoList.isNestedScrollingEnabled = false
        // Passes grid touches to the row's own onTouchEvent, so touching the picture area acts on
        // the whole row; a grid whose id is 0 does not forward them.
        rvPhotoList.setOnTouchListener { view, motionEvent ->
            if (view.id == 0)
                return@setOnTouchListener false
            return@setOnTouchListener itemView.onTouchEvent(motionEvent)
        }

        artyPhotosAdapter.showPostPhotos = { urlList, position ->
            openMediaBrowseActivity(urlList, position)
        }
    }


    override fun bind(item: FeedJson?, position: Int) {
        super.bind(item, position)
        // The base holder binds first; a null post or image list goes to the photo adapter
        // unchanged.
        artyPhotosAdapter.setData(item?.post?.image_urls)
    }

}
