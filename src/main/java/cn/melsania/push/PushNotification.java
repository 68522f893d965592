package cn.melsania.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.melsania.push.badge.BadgeCounter;
import cn.melsania.push.receiver.MessageReceiver;

import com.solvevio.common.base.BaseApplication;
import com.solvevio.components.log.Z;
import com.solvevio.delegate.ProcessDelegate;
import com.solvevio.push.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;

/**
 * 普通的 入口深链接 通知栏显示
 */
public final class PushNotification {
    /**
     * Created on the first getInstance call with the application context.
     */
    private static PushNotification INSTANCE;

    private NotificationManagerCompat mNotificationManager;

    //私信的通知id
    private ArrayList<Integer> sChatNotifyIDs = new ArrayList<>();

    private PushNotification(Context context) {
        this.mNotificationManager = NotificationManagerCompat.from(context.getApplicationContext());

        NotificationManager manager = (NotificationManager)
                context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only on Android O and later. Creating an existing channel again keeps the
        // importance the user has set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            NotificationChannel channel = new NotificationChannel(
                    Push.LIVE_CHANNEL_ID, Push.LIVE_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            manager.createNotificationChannels(Arrays.asList(new NotificationChannel[]{channel}));
        }
    }

    public static PushNotification getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PushNotification(BaseApplication.getAppContext());
        }
        return INSTANCE;
    }

    public void show(PushMessage msg, Bitmap largeIconBitmap) {
        if (msg == null) {
            return;
        }
        int id = msg.notifyId;
        Context context = BaseApplication.getAppContext();
        NotificationCompat.Builder builder;
        // A null or empty title falls back to the app name.
        String title = TextUtils.isEmpty(msg.title) ? context.getString(R.string.app_name) : msg.title;
        String content = msg.description;
        Intent clickIntent = new Intent(context, MessageReceiver.class);
        clickIntent.setAction("cn.melsania.push.action.clicked");
        clickIntent.putExtra("p_m_extra_data", msg);
        // The click and delete intents share the request code id but differ in action, so they
        // stay separate PendingIntents. FLAG_UPDATE_CURRENT makes a re-shown id carry the newest
        // message.
        PendingIntent clickPI = PendingIntent.getBroadcast(context, id,
                clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent(context, MessageReceiver.class);
        deleteIntent.setAction("cn.melsania.push.action.delete");
        deleteIntent.putExtra("p_m_extra_data", msg);
        PendingIntent deletePI = PendingIntent.getBroadcast(context, id,
                deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(context, Push.POST_CHANNEL_ID)
                .setSmallIcon(R.drawable.mipush_small_notification)
                .setLargeIcon(largeIconBitmap == null ? BitmapFactory.decodeResource(context.getResources(), R.drawable.mipush_notification) : largeIconBitmap)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(clickPI)
                .setDeleteIntent(deletePI);
        // In the background the notification uses default sound, vibration and lights. In the
        // foreground it is posted silently.
        boolean inBackground = ProcessDelegate.getInstance().isAppInBackgroundInternal();
        if (inBackground) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else {
            builder.setDefaults(0);
        }
        if (inBackground) {
            // The badge is the stored count for this id plus one. A stored 2 shows 3, and 3 is
            // passed on to BadgeCounter.
            int badge = BadgeCounter.getInstance().getCountById(id);
            badge++;
            builder.setNumber(badge);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            Notification notification = builder.build();
            BadgeCounter.getInstance().showBadge(id, Push.POST_CHANNEL_ID, notification, badge);
            showNotification(id, notification);
        } else {
            Notification notification = builder.build();
            // In the foreground, badges are cleared unless the badge model is 1.
            if (1 != BadgeCounter.getInstance().getBadgeModel()) {
                BadgeCounter.getInstance().clearBadge();
            }
            NotificationManagerCompat uNotificationManager = NotificationManagerCompat.from(context);
            // The foreground path posts directly and does not go through the enabled check in
            // showNotification.
            uNotificationManager.notify(id, notification);
        }
    }

    public void clearChatNotification() {
        if (sChatNotifyIDs == null) {
            return;
        }
        // If the list changes during iteration, the exception is logged and the remaining ids stay
        // shown.
        try {
            for (Integer integer : sChatNotifyIDs) {
                cleanNotification(integer);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            Z.e("Push", e);
        }
    }

    public void showNotification(int notifyId, Notification notification) {
        // If the cached manager is missing or reports notifications disabled, a manager from the
        // app context is tried. If that is disabled too, the notification is dropped without
        // notice.
        if (mNotificationManager != null && mNotificationManager.areNotificationsEnabled()) {
            mNotificationManager.notify(notifyId, notification);
        } else {
            Context context = BaseApplication.getAppContext();
            NotificationManagerCompat compat = NotificationManagerCompat.from(context);
            if (compat.areNotificationsEnabled()) {
                compat.notify(notifyId, notification);
            }
        }
    }

    public void cleanNotification(int mNotificationId) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(mNotificationId);
        }
    }

    public boolean areNotificationsEnabled() {
        return mNotificationManager != null && mNotificationManager.areNotificationsEnabled();
    }

    public boolean canPostChannelShowBadge(String channel) {
        // Returns false for an empty channel, a channel that does not exist, or Android versions
        // below O.
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationManager != null) {
                NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(channel);
                return notificationChannel != null && notificationChannel.canShowBadge();
            }
        }
        return false;
    }
}
