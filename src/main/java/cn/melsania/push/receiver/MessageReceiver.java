package cn.melsania.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melsania.push.Push;
import cn.melsania.push.PushMessage;

/**
 * Receives the click and delete intents of the notifications PushNotification shows and reports
 * them to Push as actions 3 (clicked) and 4 (deleted).
 */
public class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_CLICKED = "cn.melsania.push.action.clicked";
    public static final String ACTION_DELETE = "cn.melsania.push.action.delete";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra = intent.getSerializableExtra("p_m_extra_data");
        if (!(extra instanceof PushMessage)) {
            return;
        }
        PushMessage msg = (PushMessage) extra;
        if (ACTION_CLICKED.equals(intent.getAction())) {
            Push.getInstance().post(3, msg.channel, msg);
        } else if (ACTION_DELETE.equals(intent.getAction())) {
            Push.getInstance().post(4, msg.channel, msg);
        }
    }
}
