/*
 * A press-and-hold voice recording panel: a control view registered through registerVoiceControl
 * forwards its touches here. Pressing down asks for microphone and storage permissions and, once
 * they are granted while the finger is still down, starts writing a timestamped WAV file and a
 * once-per-second counter. Releasing hands the file path to the OnRecordListener. Releasing over
 * the cancel button, or less than 200 ms after pressing, deletes the file instead. The counter
 * sends on its own after maxTime. isTouched, isStop, time and audioPart are shared by the touch
 * handler, the counter and both stop paths.
 */
package com.global.live.ui.live.widget.record;

import android.Manifest;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.global.base.utils.FileUtil;
import com.global.base.utils.ToastUtil;
import com.global.base.utils.UIUtils;
import com.global.live.analytics.LiveStatKt;
import com.global.live.app.R;
import com.global.live.ui.chat.recorder.ChatVoiceProxy;
import com.global.live.ui.chat.recorder.VoiceRecorder;
import com.global.live.ui.user.EditInfoActivity_V3;
import com.global.live.ui.user.UserDetails3Activity;
import com.global.live.widget.WebImageView;
import com.solvevio.common.ContextCompatExt;
import com.solvevio.common.PathManager;
import com.solvevio.components.log.ZLog;
import com.solvevio.media.recoder.audio.AudioConfig;
import com.solvevio.permission.PermissionProxy;
import com.solvevio.permission.PermissionProxyListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VoiceRecordLayout extends RelativeLayout implements View.OnTouchListener {

    private AppCompatTextView time_status;
    private AppCompatTextView record_status;
    private RelativeLayout mMoveUpNotify;
    private ImageView iv_status_bg;
    private View view_recording;
    private View status_container;
    private View fl_cancel;
    private ImageView iv_cancel;
    private VoiceRecorder mVoiceRecorder;
    public ChatVoiceProxy mChatVoiceProxy;
    private OnRecordListener onOnRecordListener;
    private OnTimeListener onTimeListener;
    /**
     * File for the current take; set to null once it is handed to the listener or deleted.
     */
    private File audioPart;
    private View mVoiceControl;
    private float mLastY;
    /**
     * True from ACTION_DOWN until the release or cancel is handled; start() checks it because the
     * permission grant can arrive after the finger has already lifted.
     */
    private boolean isTouched;
    private TextView tv_time;
    private TextView tv_tip;
    private WebImageView wiv_anim;
    private View tv_give_up;
    public int from = 0;
    /**
     * Highest second shown before the counter sends on its own: the display runs 0'' to 30'', and
     * the next tick sends.
     */
    private int maxTime = 30;
    public Long topic_id=0l;

    public VoiceRecordLayout(Context context) {
        super(context);
        init();
    }

    public VoiceRecordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public VoiceRecordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the panel and caches its child views; the time and record status labels start
     * hidden.
     */
    private void init() {
        inflate(getContext(), R.layout.view_voice_record, this);
        status_container = findViewById(R.id.status_container);
        time_status = (AppCompatTextView) findViewById(R.id.time_status);
        record_status = (AppCompatTextView) findViewById(R.id.record_status);
        mMoveUpNotify = (RelativeLayout) findViewById(R.id.move_up_notify);
        view_recording = findViewById(R.id.view_recording);
        iv_status_bg = (ImageView) findViewById(R.id.iv_status_bg);
        fl_cancel = findViewById(R.id.fl_cancel);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        wiv_anim = (WebImageView) findViewById(R.id.wiv_anim);
        tv_give_up = findViewById(R.id.tv_give_up);
        time_status.setVisibility(View.GONE);
        record_status.setVisibility(View.GONE);
        wiv_anim.setWebImage(R.drawable.ic_voice_user_anim);
    }


    /**
     * Only onGranted starts recording; returning from the settings screen does nothing, so the
     * user must press again.
     */
    private void checkRecordPermissionAndStart() {
        PermissionProxy.with(ContextCompatExt.covertContext2Activity(getContext()), new PermissionProxyListener() {
            @Override
            public void onGranted() {
                start();
            }

            @Override
            public void onSettingBack() {

            }

            @Override
            public void onDenied(List<String> denialPermissions, boolean neverAsk) {
                ToastUtil.showLENGTH_SHORT(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature);
            }
        }).title(getResources().getString(R.string.turn_on_microphone_permissions_to_use_the_live_room_feature)).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).needGoSetting(true).start();
    }


    /**
     * A grant that arrives after the finger left is treated as a cancel, which deletes any file
     * and notifies the listener.
     */
    public void start() {
        if (!isTouched) {
            ZLog.e("finger has left voiceControl");
            cancelSendVoice();
            return;
        }
        isStop = false;
        duration = 0;
        time = 0;
        fl_cancel.setVisibility(View.VISIBLE);
        // On the two profile screens the recording indicator is hidden but still takes up its
        // space in the layout.
        if (getContext() instanceof EditInfoActivity_V3 || getContext() instanceof UserDetails3Activity) {
            view_recording.setVisibility(View.INVISIBLE);
        } else {
            view_recording.setVisibility(View.VISIBLE);
        }

        setVisibility(View.VISIBLE);
        time_status.setVisibility(View.GONE);
        record_status.setVisibility(View.GONE);
        status_container.setVisibility(View.GONE);
        // The recorder is built once and reused for every take until the view is detached, which
        // releases it and sets the field to null.
        if (mVoiceRecorder == null) {
            AudioConfig audioConfig = new AudioConfig(16000, 1, 2);
            mVoiceRecorder = new VoiceRecorder(audioConfig);
            // On a recorder error the user sees a toast and the take is discarded through
            // cancelSendVoice.
            mVoiceRecorder.setErrorCallback(e -> {
                if (e instanceof SecurityException) {
                    ToastUtil.showLENGTH_SHORT("error");
                } else {
                    ToastUtil.showLENGTH_SHORT(e.getMessage());
                }
                cancelSendVoice();
            });
            mVoiceRecorder.setOnVolumeObtain(new VoiceRecorder.OnVolumeObtain() {
                @Override
                public void getVolumeStartTime(long startTime) {

                }

                @Override
                public void onVolumeObtain(int amp) {

                }
            });
        }

        if (mChatVoiceProxy != null) {
            mChatVoiceProxy.onStop();
        }
        // Removing first keeps a single tick chain running; the zero delay makes the first tick
        // show 0'' right away.
        removeCallbacks(countDownRunnable);
        postDelayed(countDownRunnable, 0);
        if (onOnRecordListener != null) {
            onOnRecordListener.start();
        }
        File dir = PathManager.getInstance().chatDir();
        audioPart = new File(dir, System.currentTimeMillis() + ".wav");
        // Stops any earlier take before reusing the same recorder for the new file.
        mVoiceRecorder.stop(0);
        mVoiceRecorder.start(audioPart.getAbsolutePath(), 1.0f,
                () -> 0l);
    }

    /**
     * Set once the counter has sent on its own, so a later release or cancel neither sends again
     * nor deletes the file; start() clears it.
     */
    boolean isStop = false;
    /**
     * Each tick shows time and then increments it. After the tick that shows 30'', time becomes
     * 31, which is greater than maxTime, so the take is sent with a duration of 30.
     */
    public Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (onTimeListener != null)
                onTimeListener.onTime(time);
            tv_time.setText(time + "''");
            time++;
            if (time > maxTime) {
                removeCallbacks(this);
                stopAndSendVoice();
                isStop = true;
                if (onTimeListener != null)
                    onTimeListener.onTimeFinish();
            } else {
                postDelayed(this, 1000);
            }
        }
    };
    private long startTime;
    private long endTime;
    /**
     * Seconds recorded, set by stopAndSendVoice as time - 1; a release just after 5'' is shown
     * gives 6 - 1 = 5.
     */
    public int duration = 0;
    /**
     * Next second value the counter will display.
     */
    int time = 0;
    /**
     * Window coordinates of the cancel button, refreshed on every move and read again on release.
     */
    private float cancelX;
    private float cancelY;

    /**
     * Releases the recorder so a later start() builds a new one, and drops the proxy reference.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop(0);
            mVoiceRecorder.release();
            mVoiceRecorder = null;
        }
        if (mChatVoiceProxy != null) {
            mChatVoiceProxy = null;
        }
    }

    /**
     * Only resets the UI and the counter; the recorder and the file are left to the caller, so
     * both the send and the discard paths share it.
     */
    public void cancel() {
        time = 0;
        setVisibility(View.GONE);
        status_container.setVisibility(View.GONE);
        mMoveUpNotify.setVisibility(View.GONE);
        removeCallbacks(countDownRunnable);

        fl_cancel.setBackgroundResource(R.drawable.bg_circle_white13);
        iv_cancel.setImageResource(R.drawable.ic_voice_record_delete);
        tv_give_up.setVisibility(View.INVISIBLE);
        tv_tip.setVisibility(View.VISIBLE);
        iv_status_bg.setImageResource(R.drawable.ic_voice_record_ing_bg);
    }

    /**
     * Discards the take: hides the panel, stops the recorder, deletes the file and tells the
     * listener.
     */
    public void cancelSendVoice() {
        cancel();
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop(0);
        }
        if (audioPart != null) {
            if (audioPart.exists()) {
                audioPart.delete();
            }
            audioPart = null;
        }

        if (onOnRecordListener != null) {
            onOnRecordListener.cancel();
        }

    }

    private void stopRecord() {
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop(0);
        }
    }

    /**
     * duration must be read before cancel(), because cancel() resets time to 0.
     */
    private void stopAndSendVoice() {
        removeCallbacks(countDownRunnable);
        duration = time - 1;
        cancel();
        // If the recorder exists but never started, the method logs and returns without telling
        // the listener.
        if (mVoiceRecorder != null && !mVoiceRecorder.hasStarted()) {
            ZLog.e("error");
            return;
        }
        stopRecord();
        // The listener gets the path only when the file is really on disk.
        if (audioPart != null && FileUtil.exists(audioPart.getAbsolutePath())) {
            if (onOnRecordListener != null) {
                onOnRecordListener.stop(audioPart.getAbsolutePath());
            }
        }
        // Set to null so a later cancelSendVoice cannot delete a file that has already been handed
        // off.
        audioPart = null;
    }

    /**
     * Consumes every touch on the panel so it does not reach the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setOnOnRecordListener(OnRecordListener onOnRecordListener) {
        this.onOnRecordListener = onOnRecordListener;
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    /**
     * Recording only works after this is called; the panel becomes the touch listener of vc.
     */
    public void registerVoiceControl(View vc) {
        this.mVoiceControl = vc;
        mVoiceControl.setOnTouchListener(this);
    }

    public void bindChatVoiceProxy(ChatVoiceProxy chatVoiceProxy) {
        mChatVoiceProxy = chatVoiceProxy;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int top = mVoiceControl.getTop();
        int h = mVoiceControl.getHeight();
        int half = h / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                startTime = System.currentTimeMillis();
                mLastY = event.getY();
                // The permission result may come later; start() checks isTouched again at that
                // point.
                checkRecordPermissionAndStart();
                // The profile screens log a hold event with from; other screens log a click with
                // topic_id.
                if (getContext() instanceof EditInfoActivity_V3 || getContext() instanceof UserDetails3Activity) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("from",from);
                    LiveStatKt.liveEvent(getContext(), "hold", "register_recorded",params);
                } else {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("topic_id",topic_id);
                    LiveStatKt.liveEvent(getContext(), "click", "sound_record",params);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // The button's position is read on every move, so the hit test follows any layout
                // change.
                int[] location = new int[2];
                fl_cancel.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                cancelX = location[0];
                cancelY = location[1];
                float curY = event.getY();
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                // finger over the cancel button: highlight the give-up state
                if (rawX - cancelX > 0 && rawX - cancelX < UIUtils.dpToPx(48) && rawY - cancelY > 0 && rawY - cancelY < UIUtils.dpToPx(48)) {
                    showCancleNotify();
                } else {
                    hideCancleNotify();
                }

                break;
            case MotionEvent.ACTION_UP:
                // A release that was already handled is not consumed.
                if (!isTouched) {
                    return false;
                }
                endTime = System.currentTimeMillis();
                // too short a press counts as cancel
                if (endTime - startTime < 200) {
                    // The event is sent again as a cancel through this same method; isTouched is
                    // still true, so the cancel branch discards the take.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return onTouch(this, event);
                }

                float rawX1 = event.getRawX();
                float rawY1 = event.getRawY();
                if (rawX1 - cancelX > 0 && rawX1 - cancelX < UIUtils.dpToPx(48) && rawY1 - cancelY > 0 && rawY1 - cancelY < UIUtils.dpToPx(48)) {
                    if(!(getContext() instanceof  EditInfoActivity_V3) && !(getContext() instanceof UserDetails3Activity)){
                        HashMap<String,Object> params=new HashMap<>();
                        params.put("topic_id",topic_id);
                        LiveStatKt.liveEvent(getContext(),"click","sound_record_cancel",params);
                    }

                    event.setAction(MotionEvent.ACTION_CANCEL);
                    return onTouch(this, event);
                }

                if(!(getContext() instanceof  EditInfoActivity_V3) && !(getContext() instanceof UserDetails3Activity)){
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("topic_id",topic_id);
                    LiveStatKt.liveEvent(getContext(),"click","sound_record_go",params);
                }


                // Cleared before sending so a repeated up or cancel event is ignored.
                isTouched = false;
                // Skipped when the counter has already sent the take at maxTime.
                if (!isStop) {
                    stopAndSendVoice();

                }
                break;
            // Reached from real cancels and from the rewritten events above; it deletes the take
            // unless the counter already sent it.
            case MotionEvent.ACTION_CANCEL:
                if (!isTouched) {
                    return false;
                }
                isTouched = false;
                if (!isStop) {
                    cancelSendVoice();
                }
                break;
        }
        return true;
    }


    /**
     * Switches to the red give-up look and swaps the hint for the give-up label.
     */
    private void showCancleNotify() {
        fl_cancel.setBackgroundResource(R.drawable.bg_circle_red1);
        iv_cancel.setImageResource(R.drawable.ic_voice_record_delete_delete);
        tv_tip.setVisibility(View.INVISIBLE);

        iv_status_bg.setImageResource(R.drawable.ic_voice_record_delete_bg);
        tv_give_up.setVisibility(View.VISIBLE);
    }

    /**
     * Restores resources only when the give-up look is showing, with tv_tip hidden as the sign, so
     * plain moves do not reset images each time.
     */
    private void hideCancleNotify(){
        if(tv_tip.getVisibility()==View.INVISIBLE){
            fl_cancel.setBackgroundResource(R.drawable.bg_circle_white13);
            iv_cancel.setImageResource(R.drawable.ic_voice_record_delete);
            tv_tip.setVisibility(View.VISIBLE);
            iv_status_bg.setImageResource(R.drawable.ic_voice_record_ing_bg);
            tv_give_up.setVisibility(View.INVISIBLE);
        }
    }



}
