/*
 * Static bridge methods that let a JavaScript game in a Cocos2d-x scene ask the host app for data
 * and actions. Each public entry point other than excuteGameAction takes one JSON string, parses
 * it into a small data class or a JSONObject, and returns either a JSON reply or an empty string.
 * Methods that touch views post their work to the UI thread of the static
 * LiveGameActivity.activity and return at once. State is shared through the RoomInstance and
 * RoomViewInstance singletons and EventBus, and replies flow back to the game either through the
 * game sheet's callHandler or through excuteGameAction.
 */
package com.quavidex.android.games.jsb;

import android.text.TextUtils;
import android.view.View;

import cn.galbelor.tieba.ServerConstants;

import com.global.base.json.live.RoomJson;
import com.global.base.utils.ToastUtil;
import com.global.live.api.ServerHelper;
import com.global.live.app.R;
import com.global.live.background.AppInstances;
import com.global.live.common.AppController;
import com.global.live.process.GameHandler;
import com.global.live.ui.game.event.OpenLudoTabAndMatchEvent;
import com.global.live.ui.live.RoomInstance;
import com.global.live.ui.live.RoomViewInstance;
import com.global.live.ui.live.activity.LiveGameActivity;
import com.global.live.ui.live.event.AlertMaskEvent;
import com.global.live.ui.live.event.ClickUserEvent;
import com.global.live.ui.live.event.GameBannerEvent;
import com.global.live.ui.live.sheet.LiveBottomLudoInviteSheet;
import com.global.live.ui.live.sheet.LudoSendGiftSheet;
import com.global.live.ui.me.OpenWalletUtils;
import com.global.live.ui.webview.MlWebView;
import com.global.live.ui.webview.SchemeUtils;
import com.global.live.ui.webview.data.JSDialog;
import com.global.live.ui.webview.data.JSLudochip;
import com.global.live.ui.webview.data.JSMusic;
import com.global.live.ui.webview.data.JSRoomInfo;
import com.global.live.ui.webview.data.JSScheme;
import com.global.live.ui.webview.data.JSToast;
import com.global.live.ui.webview.data.JSUserInfo;
import com.global.live.ui.webview.data.JSgameInfo;
import com.global.live.ui.webview.data.JSgameTagInfo;
import com.global.live.ui.webview.data.JSgameUserArrayInfo;
import com.global.live.utils.LiveConfig;
import com.global.live.utils.OpenRoomUtils;
import com.global.live.widget.GLAlertDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvevio.json.JSON;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class HYCCGamesJSB {
    /**
     * Object prefix that excuteGameAction puts before every method it calls in the game's
     * JavaScript.
     */
    private static final String WINDOWNATIVEREFLEX = "window.NativeReflex";

    /**
     * Checks that the live content and its game sheet exist before scheduling the callback. It
     * returns an empty string at once, before the sheet's initSuccess has run.
     */
    public static String initSuccess(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LiveGameActivity.activity.getLiveContent() != null && LiveGameActivity.activity.getLiveContent().getGameSheet() != null) {
                    // Runs 100 ms later. The game sheet is looked up and checked again when the
                    // delay ends.
                    LiveGameActivity.activity.getLiveContent().postDelayed(() -> {
                        if (LiveGameActivity.activity.getLiveContent() != null && LiveGameActivity.activity.getLiveContent().getGameSheet() != null) {
                            LiveGameActivity.activity.getLiveContent().getGameSheet().initSuccess();
                        }
                    }, 100);
                }
            }
        });
        return "";
    }

    /**
     * Starts from the app's web header JSON and adds room_from from the current activity. If that
     * put fails, the header is returned without room_from.
     */
    public static String requestLoginInfo(String param) {
        JSONObject jsonObject = ServerHelper.getWebHeaderJson(LiveGameActivity.activity);
        try {
            jsonObject.put("room_from", LiveGameActivity.activity.getMFrom());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Replies with a single field, domain, set to the server address chosen in ServerConstants.
     */
    public static String requestDomain(String param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("domain", ServerConstants.successServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Does nothing when param is empty or no room id is set. A type of 1 opens the general wallet
     * with zero ids. A null or other type opens the wallet with the game_tag and current room id,
     * so the game can send {"type":1} or {"game_tag":...}.
     */
    public static String recharge(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(param)) {
                    JSgameTagInfo gameTagInfo = JSON.parseObject(param, JSgameTagInfo.class);
                    if (RoomInstance.getInstance().getRoomId() != null) {
                        if (gameTagInfo.type != null && gameTagInfo.type == 1) {
                            OpenWalletUtils.openWallet(LiveGameActivity.activity, "my", 0L, 0L, "gameNotEnough");
                        } else {
                            OpenWalletUtils.openWallet1(LiveGameActivity.activity, "my", gameTagInfo.game_tag, RoomInstance.getInstance().getRoomId(), "gameNotEnough");
                        }
                    }
                }
            }
        });
        return "";
    }

    /**
     * The dialog can't be dismissed, so the user can only confirm or cancel. Confirm sends
     * {"status":1,"dialog_id":...} to the game sheet's "showDialog" handler, and cancel sends
     * status 2 with the same id. A message that is null or empty shows no dialog and sends no
     * reply.
     */
    public static String showDialog(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSDialog jsDialog = JSON.parseObject(param, JSDialog.class);
                if (jsDialog != null && !TextUtils.isEmpty(jsDialog.getMsg())) {
                    new GLAlertDialog.Builder(LiveGameActivity.activity, R.layout.dialog_content_view, R.color.CM).
                            setMessage(jsDialog.getMsg(), LiveGameActivity.activity.getResources().getString(R.string.Alert)).
                            setConfirm(R.string.Yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("status", 1);
                                        jsonObject.put("dialog_id", jsDialog.getDialog_id());
                                    } catch (JSONException ignored) {
                                    }
                                    // The game sheet is read again at click time, so a reply is
                                    // dropped when the sheet is gone by then.
                                    if (LiveGameActivity.activity.getLiveContent().getGameSheet() != null) {
                                        LiveGameActivity.activity.getLiveContent().getGameSheet().callHandler("showDialog", jsonObject.toString());
                                    }
                                }
                            }).
                            setCancel(R.string.No, v -> {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("status", 2);
                                    jsonObject.put("dialog_id", jsDialog.getDialog_id());
                                } catch (JSONException ignored) {
                                }
                                if (LiveGameActivity.activity.getLiveContent().getGameSheet() != null) {
                                    LiveGameActivity.activity.getLiveContent().getGameSheet().callHandler("showDialog", jsonObject.toString());
                                }
                            }).setCancelable(false).show();
                }
            }
        });
        return "";
    }


    /**
     * Stores the parsed game info in RoomViewInstance before the invite sheet opens. The sheet
     * receives only the invite_online value.
     */
    public static String inviteFriend(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSgameInfo jSgameInfo = JSON.parseObject(param, JSgameInfo.class);
                if (jSgameInfo != null) {
                    RoomViewInstance.getInstance().setGameInfo(jSgameInfo);
                    new LiveBottomLudoInviteSheet(LiveGameActivity.activity, jSgameInfo.getInvite_online()).showOption(null, false, true);
                }
            }
        });
        return "";

    }

    /**
     * Runs on the caller's thread and replaces the shared game user list with whatever was parsed.
     */
    public static String gameUserChange(String param) {
        JSgameUserArrayInfo jSgameUserArrayInfo = JSON.parseObject(param, JSgameUserArrayInfo.class);
        RoomViewInstance.getInstance().setGameUserList(jSgameUserArrayInfo);
        return "";
    }

    /**
     * For a null room id, org.json's put removes the key, so the reply is "{}" rather than
     * {"room_id":null}.
     */
    public static String getRoomId(String param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("room_id", RoomInstance.getInstance().getRoomId());
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }

    /**
     * Opens the user detail flow indirectly by posting a ClickUserEvent for the given mid, tagged
     * "online_users".
     */
    public static String getUserDetail(String param) {
        JSUserInfo userInfo = JSON.parseObject(param, JSUserInfo.class);
        if (userInfo != null) {
            EventBus.getDefault().post(new ClickUserEvent(userInfo.mid, "online_users"));
        }
        return "";
    }

    /**
     * Reuses the JSToast shape: only its text field is read and sent to Crashlytics through
     * reportWebViewException.
     */
    public static String reportException(String param) {
        JSToast toast = JSON.parseObject(param, JSToast.class);
        if (toast != null && !TextUtils.isEmpty(toast.text)) {
            reportWebViewException(toast.text);
        }
        return "";
    }

    /**
     * liveQuit gets the room id that is read before exit() runs, so the quit request names the
     * room being left.
     */
    public static String office_game_close(String param) {
        LiveGameActivity.activity.runOnUiThread(() -> {
            RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().getRoomId(), true, false, null);
            RoomInstance.getInstance().exit();
        });
        return "";
    }

    /**
     * Parses on the caller's thread and shows the toast only when text is non-empty.
     */
    public static String showToast(String param) {
        JSToast toast = JSON.parseObject(param, JSToast.class);
        if (toast != null && !TextUtils.isEmpty(toast.text)) {
            LiveGameActivity.activity.runOnUiThread(() -> ToastUtil.showLENGTH_SHORT(toast.text));
        }
        return "";
    }

    /**
     * Each call raises the shared EFFECT_ID counter by one and plays with the new id. For example,
     * a counter at 5 plays id 6. A path that resolveGameFile rejects plays nothing and leaves the
     * counter unchanged.
     */
    public static String playMusic(String param) {
        JSMusic jsMusic = JSON.parseObject(param, JSMusic.class);
        if (jsMusic != null && !TextUtils.isEmpty(jsMusic.filepath)) {
            String path = resolveGameFile(jsMusic.mainpath, jsMusic.filepath);
            if (path == null) {
                return "";
            }
            RoomInstance.Companion.setEFFECT_ID(RoomInstance.Companion.getEFFECT_ID() + 1);
            RoomInstance.getInstance().playEffect(path, RoomInstance.Companion.getEFFECT_ID(), 1000, 100);
        }
        return "";
    }

    /**
     * Same flow as playMusic; the only difference is 0 in place of 1000 as the third playEffect
     * argument.
     */
    public static String playEffect(String param) {
        JSMusic jsMusic = JSON.parseObject(param, JSMusic.class);
        if (jsMusic != null && !TextUtils.isEmpty(jsMusic.filepath)) {
            String path = resolveGameFile(jsMusic.mainpath, jsMusic.filepath);
            if (path == null) {
                return "";
            }
            RoomInstance.Companion.setEFFECT_ID(RoomInstance.Companion.getEFFECT_ID() + 1);
            RoomInstance.getInstance().playEffect(path, RoomInstance.Companion.getEFFECT_ID(), 0, 100);
        }
        return "";
    }

    /**
     * Builds filesDir/mainpath/filepath and returns that string unchanged only when its canonical
     * form lies strictly inside the canonical files directory. For example, "ludo" and "a.mp3"
     * pass, while "../x" resolves outside and gives null.
     */
    private static String resolveGameFile(String mainpath, String filepath) {
        File base = AppController.getAppContext().getFilesDir();
        String path = base + "/" + mainpath + "/" + filepath;
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // Adding the separator rejects the base directory itself and sibling names that share
            // its prefix, such as ".../files2" against ".../files".
            if (filePath.startsWith(basePath + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            // An I/O failure while resolving either path falls through to null, so nothing is
            // played.
            e.printStackTrace();
        }
        return null;
    }

    public static String stopMusicAndEffect(String param) {
        RoomInstance.getInstance().stopEffect();
        return "";
    }

    public static String checkPermission(String param) {
        return "";
    }

    public static String gameScene(String param) {
        return "";
    }

    /**
     * Passes the chip amount to the gift sheet as text. A parsed object is expected to carry
     * chipAmount.
     */
    public static String showRewardTip(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSLudochip chip = JSON.parseObject(param, JSLudochip.class);
                if (chip != null) {
                    new LudoSendGiftSheet(LiveGameActivity.activity, chip.chipAmount.toString()).showOption(null, false, true);
                }
            }
        });
        return "";
    }

    /**
     * Sends back the stored game config if one exists. Otherwise it sends defaults with
     * musicStatus and effectStatus set to 1.
     */
    public static String getConfigInfo(String param) {
        String gameConfig = AppInstances.getCommonPreference().getString("key_game_config", null);
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(gameConfig)) {
                jsonObject = JSON.parseObject(gameConfig);
            } else {
                jsonObject = new JSONObject();
                jsonObject.put("musicStatus", 1);
                jsonObject.put("effectStatus", 1);
            }
            // hideGameTask always comes from the live config and overwrites any stored value. A
            // true flag becomes 1, as in {"musicStatus":1,"effectStatus":1,"hideGameTask":1}.
            jsonObject.put("hideGameTask",
                    LiveConfig.INSTANCE.getLiveConfig().getHide_game_task() ? 1 : 0);
            // Any exception during parsing or building makes the reply an empty string.
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Passes the raw string and the current activity to JSBUtils, which handles the parsing.
     */
    public static String reportEvent(String param) {
        JSBUtils.INSTANCE.reportEvent(param, LiveGameActivity.activity);
        return "";
    }

    /**
     * A missing action sends 0 in the posted AlertMaskEvent.
     */
    public static String alertMask(String param) {
        JSONObject jsonObject = JSON.parseObject(param);
        EventBus.getDefault().post(new AlertMaskEvent(jsonObject.optInt("action", 0)));
        return "";
    }

    /**
     * Same pattern as alertMask, but posts a GameBannerEvent, with 0 when action is absent.
     */
    public static String gameBanner(String param) {
        JSONObject jsonObject = JSON.parseObject(param);
        EventBus.getDefault().post(new GameBannerEvent(jsonObject.optInt("action", 0)));
        return "";
    }

    /**
     * Only a non-empty url is opened, with "internal" as the source.
     */
    public static String openScheme(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSScheme scheme = JSON.parseObject(param, JSScheme.class);
                if (scheme != null && !TextUtils.isEmpty(scheme.url)) {
                    SchemeUtils.INSTANCE.openActivityByUrl(LiveGameActivity.activity, scheme.url, "internal", "", null, false);
                }
            }
        });
        return "";
    }

    /**
     * With no RoomJson the put gets null and drops the key, so the reply is "{}".
     */
    public static String getGameTag(String param) {
        JSONObject jsonObject = new JSONObject();
        try {
            RoomJson roomJson = RoomInstance.getInstance().getRoomJson();
            jsonObject.put("game_tag", (roomJson == null ? null : roomJson.getGame_tag()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A null or zero room id is ignored, so no room is opened.
     */
    public static String enterRoom(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSRoomInfo roomInfo = JSON.parseObject(param, JSRoomInfo.class);
                if (roomInfo != null) {
                    if (roomInfo.getRoomId() != null && roomInfo.getRoomId() != 0) {
                        OpenRoomUtils.INSTANCE.openRoom(LiveGameActivity.activity,
                                roomInfo.getRoomId(), roomInfo.getFrom(), null, null, null);
                    }
                }
            }
        });
        return "";
    }

    /**
     * An exception from opening the gift sheet is caught here and does not reach the UI thread's
     * looper.
     */
    public static String openGiftPanel(String param) {
        LiveGameActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    JSBUtils.INSTANCE.openGiftSheet(LiveGameActivity.activity, param);
                }catch(Exception e){

                }
            }
        });
        return "";
    }

    /**
     * Replies with the activity's current chip value under "chips". If that fails, the reply is
     * "{}".
     */
    public static String getShowChips(String param){
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("chips", LiveGameActivity.activity.getObtainChips());
        }catch(Exception e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Runs on the caller's thread. It first asks GameHandler to open the Ludo tab with the given
     * from value, then leaves the room in the same order as office_game_close.
     */
    public static String openLudoTabAndMatch(String param){
        OpenLudoTabAndMatchEvent event = JSON.parseObject(param, OpenLudoTabAndMatchEvent.class);
        if(event!=null){
            GameHandler.INSTANCE.openLudoTab(event.getFrom());

            RoomInstance.getInstance().liveQuit(RoomInstance.getInstance().getRoomId(), true, false, null);
            RoomInstance.getInstance().exit();
        }
        return "";
    }

    /**
     * Native-to-game direction. For example, methodName "onEnd" with data {"a":1} evaluates
     * window.NativeReflex.onEnd({"a":1}). data is placed in the call as is, so it must already be
     * valid JavaScript such as a JSON literal.
     */
    public static void excuteGameAction(String methodName, String data) {
        String method = HYCCGamesJSB.WINDOWNATIVEREFLEX + "." + methodName + "(" + data + ")";
        Cocos2dxJavascriptJavaBridge.evalString(method);
    }

    /**
     * Wraps the detail in a WebViewException for Crashlytics, and records nothing while
     * isCloseFirebase is set.
     */
    static void reportWebViewException(String exceptionDetail) {
        if (!ServerHelper.isCloseFirebase) {
            FirebaseCrashlytics.getInstance().recordException(new MlWebView.WebViewException(exceptionDetail));
        }
    }
}
