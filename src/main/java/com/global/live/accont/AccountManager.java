package com.global.live.accont;

import android.content.Context;
import android.text.TextUtils;

import com.global.base.json.account.MemberJson;
import com.global.base.json.live.FlagJson;
import com.global.live.api.account.AccountService;
import com.global.live.ui.auth.LoginActivity;
import com.solvevio.auth.SocialApi;
import com.solvevio.network.HttpEngine2;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Who is signed in. The account (token, id, profile) is kept by {@link Account}; during sign-up a
 * temporary id and token are used for requests until the real ones are stored.
 */
public class AccountManager {

    public interface AccountCallback {
        void onSuccess(String result);

        void onError(String err);
    }

    private static volatile AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    private final Account account = new Account();

    /**
     * Id and token handed out for a sign-up that is not finished yet, with the region picked for it.
     */
    private long tempId;
    private String tempToken;
    private FlagJson flag;

    private AccountManager() {
    }

    public Account getAccount() {
        return account;
    }

    public MemberJson getUserInfo() {
        return account.getUserInfo();
    }

    public long getId() {
        return account.getId();
    }

    public String getToken() {
        return account.getToken();
    }

    public void setToken(String token) {
        account.setToken(token);
    }

    public Integer getAge() {
        MemberJson member = account.getUserInfo();
        return member == null ? null : member.getAge();
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public FlagJson getFlag() {
        return flag;
    }

    public void setFlag(FlagJson flag) {
        this.flag = flag;
    }

    /**
     * The account id, or the temporary one while a sign-up is in progress.
     */
    public long getIdOrTemp() {
        return account.getId() > 0 ? account.getId() : tempId;
    }

    public String getTokenOrTemp() {
        return !TextUtils.isEmpty(account.getToken()) ? account.getToken() : tempToken;
    }

    public boolean isLogin() {
        return account.hasToken();
    }

    /**
     * Same as {@link #isLogin()}, but opens the login screen when nobody is signed in.
     */
    public boolean isLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        login(context);
        return false;
    }

    public boolean isSelf(Long id) {
        return id != null && id > 0 && id == account.getId();
    }

    public void saveToPreference(MemberJson member) {
        account.setUserInfo(member);
    }

    /**
     * Called once token and member are stored after a sign-in.
     */
    public void loginSuccess() {
        tempId = 0;
        tempToken = null;
        account.notifyTokenChanged();
    }

    public void login(Context context) {
        login(context, null);
    }

    public void login(Context context, String message) {
        LoginActivity.open(context, message);
    }

    /**
     * Signs out on the device: forgets the account and any third-party session.
     */
    public void logout() {
        account.clear();
        tempId = 0;
        tempToken = null;
        flag = null;
        logoutThird();
        account.notifyTokenChanged();
    }

    /**
     * Tells the server to end this session. The callback runs on the main thread; the local
     * account is left alone, callers clear it with {@link #logout()} once this succeeds.
     */
    public void logout(Context context, final AccountCallback callback) {
        HttpEngine2.createAPI(AccountService.class)
                .logout(new JSONObject())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (callback != null) callback.onSuccess(null);
                }, throwable -> {
                    if (callback != null) callback.onError(throwable.getMessage());
                });
    }

    /**
     * Ends the sessions of the third-party sign-in SDKs, so the next third-party login asks again.
     */
    public void logoutThird() {
        SocialApi.getInstance().logoutAll();
    }
}
