package cn.melsania.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solvevio.common.base.BaseApplication;
import com.solvevio.components.log.Z;
import com.solvevio.push.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * @描述 推送管理
 */
public class Push implements PushProvider {

    private static final String TAG = "Push";

    public static final String BADGE_CHANNEL = "消息提醒";

    public static final String CHAT_CHANNEL = "私信";

    public static final String DOWNLOAD_CHANNEL = "下载";

    /**
     * Read from resources when the class loads, so the application context must already be
     * available before Push is first touched.
     */
    public static final String POST_CHANNEL
            = BaseApplication.getAppContext().getString(R.string.default_notification_channel_id);

    public static final String ANONYMOUS_CHANNEL = "树洞消息";

    public static final String EXCELLENT_CHANNEL = "推荐";

    public static final String LIVE_CHANNEL = "live";

    public static final String CHAT_CHANNEL_ID = "com.global.habi.chat";

    public static final String BADGE_CHANNEL_ID = "com.global.habi.badge";


    public static final String POST_CHANNEL_ID = "com.global.habi.post";

    public static final String DOWNLOAD_CHANNEL_ID = "com.global.habi.download";

    public static final String EXCELLENT_CHANNEL_ID = "com.global.habi.excellent";

    public static final String LIVE_CHANNEL_ID = "com.global.habi.live";

    /**
     * Stays null until init is called. post, token, trace and livingLog skip the processor while
     * it is null, but getContext calls it directly, so getContext requires init first.
     */
    private PushProcessor processor = null;

    //记录默认推送的token信息
    private static final ConcurrentHashMap<String, String> PUSH_TOKEN = new ConcurrentHashMap<>();

    //缓存推送实现提供者
    private static final HashMap<String, PushProvider> PUSH = new HashMap<>();

    //记录华为推送点击的时间戳，用于过滤重复点击
    private static final HashMap<String, Long> HuaweiHacked = new HashMap<>();

    /**
     * Null until bindZYPushToken is called.
     */
    private static String CLIENT_ID;

    private Push() {

    }

    /**
     * The holder class builds the instance on first call, and class loading makes that creation
     * thread-safe.
     */
    public static Push getInstance() {
        return PushLoader.INSTANCE;
    }

    private static class PushLoader {
        private static final Push INSTANCE = new Push();
    }

    /**
     * 推送 token
     */
    public static HashMap<String, String> getPushToken() {
        // Returns a copy, so callers cannot change the stored tokens through it.
        return new HashMap<>(Push.PUSH_TOKEN);
    }

    /**
     * 是否存在推送方式
     *
     * @param subType 推送种类
     */
    public static boolean contains(String subType) {
        return PUSH.containsKey(subType);
    }

    /**
     * 获取ZY客户端id
     */
    public static String getClientId() {
        return CLIENT_ID;
    }

    /**
     * 推送回调处理
     */
    public void init(PushProcessor processor) {
        // Drops every registered provider and stored token. Providers must be registered with
        // registerHooks after this call, or they are lost.
        this.processor = processor;
        PUSH.clear();
        PUSH_TOKEN.clear();
    }

    @Override
    public void register(String subType) {
        for (PushProvider p : PUSH.values()) {
            p.register(subType);
        }
    }

    @Override
    public void unregister(String subType) {
        for (PushProvider p : PUSH.values()) {
            p.unregister(subType);
        }
    }

