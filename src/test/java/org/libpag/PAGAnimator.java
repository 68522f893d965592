package org.libpag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Host stand-in for libpag's PAGAnimator, whose work is done by the native library (Android builds only).
 * On the test classpath it comes before the library's own class: it keeps the values it is given and
 * draws no frame. Started, it tells its view so, and one that plays a set number of times (the repeat
 * count, 1 unless set; 0 or less repeats forever) ends after its duration times that count, as the
 * player's does, on the main thread.
 */
class PAGAnimator {
    public interface Listener {
        void onAnimationStart(PAGAnimator animator);

        void onAnimationEnd(PAGAnimator animator);

        void onAnimationCancel(PAGAnimator animator);

        void onAnimationRepeat(PAGAnimator animator);

        void onAnimationUpdate(PAGAnimator animator);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Listener listener;
    private boolean running;
    private boolean sync;
    private long duration;
    private int repeatCount = 1;
    private double progress;

    private final Runnable end = () -> {
        running = false;
        listener.onAnimationEnd(this);
    };

    public static PAGAnimator a(Context context, Listener listener) {
        if (listener == null) return null;
        PAGAnimator animator = new PAGAnimator();
        animator.listener = listener;
        return animator;
    }

    public boolean isSync() { return sync; }

    public void setSync(boolean sync) { this.sync = sync; }

    public long duration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public int repeatCount() { return repeatCount; }

    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }

    public double progress() { return progress; }

    public void setProgress(double progress) { this.progress = progress; }

    public boolean isRunning() { return running; }

    /** Starts it (the view's play()); the duration is in microseconds. */
    public void a() {
        if (running) return;
        running = true;
        listener.onAnimationStart(this);
        if (repeatCount > 0) MAIN.postDelayed(end, duration / 1000 * repeatCount);
    }

    public void cancel() {
        if (!running) return;
        MAIN.removeCallbacks(end);
        running = false;
        listener.onAnimationCancel(this);
    }

    public void update() {
    }
}
