/*
 * Shows a centered sheet announcing a rocket reward, with the rewards of the given HabiRocketJson
 * laid out in a three-column grid. The init block wires up the views in one pass: the close icon
 * and the bottom button both just dismiss, and the message text is filled with the rocket level.
 * The inner RocketAdapter reads reward_list straight from the constructor argument, so the grid
 * shows whatever list the sheet was built with.
 */
package com.global.live.ui.sheet

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.global.base.json.live.HabiRocketJson
import com.global.base.json.live.RocketRewardJson
import com.global.live.room.R
import com.global.live.widget.WebImageView
import com.global.live.widget.bottomSheet.center.BaseCenterSheet

class RocketSuccessSheet(val activity: Activity, val habiRocketJson: HabiRocketJson): BaseCenterSheet(activity), View.OnClickListener {
    init {
        findViewById<ImageView>(R.id.iv_rocket_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_rocket_btn).setOnClickListener {
            dismiss()
        }
        // Three columns, so five rewards fill one full row and a second row holding two.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        findViewById<RecyclerView>(R.id.rv_rocket_list).layoutManager = gridLayoutManager
        val adapter = RocketAdapter()
        findViewById<RecyclerView>(R.id.rv_rocket_list).adapter = adapter
        // The level is turned into a string and placed into the format argument of
        // habi_rocket_prize_dialog_message.
        findViewById<TextView>(R.id.tv_rocket_text).text = resources.getString(R.string.habi_rocket_prize_dialog_message, habiRocketJson.rocket_level.toString())
    }

    override fun getLayoutResId(): Int? {
        return R.layout.view_rocket_success;
    }

    override fun showOption(rootView: ViewGroup?, isTop: Boolean, isShowNav: Boolean): Boolean {
        return super.showOption(rootView, isTop, isShowNav)
    }

    override fun onClick(v: View?) {

    }

    inner class  RocketAdapter: RecyclerView.Adapter<RocketAdapter.RocketHoler>(){
        inner class RocketHoler(view: View): RecyclerView.ViewHolder(view) {
            var wiv_icon: WebImageView = itemView.findViewById(R.id.wiv_icon)
            var tv_rocket_name: TextView = itemView.findViewById(R.id.tv_rocket_name)
            fun bind(data: RocketRewardJson) {
                wiv_icon.setImageURI(data.icon)
                // Type 4 shows a count label such as "x5" for count 5; every other type shows
                // expire_days through the days string, ignoring count.
                when(data.type) {
                    4 -> {
                        tv_rocket_name.text = "x" + data.count;
                    }
                    else -> {
                        tv_rocket_name.text = resources.getString(R.string.days, data.expire_days.toString())
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RocketHoler {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_live_rocket, null)
            return RocketHoler(itemView)
        }

        override fun onBindViewHolder(holder: RocketHoler, position: Int) {
            // The !! is reached only after getItemCount saw a non-null list, since a null list
            // reports zero items and nothing is bound.
            holder.bind(habiRocketJson?.reward_list!![position])
        }

        override fun getItemCount(): Int {
            // A missing reward_list counts as zero items, giving an empty grid.
            return habiRocketJson?.reward_list?.size ?: 0;
        }


    }
}
