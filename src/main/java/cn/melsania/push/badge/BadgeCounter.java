package cn.melsania.push.badge;

import android.app.Notification;
import android.util.SparseIntArray;

import cn.melsania.push.PushNotification;

/**
 * Launcher badge counts per notification id. The badge shown is the number set on the
 * notification (NotificationCompat number), so the count is kept here and cleared when the app
 * is opened.
 */
public class BadgeCounter {

    /**
     * 0: badges are cleared when the app is in the foreground; 1: they are kept.
     */
    private static final int BADGE_MODEL_CLEAR_IN_FOREGROUND = 0;

    private static final BadgeCounter INSTANCE = new BadgeCounter();

    public static BadgeCounter getInstance() {
        return INSTANCE;
    }

    private final SparseIntArray counts = new SparseIntArray();

    private BadgeCounter() {
    }

    public synchronized int getCountById(int id) {
        return counts.get(id, 0);
    }

    public synchronized void showBadge(int id, String channelId, Notification notification, int badge) {
        if (PushNotification.getInstance().canPostChannelShowBadge(channelId)) {
            counts.put(id, badge);
        }
    }

    public int getBadgeModel() {
        return BADGE_MODEL_CLEAR_IN_FOREGROUND;
    }

    public synchronized void clearBadge() {
        counts.clear();
    }
}
