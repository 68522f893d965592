package com.global.live.widget.bottomSheet;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.global.base.view.BaseParentActivity;
import com.global.live.widget.EmptyView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.ArrayList;
import java.util.List;

import kotlinx.android.extensions.LayoutContainer;
import rx.subjects.BehaviorSubject;

/**
 * A sheet shown inside the activity's own view tree (not a dialog): a dim layer with the
 * content of getLayoutResId on top. showOption puts it on screen, dismiss takes it off. Several
 * sheets can be open; back closes the top one (see onBackPressed).
 */
public abstract class BaseParentSheet extends FrameLayout implements LayoutContainer {
    private static final String TAG_ROOT = "base_parent_sheet_root";
    private static final String TAG_ROOT2 = "base_parent_sheet_root2";

    /**
     * Told when the sheet starts closing (startDismiss), has closed (dismiss and onDismiss), or was
     * closed by the user with back or a tap outside (cancel).
     */
    public interface OnSheetDismissListener {
        default void startDismiss() {
        }

        default void dismiss() {
        }

        default void cancel() {
        }

        default void onDismiss() {
        }
    }

    protected Activity mActivity;
    /**
     * The dim layer behind the content.
     */
    protected View mDimView;
    /**
     * The content inflated from getLayoutResId; null when there is none.
     */
    protected View mSheetDialog;
    protected boolean isDismiss;
    protected boolean animationPerforming;
    private boolean cancelable = true;
    private boolean interceptTouchEvent = true;
    private boolean interceptKeycodeBack = true;
    private EmptyView emptyView;
    private OnSheetDismissListener onSheetDismissListener;
    private final BehaviorSubject<Boolean> dismissSubject = BehaviorSubject.create();

    public BaseParentSheet(Activity activity) {
        super(activity);
        mActivity = activity;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDimView = new View(activity);
        mDimView.setBackgroundColor(0x66000000);
        addView(mDimView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDimView.setOnClickListener(v -> {
            if (cancelable) {
                cancelByUser();
            }
        });
        Integer layout = getLayoutResId();
        if (layout != null && layout != 0) {
            mSheetDialog = LayoutInflater.from(activity).inflate(layout, this, false);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSheetDialog.getLayoutParams();
            if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                lp.gravity = Gravity.BOTTOM;
            }
            addView(mSheetDialog, lp);
        }
    }

    /**
     * Layout of the sheet's content; null or 0 for none.
     */
    public Integer getLayoutResId() {
        return null;
    }

    /**
     * The view to cover with the empty/loading/error view; null for none.
     */
    public View isNeedLec() {
        return null;
    }

    /**
     * Empty/loading/error view over isNeedLec, made on first use; null when there is none.
     */
    public EmptyView getEmptyView() {
        if (emptyView == null) {
            View view = isNeedLec();
            if (view != null && view.getParent() != null) {
                emptyView = EmptyView.Companion.setView(view);
            }
        }
        return emptyView;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    public View getMSheetDialog() {
        return mSheetDialog;
    }

    public boolean isDismiss() {
        return isDismiss;
    }

    public void setDismiss(boolean dismiss) {
        isDismiss = dismiss;
    }

    /**
     * Whether back and a tap on the dim layer close the sheet.
     */
    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * False lets touches outside the content reach the views under the sheet.
     */
    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
        mDimView.setClickable(intercept);
    }

    public boolean isInterceptTouchEvent() {
        return interceptTouchEvent;
    }

    /**
     * False leaves the back key to the screen (and the sheets under this one) while this sheet is
     * on top.
     */
    public boolean getInterceptKeycodeBack() {
        return interceptKeycodeBack;
    }

    public void setInterceptKeycodeBack(boolean intercept) {
        interceptKeycodeBack = intercept;
    }

    /**
     * Lets the back key close the sheet while one of its inputs has the focus.
     */
    public void updateOnKeyListener() {
        setOnKeyListenerTo(this);
    }

