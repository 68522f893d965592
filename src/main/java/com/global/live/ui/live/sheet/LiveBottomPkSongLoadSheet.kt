/*
 * Shows a sheet that cannot be cancelled while a PK song downloads, then submits the song as the
 * user's pick. showOption hands mItem and from to a SongDownLoadManager. The listener set in init
 * updates a percentage label and a bar width as progress arrives. When the download succeeds, the
 * sheet waits 2000 ms and then calls pkChooseSong. If that call succeeds, it marks the song
 * chosen, notifies the room song listeners, closes itself and the pick sheet, and opens the PK
 * song list. The cancelLoad flag, set by the close button, is the only shared state between the
 * click handler and the delayed success step.
 */
package com.global.live.ui.live.sheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.HiyaBase
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.song.SongSearchItemJson
import com.global.base.utils.ToastUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.song.SongApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.RoomSongInstance
import com.global.live.ui.live.adapter.DownLoadListener
import com.global.live.ui.live.adapter.SongDownLoadManager
import com.global.live.widget.bottomSheet.BaseParentSheet
import com.global.live.widget.bottomSheet.bottom.BaseBottomSheet
import com.global.live.widget.fillet.FilletLayout

class LiveBottomPkSongLoadSheet(activity: Activity, var mItem: SongSearchItemJson?, var from :Int) :
    BaseBottomSheet(activity), View.OnClickListener {
    /**
     * Read only inside the delayed success step, so a close tap during the 2000 ms wait makes that
     * step dismiss instead of sending the pick request.
     */
    var cancelLoad = false
    private val songApi by lazy { SongApi() }
    val downLoadManager = SongDownLoadManager()

    init {
        // The sheet can close only through tv_close or one of the listener outcomes below.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_close)
            .setOnClickListener(this)
        downLoadManager.setDownLoadLister(object : DownLoadListener {
            override fun successful(item: SongSearchItemJson,pickFailCallBack : (() -> Unit)?) {

                // Show 100% and pick the song after a short delay
                postDelayed({
                    if (cancelLoad) {
                        dismiss()
                        return@postDelayed
                    }
                    findViewById<TextView>(R.id.tv_percent).text = "100%"

                    // Forces the bar to full width. The params are assigned back so the view lays
                    // out again with the new width.
                    val layoutParams = findViewById<FilletLayout>(R.id.fl_percent).layoutParams
                    (layoutParams as ConstraintLayout.LayoutParams).width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    findViewById<FilletLayout>(R.id.fl_percent).layoutParams = layoutParams
                    // Sends the room id, song id and from. The first block handles success; the
                    // trailing block runs pickFailCallBack and closes only this sheet.
                    songApi.pkChooseSong(RoomInstance.getInstance().roomId,item.id,from).mainThread().progressSubscribe({
                        // Finds the pick-song sheet by its id. It may be absent, which is why it
                        // is dismissed with a safe call.
                        val pickSheet =BaseParentSheet.getSheetView(
                            context as Activity,
                            R.id.id_pk_pick_song_sheet
                        ) as LiveBottomPkPickSongSheet?
                        item.is_choose = true
                        val micJson = RoomInstance.getInstance().meMicJson
                        if (micJson != null) {
                            val roomDetailJson = RoomInstance.getInstance().roomDetailJson
                            // pk_song_map is keyed by the user's mic position. is_choice is set,
                            // and listeners receive the whole pk_song_info, only when the user is
                            // on a mic and that slot has an entry.
                            val song = roomDetailJson?.pk_song_info?.pk_song_map?.get(micJson.pos)
                            if (song != null) {
                                song.is_choice = true
                                RoomSongInstance.getInstance().roomSongListener.forEach {
                                    it.updateSongPk( RoomInstance.getInstance().roomDetailJson?.pk_song_info)
                                }
                            }
                        }
                        pickSheet?.dismiss()
                        dismiss()
                        // Opens the list after both sheets are closed, using the same activity as
                        // the context.
                        LiveBottomSongPkListSheet(context as Activity).showOption()
                    },context) {
                        pickFailCallBack?.invoke()
                        dismiss()
                    }

                },2000)



            }

            override fun progress(precent: Float,sid : Long) {
                // A negative value is clamped to 0, and values above 1 pass through unchanged. For
                // example, 0.374 shows "37%" because toInt truncates, and the bar takes 37.4% of
                // its constraint width.
                var per  = precent
                if (per < 0) {
                    per = 0F
                }
                findViewById<TextView>(R.id.tv_percent).text = "${(per * 100).toInt()}%"
                val layoutParams = findViewById<FilletLayout>(R.id.fl_percent).layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = per
                findViewById<FilletLayout>(R.id.fl_percent).layoutParams = layoutParams
            }

            override fun error() {
                // A failed download shows a toast and closes the sheet, with no retry.
                ToastUtil.showLENGTH_SHORT(R.string.pk_song_download_fail)
                dismiss()
            }
        })
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {

        // Start downloading the song when the sheet is shown
        downLoadManager.addDownLoad(mItem,from)

        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun getLayoutResId(): Int? = R.layout.sheet_live_pk_song_load
    override fun onClick(v: View?) {
        when (v) {
            // Compares the clicked view with tv_close, which is the only view wired to this
            // listener.
            findViewById<TextView>(R.id.tv_close) -> {
                dismiss()
                liveEvent(context,"click","cancel_download", hashMapOf<String,Any?>().apply {
                    put("mid",HiyaBase.getMid())
                })
                // Only sets the flag. A download already in progress can still report success, and
                // the delayed step then just dismisses.
                cancelLoad = true
            }
        }

    }


}
