/*
 * Shared top-level helpers for the app: pixel and screen-size shortcuts, JSON and toast wrappers,
 * null-tolerant emptiness and sign checks, view visibility and touch feedback, Glide image loads,
 * a per-view coroutine scope, text effects, and ViewPager2 touch tuning through reflection. Each
 * helper stands alone; the string-URL glideLoad variants share one path, running the emptiness and
 * destroyed-host checks before Glide sees the URL. The rounded-corner transformation is repeated
 * in three loads with the same cache keying. The view scope and the ViewPager2 helpers keep state
 * on the object they are given (a tag, a private field, a touch listener), so calling them again
 * acts on that state.
 */
package com.global.base.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import cn.galbelor.tieba.ServerConstants

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.global.base.HiyaBase
import com.global.base.utils.ActivityUtils
import com.global.base.utils.HiyaGlideUrl
import com.global.base.utils.ToastUtil
import com.global.base.utils.UIUtils
import com.solvevio.json.JSON

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

import org.greenrobot.eventbus.EventBus

import java.security.MessageDigest

/*************
 * [数字相关]
 */
val Float.dp: Float
    get() = UIUtils.dpToPxF(this)

/**
 * Both dp getters convert through UIUtils on each read and return Float, so a call site that wants
 * integer pixels needs toInt().
 */
val Int.dp: Float
    get() = UIUtils.dpToPxF(this)

/**
 * Read on every access rather than stored, so the value follows whatever UIUtils reports at that
 * moment.
 */
val screenWidth: Int
    get() = UIUtils.getScreenWidth()
val screenHeight: Int
    get() = UIUtils.getScreenHeight()


/*************
 * [对象扩展]
 */
val Any.toJSONString: String
    get() = JSON.toJSONString(this)

/**
 * Declared nullable, so callers must handle a null result from JSON.parseObject.
 */
fun <T> String.toObject(clazz: Class<T>): T? {
    return JSON.parseObject(this, clazz)
}

/**
 * toast 扩展
 */
fun String.toast() {
    ToastUtil.showLENGTH_SHORT(this)
}

fun Int.toast() {
    ToastUtil.showLENGTH_SHORT(this)
}

fun Throwable.toast() {
    ToastUtil.showLENGTH_SHORT(this)
}

/**
 * 集合扩展
 */
fun <T> Collection<T>?.isNNNEmpty(): Boolean {
    // True only for a non-null collection with at least one element; null and empty both give
    // false.
    return !(this == null || this.isEmpty())
}

fun String?.isNNNEmpty(): Boolean {
    // Elvis binds tighter than >, so this reads (length or 0) > 0: null and "" give false, "a"
    // gives true, and a string of spaces counts as non-empty.
    return this?.length ?: 0 > 0
}

/**
 * view 扩展
 */
fun View?.invisible() {
    // Each visibility and selection helper does nothing on a null view, so a nullable view can be
    // passed without checks.
    this?.visibility = View.INVISIBLE
}

fun View?.visible() {
    this?.visibility = View.VISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

fun View?.selected() {
    this?.isSelected = true
}

fun View?.unSelected() {
    this?.isSelected = false
}

/**
 * Posted on the default EventBus from the caller's thread; subscribers for the object's type
 * receive it according to their own thread mode.
 */
fun postEvent(any: Any){
    EventBus.getDefault().post(any)
}

/**
 * Null counts as zero, so null, 0 and negatives give false and 1 gives true; the Long version
 * below works the same way.
 */
fun Int?.thanZero():Boolean{
    return (this?:0) > 0
}

fun Long?.thanZero():Boolean{
    return (this?:0L) > 0
}

//给任何 View 添加点击缩放
fun View.addClickScale(scale: Float = 0.9f, duration: Long = 100L) {
    // The listener returns true for every event, so the view's own touch handling never runs and a
    // click happens only through performClick on ACTION_UP. ACTION_CANCEL, sent when a parent
    // takes over the gesture, restores the scale without clicking. ACTION_UP clicks wherever the
    // finger lifts.
    this.setOnTouchListener { view, event ->
        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                this.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .start()
            }
            android.view.MotionEvent.ACTION_UP -> {
                this.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(duration)
                    .start()
                view.performClick()
            }
            android.view.MotionEvent.ACTION_CANCEL -> {
                this.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(duration)
                    .start()
            }
        }
        true
    }
}


