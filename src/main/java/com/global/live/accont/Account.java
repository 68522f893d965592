/*
 * Holds the token, member id and profile in fields. The constructor loads them once from the
 * preferences file, and every setter and clear writes them back, so reads never touch disk. The
 * profile is stored as a JSON string and parsed back into MemberJson. Token-change listeners are
 * kept here but run only when notifyTokenChanged is called from this package; setToken does not
 * call them.
 */
package com.global.live.accont;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.global.base.account.OnTokenChangedListener;
import com.global.base.json.account.MemberJson;
import com.solvevio.common.base.BaseApplication;
import com.solvevio.json.JSON;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account as stored on the device: token, member id and the member's profile, kept
 * in the "account" preferences file so they survive restarts.
 */
public class Account {

    private static final String PREFERENCE = "account";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ID = "mid";
    private static final String KEY_MEMBER = "member";

    private final SharedPreferences preferences;
    /**
     * The copy-on-write list lets a listener unregister while notifyTokenChanged is iterating,
     * without breaking the loop.
     */
    private final CopyOnWriteArrayList<OnTokenChangedListener> listeners = new CopyOnWriteArrayList<>();

    private String token;
    private long id;
    private MemberJson userInfo;

    /**
     * Package-private, so only code in this package can create one.
     */
    Account() {
        preferences = BaseApplication.getAppContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        token = preferences.getString(KEY_TOKEN, null);
        id = preferences.getLong(KEY_ID, 0L);
        userInfo = JSON.parseObject(preferences.getString(KEY_MEMBER, null), MemberJson.class);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // apply writes in the background, but the field is already set, so getToken sees the new
        // value at once.
        preferences.edit().putString(KEY_TOKEN, token).apply();
    }

    public long getId() {
        return id;
    }

    public MemberJson getUserInfo() {
        return userInfo;
    }

    /**
     * Stores the member and takes its id as the account id. A null member is ignored.
     */
    public void setUserInfo(MemberJson member) {
        if (member == null) {
            return;
        }
        userInfo = member;
        Long mid = member.getId();
        // A missing or non-positive member id keeps the old id. For example, id 42 stays 42 when
        // the member has id 0, and 42 is still written back below.
        if (mid != null && mid > 0) {
            id = mid;
        }
        preferences.edit()
                .putLong(KEY_ID, id)
                .putString(KEY_MEMBER, JSON.toJSONString(member))
                .apply();
    }

    public boolean hasToken() {
        // Both parts are needed: a non-empty token and a positive id. A token saved before any
        // profile arrives does not count as signed in.
        return !TextUtils.isEmpty(token) && id > 0;
    }

    /**
     * Forgets token, id and profile, on the device as well.
     */
    public void clear() {
        token = null;
        id = 0L;
        userInfo = null;
        // Clears every key in the preferences file, not only the three used here.
        preferences.edit().clear().apply();
    }

    public void registerOnTokenChangedListener(OnTokenChangedListener listener) {
        // Duplicates are skipped, so a listener runs at most once per notification.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnTokenChangedListener(OnTokenChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    void notifyTokenChanged() {
        for (OnTokenChangedListener listener : listeners) {
            listener.onTokenChanged();
        }
    }
}
