package com.global.live.ui.webview.data;

/**
 * Parameter of the game's wallet call: type 1 opens the plain wallet, otherwise the wallet for game_tag.
 */
public class JSgameTagInfo implements JSData {
    public Integer type;
    public String game_tag;
}