/**
 * Removing the listener drops both the scaling and the manual click; a view caught mid-animation
 * keeps whatever scale it had reached.
 */
fun View.clearClickScale() {
    this.setOnTouchListener(null)
}

fun ImageView.glideLoad(
    url: String?,
    placeHolder: Int? = null,
    vararg transformations: Transformation<Bitmap>
) {
    // A null or empty URL, or a destroyed host, returns before any Glide call, so the view keeps
    // what it showed and no placeholder appears.
    if(url.isNNNEmpty().not())return
    if(ActivityUtils.isDestroy(context))return
    if (placeHolder != null) {
        // Only strings starting with "http" (https included) go through
        // ServerConstants.getSuccessUrl and HiyaGlideUrl; anything else goes to Glide as a plain
        // string model.
        if (url!!.startsWith("http")) {
            Glide.with(context)
                .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url!!)))
                .placeholder(placeHolder)
                .transform(*transformations)
                .into(this)
        } else {
            Glide.with(context).load(url)
                .placeholder(placeHolder)
                .transform(*transformations)
                .into(this)
        }
    } else {
        if (url!!.startsWith("http")) {
            Glide.with(context)
                .load(HiyaGlideUrl(ServerConstants.getSuccessUrl(url)))
                .transform(*transformations)
                .into(this)
        } else {
            Glide.with(context).load(url)
                .transform(*transformations)
                .into(this)
        }
    }
}

fun ImageView.glideLoad(
    url: String?,
    placeHolder: Int? = null,
    leftTop: Float = 0f,
    rightTop: Float = 0f,
    leftBottom: Float = 0f,
    rightBottom: Float = 0f
) {
    if(url.isNNNEmpty().not())return
    if(ActivityUtils.isDestroy(context))return
    if (placeHolder != null) {
        Glide.with(context)
            .load(if (url!!.startsWith("http")) HiyaGlideUrl(ServerConstants.getSuccessUrl(url)) else url)
            .dontAnimate()
            .placeholder(placeHolder)
            .transform(object : BitmapTransformation() {
                // Glide's roundedCorners takes corners clockwise from top left, so rightBottom is
                // passed before leftBottom even though the parameters list leftBottom first.
                override fun transform(
                    pool: BitmapPool,
                    toTransform: Bitmap,
                    outWidth: Int,
                    outHeight: Int
                ): Bitmap {
                    return TransformationUtils.roundedCorners(
                        pool,
                        toTransform,
                        leftTop,
                        rightTop,
                        rightBottom,
                        leftBottom
                    )
                }

                // The radii key the caches, so the same picture with other corners is not taken for this one.
                override fun toString() = "KtUtilsKt.roundedCorners$leftTop-$rightTop-$rightBottom-$leftBottom"

                override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                    messageDigest.update(toString().toByteArray())
                }

                // Two instances with the same radii compare equal, so the memory cache can match a
                // request made by an earlier call.
                override fun equals(other: Any?) = other?.javaClass == javaClass && other.toString() == toString()

                override fun hashCode() = toString().hashCode()
            })
            .into(this)
    } else {
        // Without a placeholder the bitmap is set by hand, on a target kept on the view: a new load into
        // the view cancels the one before, and a cleared load takes its bitmap off the view.
        Glide.with(context)
            .asBitmap()
            .load(if (url!!.startsWith("http")) HiyaGlideUrl(ServerConstants.getSuccessUrl(url)) else url)
            .dontAnimate()
            // Decoded at the picture's own size, not the view's.
            .override(Target.SIZE_ORIGINAL)
            .transform(object : BitmapTransformation() {
                // The same corner transformation as the placeholder branch, applied to the
                // full-size bitmap before the custom target receives it.
                override fun transform(
                    pool: BitmapPool,
                    toTransform: Bitmap,
                    outWidth: Int,
                    outHeight: Int
                ): Bitmap {
                    return TransformationUtils.roundedCorners(
                        pool,
                        toTransform,
                        leftTop,
                        rightTop,
                        rightBottom,
                        leftBottom
                    )
                }

                // The radii key the caches, so the same picture with other corners is not taken for this one.
                override fun toString() = "KtUtilsKt.roundedCorners$leftTop-$rightTop-$rightBottom-$leftBottom"

                override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                    messageDigest.update(toString().toByteArray())
                }

                override fun equals(other: Any?) = other?.javaClass == javaClass && other.toString() == toString()

                override fun hashCode() = toString().hashCode()
            }
            )
            .into(object : CustomViewTarget<ImageView, Bitmap>(this) {
                // Glide does not size the bitmap to the view here, so how it fills the view is
                // left to the ImageView's scaleType.
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    setImageBitmap(resource)
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                    setImageDrawable(placeholder)
                }

                // Left empty: no error drawable is configured, and a failure sets nothing on the
                // view from this target.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

            })
    }
}

