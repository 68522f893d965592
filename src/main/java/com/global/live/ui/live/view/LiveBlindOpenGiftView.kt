/*
 * Shows the result of opening blind gifts as a grid of item views. When the inflated content
 * arrives through initView, it is added as a child and every item slot gets its own item layout.
 * Later, setGiftData stores the message and folds the critical gifts into the regular list. It
 * then uses the combined count to pick one of three containers, with 3, 6 or 8 slots. The matching
 * private method fills those slots in list order.
 */
package com.global.live.ui.live.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.global.base.json.live.GiftMsgJson
import com.global.live.room.R
import com.global.live.widget.BaseAsynFrameLayout

class LiveBlindOpenGiftView : BaseAsynFrameLayout {

    /**
     * Holds the last message given to setGiftData; the three fill methods read the gift list and
     * gift_map from here rather than from a parameter, so it must be assigned before they run.
     */
    var data: GiftMsgJson? = null


    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * The child must be added before initOtherView runs, because the slot lookups below search
     * this view's children; without the child they find nothing and the initView calls fail.
     */
    override fun initView(view: View) {
        addView(view)
        initOtherView()
    }

    /**
     * Each slot receives a separately inflated copy of the item layout. Inflating with a null
     * parent means no slot shares a view instance with another.
     */
    fun initOtherView() {
        //3
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_1).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_2).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_3).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))

        //6
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_1).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_2).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_3).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_4).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_5).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_6).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))

        //7
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_1).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_2).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_3).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_4).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_5).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_6).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_7).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_8).initView(View.inflate(context, R.layout.item_view_blind_open_gift,null))
    }

    /**
     * All three containers are hidden first so that only one stays visible, even when a previous
     * call showed a different size.
     */
    fun setGiftData(curMsgJson: GiftMsgJson?) {
        this.data = curMsgJson
        findViewById<ConstraintLayout>(R.id.cl_three).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_six).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_seven).visibility = View.GONE

        // critical gifts are flagged and shown together with the regular blind gifts
        val criticalBlindGiftListSize = curMsgJson?.critical_blind_gift_list?.size ?: 0
        // The merge changes the passed message itself: blind_gift_list gains the critical entries,
        // and each one is flagged. Passing the same object again appends those entries a second
        // time. If blind_gift_list is null, the safe call skips addAll, and the count below stays
        // 0.
        if(criticalBlindGiftListSize>0){
            curMsgJson?.critical_blind_gift_list?.forEach { t -> t.critical_gift=true }
            curMsgJson?.blind_gift_list?.addAll(curMsgJson.critical_blind_gift_list!!)
        }
        // Counted after the merge, so critical gifts count toward the layout choice; for example,
        // 2 regular plus 3 critical gives 5.
        val listSize = curMsgJson?.blind_gift_list?.size ?: 0

        // A count of 0 to 3 picks the three-slot layout, 4 to 6 picks the six-slot one, and 7 or
        // more picks the eight-slot one. The earlier example of 5 therefore lands in setSixPair. A
        // null message or list gives 0 and shows the empty three-slot container.
        if (listSize < 4) {
            setThreePair()
        } else if (listSize < 7) {
            setSixPair()
        } else {
            setSevenPair()
        }

    }

    /**
     * Every slot is hidden before filling, so a slot with no gift stays hidden. Only indexes 0 to
     * 2 have a branch.
     */
    private fun setThreePair() {
        findViewById<ConstraintLayout>(R.id.cl_three).visibility = View.VISIBLE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_1).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_2).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_3).visibility = View.GONE
        var count = 0
        // The counter maps list position to slot, so gifts fill the slots in list order. The
        // thumbnail comes from gift_map by gift_id and is passed as null when the map or entry is
        // missing.
        data?.blind_gift_list?.forEach { temp ->
            when (count) {
                0 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_1).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                1 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_2).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                2 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_three_3).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)

                }
            }
            count++
        }

    }

    /**
     * This method runs only when the count is 4 to 6. A count of at least 4 needs a non-null
     * message and list, so the non-null assertion on blind_gift_list holds on this path.
     */
    private fun setSixPair() {
        findViewById<ConstraintLayout>(R.id.cl_six).visibility = View.VISIBLE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_1).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_2).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_3).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_4).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_5).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_6).visibility = View.GONE
        var count = 0
        // Positions 0 to 5 go to it_six_1 through it_six_6. The count check in setGiftData keeps
        // the list from exceeding six here, so no gift is dropped.
        data?.blind_gift_list!!.forEach { temp ->
            when (count) {
                0 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_1).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                1 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_2).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                2 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_3).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)

                }
                3 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_4).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                4 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_5).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                5 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_six_6).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
            }
            count++
        }
    }

    /**
     * This method runs for 7 or more gifts, but the container has eight slots. For a count of 7,
     * slot it_seven_8 stays hidden.
     */
    private fun setSevenPair() {
        findViewById<ConstraintLayout>(R.id.cl_seven).visibility = View.VISIBLE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_1).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_2).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_3).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_4).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_5).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_6).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_7).visibility = View.GONE
        findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_8).visibility = View.GONE
        var count = 0
        // Only positions 0 to 7 have a branch, so with 10 gifts the first 8 are shown. The last
        // two still advance the counter but match no branch.
        data?.blind_gift_list!!.forEach { temp ->
            when (count) {
                0 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_1).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                1 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_2).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                2 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_3).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)

                }
                3 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_4).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                4 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_5).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                5 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_6).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                6 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_7).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
                7 -> {
                    findViewById<LiveBlindOpenGiftItemView>(R.id.it_seven_8).setData(temp
                        ,data?.gift_map?.get(temp.gift_id)?.thumb_url)
                }
            }
            // The counter advances for every gift, including those past the last slot, so the
            // position-to-slot mapping never shifts.
            count++
        }
    }
}
