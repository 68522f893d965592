/*
 * A FrameLayout holding a full-size dim view and, above it, a bottom-gravity container that hosts
 * the content. show attaches it to decorView or the activity's android.R.id.content, then animates
 * the dim alpha and the container's translationY. dismiss reverses both animations, then detaches
 * the sheet before calling onSheetDismiss. isShow and isDismiss stop repeated calls from running
 * twice. onInterceptTouchEvent decides when a downward drag is taken from the children, and
 * onTouchEvent then moves the panel and either dismisses it or springs it back.
 */
package com.global.live.widget.sheet;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.global.live.widget.bottomSheet.BaseParentSheet;

/**
 * A bottom panel shown over the activity's content: a dim layer and, at the bottom, the content
 * set with setContentView. show slides it in, dismiss slides it out. With enableDrag the panel
 * can be dragged down to close it.
 */
public class ZYBottomSheet extends FrameLayout {
    /**
     * Length in milliseconds of every show, dismiss and spring-back animation here.
     */
    private static final long ANIM_DURATION = 250;

    /**
     * Found by unwrapping the context; when null, show does nothing unless decorView is set.
     */
    protected Activity mActivity;
    /**
     * Where show puts the sheet; the activity's content when null.
     */
    protected ViewGroup decorView;
    protected View mDimView;
    protected FrameLayout mSheetContainer;
    protected View contentView;
    public boolean enableDrag = true;
    /**
     * True from show until dismiss.
     */
    public boolean isShow;
    /**
     * Starts true so a dismiss before any show returns at once; show sets it to false.
     */
    protected boolean isDismiss = true;
    /**
     * 0 or less means no cap; see onMeasure.
     */
    private int maxHeight;
    /**
     * Makes onSheetCreate run once per instance, on the first show that finds a root.
     */
    private boolean created;
    /**
     * Raw screen Y of the last ACTION_DOWN; drag distance is measured from it.
     */
    private float downY;
    /**
     * While true, onTouchEvent moves the panel instead of passing events on.
     */
    private boolean dragging;

