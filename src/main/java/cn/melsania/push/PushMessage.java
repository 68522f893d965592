package cn.melsania.push;

import java.io.Serializable;

/**
 * One push message as a provider delivers it. channel (the provider) and background (whether the
 * app was in the background) are stamped on by Push before the processor sees it.
 */
public class PushMessage implements Serializable {
    public String id;
    public int notifyId;
    public String title;
    public String description;
    /**
     * The payload, usually JSON.
     */
    public String content;
    public String channel;
    public boolean background;

    @Override
    public String toString() {
        return "PushMessage{id=" + id + ", notifyId=" + notifyId + ", title=" + title + ", content=" + content + "}";
    }
}