fun ImageView.glideLoad(
    url: String?,
    placeHolder: Int? = null,
    requestListener: RequestListener<Drawable>? = null,
    vararg transformations: Transformation<Bitmap>
) {
    if(url.isNNNEmpty().not())return
    if(ActivityUtils.isDestroy(context))return
    if (placeHolder != null) {
        // Here the listener sees each result before the view does; if it returns true, Glide does
        // not set the drawable.
        Glide.with(context)
            .load(if (url!!.startsWith("http")) HiyaGlideUrl(ServerConstants.getSuccessUrl(url)) else url)
            .placeholder(placeHolder)
            .addListener(requestListener)
            .transform(*transformations)
            .into(this)
    } else {
        Glide.with(context)
            .load(if (url!!.startsWith("http")) HiyaGlideUrl(ServerConstants.getSuccessUrl(url)) else url)
            .addListener(requestListener)
            .transform(*transformations)
            .into(this)
    }
}

fun ImageView.glideLoad(
    url: Int?,
    leftTop: Float = 0f,
    rightTop: Float = 0f,
    leftBottom: Float = 0f,
    rightBottom: Float = 0f
) {
    // Unlike the string overloads, this runs with no empty or destroyed-context check, and the Int
    // goes to Glide as the model.
    Glide.with(context)
        .load(url)
        .transform(object : BitmapTransformation() {
            override fun transform(
                pool: BitmapPool,
                toTransform: Bitmap,
                outWidth: Int,
                outHeight: Int
            ): Bitmap {
                return TransformationUtils.roundedCorners(
                    pool,
                    toTransform,
                    leftTop,
                    rightTop,
                    rightBottom,
                    leftBottom
                )
            }

            // The radii key the caches, so the same picture with other corners is not taken for this one.
            override fun toString() = "KtUtilsKt.roundedCorners$leftTop-$rightTop-$rightBottom-$leftBottom"

            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                messageDigest.update(toString().toByteArray())
            }

            override fun equals(other: Any?) = other?.javaClass == javaClass && other.toString() == toString()

            override fun hashCode() = toString().hashCode()
        })
        .into(this)
}

fun ImageView.glideLoadWebp(url: String?, repeatCount: Int = WebpDrawable.LOOP_FOREVER) {
    // CenterInside is wrapped so it applies to each frame of an animated WebP; optionalTransform
    // skips resources of other classes instead of failing.
    val transformation: Transformation<Bitmap> = CenterInside()
    Glide.with(context)
        .load(url)
        .optionalTransform(WebpDrawable::class.java, WebpDrawableTransformation(transformation))
        .addListener(object : RequestListener<Drawable?> {
            override fun onResourceReady(
                resource: Drawable?, model: Any?,
                target: Target<Drawable?>?, dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false after setting the loop count lets Glide still put the drawable
                // into the view, which then plays repeatCount times, forever by default.
                val drawable = resource as WebpDrawable
                drawable.setLoopCount(repeatCount)
                return false
            }
            override fun onLoadFailed(
                e: GlideException?, model: Any?,
                target: Target<Drawable?>?, isFirstResource: Boolean
            ): Boolean {
                // Returning false lets Glide carry out its normal failure handling on the target.
                return false
            }
        })
        .into(this)

}

