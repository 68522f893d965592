/*
 * Shows a live room's PK privilege panel: the member's avatar, name and current level, a swipeable
 * banner of level cards, and a grid of privilege cards for the selected level. Building the view
 * starts a single room request, and the reply fills every widget and creates both adapters. The
 * banner and the grid stay in step through the page-change listener, which swaps the grid's list
 * and card index to those of the chosen level card. Privilege cards flip between icon and
 * description on tap, and the flipped state is written back into the loaded data so it survives
 * rebinding.
 */
package com.global.live.ui.live.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.global.base.downloadData.UseLoadResource
import com.global.base.ext.mainThread
import com.global.base.ext.progressSubscribe
import com.global.base.json.live.LevelCardJson
import com.global.base.json.live.PkPrivilegeDataJson
import com.global.base.json.live.PkVipGiftInfoJson
import com.global.base.utils.ActivityUtils
import com.global.base.utils.ColorUtils
import com.global.base.utils.GlideLoader
import com.global.base.utils.RxLifecycleUtil
import com.global.base.utils.SVGAUtil
import com.global.live.analytics.liveEvent
import com.global.live.api.room.RoomApi
import com.global.live.room.R
import com.global.live.ui.live.RoomInstance
import com.global.live.widget.FakeBoldTextView
import com.global.live.widget.WebImageView
import com.global.live.widget.common.UrlImageSpan
import com.global.live.widget.common.UrlSpanTextView
import com.global.live.widget.fillet.FilletLabelLayout
import com.global.live.widget.fillet.FilletLabelTextView
import com.global.live.widget.user.AvatarView
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.listener.OnPageChangeListener
import java.io.File
import java.lang.ref.WeakReference

/**
 * Panel root, inflated from its own layout; it holds the loaded reply and the grid adapter so the
 * banner listener can reach them.
 */
class PkPrivilegeView : LinearLayout, View.OnClickListener {
    private val roomApi: RoomApi by lazy {
        RoomApi()
    }
    /**
     * Stays null until the first reply arrives, which is why every later use goes through a safe
     * call.
     */
    var adapter: PrivilegeAdapter? = null
    /**
     * Kept as the source of truth for each privilege's isShow flag, which the grid callback
     * updates and bind reads back.
     */
    var mDataJson: PkPrivilegeDataJson? = null

