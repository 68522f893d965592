/*
 * Groups the effect objects a page can pass: avatar, vfx, bubble, relation card and gift. Any
 * field may be null.
 */
package com.global.live.ui.webview.data;

import com.global.base.json.live.DmkBubbleJson;
import com.global.base.json.live.GiftJson;
import com.global.base.json.live.LiveAvatarJson;
import com.global.base.json.live.LiveVfxson;
import com.global.base.json.live.RelationCardsJson;

public class JSEffect implements JSData {
    public LiveAvatarJson avatar;
    public LiveVfxson vfx;
    public DmkBubbleJson dmk_bubble;
    public RelationCardsJson relation_card;
    public GiftJson gift;
}
