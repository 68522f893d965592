/*
 * Shows a picker screen built in code: an optional OK bar on top of a four-column grid of square
 * cells. onCreate reads the limit from the intent and builds the views. MatisseHelper.loadMedia
 * then runs on an IO thread, and the result fills media on the main thread. A tap goes to
 * onItemClick, which in single mode returns the item at once and otherwise updates selected and
 * rebinds the cell. MediaAdapter reads media for its items and selected for its overlays. Both
 * lists change only on the main thread, from the subscribe callback and from taps.
 */
package com.global.base.matisse.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.matisse.matisse.MatisseHelper
import com.example.matisse.matisse.media.LocalMedia
import com.global.base.matisse.internal.ui.widget.SquareFrameLayout
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The picker MatisseHelper opens: a grid of the device's pictures (and videos when asked). With a
 * limit of one, a tap returns that item; otherwise taps mark up to the limit and OK returns them.
 * Back returns nothing.
 */
class MatisseActivity : AppCompatActivity() {
    /**
     * Items shown in the grid, replaced all at once when loading finishes. Adapter positions index
     * into this list.
     */
    private val media = ArrayList<LocalMedia>()
    /**
     * Marked items in tap order. It never grows past maxCount, and the OK bar returns it.
     */
    private val selected = ArrayList<LocalMedia>()
    private var maxCount = 1
    private lateinit var adapter: MediaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing, zero or negative extra becomes 1. For example, an extra of 0 gives maxCount 1
        // and single-tap mode.
        maxCount = intent.getIntExtra(MatisseHelper.EXTRA_MAX_COUNT, 1).coerceAtLeast(1)
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)
        // The OK bar exists only in multi-select mode. In single mode the tap itself returns the
        // result.
        if (maxCount > 1) {
            val ok = TextView(this)
            ok.setText(android.R.string.ok)
            ok.setTextColor(Color.WHITE)
            ok.gravity = Gravity.CENTER_VERTICAL or Gravity.END
            val pad = UIUtils.dpToPx(16f)
            ok.setPadding(pad, pad, pad, pad)
            // Returns whatever is marked at that moment, which may be an empty list if nothing was
            // tapped.
            ok.setOnClickListener { MatisseHelper.setResult(this, selected) }
            root.addView(ok, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val list = RecyclerView(this)
        // Four columns. Each cell is a SquareFrameLayout, so its height equals the column width.
        list.layoutManager = GridLayoutManager(this, 4)
        adapter = MediaAdapter()
        list.adapter = adapter
        // Height 0 with weight 1 makes the grid fill all the space below the OK bar.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // loadMedia runs on the IO scheduler and its result is handled on the main thread, so
        // media is only changed there. A failure shows a toast and leaves the grid empty.
        Observable.fromCallable { MatisseHelper.loadMedia(this, intent) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                media.clear()
                media.addAll(it)
                adapter.notifyDataSetChanged()
            }, {
                ToastUtil.showLENGTH_SHORT(it)
            })
    }

    private fun onItemClick(item: LocalMedia, position: Int) {
        // With a limit of one, the tap returns that item and nothing is kept in selected.
        if (maxCount == 1) {
            MatisseHelper.setResult(this, listOf(item))
            return
        }
        // A tap on a marked item unmarks it. A tap on an unmarked item marks it only while under
        // the limit: with maxCount 3 and three marked, a fourth tap changes nothing.
        if (selected.contains(item)) {
            selected.remove(item)
        } else if (selected.size < maxCount) {
            selected.add(item)
        }
        // Rebinds just this cell so its overlay matches selected.
        adapter.notifyItemChanged(position)
    }

    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The child order is fixed: the image is at index 0 and the overlay at index 1.
            // onBindViewHolder finds them by these indexes.
            val cell = SquareFrameLayout(parent.context)
            val pad = UIUtils.dpToPx(1f)
            cell.setPadding(pad, pad, pad, pad)
            val image = ImageView(parent.context)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val mark = View(parent.context)
            // ARGB with alpha 0x80, a half-transparent white layer that marks a selected cell.
            mark.setBackgroundColor(0x80FFFFFF.toInt())
            cell.addView(mark, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Full column width. SquareFrameLayout then makes the height equal to that width.
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = media[position]
            val cell = holder.itemView as ViewGroup
            Glide.with(cell).load(item.path).into(cell.getChildAt(0) as ImageView)
            // The overlay shows only for items in selected, so a rebind after a tap brings it up
            // to date.
            cell.getChildAt(1).visibility = if (selected.contains(item)) View.VISIBLE else View.GONE
            // The position is read from the holder at click time, not when bound, so it stays
            // current if the cell was reused or moved.
            cell.setOnClickListener { onItemClick(item, holder.adapterPosition) }
        }

        override fun getItemCount(): Int = media.size
    }
}
