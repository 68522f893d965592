package cn.melsania.push;

import android.content.Context;

/**
 * The app side of push: handles messages and tokens the providers deliver.
 */
public interface PushProcessor {
    Context getContext();

    boolean isInBackground();

    /**
     * @param action 1 arrived, 2 arrived through the system, 3 clicked, 4 deleted
     */
    void post(int action, String pushType, PushMessage msg);

    void token(String pushType, String token);

    void livingLog(String extra);

    void trace(String pushType, String event, String content);
}
