/*
 * After a WebImageView image loads, shows the family level-up sheet using the activity's
 * level_up_prompt. It then logs the old and new levels. The activity's isShowUpAnimSheet flag lets
 * this happen only once per activity, and load failures do nothing.
 */
package com.global.live.ui.family

import com.facebook.imagepipeline.image.ImageInfo
import com.global.live.analytics.liveEvent
import com.global.live.ui.sheet.FamilyUpAnimSheet
import com.global.live.widget.WebImageView

class FamilyDetailsActivityUpAnimListener internal constructor(private val activity: FamilyDetailsActivity) : Any(),
    WebImageView.OnLoadListener {
    override fun onSuccess(
        imageInfo: ImageInfo?,
        webImageView: WebImageView?
    ) {
        // The flag is set right after the sheet is shown, so later successful loads skip both the
        // sheet and the event.
        if (!activity.isShowUpAnimSheet) {
            FamilyUpAnimSheet(activity, activity.familyJson?.level_up_prompt).showOption()
            activity.isShowUpAnimSheet = true
            liveEvent(
                "show", "level_up_popup",
                hashMapOf<String, Any?>(
                    "family_id" to activity.family_id,
                    "level_before" to activity.familyJson?.level_up_prompt?.old_level,
                    "level" to activity.familyJson?.level_up_prompt?.new_level
                )
            )
        }
    }

    override fun onFailure(
        webImageView: WebImageView?,
        throwable: Throwable?
    ) {
    }
}
