/*
 * When an upload finishes, writes the media's id and md5 into the image JSON, removes its local
 * path and sends it through the activity as an image message. A failed upload only shows a toast.
 */
package com.global.live.ui.chat

import com.example.matisse.matisse.media.LocalMedia
import com.example.upload.listener.UploadFinishCallback
import com.global.base.utils.ToastUtil
import org.json.JSONException
import org.json.JSONObject

class ImageUploadCallback(private val image: JSONObject, private val media: LocalMedia, private val mActivity: ChatGroupActivity) : UploadFinishCallback {

    override fun onUploadFinished(videoIds: List<Long>, imgIds: List<Long>, medias: ArrayList<LocalMedia>) {
        try {
           image.put("id", media.id)
           image.put("md5", media.md5)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        image.remove("path")

       mActivity.realSay(image.toString(), GroupMsgType.IMG)

    }

    override fun onUploadFailed(e: Throwable) {
        ToastUtil.showLENGTH_SHORT(e)
    }

}
