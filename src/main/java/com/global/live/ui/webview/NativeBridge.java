/*
 * Carries messages between a game page running in MlWebView and the live room. The page calls the
 * annotated methods on a bridge thread, and replies go back through callJs, which runs JavaScript
 * on the web view's thread. getConfig fetches a code from the server and returns the game's start
 * settings to a callback the page names. sendGameAction handles mic join requests, which may need
 * a dialog or a forced move onto the mic, and echoes results back through gameActionUpdate. The
 * other calls fold or close the game or open the wallet.
 */
package com.global.live.ui.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.global.base.HiyaBase;
import com.global.base.json.live.StatusJson;
import com.global.base.utils.Language2Util;
import com.global.base.utils.ToastUtil;
import com.global.base.utils.UiHandler;
import com.global.live.accont.AccountManager;
import com.global.live.api.live.BaseApi;
import com.global.live.app.R;
import com.global.live.ui.live.RoomHeartManager;
import com.global.live.ui.live.RoomInstance;
import com.global.live.ui.live.event.FoldGameEvent;
import com.global.live.ui.live.sheet.JoinRoomMicSheet;
import com.global.live.ui.me.OpenWalletUtils;
import com.global.live.widget.GLAlertDialog;
import com.google.gson.Gson;
import com.xl.basic.coreutils.log.XLLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class NativeBridge {
    private Activity context;
    private MlWebView webView;
    private BaseApi baseApi = new BaseApi();

    /**
     * Takes the activity that hosts the page and the web view that replies are written to; destroy
     * checks whether that activity is a WebActivity.
     */
    NativeBridge(Activity context, MlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * 在WebView中执行JS，回调通知游戏
     */
    public void callJs(final String jsCode) {
        // loadUrl must run on the web view's thread, so bridge callbacks can call this method from
        // any thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + jsCode);
            }
        });
    }

    @JavascriptInterface
    public void getConfig(final String params) {
        XLLog.d("BSGAME", "游戏调⽤getConfig");
        // The request is made whether or not the params parse, and the reply is built only when
        // the result arrives.
        baseApi.get_external_code().subscribe(new Subscriber<StatusJson>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                XLLog.e("BSGAME", e.getMessage());
                // Passing null on error makes the game still get its config, with an empty code.
                onNext(null);
            }

            @Override
            public void onNext(StatusJson statusJson) {
                // Uses the first id in debug builds and the second otherwise.
                long appId = HiyaBase.debug ? 1000000000L : 2000000000L;
                try {
                    // params must be JSON naming the page's callback function in "jsCallback".
                    JSONObject object = new JSONObject(params);
                    String jsCallback = object.optString("jsCallback");
                    GetConfigData configData = new GetConfigData();
                    // Managers of the current room get role 2 and everyone else gets 0.
                    configData.role = RoomInstance.getInstance().isManager(HiyaBase.getId()) ? 2 : 0;
                    configData.appChannel = "habi";
                    configData.appId = appId;
                    configData.userId = AccountManager.getInstance().getId() + "";
                    configData.code = statusJson != null ? statusJson.getCode() : "";
                    configData.gameMode = "3";
                    // With no room joined, roomId keeps its default of an empty string.
                    if (RoomInstance.getInstance().getRoomId() != null) {
                        configData.roomId = RoomInstance.getInstance().getRoomId().toString();
                    }
                    configData.language = Language2Util.getGameLanguageByLanguage();
                    configData.gameConfig.sceneMode = 0;
                    configData.gameConfig.currencyIcon="http://media-gateway.test.example/img/png/id/4285333";;
                    configData.gsp = 101;
                    // With jsCallback "onCfg", this builds "onCfg({...config json...})", so the
                    // page's function is called with the config object.
                    String jsCode = jsCallback + "(" + new Gson().toJson(configData) + ")";
                    callJs(jsCode);
                } catch (Exception e) {
                    // If params is not valid JSON, the error is only logged and no callback
                    // reaches the page.
                    XLLog.e("BSGAME", e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void foldGame(final String params) {
        XLLog.d("BSGAME", "foldGame");
        // Folding is left to whatever subscribes to the event; params is ignored.
        EventBus.getDefault().post(new FoldGameEvent());
    }

    @JavascriptInterface
    public void destroy(final String params) {
        XLLog.d("BSGAME", "游戏调⽤destroy");
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Inside WebActivity the page is stopped, blanked and hidden before the activity
                // goes back. Any other host only steps back in the web view's history.
                if (context instanceof WebActivity) {
                    webView.stopLoading();
                    webView.loadUrl("about:blank");
                    webView.removeAllViews();
                    webView.setVisibility(View.GONE);
                    context.onBackPressed();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @JavascriptInterface
    public void sendGameAction(final String data) {
        XLLog.d("BSGAME", "--" + data);
        // The work is posted to the UI thread because it may show a dialog or sheet.
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int type = jsonObject.getInt("type");
                    // Type 15 is a join request from the game. It is answered as type 4 with the
                    // same params once the user is on the mic.
                    if (type == 15) {
                        JSONObject jsonParams = jsonObject.optJSONObject("params");
                        // optType 1 is echoed back straight away, without checking the mic.
                        if (jsonParams.optInt("optType") == 1) {
                            JSONObject json = new JSONObject();
                            json.put("type", 4);
                            json.put("params", jsonParams);
                            callJs("gameActionUpdate(" + json + ")");
                            return;
                        }
                        //是否已经在麦上
                        if (RoomInstance.getInstance().isInMic(HiyaBase.getId())) {
                            XLLog.d("BSGAME", "--success111");
                            try {
                                JSONObject json = new JSONObject();
                                json.put("type", 4);
                                json.put("params", jsonParams);
                                callJs("gameActionUpdate(" + json + ")");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            //弹出上麦弹窗
                            GLAlertDialog.Builder build = new GLAlertDialog.Builder(
                                    webView.getContext(), R.layout.dialog_content_view, R.color.CM)
                                    .setCancelable(false)
                                    .setMessage(R.string.habi_room_join_game_tip)
                                    .setConfirm(R.string.Confirm, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //判断麦位是否满员
                                            boolean boo = RoomInstance.getInstance().hasEmptyMic();
                                            // With no empty mic seat, only a toast appears and the
                                            // game gets no reply.
                                            if (!boo) {
                                                //如果麦位已满，则提示麦位已满，无法上麦。
                                                ToastUtil.showLENGTH_SHORT(R.string.habi_room_join_game_nomic);
                                            } else {
                                                // When up_mic_status is 1 and the user has not
                                                // joined the group, the join sheet opens instead,
                                                // and this code sends no reply.
                                                if (RoomInstance.getInstance().getRoomJson().getUp_mic_status() != null && RoomInstance.getInstance().getRoomJson().getUp_mic_status() == 1 && !RoomInstance.getInstance().isJoinGroup()) {
                                                    new JoinRoomMicSheet((Activity) webView.getContext(), "4")
                                                            .showInOption(null, false, false);
                                                } else {
                                                    //直接上麦
                                                    RoomHeartManager.getInstance().liveForceUpMic(-1, "game", 0L, new Function0<Unit>() {
                                                        @Override
                                                        public Unit invoke() {
                                                            try {
                                                                JSONObject json = new JSONObject();
                                                                json.put("type", 4);
                                                                json.put("params", jsonParams);
                                                                callJs("gameActionUpdate(" + json + ")");
                                                            } catch (JSONException e) {
                                                                throw new RuntimeException(e);
                                                            }
                                                            // Function0<Unit> has to return a value; null is
                                                            // returned here.
                                                            return null;
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                            build.show();
                        }
                    } else if (type == 17) {
                        JSONObject jsonParams = jsonObject.optJSONObject("params");
                        jsonParams.put("optResult", 0);
                        jsonParams.put("optUserId", HiyaBase.getId());
                        jsonParams.put("reason", "success");
                        JSONObject json = new JSONObject();
                        json.put("type", 6);
                        json.put("params", jsonParams);
                        callJs("gameActionUpdate(" + json + ")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @JavascriptInterface
    public void gameRecharge(final String params) {
        UiHandler.postActionDelay(0, new Runnable() {
            @Override
            public void run() {
                // Unlike JS.pay, this uses the activity held by this bridge.
                OpenWalletUtils.openWallet(context,"lingxian",0L,0L,"gameNotEnough");
            }
        });
    }

    @JavascriptInterface
    public void gameLoaded(final String params) {
        //游戏load结束
    }

    /**
     * Gson writes these public fields under their own names. Any field that getConfig leaves unset
     * keeps the default shown here.
     */
    class GetConfigData {
        public String appChannel = "";
        public long appId = 0;
        public String userId = "";
        public String code = "";
        public String roomId = "";
        public String gameMode = "";
        public String language = "2";
        public GameConfig gameConfig = new GameConfig();
        public int gsp = 101;
        public int role = 0;
    }

    /**
     * Serialized as the nested "gameConfig" object.
     */
    class GameConfig {
        public int sceneMode = 0;
        public String currencyIcon = "";
    }
}