    /**
     * Order matters: the layout must be inflated before getData, whose reply looks up child views
     * by id.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_pk_privilege, this)
        initView()
        setOnViewClick()
        getData()
    }

    /**
     * Sends one request per call; when the room has no id, nothing is requested and the panel
     * keeps its empty layout.
     */
    fun getData() {
        val roomId = RoomInstance.getInstance().roomId
        if (roomId != null) {
            // The request is bound to the context's lifecycle and delivered on the main thread, so
            // the callback can touch views directly.
            roomApi.pkPrivilegeTab(roomId.toLong())
                .mainThread()
                .compose(RxLifecycleUtil.bindUntilEvent(context))
                .progressSubscribe(
                    onNext = {
                        if (it != null) {
                            mDataJson = it
                            findViewById<AvatarView>(R.id.my_avatar).setAvatar(it.member)
                            findViewById<FakeBoldTextView>(R.id.tv_person_name).setText(it.member?.name)
                            findViewById<WebImageView>(R.id.tv_level).setImageURI(it.cur_level_icon)
                            // Writes the label, a full-width colon, a '*' placeholder and the
                            // points in brackets; the next step swaps the '*' for the last level's
                            // icon.
                            findViewById<UrlSpanTextView>(R.id.tv_last_level).setText(
                                "${resources.getString(R.string.Last_privilige_level)}\uff1a*  (${
                                    resources.getString(
                                        R.string.pk_point,
                                        it.last_level?.exp?.toString()
                                    )
                                })"
                            )
                            // With a label of length L, index L is the colon and L+1 is the '*',
                            // so the span range L+1 to L+2 covers exactly that placeholder.
                            findViewById<UrlSpanTextView>(R.id.tv_last_level).setText(
                                SpannableString(findViewById<UrlSpanTextView>(R.id.tv_last_level).text).apply {
                                    setSpan(
                                        UrlImageSpan(
                                            it.last_level?.icon,
                                            480,
                                            R.drawable.ic_vip_level_placehoder
                                        ).scaleMode(11)
                                            .fontMetricScaleMode(21)
                                            .scaleImg(0.7f),
                                        resources.getString(R.string.Last_privilige_level).length + 1,
                                        resources.getString(R.string.Last_privilige_level).length + 2,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                    )
                                }
                            )
                            // Configures the banner's gallery look before its adapter is set.
                            findViewById<Banner<LevelCardJson, CardAdapter>>(R.id.banner_vip).setBannerGalleryEffect(
                                8,
                                8,
                                1f
                            )
                            // Stays null when the reply has no level card list, leaving the banner
                            // without content.
                            val cardAdapter =
                                it.level_card_list?.let { it1 -> CardAdapter(it1, it.cur_level ?: 0) }
                            findViewById<Banner<LevelCardJson, CardAdapter>>(R.id.banner_vip).setAdapter(cardAdapter)
                            // Cards are indexed by level minus one, so level 3 opens card 2, and
                            // level 0 or a missing level opens card 0.
                            findViewById<Banner<LevelCardJson, CardAdapter>>(R.id.banner_vip).setCurrentItem(
                                it.cur_level?.let { if (it != 0) it.minus(1) else 0 } ?: 0)
                            // Looping is off, so cards change only when the user swipes.
                            findViewById<Banner<LevelCardJson, CardAdapter>>(R.id.banner_vip).isAutoLoop(false)
                            findViewById<Banner<LevelCardJson, CardAdapter>>(R.id.banner_vip).addOnPageChangeListener(object :
                                OnPageChangeListener {
                                override fun onPageScrolled(
                                    position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
                                ) {
                                }

                                // Points the grid at the chosen card's privileges. Setting curItem
                                // just after notifyDataSetChanged still comes before the rebind,
                                // because RecyclerView rebinds on its next layout pass.
                                override fun onPageSelected(position: Int) {
                                    adapter?.mData = it.level_card_list!![position].privilege_list
                                    adapter?.notifyDataSetChanged()
                                    adapter?.curItem = position
                                    liveEvent(context, "slide", "level_card", hashMapOf())
                                }

                                override fun onPageScrollStateChanged(state: Int) {
                                }
                            })

                            // The callback stores a card's flipped state in the loaded data, by
                            // card index and privilege position, so a holder rebound later shows
                            // the same face.
                            adapter = PrivilegeAdapter { isShow, curItem, position ->
                                mDataJson?.level_card_list!![curItem].privilege_list!![position].isShow = isShow
                            }
                            // Uses the same level-minus-one rule as the banner, so the grid first
                            // matches the card the banner opens on.
                            adapter?.mData = it.level_card_list?.get(it.cur_level?.let { if (it != 0) it.minus(1) else 0 } ?: 0)?.privilege_list
                            adapter?.curItem = it.cur_level?.let { if (it != 0) it.minus(1) else 0 } ?: 0
                            findViewById<RecyclerView>(R.id.rv_vip_private).adapter = adapter
                            // Privileges are laid out three per row.
                            findViewById<RecyclerView>(R.id.rv_vip_private).layoutManager = GridLayoutManager(context, 3)
                        }
                    }
                )
        }

    }

    fun initView() {

    }

    fun setOnViewClick() {

    }

    override fun onClick(v: View?) {

    }

    /**
     * Adds nothing to the base behaviour; cancelling the request is left to the lifecycle binding
     * set up in getData.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Grid adapter for one level card's privileges; the owner swaps mData and curItem when the
     * banner page changes.
     */
    class PrivilegeAdapter(
        private val showDetail: (isShow: Boolean, curItem: Int, position: Int) -> Unit,
    ) : RecyclerView.Adapter<PrivilegeAdapter.ViewHoder>() {
        /**
         * Null means an empty grid, since getItemCount then reports zero.
         */
        var mData: List<PkVipGiftInfoJson>? = null
        /**
         * Index of the level card whose privileges are in mData; holders pass it back through
         * showDetail, and null falls back to 0.
         */
        var curItem: Int? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHoder {
            return ViewHoder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pk_vip_privilege, parent, false),
                showDetail
            )
        }

        override fun getItemCount(): Int {
            return mData?.size ?: 0
        }

        /**
         * Positions whose entry is null are left unbound.
         */
        override fun onBindViewHolder(holder: ViewHoder, position: Int) {
            mData?.get(position)?.also {
                holder.bind(it, position, curItem)
            }
        }

        /**
         * Privilege card that flips between an icon face and a message face, rotating the card
         * frame while the two faces cross-fade.
         */
        class ViewHoder(
            itemView: View,
            val showDetail: (isShow: Boolean, curItem: Int, position: Int) -> Unit,
        ) : RecyclerView.ViewHolder(itemView) {
            val wiv_pk_vip: WebImageView = itemView.findViewById(R.id.wiv_pk_vip)
            val ll_show_message: LinearLayout = itemView.findViewById(R.id.ll_show_message)
            val tv_topic: FakeBoldTextView = itemView.findViewById(R.id.tv_topic)
            val tv_message: FakeBoldTextView = itemView.findViewById(R.id.tv_message)
            val iv_lock: ImageView = itemView.findViewById(R.id.iv_lock)
            val tv_gift_count: FakeBoldTextView = itemView.findViewById(R.id.tv_gift_count)
            val fl_card: FrameLayout = itemView.findViewById(R.id.fl_card)
            /**
             * The holder's latest flip animation; bind and the tap handler check or cancel it.
             */
            var invisToVis: ObjectAnimator? = null


            /**
             * Here cur is the item position and curItem the card index; both go to showDetail so
             * the right entry in the loaded data is updated.
             */
            fun bind(pkVipGiftInfoJson: PkVipGiftInfoJson, cur: Int, curItem: Int?) {
                // Clears any flip left from an earlier binding, since holders are recycled while
                // an animation may still be running.
                resetView()
                wiv_pk_vip.setImageURI(pkVipGiftInfoJson.icon)
                tv_topic.text = pkVipGiftInfoJson.title
                tv_message.text = pkVipGiftInfoJson.content
                if (pkVipGiftInfoJson.lock == true) {
                    iv_lock.visibility = View.VISIBLE
                } else {
                    iv_lock.visibility = View.GONE
                }

                // A card already flipped shows its message face at once, hiding the icon through
                // alpha rather than visibility.
                if (pkVipGiftInfoJson.isShow) {
                    ll_show_message.visibility = View.VISIBLE
                    ll_show_message.alpha = 1f
                    wiv_pk_vip.alpha = 0f
                } else {
                    ll_show_message.visibility = View.GONE
                }

                tv_gift_count.text =
                    "${pkVipGiftInfoJson.name}*${pkVipGiftInfoJson.count}"
                // Taps are ignored while a flip is running, but the analytics event is sent on
                // every tap.
                itemView.setOnClickListener {
                    if (invisToVis == null || invisToVis?.isRunning != true) {
                        if (ll_show_message.visibility == View.GONE) {
                            startFlashCard(wiv_pk_vip, ll_show_message)
                            // Flip to the message face: startFlashCard has already made the
                            // message visible, and the callback records isShow as true.
                            ll_show_message.visibility = View.VISIBLE
                            showDetail(true, curItem ?: 0, cur)
                        } else {
                            // Flip back: the message is hidden first, so only the icon fades in
                            // during the turn.
                            ll_show_message.visibility = View.GONE
                            startFlashCard(ll_show_message, wiv_pk_vip)
                            showDetail(false, curItem ?: 0, cur)
                        }
                    }
                    liveEvent(itemView.context, "click", "rewards_card", hashMapOf())
                }

            }

            /**
             * Rotates the card frame from -90 to 0 degrees over 1.2 seconds, fading startView out
             * and endView in as it turns.
             */
            fun startFlashCard(startView: View, endView: View) {
                // The incoming face has to be visible before the animation, or its rising alpha
                // would not show.
                endView.visibility = View.VISIBLE
                invisToVis = ObjectAnimator.ofFloat(fl_card, "rotationY", -90f, 0f)
                    .setDuration(1200L)
                invisToVis?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Sets the final alphas explicitly in case the last update frame did not land
                    // on exactly 0 degrees.
                    override fun onAnimationEnd(animation: Animator) {
                        startView.alpha = 0f
                        endView.alpha = 1f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                invisToVis?.addUpdateListener {
                    // Cross-fade follows progress: at -45 degrees aimV is (-45 + 90) / 90 = 0.5,
                    // so both faces sit at half alpha; at 0 degrees the end face is fully shown.
                    if (fl_card.rotationY > -90f) {
                        if (fl_card.rotationY < 0f) {
                            val aimV = (it.animatedValue as Float + 90f) / 90f
                            val alphaStart = 1 - aimV
                            startView.alpha = alphaStart
                            endView.alpha = aimV
                        } else {
                            startView.alpha = 0f
                            endView.alpha = 1f
                        }
                    }

                }
                invisToVis?.start()
            }

            /**
             * Puts the card back to its unflipped base state with both faces visible; bind then
             * hides the message unless isShow is set.
             */
            fun resetView() {
                invisToVis?.cancel()
                // A recycled holder may have been stopped mid-turn, so the rotation is forced back
                // to face-on.
                fl_card.rotationY = 0f;
                wiv_pk_vip.alpha = 1f
                wiv_pk_vip.visibility = View.VISIBLE
                ll_show_message.alpha = 1f
                ll_show_message.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Banner adapter for level cards; cur is the member's current level, and only the card for
     * that level gets the flash effect.
     */
    class CardAdapter(
        bannerList: List<LevelCardJson>,
        val cur: Int,
    ) : BannerAdapter<LevelCardJson, CardAdapter.ViewHoder>(bannerList) {

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHoder {
            return ViewHoder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_pk_vip_privilege_card, parent, false)
            )
        }

        override fun onBindView(holder: ViewHoder, data: LevelCardJson, position: Int, size: Int) {
            // A current level of 0 matches no card, so no card flashes.
            if (cur != 0 && data?.level != null && cur == data?.level) {
                holder.bind(data, true)
            } else {
                holder.bind(data, false)
            }

        }

        /**
         * Level card holder showing background, level icons, the points needed, experience, medal,
         * lock state and a progress bar.
         */
        class ViewHoder(view: View) : RecyclerView.ViewHolder(view) {
            val wiv_bg: WebImageView = view.findViewById(R.id.wiv_bg)
            val wiv_level: WebImageView = view.findViewById(R.id.wiv_level)
            val tv_level_message: FakeBoldTextView = view.findViewById(R.id.tv_level_message)
            val wiv_start_level: WebImageView = view.findViewById(R.id.wiv_start_level)
            val wiv_end_level: WebImageView = view.findViewById(R.id.wiv_end_level)
            val tv_exp: FakeBoldTextView = view.findViewById(R.id.tv_exp)
            val wiv_icon: WebImageView = view.findViewById(R.id.wiv_icon)
            val ll_lock: FilletLabelLayout = view.findViewById(R.id.ll_lock)
            val tv_exp_cur: FilletLabelTextView = view.findViewById(R.id.tv_exp_cur)
            val tv_lock: FakeBoldTextView = view.findViewById(R.id.tv_lock)
            val iv_flash = view.findViewById<ImageView>(R.id.iv_flash)
            val ll_exp_max = view.findViewById<ConstraintLayout>(R.id.ll_exp_max);

            fun bind(levelCardJson: LevelCardJson, needFlash: Boolean) {
                wiv_bg.setImageURI(levelCardJson.bg_icon)
                wiv_level.setImageURI(levelCardJson.begin_level_icon)
                // Fills the points needed into the format string, then colours that number in
                // place.
                tv_level_message.text = tv_level_message.resources.getString(
                    R.string.pk_point_get, levelCardJson.min_exp.toString()
                )
                tv_level_message.text =
                    SpannableString(tv_level_message.text).apply {
                        // The span starts where "%s" sits in the raw format and runs for the
                        // number's length; with a format "Get %s pts" and min_exp 1200 it covers
                        // indices 4 to 8.
                        setSpan(
                            ForegroundColorSpan(ColorUtils.parseColor("#795008")),
                            tv_level_message.resources.getString(R.string.pk_point_get)
                                .indexOf("%s", 0, false),
                            tv_level_message.resources.getString(R.string.pk_point_get)
                                .indexOf("%s", 0, false) + levelCardJson.min_exp.toString().length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }

                wiv_start_level.setImageURI(levelCardJson.begin_level_icon)
                wiv_end_level.setImageURI(levelCardJson.end_level_icon)
                // Shown as current over maximum experience, for example 300/1000.
                tv_exp.text = "${levelCardJson.cur_exp}/${levelCardJson.max_exp}"
                wiv_icon.setImageURI(levelCardJson.medal)
                if (levelCardJson.lock == true) {
                    tv_lock.text = tv_lock.context.getResources().getString(R.string.Locked)
                } else {
                    tv_lock.text = tv_lock.context.getResources().getString(R.string.Unlocked)
                }
                // The lock label and the progress bar share the same three-colour gradient.
                ll_lock.filletViewModel.setColors(
                    intArrayOf(
                        ColorUtils.parseColor("#FFDA98"),
                        ColorUtils.parseColor("#FFC175"),
                        ColorUtils.parseColor("#FFA64E")
                    )
                );
                tv_exp_cur.filletViewModel.setColors(
                    intArrayOf(
                        ColorUtils.parseColor("#FFDA98"),
                        ColorUtils.parseColor("#FFC175"),
                        ColorUtils.parseColor("#FFA64E")
                    )
                );
                // rate is a percentage turned into a width fraction: 40 gives 0.4 of the allowed
                // width.
                val exp = (levelCardJson.rate ?: 0) / 100f
                tv_exp_cur.visibility = View.VISIBLE
                // A rate of 0 hides the bar; a rate from 1 to 5 shows it but leaves its width
                // percent as it already was, and only larger rates set the width.
                if (exp == 0f) {
                    tv_exp_cur.visibility = GONE
                } else if (exp > 0.05f) {
                    val params = tv_exp_cur.layoutParams as ConstraintLayout.LayoutParams
                    params.matchConstraintPercentWidth = exp
                    tv_exp_cur.layoutParams = params
                }
                // The flash file is used straight from local storage when present, otherwise it is
                // downloaded and shown once the download reports a path.
                if (needFlash) {
                    val filePath = UseLoadResource.getFilePath(10024)
                    if (filePath != null) {
                        showIvFlash(filePath)
                    } else {
                        UseLoadResource.loadResource1(10024,object : SVGAUtil.OnDownloadComplete{
                            override fun onError() {

                            }

                            // A download that completes with no path leaves the flash as it was.
                            override fun onComplete(path: String?) {
                                if (path != null) {
                                    showIvFlash(path)
                                }
                            }

                        })
                    }
                } else {
                    // Cards other than the current level hide the flash, which matters when a
                    // holder that flashed before is reused.
                    iv_flash.visibility = GONE
                }

            }

            /**
             * Loads the flash file into iv_flash, lets animated WebP play three times, and makes
             * the view visible.
             */
            fun showIvFlash(path: String) {
                val weakReference = WeakReference<ImageView>(iv_flash)
                // Skips the load when the host activity is destroyed, since Glide cannot start a
                // request for it.
                if (!ActivityUtils.isDestroy(iv_flash.context)) {
                    val transformation: Transformation<Bitmap> = FitCenter()
                    Glide.with(iv_flash).load(File(path))
                        .listener(object : RequestListener<Drawable?> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<Drawable?>,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Returning false lets Glide go on with its default failure
                                // handling.
                                return false
                            }

                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any,
                                target: Target<Drawable?>?,
                                dataSource: DataSource,
                                isFirstResource: Boolean
                            ): Boolean {
                                // Only sets the loop count while the view is still reachable and
                                // its activity is alive; a WebpDrawable with a loop count of 3
                                // plays three times.
                                if (weakReference.get() != null && !ActivityUtils.isDestroy(iv_flash.context)) {
                                    if (resource is WebpDrawable) {
                                        GlideLoader.setLoopCount(resource, 3)
                                    }
                                }
                                // Returning false lets Glide still put the drawable into iv_flash.
                                return false
                            }
                        })
                        .optionalTransform(
                            WebpDrawable::class.java, WebpDrawableTransformation(transformation)
                        )
                        .into(iv_flash)

                }
                // Visibility is set right away, so the flash view shows before the image finishes
                // loading.
                iv_flash.visibility = View.VISIBLE
            }
        }

    }
}