/**
 * One scope per view, kept in a view tag whose key must not clash with other tags. It is cancelled
 * on detach, and the next call after that puts a new scope in the tag.
 */
val View.viewScope: CoroutineScope
    get() {
        val viewScopeTag = 419369615
        var scope = getTag(viewScopeTag) as? CoroutineScope
        // A cancelled scope is inactive, so a view reused after a detach gets a fresh scope and
        // listener instead of one whose new launches would be cancelled at once.
        if (scope == null || !scope.isActive) {
            // SupervisorJob keeps one failed child from cancelling the others. Dispatchers.IO runs
            // launched blocks off the main thread, so view updates inside them must switch to
            // Main.
            scope = CoroutineScope( SupervisorJob() + Dispatchers.IO)
            setTag(viewScopeTag, scope)
            // The listener removes itself on the first detach, so each scope adds one listener and
            // listeners do not pile up as scopes are replaced.
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    scope.cancel()
                    v.removeOnAttachStateChangeListener(this)
                }
            })
        }
        return scope
    }

fun <T> List<T>.safeSubList(fromIndex: Int, toIndex: Int): List<T> {
    // On a list of 5: (3, 10) gives indices 3 to 5, two items; (-2, 1) gives 0 to 1; (4, 2) clamps
    // the end to 4 and returns an empty list. The result is a subList view of this list, not a
    // copy.
    val safeFrom = fromIndex.coerceIn(0, this.size)
    val safeTo = toIndex.coerceIn(safeFrom, this.size)
    return this.subList(safeFrom, safeTo)
}


fun TextView.setGradientText(text: String?, colors: IntArray, direction: Int = 1) {
    this.text = text

    // Posted so the height is known after layout; the shader uses the text held when the post
    // runs.
    this.post {
        // A direction of 1 runs the gradient top to bottom over the view's height. Any other value
        // runs left to right over textSize times the character count as a width estimate: 5
        // characters at 40px give 200px. CLAMP holds the last colour past the end, and null
        // positions spread the colours evenly.
        val mShader = if (direction == 1) {
            LinearGradient(
                0f,
                0f,
                0f,
                this.height.toFloat(), // 竖直渐变
                colors,
                null,
                Shader.TileMode.CLAMP
            )
        } else {
            LinearGradient(
                0f,
                0f,
                paint.textSize * this.text.length, // 水平渐变
                0f,
                colors,
                null,
                Shader.TileMode.CLAMP
            )
        }

        // The shader stays on the paint, so text set later on this view is drawn with the old
        // gradient until it is replaced.
        this.paint.shader = mShader
        this.invalidate() // 刷新视图
    }
}


fun String.getMaxLenString(len:Int):String{
    // "abcdef" with len 4 becomes "abcd...", so the result can be up to three characters longer
    // than len.
    if(length <= len)return this
    return substring(0,len)+"..."
}

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun ViewPager2.reduceDragSensitivity() {
    // Reads private fields of ViewPager2 and RecyclerView by name, throwing the declared
    // exceptions if either is absent. Each call multiplies the current slop: 8px becomes 24px
    // after one call and 72px after two, so a drag must travel further before paging starts.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.isAccessible = true
    val recyclerView = recyclerViewField.get(this) as RecyclerView
    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val touchSlop = touchSlopField.get(recyclerView) as Int
    touchSlopField.set(recyclerView, touchSlop * 3)
}

