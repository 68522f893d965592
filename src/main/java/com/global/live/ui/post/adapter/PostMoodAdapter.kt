/*
 * Shows a list of moods with at most one selected. selectMood holds the selection and reports
 * every assignment to listener. selectPosition remembers the selected row so it can be redrawn.
 * Bind draws the selected row with its check mark and gif, and the others with their static pic. A
 * click toggles the row and then rebinds the previously selected row. SeamlessImageViewTarget
 * keeps the current picture until the gif arrives and starts it if it is animated.
 */
package com.global.live.ui.post.adapter

import android.content.Context
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.galbelor.tieba.ServerConstants
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.global.base.ext.isNNNEmpty
import com.global.base.json.account.MoodDataJson
import com.global.base.utils.HiyaGlideUrl
import com.global.live.app.R
import com.global.live.base.adapter.BaseViewHolder
import com.global.live.base.adapter.HeaderAdapter
import kotlin.properties.Delegates

class PostMoodAdapter(context: Context,moodData:MoodDataJson? = null) : HeaderAdapter<MoodDataJson>(context) {
    /**
     * Starts as the constructor's moodData without calling the listener. Every later assignment
     * calls listener with old and new, even when the value is unchanged.
     */
    var selectMood:MoodDataJson? by Delegates.observable(moodData){
        _,oldValue,newValue ->
        listener?.Change(oldValue,newValue)
    }
    /**
     * -1 means no selected row is known. It is set only when bind draws the row equal to
     * selectMood, so it stays -1 until that row is bound.
     */
    var selectPosition = -1
    var listener:MoodChangeLister? = null
    interface MoodChangeLister{
        fun Change(oldMood:MoodDataJson? ,newMood:MoodDataJson?)
    }
    override fun onBindAdapterViewHolder(holder: BaseViewHolder<MoodDataJson>?, position: Int) {
        holder?.bind(mDataList[position], position)
    }

    override fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<MoodDataJson> {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_mood, parent, false)
        return PostTopicHolder(view)
    }

    inner class PostTopicHolder(view: View) :
        BaseViewHolder<MoodDataJson>(view) {
        var mItem:MoodDataJson? = null
        var curPosition = 0
        val iv_mood: ImageView = view.findViewById<ImageView>(R.id.iv_mood)
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val iv_be_select: ImageView = view.findViewById(R.id.iv_be_select)
        override fun bind(item: MoodDataJson?, position: Int) {
            mItem = item
            curPosition = position
            tv_name.text = item?.name
            iv_be_select.setImageResource(R.drawable.ic_mood_select)
            // Uses MoodDataJson's equals, so a mood passed in from outside matches a row only if
            // it is equal by that type's equals.
            if(mItem == selectMood){
                iv_be_select.visibility = View.VISIBLE
                selectPosition = position
                if (item?.gif.isNNNEmpty()){
                    Glide.with(mContext)
                        .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(item?.gif)))
                        .into(iv_mood)
                }

            }else{
                iv_be_select.visibility = View.GONE
                if (item?.pic.isNNNEmpty()){
                    Glide.with(mContext)
                        .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(item?.pic)))
                        .into(iv_mood)
                }
            }
        }

        init {
            view.setOnClickListener {
                // The old position is captured before it changes. If row 2 is selected and row 5
                // is clicked, oldPosition is 2, and the notify at the end rebinds row 2 without
                // its check. If the clicked row was already selected, it rebinds itself with
                // selectMood null.
                val oldPosition = selectPosition
                // The check mark's visibility is what tells this handler whether the row is
                // currently selected.
                if(iv_be_select.visibility == View.VISIBLE){
                    iv_be_select.visibility = View.GONE
                    selectPosition = -1
                    // Fires listener with the previous mood and null.
                    selectMood = null
                    if (mItem?.pic.isNNNEmpty()){
                        Glide.with(mContext)
                            .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(mItem?.pic)))
                            .into(iv_mood)
                    }

                }else{
                    iv_be_select.visibility = View.VISIBLE
                    selectPosition = curPosition
                    selectMood = mItem
                    if (mItem?.gif.isNNNEmpty()){
                        Glide.with(mContext)
                            .asDrawable()
                            .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(mItem?.gif)))
                            .skipMemoryCache(false)
                            .into(object: SeamlessImageViewTarget<Drawable>(iv_mood) {
                                override fun setResource(resource: Drawable?) {
                                    iv_mood.setImageDrawable(resource)
                                }
                            })
                    }

                }
                // A newly selected row is not notified; it was updated directly above.
                if (oldPosition > -1){
                    notifyItemChanged(oldPosition)
                }
            }
        }

    }

    fun changeSelect(moodData:MoodDataJson?){
        // A non-null mood leaves selectPosition alone until the matching row is bound. No notify
        // is issued here, so rows on screen change only when next rebound.
        if (moodData == null) selectPosition = -1
        selectMood = moodData
    }

    // ImageView target that keeps the current drawable while loading and starts animated resources
    abstract class SeamlessImageViewTarget<Z>(view: android.widget.ImageView) : CustomViewTarget<android.widget.ImageView, Z>(view), Transition.ViewAdapter {
        private var animatable: Animatable? = null

        /**
         * setResource(null) runs first and the animatable reference is dropped, then the error
         * drawable is shown.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            setResourceInternal(null)
            setDrawable(errorDrawable)
        }

        override fun onResourceLoading(placeholder: Drawable?) {
            super.onResourceLoading(placeholder)

            // A null placeholder leaves the current drawable in place, which is what keeps the
            // previous image visible while loading.
            if (placeholder != null) {
                setDrawable(placeholder)
            }
        }

        override fun onResourceReady(resource: Z & Any, transition: Transition<in Z>?) {
            // If there is no transition, or it declines to run, the resource is set directly.
            // Otherwise the transition draws it through the ViewAdapter methods below, and only
            // the animatable is updated here.
            if (transition == null || !transition.transition(resource, this)) {
                setResourceInternal(resource)
            } else {
                maybeUpdateAnimatable(resource)
            }
        }

        override fun onResourceCleared(placeholder: Drawable?) {
            // Stops any running animation on clear but keeps the reference.
            if (animatable != null) {
                animatable!!.stop()
            }

            if (placeholder != null) {
                setDrawable(placeholder)
            }
        }

        /**
         * Glide calls onStart and onStop with the lifecycle of the request's RequestManager, so
         * the animation resumes and pauses along with it.
         */
        override fun onStart() {
            if (animatable != null) {
                animatable!!.start()
            }
        }

        override fun onStop() {
            if (animatable != null) {
                animatable!!.stop()
            }
        }

        /**
         * Lets Glide transitions start from the drawable already in the view.
         */
        override fun getCurrentDrawable(): Drawable? {
            return view.drawable
        }

        override fun setDrawable(drawable: Drawable?) {
            view.setImageDrawable(drawable)
        }

        private fun setResourceInternal(resource: Z?) {
            setResource(resource)
            maybeUpdateAnimatable(resource)
        }

        private fun maybeUpdateAnimatable(resource: Z?) {
            // Animated results such as Glide's GIF drawables implement Animatable and start as
            // soon as they are set. Any other resource clears the reference so onStart does not
            // restart an old animation.
            if (resource is Animatable) {
                animatable = resource
                animatable!!.start()
            } else {
                animatable = null
            }
        }

        /**
         * Subclasses decide how to show the result; the one in this file sets it as the
         * ImageView's drawable.
         */
        protected abstract fun setResource(resource: Z?)
    }
}
