package com.global.live.event;

/**
 * The room connection changed: status 1 connected, 0 disconnected.
 */
public class ConnectedStatusEvent {
    private final int status;

    public ConnectedStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