    public ZYBottomSheet(Context context) {
        super(context);
        Context ctx = context;
        // Walks base contexts until it reaches an Activity, so a themed or other wrapped context
        // still finds its activity.
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        mActivity = ctx instanceof Activity ? (Activity) ctx : null;
        mDimView = new View(context);
        mDimView.setBackgroundColor(0x66000000);
        // Tapping the dim area outside the panel dismisses the sheet.
        mDimView.setOnClickListener(v -> dismiss());
        addView(mDimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSheetContainer = new FrameLayout(context);
        // Clickable so taps on empty parts of the panel are consumed there and never reach the dim
        // view underneath, which would dismiss.
        mSheetContainer.setClickable(true);
        // Added after the dim view, so it draws and receives touches on top of it.
        addView(mSheetContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
    }

    public void setEnableDrag(boolean enable) {
        enableDrag = enable;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Caps the panel's height in px; 0 for no cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Asks for a new layout so onMeasure applies the new cap.
        requestLayout();
    }

    public void setDimColor(int color) {
        mDimView.setBackgroundColor(color);
    }

    protected LayoutInflater contentInflater() {
        return LayoutInflater.from(getContext());
    }

    public void setContentView(int layoutResId) {
        // Inflated with the container as parent only for its layout params; the View overload does
        // the attaching.
        setContentView(contentInflater().inflate(layoutResId, mSheetContainer, false));
    }

    public void setContentView(View view) {
        // Drops earlier content, so the container holds a single child.
        mSheetContainer.removeAllViews();
        contentView = view;
        mSheetContainer.addView(view);
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    /**
     * Called before the first show.
     */
    public void onSheetCreate() {
    }

    /**
     * Called on every show, once the sheet is on screen.
     */
    public void onSheetShow() {
    }

    /**
     * Called after the sheet has gone off screen.
     */
    public void onSheetDismiss() {
    }

    public void show() {
        if (isShow) return;
        ViewGroup root = decorView != null ? decorView
                : mActivity != null ? (ViewGroup) mActivity.findViewById(android.R.id.content) : null;
        // With neither decorView nor an activity there is nowhere to attach, so no state changes
        // and no hook runs.
        if (root == null) return;
        if (!created) {
            created = true;
            onSheetCreate();
        }
        isDismiss = false;
        isShow = true;
        // Added only when detached; dismiss removes it when its animation ends.
        if (getParent() == null) {
            root.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mDimView.setAlpha(0f);
        mDimView.animate().alpha(1f).setDuration(ANIM_DURATION).start();
        // Posted so the container has been laid out and getHeight is real: a 600 px panel starts
        // at translationY 600 and slides to 0.
        mSheetContainer.post(() -> {
            mSheetContainer.setTranslationY(mSheetContainer.getHeight());
            mSheetContainer.animate().translationY(0).setDuration(ANIM_DURATION).start();
        });
        // Runs straight away, while the posted slide-in is still pending.
        onSheetShow();
    }

    public void dismiss() {
        // Returns when already dismissed or never shown.
        if (isDismiss) return;
        isDismiss = true;
        isShow = false;
        mDimView.animate().alpha(0f).setDuration(ANIM_DURATION).start();
        // Removal from the parent and onSheetDismiss wait for this slide-out to end.
        mSheetContainer.animate().translationY(mSheetContainer.getHeight()).setDuration(ANIM_DURATION)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) parent.removeView(this);
                    onSheetDismiss();
                }).start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // Reset on each pass so a height fixed earlier does not hide content that has since
            // shrunk.
            mSheetContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Second pass only when the natural height exceeds the cap: with a cap of 800, content
            // 1200 tall is measured again at 800; content 500 tall keeps one pass.
            if (mSheetContainer.getMeasuredHeight() > maxHeight) {
                mSheetContainer.getLayoutParams().height = maxHeight;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With drag off nothing is intercepted and the children get every event.
        if (!enableDrag) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - downY;
                // Claims the gesture only when the finger has moved down past touch slop, is at or
                // below the panel's top, and no view under it can scroll up; a list inside still
                // scrolls. The point is first converted into the container's own coordinates.
                if (dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && ev.getY() >= mSheetContainer.getTop()
                        && !canScrollUp(mSheetContainer,
                        ev.getX() + getScrollX() - mSheetContainer.getLeft() - mSheetContainer.getTranslationX(),
                        ev.getY() + getScrollY() - mSheetContainer.getTop() - mSheetContainer.getTranslationY())) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the children, which receive
        // ACTION_CANCEL; later events go to onTouchEvent.
        return dragging;
    }

    /**
     * x and y are in the view's own coordinates; true when the view, or any visible descendant
     * under the point, can still scroll toward its top.
     */
    private static boolean canScrollUp(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Last child first, the one drawn on top.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (canScrollUp(child, x + group.getScrollX() - child.getLeft() - child.getTranslationX(),
                        y + group.getScrollY() - child.getTop() - child.getTranslationY())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events outside a drag get normal FrameLayout handling.
        if (!dragging) return super.onTouchEvent(event);
        // Clamped at 0 so moving above the start point never lifts the panel above its place.
        float dy = Math.max(0, event.getRawY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mSheetContainer.setTranslationY(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Release past a third of the height closes: a 600 px panel needs more than 200
                // px, otherwise it springs back to 0.
                if (dy > mSheetContainer.getHeight() / 3f) {
                    dismiss();
                } else {
                    mSheetContainer.animate().translationY(0).setDuration(ANIM_DURATION).start();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The sheet with this view id on the activity's screen, or null.
     */
    public static ZYBottomSheet getSheet(Activity activity, int id) {
        if (activity == null) return null;
        View view = activity.findViewById(id);
        // Null when the id is not found or belongs to another kind of view.
        return view instanceof ZYBottomSheet ? (ZYBottomSheet) view : null;
    }

    public static ViewGroup getRootContentView(Activity activity, boolean create) {
        return BaseParentSheet.getRootContentView(activity, create);
    }

    public static ViewGroup getRootContentView2(Activity activity) {
        return BaseParentSheet.getRootContentView2(activity);
    }
}
