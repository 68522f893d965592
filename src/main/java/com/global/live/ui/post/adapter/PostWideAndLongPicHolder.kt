/*
 * Shows the first image of a feed post, sized by its aspect ratio, or as a full-width banner when
 * the post has a jump link. bind first sorts the image into long, wide or near square and sets a
 * matching placeholder. It then sizes the view and shows the jump description only when that
 * description is non-empty. A tap either opens the link and logs an event, or opens the media
 * browser with all of the post's images.
 */
package com.global.live.ui.post.adapter

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.global.base.json.img.ImageJson
import com.global.base.json.post.FeedJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.UIUtils
import com.global.live.analytics.liveEvent
import com.global.live.app.R
import com.global.live.ui.webview.SchemeUtils
import com.global.live.widget.WebImageView

class PostWideAndLongPicHolder(parent: ViewGroup, layout: Int) : PostBaseHolder(parent, layout) {
    val win_thum = itemView.findViewById<WebImageView>(R.id.win_thum)
    val tv_activity_desc = itemView.findViewById<TextView>(R.id.tv_activity_desc)
    /**
     * Width for long or square images without a link: 8/15 of the screen width, so a 1080 px
     * screen gives 576.
     */
    val width: Int by lazy { UIUtils.getScreenWidth() * 8 / 15 }
    /**
     * Height for wide images without a link: 180/375 of the screen width, so a 1080 px screen
     * gives 518.
     */
    val height: Int by lazy { UIUtils.getScreenWidth() * 180 / 375 }
    /**
     * An h/w ratio above 1.1 counts as a long image, and one below 1/1.1 (about 0.909) counts as
     * wide.
     */
    val maxRatio = 1.1F

    override fun bind(item: FeedJson?, position: Int) {
        super.bind(item, position)
        item?.let {
            val image_urls = it.post?.image_urls
            // This return leaves bind itself, because let is inline, so the thumbnail and
            // description are not updated.
            if (image_urls.isNullOrEmpty()) return
            val imgItem = image_urls[0]

            val hasJump = !it.post?.jump_url.isNullOrEmpty()

            //计算比例
            val ratio = if (imgItem.h > 0 && imgItem.w > 0) {
                (imgItem.h.toFloat() / imgItem.w)
            } else 1F
            //图片占位图
            val ratio2 = //根据比例设置占位图
                when {
                    // For example, 1000 wide by 2000 high gives ratio 2. With a link that true
                    // ratio is kept; without one it is fixed at 1.33. A missing or zero dimension
                    // gives ratio 1, which lands in the square case.
                    ratio > maxRatio -> {//长图
                        win_thum.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place1)
                        //根据是否有拓展信息 设置宽高
                        if (hasJump) ratio else 1.33F
                    }
                    // For example, 2000 wide by 1000 high gives 0.5. Without a link the ratio is
                    // fixed at 0.75.
                    ratio < 1 / maxRatio -> {//宽图
                        win_thum.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place3)
                        //根据是否有拓展信息 设置宽高
                        if (hasJump) ratio else 0.75F
                    }
                    else -> {
                        win_thum.hierarchy.setPlaceholderImage(R.drawable.ic_post_item_place2)
                        1F
                    }
                }

            //设置图片
            win_thum.setImageURI(imgItem.lowResolution)
            //设置图片宽高
            val params = win_thum.layoutParams
            when {
                // With a link, the width is the screen minus 32 dp and the height follows the
                // chosen ratio.
                hasJump -> {
                    params.width = UIUtils.getScreenWidth() - UIUtils.dpToPx(32F)
                    params.height = (params.width * ratio2).toInt()
                }
                // For example, a long image without a link: width 576, height 576 × 1.33 = 766.
                ratio2 >= 1F -> {
                    params.width = width
                    params.height = (width * ratio2).toInt()
                }
                else -> {
                    // For example, a wide image without a link: height 518, width 518 / 0.75 =
                    // 690.
                    params.width = (height / ratio2).toInt()
                    params.height = height
                }
            }
            // Needed so the changed layout params take effect on a recycled view.
            win_thum.requestLayout()

            val jump_desc = it.post?.jump_desc
            if (!jump_desc.isNullOrEmpty()) {
                tv_activity_desc.visibility = View.VISIBLE
                tv_activity_desc.text = it.post?.jump_desc
            } else {
                tv_activity_desc.visibility = View.GONE
            }
        }
    }

    init {
        win_thum.setOnClickListener {
            // The action runs only when FastClickUtils.isFastClick() returns true.
            if (FastClickUtils.isFastClick()) {
                val has_jump_url = !mItem?.post?.jump_url.isNullOrEmpty()
                val jump_url = mItem?.post?.jump_url
                when {
                    has_jump_url -> {
                        liveEvent(
                            "click",
                            if (isDetail) "user_detial_link" else "user_feed_link",
                            hashMapOf<String, Any?>("link" to mItem?.post?.jump_url, "post_id" to mItem?.post?.fid)
                        )
                        SchemeUtils.openActivityByUrl(itemView.context, jump_url)
                    }
                    else -> {
                        val imgList = ArrayList<ImageJson>()
                        val rect = Rect()
                        // The same on-screen bounds of the thumbnail are attached to every image
                        // entry built below.
                        win_thum.getGlobalVisibleRect(rect)
                        mItem?.post?.image_urls?.forEach {
                            // Each entry uses the original URL for both the raw and download
                            // fields, and the low-resolution URL as the thumbnail.
                            imgList.add(ImageJson().apply {
                                type = 0
                                raw_url = it.getOrigin()
                                down_url = it.getOrigin()
                                thumb_url = it.lowResolution
                                this.rect = rect
                            })
                        }
                        // Called without a position argument, unlike the grid holder, which passes
                        // the tapped photo's position.
                        openMediaBrowseActivity(imgList)
                    }
                }
            }
        }
    }
}
