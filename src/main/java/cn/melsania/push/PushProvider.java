package cn.melsania.push;

import android.content.Intent;

/**
 * One push channel (a vendor push service or the app's own).
 */
public interface PushProvider {
    void register(String subType);

    void unregister(String subType);

    void cancel(int id);

    void cancelAll();

    void resume(String subType);

    void pause(String subType);

    /**
     * True when the intent is this provider's notification click and was handled.
     */
    boolean intentFilter(Intent intent);
}
