/*
 * Shows the configured room tag list with the room's current tags marked as selected, and hands
 * the list to RoomTagAdapter on the refreshlayout view.
 */
package com.global.live.ui.live.activity

import android.content.Context
import android.content.Intent
import com.global.live.base.BaseParent2Activity
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.ui.live.adapter.RoomTagAdapter
import com.global.live.utils.LiveConfig
import kotlinx.android.synthetic.main.activity_edit_live_tag.*

class LiveEditTagActivity : BaseParent2Activity() {
    lateinit var adapter: RoomTagAdapter
    override fun initView() {
        // With no room data, the screen opens with nothing bound.
        val roomJson = RoomInstance.getInstance().roomJson?:return
        val theme_list = LiveConfig.getLiveConfig().theme_list
        // Select flags are written onto the config's own tag objects. When the room has no tags,
        // those flags keep whatever values they already held.
        if(roomJson.theme_list!=null && roomJson.theme_list!!.isNotEmpty()){
            val idList = ArrayList<Int>()
            for (liveTagJson in roomJson.theme_list!!) {
                idList.add(liveTagJson.id)
            }
            for (liveTagJson in theme_list) {
                // A config tag is selected exactly when its id appears among the room's tag ids;
                // for example, room ids [2, 5] mark only those two.
                liveTagJson.select = idList.contains(liveTagJson.id)
            }
        }
        adapter = RoomTagAdapter(this)
        refreshlayout.adapter = adapter
        adapter.setData(theme_list)
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_edit_live_tag
    }
    companion object{
        fun open(context: Context) {
            context.startActivity(Intent(context,LiveEditTagActivity::class.java))
        }
    }
}
