package com.global.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AppCompatActivity;

import com.global.base.HiyaBase;
import com.global.live.event.AriPushEvent;
import com.global.live.event.BroadCastInRoomInviteEvent;
import com.global.live.event.FirstRechargeSuccessEvent;
import com.global.live.push.event.ChatInsertEvent;
import com.global.live.ui.auth.event.FinishEvent;
import com.global.live.ui.auth.event.LogoutEvent;
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent;
import com.global.live.ui.group.GroupMsgInsertEvent;
import com.global.live.ui.group.MvpMsgEvent;
import com.global.live.ui.live.event.MainUpdateTabAndFinshEvent;
import com.global.live.ui.live.event.ShowAppScore;
import com.global.live.ui.video.VideoMatchFailEvent;
import com.global.live.widget.EmptyView;
import com.global.live.widget.bottomSheet.BaseParentSheet;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of every screen: inflates getLayoutResId, runs initView, wraps isNeedLec in an EmptyView,
 * ties rx streams to the screen's life (bindUntilEvent), and hands the app-wide events (new chat,
 * group message, invites, logout ...) to the HiyaBase hooks together with this screen.
 */
public abstract class BaseParentActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    private boolean isResume;

    /**
     * Empty/loading/error view over the view returned by isNeedLec; null when there is none.
     */
    protected EmptyView emptyView;

    /**
     * Backpack tab last chosen in the gift sheet opened over this screen.
     */
    public int backPackTyp;

    /**
     * Layout of the screen; 0 when the screen sets its content itself (e.g. Compose).
     */
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Called once after the layout is set.
     */
    public void initView() {
    }

    /**
     * The view to cover with the empty/loading/error view; null for none.
     */
    public View isNeedLec() {
        return null;
    }

    /**
     * Background of the empty view.
     */
    public int emptyBgColor() {
        return Color.WHITE;
    }

    /**
     * True to hide the keyboard when the user touches outside the focused input.
     */
    public boolean needHideSoft() {
        return false;
    }

    /**
     * True to give the status bar a white background with dark icons; false leaves it to the
     * screen.
     */
    public boolean enableStatusBarColor() {
        return true;
    }

    /**
     * False to open and close this screen without the window animation.
     */
    public boolean isPendingTransition() {
        return true;
    }

    /**
     * Whether the screen may draw under the status bar (see setFullScreenFlag).
     */
    public boolean isFullScreen() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public void setFullScreenFlag(Window window) {
        if (window == null) return;
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Height of the navigation bar when the content is laid out behind it, otherwise 0.
     */
    public int getNavigationHeight() {
        View decor = getWindow().getDecorView();
        if ((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == 0) return 0;
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? 0 : insets.getStableInsetBottom();
    }

    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public boolean isResume() {
        return isResume;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        if (!isPendingTransition()) {
            overridePendingTransition(0, 0);
        }
        if (enableStatusBarColor()) {
            getWindow().setStatusBarColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        // The empty view exists before initView, which sets its callbacks and shows loading; a view that initView
        // itself makes gets it afterwards.
        addEmptyView();
        initView();
        if (emptyView == null) addEmptyView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void addEmptyView() {
        View lec = isNeedLec();
        if (lec != null && lec.getParent() != null) {
            emptyView = EmptyView.Companion.setView(lec);
            emptyView.setBackgroundColor(emptyBgColor());
        }
    }

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        isResume = true;
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    @CallSuper
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        isResume = false;
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (!isPendingTransition()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Back closes the top sheet first (see BaseParentSheet.onBackPressed).
     */
    @Override
    public void onBackPressed() {
        if (BaseParentSheet.onBackPressed(this, true)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture picked for a chat sheet open over this screen comes back here.
        if (resultCode == Activity.RESULT_OK && data != null && HiyaBase.INSTANCE.getOnPicResult() != null) {
            HiyaBase.INSTANCE.getOnPicResult().invoke(data, this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && needHideSoft()) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                focus.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    focus.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called by the sheets when one opens (true) or the last one closes (false).
     */
    public void sheetUpdate(boolean isVisible) {
        if (HiyaBase.INSTANCE.getSheetUpdate() != null) {
            HiyaBase.INSTANCE.getSheetUpdate().invoke(isVisible, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chatInsert(ChatInsertEvent event) {
        if (HiyaBase.INSTANCE.getChatInsert() != null) {
            HiyaBase.INSTANCE.getChatInsert().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupInsert(GroupMsgInsertEvent event) {
        if (HiyaBase.INSTANCE.getGroupInsert() != null) {
            HiyaBase.INSTANCE.getGroupInsert().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mvpMsg(MvpMsgEvent event) {
        if (HiyaBase.INSTANCE.getMvpMsg() != null) {
            HiyaBase.INSTANCE.getMvpMsg().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openAndMatch(OpenLudoTabAndMatchEvent event) {
        if (HiyaBase.INSTANCE.getOpenAndMatch() != null) {
            HiyaBase.INSTANCE.getOpenAndMatch().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoMatchFailEvent(VideoMatchFailEvent event) {
        if (HiyaBase.INSTANCE.getVideoMatchFailEvent() != null) {
            HiyaBase.INSTANCE.getVideoMatchFailEvent().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void firstRechargeSuccessEvent(FirstRechargeSuccessEvent event) {
        if (HiyaBase.INSTANCE.getFirstRechargeSuccessEvent() != null) {
            HiyaBase.INSTANCE.getFirstRechargeSuccessEvent().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void broadCastInRoomInviteEvent(BroadCastInRoomInviteEvent event) {
        if (HiyaBase.INSTANCE.getBroadCastInRoomInviteEvent() != null) {
            HiyaBase.INSTANCE.getBroadCastInRoomInviteEvent().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAppScoreEvent(ShowAppScore event) {
        if (HiyaBase.INSTANCE.getShowAppScoreEvent() != null) {
            HiyaBase.INSTANCE.getShowAppScoreEvent().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutEvent(LogoutEvent event) {
        if (HiyaBase.INSTANCE.getLogoutEvent() != null) {
            HiyaBase.INSTANCE.getLogoutEvent().invoke(event, this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ariPushEvent(AriPushEvent event) {
        if (HiyaBase.INSTANCE.getAriPushEvent() != null) {
            HiyaBase.INSTANCE.getAriPushEvent().invoke(event, this);
        }
    }

    /**
     * The main screen switches tab; every other screen closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainUpdateTabAndFinshEvent(MainUpdateTabAndFinshEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishEvent(FinishEvent event) {
        finish();
    }

    public <T> LifecycleTransformer<T> bindUntilEvent() {
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }
}