    private void setOnKeyListenerTo(View view) {
        if (view instanceof android.widget.EditText) {
            view.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP
                        && interceptKeycodeBack && cancelable) {
                    cancelByUser();
                    return true;
                }
                return false;
            });
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setOnKeyListenerTo(group.getChildAt(i));
            }
        }
    }

    /**
     * Whether the sheet is on screen.
     */
    public boolean isAdded() {
        return getParent() != null && !isDismiss;
    }

    public boolean isShowing() {
        return isAdded();
    }

    public OnSheetDismissListener getOnSheetDismissListener() {
        return onSheetDismissListener;
    }

    public void setOnSheetDismissListener(OnSheetDismissListener listener) {
        onSheetDismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent;
    }

    /**
     * Ends an rx stream when the sheet is dismissed.
     */
    public <T> LifecycleTransformer<T> bindUntilEvent() {
        return RxLifecycle.bindUntilEvent(dismissSubject, true);
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return bindUntilEvent();
    }

    public void showOption() {
        // Kotlin sheets override showOption with a non-null root, so the activity's sheet layer is
        // looked up here rather than passed as null.
        ViewGroup root = mActivity == null ? null : getRootContentView(mActivity, true);
        if (root != null) {
            showOption(root, false, false);
        }
    }

    /**
     * Same as showOption().
     */
    public void showInOption() {
        showOption();
    }

    public void showInOption(ViewGroup rootView, boolean isTop, boolean isShowNav) {
        showOption(rootView, isTop, isShowNav);
    }

    public void showOption(ViewGroup rootView) {
        showOption(rootView, false, false);
    }

    /**
     * Adds the sheet to rootView (the activity's sheet layer when null) and plays the show
     * animation. isTop keeps it in front of the sheets shown later; isShowNav is for sheets that
     * leave the navigation bar visible. False when the activity is finishing or the sheet is
     * already shown.
     */
    public boolean showOption(ViewGroup rootView, boolean isTop, boolean isShowNav) {
        if (mActivity == null || mActivity.isFinishing() || getParent() != null) {
            return false;
        }
        ViewGroup root = rootView != null ? rootView : getRootContentView(mActivity, true);
        if (root == null) {
            return false;
        }
        isDismiss = false;
        dismissSubject.onNext(false);
        root.addView(this);
        if (isTop) {
            setTranslationZ(1f);
        }
        showOptionAnimation();
        if (mActivity instanceof BaseParentActivity) {
            ((BaseParentActivity) mActivity).sheetUpdate(true);
        }
        return true;
    }

    /**
     * Show animation; none by default.
     */
    public void showOptionAnimation() {
    }

    public void dismiss() {
        dismiss(true, null);
    }

    /**
     * Closes the sheet. Subclasses with an exit animation run it and call performDismiss at its
     * end; here the sheet goes away at once.
     */
    public void dismiss(boolean animate, Animation.AnimationListener listener) {
        isDismiss = true;
        if (onSheetDismissListener != null) {
            onSheetDismissListener.startDismiss();
        }
        performDismiss();
    }

    /**
     * Takes the sheet off screen and tells the listener and the activity.
     */
    public void performDismiss() {
        isDismiss = true;
        animationPerforming = false;
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        dismissSubject.onNext(true);
        if (onSheetDismissListener != null) {
            onSheetDismissListener.dismiss();
            onSheetDismissListener.onDismiss();
        }
        if (mActivity instanceof BaseParentActivity) {
            ((BaseParentActivity) mActivity).sheetUpdate(isShowSheet(mActivity));
        }
    }

    private void cancelByUser() {
        if (onSheetDismissListener != null) {
            onSheetDismissListener.cancel();
        }
        dismiss();
    }

    /**
     * Called when the screen under the sheet comes back to the front.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The layer that holds the activity's sheets, on top of its content; made when create is true
     * and it does not exist yet.
     */
    public static ViewGroup getRootContentView(Activity activity, boolean create) {
        return findRoot(activity, TAG_ROOT, create);
    }

    /**
     * A second sheet layer above the first, for sheets that must stay above every other sheet.
     */
    public static ViewGroup getRootContentView2(Activity activity) {
        return findRoot(activity, TAG_ROOT2, true);
    }

    public static void removeRootContentView2(Activity activity) {
        ViewGroup root = findRoot(activity, TAG_ROOT2, false);
        if (root != null && root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }

    private static ViewGroup findRoot(Activity activity, String tag, boolean create) {
        if (activity == null) return null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return null;
        View root = content.findViewWithTag(tag);
        if (root instanceof ViewGroup) return (ViewGroup) root;
        if (!create) return null;
        FrameLayout layer = new FrameLayout(activity);
        layer.setTag(tag);
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * The open sheets of the activity, the top one last.
     */
    public static List<BaseParentSheet> getSheetViews(Activity activity) {
        List<BaseParentSheet> sheets = new ArrayList<>();
        if (activity != null && activity.getWindow() != null) {
            collect(activity.getWindow().getDecorView(), sheets);
        }
        return sheets;
    }

    private static void collect(View view, List<BaseParentSheet> sheets) {
        if (view instanceof BaseParentSheet) {
            if (!((BaseParentSheet) view).isDismiss) {
                sheets.add((BaseParentSheet) view);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sheets);
            }
        }
    }

    /**
     * The top open sheet, or null.
     */
    public static BaseParentSheet getSheetView(Activity activity) {
        List<BaseParentSheet> sheets = getSheetViews(activity);
        return sheets.isEmpty() ? null : sheets.get(sheets.size() - 1);
    }

    /**
     * The open sheet with this view id, or null.
     */
    public static BaseParentSheet getSheetView(Activity activity, int id) {
        for (BaseParentSheet sheet : getSheetViews(activity)) {
            if (sheet.getId() == id) return sheet;
        }
        return null;
    }

    /** Called when the back key closes this sheet, just before it is dismissed. */
    public void onBack() {
    }

    public static boolean isShowSheet(Activity activity) {
        return !getSheetViews(activity).isEmpty();
    }

    /**
     * Back key: closes the top sheet that takes the back key, when it is cancelable. True when
     * such a sheet was open (the key is then used up even if the sheet stays).
     */
    public static boolean onBackPressed(Activity activity, boolean animate) {
        List<BaseParentSheet> sheets = getSheetViews(activity);
        BaseParentSheet sheet = null;
        for (int i = sheets.size() - 1; i >= 0 && sheet == null; i--) {
            if (sheets.get(i).interceptKeycodeBack) sheet = sheets.get(i);
        }
        if (sheet == null) return false;
        if (sheet.cancelable) {
            if (sheet.onSheetDismissListener != null) {
                sheet.onSheetDismissListener.cancel();
            }
            sheet.onBack();
            sheet.dismiss(animate, null);
        }
        return true;
    }

    /**
     * Closes every open sheet of the activity. True when there was one.
     */
    public static boolean onBackPresseds(Activity activity, boolean animate) {
        List<BaseParentSheet> sheets = getSheetViews(activity);
        for (int i = sheets.size() - 1; i >= 0; i--) {
            sheets.get(i).dismiss(animate, null);
        }
        return !sheets.isEmpty();
    }

    /** The sheet's own views are what kotlinx.android.synthetic looks up in its subclasses. */
    @Override
    public View getContainerView() {
        return this;
    }
}