fun TextView.getBlurImageView(imageView: ImageView, text: String?) {
    this.text = text
    // Posted so width and height are set. createBitmap rejects a zero size, so a view gone or not yet
    // sized gets no picture.
    this.post {
        if (width == 0 || height == 0) return@post
        val bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // White is painted first so the blur shows the text on an opaque white ground rather than
        // on transparency.
        canvas.drawColor(0xFFFFFFFF.toInt())
        this.draw(canvas)
        // Glide.with(this) ties the request to the text view's host. BlurTransformation(6, 3)
        // scales down by 3 and blurs with radius 6. The bitmap is a snapshot, so later text
        // changes show only after another call.
        Glide.with(this)
            .load(bitmap)
            .transform(BlurTransformation(6, 3))
            .into(imageView)
    }
}

@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun ViewPager2.fixHorizontalScroll(recy: RecyclerView?) {
    if (recy == null) return
    // The pager's first child is its internal list. mTouchSlop is looked up on the parent class of
    // that child's runtime class, where the field must be declared. The starting slop is read once
    // here and restored at the start of every gesture.
    val recyclerView = getChildAt(0) as RecyclerView
    val touchSlopField = recyclerView.javaClass.superclass.getDeclaredField("mTouchSlop")
    touchSlopField.isAccessible = true
    val originTouchSlop = touchSlopField[recyclerView] as Int
    // The listener never intercepts and only changes the pager's slop, so the touch events still
    // reach recy.
    recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
        private var initialX = -1f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchSlopField[recyclerView] = originTouchSlop
                    initialX = e.x
                }

                MotionEvent.ACTION_MOVE -> {
                    // Example: the finger moves from x 300 to 270, so dx is -30. If recy can still
                    // scroll toward its end, the slop becomes Int.MAX_VALUE, which no drag can
                    // exceed, so the pager does not take the gesture.
                    val dx: Float = e.x - initialX
                    // A negative dx means the finger moves left, which scrolls the child list
                    // toward its end. The pager's threshold changes only when the child list can
                    // still scroll that way.
                    val isLeftScroll = dx < 0 && recy.canScrollHorizontally(1)
                    val isRightScroll = dx > 0 && recy.canScrollHorizontally(-1)
                    if (isLeftScroll || isRightScroll) {
                        touchSlopField[recyclerView] = Int.MAX_VALUE
                    }
                }
            }
            return false
        }

        // Restores the slop when a child asks the list not to intercept, so the pager pages
        // normally again afterwards.
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            touchSlopField[recyclerView] = originTouchSlop
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
    })
}


fun TextView.setTextHTML(html: String) {
    // Html.fromHtml without flags uses the legacy parsing mode. Each URLSpan is replaced by a
    // ClickableSpan over the same range and flags, so a tap calls HiyaBase.openActivityByUrl with
    // that span's URL instead of URLSpan's own view intent.
    val spanned = Html.fromHtml(html)
    val spannableStringBuilder = SpannableStringBuilder(spanned)
    val urlSpans =
        spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java)

    for (span in urlSpans) {
        val spanStart = spannableStringBuilder.getSpanStart(span)
        val spanEnd = spannableStringBuilder.getSpanEnd(span)
        val spanFlags = spannableStringBuilder.getSpanFlags(span)

        if (span != null) {
            spannableStringBuilder.removeSpan(span)
            spannableStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    HiyaBase.openActivityByUrl(context, span.url)  // 调用 openActivityByUrl 方法
                }
            }, spanStart, spanEnd, spanFlags)
        }
    }

    text = spannableStringBuilder
    // Without LinkMovementMethod, taps never reach ClickableSpan.onClick.
    movementMethod = LinkMovementMethod.getInstance() // 使 TextView 可以点击
}

/**
 * Java callers reach these as isNNNEmptyOf and thanZeroOf, a name that keeps them apart from the
 * extensions with the same parameter type. The String and Collection forms share one name and are
 * told apart by parameter type.
 */
@JvmName("isNNNEmptyOf")
fun isNNNEmpty(s: String?): Boolean = s.isNNNEmpty()

@JvmName("isNNNEmptyOf")
fun <T> isNNNEmpty(c: Collection<T>?): Boolean = c.isNNNEmpty()

@JvmName("thanZeroOf")
fun thanZero(v: Int?): Boolean = v.thanZero()

@JvmName("thanZeroOf")
fun thanZero(v: Long?): Boolean = v.thanZero()
