package com.global.base.net;

import org.json.JSONObject;

/**
 * A long-lived connection to the server (room or group channel) that reports its state to a
 * LongConnectionListener and hands incoming payloads to an OnNewDataListener.
 */
public abstract class BaseLongConnection {

    public interface LongConnectionListener {
        void onStartConnect();

        void onConnecting();

        void onConnected();

        /**
         * A new connection attempt is scheduled after a failure.
         */
        void onRetry();

        void onClosing();

        void onClosed();

        void onFailure(int code, String msg);
    }

    public interface OnNewDataListener {
        void onNewData(JSONObject data);
    }

    private LongConnectionListener longConnectionListener;
    private OnNewDataListener onNewDataListener;

    public void setLongConnectionListener(LongConnectionListener listener) {
        longConnectionListener = listener;
    }

    public LongConnectionListener getLongConnectionListener() {
        return longConnectionListener;
    }

    public void setOnNewDataListener(OnNewDataListener listener) {
        onNewDataListener = listener;
    }

    public OnNewDataListener getOnNewDataListener() {
        return onNewDataListener;
    }

    public abstract void connect();

    public abstract void disconnect();

    /**
     * Closes for good; the connection is not used again.
     */
    public abstract void release();

    public abstract boolean isConnected();

    public abstract void sendMsg(JSONObject jsonObject);
}
