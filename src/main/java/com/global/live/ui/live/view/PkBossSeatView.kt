/*
 * Shows one side's top-contributor seat in a PK and opens that side's member list when tapped.
 * setImageResource sets the artwork and the side, and setData sets the MVP badge and avatar. The
 * click handler reads isRed and pk_info when tapped, so both setters should run before a tap.
 */
package com.global.live.ui.live.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.PkContributorInfoJson
import com.global.base.json.live.PkInfoJson
import com.global.base.json.live.PkMemberDataJson
import com.global.base.utils.FastClickUtils
import com.global.base.utils.RxLifecycleUtil
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.sheet.PkUserSheet
import com.global.live.widget.user.AvatarView

class PkBossSeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, style: Int = 0)
    : FrameLayout(context, attrs, style) {

    init {
        View.inflate(context, R.layout.layout_boss_seat, this)
        setOnClickListener {
            // A tap continues only when isFastClick() returns true; otherwise no request is made.
            if (!FastClickUtils.isFastClick()) return@setOnClickListener
            // Side code is 0 for red and 1 otherwise; pk_id stays null until setData supplies a
            // PkInfoJson.
            val observable = roomApi.pkUserList(
                    RoomInstance.getInstance().roomId,
                    pk_info?.pk_id,
                    if (isRed) 0 else 1
            ).compose(RxLifecycleUtil.bindUntilEvent<PkMemberDataJson>(context))
            // The request is bound to the context's lifecycle and shows progress; a null result
            // opens no sheet, and the context must be an Activity for the cast.
            mainThread(observable).progressSubscribe({
                if (it != null)
                    PkUserSheet(context as Activity, it, isRed).showOption()
            }, context)
        }
    }

    val roomApi by lazy { RoomApi() }

    var isRed = false

    fun setImageResource(id: Int, isRed: Boolean) {
        this.isRed = isRed
        findViewById<ImageView>(R.id.iv_boss_seat).setImageResource(id)
    }

    var pkContributorInfo: PkContributorInfoJson? = null

    var pk_info: PkInfoJson? = null

    fun setData(pk_info: PkInfoJson?, data: PkContributorInfoJson?) {
        pkContributorInfo = data
        this.pk_info = pk_info
        // INVISIBLE keeps the badge's space, so the seat does not shift between MVP and non-MVP
        // data; a null mvp counts as false.
        if (data?.mvp == true) {
            findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_boss_seat_mvp).visibility = View.INVISIBLE
        }
        // A null or empty avatar URL hides the avatar view.
        if (pkContributorInfo?.avatar.isNullOrEmpty()) {
            findViewById<AvatarView>(R.id.avatar_view).visibility = View.INVISIBLE
        } else {
            findViewById<AvatarView>(R.id.avatar_view).visibility = View.VISIBLE
            findViewById<AvatarView>(R.id.avatar_view).setAvatar(pkContributorInfo?.avatar)
        }

    }

}