    /**
     * 手机厂商Push 回调处理
     *
     * @param action     动作类型
     * @param pushType   推送种类
     * @param msgContent 推送消息
     */
    public void post(int action, String pushType, PushMessage msgContent) {
        if (msgContent == null) {
            return;
        }
        Z.i(TAG, "action:" + action + "  message:" + msgContent);
        trace(action, pushType, msgContent);
        // Action 3 is a click (see trace). A click from a type that is neither "zy" nor registered
        // is dropped here, after it has already been traced.
        if (action == 3) {
            if (!"zy".equals(pushType) && !Push.contains(pushType)) {
                return;
            }
        }
        try {
            // 华为推送 5 秒内重复的点击不再处理
            if (3 == action && "hw".equalsIgnoreCase(pushType)) {
                // Keyed by message id. A click at 0s is recorded, a second click at 3s is dropped,
                // and a click at 6s is handled and restarts the 5-second window. The map is only
                // cleared on a dropped repeat when it holds more than 10 entries.
                Long lastTime = HuaweiHacked.get(msgContent.id);
                if (lastTime != null && System.currentTimeMillis() - lastTime < TimeUnit.SECONDS.toMillis(5)) {
                    if (HuaweiHacked.size() > 10) {
                        HuaweiHacked.clear();
                    }
                    return;
                }
                HuaweiHacked.put(msgContent.id, System.currentTimeMillis());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Z.e(TAG, e);
        }
        try {
            if (processor != null) {
                // Stamps the source type and the foreground/background state onto the message
                // before the processor sees it.
                msgContent.channel = pushType;
                msgContent.background = processor.isInBackground();
                processor.post(action, pushType, msgContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Z.e(TAG, e);
        }
    }

    /**
     * 保存PUSH 默认token信息 (此处是ZY服务支持token),
     *
     * @param pushType 推送种类
     * @param token    Provider 推送token信息
     */
    public synchronized void token(String pushType, String token) {
        // An empty or null token is ignored and not forwarded. A newer token for the same type
        // replaces the old one.
        if (TextUtils.isEmpty(token))
            return;
        PUSH_TOKEN.put(pushType, token);
        if (processor != null) {
            try {
                processor.token(pushType, token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel(int id) {
        for (PushProvider p : PUSH.values()) {
            p.cancel(id);
        }
    }

    @Override
    public void cancelAll() {
        for (PushProvider p : PUSH.values()) {
            p.cancelAll();
        }
    }

    @Override
    public void resume(String subType) {
        // Unlike register and unregister, which go to every provider, resume and pause go only to
        // the provider registered under this subType. Unknown types are ignored.
        PushProvider provider = PUSH.get(subType);
        if (provider != null) {
            provider.resume(subType);
        }
    }

    @Override
    public void pause(String subType) {
        PushProvider provider = PUSH.get(subType);
        if (provider != null) {
            provider.pause(subType);
        }
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return processor.getContext();
    }

    /**
     * 绑定ZY服务的 推送token
     *
     * @param clientId ZY服务的 推送token
     */
    public void bindZYPushToken(String clientId) {
        // The id is kept even when "zy" is not registered, but it is only reported as a token if
        // "zy" is registered.
        CLIENT_ID = clientId;
        if (contains("zy")) {
            Push.getInstance().token("zy", CLIENT_ID);
        }
    }

    /**
     * 注册回调实现
     *
     * @param pushType 推送种类
     * @param provider 相关的回调
     */
    public void registerHooks(String pushType, PushProvider provider) {
        PUSH.put(pushType, provider);
    }

    /**
     * 通知栏意图检测回调
     */
    @Override
    public boolean intentFilter(Intent intent) {
        // The first provider that accepts the intent wins. HashMap iteration order is not defined,
        // so overlapping providers have no fixed priority.
        for (Map.Entry<String, PushProvider> entry : PUSH.entrySet()) {
            if (entry.getValue().intentFilter(intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 上传相关日志
     *
     * @param extra 上传的数据
     */
    public void livingLog(String extra) {
        if (this.processor != null) {
            this.processor.livingLog(extra);
        }
    }

    //push trace
    private void trace(int action, String pushType, PushMessage msgContent) {
        if (this.processor != null) {
            // 1 arrived, 2 sys-arrived, 3 clicked, 4 Delete. Other actions are not traced.
            switch (action) {
                case 4:
                    this.processor.trace(pushType, "Delete", msgContent.content);
                    break;

                case 3:
                    this.processor.trace(pushType, "clicked", msgContent.content);
                    break;

                case 2:
                    this.processor.trace(pushType, "sys-arrived", msgContent.content);
                    break;

                case 1:
                    this.processor.trace(pushType, "arrived", msgContent.content);
                    break;

                default:
                    break;
            }
        }
    }

}
