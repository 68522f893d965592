package org.libpag;

import android.content.Context;

/**
 * Host stand-in for libpag's PAGAnimator, whose work is done by the native library (Android builds only).
 * On the test classpath it comes before the library's own class: it keeps the values it is given and
 * never runs, so PAG views inflate and stay still.
 */
class PAGAnimator {
    public interface Listener {
        void onAnimationStart(PAGAnimator animator);

        void onAnimationEnd(PAGAnimator animator);

        void onAnimationCancel(PAGAnimator animator);

        void onAnimationRepeat(PAGAnimator animator);

        void onAnimationUpdate(PAGAnimator animator);
    }

    private boolean sync;
    private long duration;
    private int repeatCount;
    private double progress;

    public static PAGAnimator a(Context context, Listener listener) {
        return listener == null ? null : new PAGAnimator();
    }

    public boolean isSync() { return sync; }

    public void setSync(boolean sync) { this.sync = sync; }

    public long duration() { return duration; }

    public void setDuration(long duration) { this.duration = duration; }

    public int repeatCount() { return repeatCount; }

    public void setRepeatCount(int repeatCount) { this.repeatCount = repeatCount; }

    public double progress() { return progress; }

    public void setProgress(double progress) { this.progress = progress; }

    public boolean isRunning() { return false; }

    public void a() {
    }

    public void cancel() {
    }

    public void update() {
    }
}
