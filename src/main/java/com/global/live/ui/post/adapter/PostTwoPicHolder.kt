/*
 * Shows a feed post's images in a two-column grid nested inside the feed row. The grid is set up
 * once per holder, and each bind hands the post's image list to its adapter. Tapping a photo opens
 * the media browser at that photo's position.
 */
package com.global.live.ui.post.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.global.base.json.post.FeedJson
import com.global.live.app.R

class PostTwoPicHolder(parent: ViewGroup, layout: Int) : PostBaseHolder(parent, layout) {
    val rvPhotoList: RecyclerView = itemView.findViewById(R.id.rvPhotoList)
    val artyPhotosAdapter = PostPhotosAdapter(itemView.context, rvPhotoList)

    init {
        rvPhotoList.layoutManager = GridLayoutManager(itemView.context, 2)
        rvPhotoList.adapter = artyPhotosAdapter
        rvPhotoList.overScrollMode = View.OVER_SCROLL_NEVER
        // The grid does not scroll by itself, so scrolling is left to the outer feed list.
        rvPhotoList.isNestedScrollingEnabled = false
        artyPhotosAdapter.showPostPhotos = { imgList, position ->
            openMediaBrowseActivity(imgList, position)
        }
    }

    override fun bind(item: FeedJson?, position: Int) {
        super.bind(item, position)
        artyPhotosAdapter.setData(item?.post?.image_urls)
    }
}
