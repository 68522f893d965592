package com.global.live.ui.live.bean;

import com.global.base.json.account.MemberJson;
import com.global.base.json.live.BirthdayLikeMsgJson;
import com.global.base.json.live.GiftMsgJson;
import com.global.base.json.live.GuizuMsgJson;
import com.global.base.json.live.RocketJson;
import com.global.base.json.live.SongPickPickJson;

/**
 * One queued room effect. type is the LiveAction that produced it; only the field matching that
 * action is set.
 */
public class EffectJson {
    public int type;
    public MemberJson member;
    public GiftMsgJson giftMsgJson;
    public BirthdayLikeMsgJson birthdayLikeMsgJson;
    public GuizuMsgJson guizuMsgJson;
    public RocketJson rocketJson;
    public SongPickPickJson songPickPickJson;
}
